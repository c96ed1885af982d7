package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The UI scale warning at GUI scale 3, auto-save settings (interval) and history (of the auto-saves that follow), the
 * close confirmation on closing with an unsaved edit (Discard, confirmed twice, sends nothing); then the mistakes the editor checks before
 * sending: an empty quest id and a dependency cycle, which Save All then counts as failed and keeps unsaved. */
class QuestEditorSettingsTest {
    @TempDir
    Path dir;

    @Test
    void scaleWarningSettingsAutoSaveCloseAndChecks() throws Exception {
        Files.createDirectories(dir);
        // GUI scale 3 in options.txt makes the editor open with the UI scale popup.
        Files.writeString(dir.resolve("options.txt"), "guiScale:3\n");
        HostClient client = QuestEditorTest.openEditor(dir);
        String out = client.type("screen");
        assertTrue(out.contains("UiScalePopupScreen") && out.contains("\"Open Video Settings\""), out);

        out = client.type("click \"Continue\"", "click \"⚙\"", "click \"⚙ Auto-Save Configuration\"", "click \"Interval\"",
            "key ctrl+A", "type 5", "click \"Save\"", "screen");
        assertTrue(out.contains("Auto-save configuration saved") && out.contains("Interval: 5s"), out);
        out = client.type("click \"Close\"", "click \"Gather Wood\"", "screen");
        client.type(QuestEditorTest.field(out, "Title:", "Chop Wood"));
        // 5.5 s is longer than the 5 s interval saved above, so at least one auto-save runs.
        Thread.sleep(5500);
        out = client.type("screen", "click \"⚙\"", "click \"📜 View Auto-Save History\"", "screen");
        assertTrue(out.contains("QuestEditorScreen | auto"), out);

        out = client.type("click \"Close\"", "click \"Close\"", "key ESCAPE", "screen");
        assertTrue(out.contains("CloseConfirmationDialog") && out.contains("Quest: Chop Wood"), out);
        // Discard takes a second click ("Confirm?") before it closes without saving.
        out = client.type("click \"Discard\"", "click \"Confirm?\"", "screen");
        assertTrue(out.contains("AdvancedEditorMenuScreen") && !out.contains("Saved quest"), out);
        // The discarded title never reached the quest file.
        assertFalse(Files.readString(dir.resolve("data/questory/quests/wood.json")).contains("Chop Wood"));

        out = client.type("click \"Quest Editor\"", "click \"Zombie Hunter\"", "screen");
        // The ID field is cleared, leaving an empty quest id.
        out = client.type(QuestEditorTest.at(out, "ID:", 130, -8), "key ctrl+A", "key BACKSPACE", "click \"Save\"", "screen");
        assertTrue(out.contains("Field validation failed: 1 error(s)") && !out.contains("Saved quest"), out);
        out = client.type("click \"Gather Wood\"", "click \"Dependencies\"", "screen");
        // zombies already depends on wood, so adding Zombie Hunter to wood closes a cycle.
        out = client.type(QuestEditorTest.at(out, "Zombie Hunter", 10, 3), "click \"Add Selected →\"", "click \"Save\"", "screen");
        assertTrue(out.contains("Quest has circular dependency") && !out.contains("Saved quest"), out);
        // The cycled quest counts as failed and stays unsaved, so the button still shows one
        // pending quest.
        out = client.type("click \"Save All (1)\"", "screen");
        assertTrue(out.contains("1 failed") && out.contains("\"Save All (1)\"") && !out.contains("Saved quest"), out);
    }
}
