/*
 * Handles a client request to create a team and answers by pushing fresh team state back to the
 * requester. The fields travel through encode and decode in a fixed order, with a presence flag
 * before each optional field. On the server, handle checks that the team system is on and that the
 * player has no team id. It then either creates a party through the FTB Teams API by reflection,
 * when that provider is active, or asks TeamManager to create an internal team. Paths that report
 * an error return early, and the rest end in syncTeamToPlayer, which gathers team, invites and
 * reward count into one TeamSyncPacket.
 */
package org.braretec.questory.network;

import java.util.UUID;

import org.braretec.questory.team.ITeamProvider;
import org.braretec.questory.team.TeamManager;

/**
 * Packet sent from client to server to create a new team.
 */
public class TeamCreatePacket {
    /**
     * Always written and read, with no presence flag, unlike the two optional fields below.
     */
    private final String teamName;
    /**
     * Optional; null means no description, which encode marks with a false flag and decode turns
     * back into null.
     */
    private final String description;
    /**
     * Optional packed color with red in bits 16 to 23, green in 8 to 15 and blue in 0 to 7, as the
     * FTB branch of handle unpacks it; the boxed type lets null mean no color.
     */
    private final Integer colorRGB;

    /**
     * Name-only request: description and color stay null and both flags encode as false; the
     * internal creation path uses only the name anyway.
     */
    public TeamCreatePacket(String teamName) {
        this(teamName, null, null);
    }

    public TeamCreatePacket(String teamName, String description, Integer colorRGB) {
        this.teamName = teamName;
        this.description = description;
        this.colorRGB = colorRGB;
    }

    /**
     * Field order here is the wire format: name, description flag, description if present, color
     * flag, color if present; decode must read in exactly this order or every later value shifts.
     */
    public static void encode(TeamCreatePacket packet, net.minecraft.class_2540 buf) {
        buf.method_10814(packet.teamName);
        buf.writeBoolean(packet.description != null);
        if (packet.description != null) {
            buf.method_10814(packet.description);
        }
        buf.writeBoolean(packet.colorRGB != null);
        if (packet.colorRGB != null) {
            buf.writeInt(packet.colorRGB);
        }
    }

    /**
     * Mirrors encode step by step; a false flag leaves the field null, so a packet sent without
     * description and color decodes to the same shape the one-argument constructor builds.
     */
    public static TeamCreatePacket decode(net.minecraft.class_2540 buf) {
        String teamName = buf.method_19772();
        String description = null;
        if (buf.readBoolean()) {
            description = buf.method_19772();
        }
        Integer colorRGB = null;
        if (buf.readBoolean()) {
            colorRGB = buf.readInt();
        }
        return new TeamCreatePacket(teamName, description, colorRGB);
    }

    public void handle(net.minecraft.class_3222 player) {
        org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
        if (!cfg.teamSystemEnabled) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Team system is disabled"));
            return;
        }

        // Refuses before any provider work when the player already has a team id, so neither
        // creation branch below runs for such a player.
        if (TeamManager.getInstance().getPlayerTeamId(player.method_5667()) != null) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] You are already in a team!"));
            return;
        }

        // The outer catch turns any other failure, including reflection errors besides a missing
        // class, into one error text; because it returns, no sync follows.
        try {
            // If a different provider is active, prefer its native creation flow.
            ITeamProvider active = TeamManager.getInstance().getActiveProvider();
            // Only the provider id "ftbteams" switches to the reflective path; a null provider or
            // any other id falls through to the internal TeamManager flow.
            if (active != null && "ftbteams".equals(active.getProviderId())) {
                try {
                    // Use FTB Teams API (dev.ftb.mods.ftbteams.api.FTBTeamsAPI)
                    Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                    // The static api() accessor is invoked with a null receiver; if it yields
                    // null, nothing is created, no text is sent, and control still reaches the
                    // sync at the end.
                    Object api = apiClass.getMethod("api").invoke(null);
                    if (api != null) {
                        // The manager must report loaded before getManager is used; otherwise the
                        // request stops with an error text.
                        boolean managerLoaded = (boolean) api.getClass().getMethod("isManagerLoaded").invoke(api);
                        if (!managerLoaded) {
                            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] FTB Teams manager not available on server"));
                            return;
                        }

                        Object manager = api.getClass().getMethod("getManager").invoke(api);

                        // Find a 4-argument createPartyTeam taking (ServerPlayer, CharSequence, ...)
                        java.lang.reflect.Method createMethod = null;
                        // Scans public methods and keeps the first createPartyTeam with four
                        // parameters whose first type is class_3222 or a subtype and whose second
                        // is CharSequence or a subtype such as String; the last two parameter
                        // types are not checked.
                        for (java.lang.reflect.Method m : manager.getClass().getMethods()) {
                            if (m.getName().equals("createPartyTeam") && m.getParameterCount() == 4) {
                                Class<?>[] p = m.getParameterTypes();
                                if (net.minecraft.class_3222.class.isAssignableFrom(p[0]) && CharSequence.class.isAssignableFrom(p[1])) {
                                    createMethod = m;
                                    break;
                                }
                            }
                        }

                        // With no matching overload the request stops here instead of trying a
                        // different signature.
                        if (createMethod == null) {
                            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Incompatible FTB Teams API: createPartyTeam not found"));
                            return;
                        }

                        Object colorObj = null;
                        // Color is converted only when one was sent; any failure in loading
                        // Color4I or finding its three-int rgb method leaves colorObj null, and
                        // the party is still created without it.
                        if (colorRGB != null) {
                            try {
                                Class<?> colorClass = Class.forName("dev.ftb.mods.ftblibrary.icon.Color4I");
                                java.lang.reflect.Method rgb = null;
                                for (java.lang.reflect.Method m : colorClass.getMethods()) {
                                    if (m.getName().equals("rgb") && m.getParameterCount() == 3) {
                                        Class<?>[] p = m.getParameterTypes();
                                        if (p[0] == int.class && p[1] == int.class && p[2] == int.class) { rgb = m; break; }
                                    }
                                }
                                if (rgb != null) {
                                    // Unpacks the int into 0 to 255 channels; for example 0x3366CC
                                    // gives r 51, g 102, b 204. Bits above 23 are dropped by the
                                    // masks.
                                    int r = (colorRGB >> 16) & 0xFF;
                                    int g = (colorRGB >> 8) & 0xFF;
                                    int b = colorRGB & 0xFF;
                                    colorObj = rgb.invoke(null, r, g, b);
                                }
                            } catch (Throwable t) {
                                // ignore color conversion failure
                            }
                        }

                        // Invoke createPartyTeam(player, teamName, desc, color)
                        try {
                            // description and colorObj may be null and are passed as they are; the
                            // success text is sent only if the call returns normally.
                            createMethod.invoke(manager, player, teamName, description, colorObj);
                            player.method_43496(net.minecraft.class_2561.method_43470("§a[Questory] FTB party '" + teamName + "' created successfully!"));
                        } catch (java.lang.reflect.InvocationTargetException ite) {
                            // Reflection wraps any exception thrown inside createPartyTeam; the
                            // cause's message is shown when there is a cause, otherwise the
                            // wrapper's own message.
                            Throwable cause = ite.getCause();
                            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Failed to create FTB party: " + (cause != null ? cause.getMessage() : ite.getMessage())));
                            return;
                        }
                    }
                } catch (ClassNotFoundException cnf) {
                    // Thrown by Class.forName when the API class cannot be loaded; reported with
                    // its own text instead of the generic one from the outer catch.
                    player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] FTB Teams API not present on server"));
                    return;
                }
            } else {
                // Default internal provider flow
                org.braretec.questory.team.QuestTeam team = TeamManager.getInstance().createTeam(teamName, player.method_5667());
                // A null team is the only failure signal from createTeam here, so one text covers
                // both a disabled feature and a failed creation.
                if (team == null) {
                    player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Team creation is disabled or failed"));
                    return;
                }
                player.method_43496(net.minecraft.class_2561.method_43470("§a[Questory] Team '" + teamName + "' created successfully!"));
            }
        } catch (Throwable t) {
            player.method_43496(net.minecraft.class_2561.method_43470("§c[Questory] Error creating team: " + t.getMessage()));
            return;
        }

        // Update player's team knowledge and sync
        syncTeamToPlayer(player);
    }

    /**
     * Rebuilds the requester's view from TeamManager and PendingRewardManager instead of this
     * packet's fields, so the client sees the state read back after creation by either path.
     */
    private void syncTeamToPlayer(net.minecraft.class_3222 player) {
        TeamManager teamMgr = TeamManager.getInstance();
        org.braretec.questory.team.PendingRewardManager pendingMgr = org.braretec.questory.team.PendingRewardManager.getInstance();
        
        // Get player's team
        UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
        org.braretec.questory.team.QuestTeam team = null;
        // A null team id leaves team null, which TeamSyncPacket sends as no team.
        if (teamId != null) {
            team = teamMgr.getTeam(teamId);
            if (team == null) {
                // External provider fallback: build lightweight snapshot for sync
                team = teamMgr.buildExternalTeamSnapshot(teamId);
            }
        }
        
        // Get pending invites
        java.util.Set<UUID> inviteIds = teamMgr.getPendingInvites(player.method_5667());
        java.util.List<org.braretec.questory.team.TeamInviteInfo> inviteInfos = new java.util.ArrayList<>();
        
        // Each invite resolves its team locally first and then through the external snapshot; an
        // invite whose team neither source produces is left out of the list.
        for (UUID inviteTeamId : inviteIds) {
            org.braretec.questory.team.QuestTeam inviteTeam = teamMgr.getTeam(inviteTeamId);
            if (inviteTeam == null) {
                inviteTeam = teamMgr.buildExternalTeamSnapshot(inviteTeamId);
            }
            if (inviteTeam != null) {
                // getPlayerName only finds players through the server's lookup, so an owner it
                // cannot find shows as a shortened id.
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
        
        // Get pending reward count
        int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());
        
        // Create and send sync packet
        TeamSyncPacket syncPacket = new TeamSyncPacket(team, player.method_5667(), inviteInfos, rewardCount);
        org.braretec.questory.network.NetworkManager.sendToClient(player, syncPacket);
    }

    private String getPlayerName(net.minecraft.server.MinecraftServer server, UUID playerId) {
        // A null result from method_3760().method_14602 sends the lookup to the id fallback below.
        net.minecraft.class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        // UUID.toString is always 36 characters in 8-4-4-4-12 groups, so this keeps the first
        // group, e.g. 123e4567 from 123e4567-e89b-12d3-a456-426614174000.
        return playerId.toString().substring(0, 8); // Fallback to shortened UUID
    }

    public String getTeamName() {
        return teamName;
    }
}
