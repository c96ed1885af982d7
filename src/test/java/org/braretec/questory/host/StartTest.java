/*
 * Boots a server on an empty folder and checks that start writes the default config and the
 * example quest. It then drives that quest with Alice, stops the server, and looks for saved
 * progress JSON.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts in the server, writes its config and the example quest, ticks, and saves on stop. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startWritesConfigAndExampleQuestAndPlayProgresses() throws Exception {
        HostServer server = new HostServer(dir);
        assertTrue(Files.exists(dir.resolve("config/questory-common.hjson")));
        assertTrue(Files.exists(dir.resolve("data/questory/quests/quest_get_wood.json")));

        String out = server.type("join Alice", "give Alice minecraft:oak_log 1");
        assertTrue(out.contains("[Alice] New Quests Available: 1"), out);
        // Appended, so a failing assertion shows both the typed output and the tick output.
        out += server.tick(10);
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Getting Started"), out);

        out = server.type("as Alice questify complete quest_get_wood", "leave Alice");
        // The reward item is accepted under either its id or its display name.
        assertTrue(out.contains("stone_axe") || out.contains("Stone Axe"), out);
        server.stop();
        // The try block closes the walk stream; if the folder is missing, the walk throws instead
        // of returning false.
        try (var files = Files.walk(dir.resolve("world/data/questory"))) {
            assertTrue(files.anyMatch(p -> Files.isRegularFile(p) && p.toString().endsWith(".json")));
        }
    }
}
