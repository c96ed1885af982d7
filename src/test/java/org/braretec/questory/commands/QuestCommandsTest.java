/*
 * Writes two quest files before starting a HostServer, then types player commands ("as <name>
 * ...") and console commands, checking prefixed chat lines and the saved progress files. q_hunter
 * depends on q_wood, which lets the tests cover both a quest that can be completed and one blocked
 * by a dependency. Each test uses its own player on the shared server, so one player's progress
 * never reaches another test's assertions.
 */
package org.braretec.questory.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The quest commands typed by players and the console, on quests written to the game folder. */
class QuestCommandsTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        // The quest files are written before HostServer is built because the first test uses them
        // without a reload.
        Path quests = Files.createDirectories(dir.resolve("data/questory/quests"));
        Files.writeString(quests.resolve("q_wood.json"), """
            {"id":"q_wood","title":"Timber","description":"Gather logs.","requirements":[
             {"type":"item_obtain","item":"minecraft:oak_log","count":4},{"type":"item_craft","item":"minecraft:crafting_table"}],
             "rewards":[{"type":"item","item":"minecraft:stone_axe","count":1},{"type":"xp","amount":50}]}""");
        Files.writeString(quests.resolve("q_hunter.json"), """
            {"id":"q_hunter","title":"Night Watch","description":"Slay zombies.","dependencies":["q_wood"],"requirements":[
             {"type":"entity_kill","entity":"minecraft:zombie","count":2},
             {"type":"command","requirement_id":"talk_elder","description":"Talk to the elder"}],
             "rewards":[{"type":"xp_levels","levels":2},{"type":"title","title":"Watchman"}]}""");
        server = new HostServer(dir);
    }

    @Test
    void listInfoProgressComplete() throws Exception {
        // The complete attempt comes before any items are held, so it must fail. Then 4 logs meet
        // the count of 4, and one crafted table meets the craft requirement, which gives no count.
        String out = server.type("join Alice", "as Alice questify list", "as Alice questify complete q_wood",
                "give Alice minecraft:oak_log 4", "craft Alice minecraft:crafting_table 1");
        // "[ ]" marks a quest that is not yet completed; the total counts both boot quests.
        assertTrue(out.contains("[Alice] [ ] Timber (q_wood)") && out.contains("[Alice] Total: 2 quests"), out);
        assertTrue(out.contains("[Alice] Cannot complete quest: q_wood"), out);

        out = server.type("as Alice questify info q_wood", "as Alice questify progress", "as Alice questify complete q_wood");
        assertTrue(out.contains("[Alice]   - 4/4 Oak Log") && out.contains("[Alice] Status: Ready to complete!"), out);
        // Progress counts 0 of the 2 quests done with one ready; completing q_wood then announces
        // the dependent q_hunter.
        assertTrue(out.contains("[Alice] Completed: 0/2") && out.contains("[Alice] Ready to complete (1):"), out);
        assertTrue(out.contains("[Alice] Quest completed: Timber") && out.contains("New Quest Available: Night Watch"), out);
        // Completion writes progress under the world's data folder; the check scans every file
        // there rather than naming Alice's.
        try (var files = Files.list(dir.resolve("world/data/questory/questory_progress"))) {
            assertTrue(files.anyMatch(p -> read(p).contains("\"q_wood_q_wood_reward_0\"")));
        }
    }

    @Test
    void trackResetUnknownIdAndConsoleCommands() throws Exception {
        // Bob is opped before tracking. Two kills meet the count of 2 and the command entry meets
        // talk_elder, yet info must still report unmet dependencies because Bob never completed
        // q_wood.
        String out = server.type("join Bob", "op Bob", "as Bob questify track kill \"minecraft:zombie\"",
                "as Bob questify track kill \"minecraft:zombie\"", "as Bob questify track command talk_elder",
                "as Bob questify info q_hunter");
        assertTrue(out.contains("[Bob] Tracked progress: command - talk_elder"), out);
        assertTrue(out.contains("[Bob]   - Kill 2/2 minecraft:zombie") && out.contains("[Bob]   - ✓ Talk to the elder"), out);
        assertTrue(out.contains("[Bob] Status: Requirements met, but dependencies not satisfied"), out);

        // Reset must return the tracked kills to 0/2; an unknown id answers "Quest not found".
        out = server.type("as Bob questify reset q_hunter", "as Bob questify info q_hunter", "as Bob questify info nope");
        assertTrue(out.contains("[Bob] Quest reset: q_hunter") && out.contains("[Bob]   - Kill 0/2 minecraft:zombie"), out);
        assertTrue(out.contains("[Bob] Quest not found: nope"), out);

        // From the console, reload and validate work, while list needs a player and is refused.
        out = server.type("questify reload", "questify validate", "questify list");
        assertTrue(out.contains("[console] Reloaded quest system"), out);
        assertTrue(out.contains("[console] Total Quests: 2") && out.contains("[console] Valid: 2"), out);
        assertTrue(out.contains("[console] A player is required to run this command here"), out);
    }

    @Test
    void reloadReadsEditedQuestFilesAndSyncsOnlinePlayers() throws Exception {
        Path file = dir.resolve("data/questory/quests/q_ore.json");
        Files.writeString(file, "{\"id\":\"q_ore\",\"title\":\"Ore\",\"description\":\"\",\"group\":\"mining\",\"requirements\":[]}");
        server.type("join Cara", "questify reload");
        // The title is rewritten after the first reload, so the second reload must pick up the
        // edit and push it to Cara, who is online.
        Files.writeString(file, "{\"id\":\"q_ore\",\"title\":\"Deep Ore\",\"description\":\"\",\"group\":\"mining\",\"requirements\":[]}");
        String out = server.type("questify reload", "as Cara questify info q_ore");
        // The reload must leave the file where it was written, not copy it into a folder named
        // after its group.
        boolean forked = Files.exists(dir.resolve("data/questory/quests/mining/q_ore.json"));
        // Cleanup runs before the assertions, so the quest set returns to the two boot quests even
        // when a check fails; the console count of 2 in another test depends on that.
        Files.delete(file);
        server.type("questify reload");
        assertTrue(out.contains("[Cara] (packet) QuestSyncPacket") && out.contains("[Cara] === Deep Ore ==="), out);
        assertFalse(forked);
    }

    /**
     * Files.readString throws a checked IOException, which the anyMatch predicate cannot throw, so
     * an unreadable file reads as "" and simply does not match.
     */
    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }
}
