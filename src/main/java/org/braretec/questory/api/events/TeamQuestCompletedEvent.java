/*
 * Bundles a team completion: the team UUID, the quest, the class_3222 who completed it, and the
 * set of member UUIDs. These are all stored at construction and returned by getters.
 */
package org.braretec.questory.api.events;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

import org.braretec.questory.quest.Quest;

/**
 * Event fired when a team completes a quest.
 */
public class TeamQuestCompletedEvent {
    private final UUID teamId;
    private final Quest quest;
    private final class_3222 completer;
    private final Set<UUID> teamMembers;
    
    public TeamQuestCompletedEvent(UUID teamId, Quest quest, class_3222 completer, Set<UUID> teamMembers) {
        this.teamId = teamId;
        this.quest = quest;
        this.completer = completer;
        // The set is kept as passed, not copied, so getTeamMembers returns the caller's own set
        // and any change through either reference is shared.
        this.teamMembers = teamMembers;
    }
    
    public UUID getTeamId() {
        return teamId;
    }
    
    public Quest getQuest() {
        return quest;
    }
    
    public class_3222 getCompleter() {
        return completer;
    }
    
    public Set<UUID> getTeamMembers() {
        return teamMembers;
    }
}
