package org.braretec.questory.telemetry;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.braretec.questory.Questory;
import org.braretec.questory.client.ClientConfig;

/**
 * Client-side cache for quest heatmap data with TTL support.
 *
 * This class manages fetching, caching, and refreshing of quest completion
 * statistics from Supabase. It uses a time-to-live (TTL) mechanism to ensure
 * data freshness while minimizing network requests.
 */
public class HeatmapDataCache {

    private static final HeatmapDataCache instance = new HeatmapDataCache();
    private static final int MAX_CACHE_SIZE = 100;

    private final Map<String, HeatmapData> cache;
    private final Map<String, CompletableFuture<HeatmapData>> loadingCache;
    private final Map<String, Long> accessTimes;

    private HeatmapDataCache() {
        this.cache = new ConcurrentHashMap<>();
        this.loadingCache = new ConcurrentHashMap<>();
        this.accessTimes = new ConcurrentHashMap<>();
    }

    public static HeatmapDataCache getInstance() {
        return instance;
    }

    /**
     * Gets heatmap data for a modpack, fetching from Supabase if needed.
     *
     * This method uses a caching strategy:
     * 1. If cached data exists and is fresh (within TTL), return it
     * 2. Otherwise fetch from Supabase, waiting up to 15 seconds
     * 3. On failure or timeout, return stale data if available, otherwise empty
     *
     * @param modpackId Modpack ID
     * @param modpackVersion Modpack version
     * @return HeatmapData (may be empty if Supabase unavailable or no data)
     */
    public HeatmapData getHeatmapData(String modpackId, String modpackVersion) {
        String key = getCacheKey(modpackId, modpackVersion);
        int ttl = getHeatmapCacheTtl();

        // Update access time for LRU eviction
        accessTimes.put(key, System.currentTimeMillis());

        // Check cache first
        HeatmapData data = cache.get(key);

        // If fresh data exists, return it immediately
        if (data != null && !data.isStale(ttl)) {
            Questory.LOGGER.debug("Using cached heatmap data for {}", key);
            return data;
        }

        // Reuse an in-flight fetch if already loading
        CompletableFuture<HeatmapData> future = loadingCache.computeIfAbsent(key, k ->
            CompletableFuture.supplyAsync(() -> {
                try {
                    Questory.LOGGER.debug("Fetching fresh heatmap data for {}", k);
                    HeatmapData freshData = SupabaseClient.getInstance().fetchHeatmapData(
                        modpackId, modpackVersion
                    );
                    // Stored before eviction runs, so the new entry counts toward the size limit
                    // and can be evicted only if its access time is the oldest.
                    cache.put(k, freshData);
                    evictOldestIfNeeded();
                    return freshData;
                } catch (Exception e) {
                    Questory.LOGGER.error("Failed to fetch heatmap data", e);
                    // Return stale data if available, otherwise empty
                    HeatmapData staleData = cache.get(k);
                    // The empty fallback is returned but not cached, so the next call tries the
                    // network again.
                    return staleData != null ? staleData : new HeatmapData();
                } finally {
                    // Removing the entry on completion lets a later stale request start a new
                    // fetch instead of reusing a finished future.
                    loadingCache.remove(k);
                }
            })
        );

        // Wait for future to complete with timeout
        try {
            return future.get(15, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            Questory.LOGGER.error("Timeout fetching heatmap data, using stale or empty", e);
            loadingCache.remove(key);
            // Cancelling does not stop the supplyAsync body, which can still finish later and
            // store its result in the cache.
            future.cancel(true);
            // data is the possibly stale entry seen before the fetch began. It is returned in
            // place of the result that timed out.
            return data != null ? data : new HeatmapData();
        } catch (Exception e) {
            Questory.LOGGER.error("Failed to get heatmap data", e);
            loadingCache.remove(key);
            return data != null ? data : new HeatmapData();
        }
    }

    /**
     * Forces refresh of heatmap data for a modpack.
     * Blocks until the fetch completes or times out.
     */
    public void refresh(String modpackId, String modpackVersion) {
        String key = getCacheKey(modpackId, modpackVersion);
        // Dropping the cached entry first means the call below cannot return it as fresh, and it
        // is not available as a fallback if the fetch fails.
        cache.remove(key);
        loadingCache.remove(key);
        accessTimes.remove(key);
        // Fetch again
        getHeatmapData(modpackId, modpackVersion);
    }

    /**
     * Clears all cached heatmap data.
     */
    public void clearAll() {
        cache.clear();
        loadingCache.clear();
        accessTimes.clear();
        Questory.LOGGER.info("Cleared heatmap cache");
    }

    /**
     * Evicts oldest cache entry if cache size exceeds maximum.
     * Uses access times to implement LRU (Least Recently Used) eviction.
     */
    private void evictOldestIfNeeded() {
        // At most one entry is removed per call, so the cache can exceed 100 only until the next
        // successful fetch.
        if (cache.size() > MAX_CACHE_SIZE) {
            String oldestKey = null;
            long oldestTime = Long.MAX_VALUE;

            for (Map.Entry<String, Long> entry : accessTimes.entrySet()) {
                // Keys that have an access time but no cached data can be chosen here. Removing
                // them then frees no data.
                if (entry.getValue() < oldestTime) {
                    oldestTime = entry.getValue();
                    oldestKey = entry.getKey();
                }
            }

            if (oldestKey != null) {
                cache.remove(oldestKey);
                accessTimes.remove(oldestKey);
                Questory.LOGGER.debug("Evicted oldest cache entry: {}", oldestKey);
            }
        }
    }

    private String getCacheKey(String modpackId, String modpackVersion) {
        // Example: "pack" and "1.2" give "pack:1.2". A colon inside either part can make two
        // different pairs share a key.
        return modpackId + ":" + modpackVersion;
    }

    private int getHeatmapCacheTtl() {
        try {
            // The fallback below is in seconds, matching what HeatmapData.isStale expects.
            return ClientConfig.getHeatmapCacheTtl();
        } catch (Exception e) {
            // Config not loaded yet, return default
            return 300; // 5 minutes
        }
    }
}
