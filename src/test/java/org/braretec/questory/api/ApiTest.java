package org.braretec.questory.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The API through another mod (ExampleAddon); and, with no optional mod installed, its fallbacks. */
class ApiTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        Path mod = Files.createDirectories(dir.resolve("example-mod"));
        Files.writeString(mod.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"example\", \"version\": \"1\","
                + " \"entrypoints\": {\"main\": [\"org.braretec.questory.api.ExampleAddon\"]}}");
        System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + mod);
        server = new HostServer(dir.resolve("game"));
    }

    static void quest(String id, String requirement, String rewards) throws Exception {
        Files.writeString(dir.resolve("game/data/questory/quests/" + id + ".json"), "{\"id\": \"" + id + "\", \"title\": \""
                + id + "\", \"description\": \"\", \"group\": \"default\", \"requirements\": [" + requirement + "],"
                + " \"rewards\": [" + rewards + "]}");
    }

    @Test
    void anotherModsTypesAndListenersWork() throws Exception {
        quest("q_api", "{\"type\": \"example:always\"}", "{\"type\": \"example:shout\", \"text\": \"Hello from the example mod\"}");
        String out = server.type("questify reload", "join Alice", "as Alice questify complete q_api");
        assertTrue(out.contains("[example] Alice completed q_api: true"), out);
        assertTrue(out.contains("[Alice] Hello from the example mod"), out);
        out = server.type("as Alice questify team create Owls");
        assertTrue(out.contains("[example] team Owls"), out);
    }

    @Test
    void withoutTheOptionalModsRewardsFallBack() throws Exception {
        quest("q_fb", "{\"type\": \"item_obtain\", \"item\": \"minecraft:oak_log\", \"count\": 1}",
                "{\"type\": \"stage\", \"stage\": \"iron_age\"}, {\"type\": \"claim_reward\", \"claim_amount\": 2,"
                + " \"fallback_command\": \"questify team create Claimless\"}, {\"type\": \"script\", \"script\": \"questify team info\"}");
        String out = server.type("questify reload", "join Bob", "give Bob minecraft:oak_log 1", "as Bob questify complete q_fb");
        assertTrue(out.contains("[Bob] §c[Questory] GameStages mod required for stage reward: iron_age"), out);
        assertTrue(out.contains("[Bob] §e[Questory] Claim reward requires Open Parties and Claims mod to be installed."), out);
        assertTrue(out.contains("[Bob] §a[Questify] Team 'Claimless' created successfully!"), out);
        assertTrue(out.contains("[Bob] §eName: §fClaimless"), out);
    }
}
