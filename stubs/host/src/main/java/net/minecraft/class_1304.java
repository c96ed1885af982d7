// Host stand-in: Minecraft's equipment slot (class_1304, enum-like), written from the mod's callers.
package net.minecraft;

import java.util.List;

/**
 * Unlike Minecraft's enum, this class has no ordinal() or values(), so it cannot be switched on.
 */
public final class class_1304 {
    public static final class_1304 field_6173 = new class_1304("MAINHAND", false, 0);
    public static final class_1304 field_6171 = new class_1304("OFFHAND", false, 0);
    public static final class_1304 field_6166 = new class_1304("FEET", true, 0);
    public static final class_1304 field_6172 = new class_1304("LEGS", true, 1);
    public static final class_1304 field_6174 = new class_1304("CHEST", true, 2);
    public static final class_1304 field_6169 = new class_1304("HEAD", true, 3);
    private static final List<class_1304> VALUES = List.of(field_6173, field_6171, field_6166, field_6172, field_6174, field_6169);

    private final String name;
    private final boolean armor;
    private final int armorIndex;

    private class_1304(String name, boolean armor, int armorIndex) {
        this.name = name;
        this.armor = armor;
        this.armorIndex = armorIndex;
    }

    public static class_1304 valueOf(String name) {
        for (class_1304 slot : VALUES) {
            if (slot.name.equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("No equipment slot " + name);
    }

    // Looks a slot up by its lower-case name, such as "head"; an unknown name throws.
    public static class_1304 method_5924(String name) {
        return valueOf(name.toUpperCase());
    }

    public String name() {
        return name;
    }

    public boolean isArmor() {
        return armor;
    }

    // Index into a player's 4 armor slots, feet first.
    public int armorIndex() {
        return armorIndex;
    }

    @Override
    public String toString() {
        return name;
    }
}
