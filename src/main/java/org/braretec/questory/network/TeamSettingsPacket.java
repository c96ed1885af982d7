/*
 * Carries one owner-only team change from client to server: a new member cap, an ownership
 * transfer or a disband. Static factories fill only the field the chosen setting uses, and encode
 * always writes the type, the int and a flagged optional id so decode reads them back in the same
 * order. handle checks that the sender has a team id, owns that team and that TeamManager holds
 * it, then dispatches on type. Cap and owner changes are saved and pushed to every online member;
 * a disband clears each online member's client view before the team is deleted.
 */
package org.braretec.questory.network;

import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Packet sent from client to server to update team settings.
 * Only the team owner can change these settings.
 */
public class TeamSettingsPacket {
    private final SettingType type;
    /**
     * Read only by handleMaxMembers; the other two settings carry 0.
     */
    private final int intValue;
    /**
     * Null for every setting but TRANSFER_OWNERSHIP, and that handler rejects a null value.
     */
    private final UUID uuidValue; // For transferring ownership
    
    public enum SettingType {
        MAX_MEMBERS,
        TRANSFER_OWNERSHIP,
        DISBAND_TEAM
    }
    
    /**
     * Private so packets are built through the three factories below, each of which sets the
     * unused fields to 0 or null.
     */
    private TeamSettingsPacket(SettingType type, int intValue, UUID uuidValue) {
        this.type = type;
        this.intValue = intValue;
        this.uuidValue = uuidValue;
    }
    
    public static TeamSettingsPacket setMaxMembers(int maxMembers) {
        return new TeamSettingsPacket(SettingType.MAX_MEMBERS, maxMembers, null);
    }
    
    public static TeamSettingsPacket transferOwnership(UUID newOwnerId) {
        return new TeamSettingsPacket(SettingType.TRANSFER_OWNERSHIP, 0, newOwnerId);
    }
    
    public static TeamSettingsPacket disbandTeam() {
        return new TeamSettingsPacket(SettingType.DISBAND_TEAM, 0, null);
    }
    
    /**
     * Wire order: setting type, int value, id flag, id if present. The int is written even when
     * unused, so decode always reads the same fixed prefix.
     */
    public static void encode(TeamSettingsPacket packet, net.minecraft.class_2540 buf) {
        buf.method_10817(packet.type);
        buf.writeInt(packet.intValue);
        buf.writeBoolean(packet.uuidValue != null);
        if (packet.uuidValue != null) {
            buf.method_10797(packet.uuidValue);
        }
    }
    
    /**
     * Reads back in encode's order; a false flag yields a null id.
     */
    public static TeamSettingsPacket decode(net.minecraft.class_2540 buf) {
        SettingType type = buf.method_10818(SettingType.class);
        int intValue = buf.readInt();
        UUID uuidValue = buf.readBoolean() ? buf.method_10790() : null;
        return new TeamSettingsPacket(type, intValue, uuidValue);
    }
    
    public void handle(class_3222 player) {
        org.braretec.questory.team.TeamManager teamMgr = org.braretec.questory.team.TeamManager.getInstance();
        
        // Verify player is team owner
        java.util.UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        if (teamId == null) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] You are not in a team"));
            return;
        }
        
        // Ownership is checked once here for all three settings, so none of the handlers below
        // re-checks it.
        if (!teamMgr.isTeamOwner(player.method_5667(), teamId)) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Only the team owner can modify settings"));
            return;
        }
        
        org.braretec.questory.team.QuestTeam team = teamMgr.getTeam(teamId);
        // A team id that getTeam cannot resolve ends the request with no text sent to the player.
        if (team == null) return;
        
        // Every SettingType constant has a case, so each decoded type reaches exactly one handler.
        switch (type) {
            case MAX_MEMBERS -> handleMaxMembers(player, team);
            case TRANSFER_OWNERSHIP -> handleTransferOwnership(player, team, teamMgr);
            case DISBAND_TEAM -> handleDisbandTeam(player, team, teamMgr);
        }
    }
    
    /**
     * Clamps the request into 1 to 100 before the member check: 250 becomes 100, and 0 or -5
     * becomes 1.
     */
    private void handleMaxMembers(class_3222 player, org.braretec.questory.team.QuestTeam team) {
        // Validate max members value
        int newMax = Math.max(1, Math.min(intValue, 100));
        
        // Ensure we don't go below current member count
        if (newMax < team.getMemberCount()) {
            // The check uses the clamped value: with 3 members a request for 2 is refused, and a
            // request of 0 becomes 1 and is refused whenever the team has two or more members.
            player.method_43496(net.minecraft.class_2561.method_43470(
                "§c[Questory] Cannot set max members below current member count (" + team.getMemberCount() + ")"
            ));
            return;
        }
        
        // The new cap is stored in the team settings and saved before any member is synced.
        team.getSettings().setMaxMembers(newMax);
        // Save team progress
        org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(team.getTeamId());
        
        player.method_43496(net.minecraft.class_2561.method_43470("§a[Questory] Team max members set to " + newMax));
        
        // Sync to all team members
        syncTeamToAllMembers(team, player.method_5682());
    }
    
    private void handleTransferOwnership(class_3222 player, org.braretec.questory.team.QuestTeam team, org.braretec.questory.team.TeamManager teamMgr) {
        // A transfer needs a target id, the target's membership and a target other than the
        // current owner; each failure stops with its own text before anything changes.
        if (uuidValue == null) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Invalid player ID"));
            return;
        }
        
        // Verify new owner is a member
        if (!team.isMember(uuidValue)) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Player is not a member of this team"));
            return;
        }
        
        if (team.isOwner(uuidValue)) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] That player is already the owner"));
            return;
        }
        
        // Transfer ownership
        team.setOwner(uuidValue);
        // Saved right after setOwner, so the new owner is stored before names are resolved and
        // members are notified.
        teamMgr.saveTeamProgress(team.getTeamId());
        
        // Resolved only for the message; a target the lookup cannot find shows as the first eight
        // characters of its id.
        String newOwnerName = getPlayerName(player.method_5682(), uuidValue);
        player.method_43496(net.minecraft.class_2561.method_43470("§a[Questory] Transferred team ownership to " + newOwnerName));
        
        // Notify new owner
        class_3222 newOwner = player.method_5682().method_3760().method_14602(uuidValue);
        // The new owner gets a text only when the lookup finds them.
        if (newOwner != null) {
            newOwner.method_43496(net.minecraft.class_2561.method_43470("§e[Questory] You are now the owner of team: " + team.getTeamName()));
        }
        
        syncTeamToAllMembers(team, player.method_5682());
    }
    
    private void handleDisbandTeam(class_3222 player, org.braretec.questory.team.QuestTeam team, org.braretec.questory.team.TeamManager teamMgr) {
        // The name is captured up front for the member texts, all of which are sent before the
        // team is deleted.
        String teamName = team.getTeamName();
        
        // Notify all members
        for (java.util.UUID memberId : team.getMembers()) {
            // Only members the lookup finds get the text and a null-team sync; the others get
            // neither here.
            class_3222 member = player.method_5682().method_3760().method_14602(memberId);
            if (member != null) {
                member.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Team '" + teamName + "' has been disbanded"));
                // Sync to clear team data
                syncTeamToPlayer(member, null);
            }
        }
        
        // Delete team
        teamMgr.deleteTeam(team.getTeamId());
        
        player.method_43496(net.minecraft.class_2561.method_43470("§a[Questory] Team disbanded successfully"));
    }
    
    /**
     * Each member the lookup finds gets its own TeamSyncPacket holding this team object, with that
     * member's own invites and reward count.
     */
    private void syncTeamToAllMembers(org.braretec.questory.team.QuestTeam team, net.minecraft.server.MinecraftServer server) {
        org.braretec.questory.team.TeamManager.getInstance();
        org.braretec.questory.team.PendingRewardManager.getInstance();
        
        for (java.util.UUID memberId : team.getMembers()) {
            class_3222 member = server.method_3760().method_14602(memberId);
            if (member != null) {
                syncTeamToPlayer(member, team);
            }
        }
    }
    
    /**
     * Unlike the copy in TeamCreatePacket, the team is passed in, and invite teams resolve only
     * through getTeam with no external snapshot, so an invite whose team getTeam cannot find is
     * dropped; a null team sends a no-team sync.
     */
    private void syncTeamToPlayer(class_3222 player, org.braretec.questory.team.QuestTeam team) {
        org.braretec.questory.team.TeamManager teamMgr = org.braretec.questory.team.TeamManager.getInstance();
        org.braretec.questory.team.PendingRewardManager pendingMgr = org.braretec.questory.team.PendingRewardManager.getInstance();
        
        // Get pending invites
        java.util.Set<java.util.UUID> inviteIds = teamMgr.getPendingInvites(player.method_5667());
        java.util.List<org.braretec.questory.team.TeamInviteInfo> inviteInfos = new java.util.ArrayList<>();
        
        for (java.util.UUID inviteTeamId : inviteIds) {
            org.braretec.questory.team.QuestTeam inviteTeam = teamMgr.getTeam(inviteTeamId);
            if (inviteTeam != null) {
                String ownerName = getPlayerName(player.method_5682(), inviteTeam.getOwner());
                org.braretec.questory.team.TeamInviteInfo info = new org.braretec.questory.team.TeamInviteInfo(
                    inviteTeamId,
                    inviteTeam.getTeamName(),
                    ownerName,
                    inviteTeam.getMemberCount()
                );
                inviteInfos.add(info);
            }
        }
        
        int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());
        
        TeamSyncPacket syncPacket = new TeamSyncPacket(team, player.method_5667(), inviteInfos, rewardCount);
        org.braretec.questory.network.NetworkManager.sendToClient(player, syncPacket);
    }
    
    /**
     * Same fallback as in TeamCreatePacket: the player's name when the lookup finds them, else the
     * first eight characters of the UUID string.
     */
    private String getPlayerName(net.minecraft.server.MinecraftServer server, java.util.UUID playerId) {
        net.minecraft.class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        return playerId.toString().substring(0, 8);
    }
}
