/*
 * Boots one shared host server with three quest files and checks how world state moves quests
 * forward. The explorer quest asks for a spot, a region box, a forest biome tag, rain, a night
 * window and a worn iron helmet. It stays open until the helmet is put on. The nether quest
 * completes from dimension, structure and biome alone. The stage quest stays open. Quest files are
 * written into the temporary folder before the server is constructed, and both players join once
 * in setup, so both tests share that server and its state.
 */
package org.braretec.questory.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where the player is, the weather, the time and what they wear advance quests; stages without GameStages. */
class WorldProgressTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        // The time window runs from 13000 to 1000, so it wraps past the end of the day; the 14000
        // set in the first test falls inside it. The spot (100,64,100 within 5) also lies inside
        // the region box from 90 to 110.
        HostServer.quest(dir, "q_explore", "Explorer", "", "{\"type\":\"location\",\"x\":100,\"y\":64,\"z\":100,\"range\":5},"
            + "{\"type\":\"region\",\"dimension\":\"minecraft:overworld\",\"min_x\":90,\"min_y\":0,\"min_z\":90,"
            + "\"max_x\":110,\"max_y\":100,\"max_z\":110},{\"type\":\"biome\",\"biome\":\"#minecraft:is_forest\"},"
            + "{\"type\":\"weather\",\"mode\":\"rain\"},{\"type\":\"time\",\"start\":13000,\"end\":1000},"
            + "{\"type\":\"equip_item\",\"entries\":[{\"slot\":\"head\",\"item\":\"minecraft:iron_helmet\"}]}", "");
        HostServer.quest(dir, "q_nether", "Into the Nether", "", "{\"type\":\"dimension\",\"dimension\":\"minecraft:the_nether\"},"
            + "{\"type\":\"structure\",\"structure\":\"minecraft:fortress\"},{\"type\":\"biome\",\"biome\":\"minecraft:soul_sand_valley\"}", "");
        HostServer.quest(dir, "q_stage", "Staged", "", "{\"type\":\"stage\",\"stage\":\"iron_age\"}", "");
        server = new HostServer(dir);
        server.tick(3);
        server.type("join Alice", "join Bob");
    }

    @Test
    void spotRegionBiomeWeatherTimeAndHelmet() throws Exception {
        String out = server.type("tp Alice 100 64 100 minecraft:overworld minecraft:forest", "weather rain",
            "time set 14000") + server.tick(20);
        // With everything set except the helmet, the quest must not complete even after 20 ticks.
        assertFalse(out.contains("Quest Complete: Explorer"), out);
        out = server.type("equip Alice head minecraft:iron_helmet") + server.tick(220);
        assertTrue(out.contains("[Alice] ✓ Quest Complete: Explorer"), out);
    }

    @Test
    void dimensionStructureBiomeAndStageWithoutGameStages() throws Exception {
        String out = server.type("tp Bob 5 64 5 minecraft:the_nether minecraft:soul_sand_valley minecraft:fortress")
            + server.tick(20);
        assertTrue(out.contains("[Bob] ✓ Quest Complete: Into the Nether"), out);
        out = server.type("as Bob questify info q_stage");
        // No stage system answers for iron_age, so the stage requirement is listed as unmet and
        // the quest stays in progress.
        assertTrue(out.contains("✗") && out.contains("Status: In progress"), out);
    }
}
