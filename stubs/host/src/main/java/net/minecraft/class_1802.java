// Host stand-in: Minecraft's item constants (class_1802), written from the mod's callers.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.method_10223(new class_2960("air"));

    private class_1802() {
    }
}
