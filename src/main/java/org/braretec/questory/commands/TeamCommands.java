/*
 * Registers a Brigadier command tree under the literals "questify" then "team", and routes each
 * sub-literal to a private handler in this class. Each handler takes the calling class_3222 from
 * the command source and validates the request against the TeamManager singleton. It then carries
 * out the change through that singleton and sends texts to the players involved. This class keeps
 * no state of its own: team data lives in TeamManager, pending rewards in PendingRewardManager,
 * and the on/off flag in QuestoryConfig. Handlers return 1 when the action happens and 0 when it
 * is refused, which becomes the Brigadier command result.
 */
package org.braretec.questory.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.team.PendingRewardManager;
import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamManager;

/**
 * Team system commands: /questify team [create|invite|accept|decline|leave|kick|info|list|rewards]
 */
public class TeamCommands {

    /**
     * Of the nine sub-literals, "create" takes a StringArgumentType.string() argument called
     * "name", which accepts one word or a quoted phrase. "invite" and "kick" take a class_2186
     * argument that method_9315 resolves to a class_3222 before the handler runs. The other six
     * sub-literals take no arguments and bind straight to method references.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("questify")
                .then(class_2170.method_9247("team")
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.string())
                            .executes(ctx -> createTeam(ctx, StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.method_9247("invite")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> invitePlayer(ctx, class_2186.method_9315(ctx, "player")))))
                    .then(class_2170.method_9247("accept")
                        .executes(TeamCommands::acceptInvite))
                    .then(class_2170.method_9247("decline")
                        .executes(TeamCommands::declineInvite))
                    .then(class_2170.method_9247("leave")
                        .executes(TeamCommands::leaveTeam))
                    .then(class_2170.method_9247("kick")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> kickPlayer(ctx, class_2186.method_9315(ctx, "player")))))
                    .then(class_2170.method_9247("info")
                        .executes(TeamCommands::showTeamInfo))
                    .then(class_2170.method_9247("list")
                        .executes(TeamCommands::listTeams))
                    .then(class_2170.method_9247("rewards")
                        .executes(TeamCommands::checkPendingRewards))
                )
        );
    }

    /**
     * The checks run in a fixed order: the config flag, then existing membership, then
     * TeamManager.createTeam. A player who already has a team id is refused before any team is
     * created.
     */
    private static int createTeam(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        QuestoryConfig cfg = QuestoryConfig.getInstance();

        // Of all the handlers, only this one and checkPendingRewards read teamSystemEnabled.
        if (!cfg.teamSystemEnabled) {
            player.method_43496(class_2561.method_43470("§c[Questify] Team system is disabled"));
            return 0;
        }

        // Check if already in a team
        if (TeamManager.getInstance().getPlayerTeamId(player.method_5667()) != null) {
            player.method_43496(class_2561.method_43470("§c[Questify] You are already in a team! Use /questify team leave first."));
            return 0;
        }

        // A null result from TeamManager is the only failure signal here, so the reply cannot tell
        // which cause applied. The name is passed on exactly as typed.
        QuestTeam team = TeamManager.getInstance().createTeam(name, player.method_5667());
        if (team == null) {
            player.method_43496(class_2561.method_43470("§c[Questify] Team creation is disabled or failed"));
            return 0;
        }

        player.method_43496(class_2561.method_43470("§a[Questify] Team '" + name + "' created successfully!"));
        return 1;
    }

    /**
     * The caller must have a team and be its owner, checked here through isTeamOwner. Any further
     * refusal comes back as false from TeamManager.invitePlayer, and the reply only suggests a
     * likely reason.
     */
    private static int invitePlayer(CommandContext<class_2168> ctx, class_3222 target) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(player.method_5667());

        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questify] You are not in a team"));
            return 0;
        }

        if (!TeamManager.getInstance().isTeamOwner(player.method_5667(), teamId)) {
            player.method_43496(class_2561.method_43470("§c[Questify] Only the team owner can invite players"));
            return 0;
        }

        // Only when the invite is recorded do both the inviter and the target get a text, so a
        // refused invite sends nothing to the target.
        if (TeamManager.getInstance().invitePlayer(teamId, target.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questify] Invited " + target.method_5477().getString() + " to your team"));
            target.method_43496(class_2561.method_43470("§e[Questify] You have been invited to join a team! Use /questify team accept"));
            return 1;
        }

        player.method_43496(class_2561.method_43470("§c[Questify] Failed to invite player (already in a team?)"));
        return 0;
    }

    /**
     * Joins the team from one pending invite. On success, every other member found on the server
     * is told about the new member.
     */
    private static int acceptInvite(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        Set<UUID> invites = TeamManager.getInstance().getPendingInvites(player.method_5667());

        if (invites.isEmpty()) {
            player.method_43496(class_2561.method_43470("§c[Questify] You have no pending team invites"));
            return 0;
        }

        // When several invites are pending, the one accepted is whichever the Set's iterator
        // yields first, so the choice depends on the Set's iteration order. For example, with
        // invites from teams A and B, the player cannot pick B with this command.
        UUID teamId = invites.iterator().next();
        if (TeamManager.getInstance().acceptInvite(player.method_5667(), teamId)) {
            String teamName = TeamManager.getInstance().getTeamName(teamId);
            player.method_43496(class_2561.method_43470("§a[Questify] You joined the team: " + teamName));

            // Notify team members
            for (UUID memberId : TeamManager.getInstance().getTeamMembers(teamId)) {
                // Skips the joining player so they receive only their own confirmation, not the
                // member notice as well.
                if (!memberId.equals(player.method_5667())) {
                    // Looks each member up by UUID on the player's server; a null result means the
                    // member is not found there, and they are skipped without a text.
                    class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                    if (member != null) {
                        member.method_43496(class_2561.method_43470("§e[Questify] " + player.method_5477().getString() + " joined the team!"));
                    }
                }
            }
            return 1;
        }

        player.method_43496(class_2561.method_43470("§c[Questify] Failed to join team (team full?)"));
        return 0;
    }

    /**
     * Picks the invite to decline the same way acceptInvite does, from the first element of the
     * Set's iterator.
     */
    private static int declineInvite(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        Set<UUID> invites = TeamManager.getInstance().getPendingInvites(player.method_5667());

        if (invites.isEmpty()) {
            player.method_43496(class_2561.method_43470("§c[Questify] You have no pending team invites"));
            return 0;
        }

        UUID teamId = invites.iterator().next();
        if (TeamManager.getInstance().declineInvite(player.method_5667(), teamId)) {
            player.method_43496(class_2561.method_43470("§a[Questify] Declined team invite"));
            return 1;
        }

        // A false result from declineInvite ends the command with 0 and sends no text.
        return 0;
    }

    private static int leaveTeam(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(player.method_5667());

        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questify] You are not in a team"));
            return 0;
        }

        // The name is read before leaveTeam runs, so the reply uses the name looked up while the
        // player still belongs to the team.
        String teamName = TeamManager.getInstance().getTeamName(teamId);
        if (TeamManager.getInstance().leaveTeam(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questify] You left the team: " + teamName));

            // Notify remaining team members
            for (UUID memberId : TeamManager.getInstance().getTeamMembers(teamId)) {
                // Members are listed after leaveTeam has returned, so the notice goes to whoever
                // TeamManager reports at that point. Unlike acceptInvite, there is no check that
                // skips the player's own UUID.
                class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                if (member != null) {
                    member.method_43496(class_2561.method_43470("§e[Questify] " + player.method_5477().getString() + " left the team"));
                }
            }
            return 1;
        }

        return 0;
    }

    /**
     * Unlike invitePlayer, this handler does not check ownership itself; it passes the caller's
     * UUID to TeamManager.kickPlayer, which decides. A false result covers every refusal and gets
     * one combined text.
     */
    private static int kickPlayer(CommandContext<class_2168> ctx, class_3222 target) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(player.method_5667());

        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questify] You are not in a team"));
            return 0;
        }

        if (TeamManager.getInstance().kickPlayer(teamId, target.method_5667(), player.method_5667())) {
            player.method_43496(class_2561.method_43470("§a[Questify] Kicked " + target.method_5477().getString() + " from the team"));
            target.method_43496(class_2561.method_43470("§c[Questify] You were kicked from the team"));
            return 1;
        }

        player.method_43496(class_2561.method_43470("§c[Questify] Failed to kick player (not owner or player not in team?)"));
        return 0;
    }

    /**
     * Sends a header, then name, member count, the caller's role and a "Members:" line, then one
     * line per member. Every line goes only to the caller.
     */
    private static int showTeamInfo(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(player.method_5667());

        if (teamId == null) {
            player.method_43496(class_2561.method_43470("§c[Questify] You are not in a team"));
            return 0;
        }

        String teamName = TeamManager.getInstance().getTeamName(teamId);
        Set<UUID> members = TeamManager.getInstance().getTeamMembers(teamId);
        boolean isOwner = TeamManager.getInstance().isTeamOwner(player.method_5667(), teamId);

        player.method_43496(class_2561.method_43470("§6=== Team Info ==="));
        player.method_43496(class_2561.method_43470("§eName: §f" + teamName));
        player.method_43496(class_2561.method_43470("§eMembers: §f" + members.size()));
        player.method_43496(class_2561.method_43470("§eYour Role: §f" + (isOwner ? "Owner" : "Member")));
        player.method_43496(class_2561.method_43470("§eMembers:"));

        for (UUID memberId : members) {
            class_3222 member = player.method_5682().method_3760().method_14602(memberId);
            String status = member != null ? "§aOnline" : "§7Offline";
            // A member found on the server shows as their name with "Online". Anyone else shows as
            // the raw UUID string with "Offline", so offline members never appear by name.
            String name = member != null ? member.method_5477().getString() : memberId.toString();
            // Ownership is checked for each member separately, so the "[Owner]" tag follows
            // TeamManager's answer for each UUID.
            boolean memberIsOwner = TeamManager.getInstance().isTeamOwner(memberId, teamId);
            player.method_43496(class_2561.method_43470("  §f- " + name + " " + status + (memberIsOwner ? " §6[Owner]" : "")));
        }

        return 1;
    }

    /**
     * Prints every team from getAllTeams with its name and member count. If there are no teams, it
     * returns 0 even though a text was still sent to the caller.
     */
    private static int listTeams(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        Collection<QuestTeam> teams = TeamManager.getInstance().getAllTeams();

        if (teams.isEmpty()) {
            player.method_43496(class_2561.method_43470("§e[Questify] No teams exist yet"));
            return 0;
        }

        player.method_43496(class_2561.method_43470("§6=== All Teams ==="));
        for (QuestTeam team : teams) {
            player.method_43496(class_2561.method_43470("§f- " + team.getTeamName() + " §7(" + team.getMemberCount() + " members)"));
        }

        return 1;
    }

    /**
     * Only reports how many rewards PendingRewardManager holds for the caller; nothing is granted
     * here. It returns 1 for a count of zero as well as for a positive count, so only the
     * disabled-flag case returns 0.
     */
    private static int checkPendingRewards(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        QuestoryConfig cfg = QuestoryConfig.getInstance();

        if (!cfg.teamSystemEnabled) {
            player.method_43496(class_2561.method_43470("§c[Questify] Team system is disabled"));
            return 0;
        }

        PendingRewardManager pendingMgr = PendingRewardManager.getInstance();
        int count = pendingMgr.getPendingRewardCount(player.method_5667());

        if (count > 0) {
            player.method_43496(class_2561.method_43470("§e[Questify] You have §f" + count + " §epending team rewards"));
            player.method_43496(class_2561.method_43470("§7They will be automatically granted on your next login"));
        } else {
            player.method_43496(class_2561.method_43470("§a[Questify] You have no pending team rewards"));
        }

        return 1;
    }
}
