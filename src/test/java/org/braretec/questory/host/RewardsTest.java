/*
 * Writes four quests before boot, then runs two ordered tests on one shared server. The first test
 * claims a quest by command and checks that each of its rewards prints its effect, including
 * rewards that finish other quests. The second test edits the config on disk and reloads it, so it
 * relies on the config the server wrote at start. @Order keeps the command claim ahead of the
 * switch to automatic completion.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A quest completes (by command, then automatically), its rewards reach the player, and its dependent unlocks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RewardsTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        // Two diamonds satisfy q_shiny's requirement, and the command reward tracks first_done,
        // which is q_bonus's requirement, so claiming q_first finishes both.
        HostServer.quest(dir, "q_first", "First Steps", "", "{\"type\":\"item_obtain\",\"item\":\"minecraft:oak_log\",\"count\":1}",
            "{\"type\":\"item\",\"item\":\"minecraft:diamond\",\"count\":2},{\"type\":\"xp\",\"amount\":50},"
            + "{\"type\":\"xp_levels\",\"levels\":3},{\"type\":\"command\",\"command\":\"questify track command first_done\"},"
            + "{\"type\":\"title\",\"title\":\"Well done\",\"subtitle\":\"Rewards in\"},"
            + "{\"type\":\"advancement\",\"advancement\":\"minecraft:story/smelt_iron\"},{\"type\":\"stage\",\"stage\":\"steel\"}");
        // q_shiny depends on q_first, so it stays locked until q_first is claimed. That leaves 3
        // quests announced on join: q_first, q_bonus and q_auto.
        HostServer.quest(dir, "q_shiny", "Shiny", "\"q_first\"", "{\"type\":\"item_obtain\",\"item\":\"minecraft:diamond\",\"count\":2}", "");
        HostServer.quest(dir, "q_bonus", "Bonus", "", "{\"type\":\"command\",\"requirement_id\":\"first_done\"}", "");
        HostServer.quest(dir, "q_auto", "Auto", "", "{\"type\":\"item_obtain\",\"item\":\"minecraft:stick\",\"count\":1}",
            "{\"type\":\"xp_levels\",\"levels\":1}");
        server = new HostServer(dir);
    }

    @Test
    @Order(1)
    void claimByCommandGrantsRewardsAndUnlocksDependent() throws Exception {
        String out = server.type("join Alice", "give Alice minecraft:oak_log 1") + server.tick(10);
        assertTrue(out.contains("[Alice] New Quests Available: 3") && out.contains("[Alice] ✓ Quest Complete: First Steps"), out);
        // The earlier "Quest Complete" line only marks the requirements as met; with automatic
        // completion off, the claim has to be typed.
        out = server.type("as Alice questify complete q_first") + server.tick(10);
        // The 50 points give level 4, and the 3 reward levels then bring it to 7.
        for (String line : new String[] {"(xp) level 4, 50 points", "(xp) level 7", "Tracked progress: command - first_done",
                "(subtitle) Rewards in", "(title) Well done", "Advancement made: minecraft:story/smelt_iron",
                "GameStages mod required for stage reward: steel", "(title) First Steps", "(subtitle) Quest Complete!",
                "Quest Completed: First Steps", "New Quest Available: Shiny", "✓ Quest Complete: Shiny", "✓ Quest Complete: Bonus"}) {
            assertTrue(out.contains(line), line + " in\n" + out);
        }
    }

    @Test
    @Order(2)
    void autoCompleteWhenRequirementsMet() throws Exception {
        Path config = dir.resolve("config/questory-common.hjson");
        // If the config lacks this exact text, the replace changes nothing and the assertion below
        // fails.
        Files.writeString(config, Files.readString(config).replace("\"autoCompleteWhenRequirementsMet\": false",
            "\"autoCompleteWhenRequirementsMet\": true"));
        // Bob joins after the reload, so his stick triggers the automatic claim; the 1-level
        // reward shows as level 1.
        String out = server.type("questify config reload", "join Bob", "give Bob minecraft:stick 1") + server.tick(10);
        assertTrue(out.contains("[Bob] Quest Completed: Auto") && out.contains("[Bob] (xp) level 1"), out);
    }
}
