// Host stand-in: the client of singleplayer (what Minecraft's client does beside its integrated server): it runs the
// mods' client entrypoints, joins the local player, carries packets between client and server as bytes through
// Architectury's NetworkManager, ticks the client and renders a frame (the open screen, or the HUD) after each tick,
// and turns the input lines into chat, key, mouse and typing input:
//   /<command>                chat from the local player (the command runs on the server as that player)
//   key <KEY>                 a GLFW key name (J, T, ESCAPE, ENTER, KP_ADD ...), with ctrl+ / shift+ allowed
//   click <x> <y> [right]     a mouse click;  click "<text>"  clicks the widget (else the drawn text) with that text
//   drag <x1> <y1> <x2> <y2> [right]   press, move and release a mouse button
//   type <text>               characters typed into the focused widget
//   scroll <x> <y> <amount>   the mouse wheel
//   screen                    prints the open screen's class and the texts (with their colour) and widgets of the
//                             last frame
package org.braretec.questory.stub.host;

import dev.architectury.networking.NetworkManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

public final class IntegratedClient {
    private static final Map<String, Integer> NAMED_KEYS = Map.ofEntries(
        Map.entry("SPACE", 32), Map.entry("APOSTROPHE", 39), Map.entry("COMMA", 44), Map.entry("MINUS", 45),
        Map.entry("PERIOD", 46), Map.entry("SLASH", 47), Map.entry("SEMICOLON", 59), Map.entry("EQUAL", 61),
        Map.entry("LEFT_BRACKET", 91), Map.entry("BACKSLASH", 92), Map.entry("RIGHT_BRACKET", 93),
        Map.entry("GRAVE_ACCENT", 96), Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258),
        Map.entry("BACKSPACE", 259), Map.entry("INSERT", 260), Map.entry("DELETE", 261), Map.entry("RIGHT", 262),
        Map.entry("LEFT", 263), Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("PAGE_UP", 266),
        Map.entry("PAGE_DOWN", 267), Map.entry("HOME", 268), Map.entry("END", 269), Map.entry("KP_DECIMAL", 330),
        Map.entry("KP_DIVIDE", 331), Map.entry("KP_MULTIPLY", 332), Map.entry("KP_SUBTRACT", 333),
        Map.entry("KP_ADD", 334), Map.entry("KP_ENTER", 335), Map.entry("KP_EQUAL", 336),
        Map.entry("LEFT_SHIFT", 340), Map.entry("LEFT_CONTROL", 341), Map.entry("LEFT_ALT", 342),
        Map.entry("RIGHT_SHIFT", 344), Map.entry("RIGHT_CONTROL", 345), Map.entry("RIGHT_ALT", 346));

    private record Packet(class_2960 channel, byte[] bytes) {
    }

    private final HostMain host;
    private final class_310 client = class_310.method_1551();
    private final ConcurrentLinkedQueue<Packet> inbound = new ConcurrentLinkedQueue<>();
    private final class_332 frame = new class_332();
    private class_3222 player;
    private String frameOf = "none";
    private String lastFailure;
    private int mouseX;
    private int mouseY;

    IntegratedClient(HostMain host) {
        this.host = host;
    }

    /** Runs the client entrypoints and the first resource load, then joins the local player. */
    void start(Path gameDir, List<Object> entrypoints, String name) {
        client.field_1697 = gameDir.toFile();
        // The game's options file: a guiScale:<n> line (n > 0) sets the window's GUI scale.
        try {
            for (String l : Files.exists(gameDir.resolve("options.txt")) ? Files.readAllLines(gameDir.resolve("options.txt")) : List.<String>of()) {
                // Other options are not read, and guiScale:0, which is the automatic scale in
                // Minecraft, leaves the scale unchanged here.
                if (l.matches("guiScale:[1-9]\\d*")) {
                    client.method_22683().setScaleFactor(Integer.parseInt(l.substring(9)));
                }
            }
        } catch (IOException e) {
            System.out.println("[host] options.txt not read: " + e.getMessage());
        }
        client.setResourceManager(new class_3300(class_3264.field_14188, IntegratedClient.class.getClassLoader()));
        NetworkManager.setClientExecutor(client::execute);
        NetworkManager.setServerSink((channel, bytes) -> host.execute(() -> NetworkManager.receiveOnServer(player, channel, bytes)));
        for (Object entrypoint : entrypoints) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());

        MinecraftServer server = host.server();
        player = server.method_3760().join(name);
        NetworkManager.setClientSink(player, (channel, bytes) -> inbound.add(new Packet(channel, bytes)));
        client.field_1724 = new class_310.LocalPlayer(name, player.method_5667());
        client.field_1687 = player.method_37908();
        System.out.println("[host] " + name + " joined the game (local player)");
        // The packet sender passed here is null, where Fabric API always gives one, so a JOIN
        // listener that sends through it throws here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerPlayConnectionEvents.Connection(player), null, server);
    }

    /** The local player leaves (as the integrated server stops). */
    void disconnect() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerPlayConnectionEvents.Connection(player), host.server());
        host.server().method_3760().leave(player.method_7334().getName());
        NetworkManager.setClientSink(player, null);
    }

    /** One client tick: the packets that arrived, the client's tick, then a frame. */
    void tick() {
        Packet packet;
        while ((packet = inbound.poll()) != null) {
            NetworkManager.receiveOnClient(packet.channel(), packet.bytes());
        }
        client.tick();
        render();
    }

    /** A frame: the open screen, or the HUD when none is open. */
    void render() {
        frame.clearFrame();
        class_437 screen = client.field_1755;
        frameOf = screen == null ? "none" : screen.getClass().getName();
        try {
            if (screen != null) {
                screen.method_25394(frame, mouseX, mouseY, client.method_1488());
            } else {
                HudRenderCallback.EVENT.invoker().onHudRender(frame, client.method_1488());
            }
            lastFailure = null;
        } catch (RuntimeException e) {
            String failure = frameOf + ": " + e;
            if (!failure.equals(lastFailure)) {
                System.out.println("[client] Frame failed in " + failure + " at " + e.getStackTrace()[0]);
                lastFailure = failure;
            }
        }
    }

    /** Runs one client input line; false if the line is not a client line. */
    boolean input(String line) {
        String trimmed = line.trim();
        String[] a = trimmed.split("\\s+");
        if (trimmed.startsWith("/")) {
            System.out.println("[" + player.method_7334().getName() + "] typed " + trimmed);
            host.server().method_3734().execute(player.method_5671(), trimmed.substring(1));
            return true;
        }
        try {
            switch (a[0]) {
                case "key" -> key(a[1]);
                case "click" -> {
                    if (a[1].startsWith("\"")) {
                        clickText(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')));
                    } else {
                        click(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
                    }
                }
                case "drag" -> drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                    Integer.parseInt(a[4]), a.length > 5 && a[5].equals("right") ? 1 : 0);
                case "type" -> {
                    class_437 screen = client.field_1755;
                    if (screen != null) {
                        trimmed.substring(5).chars().forEach(c -> screen.method_25400((char) c, 0));
                    }
                }
                case "scroll" -> {
                    if (client.field_1755 != null) {
                        moveTo(client.field_1755, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                        client.field_1755.method_25401(mouseX, mouseY, Double.parseDouble(a[3]));
                    }
                }
                case "screen" -> printFrame();
                default -> {
                    return false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException | StringIndexOutOfBoundsException e) {
            System.out.println("[client] Bad line: " + line + " (/<command> | key [ctrl+][shift+]<KEY> | "
                + "click <x> <y> [right] | click \"<text>\" | drag <x1> <y1> <x2> <y2> [right] | type <text> | "
                + "scroll <x> <y> <amount> | screen)");
        }
        return true;
    }

    /** A key goes down and up: the open screen gets it first; what it does not take reaches the key bindings. */
    private void key(String spec) {
        int modifiers = 0;
        String name = spec.toUpperCase();
        while (name.startsWith("CTRL+") || name.startsWith("SHIFT+")) {
            modifiers |= name.startsWith("CTRL+") ? 2 : 1;
            name = name.substring(name.indexOf('+') + 1);
        }
        int code = keyCode(name);
        if (code < 0) {
            System.out.println("[client] Unknown key " + spec);
            return;
        }
        class_3675.setHeld(341, (modifiers & 2) != 0);
        class_3675.setHeld(340, (modifiers & 1) != 0);
        class_3675.setHeld(code, true);
        class_437 screen = client.field_1755;
        // No character event follows the key, so key J leaves a text field empty. In Minecraft,
        // GLFW also sends the typed character; use a type line for text.
        if (screen == null || !screen.method_25404(code, 0, modifiers)) {
            class_304.onInput(class_3675.class_307.field_1668, code, true);
        }
        class_3675.setHeld(code, false);
        if (client.field_1755 != null) {
            client.field_1755.method_16803(code, 0, modifiers);
        }
        class_304.onInput(class_3675.class_307.field_1668, code, false);
        class_3675.setHeld(341, false);
        class_3675.setHeld(340, false);
    }

    private static int keyCode(String name) {
        if (name.length() == 1 && (Character.isLetterOrDigit(name.charAt(0)))) {
            return name.charAt(0);
        }
        if (name.matches("F\\d{1,2}") && Integer.parseInt(name.substring(1)) <= 25) {
            return 289 + Integer.parseInt(name.substring(1));
        }
        if (name.matches("KP_\\d")) {
            return 320 + (name.charAt(3) - '0');
        }
        return NAMED_KEYS.getOrDefault(name, -1);
    }

    private void click(int x, int y, int button) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            moveTo(screen, x, y);
            screen.method_25402(x, y, button);
            screen.method_25406(x, y, button);
        }
        class_304.onInput(class_3675.class_307.field_1672, button, true);
        class_304.onInput(class_3675.class_307.field_1672, button, false);
    }

    /** The mouse moves to x, y, and a frame is drawn with it there before any button goes down. */
    private void moveTo(class_437 screen, int x, int y) {
        mouseX = x;
        mouseY = y;
        screen.method_16014(x, y);
        render();
    }

    private void drag(int x1, int y1, int x2, int y2, int button) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }
        moveTo(screen, x1, y1);
        screen.method_25402(x1, y1, button);
        int steps = 4;
        // Four even steps: drag 0 0 100 40 drags to 25,10, then 50,20, 75,30 and 100,40, each with
        // delta 25,10. No move call or frame comes between steps.
        for (int i = 1; i <= steps; i++) {
            double x = x1 + (x2 - x1) * i / (double) steps;
            double y = y1 + (y2 - y1) * i / (double) steps;
            screen.method_25403(x, y, button, (x2 - x1) / (double) steps, (y2 - y1) / (double) steps);
        }
        screen.method_25406(x2, y2, button);
        mouseX = x2;
        mouseY = y2;
    }

    /** Clicks the centre of the visible widget with this message, else of the text drawn in the last frame. */
    private void clickText(String text) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            for (class_339 widget : new ArrayList<>(screen.children())) {
                if (widget.field_22764 && widget.method_25369() != null && text.equals(plain(widget.method_25369()))) {
                    click(widget.method_46426() + widget.method_25368() / 2, widget.method_46427() + widget.method_25364() / 2, 0);
                    return;
                }
            }
        }
        for (class_332.DrawnText drawn : frame.drawnTexts()) {
            if (drawn.text().trim().equals(text)) {
                click(drawn.x() + client.field_1772.method_1727(drawn.text()) / 2, drawn.y() + 4, 0);
                return;
            }
        }
        System.out.println("[client] Nothing named \"" + text + "\" on the screen");
    }

    private void printFrame() {
        class_437 screen = client.field_1755;
        if (frameOf.equals("none")) {
            System.out.println("[screen] none (HUD)");
        } else {
            System.out.println("[screen] " + frameOf);
            if (screen != null) {
                for (class_339 widget : screen.children()) {
                    if (widget.field_22764) {
                        System.out.println("[screen] widget " + widget.getClass().getSimpleName() + " \""
                            + (widget.method_25369() == null ? "" : plain(widget.method_25369())) + "\" at "
                            + widget.method_46426() + "," + widget.method_46427() + " " + widget.method_25368() + "x"
                            + widget.method_25364() + (widget.field_22763 ? "" : " (inactive)"));
                    }
                }
            }
        }
        for (class_332.DrawnText drawn : frame.drawnTexts()) {
            System.out.println("[screen] text \"" + drawn.text() + "\" at " + drawn.x() + "," + drawn.y()
                + String.format(" #%08X", drawn.color()));
        }
        class_2561 overlay = client.field_1705.getOverlayMessage();
        if (overlay != null) {
            System.out.println("[screen] overlay \"" + plain(overlay) + "\"");
        }
    }

    private static String plain(class_2561 text) {
        return text.getString().replaceAll("\u00a7.", "");
    }
}
