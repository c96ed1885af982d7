// Host stand-in: Minecraft's sound event constants (class_3417), written from the mod's callers.
// An instance is one sound event, named by its id.
package net.minecraft;

public final class class_3417 {
    public static final class_3417 field_14709 = new class_3417("minecraft:entity.player.levelup");
    public static final class_3417 field_15195 = new class_3417("minecraft:ui.toast.challenge_complete");

    private final String id;

    public class_3417(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
