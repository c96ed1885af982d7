// Host stand-in: Minecraft's advancement (class_161) and the server's advancement list, written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_161 {
    private final class_2960 id;
    /**
     * Criteria are a flat list here, with no requirement groups, parent, display or rewards.
     */
    private final List<String> criteria;

    public class_161(class_2960 id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public class_2960 method_688() {
        return id;
    }

    public List<String> getCriteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }

    /** The advancements the server knows, by id (what MinecraftServer.method_3851() hands out). */
    public static class Loader {
        private final Map<class_2960, class_161> byId = new LinkedHashMap<>();

        public void add(class_161 advancement) {
            byId.put(advancement.method_688(), advancement);
        }

        public class_161 get(class_2960 id) {
            return byId.get(id);
        }

        public Collection<class_161> method_12893() {
            return new ArrayList<>(byId.values());
        }
    }
}
