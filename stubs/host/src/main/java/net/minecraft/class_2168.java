// Host stand-in: Minecraft's command source (class_2168): a player or the console, written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final Object output;
    private final Object position;
    private final Object rotation;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final Object displayName;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    /**
     * output: where feedback goes (a class_3222 gets it as chat; anything else, e.g. the server, prints it as the
     * console). position/rotation/displayName are kept as given (the player's own values for a player source).
     */
    public class_2168(Object output, Object position, Object rotation, class_3218 world, int level, String name,
                      Object displayName, MinecraftServer server, class_1297 entity) {
        this(output, position, rotation, world, level, name, displayName, server, entity, false);
    }

    private class_2168(Object output, Object position, Object rotation, class_3218 world, int level, String name,
                       Object displayName, MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.world = world;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The player running the command; the console (or any non-player) gets a CommandSyntaxException. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        if (output instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Sends feedback to the source. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; in Minecraft, true also relays the feedback to other
        // operators and the server log.
        if (!silent) {
            send(feedback.get());
        }
    }

    /** Sends an error message to the source. */
    public void method_9213(class_2561 message) {
        if (!silent) {
            // Sent as given here; Minecraft colors error messages red.
            send(message);
        }
    }

    public boolean method_9259(int requiredLevel) {
        return level >= requiredLevel;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** A copy with the given permission level. */
    public class_2168 method_9206(int newLevel) {
        return new class_2168(output, position, rotation, world, newLevel, name, displayName, server, entity, silent);
    }

    /** A copy that sends no feedback. */
    public class_2168 method_9217() {
        return new class_2168(output, position, rotation, world, level, name, displayName, server, entity, true);
    }

    /** The source's name. */
    public String method_9214() {
        return name;
    }

    private void send(class_2561 text) {
        if (output instanceof class_3222 player) {
            player.method_43496(text);
        } else {
            System.out.println("[console] " + text.getString());
        }
    }
}
