/*
 * Holds the team and the declining player's ids in final fields; TeamEventBus delivers it only to
 * listeners registered for exactly this class.
 */
package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when a team invite is declined.
 */
public class TeamInviteDeclinedEvent {
    private final UUID teamId;
    private final UUID playerId;

    public TeamInviteDeclinedEvent(UUID teamId, UUID playerId) {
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
