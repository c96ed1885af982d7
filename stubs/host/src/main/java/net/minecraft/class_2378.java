// Host stand-in: Minecraft's registry (class_2378): ids to values and back, plus tag tables, written from the mod's callers.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    // defaultId: the entry returned for unknown ids and whose id is returned for unknown values (null: none).
    public class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public <V extends T> V register(class_2960 id, V value) {
        // A repeated id silently replaces the entry here, and registration never closes; the
        // game's registries reject duplicate keys and are frozen after loading.
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    public void addTag(class_2960 tagId, T value) {
        tags.computeIfAbsent(tagId, k -> new LinkedHashSet<>()).add(value);
    }

    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    public class_2960 method_10221(T value) {
        class_2960 id = idOf.get(value);
        return id != null ? id : defaultId;
    }

    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public T method_29107(class_5321<T> valueKey) {
        return valueKey == null ? null : byId.get(valueKey.method_29177());
    }

    public boolean isIn(class_6862<T> tag, T value) {
        Set<T> members = tags.get(tag.id());
        return members != null && members.contains(value);
    }

    public Set<T> getTag(class_6862<T> tag) {
        return Collections.unmodifiableSet(tags.getOrDefault(tag.id(), Set.of()));
    }

    public Entry<T> entryOf(T value) {
        return new Entry<>(this, value);
    }

    // A value together with its registry (what the mod gets from class_1792.method_40131 and similar).
    public static final class Entry<T> {
        private final class_2378<T> registry;
        private final T value;

        public Entry(class_2378<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        public T comp_349() {
            return value;
        }

        public boolean method_40220(class_6862<T> tag) {
            return registry.isIn(tag, value);
        }

        @Override
        public String toString() {
            return "Reference{" + registry.method_10221(value) + "}";
        }
    }
}
