package org.braretec.questory.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;

/**
 * Caching wrapper around the configured player progress backend.
 */
public class PlayerProgressStorage {
    private final IPlayerProgressBackend backend;
    /**
     * Plain HashMap, so access is assumed to come from a single thread.
     */
    private final Map<UUID, QuestProgress> progressCache; // Cache loaded progress

    public PlayerProgressStorage(IPlayerProgressBackend backend) {
        this.backend = backend;
        this.progressCache = new HashMap<>();
    }

    /**
     * Load or create the quest progress for a player
     */
    public QuestProgress getProgress(UUID playerId) {
        // A cached entry wins over storage, so backend changes are not seen until the player is
        // unloaded.
        if (progressCache.containsKey(playerId)) return progressCache.get(playerId);
        QuestProgress progress = backend.loadProgress(playerId);
        // A player with no stored data gets fresh progress, cached but not persisted until saved.
        if (progress == null) progress = new QuestProgress(playerId);
        progressCache.put(playerId, progress);
        return progress;
    }

    /**
     * Save a player's cached quest progress
     */
    public boolean saveProgress(UUID playerId) {
        QuestProgress progress = progressCache.get(playerId);
        // Returns false when the player is not cached; nothing is loaded from the backend.
        if (progress == null) return false;
        return backend.saveProgress(progress);
    }

    /**
     * Save a player's progress (by passing the progress object directly)
     */
    public boolean saveProgress(QuestProgress progress) {
        return backend.saveProgress(progress);
    }

    /**
     * Save all cached player progress to storage
     */
    public void saveAll() {
        for (QuestProgress progress : progressCache.values()) {
            backend.saveProgress(progress);
        }
    }

    /**
     * Unload a player's progress from cache and save it to storage
     */
    public void unloadPlayer(UUID playerId) {
        // Removed only after a successful save, so a failed save keeps the in-memory progress.
        QuestProgress progress = progressCache.get(playerId);
        if (progress != null && backend.saveProgress(progress)) {
            progressCache.remove(playerId);
        }
    }

    /**
     * Load all player progress from storage into the cache.
     * Players without stored progress are skipped.
     */
    public void loadAll() {
        try {
            List<UUID> playerIds = backend.getAllPlayerIds();
            for (UUID playerId : playerIds) {
                QuestProgress progress = backend.loadProgress(playerId);
                // Entries already cached are overwritten by the stored copy.
                if (progress != null) progressCache.put(playerId, progress);
            }
            System.out.println("[Questory] Loaded progress for " + progressCache.size() + " players from " + backend.getBackendType());
        } catch (Exception e) {
            System.err.println("[Questory] Error loading player progress: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Save all data and clear the cache
     */
    public void clearCache() {
        // Save precedes clear, so cached progress is written before it is discarded.
        saveAll();
        progressCache.clear();
    }

    /**
     * Get backend type
     */
    public String getBackendType() {
        return backend.getBackendType();
    }

    /**
     * Health check for storage backend
     */
    public boolean healthCheck() {
        return backend.healthCheck();
    }

    /**
     * Save all cached progress, then disconnect from backend
     */
    public void disconnect() {
        saveAll();
        backend.disconnect();
    }
}
