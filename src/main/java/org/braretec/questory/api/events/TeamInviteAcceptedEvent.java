/*
 * Immutable team-id and player-id pair; TeamEventBus matches listeners by exact class, so only
 * listeners registered for this class receive it.
 */
package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when a team invite is accepted.
 */
public class TeamInviteAcceptedEvent {
    private final UUID teamId;
    private final UUID playerId;

    public TeamInviteAcceptedEvent(UUID teamId, UUID playerId) {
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
