/*
 * Wraps one string property edit as an undoable command. Execute passes newValue to the setter and
 * undo passes oldValue back, and each is followed by the optional onExecute callback. The property
 * name is used only in the description.
 */
package org.braretec.questory.client.gui.editor;

import java.util.function.Consumer;

/**
 * Command for property changes in editors
 * Stores old and new values for undo/redo operations
 */
public class PropertyChangeCommand implements EditorCommand {
    private final String propertyName;
    private final String oldValue;
    private final String newValue;
    private final Consumer<String> setter;
    private final Runnable onExecute;

    public PropertyChangeCommand(String propertyName, String oldValue, String newValue, Consumer<String> setter, Runnable onExecute) {
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.setter = setter;
        this.onExecute = onExecute;
    }

    @Override
    public void execute() {
        setter.accept(newValue);
        // onExecute may be null; when present it runs after both execute and undo, so the hook
        // sees the value already applied.
        if (onExecute != null) {
            onExecute.run();
        }
    }

    @Override
    public void undo() {
        setter.accept(oldValue);
        if (onExecute != null) {
            onExecute.run();
        }
    }

    @Override
    public String getDescription() {
        return "Change " + propertyName;
    }
}
