/*
 * Carries a requirement and a mutable int delta alongside the player and quest held by QuestEvent.
 * Listeners may rewrite delta with setDelta or set the one-way canceled flag, so whoever reads
 * getDelta afterwards sees the last value set.
 */
package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Requirement;

/**
 * Fired before requirement progress is applied. Listeners can cancel or adjust delta.
 */
public class QuestRequirementPreProgressEvent extends QuestEvent implements Cancelable {
    private final Requirement requirement;
    private int delta;
    private boolean canceled;

    public QuestRequirementPreProgressEvent(class_3222 player, Quest quest, Requirement requirement, int delta) {
        super(player, quest);
        this.requirement = requirement;
        this.delta = delta;
    }

    public Requirement getRequirement() {
        return requirement;
    }

    public int getDelta() {
        return delta;
    }

    /**
     * No range check is applied: zero or negative values are stored as given, and each call
     * overwrites the previous one.
     */
    public void setDelta(int newDelta) {
        this.delta = newDelta;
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
