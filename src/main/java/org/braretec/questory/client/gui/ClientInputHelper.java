/*
 * Answers editor shortcut questions by combining the live Ctrl and Shift key state, polled from
 * the game window, with the configurable editor keybindings in QuestoryKeybindings. Every shortcut
 * check requires Ctrl. Undo and redo are told apart by whether Shift is also held.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.braretec.questory.client.QuestoryKeybindings;

/**
 * Helper class for modifier key detection.
 */
public class ClientInputHelper {
    public static boolean isCtrlDown() {
        // Polls both the left and right Control keys on the current window. The answer therefore
        // reflects the keyboard at call time, not any modifier flags carried by the event being
        // handled.
        return class_3675.method_15987(class_310.method_1551().method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL) ||
               class_3675.method_15987(class_310.method_1551().method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean isShiftDown() {
        return class_3675.method_15987(class_310.method_1551().method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT) ||
               class_3675.method_15987(class_310.method_1551().method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /**
     * Check if a key event matches using the keybinding system.
     */
    public static boolean isSave(int keyCode, int scanCode) {
        return isCtrlDown() && QuestoryKeybindings.EDITOR_SAVE.method_1417(keyCode, scanCode);
    }

    public static boolean isNew(int keyCode, int scanCode) {
        return isCtrlDown() && QuestoryKeybindings.EDITOR_NEW.method_1417(keyCode, scanCode);
    }

    public static boolean isDelete(int keyCode, int scanCode) {
        return isCtrlDown() && QuestoryKeybindings.EDITOR_DELETE.method_1417(keyCode, scanCode);
    }

    public static boolean isSearch(int keyCode, int scanCode) {
        return isCtrlDown() && QuestoryKeybindings.EDITOR_SEARCH.method_1417(keyCode, scanCode);
    }

    /**
     * Undo is rejected while Shift is held, so that combination is left for isRedo.
     */
    public static boolean isUndo(int keyCode, int scanCode) {
        // Undo is Ctrl+Z but NOT Ctrl+Shift+Z (which is redo)
        return isCtrlDown() && QuestoryKeybindings.EDITOR_UNDO.method_1417(keyCode, scanCode) && !isShiftDown();
    }

    /**
     * Redo matches its own binding with Ctrl, or Ctrl+Shift with the undo binding. For example,
     * with undo bound to Z, Ctrl+Shift+Z fails isUndo and passes here.
     */
    public static boolean isRedo(int keyCode, int scanCode) {
        return (isCtrlDown() && QuestoryKeybindings.EDITOR_REDO.method_1417(keyCode, scanCode)) ||
               (isCtrlDown() && isShiftDown() && QuestoryKeybindings.EDITOR_UNDO.method_1417(keyCode, scanCode));
    }
}
