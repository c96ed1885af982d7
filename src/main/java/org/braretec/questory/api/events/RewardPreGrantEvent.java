package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Reward;

/**
 * Fired before a specific reward is granted when claiming. Cancelable to prevent that reward.
 */
public class RewardPreGrantEvent extends QuestEvent implements Cancelable {
    /**
     * The single reward this event guards; canceling it stops only this reward from being granted.
     */
    private final Reward reward;
    private boolean canceled;

    /**
     * Starts uncanceled through the default field value.
     */
    public RewardPreGrantEvent(class_3222 player, Quest quest, Reward reward) {
        super(player, quest);
        this.reward = reward;
    }

    public Reward getReward() {
        return reward;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
