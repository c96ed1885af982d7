/*
 * Keeps clients' team view current by answering FTB Teams events with TeamSyncPacket sends. On
 * login the player is synced. On a team change the player is synced, then the other online members
 * of their current team as TeamManager reports it, then the online members of the previous FTB
 * team. syncTeamToPlayer builds each packet from TeamManager, falling back to an external snapshot
 * when a team is not stored locally, and adds pending invites and PendingRewardManager's reward
 * count. Offline members are skipped, since each packet goes to one online player.
 */
package org.braretec.questory.integration;

import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_3222;

import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamSyncPacket;
import org.braretec.questory.team.PendingRewardManager;
import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamInviteInfo;
import org.braretec.questory.team.TeamManager;

/**
 * FTB Teams 集成
 * 监听 FTB Teams 事件并向相关玩家发送 TeamSyncPacket。
 */
public class FTBTeamsIntegration {

    /**
     * Registers both listeners; nothing is synced by this class until it runs.
     */
    public static void init() {
        // Player logged in / team sync events -> compute team for that player and send targeted sync
        TeamEvent.PLAYER_LOGGED_IN.register((Consumer<PlayerLoggedInAfterTeamEvent>) ev -> {
            class_3222 spe = ev.getPlayer();
            if (spe != null) {
                // Sync to the player themselves
                syncTeamToPlayer(spe);
            }
        });

        // Generic team/player changes -> send targeted sync
        TeamEvent.PLAYER_CHANGED.register((Consumer<PlayerChangedTeamEvent>) ev -> {
            class_3222 spe = ev.getPlayer();
            if (spe != null) {
                // Sync to the player who changed teams
                syncTeamToPlayer(spe);
                
                // Also sync to other members of the player's team
                TeamManager tm = TeamManager.getInstance();
                // The team id comes from TeamManager rather than the event, so it is whatever
                // TeamManager reports at this moment; null means no team and skips the loop.
                java.util.UUID teamId = tm.getPlayerTeamId(spe.method_5667());
                if (teamId != null) {
                    for (java.util.UUID memberId : tm.getTeamMembers(teamId)) {
                        // The changed player was already synced above, so they are skipped here.
                        if (!memberId.equals(spe.method_5667())) {
                            class_3222 member = spe.method_5682().method_3760().method_14602(memberId);
                            if (member != null) {
                                syncTeamToPlayer(member);
                            }
                        }
                    }
                }
                
                // If player left a team, sync to former team members
                ev.getPreviousTeam().ifPresent(prevTeam -> {
                    // Members are copied into a new set before looping. A player found by both
                    // this loop and the one above is synced twice; each send is built fresh from
                    // current state, so a repeat resends the same data.
                    java.util.Set<java.util.UUID> prevMembers = new java.util.HashSet<>(prevTeam.getMembers());
                    for (java.util.UUID memberId : prevMembers) {
                        class_3222 member = spe.method_5682().method_3760().method_14602(memberId);
                        if (member != null) {
                            syncTeamToPlayer(member);
                        }
                    }
                });
            }
        });
    }

    /**
     * Send team data to the other members of the player's team.
     */
    private static void broadcastToTeamMembers(class_3222 player) {
        // Same loop as the current-team part of the team-change listener: every online member
        // other than the given player gets a fresh sync.
        TeamManager tm = TeamManager.getInstance();
        java.util.UUID teamId = tm.getPlayerTeamId(player.method_5667());
        if (teamId != null) {
            for (java.util.UUID memberId : tm.getTeamMembers(teamId)) {
                if (!memberId.equals(player.method_5667())) {
                    class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                    if (member != null) {
                        syncTeamToPlayer(member);
                    }
                }
            }
        }
    }

    private static void syncTeamToPlayer(class_3222 player) {
        TeamManager teamMgr = TeamManager.getInstance();
        PendingRewardManager pendingMgr = PendingRewardManager.getInstance();

        java.util.UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        // team stays null when the player has no team, and the packet is then built with a null
        // team.
        QuestTeam team = null;
        if (teamId != null) {
            team = teamMgr.getTeam(teamId);
            if (team == null) {
                // getTeam misses for teams not held locally, so a snapshot is built from the id
                // instead; that snapshot may itself be null.
                team = teamMgr.buildExternalTeamSnapshot(teamId);
            }
        }

        java.util.Set<java.util.UUID> inviteIds = teamMgr.getPendingInvites(player.method_5667());
        List<TeamInviteInfo> inviteInfos = new ArrayList<>();
        for (java.util.UUID inviteTeamId : inviteIds) {
            QuestTeam inviteTeam = teamMgr.getTeam(inviteTeamId);
            // An invite whose team is neither stored nor available as a snapshot is left out of
            // the list.
            if (inviteTeam == null) {
                inviteTeam = teamMgr.buildExternalTeamSnapshot(inviteTeamId);
            }
            if (inviteTeam != null) {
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

        int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());
        TeamSyncPacket syncPacket = new TeamSyncPacket(team, player.method_5667(), inviteInfos, rewardCount);
        NetworkManager.sendToClient(player, syncPacket);
    }
    
    private static String getPlayerName(net.minecraft.server.MinecraftServer server, java.util.UUID playerId) {
        class_3222 p = server.method_3760().method_14602(playerId);
        if (p != null) {
            return p.method_5477().getString();
        }
        // An offline owner is shown as the first 8 characters of the UUID string, the first hex
        // group, for example 123e4567 for 123e4567-e89b-12d3-a456-426614174000.
        return playerId.toString().substring(0, 8);
    }
}
