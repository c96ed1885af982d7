package org.braretec.questory.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamInviteInfo;

/**
 * Client-side manager for team data.
 */
public class ClientTeamManager {
    /**
     * Created lazily and not synchronized, so it should be used from the client thread.
     */
    private static ClientTeamManager instance;
    
    private QuestTeam currentTeam;
    private UUID currentPlayerId;
    /**
     * Keeps its own list so outside changes to the caller's list do not affect it.
     */
    private List<TeamInviteInfo> pendingInvites = new ArrayList<>();
    private int pendingRewardCount = 0;
    
    private ClientTeamManager() {
    }
    
    public static ClientTeamManager getInstance() {
        if (instance == null) {
            instance = new ClientTeamManager();
        }
        return instance;
    }
    
    /**
     * Set the current team.
     */
    public void setCurrentTeam(QuestTeam team) {
        this.currentTeam = team;
    }
    
    /**
     * Get the current team.
     */
    public QuestTeam getCurrentTeam() {
        return currentTeam;
    }
    
    /**
     * Check if the current player is in a team.
     */
    public boolean isInTeam() {
        return currentTeam != null;
    }
    
    /**
     * Get the current team name.
     */
    public String getTeamName() {
        return currentTeam != null ? currentTeam.getTeamName() : null;
    }
    
    /**
     * Check if current player is the team owner.
     */
    public boolean isTeamOwner() {
        // Without a known player id, the player is never treated as the owner.
        if (currentTeam == null || currentPlayerId == null) {
            return false;
        }
        return currentTeam.isOwner(currentPlayerId);
    }
    
    /**
     * Set the current player ID.
     */
    public void setCurrentPlayerId(UUID playerId) {
        this.currentPlayerId = playerId;
    }
    
    /**
     * Set pending invites list.
     */
    public void setPendingInvites(List<TeamInviteInfo> invites) {
        // Copies the given list; a null list throws NullPointerException.
        this.pendingInvites = new ArrayList<>(invites);
    }
    
    /**
     * Get count of pending invites.
     */
    public int getPendingInviteCount() {
        return pendingInvites.size();
    }
    
    /**
     * Check if there are pending invites.
     */
    public boolean hasPendingInvites() {
        return !pendingInvites.isEmpty();
    }
    
    /**
     * Set pending team reward count.
     */
    public void setPendingRewardCount(int count) {
        this.pendingRewardCount = count;
    }
    
    /**
     * Get pending team reward count.
     */
    public int getPendingRewardCount() {
        return pendingRewardCount;
    }
    
    /**
     * Clear all team data.
     */
    public void clear() {
        currentTeam = null;
        currentPlayerId = null;
        // The list is cleared in place, so earlier results of getPendingInvites are unaffected
        // because they are copies.
        pendingInvites.clear();
        pendingRewardCount = 0;
    }

    /**
     * Add a pending invite to the list.
     */
    public void addPendingInvite(TeamInviteInfo invite) {
        // No duplicate check is made, so the same team can appear more than once.
        pendingInvites.add(invite);
    }

    /**
     * Remove a pending invite by team ID.
     */
    public void removePendingInvite(UUID teamId) {
        // Removes every invite for the team; an invite with a null team id throws here.
        pendingInvites.removeIf(invite -> invite.getTeamId().equals(teamId));
    }

    /**
     * Get list of pending invites.
     */
    public List<TeamInviteInfo> getPendingInvites() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(pendingInvites);
    }
}
