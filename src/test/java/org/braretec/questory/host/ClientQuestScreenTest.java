/*
 * Starts a singleplayer HostClient with an empty world config, checks the sync lines logged at
 * join, then opens QuestScreen with /questify gui and follows Gather Wood from filter and search
 * to completion, reading each frame printed by "screen".
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Singleplayer: the synced data reaches the client on join; `/questify gui` opens QuestScreen with filter, search,
 * details, server-side progress and Complete. */
class ClientQuestScreenTest {
    @TempDir
    Path dir;

    @Test
    void joinSyncsAndQuestScreenFollowsProgress() throws Exception {
        HostClient.writeWorld(dir, "{}");
        HostClient client = new HostClient(dir);
        String out = client.started;
        // client.started holds the startup output. Each sync line is checked on its own, so a
        // failure names the one that is missing.
        for (String synced : new String[] {"Synced 3 quests", "Synced progress", "Synced chapter data entries: 2",
            "Synced daily meta", "Synced group tree: 1", "Team data synced: no team"}) {
            assertTrue(out.contains("[Questory Client] " + synced), synced + " in " + out);
        }

        // The "tasks" filter must show Read the Guide and hide Gather Wood.
        out = client.type("/questify gui", "click \"tasks\"", "screen");
        assertTrue(out.contains("[screen] org.braretec.questory.client.gui.QuestScreen"), out);
        assertTrue(out.contains("\"Read the Guide\"") && !out.contains("\"Gather Wood\""), out);

        // "All" clears the filter before the search narrows the list to Gather Wood alone.
        out = client.type("click \"All\"", "click \"Search\"", "type Wood", "screen");
        assertTrue(out.contains("\"Gather Wood\"") && !out.contains("\"Zombie Hunter\""), out);
        // Items are granted on the server after the details are open, and the same screen must
        // show the new count without being reopened.
        out = client.type("click \"Gather Wood\"", "give Player minecraft:oak_log 3", "screen");
        assertTrue(out.contains("✓ 3/3 Oak Log") && out.contains("Status: Ready to complete!"), out);
        out = client.type("click \"Complete\"", "screen");
        assertTrue(out.contains("Quest Completed: Gather Wood") && out.contains("Status: ✓ Completed"), out);
        // No frame drawn during the run may report a failure.
        assertFalse(out.contains("Frame failed"), out);
    }
}
