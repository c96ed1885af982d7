// Host stand-in: Architectury's networking channel, written from the mod's callers.
package dev.architectury.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A channel of registered message types. A message is encoded into a class_2540 as its type's
 * registration index (an int) followed by the type's own encoding, and goes out as bytes through
 * the transport in {@link NetworkManager}; the receiving side decodes it and calls the handler.
 */
public final class NetworkChannel {
    private static final Map<String, NetworkChannel> CHANNELS = new ConcurrentHashMap<>();

    private final class_2960 id;
    private final List<MessageType<?>> types = new ArrayList<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    private NetworkChannel(class_2960 id) {
        this.id = id;
    }

    public static NetworkChannel create(class_2960 id) {
        NetworkChannel channel = new NetworkChannel(id);
        CHANNELS.put(id.toString(), channel);
        return channel;
    }

    public synchronized <T> void register(Class<T> type, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder,
                                          BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {
        if (byClass.containsKey(type)) {
            throw new IllegalArgumentException("Message type registered twice on " + id + ": " + type.getName());
        }
        MessageType<T> messageType = new MessageType<>(types.size(), encoder, decoder, handler);
        types.add(messageType);
        byClass.put(type, messageType);
    }

    public <T> void sendToPlayer(class_3222 player, T message) {
        if (!NetworkManager.sendToPlayer(player, id, encode(message))) {
            // A player without a client (joined on the console): what it is sent is printed.
            System.out.println("[" + player.method_7334().getName() + "] (packet) " + message.getClass().getSimpleName());
        }
    }

    public <T> void sendToServer(T message) {
        NetworkManager.sendToServer(id, encode(message));
    }

    @SuppressWarnings("unchecked")
    private <T> byte[] encode(T message) {
        MessageType<T> type;
        synchronized (this) {
            type = (MessageType<T>) byClass.get(message.getClass());
        }
        if (type == null) {
            throw new IllegalArgumentException("Message type not registered on " + id + ": " + message.getClass().getName());
        }
        ByteBuf raw = Unpooled.buffer();
        raw.writeInt(type.index);
        type.encoder.accept(message, new class_2540(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    /** Decodes bytes that arrived for a channel and hands the message to its handler. */
    static void deliver(class_2960 channelId, byte[] bytes, NetworkManager.PacketContext context) {
        NetworkChannel channel = CHANNELS.get(channelId.toString());
        if (channel == null) {
            return;
        }
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        int index = raw.readInt();
        MessageType<?> type;
        synchronized (channel) {
            if (index < 0 || index >= channel.types.size()) {
                return;
            }
            type = channel.types.get(index);
        }
        type.receive(new class_2540(raw), context);
    }

    private static final class MessageType<T> {
        final int index;
        final BiConsumer<T, class_2540> encoder;
        final Function<class_2540, T> decoder;
        final BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler;

        MessageType(int index, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder,
                    BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }

        void receive(class_2540 buf, NetworkManager.PacketContext context) {
            T message = decoder.apply(buf);
            handler.accept(message, () -> context);
        }
    }
}
