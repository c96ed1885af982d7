/*
 * Writes a small FTB Quests folder in FTB's own SNBT layout into a temporary server folder. It
 * imports that folder through the console and checks the quest list and the files written under
 * data/questory. It then plays both quests, and finally removes them with ftb-clean. The steps
 * must run in this order on one server, because each check depends on the state the earlier
 * commands left: import, play, a failing import of a wrong path, then cleanup.
 */
package org.braretec.questory.importer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Import of an FTB Quests folder written as FTB writes it (no commas, keys in alphabetical order), ftb-clean. */
class FtbImportTest {
    @TempDir
    Path dir;

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void importListsPlaysAndCleans() throws Exception {
        Path quests = dir.resolve("config/ftbquests/quests");
        Files.createDirectories(quests.resolve("chapters"));
        // The group id 4A1B is the one the chapter's group field points at, which is how the
        // Basics group reaches group_tree.json.
        Files.writeString(quests.resolve("chapter_groups.snbt"),
                "{\n\tchapter_groups: [\n\t\t{\n\t\t\tid: \"4A1B\"\n\t\t\ttitle: \"Basics\"\n\t\t}\n\t]\n}\n");
        // Two quests. 2B3C needs 4 oak logs and rewards 50 XP and 2 apples. 6F70 depends on 2B3C
        // and asks for 2 zombie kills plus a checkmark. Values such as 4L and 0.0d are SNBT typed
        // numbers, and entries are separated only by newlines or spaces.
        Files.writeString(quests.resolve("chapters/getting_started.snbt"), String.join("\n", "{",
                "\tgroup: \"4A1B\"", "\ticon: \"minecraft:oak_log\"", "\tid: \"1A2B\"", "\tquests: [", "\t\t{", "\t\t\tid: \"2B3C\"",
                "\t\t\ttasks: [{", "\t\t\t\tid: \"3C4D\"", "\t\t\t\titem: \"minecraft:oak_log\"", "\t\t\t\ttype: \"item\"",
                "\t\t\t\tcount: 4L", "\t\t\t}]", "\t\t\trewards: [", "\t\t\t\t{ id: \"4D5E\" type: \"xp\" xp: 50 }",
                "\t\t\t\t{ id: \"5E6F\" type: \"item\" item: \"minecraft:apple\" count: 2 }", "\t\t\t]",
                "\t\t\ttitle: \"Chop Wood\"", "\t\t\tx: 0.0d", "\t\t}", "\t\t{", "\t\t\tdependencies: [\"2B3C\"]",
                "\t\t\tid: \"6F70\"", "\t\t\ttasks: [", "\t\t\t\t{ id: \"7081\" type: \"kill\" entity: \"minecraft:zombie\" value: 2L }",
                "\t\t\t\t{ id: \"8192\" type: \"checkmark\" title: \"Ready\" }", "\t\t\t]",
                "\t\t\trewards: [{ id: \"9203\" type: \"command\" command: \"/say hello\" }]",
                "\t\t\ttitle: \"Fight Back\"", "\t\t}", "\t]", "\ttitle: \"Getting Started\"", "}", ""));
        HostServer server = new HostServer(dir);

        String out = server.type("join Alice", "questify import ftb", "as Alice questify list");
        assertTrue(out.contains("[console] Auto-detected FTB Quests at: " + dir.resolve("config/ftbquests")), out);
        assertTrue(out.contains("[console] Successfully imported 2 quests!"), out);
        assertTrue(out.contains("[console] Synced to 1 connected player(s)"), out);
        // Imported ids are the FTB hex id lowercased with ftb_ in front, so 2B3C becomes ftb_2b3c.
        assertTrue(out.contains("[Alice] [ ] Chop Wood (ftb_2b3c)") && out.contains("[Alice] [ ] Fight Back (ftb_6f70)"), out);
        Path data = dir.resolve("data/questory");
        // The quest file sits in a folder named after the chapter title and keeps its dependency
        // as the imported id.
        assertTrue(Files.readString(data.resolve("quests/Getting Started/ftb_6f70.json")).contains("\"ftb_2b3c\""));
        assertTrue(Files.readString(data.resolve("group_tree.json")).contains("\"Basics\""));
        assertTrue(Files.exists(data.resolve("chapters/Getting_Started.json")));

        // Completing ftb_2b3c unlocks Fight Back, and the two kills after it fill its 2-kill task.
        out = server.type("give Alice minecraft:oak_log 4", "as Alice questify complete ftb_2b3c",
                "kill Alice minecraft:zombie", "kill Alice minecraft:zombie", "as Alice questify info ftb_6f70");
        assertTrue(out.contains("[Alice]   ✓ 50 XP Points") && out.contains("[Alice]   ✓ 2x minecraft:apple"), out);
        assertTrue(out.contains("[Alice] New Quest Available: Fight Back"), out);
        assertTrue(out.contains("[Alice]   - Kill 2/2 minecraft:zombie"), out);

        // Pointing the import at the config folder instead of config/ftbquests is expected to
        // fail; the clean that follows still removes both imported quests.
        out = server.type("questify import ftb " + dir.resolve("config"), "questify import ftb-clean", "as Alice questify list");
        assertTrue(out.contains("[console] Import failed! Check console for details."), out);
        assertTrue(out.contains("[console] Removed 2 imported FTB quests"), out);
        assertFalse(out.contains("ftb_2b3c"), out);
    }
}
