package org.braretec.questory.api.events;

import org.braretec.questory.team.QuestTeam;

/**
 * Event fired when a new team is created.
 */
public class TeamCreatedEvent {
    private final QuestTeam team;
    
    /**
     * Plain holder with no QuestEvent base and no cancel support; the team is stored as given.
     */
    public TeamCreatedEvent(QuestTeam team) {
        this.team = team;
    }
    
    public QuestTeam getTeam() {
        return team;
    }
}
