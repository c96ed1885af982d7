/*
 * A client's team request (invite, accept, decline, leave or kick) is decoded here and then
 * dispatched on the server to one handler per action. Each handler takes one of two paths. If the
 * active team provider reports the id "ftbteams", the handler checks its input and runs an
 * ftbteams party command as the requesting player. Otherwise it calls TeamManager directly and
 * sends chat feedback. After a change, syncTeamToPlayer builds a TeamSyncPacket from TeamManager
 * and PendingRewardManager state and sends it to each affected player who is online.
 */
package org.braretec.questory.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.team.ITeamProvider;
import org.braretec.questory.team.PendingRewardManager;
import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamInviteInfo;
import org.braretec.questory.team.TeamManager;

/**
 * Team action packet - Client sends requests to server
 */
public class TeamActionPacket {
    
    /**
     * encode writes the constant and decode reads it back through this same enum class, so client
     * and server must share this declaration.
     */
    public enum Action {
        INVITE,
        ACCEPT,
        DECLINE,
        LEAVE,
        KICK
    }
    
    private final Action action;
    /**
     * Only the invite and kick factories set this field; accept, decline and leave leave it null.
     */
    private final String targetPlayerName; // For invite/kick
    /**
     * Only accept and decline read this field. The leave and kick handlers declare a local of the
     * same name and use the requester's current team, ignoring whatever the packet carried.
     */
    private final UUID teamId; // For accept/decline
    
    // FTB Teams compatibility helpers
    private boolean isFtbProviderActive() {
        // A null provider, or any provider id other than "ftbteams", sends every handler down its
        // native TeamManager path.
        ITeamProvider provider = TeamManager.getInstance().getActiveProvider();
        return provider != null && "ftbteams".equals(provider.getProviderId());
    }

    private static boolean isSingleArgument(String value) {
        // A name passes only if it contains no whitespace, so it becomes exactly one command
        // argument. For example, "Steve" passes and "Steve leave" fails. An empty string also
        // passes, which is why callers check isBlank first.
        return value.chars().noneMatch(Character::isWhitespace);
    }

    private void runAsPlayer(class_3222 player, String command) {
        try {
            // The command runs with the requester's own command source, so ftbteams sees that
            // player as the sender. A null server skips the command. Any Throwable is swallowed,
            // so callers cannot tell whether the command failed and resync the players regardless.
            MinecraftServer server = player.method_5682();
            if (server != null) {
                server.method_3734().method_44252(player.method_5671(), command);
            }
        } catch (Throwable ignored) {
            // best-effort for FTB Teams path
        }
    }
    
    // Constructors for different actions
    public TeamActionPacket(Action action, String targetPlayerName, UUID teamId) {
        this.action = action;
        this.targetPlayerName = targetPlayerName;
        this.teamId = teamId;
    }
    
    /**
     * Each factory sets only the fields its action reads and leaves the others null.
     */
    public static TeamActionPacket invite(String playerName) {
        return new TeamActionPacket(Action.INVITE, playerName, null);
    }
    
    public static TeamActionPacket accept(UUID teamId) {
        return new TeamActionPacket(Action.ACCEPT, null, teamId);
    }
    
    public static TeamActionPacket decline(UUID teamId) {
        return new TeamActionPacket(Action.DECLINE, null, teamId);
    }
    
    public static TeamActionPacket leave() {
        return new TeamActionPacket(Action.LEAVE, null, null);
    }
    
    public static TeamActionPacket kick(String playerName) {
        return new TeamActionPacket(Action.KICK, playerName, null);
    }
    
    public static void encode(TeamActionPacket packet, class_2540 buf) {
        buf.method_10817(packet.action);
        // Each optional field is preceded by a presence flag, so a null value takes no further
        // bytes. decode must read the action, then the flag and name, then the flag and UUID, in
        // exactly this order.
        buf.writeBoolean(packet.targetPlayerName != null);
        if (packet.targetPlayerName != null) {
            buf.method_10814(packet.targetPlayerName);
        }
        buf.writeBoolean(packet.teamId != null);
        if (packet.teamId != null) {
            buf.method_10797(packet.teamId);
        }
    }
    
    public static TeamActionPacket decode(class_2540 buf) {
        Action action = buf.method_10818(Action.class);
        // When a flag is false, decode returns null for that field, so a null set by a factory
        // arrives as null.
        String targetPlayerName = buf.readBoolean() ? buf.method_19772() : null;
        UUID teamId = buf.readBoolean() ? buf.method_10790() : null;
        return new TeamActionPacket(action, targetPlayerName, teamId);
    }
    
    public void handle(class_3222 player) {
    TeamManager teamMgr = TeamManager.getInstance();
        
        // The switch has one case for each of the five Action constants.
        switch (action) {
            case INVITE -> handleInvite(player, teamMgr);
            case ACCEPT -> handleAccept(player, teamMgr);
            case DECLINE -> handleDecline(player, teamMgr);
            case LEAVE -> handleLeave(player, teamMgr);
            case KICK -> handleKick(player, teamMgr);
        }
    }
    
    private void handleInvite(class_3222 player, TeamManager teamMgr) {
        // Ensure player is in a team
        UUID myTeamId = teamMgr.getPlayerTeamId(player.method_5667());
        // Both the provider path and the native path require the inviter to already be in a team.
        if (myTeamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questory] You are not in a team"));
            return;
        }
        
        // FTB Teams integration
        if (isFtbProviderActive()) {
            if (targetPlayerName == null || targetPlayerName.isBlank()) {
                player.method_43496(class_2561.method_43470("§c[Questory] No target player specified"));
                return;
            }
            if (!isSingleArgument(targetPlayerName)) {
                player.method_43496(class_2561.method_43470("§c[Questory] Invalid player name: " + targetPlayerName));
                return;
            }
            // The target is looked up only to decide whether to resync them. The ftbteams command
            // is sent whether or not that player is online.
            class_3222 target = player.method_5682().method_3760().method_14566(targetPlayerName);
            runAsPlayer(player, "ftbteams party invite " + targetPlayerName);
            // Sync inviter's team GUI soon (best-effort)
            syncTeamToPlayer(player);
            if (target != null) syncTeamToPlayer(target);
            return;
        }
        
        // Native provider path (owner-only)
        if (!teamMgr.isTeamOwner(player.method_5667(), myTeamId)) {
            player.method_43496(class_2561.method_43470("§c[Questory] Only the team owner can invite players"));
            return;
        }
        
        class_3222 target = player.method_5682().method_3760().method_14566(targetPlayerName);
        if (target == null) {
            player.method_43496(class_2561.method_43470("§c[Questory] Player not found: " + targetPlayerName));
            return;
        }
        
        // If invitePlayer returns false, only a generic failure message is sent, and neither
        // player is resynced.
        if (teamMgr.invitePlayer(myTeamId, target.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questory] Invited " + targetPlayerName + " to your team"));
            target.method_43496(class_2561.method_43470("§e[Questory] You have been invited to join a team! Check your Team GUI or use /questify team accept"));
            syncTeamToPlayer(player);
            syncTeamToPlayer(target);
        } else {
            player.method_43496(class_2561.method_43470("§c[Questory] Failed to invite player"));
        }
    }
    
    private void handleAccept(class_3222 player, TeamManager teamMgr) {
        // FTB Teams integration
        if (isFtbProviderActive()) {
            // A null teamId makes the provider path do nothing and send no message. Otherwise the
            // UUID is inserted into the command in its string form.
            if (teamId != null) {
                runAsPlayer(player, "ftbteams party join " + teamId);
                syncTeamToPlayer(player);
                // Notify others by syncing them too
                UUID newTeam = teamMgr.getPlayerTeamId(player.method_5667());
                if (newTeam != null) {
                    for (UUID memberId : teamMgr.getTeamMembers(newTeam)) {
                        class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                        if (member != null && !member.method_5667().equals(player.method_5667())) {
                            syncTeamToPlayer(member);
                        }
                    }
                }
            }
            return;
        }
        
        // Native provider path
        if (teamMgr.acceptInvite(player.method_5667(), teamId)) {
            String teamName = teamMgr.getTeamName(teamId);
            player.method_43496(class_2561.method_43470("§a[Questory] You joined the team: " + teamName));
            
            // Notify team members
            for (UUID memberId : teamMgr.getTeamMembers(teamId)) {
                class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                if (member != null && !member.method_5667().equals(player.method_5667())) {
                    member.method_43496(class_2561.method_43470("§e[Questory] " + player.method_5477().getString() + " joined the team!"));
                    syncTeamToPlayer(member);
                }
            }
            
            syncTeamToPlayer(player);
        } else {
            player.method_43496(class_2561.method_43470("§c[Questory] Failed to join team"));
        }
    }
    
    private void handleDecline(class_3222 player, TeamManager teamMgr) {
        if (isFtbProviderActive()) {
            // Run the FTB Teams decline command, then refresh the UI by syncing
            if (teamId != null) {
                runAsPlayer(player, "ftbteams party decline " + teamId);
                syncTeamToPlayer(player); // Refresh UI
            }
            return;
        }
        
        // Native provider path
        if (teamMgr.declineInvite(player.method_5667(), teamId)) {
            // Only a successful decline sends a message and a resync; if declineInvite returns
            // false, the handler returns silently.
            player.method_43496(class_2561.method_43470("§a[Questory] Declined team invite"));
            syncTeamToPlayer(player);
        }
    }
    
    private void handleLeave(class_3222 player, TeamManager teamMgr) {
        // This is the requester's own current team, which shadows the teamId field, and leaving is
        // refused when the player has none.
        UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questory] You are not in a team"));
            return;
        }
        
        if (isFtbProviderActive()) {
            runAsPlayer(player, "ftbteams party leave");
            // Notify team members (best-effort)
            Set<UUID> membersBefore = teamMgr.getTeamMembers(teamId);
            // The members are read after the leave command has run. The requester is skipped here
            // and synced separately at the end.
            for (UUID memberId : membersBefore) {
                if (!memberId.equals(player.method_5667())) {
                    class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                    if (member != null) {
                        syncTeamToPlayer(member);
                    }
                }
            }
            syncTeamToPlayer(player);
            return;
        }
        
        // Native provider path
        String teamName = teamMgr.getTeamName(teamId);
        // The name and member set are captured before leaveTeam, so the confirmation message and
        // the notifications can still reach the members the player has just left.
        Set<UUID> membersBefore = teamMgr.getTeamMembers(teamId);

        if (teamMgr.leaveTeam(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questory] You left the team: " + teamName));
            
            // Notify remaining members (player already removed from team)
            for (UUID memberId : membersBefore) {
                if (!memberId.equals(player.method_5667())) {
                    class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                    if (member != null) {
                        member.method_43496(class_2561.method_43470("§e[Questory] " + player.method_5477().getString() + " left the team"));
                        syncTeamToPlayer(member);
                    }
                }
            }
            
            syncTeamToPlayer(player);
        }
    }
    
    private void handleKick(class_3222 player, TeamManager teamMgr) {
        // Kicks always target the requester's own team. The teamId carried in the packet is not
        // used.
        UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questory] You are not in a team"));
            return;
        }
        
        if (isFtbProviderActive()) {
            // These are the same blank and single-argument checks the invite path applies before
            // it builds an ftbteams command.
            if (targetPlayerName == null || targetPlayerName.isBlank()) {
                player.method_43496(class_2561.method_43470("§c[Questory] No target player specified"));
                return;
            }
            if (!isSingleArgument(targetPlayerName)) {
                player.method_43496(class_2561.method_43470("§c[Questory] Invalid player name: " + targetPlayerName));
                return;
            }
            // The command is sent first. The target is looked up afterwards, only to refresh their
            // view if they are online.
            runAsPlayer(player, "ftbteams party kick " + targetPlayerName);
            // Best-effort UI refresh
            class_3222 target = player.method_5682().method_3760().method_14566(targetPlayerName);
            if (target != null) syncTeamToPlayer(target);
            syncTeamToPlayer(player);
            return;
        }
        
        // Native path
        class_3222 target = player.method_5682().method_3760().method_14566(targetPlayerName);
        // On the native path a kick needs the target online: the name lookup is the only way this
        // code resolves a UUID.
        UUID targetId = target != null ? target.method_5667() : null;
        if (targetId == null) {
            player.method_43496(class_2561.method_43470("§c[Questory] Player must be online to kick"));
            return;
        }
        
        // The requester's id is passed along with the team and target ids. A false result sends
        // only a generic failure message.
        if (teamMgr.kickPlayer(teamId, targetId, player.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questory] Kicked " + targetPlayerName + " from the team"));
            
            if (target != null) {
                target.method_43496(class_2561.method_43470("§c[Questory] You were kicked from the team"));
                syncTeamToPlayer(target);
            }
            
            syncTeamToPlayer(player);
        } else {
            player.method_43496(class_2561.method_43470("§c[Questory] Failed to kick player"));
        }
    }
    
    private void syncTeamToPlayer(class_3222 player) {
    TeamManager teamMgr = TeamManager.getInstance();
        PendingRewardManager pendingMgr = PendingRewardManager.getInstance();

        // Get player's team (with fallback to snapshot)
        UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        // team stays null when the player has no team, or when neither getTeam nor the snapshot
        // builder resolves it, and that null is what the sync packet carries.
        QuestTeam team = null;
        if (teamId != null) {
            team = teamMgr.getTeam(teamId);
            if (team == null) {
                team = teamMgr.buildExternalTeamSnapshot(teamId);
            }
        }
        
        // Get pending invitations
        Set<UUID> inviteIds = teamMgr.getPendingInvites(player.method_5667());
        List<TeamInviteInfo> inviteInfos = new ArrayList<>();
        // Invites whose team cannot be resolved by either lookup are left out of the list sent to
        // the client.
        for (UUID inviteTeamId : inviteIds) {
            QuestTeam inviteTeam = teamMgr.getTeam(inviteTeamId);
            if (inviteTeam == null) {
                inviteTeam = teamMgr.buildExternalTeamSnapshot(inviteTeamId);
            }
            if (inviteTeam != null) {
                // The owner's display name comes from the online player list, with getPlayerName
                // falling back to a shortened UUID when the owner is offline.
                String ownerName = getPlayerName(player.method_5682(), inviteTeam.getOwner());
                TeamInviteInfo info = new TeamInviteInfo(
                    inviteTeamId,
                    inviteTeam.getTeamName(),
                    ownerName,
                    inviteTeam.getMemberCount()
                );
                inviteInfos.add(info);
            }
        }
        
        // Get pending reward count
        int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());
        
        // Send sync packet
        TeamSyncPacket syncPacket = new TeamSyncPacket(team, player.method_5667(), inviteInfos, rewardCount);
        NetworkManager.sendToClient(player, syncPacket);
    }
    
    private String getPlayerName(MinecraftServer server, UUID playerId) {
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        // An offline player is shown by the first eight characters of their UUID string; for
        // example, 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567.
        return playerId.toString().substring(0, 8); // Fallback
    }
}
