// Host stand-in: Minecraft's advancement progress (class_167), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_167 {
    private final List<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(List<String> criteria) {
        this.criteria = criteria;
    }

    /** Marks a criterion obtained; false when unknown or already obtained. */
    public boolean obtain(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }

    public boolean isDone() {
        // Every criterion is required here; Minecraft groups them into requirements where any one
        // of a group suffices.
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    /** The criteria not obtained yet. */
    public List<String> method_731() {
        List<String> out = new ArrayList<>();
        for (String c : criteria) {
            if (!obtained.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }
}
