/*
 * Holds an ownership change as three UUIDs for the team, the previous owner and the new owner.
 * They are fixed at construction without null checks.
 */
package org.braretec.questory.api.events;

import java.util.UUID;

/**
 * Event fired when team ownership is transferred.
 */
public class TeamOwnerTransferredEvent {
    private final UUID teamId;
    private final UUID oldOwner;
    private final UUID newOwner;
    
    /**
     * Both owner parameters share a type, so the caller must pass the old owner before the new
     * one.
     */
    public TeamOwnerTransferredEvent(UUID teamId, UUID oldOwner, UUID newOwner) {
        this.teamId = teamId;
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
    }
    
    public UUID getTeamId() {
        return teamId;
    }
    
    public UUID getOldOwner() {
        return oldOwner;
    }
    
    public UUID getNewOwner() {
        return newOwner;
    }
}
