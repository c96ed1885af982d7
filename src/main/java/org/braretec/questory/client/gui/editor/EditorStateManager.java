package org.braretec.questory.client.gui.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.Stack;
import java.util.function.Function;

/**
 * Generic state manager for editor GUIs.
 * Manages working copy vs original comparison, undo/redo integration,
 * and unsaved changes detection.
 *
 * @param <T> The type of data being edited (POJO or wrapper class)
 */
public class EditorStateManager<T> {

    /**
     * This field is not referenced by any method in this class.
     */
    private static final Gson GSON = new GsonBuilder().create();

    // State tracking
    private T workingCopy;       // Current state being edited
    private T originalCopy;      // Loaded state for comparison
    private String entityId;     // ID of the entity being edited
    private boolean isDirty;     // Has been modified since load/save
    /**
     * This value is set on load and on the first change after a clean state, not on every edit.
     */
    private long lastModifiedTime; // Timestamp of last modification

    // Change tracking
    private final ChangeTracker changeTracker;

    // Cloning and ID extraction
    private final Function<T, T> cloneFunction;
    /**
     * Called again whenever workingCopy is replaced, so entityId always follows the current copy.
     */
    private final Function<T, String> idExtractor;

    // State snapshots for undo
    private final Stack<T> undoStack = new Stack<>();
    private final Stack<T> redoStack = new Stack<>();
    /**
     * Only the undo stack is capped; the redo stack can never grow past the undo stack's size.
     */
    private static final int MAX_HISTORY = 50;

    /**
     * Creates a new editor state manager.
     *
     * @param cloneFunction   Function to deep-clone the data type
     * @param idExtractor     Function to extract the entity ID
     */
    public EditorStateManager(Function<T, T> cloneFunction, Function<T, String> idExtractor) {
        this.changeTracker = new ChangeTracker();
        this.cloneFunction = cloneFunction;
        this.idExtractor = idExtractor;
        this.isDirty = false;
        this.lastModifiedTime = 0;
    }

    /**
     * Loads data into the editor state.
     * Creates working copy and snapshot for comparison.
     */
    public void load(T data) {
        if (data == null) {
            throw new IllegalArgumentException("Cannot load null entity");
        }

        // Create deep copies using provided clone function
        this.originalCopy = cloneFunction.apply(data);
        this.workingCopy = cloneFunction.apply(data);

        // Extract ID
        this.entityId = idExtractor.apply(data);

        // Reset state
        this.isDirty = false;
        this.lastModifiedTime = System.currentTimeMillis();
        this.changeTracker.reset();

        // Clear undo stacks
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Marks a change has been made.
     * Updates dirty flag and timestamp.
     */
    public void markDirty() {
        // Only the first edit after a clean state updates lastModifiedTime; later edits keep the
        // earlier time.
        if (!isDirty) {
            isDirty = true;
            lastModifiedTime = System.currentTimeMillis();
        }
    }

    /**
     * Marks the state as saved/clean.
     */
    public void markClean() {
        isDirty = false;
        changeTracker.commitChanges();
    }

    /**
     * Checks if there are unsaved changes.
     */
    public boolean hasUnsavedChanges() {
        // Dirty if either flag is set, so markClean must also commit the tracker for this to
        // return false.
        return isDirty || changeTracker.hasChanges();
    }

    /**
     * Gets the working copy for editing.
     */
    public T getWorkingCopy() {
        return workingCopy;
    }

    /**
     * Gets the original copy for comparison.
     */
    public T getOriginalCopy() {
        return originalCopy;
    }

    /**
     * Sets the working copy and pushes current state to undo stack.
     */
    public void setWorkingCopy(T newState) {
        // The old state is snapshotted before it is replaced; newState is stored as given, not
        // cloned.
        pushSnapshot();
        this.workingCopy = newState;
        this.entityId = idExtractor.apply(newState);
        markDirty();
    }

    // ========== UNDO/REDO ==========

    /**
     * Pushes current state to undo stack before making changes.
     */
    public void pushSnapshot() {
        if (workingCopy != null) {
            // Stores a clone, so later edits to workingCopy in place do not change the snapshot.
            undoStack.push(cloneFunction.apply(workingCopy));

            // Limit history size
            if (undoStack.size() > MAX_HISTORY) {
                // Stack extends Vector, so remove(0) drops the oldest entry at the bottom of the
                // stack.
                undoStack.remove(0);
            }

            // Clear redo stack when new change is made
            redoStack.clear();
        }
    }

    /**
     * Pops the most recent snapshot from undo stack without restoring it.
     */
    public void popUndo() {
        // This discards the snapshot without restoring it, so a caller can cancel a pushSnapshot
        // for an edit that did nothing.
        if (!undoStack.isEmpty()) {
            undoStack.pop();
        }
    }

    /**
     * Performs undo operation.
     *
     * @return true if undo was performed, false if nothing to undo
     */
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }

        // Save current state to redo stack
        redoStack.push(cloneFunction.apply(workingCopy));

        // Restore previous state
        this.workingCopy = undoStack.pop();
        this.entityId = idExtractor.apply(workingCopy);
        // Undoing back to the saved state still counts as dirty; the class does not compare
        // against originalCopy.
        markDirty();

        return true;
    }

    /**
     * Performs redo operation.
     *
     * @return true if redo was performed, false if nothing to redo
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }

        // Save current state to undo stack
        undoStack.push(cloneFunction.apply(workingCopy));

        // Restore next state
        this.workingCopy = redoStack.pop();
        this.entityId = idExtractor.apply(workingCopy);
        markDirty();

        return true;
    }

    /**
     * Checks if undo is available.
     */
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * Checks if redo is available.
     */
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    // ========== GETTERS ==========

    /**
     * Gets the ID of the entity being edited.
     */
    public String getEntityId() {
        return entityId;
    }

    /**
     * Gets the timestamp of last modification.
     */
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * Gets the change tracker for field-level tracking.
     */
    public ChangeTracker getChangeTracker() {
        return changeTracker;
    }

    // ========== UTILITY METHODS ==========

    /**
     * Resets to original state (discard all changes).
     */
    public void resetToOriginal() {
        // originalCopy must be loaded; a clone is used so the next edits do not change the
        // original.
        this.workingCopy = cloneFunction.apply(originalCopy);
        this.entityId = idExtractor.apply(workingCopy);
        this.isDirty = false;
        changeTracker.revertChanges();
        // The history is dropped because the snapshots come from the discarded edit session.
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Gets a summary of what changed using the change tracker.
     */
    public Map<String, Object> getChangedFields() {
        return changeTracker.getChangedValues();
    }

    /**
     * Commits the current working copy as the new original.
     * Used after a successful save.
     */
    public void commitAsOriginal() {
        // This keeps a clone, so further edits to workingCopy do not change the new baseline. The
        // undo history is kept, unlike on load.
        this.originalCopy = cloneFunction.apply(workingCopy);
        this.isDirty = false;
        changeTracker.commitChanges();
    }

    /**
     * Checks if the state manager has been initialized with data.
     */
    public boolean isLoaded() {
        return workingCopy != null && originalCopy != null;
    }

    /**
     * Gets a debug summary of the current state.
     */
    public String getDebugSummary() {
        return String.format("EditorStateManager[id=%s, dirty=%s, changes=%d, undo=%d, redo=%d]",
                entityId, isDirty, changeTracker.getChangeCount(), undoStack.size(), redoStack.size());
    }

    /**
     * Clears all state.
     */
    public void clear() {
        this.workingCopy = null;
        this.originalCopy = null;
        this.entityId = null;
        this.isDirty = false;
        this.lastModifiedTime = 0;
        this.changeTracker.reset();
        this.undoStack.clear();
        this.redoStack.clear();
    }
}
