/*
 * Carries the ids of the team and the joining player, fixed at construction; listeners receive it
 * through TeamEventBus keyed on this exact class.
 */
package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when a player joins a team.
 */
public class TeamMemberJoinedEvent {
    private final UUID teamId;
    private final UUID playerId;

    public TeamMemberJoinedEvent(UUID teamId, UUID playerId) {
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
