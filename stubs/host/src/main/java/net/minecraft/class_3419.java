// Host stand-in: Minecraft's sound categories (class_3419, enum-like), written from the mod's callers.
package net.minecraft;

public final class class_3419 {
    public static final class_3419 field_15248 = new class_3419("players");

    private final String name;

    private class_3419(String name) {
        this.name = name;
    }

    public String method_14840() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
