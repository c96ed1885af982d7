/*
 * Drives one shared quest-book session through the singleplayer editors and checks both the screen
 * dump that `client.type` returns and the files each editor writes. The four tests run in a fixed
 * order and hand the same `client` from one to the next, so each relies on the screen the previous
 * one left. Chapters are saved under the temporary world folder. Themes and panels land under
 * `config/` in the working directory, which the final cleanup removes.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Singleplayer editors from the quest book: chapter art with its images (and their colour picker and editor) and quest
 * links, saved to the server; the theme editor ("Theme"); the theme designer saving the quest_details panel QuestScreen draws.
 * Themes and panels are written relative to the working directory (the game folder in the game, mod/ here). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientEditorsTest {
    @TempDir
    static Path dir;
    /**
     * Opened once in `openQuestBook`; every test types into it, so a test that fails halfway
     * leaves later tests on an unexpected screen.
     */
    static HostClient client;

    @BeforeAll
    static void openQuestBook() throws Exception {
        int port = HostClient.startTelemetry();
        HostClient.writeWorld(dir, HostClient.telemetryConfig(port) + "}");
        // Written after `writeWorld` because `Files.writeString` does not create folders, so the
        // chapters folder must already exist. The image's seven hover lines are what the fourth
        // test checks after saving.
        Files.writeString(dir.resolve("data/questory/chapters/Tasks.json"), "{\"id\":\"tasks\",\"title\":\"Tasks\",\"images\":[{\"image\":"
            + "\"minecraft:stone\",\"x\":1,\"y\":1,\"hover\":[\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\",\"h7\"]}]}");
        client = new HostClient(dir);
        client.openQuestBook();
    }

    @AfterAll
    static void removeWorkingDirFiles() throws Exception {
        // Only the Questory parts of the working-directory `config` folder are removed, because
        // the theme tests write there rather than in the temp folder.
        for (Path p : new Path[] {Path.of("config/questory"), Path.of("config/questory-common.hjson")}) {
            if (Files.exists(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    // Reverse path order puts children before their parents, so each directory is
                    // already empty when `File::delete` reaches it.
                    walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        // `File.delete` fails on a non-empty directory, so `config` is removed only if nothing
        // else was left in it.
        Path.of("config").toFile().delete();
    }

    @Test
    @Order(1)
    void chapterArtSavesImageAndLink() throws Exception {
        client.type("click \"Advanced\"", "click \"Chapter Art\"", "click 400 91", "key ctrl+A", "type Basics Art",
            "click \"Defaults\"", "click 430 85", "type circle", "click 430 111", "key ctrl+A", "type 1.5",
            "click \"Images\"", "click \"+ Add Image\"", "click \"Pick...\"", "click \"Hex\"", "key ctrl+A", "type #3366CC",
            "click \"Done\"", "click \"hover\"", "type A painted sky", "click \"Save\"");
        // The link dialog is saved first; its list entry must read `1. [LINK] → guide` before the
        // chapter itself is saved.
        String out = client.type("click \"Quest Links\"", "click \"+ Add Link\"", "click \"quest_id\"", "key ctrl+A",
            "type guide", "click \"Save\"", "screen");
        assertTrue(out.contains("\"1. [LINK] → guide\""), out);
        out = client.type("click \"Save\"", "screen");
        // The second Save writes the chapter. The sync count and the drawn title confirm that it
        // reached the server and the book.
        assertTrue(out.contains("[Player] Saved chapter: Basics Art") && out.contains("Synced chapter data entries: 3")
            && out.contains("text \"Basics Art\" at 10,50"), out);
        // The chapter file is named from the typed title, with the space replaced, and each field
        // typed in the tabs above must appear in it.
        String saved = Files.readString(dir.resolve("data/questory/chapters/Basics_Art.json"));
        for (String field : new String[] {"\"default_quest_shape\": \"circle\"", "\"default_quest_size\": 1.5",
            "\"color\": \"#3366CC\"", "\"A painted sky\"", "\"linked_quest\": \"guide\""}) {
            assertTrue(saved.contains(field), field + " in " + saved);
        }
        // Returns to the book so the next test can start with `click "Theme"`.
        client.type("click \"Close\"", "click \"Back\"");
    }

    @Test
    @Order(2)
    void themeEditorSavesLoadsAndTheBookDrawsWithIt() throws Exception {
        String out = client.type("click \"Theme\"", "click \"Colors\"", "click \"Search\"", "type text color",
            "scroll 700 300 -100", "scroll 700 300 8", "screen");
        // Finds the first drawn text starting with `Text Color` and clicks 6, 20 past it. Text at
        // 100,200 gives `click 106 220`, and the same string is reused for later clicks.
        String textColor = at(out, "text \"Text Color", 6, 20);
        // The colour control is clicked twice. The theme saved afterwards must record `text_color:
        // #FFFF0000`.
        client.type(textColor, textColor, "click \"Icons\"", "click \"Search\"", "key ctrl+A", "type lock icon",
            "scroll 700 300 -100");
        out = "";
        // Scrolls in steps of 4, at most ten times, until `Lock Icon` is on screen. Since `out`
        // starts empty, the loop always runs at least once, and if the label never appears `at`
        // fails with the last screen.
        for (int i = 0; i < 10 && !out.contains("\"Lock Icon\""); i++) {
            out = client.type("scroll 700 300 4", "screen");
        }
        out = client.type(at(out, "text \"Lock Icon", 6, 20), "type minecraft:barrier", "key ENTER", "click \"Theme Name\"",
            "key ctrl+A", "type questory_test_theme", "click \"Save Theme\"", "click \"Export JSON\"");
        assertTrue(out.contains("Theme saved: questory_test_theme.txt") && out.contains("Exported JSON: questory_test_theme.json"), out);
        // The theme file is read from the working directory, not the world folder.
        String theme = Files.readString(Path.of("config/questory/themes/questory_test_theme.txt"));
        assertTrue(theme.contains("text_color: #FFFF0000") && theme.contains("lock_icon: minecraft:barrier"), theme);

        // The Colors tab is searched and scrolled the same way as before, so the same `textColor`
        // click lands on the same control.
        out = client.type("click \"Colors\"", "click \"Search\"", "key ctrl+A", "type text color", "scroll 700 300 -100",
            "scroll 700 300 8", textColor, "click \"Import JSON\"", "screen");
        assertTrue(out.contains("Imported JSON: questory_test_theme.json") && out.contains("\"#FFFF0000\""), out);
        out = client.type(textColor, "click \"Load\"", "screen");
        assertTrue(out.contains("Loaded theme: questory_test_theme") && out.contains("\"#FFFF0000\""), out);
        // Reset must bring the text colour back to `#FFFFFFFF`. The Load that follows restores the
        // saved theme, so the book is drawn with it.
        out = client.type("click \"Reset\"", "screen");
        assertTrue(out.contains("\"#FFFFFFFF\"") && !out.contains("\"#FFFF0000\""), out);
        client.type("click \"Load\"");
        out = client.type("click \"Close\"", "click 5 100", "screen");
        // The book's `Main` text must be drawn in the loaded theme's text colour.
        assertTrue(Pattern.compile("\"Main\" at \\d+,\\d+ #FFFF0000").matcher(out).find(), out);
    }

    @Test
    @Order(3)
    void themeDesignerPanelDrawsQuestDetails() throws Exception {
        // Builds an element by hand, moves it up, and removes one at the list position. The
        // element is then replaced through Edit JSON so that `bold` is set.
        client.type("click \"Advanced\"", "click \"Theme Designer\"", "click \"Load Panel\"", "click \"quest_details\"",
            "click \"Actions\"", "click \"Add\"", "click 320 258", "click \"Type\"", "click \"Edit\"", "key ctrl+A",
            "type Drawn by the designer for ${quest.title}", "click \"Done\"", "click \"Color\"", "type #FF55FF55",
            "click \"Actions\"", "click \"Move Up\"", "click 40 130", "click \"Remove\"", "click 40 130", "click \"JSON\"",
            "click \"Edit JSON\"", "key ctrl+A",
            "type {\"type\":\"text\",\"text\":\"Drawn by the designer for ${quest.title}\",\"color\":\"#FF55FF55\",\"bold\":true}",
            "click \"Done\"", "click \"Save\"");
        String panel = Files.readString(Path.of("config/questory/themes/default/panels/quest_details.json"));
        // The designer text must come before `hstack` in the file, which shows that Move Up
        // changed the saved order.
        assertTrue(panel.contains("\"bold\": true") && panel.indexOf("Drawn by") < panel.indexOf("hstack"), panel);
        assertFalse(panel.contains("statusText"), panel);

        String out = client.type("click \"Close\"", "click \"Back\"", "key ESCAPE", "/questify gui", "click \"Gather Wood\"", "screen");
        // `${quest.title}` is filled with the opened quest's title, at the position and colour the
        // panel sets.
        assertTrue(out.contains("\"Drawn by the designer for Gather Wood\" at 230,56 #FF55FF55"), out);

        // Bold italic text of a ternary over a comparison of calls, and a substr starting past the end.
        out = drawQuestDetails("{\"type\":\"text\",\"bold\":true,\"italic\":true,\"text\":\"${len(quest.requirements) > len(quest.tags)"
            + " ? quest.title : quest.id} [${substr(quest.id, len(quest.title), len(quest.id))}]\"}");
        // `Gather Wood` shows that the length comparison chose `quest.title`. The empty brackets
        // show that a `substr` whose start, `len(quest.title)`, lies past the id's end yields an
        // empty string rather than an error.
        assertTrue(out.contains("\"Gather Wood []\" at 230,"), out);

        // An image list in a list's item leaves the list's item to the text after it.
        out = drawQuestDetails("{\"type\":\"list\",\"items\":\"${quest.requirements}\",\"item\":{\"type\":\"vstack\",\"children\":["
            + "{\"type\":\"image_list\",\"items\":\"${quest.tags}\"},{\"type\":\"text\",\"text\":\"Req: ${item}\"}]}}");
        // The text after the `image_list` must still see `${item}` as the current requirement, not
        // one of the tags.
        assertTrue(out.contains("text=0/3 Oak Log"), out);
    }

    @Test
    @Order(4)
    void chapterImageEditorKeepsEveryHoverLineAndScrollsLabelsWithTheirFields() throws Exception {
        // ESCAPE and J leave the quest screen the previous test opened and reopen the book before
        // the editor is reached.
        String out = client.type("key ESCAPE", "key J", "click \"Advanced\"", "click \"Chapter Art\"", "click \"Tasks\"",
            "click \"Images\"", "screen");
        out = client.type(at(out, "1. [IMAGE] minecraft:stone", 5, 3), "click \"Edit\"", "scroll 400 300 -1", "scroll 400 300 -1",
            "scroll 400 300 -1", "screen");
        for (String[] labelAndField : new String[][] {{"X:", "x"}, {"Image URL:", "image"}, {"Click URL:", "click"},
                {"Dependency:", "dependency"}}) {
            // The y group allows a minus sign because after three scrolls a field may sit above
            // the panel's top.
            Matcher field = Pattern.compile("class_342 \"" + labelAndField[1] + "\" at \\d+,(-?\\d+)").matcher(out);
            // Each label must be drawn at x 139 and 5 below its field. A field at y 80 needs the
            // label at `139,85`, so labels move with their fields.
            assertTrue(field.find() && out.contains("\"" + labelAndField[0] + "\" at 139," + (Integer.parseInt(field.group(1)) + 5)),
                labelAndField[0] + " in " + out);
        }
        assertTrue(out.contains("class_342 \"dependency\" at 247,422"), out);
        client.type("click \"Save\"", "click \"Save\"");
        String saved = Files.readString(dir.resolve("data/questory/chapters/Tasks.json"));
        // The fourth and last of the seven hover lines must survive saving through the image
        // editor.
        assertTrue(saved.contains("\"h4\"") && saved.contains("\"h7\""), saved);
    }

    /** Saves the quest_details panel as this JSON through the theme designer, then opens Gather Wood in the quest book. */
    private static String drawQuestDetails(String json) throws Exception {
        // Ends on the quest screen, so the next caller starts from there with ESCAPE.
        return client.type("key ESCAPE", "key J", "click \"Advanced\"", "click \"Theme Designer\"", "click \"Load Panel\"",
            "click \"quest_details\"", "click \"JSON\"", "click \"Edit JSON\"", "key ctrl+A", "type " + json, "click \"Done\"",
            "click \"Save\"", "click \"Close\"", "click \"Back\"", "key ESCAPE", "/questify gui", "click \"Gather Wood\"", "screen");
    }

    /** A click at the first drawn text with this start, moved by dx, dy. */
    private static String at(String out, String text, int dx, int dy) {
        // `Pattern.quote` keeps brackets and dots in `text` literal. Only the first match is used,
        // unlike the last-match helper in the quest editor test.
        Matcher m = Pattern.compile(Pattern.quote(text) + "\" at (\\d+),(\\d+)").matcher(out);
        assertTrue(m.find(), text + " in " + out);
        return "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
    }
}
