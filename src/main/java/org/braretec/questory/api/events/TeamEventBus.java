package org.braretec.questory.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Event bus for team events. Team events are plain objects with no common base class, so any type
 * can be posted; listeners are keyed by exact event class, as in QuestEventBus.
 */
public class TeamEventBus {
    private static final Map<Class<?>, List<Consumer<?>>> LISTENERS = new HashMap<>();

    public static <T> void register(Class<T> eventClass, Consumer<T> listener) {
        // Listeners run in registration order. Adding the same listener twice makes it run twice.
        LISTENERS.computeIfAbsent(eventClass, k -> new ArrayList<>()).add(listener);
        System.out.println("[Questory API] Registered team event listener for: " + eventClass.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T> void post(T event) {
        // Looked up by the exact runtime class, so listeners for a superclass or interface are
        // never called. A null event throws here.
        List<Consumer<?>> listeners = LISTENERS.get(event.getClass());
        if (listeners != null) {
            for (Consumer<?> listener : listeners) {
                // A failing listener is logged, and the remaining listeners still run.
                try {
                    ((Consumer<T>) listener).accept(event);
                } catch (Exception e) {
                    System.err.println("[Questory API] Error in team event listener: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
