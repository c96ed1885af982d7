/*
 * Holds the record of a kick: three UUIDs for the team, the removed player and the kicker. They
 * are fixed at construction without null checks and exposed through getters.
 */
package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when a team member is kicked.
 */
public class TeamMemberKickedEvent {
    private final UUID teamId;
    private final UUID playerId;
    private final UUID kickerId;
    
    /**
     * All three parameters are UUID, so swapping arguments compiles silently; the order must stay
     * team, player, kicker.
     */
    public TeamMemberKickedEvent(UUID teamId, UUID playerId, UUID kickerId) {
        this.teamId = teamId;
        this.playerId = playerId;
        this.kickerId = kickerId;
    }
    
    public UUID getTeamId() {
        return teamId;
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public UUID getKickerId() {
        return kickerId;
    }
}
