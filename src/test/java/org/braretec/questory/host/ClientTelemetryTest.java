/*
 * Runs one client against a local telemetry backend started with --data, so consent and uploaded
 * events land in telemetry.json, which the tests read. Four ordered tests share the client and
 * that file: consent is declined, then reset and accepted; a quest completion is uploaded and
 * shown by the heatmap; then the player commands toggle, export, delete and reset. The consent
 * screen and uploads arrive asynchronously, so the tests poll: until retypes "screen", and the
 * file checks sleep and retry.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Telemetry against the stand-in backend, in order on one client: consent declined, then reset and accepted; a
 * completed quest's event uploaded and drawn by the analytics heatmap; the player commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTelemetryTest {
    @TempDir
    static Path dir;
    static HostClient client;
    static Path data;

    @BeforeAll
    static void boot() throws Exception {
        data = dir.resolve("telemetry.json");
        int port = HostClient.startTelemetry("--data", data.toString());
        HostClient.writeWorld(dir, HostClient.telemetryConfig(port) + "}");
        client = new HostClient(dir);
    }

    /** Types the lines until the output contains what is wanted (or 5 s pass). */
    private static String until(String wanted, String... lines) throws Exception {
        // The lines are typed once, then up to 50 "screen" frames follow 100 ms apart. The last
        // output is returned whether or not the text appeared, so callers must assert on it.
        String out = client.type(lines);
        for (int i = 0; i < 50 && !out.contains(wanted); i++) {
            Thread.sleep(100);
            out = client.type("screen");
        }
        return out;
    }

    @Test
    @Order(1)
    void declinedConsentOpensTheQuestBook() throws Exception {
        // J first shows the loading screen, so until waits for the No Thanks button of the real
        // consent screen.
        assertTrue(client.type("key J", "screen").contains("ConsentLoadingScreen"));
        assertTrue(until("No Thanks", "screen").contains("gui.ConsentScreen"));
        // Once consent is declined, escaping and pressing J again must open the quest graph
        // without asking a second time.
        String out = client.type("click \"No Thanks\"", "screen", "key ESCAPE", "key J", "screen");
        assertTrue(out.contains("QuestGraphScreen") && !out.contains("gui.ConsentScreen"), out);
        // The backend writes the decline on its own thread; this waits up to 5 s for it to appear
        // in the file.
        for (int i = 0; i < 50 && !(Files.exists(data) && Files.readString(data).contains("\"consented\": false")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(data).contains("\"consented\": false"));
    }

    @Test
    @Order(2)
    void resetThenOptInReturnsToTheQuestBook() throws Exception {
        // Resetting telemetry must bring the consent screen back at once.
        String out = client.type("/questify tele reset", "screen");
        assertTrue(out.contains("gui.ConsentScreen"), out);
        out = client.type("click \"✓ Opt In\"", "screen");
        assertTrue(out.contains("QuestGraphScreen") && !out.contains("gui.ConsentScreen"), out);
    }

    @Test
    @Order(3)
    void completedQuestReachesTheBackendAndTheAnalyticsHeatmap() throws Exception {
        // an empty line gives the 5-tick inventory scan time to count the logs before the complete
        client.type("key ESCAPE", "give Player minecraft:oak_log 3", "", "/questify complete wood");
        // the client uploads its batch every 60 s; it keeps ticking, so the event queued on its thread is taken
        for (int i = 0; i < 80 && !(Files.exists(data) && Files.readString(data).contains("QUEST_COMPLETED")); i++) {
            // Each empty line ticks the client once per second, for up to 80 s, past the 60 s
            // upload period.
            Thread.sleep(1000);
            client.type("");
        }
        assertTrue(Files.readString(data).contains("\"quest_id\": \"wood\""), Files.readString(data));
        // The heat button cycles Off, Diff, Prog, Tags, and until waits for the stats to report
        // the one uploaded completion.
        String out = until("1 quests tracked", "key J", "click \"Heat: Off\"", "click \"Heat: Diff\"", "click \"Heat: Prog\"",
            "click \"Heat: Tags\"", "screen");
        assertTrue(out.contains("1 quests tracked"), out);
        out = client.type("click 5 100", "click \"Basics\"", "key C", "screen");
        Matcher m = Pattern.compile("text \"Gather Wood\" at (\\d+),(\\d+)").matcher(out);
        assertTrue(m.find(), out);
        // +33 and -13 aim at the Gather Wood node: 11 characters × 3 pixels, and 13 above its
        // title.
        out = client.type("click " + (Integer.parseInt(m.group(1)) + 33) + " " + (Integer.parseInt(m.group(2)) - 13), "screen");
        // The only completion was just uploaded, so its average date falls in the current year.
        assertTrue(out.contains("Completions: 1") && out.contains("Avg Date: " + Year.now()), out);
    }

    @Test
    @Order(4)
    void playerCommands() throws Exception {
        String out = client.type("key ESCAPE", "/questify telemetry status", "/questify telemetry optout",
            "/questify telemetry status", "/questify telemetry export");
        // The regex requires the four answers in order: enabled, then disabled, then an export
        // with a 64-hex-digit hardware ID.
        assertTrue(out.matches("(?s).*Status: §aEnabled.*Session ID.*Telemetry disabled\\..*Status: §cDisabled.*"
            + "GDPR Data Export.*Your hardware ID: §f[0-9a-f]{64}.*"), out);
        // opting in asks at the consent screen
        out = client.type("/questify telemetry optin", "screen");
        assertTrue(out.contains("gui.ConsentScreen"), out);
        // After opting in again, delete clears the stored data and reset reopens the consent
        // screen.
        out = client.type("click \"✓ Opt In\"", "/questify telemetry status", "/questify telemetry delete",
            "/questify telemetry reset", "screen");
        assertTrue(out.contains("Status: §aEnabled") && out.contains("Data deleted successfully.")
            && out.contains("gui.ConsentScreen"), out);
        // The delete must already have removed the uploaded completion from the backend's file.
        assertFalse(Files.readString(data).contains("QUEST_COMPLETED"));
    }
}
