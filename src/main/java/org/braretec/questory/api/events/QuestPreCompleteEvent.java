/*
 * Carries the class_3222 player and Quest up to QuestEvent, plus a read-only list of the rewards
 * computed for completion. It also holds a canceled flag that starts false and that only cancel()
 * sets; nothing here clears it.
 */
package org.braretec.questory.api.events;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Reward;

/**
 * Fired before a quest completion is applied. Listeners can cancel it and inspect the computed rewards.
 */
public class QuestPreCompleteEvent extends QuestEvent implements Cancelable {
    private final List<Reward> computedRewards; // immutable view
    private boolean canceled;

    public QuestPreCompleteEvent(class_3222 player, Quest quest, List<Reward> computedRewards) {
        super(player, quest);
        // A null list becomes an empty list. Any other list is wrapped rather than copied, so
        // listeners cannot modify it, but later changes the caller makes show through.
        this.computedRewards = computedRewards == null ? List.of() : Collections.unmodifiableList(computedRewards);
        this.canceled = false;
    }

    public List<Reward> getComputedRewards() {
        return computedRewards;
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
