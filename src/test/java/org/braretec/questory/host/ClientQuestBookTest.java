/*
 * Starts a singleplayer HostClient whose world config points telemetry at a local backend, then
 * drives the quest book with key, click, drag and give lines. Each "screen" line prints the drawn
 * frame. The helpers read the positions of drawn text from that output and turn them into click
 * lines, so clicks follow the layout rather than fixed coordinates.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Singleplayer quest book: its keys (behind the consent gate, run against the telemetry stand-in), checkmarks,
 * Complete and Complete All, the pinned quest on the HUD following server-side progress. */
class ClientQuestBookTest {
    @TempDir
    Path dir;

    @Test
    void questBookKeysCheckmarksCompleteAndHud() throws Exception {
        // The trailing brace closes the JSON object that telemetryConfig opens.
        HostClient.writeWorld(dir, HostClient.telemetryConfig(HostClient.startTelemetry()) + "}");
        HostClient client = new HostClient(dir);

        String out = client.openQuestBook();
        assertTrue(out.contains("widget class_4185 \"Advanced\""), out);

        // The frame printed by this call is what node parses to find where Gather Wood is drawn; T
        // then pins the selected quest.
        out = client.type("key EQUAL", "key EQUAL", "key EQUAL", "key C", "screen");
        out = client.type(node(out, "Gather Wood"), "key T", "screen");
        assertTrue(out.contains("Zoom: 15/60") && out.contains("\"Gather Wood\" at 592,36") && out.contains("Pinned to HUD"), out);
        out = client.type("drag 400 300 300 250 right", "screen");
        assertFalse(out.contains("\"Gather Wood\" at 350,238"), out);
        // F followed by one MINUS must land on zoom 1 of 60.
        out = client.type("key F", "key MINUS", "screen");
        assertTrue(out.contains("Zoom: 1/60"), out);

        // After the book closes, the HUD shows the pinned quest. The repeated screen lines give
        // the client frames in which to receive the server-side count of 2 of 3 logs.
        out = client.type("key ESCAPE", "give Player minecraft:oak_log 2", "screen", "screen", "screen", "screen");
        assertTrue(out.contains("[screen] none (HUD)") && out.contains("2/3 Oak Log"), out);

        out = client.type("key J", "click 5 100", "click \"Tasks\"", "key EQUAL", "key EQUAL", "key EQUAL", "key C", "screen");
        out = client.type(node(out, "Read the Guide"), "screen");
        // Both unchecked entries are clicked 5 pixels right of and below their text; checking both
        // completes Read the Guide.
        out = client.type(at(out, "✗ Rules", 5, 5), at(out, "✗ Spawn", 5, 5));
        assertTrue(out.contains("Quest Completed: Read the Guide"), out);

        out = client.type("give Player minecraft:oak_log 1", "kill Player minecraft:zombie", "kill Player minecraft:zombie",
            "click 5 100", "click \"Basics\"", "key EQUAL", "key EQUAL", "key EQUAL", "key C", "screen");
        // Complete Quest finishes only the selected quest, so Zombie Hunter, whose kills are
        // already met, stays open until Complete All.
        out = client.type(node(out, "Gather Wood"), "click \"Complete Quest\"");
        assertTrue(out.contains("Quest Completed: Gather Wood") && !out.contains("Quest Completed: Zombie Hunter"), out);
        out = client.type("click 300 400", "click \"Complete All\"");
        assertTrue(out.contains("Quest Completed: Zombie Hunter"), out);
    }

    /** A click at the last drawn text of the frame, moved by dx, dy. */
    private static String at(String out, String text, int dx, int dy) {
        // Uses the first match of the text followed by `" at x,y`. Pattern.quote keeps regex
        // characters in the text literal, and a missing text fails the test with the whole output
        // attached.
        Matcher m = Pattern.compile(Pattern.quote(text) + "\" at (\\d+),(\\d+)").matcher(out);
        assertTrue(m.find(), text + " in " + out);
        return "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
    }

    /** A click on the quest node whose title is drawn beneath it. */
    private static String node(String out, String title) {
        // The click sits 3 pixels right per title character and 13 above the text: "Gather Wood"
        // has 11 characters, giving +33, -13.
        return at(out, "text \"" + title, title.length() * 3, -13);
    }
}
