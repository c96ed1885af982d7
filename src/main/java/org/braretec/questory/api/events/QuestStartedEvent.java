package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * Fired after a quest has started for a player.
 */
public class QuestStartedEvent extends QuestEvent {
    /**
     * Not cancelable; by the time this fires the start has already happened.
     */
    public QuestStartedEvent(class_3222 player, Quest quest) {
        super(player, quest);
    }
}
