// Host stand-in: Minecraft's client singleton (class_310), written from the mod's callers.
// The host sets the world, local player, resource manager and run directory; tick() runs one client tick.
package net.minecraft;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import dev.architectury.event.events.client.ClientTickEvent;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public LocalPlayer field_1724;
    public final class_327 field_1772 = new class_327();
    public class_1937 field_1687;
    public File field_1697 = new File(".");
    public final class_315 field_1690 = new class_315();
    public final Keyboard field_1774 = new Keyboard();
    public final Hud field_1705 = new Hud();
    public final Mouse field_1729 = new Mouse();

    private final class_1041 window = new class_1041(1708, 960, 2);
    private final TextureManager textureManager = new TextureManager();
    private final BufferBuilders bufferBuilders = new BufferBuilders();
    private final class_898 entityRenderDispatcher = new class_898();
    private class_3300 resourceManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private long lastTickNanos = System.nanoTime();

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    public void method_1507(class_437 screen) {
        // A null screen only closes the current one here, while Minecraft's client opens the title
        // screen when no world is loaded, or the death screen when the player is dead.
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
        field_1729.cursorLocked = screen == null && field_1687 != null;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public void setResourceManager(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
    }

    public TextureManager method_1531() {
        return textureManager;
    }

    public BufferBuilders method_22940() {
        return bufferBuilders;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    // Fraction of the current 50 ms tick that has passed.
    public float method_1488() {
        return Math.min(1.0f, (System.nanoTime() - lastTickNanos) / 50_000_000f);
    }

    // Runs the task now on the client thread, otherwise on the next tick.
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    // Host: one client tick (queued tasks, the open screen, the overlay message, then the tick event).
    public void tick() {
        lastTickNanos = System.nanoTime();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        field_1705.tick();
        ClientTickEvent.CLIENT_POST.invoke(this);
    }

    // Opening a link is printed rather than handed to a browser.
    public void openLink(String url) {
        System.out.println("[" + (field_1724 != null ? field_1724.getName() : "client") + "] open link: " + url);
    }

    public static class LocalPlayer {
        private final String name;
        private final UUID uuid;

        public LocalPlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public UUID method_5667() {
            return uuid;
        }

        public void method_43496(class_2561 message) {
            System.out.println("[" + name + "] " + message.getString());
        }
    }

    public static class Keyboard {
        /**
         * The clipboard exists only in this field, while Minecraft's keyboard handler reads and
         * writes the system clipboard through GLFW.
         */
        private String clipboard = "";

        public String method_1460() {
            return clipboard;
        }

        public void method_1455(String text) {
            clipboard = text == null ? "" : text;
        }
    }

    public static class Hud {
        private class_2561 overlayMessage;
        private int overlayTicks;

        public void method_1758(class_2561 message, boolean tinted) {
            // The tinted flag is ignored here, while Minecraft's HUD uses it to cycle the overlay
            // message through colours.
            overlayMessage = message;
            overlayTicks = 60;
        }

        public class_2561 getOverlayMessage() {
            return overlayTicks > 0 ? overlayMessage : null;
        }

        void tick() {
            if (overlayTicks > 0) {
                overlayTicks--;
            }
        }
    }

    public static class Mouse {
        private boolean cursorLocked;

        public boolean method_1608() {
            return cursorLocked;
        }
    }

    public static class TextureManager {
        private final Map<class_2960, class_1043> textures = new HashMap<>();

        public void method_4616(class_2960 id, class_1043 texture) {
            textures.put(id, texture);
        }
    }

    public static class BufferBuilders {
        private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

        public class_4597.class_4598 method_23000() {
            return entityVertexConsumers;
        }
    }
}
