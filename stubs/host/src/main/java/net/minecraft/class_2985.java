// Host stand-in: Minecraft's player advancement tracker (class_2985), written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private class_3222 field_13391;
    private final Map<class_2960, class_167> progress = new HashMap<>();

    public class_2985(class_3222 owner) {
        this.field_13391 = owner;
    }

    public class_167 method_12882(class_161 advancement) {
        return progress.computeIfAbsent(advancement.method_688(), id -> new class_167(advancement.getCriteria()));
    }

    /** Awards one criterion ("award"); true when it was newly obtained. */
    public boolean method_12878(class_161 advancement, String criterion) {
        class_167 p = method_12882(advancement);
        boolean wasDone = p.isDone();
        if (!p.obtain(criterion)) {
            return false;
        }
        // Only messages the owner; Minecraft also grants rewards.
        if (!wasDone && p.isDone() && field_13391 != null) {
            field_13391.method_43496(class_2561.method_43470("Advancement made: " + advancement.method_688()));
        }
        return true;
    }
}
