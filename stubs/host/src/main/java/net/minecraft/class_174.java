// Host stand-in: Minecraft's criteria triggers holder (class_174), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers triggers by id and keeps, per progress tracker, listeners whose JSON conditions are
 * checked against a JSON event before they are granted, whereas Minecraft's triggers test typed
 * conditions against game objects.
 */
public class class_174 {
    private static final Map<class_2960, class_179<?>> VALUES = new LinkedHashMap<>();

    public static final Trigger INVENTORY_CHANGED = register("inventory_changed");
    public static final Trigger RECIPE_CRAFTED = register("recipe_crafted");
    public static final Trigger PLAYER_KILLED_ENTITY = register("player_killed_entity");
    public static final Trigger LOCATION = register("location");
    public static final Trigger CHANGED_DIMENSION = register("changed_dimension");
    public static final Trigger TICK = register("tick");

    private static Trigger register(String path) {
        Trigger trigger = new Trigger(new class_2960("minecraft", path));
        VALUES.put(trigger.getId(), trigger);
        return trigger;
    }

    public static class_179<?> get(class_2960 id) {
        return VALUES.get(id);
    }

    /** Conditions of a trigger: a JSON object an event must contain (recursively) to match. */
    public static class Conditions implements class_184 {
        private final JsonObject json;

        public Conditions(JsonObject json) {
            this.json = json == null ? new JsonObject() : json;
        }

        public boolean matches(JsonObject event) {
            return contains(event, json);
        }

        /**
         * Matching is JSON containment: every wanted key must be present with an equal value,
         * nested objects are checked recursively, and extra keys in the event are ignored.
         */
        private static boolean contains(JsonElement have, JsonElement want) {
            if (want.isJsonObject()) {
                if (have == null || !have.isJsonObject()) {
                    return false;
                }
                JsonObject h = have.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : want.getAsJsonObject().entrySet()) {
                    if (!contains(h.get(e.getKey()), e.getValue())) {
                        return false;
                    }
                }
                return true;
            }
            return want.equals(have);
        }
    }

    /** A trigger keeping its listeners per player tracker; fired by the host with an event description. */
    public static class Trigger implements class_179<Conditions> {
        private final class_2960 id;
        private final Map<class_2985, Set<class_179.class_180<Conditions>>> listeners = new HashMap<>();

        public Trigger(class_2960 id) {
            this.id = id;
        }

        public class_2960 getId() {
            return id;
        }

        @Override
        public Conditions method_795(JsonObject conditions, class_5257 context) {
            return new Conditions(conditions);
        }

        @Override
        public void method_792(class_2985 tracker, class_179.class_180<Conditions> listener) {
            listeners.computeIfAbsent(tracker, t -> new LinkedHashSet<>()).add(listener);
        }

        @Override
        public void method_793(class_2985 tracker, class_179.class_180<Conditions> listener) {
            Set<class_179.class_180<Conditions>> set = listeners.get(tracker);
            if (set != null) {
                set.remove(listener);
                if (set.isEmpty()) {
                    listeners.remove(tracker);
                }
            }
        }

        /** Grants every listener of this tracker whose conditions the event satisfies. */
        public void trigger(class_2985 tracker, JsonObject event) {
            Set<class_179.class_180<Conditions>> set = listeners.get(tracker);
            if (set == null) {
                return;
            }
            List<class_179.class_180<Conditions>> matched = new ArrayList<>();
            for (class_179.class_180<Conditions> l : set) {
                Conditions c = l.method_797();
                if (c == null || c.matches(event)) {
                    matched.add(l);
                }
            }
            for (class_179.class_180<Conditions> l : matched) {
                l.method_796(tracker);
            }
        }
    }
}
