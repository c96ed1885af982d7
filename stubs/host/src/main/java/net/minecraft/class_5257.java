// Host stand-in: Minecraft's advancement predicate deserializer context (class_5257), written from the mod's callers.
package net.minecraft;

public class class_5257 {
    private final class_2960 id;
    private final Object conditionManager;

    public class_5257(class_2960 id, Object conditionManager) {
        this.id = id;
        this.conditionManager = conditionManager;
    }

    public class_2960 getId() {
        return id;
    }
}
