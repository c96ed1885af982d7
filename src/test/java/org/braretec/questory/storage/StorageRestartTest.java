/*
 * Checks that a player's completed quest, its completion time and a team survive a server restart,
 * for each storage backend. Each helper writes the config, runs one server life through
 * `HostServer.inNewJvm` to make progress, then a second life to read it back. MySQL cases are
 * skipped when nothing listens on port 3306.
 */
package org.braretec.questory.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Progress (with its completion times) and a team are saved and loaded again across a restart (each server life in its own JVM) with
 * storageType json, sqlite and mysql; a MySQL server that refuses the login falls back to JSON. The MySQL tests need
 * the MariaDB server that .ci/run starts (database questory, user questory_user, password questory_pass).
 */
class StorageRestartTest {
    /**
     * Has no password line. Each test appends the right or a wrong password, plus a table prefix
     * for the runs that need one.
     */
    private static final String MYSQL = "storageType: mysql\nmysqlHost: 127.0.0.1\nmysqlPort: 3306\n"
        + "mysqlDatabase: questory\nmysqlUsername: questory_user\n";

    @TempDir
    Path dir;

    private String restart(String config) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Replaces any earlier config, so each run uses only the backend passed in `config`.
        Files.writeString(dir.resolve("config/questory-common.hjson"), "{\nconfigVersion: \"1.2.0\"\n" + config + "}\n");
        // The first life gives the log needed for `quest_get_wood` and completes it, then creates
        // team `Reds`.
        String first = HostServer.inNewJvm(dir, "join Alice", "give Alice minecraft:oak_log 1",
            "as Alice questify complete quest_get_wood", "as Alice questify team create Reds");
        assertTrue(first.contains("[Alice] Quest completed: Getting Started"), first);
        // The second life must report the quest as done and the team's name, which can only come
        // from storage. It also exports the stored data to `exp`.
        String second = HostServer.inNewJvm(dir, "join Alice", "as Alice questify list", "as Alice questify team info",
            "questify storage export " + dir.resolve("exp"));
        assertTrue(second.contains("[Alice] [✓] Getting Started (quest_get_wood)"), second);
        assertTrue(second.contains("[Alice] §eName: §fReds"), second);
        try (var files = Files.list(dir.resolve("exp/player_progress"))) {
            String exported = Files.readString(files.findFirst().orElseThrow());
            // `(?s)` lets `.` cross the export's line breaks. A digit run is required because the
            // completion time varies between runs.
            assertTrue(exported.matches("(?s).*\"completionTimes\": \\{\\s*\"quest_get_wood\": \\d+.*"), exported);
        }
        // Both logs are returned so callers can look for backend messages from either life.
        return first + second;
    }

    /** A quest reset after some progress was saved stays reset across a restart. */
    private void resetProgressStaysReset(String config) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/questory-common.hjson"), "{\nconfigVersion: \"1.2.0\"\n" + config + "}\n");
        // `createDirectories` returns the folder, so the quest file is written straight into it.
        // The quest needs three zombie kills.
        Files.writeString(Files.createDirectories(dir.resolve("data/questory/quests")).resolve("q_hunt.json"),
            "{\"id\": \"q_hunt\", \"title\": \"Hunt\", \"description\": \"\", \"group\": \"default\", \"requirements\":"
                + " [{\"type\": \"entity_kill\", \"entity\": \"minecraft:zombie\", \"count\": 3}], \"rewards\": []}");
        HostServer.inNewJvm(dir, "join Alice", "op Alice", "kill Alice minecraft:zombie", "as Alice questify reset q_hunt");
        // After one kill and a reset in the first life, the second must show `0/3`, so the kill's
        // progress was not reloaded.
        String out = HostServer.inNewJvm(dir, "join Alice", "as Alice questify info q_hunt");
        assertTrue(out.contains("[Alice]   - Kill 0/3 minecraft:zombie"), out);
    }

    private static void assumeMysqlServer() {
        boolean reachable;
        try (Socket socket = new Socket()) {
            // Waits at most 1000 ms. Any failure, including a refused connection, counts as
            // unreachable.
            socket.connect(new InetSocketAddress("127.0.0.1", 3306), 1000);
            reachable = true;
        } catch (Exception e) {
            reachable = false;
        }
        // `assumeTrue` marks the test skipped instead of failed.
        assumeTrue(reachable, "MySQL tests skipped: no MariaDB/MySQL server on 127.0.0.1:3306 (.ci/run starts one)");
    }

    @Test
    void jsonKeepsProgressAndTeamsAcrossRestart() throws Exception {
        restart("storageType: json\n");
        try (var files = Files.list(dir.resolve("world/data/questory/questory_progress"))) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("player_")));
        }
        try (var files = Files.list(dir.resolve("data/questory/teams"))) {
            assertTrue(files.anyMatch(p -> p.toString().endsWith(".json")));
        }
    }

    @Test
    void sqliteKeepsProgressAndTeamsAcrossRestart() throws Exception {
        String out = restart("storageType: sqlite\n");
        assertTrue(out.contains("SQLite player progress backend connected: " + dir.resolve("world/data/questory/questory.db")), out);
        assertFalse(out.contains("Falling back to JSON"), out);
    }

    @Test
    void mysqlKeepsProgressAndTeamsAcrossRestart() throws Exception {
        assumeMysqlServer();
        // A prefix built from the current time gives each run fresh tables in the shared
        // `questory` database.
        String out = restart(MYSQL + "mysqlPassword: questory_pass\nmysqlTablePrefix: t" + System.currentTimeMillis() + "_\n");
        assertTrue(out.contains("MySQL team storage backend connected"), out);
        assertFalse(out.contains("Falling back to JSON"), out);
    }

    @Test
    void sqliteAndMysqlForgetTheProgressOfAResetQuest() throws Exception {
        // SQLite runs before the MySQL check, so it still runs when MySQL is absent.
        resetProgressStaysReset("storageType: sqlite\n");
        assumeMysqlServer();
        resetProgressStaysReset(MYSQL + "mysqlPassword: questory_pass\nmysqlTablePrefix: r" + System.currentTimeMillis() + "_\n");
    }

    @Test
    void mysqlRefusingTheLoginFallsBackToJson() throws Exception {
        assumeMysqlServer();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/questory-common.hjson"),
            "{\nconfigVersion: \"1.2.0\"\n" + MYSQL + "mysqlPassword: wrong\n}\n");
        String out = HostServer.inNewJvm(dir, "join Alice", "give Alice minecraft:oak_log 1");
        // With the wrong password the server must log the refusal and switch to JSON. It must
        // still complete the quest, with progress written to the JSON folder.
        assertTrue(out.contains("Access denied"), out);
        assertTrue(out.contains("Falling back to JSON team storage backend"), out);
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Getting Started"), out);
        assertTrue(Files.isDirectory(dir.resolve("world/data/questory/questory_progress")));
    }
}
