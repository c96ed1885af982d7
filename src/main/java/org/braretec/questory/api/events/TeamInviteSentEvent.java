package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when an invite to a team is sent.
 */
public class TeamInviteSentEvent {
    private final UUID teamId;
    private final UUID playerId;

    /**
     * Ids are stored unchecked; either may be null and is returned as given.
     */
    public TeamInviteSentEvent(UUID teamId, UUID playerId) {
        this.teamId = teamId;
        this.playerId = playerId;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
