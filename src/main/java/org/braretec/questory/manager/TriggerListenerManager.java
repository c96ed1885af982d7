/*
 * Turns a quest's generic trigger requirement into a listener attached to one player, so that each
 * firing of the trigger adds one unit of progress through QuestManager.trackRequirementProgress.
 * registerListener resolves the requirement's trigger id by reflection over the static fields of
 * class_174. It first looks for a static map whose values are class_179 instances, and otherwise
 * matches an upper-cased field name. registerListenerTyped then parses the conditions, attaches a
 * Listener and records it in activeListeners. That map, keyed by player UUID and then by
 * requirement, is the shared state that unregisterListener reads later to detach the same
 * listener, so registration must come first.
 */
package org.braretec.questory.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_174;
import net.minecraft.class_179;
import net.minecraft.class_184;
import net.minecraft.class_2960;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_5257;

import org.braretec.questory.Questory;
import org.braretec.questory.quest.GenericTriggerRequirement;

/**
 * Wires Minecraft's advancement criteria trigger system into Questory.
 * It creates a {@link Listener} for each trigger requirement, feeding incoming
 * trigger events back into {@link QuestManager#trackRequirementProgress}.
 */
public class TriggerListenerManager {

    /**
     * Single shared instance with an implicit constructor, so every caller works on the same
     * activeListeners map.
     */
    private static final TriggerListenerManager INSTANCE = new TriggerListenerManager();

    public static TriggerListenerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps a player UUID to an inner map of requirement to the Listener registered for it, and
     * both levels are concurrent maps. Values are typed Object, so unregisterListener checks the
     * type before detaching. Registering the same player and requirement twice replaces the stored
     * entry, and only the newer listener can then be reached for removal.
     */
    private final Map<UUID, Map<GenericTriggerRequirement, Object>> activeListeners = new ConcurrentHashMap<>();

    /**
     * Register a trigger listener for a player.
     */
    public void registerListener(class_3222 player, String questId, GenericTriggerRequirement requirement) {
        try {
            // Built before the lookup, so a malformed id throws here and is caught below: an error
            // is logged and nothing is registered.
            class_2960 triggerId = new class_2960(requirement.getTriggerId());

            // Get trigger from CriteriaTriggers
            class_179<?> trigger = getTriggerByName(triggerId);
            // Null means neither the registry-map lookup nor the field-name fallback found a
            // match.
            if (trigger == null) {
                Questory.LOGGER.warn("Unknown trigger type: {}", triggerId);
                return;
            }

            // Create a typed listener
            registerListenerTyped(trigger, player, questId, requirement);

        } catch (Exception e) {
            Questory.LOGGER.error("Failed to register trigger listener for {}", requirement.getTriggerId(), e);
        }
    }

    /**
     * Get list of known trigger IDs
     */
    public List<class_2960> getKnownTriggerIds() {
        // Returns an empty list, not null, when reflection fails.
        List<class_2960> ids = new ArrayList<>();
        try {
            // Try to find the registry map first
            Field[] fields = class_174.class.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && 
                    Map.class.isAssignableFrom(field.getType())) {
                    
                    field.setAccessible(true);
                    Map<?, ?> map = (Map<?, ?>) field.get(null);
                    // Checking the first value keeps unrelated static maps from being read as the
                    // registry; an empty map is skipped outright.
                    if (!map.isEmpty() && map.values().iterator().next() instanceof class_179<?>) {
                        for (Object key : map.keySet()) {
                            if (key instanceof class_2960) {
                                ids.add((class_2960) key);
                            } else if (key instanceof String) {
                                ids.add(new class_2960((String) key));
                            }
                        }
                        // If we found the registry map, we don't need fallback
                        return ids;
                    }
                }
            }
            
            // Fallback to field names if registry map isn't found
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && 
                    class_179.class.isAssignableFrom(field.getType())) {
                    // Fallback ids use the minecraft namespace and the lower-cased field name,
                    // e.g. a field named FOO gives minecraft:foo, which reverses the upper-casing
                    // done in getTriggerByName.
                    ids.add(new class_2960("minecraft", field.getName().toLowerCase(Locale.ROOT)));
                }
            }
        } catch (Exception e) {
            Questory.LOGGER.error("Error getting known triggers: {}", e.getMessage());
        }
        return ids;
    }

    /**
     * Uses the same two strategies as getKnownTriggerIds, so an id listed there resolves here. Any
     * reflection failure is logged and null is returned.
     */
    private class_179<?> getTriggerByName(class_2960 triggerId) {
        try {
            // 1. Try to find the registry map first
            Field[] fields = class_174.class.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && 
                    Map.class.isAssignableFrom(field.getType())) {
                    
                    field.setAccessible(true);
                    Map<?, ?> map = (Map<?, ?>) field.get(null);
                    if (!map.isEmpty() && map.values().iterator().next() instanceof class_179<?>) {
                        Object trigger = map.get(triggerId);
                        if (trigger == null) {
                            trigger = map.get(triggerId.toString()); // Try with "namespace:path" string
                        }
                        if (trigger instanceof class_179<?>) {
                            return (class_179<?>) trigger;
                        }
                    }
                }
            }

            // 2. Fallback: Get from known CriteriaTriggers fields (by name)
            String path = triggerId.method_12832().toUpperCase(Locale.ROOT);
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && 
                    class_179.class.isAssignableFrom(field.getType())) {
                    
                    // Exact match after upper-casing only, so a path containing characters that
                    // are not allowed in Java field names never matches.
                    if (field.getName().equals(path)) {
                        field.setAccessible(true);
                        return (class_179<?>) field.get(null);
                    }
                }
            }
        } catch (Exception e) {
            Questory.LOGGER.error("Error accessing CriteriaTriggers: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Generic so that the parsed condition instance and the Listener share the trigger's type T.
     * The conditions are parsed with a class_5257 built from the fixed id questory:generic_trigger
     * and a value taken from the player's field_13995. On any failure the error is logged, and the
     * listener is neither attached nor stored.
     */
    private <T extends class_184> void registerListenerTyped(
            class_179<T> trigger, class_3222 player, String questId, GenericTriggerRequirement requirement) {
        try {
            // Create a context for parsing conditions
            class_5257 context = new class_5257(
                new class_2960("questory", "generic_trigger"),
                player.field_13995.method_3857()
            );

            // Create trigger instance with conditions
            T instance = trigger.method_795(requirement.getConditions(), context);

            // Create listener
            Listener<T> listener = new Listener<>(trigger, instance, requirement, player, questId);

            // Register listener
            trigger.method_792(player.method_14236(), listener);

            // Store reference
            activeListeners
                .computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>())
                .put(requirement, listener);

        } catch (Exception e) {
            Questory.LOGGER.error("Error creating listener for {}: {}", requirement.getTriggerId(), e.getMessage());
        }
    }

    /**
     * Unregister a player's listener
     */
    public void unregisterListener(class_3222 player, GenericTriggerRequirement requirement) {
        // When the player has no entry, or no entry for this requirement, the call does nothing.
        Map<GenericTriggerRequirement, Object> playerListeners = activeListeners.get(player.method_5667());
        if (playerListeners != null) {
            // Removed from the map before detaching, so a repeated call finds nothing and never
            // detaches twice.
            Object listenerObj = playerListeners.remove(requirement);
            if (listenerObj instanceof Listener<?>) {
                Listener<?> listener = (Listener<?>) listenerObj;
                unregisterListenerTyped(listener, player);
            }
        }
    }

    /**
     * Recovers the listener's type parameter so the listener can be handed back to the trigger it
     * was attached to.
     */
    private <T extends class_184> void unregisterListenerTyped(Listener<T> listener, class_3222 player) {
        listener.trigger.method_793(player.method_14236(), listener);
    }

    /**
     * Clear all listeners for a player (on disconnect)
     */
    public void onPlayerDisconnect(UUID playerId) {
        // Removes only the stored references for this player; the trigger is detached solely
        // through unregisterListener.
        activeListeners.remove(playerId);
    }

    /**
     * Trigger listener - registered with Minecraft's trigger system
     */
    public static class Listener<T extends class_184> extends class_179.class_180<T> {
        /**
         * Public so unregisterListenerTyped can detach from the same trigger the listener was
         * attached to.
         */
        public final class_179<T> trigger;
        private final GenericTriggerRequirement requirement;
        private final class_3222 player;
        private final String questId;

        public Listener(class_179<T> trigger, T triggerInstance, GenericTriggerRequirement requirement, class_3222 player, String questId) {
            super(triggerInstance, null, "questory_generic");
            this.trigger = trigger;
            this.requirement = requirement;
            this.player = player;
            this.questId = questId;
        }

        /**
         * Adds exactly 1 per call, and only when the argument is the same instance (identity, not
         * equals) as this player's method_14236() result.
         */
        public void method_796(class_2985 playerAdvancements) {
            // Verify this is for our player
            if (player.method_14236() == playerAdvancements) {
                // Track progress
                QuestManager.getInstance().trackRequirementProgress(
                    player.method_5667(),
                    questId,
                    requirement,
                    1,
                    player
                );
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Requires the exact same class, then compares only the requirement and the player
            // UUID. The trigger, condition instance and quest id are ignored, so two listeners for
            // the same requirement and player are equal even across quests.
            if (obj == null || getClass() != obj.getClass()) return false;
            Listener<?> other = (Listener<?>) obj;
            return Objects.equals(requirement, other.requirement) &&
                   Objects.equals(player.method_5667(), other.player.method_5667());
        }

        @Override
        public int hashCode() {
            // Hashes the same two values that equals compares, which keeps hash-based collections
            // consistent.
            return Objects.hash(requirement, player.method_5667());
        }
    }
}
