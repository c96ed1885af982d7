// Host stand-in: Architectury's client tick event, written from the mod's callers. The client fires CLIENT_POST
// at the end of each tick.
package dev.architectury.event.events.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_310;

public final class ClientTickEvent {
    public static final Listeners CLIENT_POST = new Listeners();

    private ClientTickEvent() {
    }

    public interface Client {
        void tick(class_310 client);
    }

    public static final class Listeners {
        private final List<Client> listeners = new CopyOnWriteArrayList<>();

        public void register(Client listener) {
            listeners.add(listener);
        }

        public void invoke(class_310 client) {
            for (Client listener : listeners) {
                listener.tick(client);
            }
        }
    }
}
