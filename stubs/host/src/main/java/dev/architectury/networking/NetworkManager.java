// Host stand-in: Architectury's networking manager (packet context and the byte transport), written from the mod's callers.
package dev.architectury.networking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Holds the transport that NetworkChannel messages travel through as bytes. The host launcher
 * plugs in the sinks (server to each client, client to server), delivers arriving bytes with
 * receiveOnServer / receiveOnClient, and sets the executors of the server and client threads.
 */
public final class NetworkManager {
    private NetworkManager() {}

    /** Context of one received message: who sent it (server side) and the side's thread. */
    public interface PacketContext {
        /** Server side: the player who sent the message. Client side: the local player (may be null). */
        class_1657 getPlayer();

        /** Runs the task on the receiving side's thread. */
        void queue(Runnable task);
    }

    /** Where encoded messages go: the channel id and the message bytes. */
    @FunctionalInterface
    public interface Sink {
        void send(class_2960 channel, byte[] bytes);
    }

    private static final Map<UUID, Sink> TO_CLIENT = new ConcurrentHashMap<>();
    private static volatile Sink toServer;
    /**
     * Until the host sets an executor, queue runs the task at once on the calling thread, unlike
     * Architectury, which hands it to the game thread.
     */
    private static volatile Executor serverExecutor = Runnable::run;
    private static volatile Executor clientExecutor = Runnable::run;
    private static volatile Supplier<class_1657> clientPlayer = () -> null;

    // ---- set by the host launcher ----

    /** Sink for messages sent to this player; null removes it (messages are then dropped). */
    public static void setClientSink(class_3222 player, Sink sink) {
        if (sink == null) {
            TO_CLIENT.remove(player.method_5667());
        } else {
            TO_CLIENT.put(player.method_5667(), sink);
        }
    }

    /** Sink for messages the client sends to the server; null drops them. */
    public static void setServerSink(Sink sink) {
        toServer = sink;
    }

    public static void setServerExecutor(Executor executor) {
        serverExecutor = executor != null ? executor : Runnable::run;
    }

    public static void setClientExecutor(Executor executor) {
        clientExecutor = executor != null ? executor : Runnable::run;
    }

    public static void setClientPlayer(Supplier<class_1657> player) {
        clientPlayer = player != null ? player : () -> null;
    }

    /** Bytes from a client arrive on the server, sent by this player. */
    public static void receiveOnServer(class_3222 sender, class_2960 channel, byte[] bytes) {
        Executor executor = serverExecutor;
        NetworkChannel.deliver(channel, bytes, context(sender, executor));
    }

    /** Bytes from the server arrive on the client. */
    public static void receiveOnClient(class_2960 channel, byte[] bytes) {
        Executor executor = clientExecutor;
        NetworkChannel.deliver(channel, bytes, context(clientPlayer.get(), executor));
    }

    // ---- used by NetworkChannel ----

    static boolean sendToPlayer(class_3222 player, class_2960 channel, byte[] bytes) {
        Sink sink = TO_CLIENT.get(player.method_5667());
        if (sink != null) {
            sink.send(channel, bytes);
        }
        return sink != null;
    }

    static void sendToServer(class_2960 channel, byte[] bytes) {
        Sink sink = toServer;
        if (sink != null) {
            sink.send(channel, bytes);
        }
    }

    private static PacketContext context(class_1657 player, Executor executor) {
        return new PacketContext() {
            @Override
            public class_1657 getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                executor.execute(task);
            }
        };
    }
}
