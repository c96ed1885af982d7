package org.braretec.questory.client.gui.editor;

/**
 * Command pattern interface for undo/redo operations.
 * 
 * Each command stores the state needed to execute and revert an action.
 */
public interface EditorCommand {
    
    /**
     * Execute this command.
     * Applies the state change that this command represents.
     */
    void execute();
    
    
    /**
     * Undo this command.
     * Reverts all state changes made by execute().
     */
    void undo();
    
    
    /**
     * Get a human-readable description of this command.
     */
    String getDescription();
}
