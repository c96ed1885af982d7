// Host stand-in: Minecraft's statistic type (class_3448), written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3448<T> {
    private final class_2960 id;
    private final Map<T, class_3445<T>> stats = new HashMap<>();

    public class_3448(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }

    /** The stat of this type for the given key, created on first use. */
    public class_3445<T> method_14956(T value) {
        return stats.computeIfAbsent(value, v -> new class_3445<>(this, v));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
