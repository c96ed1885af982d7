/*
 * Starts one singleplayer client for the class, with Bob and Carol joined as server-side players
 * and the quest book open. Five ordered tests share its state: Foxes is built in test 1 and handed
 * to Bob in test 2, Carol's Wolves is joined in test 3, the raid quest is edited in test 4 and the
 * config screen is saved in test 5. Each test relies on what the one before it left. Buttons are
 * clicked by their label, and at turns printed text positions into clicks.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Singleplayer with Bob and Carol joined on the server: the team screens from the quest book's "Team"
 * button, the Team tab of a team quest in the quest editor, and the config screen (gear). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTeamScreensTest {
    @TempDir
    static Path dir;
    static HostClient client;

    @BeforeAll
    static void boot() throws Exception {
        // The world config carries the telemetry port plus trackedQuests ["wood"], which puts
        // Gather Wood on the HUD checked in the last test.
        int port = HostClient.startTelemetry();
        HostClient.writeWorld(dir, HostClient.telemetryConfig(port) + ","
            + " \"trackedQuests\": [\"wood\"]}");
        // Written after writeWorld, which must already have created the quests folder. The team
        // settings are the values the Team tab in test 4 must show.
        Files.writeString(dir.resolve("data/questory/quests/raid.json"), "{\"id\":\"raid\",\"title\":\"Team Raid\",\"description\":\"Together.\","
            + "\"group\":\"basics\",\"x\":6,\"y\":0,\"requirements\":[],\"teamSettings\":{\"teamEnabled\":true,"
            + "\"progressMode\":\"COMBINED\",\"rewardMode\":\"COMPLETER_ONLY\",\"allowSoloCompletion\":false}}");
        client = new HostClient(dir);
        // The join lines run along with opening the book, so both players are online before the
        // first test.
        client.openQuestBook("join Bob", "join Carol");
    }

    @Test
    @Order(1)
    void createInviteAcceptAndMaxMembers() throws Exception {
        // A two-letter name shows the minimum-length error and leaves Create inactive.
        String out = client.type("click \"Team\"", "click \"Team Name\"", "type Fo", "screen");
        assertTrue(out.contains("TeamCreationScreen") && out.contains("Name too short (min 3)")
            && out.contains("\"Create\" at 283,292 150x22 (inactive)"), out);
        // "xes" is appended to "Fo", making Foxes. Bob accepts through a server command, and the
        // client's player, named Player, sees the join message as owner.
        out = client.type("type xes", "click \"Create\"", "click \"Team\"", "click \"Invite Player\"", "type Bob",
            "click \"Invite\"", "as Bob questify team accept");
        assertTrue(out.contains("Team 'Foxes' created successfully!") && out.contains("Invited Bob to your team")
            && out.contains("[Player] §e[Questify] Bob joined the team!"), out);
        // The first save tries 1, below the two current members, and is refused. The field is then
        // changed to 5, which is saved, and the Members tab lists both players.
        out = client.type("click \"Settings\"", "click \"Max Members\"", "key BACKSPACE", "key BACKSPACE", "type 1",
            "click \"Save\"", "click \"Max Members\"", "key BACKSPACE", "type 5", "click \"Save\"", "click \"Members\"",
            "screen");
        assertTrue(out.contains("Cannot set max members below current member count (2)")
            && out.contains("Team max members set to 5") && out.contains("\"● Bob\"")
            && out.contains("\"● Player [Owner]\""), out);
    }

    @Test
    @Order(2)
    void transferOwnershipThenLeave() throws Exception {
        // The first Transfer opens a ConfirmationDialog; the Transfer click that follows confirms
        // it.
        String out = client.type("click \"Settings\"", "click \"Transfer Ownership...\"", "click \"Transfer\"", "screen");
        assertTrue(out.contains("ConfirmationDialog") && out.contains("Transfer team ownership to Bob?"), out);
        // Once Bob owns Foxes, Player leaves, and the client's team sync reports no team, the
        // state test 3 starts from.
        out = client.type("click \"Transfer\"", "click \"Leave\"");
        assertTrue(out.contains("[Bob] §e[Questory] You are now the owner of team: Foxes")
            && out.contains("You left the team: Foxes") && out.contains("Team data synced: no team"), out);
    }

    @Test
    @Order(3)
    void joinScreenDeclinesOneInviteAndAcceptsTheOther() throws Exception {
        // Two invites are sent by server-side commands, one from Carol's new Wolves and one from
        // Bob's Foxes.
        client.type("as Carol questify team create Wolves", "as Carol questify team invite Player",
            "as Bob questify team invite Player");
        // Command invites reach the client with its next team sync: here the one of creating and disbanding Owls.
        String out = client.type("click \"Team\"", "click \"Team Name\"", "type Owls", "click \"Create\"",
            "click \"Team\"", "click \"Settings\"", "click \"Disband Team\"", "click \"Disband\"", "click \"X\"",
            "click \"Team\"", "click \"Join Team (2 invites)\"", "screen");
        assertTrue(out.contains("Team 'Owls' has been disbanded") && out.contains("TeamJoinScreen")
            && out.contains("Owner: Carol") && out.contains("Owner: Bob"), out);
        // The 65,20 offset from the Foxes title lands on that invite's decline control, as the
        // "Declined" check confirms, so Foxes goes and Wolves stays.
        out = client.type(at(out, "text \"Foxes", 65, 20), "screen");
        assertTrue(out.contains("Declined team invite") && !out.contains("\"Foxes\"") && out.contains("\"Wolves\""), out);
        // Accept takes the remaining Wolves invite, and Carol shows as owner.
        out = client.type("click \"Accept\"", "click \"Team\"", "click \"Members\"", "screen");
        assertTrue(out.contains("You joined the team: Wolves") && out.contains("\"● Carol [Owner]\""), out);
        // Closing the team screen returns to the quest book, where test 4 clicks Advanced.
        client.type("click \"X\"");
    }

    @Test
    @Order(4)
    void teamTabOfATeamQuest() throws Exception {
        String out = client.type("click \"Advanced\"", "click \"Quest Editor\"", "click \"Team Raid\"", "click \"Team\"",
            "screen");
        assertTrue(out.contains("\"Team Enabled: Yes\"") && out.contains("\"Progress: COMBINED\"")
            && out.contains("\"Allow Solo: No\""), out);
        // Each label is drawn on its widget's row: the button text is 6 pixels below the label.
        assertTrue(out.contains("\"Reward Mode:\" at 260,122") && out.contains("\"Reward: COMPLETER_ONLY\" at 449,128")
            && out.contains("\"Allow Solo Completion:\" at 260,252") && out.contains("\"Allow Solo: No\" at 473,258"), out);
        // One click steps the reward mode from COMPLETER_ONLY to DISTRIBUTED, and Save writes it
        // to raid.json.
        out = client.type("click \"Reward: COMPLETER_ONLY\"", "click \"Save\"");
        assertTrue(out.contains("Saved quest: raid"), out);
        assertTrue(Files.readString(dir.resolve("data/questory/quests/raid.json")).contains("\"DISTRIBUTED\""));
    }

    @Test
    @Order(5)
    void configScreenMovesTheHudAndSavesSettings() throws Exception {
        // Three escapes back out of the editor to the HUD, where the tracked quest starts at
        // 36,20.
        String out = client.type("key ESCAPE", "key ESCAPE", "key ESCAPE", "screen");
        assertTrue(out.contains("\"Gather Wood\" at 36,20"), out);
        out = client.type("key J", "click \"⚙\"", "drag 20 20 120 70", "click \"Position: TOP_LEFT\"",
            "click \"Server\"", "click \"Allow Quest Reset: ON\"", "click \">\"", "click \">\"", "click \">\"",
            "click \"Daily\"", "click \"Remote URL\"", "type ftp://127.0.0.1/daily.json", "click \"Save\"",
            "key ESCAPE", "screen");
        // The HUD must be redrawn at its new corner and offset and no longer at the old spot.
        assertTrue(out.contains("[screen] none (HUD)") && out.contains("\"Gather Wood\" at 530,70"), out);
        assertFalse(out.contains("\"Gather Wood\" at 36,20"), out);
        String clientConfig = Files.readString(dir.resolve("config/questory_client.hjson"));
        assertTrue(clientConfig.contains("\"hudPosition\": \"TOP_RIGHT\"") && clientConfig.contains("\"hudOffsetX\": 110"),
            clientConfig);
        String common = Files.readString(dir.resolve("config/questory-common.hjson"));
        assertTrue(common.contains("\"allowQuestReset\": false") && common.contains("\"dailyRemoteUrl\": \"\""), common);
    }

    /** A click at the last drawn text of the frame, moved by dx, dy. */
    private static String at(String out, String text, int dx, int dy) {
        // Uses the first match of the text followed by `" at x,y`; a missing text fails the test
        // with the whole output.
        Matcher m = Pattern.compile(Pattern.quote(text) + "\" at (\\d+),(\\d+)").matcher(out);
        assertTrue(m.find(), text + " in " + out);
        return "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
    }
}
