// Host stand-in: the dedicated server's main loop (what Minecraft and Fabric Loader do at start): it finds the mods'
// fabric.mod.json files, runs their entrypoints, starts the server in a game folder, ticks it 20 times a second and
// runs the lines typed on stdin: a host command (HostCommands) or a command line for the dispatcher, as the console.
// With --client [--name <player>] it runs singleplayer: this server as the integrated server plus the client
// (IntegratedClient) with the local player joined; each tick takes one input line, a client line or a console line.
package org.braretec.questory.stub.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.networking.NetworkManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class HostMain {
    private final ConcurrentLinkedQueue<Runnable> serverTasks = new ConcurrentLinkedQueue<>();
    private final List<JsonObject> mods = new ArrayList<>();
    private MinecraftServer server;
    private HostCommands commands;
    private IntegratedClient client;
    private final ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get(".");
        boolean clientMode = false;
        String name = "Player";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = Paths.get(args[++i]);
            } else if (args[i].equals("--client")) {
                clientMode = true;
            } else if (args[i].equals("--name") && i + 1 < args.length) {
                name = args[++i];
            }
        }
        HostMain host = new HostMain();
        host.start(gameDir);
        if (clientMode) {
            host.startClient(name);
        }
        host.readConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        host.run();
        System.exit(0);
    }

    /** Loads the mods and starts the server in gameDir (created if missing). */
    public MinecraftServer start(Path gameDir) throws Exception {
        Files.createDirectories(gameDir);
        FabricLoader.getInstance().setGameDir(gameDir);
        ClassLoader loader = HostMain.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                mods.add(mod);
                FabricLoader.getInstance().addMod(mod.get("id").getAsString());
                if (mod.has("provides")) {
                    mod.getAsJsonArray("provides").forEach(id -> FabricLoader.getInstance().addMod(id.getAsString()));
                }
            }
        }
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        NetworkManager.setServerExecutor(serverTasks::add);
        server = new MinecraftServer(FabricLoader.getInstance().getGameDir());
        commands = new HostCommands(server);
        // Only SERVER_STARTING fires here. Fabric API also fires SERVER_STARTED once the server is
        // up, and no listener ever gets that event in this stub.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        System.out.println("[host] Server started in " + FabricLoader.getInstance().getGameDir()
            + " with mods " + mods.stream().map(m -> m.get("id").getAsString()).toList());
        return server;
    }

    /** Singleplayer: runs the client entrypoints and joins the local player (after start). */
    public void startClient(String name) throws Exception {
        client = new IntegratedClient(this);
        client.start(FabricLoader.getInstance().getGameDir(), entrypoints("client"), name);
    }

    /** Client mode: runs one line, a client input line or else a console line. */
    public void line(String line) {
        if (!client.input(line)) {
            commands.run(line);
        }
    }

    /** New instances of the entrypoint classes of every mod under this key ("main" or "client"). */
    public List<Object> entrypoints(String key) throws Exception {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points != null && points.has(key)) {
                for (JsonElement name : points.getAsJsonArray(key)) {
                    // An object entry's adapter is ignored, and every value must be a class with a
                    // no-argument constructor. Fabric Loader also accepts Class::field and
                    // Class::method values.
                    String className = name.isJsonObject() ? name.getAsJsonObject().get("value").getAsString()
                        : name.getAsString();
                    result.add(Class.forName(className, true, HostMain.class.getClassLoader())
                        .getDeclaredConstructor().newInstance());
                }
            }
        }
        return result;
    }

    /** Queues each console line to run on the server thread; the end of input stops the server. */
    public void readConsole(BufferedReader in) {
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String typed = line;
                    if (client != null) {
                        lines.add(typed);
                    } else {
                        serverTasks.add(() -> commands.run(typed));
                    }
                }
            } catch (Exception e) {
                System.out.println("[host] Console closed: " + e.getMessage());
            }
            if (client != null) {
                lines.add("stop");
            } else {
                serverTasks.add(server::stop);
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
    }

    /** Ticks the server 20 times a second until it is stopped, then lets the mods save. */
    public void run() throws InterruptedException {
        while (server.isRunning()) {
            long start = System.nanoTime();
            tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
        }
        stop();
    }

    /**
     * One server tick: the queued tasks and console lines, the game tick, then the mods' end-of-tick listeners.
     * In client mode one input line comes first and the client's tick and frame last.
     */
    public void tick() {
        String line = client != null ? lines.poll() : null;
        if (line != null) {
            line(line);
        }
        Runnable task;
        while (server.isRunning() && (task = serverTasks.poll()) != null) {
            task.run();
        }
        server.tick();
        // No START_SERVER_TICK fires before server.tick(), unlike Fabric API, which fires it at
        // the start of every tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        if (client != null && server.isRunning()) {
            client.tick();
        }
    }

    public void stop() {
        if (client != null) {
            client.disconnect();
        }
        // SERVER_STOPPED never fires after this, unlike Fabric API, which fires it once the server
        // has stopped.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // As Minecraft's player list does when the server stops: every player still online is disconnected.
        for (class_3222 player : server.method_3760().method_14571()) {
            commands.leave(player.method_7334().getName());
        }
        System.out.println("[host] Server stopped");
    }

    public MinecraftServer server() {
        return server;
    }

    public HostCommands commands() {
        return commands;
    }

    /** Runs a task on the server thread at the next tick. */
    public void execute(Runnable task) {
        serverTasks.add(task);
    }
}
