// Host stand-in: Minecraft's key binding (class_304), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String name;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.type = type;
        this.code = code;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    // Once per press: each call consumes one queued press.
    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        // The scanCode argument is ignored here, while Minecraft's KeyBinding matches on the scan
        // code when the key code is the unknown key.
        return type == class_3675.class_307.field_1668 && keyCode == code;
    }

    public boolean method_1433(int button) {
        return type == class_3675.class_307.field_1672 && button == code;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(keyName());
    }

    private String keyName() {
        // These fixed English names come from the raw code in this stub, while Minecraft gives the
        // localized name of the bound key.
        if (type == class_3675.class_307.field_1672) {
            return switch (code) {
                case 0 -> "Left Button";
                case 1 -> "Right Button";
                case 2 -> "Middle Button";
                default -> "Button " + (code + 1);
            };
        }
        if (code >= 32 && code <= 96) {
            return String.valueOf((char) code);
        }
        if (code >= 290 && code <= 314) {
            return "F" + (code - 289);
        }
        if (code >= 320 && code <= 329) {
            return "Keypad " + (code - 320);
        }
        return switch (code) {
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 261 -> "Delete";
            case 262 -> "Right Arrow";
            case 263 -> "Left Arrow";
            case 264 -> "Down Arrow";
            case 265 -> "Up Arrow";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            case 344 -> "Right Shift";
            case 345 -> "Right Control";
            case 346 -> "Right Alt";
            default -> "Key " + code;
        };
    }

    // Host input: a key (or mouse button) of the given type went down or up; bindings on it count the press.
    public static void onInput(class_3675.class_307 type, int code, boolean down) {
        List<class_304> bindings;
        synchronized (ALL) {
            bindings = new ArrayList<>(ALL);
        }
        for (class_304 binding : bindings) {
            if (binding.type == type && binding.code == code) {
                synchronized (binding) {
                    binding.pressed = down;
                    if (down) {
                        binding.timesPressed++;
                    }
                }
            }
        }
    }
}
