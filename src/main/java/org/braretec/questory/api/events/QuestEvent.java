/*
 * Holds the player and quest that every quest event shares. Subclasses pass both through this
 * constructor, and neither reference can be reassigned once set.
 */
package org.braretec.questory.api.events;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * 任务事件基类
 */
public abstract class QuestEvent {
    private final class_3222 player;
    private final Quest quest;

    public QuestEvent(class_3222 player, Quest quest) {
        this.player = player;
        this.quest = quest;
    }

    public class_3222 getPlayer() {
        return player;
    }

    public Quest getQuest() {
        return quest;
    }
}
