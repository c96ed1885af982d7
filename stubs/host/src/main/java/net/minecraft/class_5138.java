// Host stand-in: Minecraft's structure accessor (class_5138), written from the mod's callers: the structures placed
// in a world, each with its block bounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_5138 {
    private final class_2378<class_3195> registry;
    private final List<StructureStart> placed = new ArrayList<>();

    /** registry: the structure registry, whose tag tables answer tag lookups. */
    public class_5138(class_2378<class_3195> registry) {
        this.registry = registry;
    }

    /** Records a structure occupying the blocks from min to max (inclusive). */
    public void addStructure(class_3195 structure, class_2338 min, class_2338 max) {
        placed.add(new StructureStart(structure, min, max));
    }

    /**
     * Checks only the one recorded box per structure; the game also tests the structure's pieces.
     */
    public StructureStart method_41413(class_2338 pos, class_6862<class_3195> tag) {
        return find(pos, s -> registry != null && registry.isIn(tag, s));
    }

    public StructureStart method_38854(class_2338 pos, class_3195 structure) {
        return find(pos, s -> s == structure);
    }

    private StructureStart find(class_2338 pos, Predicate<class_3195> which) {
        for (StructureStart s : placed) {
            if (which.test(s.structure) && s.contains(pos)) {
                return s;
            }
        }
        return StructureStart.EMPTY;
    }

    /** A placed structure, or EMPTY when none is there. */
    public static final class StructureStart {
        public static final StructureStart EMPTY = new StructureStart(null, null, null);

        private final class_3195 structure;
        private final class_2338 min;
        private final class_2338 max;

        StructureStart(class_3195 structure, class_2338 min, class_2338 max) {
            this.structure = structure;
            this.min = min;
            this.max = max;
        }

        public class_3195 getStructure() {
            return structure;
        }

        public boolean method_16657() {
            return structure != null;
        }

        boolean contains(class_2338 p) {
            return p.method_10263() >= min.method_10263() && p.method_10263() <= max.method_10263()
                    && p.method_10264() >= min.method_10264() && p.method_10264() <= max.method_10264()
                    && p.method_10260() >= min.method_10260() && p.method_10260() <= max.method_10260();
        }
    }
}
