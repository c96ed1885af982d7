package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * Fired when a player claims rewards for a quest.
 */
public class RewardClaimedEvent extends QuestEvent {
    /**
     * Not cancelable; unlike RewardPreGrantEvent it does not carry a specific reward.
     */
    public RewardClaimedEvent(class_3222 player, Quest quest) {
        super(player, quest);
    }
}
