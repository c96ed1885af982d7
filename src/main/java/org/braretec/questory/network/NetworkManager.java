package org.braretec.questory.network;

import dev.architectury.networking.NetworkChannel;
import dev.architectury.networking.NetworkManager.PacketContext;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.braretec.questory.Questory;

/**
 * Single networking entry point: one Architectury channel carrying every packet of this package.
 * Each packet brings its own static encode/decode; server-bound packets (handle(class_3222)) run
 * on the server thread for the player who sent them, client-bound packets (handle()) run on the
 * client thread.
 */
public final class NetworkManager {
    /**
     * Created when the class loads; packets are only registered on it by init.
     */
    private static final NetworkChannel CHANNEL = NetworkChannel.create(new class_2960(Questory.MOD_ID, "main"));

    /**
     * init is called from Questory.init(); registering twice would throw in the channel, so a
     * second call does nothing.
     */
    private static boolean initialized = false;

    /**
     * Static-only holder, never instantiated.
     */
    private NetworkManager() {}

    /**
     * A new packet needs a line here. Use registerToClient when handle takes only the packet, and
     * registerToServer when it also takes the class_3222 sender.
     */
    public static synchronized void init() {
        // synchronized together with this flag makes concurrent or repeated calls register only
        // once.
        if (initialized) return;
        initialized = true;

        // Server -> client
        registerToClient(ChapterDataSyncPacket.class, ChapterDataSyncPacket::encode, ChapterDataSyncPacket::decode, ChapterDataSyncPacket::handle);
        registerToClient(ConfigSyncPacket.class, ConfigSyncPacket::encode, ConfigSyncPacket::decode, ConfigSyncPacket::handle);
        registerToClient(DailyDataSyncPacket.class, DailyDataSyncPacket::encode, DailyDataSyncPacket::decode, DailyDataSyncPacket::handle);
        registerToClient(GroupTreeSyncPacket.class, GroupTreeSyncPacket::encode, GroupTreeSyncPacket::decode, GroupTreeSyncPacket::handle);
        registerToClient(OpenGuiPacket.class, OpenGuiPacket::encode, OpenGuiPacket::decode, OpenGuiPacket::handle);
        registerToClient(ProgressSyncPacket.class, ProgressSyncPacket::encode, ProgressSyncPacket::decode, ProgressSyncPacket::handle);
        registerToClient(QuestSyncPacket.class, QuestSyncPacket::encode, QuestSyncPacket::decode, QuestSyncPacket::handle);
        registerToClient(QuestTelemetryPacket.class, QuestTelemetryPacket::encode, QuestTelemetryPacket::decode, QuestTelemetryPacket::handle);
        registerToClient(TeamSyncPacket.class, TeamSyncPacket::encode, TeamSyncPacket::decode, TeamSyncPacket::handle);
        registerToClient(TelemetryActionPacket.class, TelemetryActionPacket::encode, TelemetryActionPacket::decode, TelemetryActionPacket::handle);

        // Client -> server
        registerToServer(ChapterDataUpdateRequestPacket.class, ChapterDataUpdateRequestPacket::encode, ChapterDataUpdateRequestPacket::decode, ChapterDataUpdateRequestPacket::handle);
        registerToServer(CustomProgressPacket.class, CustomProgressPacket::encode, CustomProgressPacket::decode, CustomProgressPacket::handle);
        registerToServer(QuestCompleteRequestPacket.class, QuestCompleteRequestPacket::encode, QuestCompleteRequestPacket::decode, QuestCompleteRequestPacket::handle);
        registerToServer(QuestCreateRequestPacket.class, QuestCreateRequestPacket::encode, QuestCreateRequestPacket::decode, QuestCreateRequestPacket::handle);
        registerToServer(QuestDeleteRequestPacket.class, QuestDeleteRequestPacket::encode, QuestDeleteRequestPacket::decode, QuestDeleteRequestPacket::handle);
        registerToServer(QuestPositionUpdatePacket.class, QuestPositionUpdatePacket::encode, QuestPositionUpdatePacket::decode, QuestPositionUpdatePacket::handle);
        registerToServer(QuestUpdateRequestPacket.class, QuestUpdateRequestPacket::encode, QuestUpdateRequestPacket::decode, QuestUpdateRequestPacket::handle);
        registerToServer(RequirementCompletePacket.class, RequirementCompletePacket::encode, RequirementCompletePacket::decode, RequirementCompletePacket::handle);
        registerToServer(TeamActionPacket.class, TeamActionPacket::encode, TeamActionPacket::decode, TeamActionPacket::handle);
        registerToServer(TeamCreatePacket.class, TeamCreatePacket::encode, TeamCreatePacket::decode, TeamCreatePacket::handle);
        registerToServer(TeamSettingsPacket.class, TeamSettingsPacket::encode, TeamSettingsPacket::decode, TeamSettingsPacket::handle);
    }

    private static <T> void registerToClient(Class<T> type, BiConsumer<T, class_2540> encoder,
                                             Function<class_2540, T> decoder, Consumer<T> handler) {
        // The handler is queued onto the game thread rather than run where the packet was decoded.
        CHANNEL.register(type, encoder, decoder, (packet, context) -> context.get().queue(() -> handler.accept(packet)));
    }

    /**
     * The sender comes from the connection, never from the packet. A context without a server
     * player (the packet arrived on the client) is ignored.
     */
    private static <T> void registerToServer(Class<T> type, BiConsumer<T, class_2540> encoder,
                                             Function<class_2540, T> decoder, BiConsumer<T, class_3222> handler) {
        CHANNEL.register(type, encoder, decoder, (packet, context) -> {
            // The context is read once here and then used inside the queued task.
            PacketContext ctx = context.get();
            ctx.queue(() -> {
                // Both the player check and the handler run inside the queued task, not at
                // receipt.
                if (ctx.getPlayer() instanceof class_3222 player) {
                    handler.accept(packet, player);
                }
            });
        });
    }

    /**
     * Client side: sends a server-bound packet.
     */
    public static void sendToServer(Object packet) {
        // Expects an instance of a class registered with registerToServer.
        CHANNEL.sendToServer(packet);
    }

    /**
     * Server side: sends a client-bound packet to one player.
     */
    public static void sendToClient(class_3222 player, Object packet) {
        // Expects an instance of a class registered with registerToClient.
        CHANNEL.sendToPlayer(player, packet);
    }
}
