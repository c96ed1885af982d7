package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The advanced editor menu and quest editor from the quest book: create a quest through each tab, undo/redo, rename with its dependant
 * following and delete, Save All of a parked new quest and of a typed title parked by selecting another quest, requirement editors
 * that keep what they are not told to change; each save is synced to a second player joined on the server. */
class QuestEditorTest {
    @TempDir
    Path dir;

    @Test
    void createEditRenameDeleteReachServerAndEveryPlayer() throws Exception {
        HostClient client = openEditor(dir);
        String out = client.type("join Bob", "click \"New\"", "screen");
        client.type(field(out, "ID:", "iron"));
        client.type(field(out, "Title:", "Mine Iron"));
        client.type(field(out, "Group/Chapter:", "basics"));
        out = client.type("click \"Requirements\"", "click \"+ Add\"", "click \"Item Collection\"", "click \"Rewards\"", "click \"+ Add\"",
            "click \"Command Execution\"", "click \"Rewards\"", "screen");
        out = client.type(at(out, "1. [COMMAND]", 5, 3), "click \"Edit\"", "click \"command\"", "key ctrl+A",
            "type /give {player} minecraft:iron_ingot 2", "click \"Save\"", "click \"+ Add\"", "click \"KubeJS Script\"", "screen");
        out = client.type(at(out, "2. [SCRIPT]", 5, 3), "click \"Edit\"", "click \"Edit Script...\"", "key ctrl+A", "type say hi",
            "click \"Done\"", "click \"Save\"", "click \"Team\"", "click \"Team Enabled: No\"", "screen");
        out = client.type(at(out, "\"10", 4, 4), "key ctrl+A", "type 4",
            "click \"Advanced\"", "click \"Optional: No\"", "click \"Preview\"", "screen");
        assertTrue(out.contains("Group: basics") && out.contains("ID: iron") && out.contains("1. [ITEM_OBTAIN]") && out.contains("Optional: Yes"), out);
        out = client.type("key ctrl+S");
        assertTrue(out.contains("[Player] Created quest: iron") && out.contains("[Bob] (packet) QuestSyncPacket"), out);
        String iron = Files.readString(dir.resolve("data/questory/quests/basics/iron.json"));
        assertTrue(iron.contains("\"minecraft:dirt\"") && iron.contains("minecraft:iron_ingot 2") && iron.contains("say hi") && iron.contains("\"teamEnabled\": true")
            && iron.contains("\"maxTeamSize\": 4"), iron);

        out = client.type("click \"General\"", "screen");
        client.type(field(out, "Title:", "Iron Age"));
        out = client.type(at(out, "ID:", 130, -4), "key ctrl+Z", "screen");
        assertTrue(out.contains("\"Mine Iron\" at 384"), out);
        out = client.type("key ctrl+Y", "screen");
        assertTrue(out.contains("\"Iron Age\" at 384"), out);
        assertTrue(client.type("key ctrl+S").contains("[Player] Saved quest: iron"));

        out = client.type("click \"Gather Wood\"", "screen");
        client.type(field(out, "ID:", "logs"));
        out = client.type("click \"Save\"");
        assertTrue(out.contains("Saved quest: zombies") && out.contains("Saved quest: logs"), out);
        assertTrue(Files.readString(dir.resolve("data/questory/quests/zombies.json")).contains("\"logs\""));

        out = client.type("click \"Iron Age\"", "click \"Delete\"", "click \"Confirm?\"");
        assertTrue(out.contains("[Player] Deleted quest: iron") && out.contains("[Bob] (packet) QuestSyncPacket"), out);
        assertTrue(Files.readString(dir.resolve("data/questory/quests/basics/iron.json")).contains("deletedTimestamp"));

        // Save All of a new quest parked while another is selected creates it and leaves the selected one alone
        out = client.type("click \"New\"", "screen");
        client.type(field(out, "ID:", "hunt"));
        out = client.type("click \"Zombie Hunter\"", "click \"Save All (1)\"");
        assertTrue(out.contains("[Player] Created quest: hunt") && !out.contains("Saved quest"), out);
        assertFalse(Files.readString(dir.resolve("data/questory/quests/zombies.json")).contains("deletedTimestamp"));

        // A title typed into the open tab is parked when another quest is selected, is there again on return, and Save All saves it
        client.type(field(client.type("screen"), "Title:", "Zombie Slayer"));
        out = client.type("click \"Gather Wood\"", "click \"* Zombie Hunter\"", "screen");
        assertTrue(out.contains("\"Zombie Slayer\" at 384"), out);
        out = client.type("click \"Save All (1)\"");
        assertTrue(out.contains("[Player] Saved quest: zombies"), out);
        assertTrue(Files.readString(dir.resolve("data/questory/quests/zombies.json")).contains("\"Zombie Slayer\""));

        // An equipment check keeps its slots past the three rows shown, and the generic trigger's Kill Entity example its entity object
        out = client.type("click \"Requirements\"", "click \"+ Add\"", "click \"Search\"", "type Equip", "click \"Equipment Check\"", "screen");
        client.type(at(out, "1. [EQUIP_ITEM]", 5, 3), "click \"Edit\"", "click \"+ Add Slot\"", "click \"+ Add Slot\"", "click \"+ Add Slot\"", "click \"Save\"");
        out = client.type("click \"+ Add\"", "click \"Search\"", "type Generic", "click \"Generic Trigger\"", "screen");
        out = client.type(at(out, "2. [GENERIC_TRIGGER]", 5, 3), "click \"Edit\"", "click \"Examples\"", "click \"Kill Entity\"", "click \"Save\"", "key ctrl+S");
        assertTrue(out.contains("[Player] Saved quest: zombies"), out);
        String zombies = Files.readString(dir.resolve("data/questory/quests/zombies.json"));
        assertTrue(zombies.split("\"slot\"").length == 5 && zombies.contains("\"entity\": {"), zombies);

        // A custom task's description stays when its editor is saved without retyping it
        out = client.type("click \"+ Add\"", "click \"Search\"", "type Custom", "click \"Custom\"", "screen");
        out = client.type(at(out, "3. [CUSTOM]", 5, 3), "click \"Edit\"", "click \"Save\"", "key ctrl+S");
        assertTrue(out.contains("[Player] Saved quest: zombies"), out);
        zombies = Files.readString(dir.resolve("data/questory/quests/zombies.json"));
        assertTrue(zombies.contains("\"description\": \"Complete custom task\""), zombies);
    }

    /** The world of HostClient.writeWorld with zombies depending on wood, the quest book past its consent check
     * (against the telemetry stand-in), then Advanced and Quest Editor. */
    static HostClient openEditor(Path dir) throws Exception {
        int port = HostClient.startTelemetry();
        HostClient.writeWorld(dir, HostClient.telemetryConfig(port) + "}");
        Files.writeString(dir.resolve("data/questory/quests/zombies.json"), "{\"id\":\"zombies\",\"title\":\"Zombie Hunter\",\"description\":\"\","
            + "\"group\":\"basics\",\"x\":3,\"y\":0,\"dependencies\":[\"wood\"],\"requirements\":[]}");
        HostClient client = new HostClient(dir);
        String out = client.openQuestBook();
        out = client.type("click \"Advanced\"", "screen");
        assertTrue(out.contains("AdvancedEditorMenuScreen") && out.contains("\"Chapter Art\""), out);
        client.type("click \"Quest Editor\"");
        return client;
    }

    /** Lines that replace the text of the editor field drawn right of this label. */
    static String[] field(String out, String label, String text) {
        return new String[] {at(out, label, 130, -8), "key ctrl+A", "type " + text};
    }

    /** A click at the last drawn text of the frame, moved by dx, dy. */
    static String at(String out, String text, int dx, int dy) {
        Matcher m = Pattern.compile(Pattern.quote(text) + "[^\"]*\" at (\\d+),(\\d+)").matcher(out);
        String found = null;
        while (m.find()) {
            found = "click " + (Integer.parseInt(m.group(1)) + dx) + " " + (Integer.parseInt(m.group(2)) + dy);
        }
        assertTrue(found != null, text + " in " + out);
        return found;
    }
}
