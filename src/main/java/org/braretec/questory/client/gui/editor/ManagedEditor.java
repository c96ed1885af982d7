package org.braretec.questory.client.gui.editor;

/**
 * Interface for editor screens that support state management and auto-save.
 * Implement this interface to integrate with the auto-save system.
 *
 * @param <T> The entity type being edited
 */
public interface ManagedEditor<T> {
    /**
     * Get the state manager for this editor
     * @return The editor state manager
     */
    EditorStateManager<T> getStateManager();

    /**
     * Save the entity
     * @param entity The entity to save
     */
    void saveEntity(T entity);

    /**
     * Auto-save the entity
     * Default implementation calls saveEntity() if there are unsaved changes
     * @param entity The entity to save
     */
    default void autoSaveEntity(T entity) {
        // Saves only when the state manager reports unsaved changes, so calling this repeatedly
        // after a save does nothing.
        if (getStateManager().hasUnsavedChanges()) {
            saveEntity(entity);
        }
    }

    /**
     * Get a display name for the entity
     * @param entity The entity
     * @return Display name
     */
    String getEntityDisplayName(T entity);

    /**
     * Called when auto-save succeeds
     * Can be used to show success notifications
     */
    default void onAutoSaveSuccess() {
        // Default: no action
    }

    /**
     * Called when auto-save fails
     * @param error The error that occurred
     */
    default void onAutoSaveFailure(Exception error) {
        // Default: log the error
        System.err.println("[ManagedEditor] Auto-save failed: " + error.getMessage());
    }

    /**
     * Get the identifier for this editor
     * Default: uses class name
     * @return Editor identifier
     */
    default String getEditorId() {
        // Simple class name, so two editor classes with the same name in different packages share
        // an id, and anonymous classes give an empty string.
        return getClass().getSimpleName();
    }

    /**
     * Check if the editor should attempt auto-save
     * Override to add custom conditions (e.g., minimum time since last save)
     * @return true if auto-save should be attempted
     */
    default boolean shouldAutoSave() {
        return getStateManager().hasUnsavedChanges();
    }

    /**
     * Called when user switches to a different entity
     * Default: auto-saves if enabled and there are unsaved changes
     * @return true if switch is allowed, false to block
     */
    default boolean onEntitySwitch() {
        AutoSaveManager manager = AutoSaveManager.getInstance();
        // When saveOnEntitySwitch is off, the switch goes ahead and unsaved changes stay unsaved.
        if (manager.getConfig().saveOnEntitySwitch && getStateManager().hasUnsavedChanges()) {
            try {
                // The working copy is saved, not the last-saved state.
                autoSaveEntity(getStateManager().getWorkingCopy());
                return true;
            } catch (Exception e) {
                onAutoSaveFailure(e);
                // A failed save keeps the user on the current entity so the edits are not left
                // behind.
                return false; // Block switch if save failed
            }
        }
        return true; // Allow switch
    }

    /**
     * Called when editor closes
     * Default: close is allowed only if there are no unsaved changes
     * @return true if close is allowed, false to cancel
     */
    default boolean onEditorClose() {
        // The default has no prompt or save; overrides must save or ask first if closing with
        // changes should be possible.
        return !getStateManager().hasUnsavedChanges(); // Allow close if no unsaved changes
    }
}
