/*
 * Carries one player's team view from server to client: that player's team or none, the player's
 * id, pending invites and a pending reward count. The team and each invite travel as JSON text
 * produced by their toJson methods and rebuilt with fromJson, while the id and both counts use the
 * buffer directly. On arrival, handle copies all four values into ClientTeamManager, replacing
 * what it held.
 */
package org.braretec.questory.network;

/**
 * Packet sent from server to client(s) to sync team data.
 * Contains team information, pending invites, and the pending reward count.
 */
public class TeamSyncPacket {
    /**
     * Gson instances are thread-safe, so one shared instance serves every encode and decode.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();
    
    private final org.braretec.questory.team.QuestTeam team; // Can be null if player not in team
    private final java.util.UUID playerId;
    private final java.util.List<org.braretec.questory.team.TeamInviteInfo> pendingInvites;
    private final int pendingRewardCount;
    
    public TeamSyncPacket(org.braretec.questory.team.QuestTeam team, java.util.UUID playerId, 
                          java.util.List<org.braretec.questory.team.TeamInviteInfo> pendingInvites,
                          int pendingRewardCount) {
        this.team = team;
        this.playerId = playerId;
        // A null list becomes empty so encode can always call size; a sync with no invites then
        // encodes a count of 0.
        this.pendingInvites = pendingInvites != null ? pendingInvites : new java.util.ArrayList<>();
        this.pendingRewardCount = pendingRewardCount;
    }
    
    /**
     * Wire order: team flag, team JSON if present, player id, invite count, one JSON text per
     * invite, reward count; decode reads in exactly this order.
     */
    public static void encode(TeamSyncPacket packet, net.minecraft.class_2540 buf) {
        buf.writeBoolean(packet.team != null);
        if (packet.team != null) {
            com.google.gson.JsonObject json = packet.team.toJson();
            String jsonString = GSON.toJson(json);
            buf.method_10814(jsonString);
        }
        
        buf.method_10797(packet.playerId);
        
        // Encode pending invites
        buf.writeInt(packet.pendingInvites.size());
        for (org.braretec.questory.team.TeamInviteInfo invite : packet.pendingInvites) {
            com.google.gson.JsonObject inviteJson = invite.toJson();
            buf.method_10814(GSON.toJson(inviteJson));
        }
        
        buf.writeInt(packet.pendingRewardCount);
    }
    
    public static TeamSyncPacket decode(net.minecraft.class_2540 buf) {
        org.braretec.questory.team.QuestTeam team = null;
        if (buf.readBoolean()) {
            String jsonString = buf.method_19772();
            com.google.gson.JsonObject json = GSON.fromJson(jsonString, com.google.gson.JsonObject.class);
            team = org.braretec.questory.team.QuestTeam.fromJson(json);
        }
        
        java.util.UUID playerId = buf.method_10790();
        
        // Decode pending invites
        int inviteCount = buf.readInt();
        java.util.List<org.braretec.questory.team.TeamInviteInfo> pendingInvites = new java.util.ArrayList<>();
        // Reads exactly as many invite texts as the count says; a count of 0 skips the loop and
        // leaves an empty list.
        for (int i = 0; i < inviteCount; i++) {
            String inviteJsonStr = buf.method_19772();
            com.google.gson.JsonObject inviteJson = GSON.fromJson(inviteJsonStr, com.google.gson.JsonObject.class);
            pendingInvites.add(org.braretec.questory.team.TeamInviteInfo.fromJson(inviteJson));
        }
        
        int pendingRewardCount = buf.readInt();
        return new TeamSyncPacket(team, playerId, pendingInvites, pendingRewardCount);
    }
    
    public void handle() {
        // Update client-side team knowledge
        org.braretec.questory.client.ClientTeamManager clientMgr = 
            org.braretec.questory.client.ClientTeamManager.getInstance();
        // A null team is stored as it is, which is how a disband or a player without a team clears
        // the client's current team.
        clientMgr.setCurrentTeam(this.team);
        clientMgr.setCurrentPlayerId(this.playerId);
        clientMgr.setPendingInvites(this.pendingInvites);
        clientMgr.setPendingRewardCount(this.pendingRewardCount);
        
        System.out.println("[Questory Client] Team data synced: " + 
            (team != null ? team.getTeamName() : "no team"));
    }
    
    // Getters
    public org.braretec.questory.team.QuestTeam getTeam() { return team; }
    public java.util.UUID getPlayerId() { return playerId; }
    public java.util.List<org.braretec.questory.team.TeamInviteInfo> getPendingInvites() { return pendingInvites; }
    public int getPendingRewardCount() { return pendingRewardCount; }
}
