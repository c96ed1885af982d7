/*
 * Checks the storage console commands against one shared host server using the JSON backend. Setup
 * creates a player, a team and one completed quest. Later tests look for these in migration
 * counts, export files, backup zip entries and the health report. Player progress is expected
 * under world/data/questory, and team and backup data under data/questory. The import test adds a
 * second player to the same server, so the tests share state.
 */
package org.braretec.questory.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** `/questify storage info|migrate|export|import|backup|verify` on the JSON backend, with player
 * progress in the world's data folder and teams in the global one. */
class StorageCommandsTest {
    @TempDir
    static Path dir;
    static HostServer server;
    /** Alice's progress file: the offline player's UUID, as the server gives it. */
    static final String ALICE = "player_" + UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)) + ".json";

    @BeforeAll
    static void start() throws Exception {
        server = new HostServer(dir);
        // Completing quest_get_wood gives progress worth migrating and exporting, and the team
        // gives one team to migrate.
        server.type("join Alice", "as Alice questify team create Reds", "give Alice minecraft:oak_log 1",
            "as Alice questify complete quest_get_wood");
    }

    @Test
    void infoShowsTheBackend() throws Exception {
        String out = server.type("questify storage info");
        assertTrue(out.contains("[console] Current Backend: JSON") && out.contains("Storage: File-based JSON"), out);
    }

    @Test
    void migrateCopiesProgressAndTeamsToTheTargetButNotToTheTypeInUse() throws Exception {
        String out = server.type("questify storage migrate json");
        assertTrue(out.contains("[console] Already using json backend!"), out);
        // The check only requires a non-zero player count. The database file is expected in both
        // the global and the world data folder, matching where teams and progress are kept.
        out = server.type("questify storage migrate sqlite");
        assertTrue(out.contains("[console] Starting migration of ") && !out.contains("migration of 0 players"), out);
        assertTrue(out.contains("[console] ✓ Successfully migrated 1 teams"), out);
        assertTrue(out.contains("storageType to 'sqlite' and restart"), out);
        assertTrue(Files.exists(dir.resolve("data/questory/questory.db")));
        assertTrue(Files.exists(dir.resolve("world/data/questory/questory.db")));
    }

    @Test
    void exportWritesProgressAndTeamFiles() throws Exception {
        Path target = dir.resolve("export");
        String out = server.type("questify storage export " + target);
        assertTrue(out.contains("[console] Data exported successfully to: " + target), out);
        try (var files = Files.list(target.resolve("teams"))) {
            assertTrue(files.anyMatch(p -> p.toString().endsWith(".json")));
        }
        // The exported progress file has the same UUID-based name as on disk.
        assertTrue(Files.readString(target.resolve("player_progress/" + ALICE)).contains("quest_get_wood"));
    }

    @Test
    void importReadsProgressIntoTheBackend() throws Exception {
        Path source = dir.resolve("import");
        // This fixed UUID both fills the playerId field and names the progress file that is
        // written. The source file name bob.json plays no part in the result.
        String uuid = "00000000-0000-0000-0000-00000000000b";
        Files.createDirectories(source.resolve("teams"));
        Files.createDirectories(source.resolve("player_progress"));
        Files.writeString(source.resolve("player_progress/bob.json"),
            "{\"playerId\":\"" + uuid + "\",\"completed\":[\"quest_get_wood\"]}");
        String out = server.type("questify storage import " + source);
        assertTrue(out.contains("[console] Data imported successfully from: " + source), out);
        assertTrue(Files.readString(dir.resolve("world/data/questory/questory_progress/player_" + uuid + ".json"))
            .contains("quest_get_wood"));
    }

    @Test
    void backupZipsTheData() throws Exception {
        String out = server.type("questify storage backup");
        assertTrue(out.contains("[console] Backup created: questory_json_backup_"), out);
        Path zip;
        try (var files = Files.list(dir.resolve("data/questory/questory_backups"))) {
            // The zip is found by extension, since only the start of its name appears in the
            // output.
            zip = files.filter(p -> p.toString().endsWith(".zip")).findFirst().orElseThrow();
        }
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // Progress sits in the zip under questory_progress/ with the same file name as on
            // disk.
            assertTrue(file.getEntry("questory_progress/" + ALICE) != null);
        }
    }

    @Test
    void verifyReportsBothBackendsHealthy() throws Exception {
        String out = server.type("questify storage verify");
        assertTrue(out.contains("Player Progress Backend: ✓ Healthy") && out.contains("Team Storage Backend: ✓ Healthy"), out);
    }
}
