/*
 * Signals that a quest was unlocked, and carries only the player and quest held by QuestEvent.
 */
package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * 任务解锁事件
 */
public class QuestUnlockedEvent extends QuestEvent {
    public QuestUnlockedEvent(class_3222 player, Quest quest) {
        super(player, quest);
    }
}
