/*
 * Reports a progress change on one requirement of a quest, keeping the value from before and after
 * the update. A listener can take newProgress minus oldProgress to get the step, for example 5 - 3
 * = 2.
 */
package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Requirement;

/**
 * 任务进度更新事件
 */
public class QuestProgressEvent extends QuestEvent {
    private final Requirement requirement;
    private final int oldProgress;
    /**
     * Both values are stored as passed in; nothing requires newProgress to be greater than
     * oldProgress.
     */
    private final int newProgress;

    public QuestProgressEvent(class_3222 player, Quest quest, Requirement requirement, int oldProgress, int newProgress) {
        super(player, quest);
        this.requirement = requirement;
        this.oldProgress = oldProgress;
        this.newProgress = newProgress;
    }

    public Requirement getRequirement() {
        return requirement;
    }

    public int getOldProgress() {
        return oldProgress;
    }

    public int getNewProgress() {
        return newProgress;
    }
}
