/*
 * Boots one dedicated server for the whole class on a shared temporary folder holding six quests
 * written before boot, and joins Alice once. Each test then types commands for a different quest
 * and reads the printed output for its completion line. Because the server and Alice's progress
 * are static and shared, any quest a test drives stays done for the rest of the class.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items, tags, crafting, kills, advancements and stats a player gets advance their quests. */
class PlayProgressTest {
    @TempDir
    static Path dir;
    static HostServer server;

    /**
     * Passes empty dependencies and rewards, so each quest here is unlocked from the start and
     * grants nothing; requirements is a comma-joined list of JSON objects placed inside the array.
     */
    static void quest(String id, String title, String requirements) throws Exception {
        HostServer.quest(dir, id, title, "", requirements, "");
    }

    @BeforeAll
    static void boot() throws Exception {
        // Gatherer needs both parts: 3 iron ingots and 2 items of any kind tagged as logs.
        quest("q_items", "Gatherer", "{\"type\":\"item_obtain\",\"item\":\"minecraft:iron_ingot\",\"count\":3},"
            + "{\"type\":\"item_tag\",\"tag\":\"#minecraft:logs\",\"count\":2}");
        quest("q_craft", "Carpenter", "{\"type\":\"item_craft\",\"item\":\"minecraft:crafting_table\",\"count\":2}");
        quest("q_kill", "Hunter", "{\"type\":\"entity_kill\",\"entity\":\"minecraft:zombie\",\"count\":3}");
        quest("q_trigger", "Archer", "{\"type\":\"generic_trigger\",\"trigger\":\"minecraft:player_killed_entity\","
            + "\"conditions\":{\"entity\":{\"type\":\"minecraft:skeleton\"}}}");
        quest("q_adv", "Miner", "{\"type\":\"advancement\",\"advancement\":\"minecraft:story/mine_stone\"}");
        quest("q_stat", "Jumper", "{\"type\":\"statistic\",\"statistic\":\"minecraft:jump\",\"value\":5}");
        server = new HostServer(dir);
        String out = server.type("join Alice");
        // Six quests were written and none has dependencies, so all six are announced on join.
        assertTrue(out.contains("[Alice] New Quests Available: 6"), out);
    }

    @Test
    void inventoryScanCountsItemsAndTags() throws Exception {
        // After 3 ingots and one oak log, the tag count is 1 of 2; the birch log brings it to 2,
        // showing different log items add up under one tag. The tick(10) calls let the inventory
        // be scanned.
        String out = server.type("give Alice minecraft:iron_ingot 3", "give Alice minecraft:oak_log 1") + server.tick(10);
        assertFalse(out.contains("Quest Complete: Gatherer"), out);
        out = server.type("give Alice minecraft:birch_log 1") + server.tick(10);
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Gatherer"), out);
    }

    @Test
    void craftingFromResultSlot() throws Exception {
        String out = server.type("craft Alice minecraft:crafting_table 2");
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Carpenter"), out);
    }

    @Test
    void killsAndManualTracking() throws Exception {
        // Two zombie kills fall short of Hunter's 3, while the single skeleton kill matches
        // Archer's trigger condition.
        String out = server.type("kill Alice minecraft:zombie", "kill Alice minecraft:skeleton", "kill Alice minecraft:zombie");
        assertFalse(out.contains("Quest Complete: Hunter"), out);
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Archer"), out);
        // Alice is opped before commands are run as her; the manually tracked kill adds to the 2
        // real ones, reaching 3.
        out = server.type("op Alice", "as Alice questify track kill \"minecraft:zombie\"", "as Alice questify info q_kill");
        assertTrue(out.contains("Tracked progress: kill - minecraft:zombie") && out.contains("Status: Ready to complete"), out);
    }

    @Test
    void advancementAward() throws Exception {
        String out = server.type("advancement Alice minecraft:story/mine_stone");
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Miner"), out);
    }

    @Test
    void statisticAward() throws Exception {
        // 3 of the 5 jumps leaves Jumper open; 2 more reach exactly 5.
        String out = server.type("stat Alice minecraft:jump 3");
        assertFalse(out.contains("Quest Complete: Jumper"), out);
        out = server.type("stat Alice minecraft:jump 2");
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Jumper"), out);
    }
}
