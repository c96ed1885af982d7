// Host stand-in: Minecraft's input utilities (class_3675) and input types (class_3675.class_307), written from the
// mod's callers. Held keys are kept per window handle by the host instead of being read from GLFW.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> HELD = new HashSet<>();

    public static synchronized boolean method_15987(long windowHandle, int keyCode) {
        // False for other windows; GLFW would query them.
        return windowHandle == class_310.method_1551().method_22683().method_4490() && HELD.contains(keyCode);
    }

    // Host input: marks a GLFW key as held down or released.
    public static synchronized void setHeld(int keyCode, boolean down) {
        if (down) {
            HELD.add(keyCode);
        } else {
            HELD.remove(keyCode);
        }
    }

    public enum class_307 {
        field_1668,
        field_1672
    }
}
