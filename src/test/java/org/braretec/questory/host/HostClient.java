package org.braretec.questory.host;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.stub.launcher.Launcher;

/**
 * The mod booted in singleplayer as the README's client start does (--client): the integrated server plus the
 * client with the local player "Player" joined. Lines are typed as at the launcher's stdin (client input lines or
 * console lines). One client per JVM (the build forks a JVM for each test class).
 */
public final class HostClient {
    /**
     * Game classes live in the launcher's loader, so the host and its methods are reached by
     * reflection.
     */
    private final Object host;
    private final Method line;
    private final Method tick;
    /** What was printed while the mod started and the local player joined. */
    public final String started;

    public HostClient(Path gameDir) throws Exception {
        ClassLoader loader = Launcher.createLoader();
        Class<?> hostMain = loader.loadClass("org.braretec.questory.stub.host.HostMain");
        host = hostMain.getConstructor().newInstance();
        line = hostMain.getMethod("line", String.class);
        tick = hostMain.getMethod("tick");
        started = HostServer.capture(() -> {
            hostMain.getMethod("start", Path.class).invoke(host, gameDir);
            hostMain.getMethod("startClient", String.class).invoke(host, "Player");
            // Four ticks after the join, the same count type uses after each line.
            for (int i = 0; i < 4; i++) {
                tick.invoke(host);
            }
        });
    }

    /** Types each line, ticking server and client a few times after each; returns all that was printed. */
    public String type(String... lines) throws Exception {
        return HostServer.capture(() -> {
            for (String l : lines) {
                line.invoke(host, l);
                // Every line gets four ticks before the next one. Output that needs more time must
                // be polled by the caller.
                for (int i = 0; i < 4; i++) {
                    tick.invoke(host);
                }
            }
        });
    }

    /** Writes the quests of two chapters (basics: wood, zombies; tasks: guide with two checkmarks) and the configs. */
    public static void writeWorld(Path dir, String clientConfig) throws Exception {
        // getParent gives data/questory, so quests, chapters and group_tree.json all sit under it.
        Path data = Files.createDirectories(dir.resolve("data/questory/quests")).getParent();
        Files.writeString(data.resolve("quests/wood.json"), "{\"id\":\"wood\",\"title\":\"Gather Wood\",\"description\":\"Logs.\","
            + "\"group\":\"basics\",\"x\":0,\"y\":0,\"requirements\":[{\"type\":\"item_obtain\",\"item\":\"minecraft:oak_log\",\"count\":3}]}");
        Files.writeString(data.resolve("quests/zombies.json"), "{\"id\":\"zombies\",\"title\":\"Zombie Hunter\",\"description\":\"Kill.\","
            + "\"group\":\"basics\",\"x\":3,\"y\":0,\"requirements\":[{\"type\":\"entity_kill\",\"entity\":\"minecraft:zombie\",\"count\":2}]}");
        Files.writeString(data.resolve("quests/guide.json"), "{\"id\":\"guide\",\"title\":\"Read the Guide\",\"description\":\"Tick.\","
            + "\"group\":\"tasks\",\"x\":0,\"y\":0,\"requirements\":[{\"type\":\"checkmark\",\"requirement_id\":\"a\",\"description\":\"Rules\"},"
            + "{\"type\":\"checkmark\",\"requirement_id\":\"b\",\"description\":\"Spawn\"}]}");
        Files.createDirectories(data.resolve("chapters"));
        Files.writeString(data.resolve("chapters/Basics.json"), "{\"id\":\"basics\",\"title\":\"Basics\"}");
        Files.writeString(data.resolve("chapters/Tasks.json"), "{\"id\":\"tasks\",\"title\":\"Tasks\"}");
        Files.writeString(data.resolve("group_tree.json"), "{\"children\":[{\"title\":\"Main\",\"groups\":[\"basics\",\"tasks\"]}]}");
        Files.createDirectories(dir.resolve("config"));
        // The editor is enabled without needing op, which the editor tests rely on.
        Files.writeString(dir.resolve("config/questory-common.hjson"),
            "{\"dailyEnable\": true, \"enableAdvancedEditor\": true, \"advancedEditorRequiresOp\": false}");
        Files.writeString(dir.resolve("config/questory_client.hjson"), clientConfig);
    }

    /** Starts the telemetry backend stand-in on a free port of this machine; returns the port. */
    public static int startTelemetry(String... args) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // --port and its number come first, then the caller's arguments. For example, ("--data",
        // "x") on port 5123 becomes ["--port", "5123", "--data", "x"].
        String[] all = new String[args.length + 2];
        all[0] = "--port";
        all[1] = String.valueOf(port);
        System.arraycopy(args, 0, all, 2, args.length);
        // The path is relative to the working directory, so that module's compiled classes must
        // already be built there.
        URL telemetry = Path.of("../stubs/telemetry/target/classes").toUri().toURL();
        new URLClassLoader(new URL[] {telemetry}, HostClient.class.getClassLoader())
            .loadClass("org.braretec.questory.stub.telemetry.TelemetryServer").getMethod("main", String[].class)
            .invoke(null, (Object) all);
        return port;
    }

    /** The client config pointing at the telemetry stand-in on this port. */
    public static String telemetryConfig(int port) {
        // The object is left unclosed so callers can append more keys before the closing "}".
        return "{\"supabaseUrl\": \"http://127.0.0.1:" + port + "\", \"supabaseAnonKey\": \"local-anon-key\"";
    }

    /** Opens the quest book (J), opting in at the telemetry consent screen on the way; returns what was printed. */
    public String openQuestBook(String... before) throws Exception {
        // The before lines are typed first, then J opens the book.
        String out = type(before) + type("key J");
        for (int i = 0; i < 50 && !out.contains("QuestGraphScreen"); i++) {
            Thread.sleep(100);
            // If the output shows the opt-in button it is clicked; otherwise this polls again, up
            // to 50 × 100 ms.
            out = type(out.contains("✓ Opt In") ? "click \"✓ Opt In\"" : "screen", "screen");
        }
        return out;
    }
}
