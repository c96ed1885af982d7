package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * Fired before a quest starts. Cancelable to prevent the quest from starting.
 */
public class QuestPreStartEvent extends QuestEvent implements Cancelable {
    /**
     * Starts false through the default field value and only ever changes to true.
     */
    private boolean canceled;

    public QuestPreStartEvent(class_3222 player, Quest quest) {
        super(player, quest);
    }

    /**
     * Once canceled, no listener can clear the flag again.
     */
    @Override public void cancel() { this.canceled = true; }
    @Override public boolean isCanceled() { return canceled; }
}
