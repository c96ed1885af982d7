package org.braretec.questory.client.gui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.braretec.questory.config.QuestoryConfig;

/**
 * Global auto-save manager for Questory editors.
 * 
 * Singleton that manages periodic automatic saves for all active editors.
 * Editors register callbacks that are invoked by the auto-save timer.
 */
public class AutoSaveManager {
    
    /**
     * Callback interface for editors to register with auto-save system.
     */
    public interface SaveCallback {
        /**
         * Called when auto-save triggers.
         * Implementation should save the editor's current state.
         */
        void onAutoSave();
    }
    
    
    /**
     * Configuration for auto-save behavior.
     */
    public static class AutoSaveConfig {
        public boolean enabled;
        public int intervalSeconds;
        public boolean saveOnFocusLoss;
        public boolean saveOnEntitySwitch;
        public int maxAutoSaves;
        public int purgeAfterDays;
        
        public AutoSaveConfig() {
            this.enabled = true;
            this.intervalSeconds = 30;  // 30 seconds default
            this.saveOnFocusLoss = false;
            this.saveOnEntitySwitch = true;
            this.maxAutoSaves = 5;
            this.purgeAfterDays = 7;
        }
        
        /**
         * Create a copy of this config.
         */
        public AutoSaveConfig copy() {
            AutoSaveConfig copy = new AutoSaveConfig();
            copy.enabled = this.enabled;
            copy.intervalSeconds = this.intervalSeconds;
            copy.saveOnFocusLoss = this.saveOnFocusLoss;
            copy.saveOnEntitySwitch = this.saveOnEntitySwitch;
            copy.maxAutoSaves = this.maxAutoSaves;
            copy.purgeAfterDays = this.purgeAfterDays;
            return copy;
        }
    }
    
    
    /**
     * Information about an auto-save operation.
     */
    public static class AutoSaveEntry {
        private final String editorId;
        private final String entityId;
        private final long timestamp;
        private final boolean success;
        private final String error;
        
        public AutoSaveEntry(String editorId, String entityId, long timestamp, boolean success, String error) {
            this.editorId = editorId;
            this.entityId = entityId;
            this.timestamp = timestamp;
            this.success = success;
            this.error = error;
        }
        
        public String getEditorId() {
            return editorId;
        }
        
        public String getEntityId() {
            return entityId;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getError() {
            return error;
        }
        
        public String getAgeString() {
            long ageMs = System.currentTimeMillis() - timestamp;
            long seconds = ageMs / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            
            if (hours > 0) return hours + "h ago";
            if (minutes > 0) return minutes + "m ago";
            return seconds + "s ago";
        }
    }
    
    
    // Singleton instance
    private static AutoSaveManager instance;
    
    // Registered editors for auto-save
    private final Map<String, SaveCallback> registeredEditors;
    
    // Scheduler for periodic auto-saves
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> autoSaveTask;
    
    // Configuration
    private final AutoSaveConfig config;
    
    // Recent auto-save history
    private final List<AutoSaveEntry> history;
    
    // Pause state
    private boolean paused;
    
    
    /**
     * Editors register into a ConcurrentHashMap because register and unregister run on the
     * caller's thread while performAutoSave iterates on the scheduler thread; its iterator is
     * weakly consistent, so a concurrent add or remove never throws.
     */
    private AutoSaveManager() {
        this.registeredEditors = new ConcurrentHashMap<>();
        
        // Create scheduler with custom thread factory for daemon threads
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AutoSave-Thread");
            t.setDaemon(true);  // Daemon thread won't prevent JVM shutdown
            return t;
        });
        
        this.config = new AutoSaveConfig();
        this.history = Collections.synchronizedList(new ArrayList<>());
        this.paused = false;
        
        // Load config from QuestoryConfig
        refreshConfigFromQuestoryConfig();
    }
    
    
    /**
     * Get the singleton instance of AutoSaveManager.
     */
    public static synchronized AutoSaveManager getInstance() {
        // Synchronized lazy creation yields exactly one manager and one scheduler thread for the
        // process.
        if (instance == null) {
            instance = new AutoSaveManager();
            instance.start();
        }
        return instance;
    }
    
    
    /**
     * Start the auto-save scheduler.
     */
    private void start() {
        // Cancelling without interrupt lets an in-progress save finish; every config change passes
        // through here, so there is never more than one periodic task.
        if (autoSaveTask != null) {
            autoSaveTask.cancel(false);
        }
        
        // When disabled, the old task stays cancelled and nothing is rescheduled until a later
        // refresh or update turns saving back on.
        if (config.enabled && config.intervalSeconds > 0) {
            // The first run comes one full interval after scheduling, not immediately; with 30
            // seconds the first save fires at 30 s and then every 30 s.
            autoSaveTask = scheduler.scheduleAtFixedRate(
                this::performAutoSave,
                config.intervalSeconds,
                config.intervalSeconds,
                TimeUnit.SECONDS
            );
        }
    }
    
    
    /**
     * Register an editor for automatic saving.
     * 
     * @param editorId Unique identifier for this editor instance
     * @param callback Callback to invoke on auto-save
     */
    public void register(String editorId, SaveCallback callback) {
        if (editorId == null || callback == null) {
            throw new IllegalArgumentException("editorId and callback cannot be null");
        }
        // Registering an id that already exists replaces its callback, so each id gets one save
        // per run.
        registeredEditors.put(editorId, callback);
    }
    
    
    /**
     * Unregister an editor from automatic saving.
     * 
     * @param editorId Unique identifier for the editor to remove
     */
    public void unregister(String editorId) {
        if (editorId != null) {
            registeredEditors.remove(editorId);
        }
    }
    
    
    /**
     * Trigger an immediate save for a specific editor.
     * 
     * @param editorId Editor to save
     */
    public void triggerSave(String editorId) {
        // A null id or an unregistered id does nothing and leaves no history entry.
        if (editorId == null) {
            return;
        }
        
        SaveCallback callback = registeredEditors.get(editorId);
        if (callback != null) {
            try {
                // Runs on the caller's thread, so it can overlap a scheduled run of the same
                // callback on the scheduler thread.
                callback.onAutoSave();
                // The entityId slot carries the trigger kind, "manual" or "auto", not an entity
                // id.
                recordSave(editorId, "manual", true, null);
            } catch (Exception e) {
                recordSave(editorId, "manual", false, e.getMessage());
            }
        }
    }
    
    
    /**
     * Perform scheduled auto-save for all registered editors.
     */
    private void performAutoSave() {
        // Pausing does not cancel the timer; runs keep firing and return here, so resuming takes
        // effect at the next tick with no reschedule.
        if (paused || !config.enabled) {
            return;
        }
        
        for (Map.Entry<String, SaveCallback> entry : registeredEditors.entrySet()) {
            String editorId = entry.getKey();
            SaveCallback callback = entry.getValue();
            
            // Each editor's failure is caught on its own so one failing callback does not skip the
            // rest or end the periodic task; an uncaught exception would stop scheduleAtFixedRate
            // from running again.
            try {
                callback.onAutoSave();
                recordSave(editorId, "auto", true, null);
            } catch (Exception e) {
                recordSave(editorId, "auto", false, e.getMessage());
                System.err.println("[AutoSave] Failed to auto-save " + editorId + ": " + e.getMessage());
            }
        }
    }
    
    
    /**
     * Record an auto-save operation in history.
     */
    private void recordSave(String editorId, String entityId, boolean success, String error) {
        // Entries are appended in time order; getStatusString relies on this when it scans from
        // the end.
        AutoSaveEntry entry = new AutoSaveEntry(editorId, entityId, System.currentTimeMillis(), success, error);
        history.add(entry);
        
        // Limit history size
        while (history.size() > 100) {
            history.remove(0);
        }
    }
    
    
    /**
     * Pause auto-save.
     */
    public void pauseAutoSave() {
        paused = true;
    }
    
    
    /**
     * Resume auto-save.
     */
    public void resumeAutoSave() {
        paused = false;
    }
    
    
    /**
     * Check if auto-save is currently paused.
     */
    public boolean isPaused() {
        return paused;
    }
    
    
    /**
     * Get the current auto-save configuration.
     */
    public AutoSaveConfig getConfig() {
        // Returns the live object, not a copy; changing its fields does not reschedule the timer,
        // so use updateConfig for interval changes.
        return config;
    }
    
    
    /**
     * Refresh configuration from QuestoryConfig.
     */
    public void refreshConfigFromQuestoryConfig() {
        QuestoryConfig questoryConfig = QuestoryConfig.getInstance();
        config.enabled = questoryConfig.enableEditorAutoSave;
        
        // Convert autoSaveIntervalTicks to seconds (20 ticks = 1 second)
        // Ensure minimum of 5 seconds
        config.intervalSeconds = Math.max(5, questoryConfig.autoSaveIntervalTicks / 20);
        
        // Restart scheduler with new config
        start();
    }
    
    
    /**
     * Update auto-save configuration.
     */
    public void updateConfig(AutoSaveConfig newConfig) {
        // Copy all values from newConfig to this config
        this.config.enabled = newConfig.enabled;
        // The same 5-second floor as the ticks path, so intervalSeconds is always positive after
        // an update and start() always schedules when enabled.
        this.config.intervalSeconds = Math.max(5, newConfig.intervalSeconds);  // Minimum 5 seconds
        this.config.saveOnFocusLoss = newConfig.saveOnFocusLoss;
        this.config.saveOnEntitySwitch = newConfig.saveOnEntitySwitch;
        this.config.maxAutoSaves = newConfig.maxAutoSaves;
        this.config.purgeAfterDays = newConfig.purgeAfterDays;
        
        // Restarts the timer so a new interval takes effect; the next save comes one full new
        // interval from now.
        start();
    }
    
    
    /**
     * Get recent auto-save history.
     */
    public List<AutoSaveEntry> getAutoSaveHistory() {
        // A snapshot, so callers can iterate without holding the list's lock or seeing later
        // additions.
        return new ArrayList<>(history);
    }
    
    
    /**
     * Get count of currently registered editors.
     */
    public int getRegisteredCount() {
        return registeredEditors.size();
    }
    
    
    /**
     * Check if auto-save is enabled.
     */
    public boolean isEnabled() {
        return config.enabled && !paused;
    }
    
    
    /**
     * Get formatted status string for display.
     */
    public String getStatusString() {
        if (!config.enabled) {
            return "Disabled";
        }
        if (paused) {
            return "Paused";
        }
        
        // Find most recent successful auto-save
        long mostRecentSave = 0;
        // Scans newest to oldest and stops at the first success, so newer failures are skipped.
        for (int i = history.size() - 1; i >= 0; i--) {
            AutoSaveEntry entry = history.get(i);
            if (entry.isSuccess()) {
                mostRecentSave = entry.getTimestamp();
                break;
            }
        }
        
        // A timestamp of 0 means no successful save is left in the 100-entry history.
        if (mostRecentSave == 0) {
            return "Active (no saves yet)";
        }
        
        long ageMs = System.currentTimeMillis() - mostRecentSave;
        long seconds = ageMs / 1000;
        long minutes = seconds / 60;
        
        if (minutes > 0) {
            return "Last saved: " + minutes + "m ago";
        }
        return "Last saved: " + seconds + "s ago";
    }
    
    
    /**
     * Shutdown the auto-save manager (cleanup).
     */
    public void shutdown() {
        // Cancel and shut down, then wait up to 5 s for a running save before forcing it; the
        // singleton keeps pointing at this stopped scheduler afterwards.
        if (autoSaveTask != null) {
            autoSaveTask.cancel(false);
        }
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
        registeredEditors.clear();
    }
    
    
    /**
     * Get debug information about the current state.
     */
    public String getDebugInfo() {
        return String.format(
            "AutoSaveManager[enabled=%s, paused=%s, interval=%ds, registered=%d, history=%d]",
            config.enabled, paused, config.intervalSeconds, registeredEditors.size(), history.size()
        );
    }
}
