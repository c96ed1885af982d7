package org.braretec.questory.client.gui.editor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache for unsaved editor changes.
 * Allows recovery of edits across GUI sessions (until game restart).
 *
 * Thread-safe for concurrent access.
 *
 * @param <T> The entity type being cached
 */
public class UnsavedChangesCache<T> {
    private final Map<String, CacheEntry<T>> cache;
    /**
     * Holds each key at most once, least recently used first; only changed inside synchronized
     * methods, which keep it in step with the map.
     */
    private final LinkedList<String> accessOrder; // For LRU eviction
    private final int maxSize;

    /**
     * Cache entry containing the entity and metadata
     */
    public static class CacheEntry<T> {
        private final T entity;
        private final long timestamp;
        private final Map<String, Object> changedFields;
        private final String displayName;

        public CacheEntry(T entity, long timestamp, Map<String, Object> changedFields, String displayName) {
            this.entity = entity;
            this.timestamp = timestamp;
            // Copied so later changes to the caller's map do not alter the entry; null becomes an
            // empty map.
            this.changedFields = changedFields != null ? new HashMap<>(changedFields) : Collections.emptyMap();
            this.displayName = displayName;
        }

        public T getEntity() {
            return entity;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Map<String, Object> getChangedFields() {
            return Collections.unmodifiableMap(changedFields);
        }

        public String getDisplayName() {
            return displayName;
        }

        public long getAge() {
            // Wall-clock based, so a clock change can make the age negative.
            return System.currentTimeMillis() - timestamp;
        }

        public String getAgeString() {
            long ageMs = getAge();
            long seconds = ageMs / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            // Only the largest whole unit is shown, truncated: 90 minutes gives "1h ago".
            if (days > 0) {
                return days + "d ago";
            } else if (hours > 0) {
                return hours + "h ago";
            } else if (minutes > 0) {
                return minutes + "m ago";
            } else {
                return seconds + "s ago";
            }
        }
    }

    /**
     * Create a new cache with specified maximum size
     * @param maxSize Maximum number of entries to cache (LRU eviction)
     */
    public UnsavedChangesCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be positive");
        }
        this.cache = new ConcurrentHashMap<>();
        this.accessOrder = new LinkedList<>();
        this.maxSize = maxSize;
    }

    /**
     * Store an entity in the cache
     * @param key Cache key (typically entity ID)
     * @param entity The entity to cache
     * @param changedFields Map of field names to changed values
     * @param displayName Display name for the cache entry
     */
    public synchronized void put(String key, T entity, Map<String, Object> changedFields, String displayName) {
        if (key == null || entity == null) {
            throw new IllegalArgumentException("key and entity cannot be null");
        }

        // Remove from access order if already cached
        if (cache.containsKey(key)) {
            // Dropped here and re-added at the end, which moves an updated key to most recently
            // used.
            accessOrder.remove(key);
        }

        // Evict oldest if cache is full
        if (cache.size() >= maxSize && !cache.containsKey(key)) {
            evictOldest();
        }

        // Add to cache
        CacheEntry<T> entry = new CacheEntry<>(entity, System.currentTimeMillis(), changedFields, displayName);
        // The timestamp resets on every put, so age means time since the last store, not the first
        // edit.
        cache.put(key, entry);
        accessOrder.addLast(key); // Most recently used
    }

    /**
     * Store an entity with minimal metadata
     */
    public void put(String key, T entity, String displayName) {
        put(key, entity, Collections.emptyMap(), displayName);
    }

    /**
     * Retrieve an entry from the cache
     * @param key Cache key
     * @return Optional containing the cache entry, or empty if not found
     */
    public synchronized Optional<CacheEntry<T>> get(String key) {
        if (key == null) {
            return Optional.empty();
        }

        CacheEntry<T> entry = cache.get(key);
        if (entry != null) {
            // Update access order (move to end)
            accessOrder.remove(key);
            accessOrder.addLast(key);
        }

        return Optional.ofNullable(entry);
    }

    /**
     * Remove a cache entry
     */
    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }

        cache.remove(key);
        accessOrder.remove(key);
    }

    /**
     * Check if a key exists in the cache
     */
    public boolean contains(String key) {
        // Unsynchronized read on the concurrent map; a peek that does not change LRU order.
        return cache.containsKey(key);
    }

    /**
     * Get all cache entries (for display in recovery screen)
     * Returns entries in access order (least recently used first)
     */
    public synchronized List<Map.Entry<String, CacheEntry<T>>> getAllEntries() {
        List<Map.Entry<String, CacheEntry<T>>> entries = new ArrayList<>();

        // Iterate in access order (least recently used first)
        for (String key : accessOrder) {
            CacheEntry<T> entry = cache.get(key);
            if (entry != null) {
                entries.add(new AbstractMap.SimpleEntry<>(key, entry));
            }
        }

        return entries;
    }

    /**
     * Get all cache keys
     */
    public synchronized Set<String> getAllKeys() {
        return new LinkedHashSet<>(accessOrder); // Preserve order
    }

    /**
     * Get the current size of the cache
     */
    public int size() {
        return cache.size();
    }

    /**
     * Check if cache is empty
     */
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    /**
     * Clear all cache entries
     */
    public synchronized void clear() {
        cache.clear();
        accessOrder.clear();
    }

    /**
     * Evict the oldest (least recently used) entry
     */
    public synchronized void evictOldest() {
        if (!accessOrder.isEmpty()) {
            String oldestKey = accessOrder.removeFirst();
            cache.remove(oldestKey);
        }
    }

    /**
     * Evict entries older than specified age
     * @param maxAgeMs Maximum age in milliseconds
     * @return Number of entries evicted
     */
    public synchronized int evictOlderThan(long maxAgeMs) {
        int evicted = 0;
        long now = System.currentTimeMillis();

        Iterator<String> it = accessOrder.iterator();
        while (it.hasNext()) {
            String key = it.next();
            CacheEntry<T> entry = cache.get(key);
            // Strictly older than maxAgeMs is evicted; an entry exactly that old stays. The
            // iterator remove keeps the list and map consistent.
            if (entry != null && (now - entry.getTimestamp()) > maxAgeMs) {
                it.remove();
                cache.remove(key);
                evicted++;
            }
        }

        return evicted;
    }

    /**
     * Get cache statistics
     */
    public synchronized String getStats() {
        // maxSize is always positive from the constructor, so the division is safe.
        return String.format("UnsavedChangesCache[size=%d, maxSize=%d, utilization=%.1f%%]",
                cache.size(), maxSize, (cache.size() * 100.0 / maxSize));
    }
}
