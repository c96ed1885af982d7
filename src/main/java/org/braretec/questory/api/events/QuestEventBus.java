/*
 * Keeps a static registry of listeners keyed by event class and hands posted events to them in the
 * order they were registered. Lookup uses the event's exact runtime class, so a listener
 * registered for QuestEvent itself never receives a QuestCompletedEvent or any other subclass.
 */
package org.braretec.questory.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 任务事件总线
 * 用于监听任务系统的各种事件
 */
public class QuestEventBus {
    private static final Map<Class<? extends QuestEvent>, List<Consumer<? extends QuestEvent>>> LISTENERS = new HashMap<>();

    /**
     * 注册事件监听器
     * @param eventClass 事件类型
     * @param listener 监听器
     */
    public static <T extends QuestEvent> void register(
        Class<T> eventClass,
        Consumer<T> listener
    ) {
        // Nothing checks for duplicates, so a listener registered twice is stored twice and runs
        // twice on each post.
        LISTENERS.computeIfAbsent(eventClass, k -> new ArrayList<>()).add(listener);
        System.out.println("[Questory API] Registered event listener for: " + eventClass.getSimpleName());
    }

    /**
     * 触发事件
     * @param event 事件实例
     */
    @SuppressWarnings("unchecked")
    public static <T extends QuestEvent> void post(T event) {
        List<Consumer<? extends QuestEvent>> listeners = LISTENERS.get(event.getClass());
        if (listeners != null) {
            for (Consumer<? extends QuestEvent> listener : listeners) {
                // Each listener's exception is caught and printed here, so one failing listener
                // does not stop the later ones from running.
                try {
                    ((Consumer<T>) listener).accept(event);
                } catch (Exception e) {
                    System.err.println("[Questory API] Error in event listener: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
