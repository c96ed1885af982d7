// Optional-mod stand-in: FTB Teams' own start-up: loads the team manager with the server, gives joining players
// their team, and registers the "ftbteams party ..." commands the mod runs as the player.
package dev.ftb.mods.ftbteams;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class FTBTeamsStandIn implements ModInitializer {
    @Override
    public void onInitialize() {
        // This stub builds an empty manager without the server, so no saved team data is loaded.
        // On stopping, the manager is only dropped and nothing is saved, whereas FTB Teams creates
        // its manager from the server, loads its saved teams and saves them when the server stops.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> FTBTeamsAPI.api().setManager(new TeamManager()));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> FTBTeamsAPI.api().setManager(null));
        ServerPlayConnectionEvents.JOIN.register((connection, sender, server) -> {
            if (FTBTeamsAPI.api().isManagerLoaded()) {
                FTBTeamsAPI.api().getManager().playerLoggedIn(connection.method_32311());
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("ftbteams")
                .then(class_2170.method_9247("party")
                        .then(class_2170.method_9247("create")
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(class_2170.method_9247("invite")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "player");
                                            class_3222 owner = ctx.getSource().method_9207();
                                            manager().invite(owner, target);
                                            Team party = manager().getTeamForPlayerID(owner.method_5667()).orElseThrow();
                                            target.method_43496(class_2561.method_43470(owner.method_5477().getString()
                                                    + " invited you to " + party.getName().getString()
                                                    + " (ftbteams party join " + party.getTeamId() + ")"));
                                            return feedback(ctx, "Invited " + target.method_5477().getString());
                                        })))
                        .then(class_2170.method_9247("join")
                                .then(class_2170.method_9244("team", StringArgumentType.word())
                                        .executes(ctx -> {
                                            Team party = manager().join(ctx.getSource().method_9207(), teamId(ctx));
                                            return feedback(ctx, "Joined " + party.getName().getString());
                                        })))
                        .then(class_2170.method_9247("decline")
                                .then(class_2170.method_9244("team", StringArgumentType.word())
                                        .executes(ctx -> {
                                            Team party = manager().decline(ctx.getSource().method_9207(), teamId(ctx));
                                            return feedback(ctx, "Declined the invite to " + party.getName().getString());
                                        })))
                        .then(class_2170.method_9247("leave")
                                .executes(ctx -> {
                                    Team party = manager().leave(ctx.getSource().method_9207());
                                    return feedback(ctx, "Left " + party.getName().getString());
                                }))
                        .then(class_2170.method_9247("kick")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "player");
                                            manager().kick(ctx.getSource().method_9207(), target);
                                            target.method_43496(class_2561.method_43470("You were kicked from your party"));
                                            return feedback(ctx, "Kicked " + target.method_5477().getString());
                                        })))
                        .then(class_2170.method_9247("info")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    Team team = manager().getTeamForPlayerID(player.method_5667())
                                            .orElseThrow(() -> new CommandSyntaxException("You have no team"));
                                    return feedback(ctx, team.getName().getString() + " [" + team.getTeamId() + "] "
                                            + (team.isPartyTeam() ? "party" : "personal") + ", owner " + team.getOwner()
                                            + ", members " + team.getMembers());
                                }))));
    }

    private static int create(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        Team party = manager().createPartyTeam(ctx.getSource().method_9207(), name, "", null);
        return feedback(ctx, "Created " + party.getProperty(TeamProperties.DISPLAY_NAME) + " [" + party.getTeamId() + "]");
    }

    private static TeamManager manager() throws CommandSyntaxException {
        if (!FTBTeamsAPI.api().isManagerLoaded()) {
            throw new CommandSyntaxException("FTB Teams manager is not loaded");
        }
        return FTBTeamsAPI.api().getManager();
    }

    private static UUID teamId(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String text = StringArgumentType.getString(ctx, "team");
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid team id: " + text);
        }
    }

    private static int feedback(CommandContext<class_2168> ctx, String message) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(message), false);
        return 1;
    }
}
