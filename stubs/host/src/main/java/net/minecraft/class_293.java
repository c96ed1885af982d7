// Host stand-in: Minecraft's vertex format (class_293) and its draw modes, written from the mod's callers.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27379,
        field_27382
    }
}
