package org.braretec.questory.host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.braretec.questory.stub.launcher.Launcher;

/**
 * The mod booted in the host stand-in's dedicated server, as the README's start does: the launcher's class loader
 * applies the mixins, and lines are typed at its console. Game classes live in that loader, so they are reached by
 * name only. One server per JVM (the build forks a JVM for each test class).
 */
public final class HostServer {
    /**
     * The loader is shared by every HostServer in this JVM and created only on the first
     * construction.
     */
    private static ClassLoader loader;

    private final Object host;
    private final Object commands;
    private final Method run;
    private final Method tick;
    private final Path gameDir;

    public HostServer(Path gameDir) throws Exception {
        if (loader == null) {
            loader = Launcher.createLoader();
        }
        this.gameDir = gameDir;
        Class<?> hostMain = loader.loadClass("org.braretec.questory.stub.host.HostMain");
        host = hostMain.getConstructor().newInstance();
        // start must run before commands is fetched from the host.
        hostMain.getMethod("start", Path.class).invoke(host, gameDir);
        commands = hostMain.getMethod("commands").invoke(host);
        run = commands.getClass().getMethod("run", String.class);
        tick = hostMain.getMethod("tick");
    }

    /** Writes a quest file into the game folder (before the server starts, or followed by `questify reload`). */
    public static void quest(Path gameDir, String id, String title, String dependencies, String requirements,
            String rewards) throws Exception {
        Path quests = Files.createDirectories(gameDir.resolve("data/questory/quests"));
        // dependencies, requirements and rewards are pasted raw between brackets, and an empty
        // string gives an empty array. id and title are inserted as given, so they must already be
        // valid JSON string content.
        Files.writeString(quests.resolve(id + ".json"), "{\"id\":\"" + id + "\",\"title\":\"" + title
            + "\",\"description\":\"\",\"dependencies\":[" + dependencies + "],\"requirements\":[" + requirements
            + "],\"rewards\":[" + rewards + "]}");
    }

    public Path gameDir() {
        return gameDir;
    }

    /** Types each line at the console, ticking the server a few times after each; returns all that was printed. */
    public String type(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                run.invoke(commands, line);
                // The console takes six ticks per line, against the client's four.
                for (int i = 0; i < 6; i++) {
                    tick.invoke(host);
                }
            }
        });
    }

    /** Ticks the server n times; returns all that was printed. */
    public String tick(int n) throws Exception {
        return capture(() -> {
            for (int i = 0; i < n; i++) {
                tick.invoke(host);
            }
        });
    }

    /** Stops the server as `stop` does, letting the mod save; returns all that was printed. */
    public String stop() throws Exception {
        return capture(() -> host.getClass().getMethod("stop").invoke(host));
    }

    /**
     * A server life in a new JVM (as a restart: the mod's singletons start afresh): boots in gameDir, types each line
     * and ticks 20 times after it, stops; returns all that was printed.
     */
    public static String inNewJvm(Path gameDir, String... lines) throws Exception {
        // The child runs this class's main with the same java binary and classpath. The game dir
        // comes first, then the lines.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), HostServer.class.getName(), gameDir.toString()));
        cmd.addAll(List.of(lines));
        // stderr is merged into stdout. All output is read until the child closes it, and only
        // then does waitFor run.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // The child's output is echoed into this JVM's output so it shows in the test log.
        System.out.print(text);
        return text;
    }

    public static void main(String[] args) throws Exception {
        HostServer server = new HostServer(Path.of(args[0]));
        for (String line : Arrays.copyOfRange(args, 1, args.length)) {
            server.type(line);
            server.tick(20);
        }
        server.stop();
        // The child process ends here even if other threads are still running.
        System.exit(0);
    }

    public interface Action {
        void run() throws Exception;
    }

    public static String capture(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush in UTF-8, so everything printed lands in the buffer before it is read.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (InvocationTargetException e) {
            // Reflective calls wrap the game's exceptions, so this unwraps them and the test sees
            // the real cause.
            throw (Exception) e.getCause();
        } finally {
            System.setOut(original);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // The captured text is still printed to the real stdout after it is restored.
        original.print(text);
        return text;
    }
}
