/*
 * Carries a quest, its player and a completion time for delivery through QuestEventBus. The time
 * is taken as given from the caller and cannot change afterwards.
 */
package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * 任务完成事件
 */
public class QuestCompletedEvent extends QuestEvent {
    private final long completionTime;

    public QuestCompletedEvent(class_3222 player, Quest quest, long completionTime) {
        super(player, quest);
        this.completionTime = completionTime;
    }

    public long getCompletionTime() {
        return completionTime;
    }
}
