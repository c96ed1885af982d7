// Host stand-in: Minecraft's per-player statistic counter (class_3442), written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3442 {
    private final Map<class_3445<?>, Integer> values = new HashMap<>();

    public int method_15025(class_3445<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void setStat(class_3445<?> stat, int value) {
        values.put(stat, value);
    }

    /** Adds to a stat, saturating at Integer.MAX_VALUE; returns the new total. */
    public int increaseStat(class_3445<?> stat, int amount) {
        long total = (long) method_15025(stat) + amount;
        // Floors at 0 too, unlike Minecraft.
        int v = (int) Math.max(0, Math.min(Integer.MAX_VALUE, total));
        values.put(stat, v);
        return v;
    }
}
