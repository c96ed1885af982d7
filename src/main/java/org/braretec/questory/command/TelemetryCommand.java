/*
 * Maps each telemetry subcommand to one TelemetryActionPacket action and sends that packet to the
 * player who ran the command, so the action is carried out on that client rather than on the
 * server. register builds the command tree, each executes handler passes a fixed action to
 * sendToClient, and sendToClient resolves the player and hands the packet to NetworkManager. No
 * telemetry state is kept on this side. A handler returns 1 once the packet is handed over and 0
 * when no player can be taken from the source.
 */
package org.braretec.questory.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TelemetryActionPacket;

/**
 * Questify telemetry commands, forwarded to the player's client:
 *
 *   /questify tele reset
 *
 *   /questify telemetry status
 *   /questify telemetry optin
 *   /questify telemetry optout
 *   /questify telemetry export
 *   /questify telemetry delete
 *   /questify telemetry reset
 */
public class TelemetryCommand {

    // -------------------------------------------------------------
    // REGISTER
    // -------------------------------------------------------------
    public static void register(CommandDispatcher<class_2168> dispatcher) {

        // The short "tele reset" path and "telemetry reset" both run the same reset handler, so
        // they send an identical RESET packet. The "questify" literal is also registered by
        // StorageCommands, and Brigadier merges literals of the same name under the root into one
        // node.
        dispatcher.register(
                class_2170.method_9247("questify")
                        .then(class_2170.method_9247("tele")
                                .then(class_2170.method_9247("reset")
                                        .executes(TelemetryCommand::reset)))
                        .then(
                                class_2170.method_9247("telemetry")
                                        .then(class_2170.method_9247("status").executes(TelemetryCommand::status))
                                        .then(class_2170.method_9247("optin").executes(TelemetryCommand::optIn))
                                        .then(class_2170.method_9247("optout").executes(TelemetryCommand::optOut))
                                        .then(class_2170.method_9247("export").executes(TelemetryCommand::export))
                                        .then(class_2170.method_9247("delete").executes(TelemetryCommand::delete))
                                        .then(class_2170.method_9247("reset").executes(TelemetryCommand::reset))
                        )
        );

    }

    // -------------------------------------------------------------
    // TELEMETRY
    // -------------------------------------------------------------
    private static int status(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.STATUS);
    }

    private static int optIn(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.OPTIN);
    }

    private static int optOut(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.OPTOUT);
    }

    private static int export(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.EXPORT);
    }

    private static int delete(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.DELETE);
    }

    private static int reset(CommandContext<class_2168> ctx) {
        return sendToClient(ctx, TelemetryActionPacket.Action.RESET);
    }

    // -------------------------------------------------------------
    // Packet Dispatch
    // -------------------------------------------------------------
    private static int sendToClient(CommandContext<class_2168> ctx, TelemetryActionPacket.Action action) {
        class_3222 player;

        // Any exception from method_9207 is treated as "not run by a player". The catch turns it
        // into an error reply and result 0 instead of letting it reach the dispatcher.
        try {
            player = ctx.getSource().method_9207();
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player."));
            return 0;
        }

        // Nothing waits for the client: the command reports 1 as soon as the packet is handed to
        // NetworkManager, whatever the client then does with the action.
        NetworkManager.sendToClient(player, new TelemetryActionPacket(action));
        return 1;
    }

    // -------------------------------------------------------------
    // Format Helper
    // -------------------------------------------------------------
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0)
            return String.format("%dh %dm", hours, minutes % 60);
        if (minutes > 0)
            return String.format("%dm %ds", minutes, seconds % 60);
        return String.format("%ds", seconds);
    }
}
