package org.braretec.questory.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** API-1..3, API-6, API-7: another mod (ExampleAddon) registers types and listeners; a quest uses them. */
class ApiTest {
    @TempDir
    Path dir;

    @Test
    void anotherModsTypesAndListenersWork() throws Exception {
        Path mod = Files.createDirectories(dir.resolve("example-mod"));
        Files.writeString(mod.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"example\", \"version\": \"1\","
                + " \"entrypoints\": {\"main\": [\"org.braretec.questory.api.ExampleAddon\"]}}");
        System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + mod);
        HostServer server = new HostServer(dir.resolve("game"));
        Files.writeString(dir.resolve("game/data/questory/quests/q_api.json"), "{\"id\": \"q_api\", \"title\": \"API\", \"description\": \"\", \"group\": \"default\","
                + " \"requirements\": [{\"type\": \"example:always\", \"id\": \"a\"}],"
                + " \"rewards\": [{\"type\": \"example:shout\", \"text\": \"Hello from the example mod\"}]}");

        String out = server.type("questify reload", "join Alice", "as Alice questify complete q_api");
        assertTrue(out.contains("[example] Alice completed q_api: true"), out);
        assertTrue(out.contains("[Alice] Hello from the example mod"), out);
        out = server.type("as Alice questify team create Owls");
        assertTrue(out.contains("[example] team Owls"), out);
    }
}
