// Host stand-in: Fabric API's player join/disconnect events, written from the mod's callers.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (connection, sender, server) -> {
        for (Join listener : listeners) {
            listener.onPlayReady(connection, sender, server);
        }
    });

    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (connection, server) -> {
        for (Disconnect listener : listeners) {
            listener.onPlayDisconnect(connection, server);
        }
    });

    private ServerPlayConnectionEvents() {
    }

    /** A player's play connection, as handed to the listeners. */
    public static final class Connection {
        private final class_3222 player;

        public Connection(class_3222 player) {
            this.player = player;
        }

        /** The connected player. */
        public class_3222 method_32311() {
            return player;
        }
    }

    @FunctionalInterface
    public interface Join {
        /** sender: whatever the host uses to send packets to this player (may be null). */
        void onPlayReady(Connection connection, Object sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(Connection connection, MinecraftServer server);
    }
}
