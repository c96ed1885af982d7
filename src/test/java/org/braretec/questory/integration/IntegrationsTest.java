/*
 * Runs one shared host server whose config turns on script integration and a completion command,
 * with three quest files covering claims, stages and a script reward. Each test checks one
 * integration through console commands or through a team packet's handler called by reflection.
 * The class path property, config and quest files are all put in place before the HostServer is
 * created. Each test joins its own player, so the tests share the server without sharing progress.
 */
package org.braretec.questory.integration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTB Teams, Open Parties and Claims, GameStages and KubeJS installed (their stand-ins on the class path). */
class IntegrationsTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        // Extends the class path property with the built mods jar, resolved from the working
        // directory, before the server below is created.
        System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator
                + "../stubs/mods/target/mods-stub-1.0-SNAPSHOT.jar");
        Files.createDirectories(dir.resolve("config"));
        // Every completed quest thus runs a gamestage command adding done_ plus the quest id,
        // which is why the stage test later expects done_q_stage.
        Files.writeString(dir.resolve("config/questory-common.hjson"), "{\"scriptIntegrationEnabled\": true,"
                + " \"scriptCommandOnComplete\": \"gamestage add {player} done_{quest_id}\"}");
        Path quests = Files.createDirectories(dir.resolve("data/questory/quests"));
        // Needs an own claim and two claims in all. The rewards grant 3 extra claims and run a
        // command whose placeholders expand to party name, claim count and claim limit, later seen
        // as Owls_2_of_19.
        Files.writeString(quests.resolve("q_claim.json"), quest("q_claim", "{\"type\": \"claim\", \"claim_mode\": \"OWN_CLAIM\"},"
                + " {\"type\": \"claim_count\", \"required_count\": 2}", "{\"type\": \"claim_reward\", \"claim_amount\": 3},"
                + " {\"type\": \"command\", \"command\": \"gamestage add {player} {opac_party_name}_{opac_claim_count}_of_{opac_claim_limit}\"}"));
        Files.writeString(quests.resolve("q_stage.json"), quest("q_stage", "{\"type\": \"stage\", \"stage\": \"iron_age\"}",
                "{\"type\": \"stage\", \"stage\": \"steel_age\"}"));
        Files.writeString(quests.resolve("q_script.json"), quest("q_script",
                "{\"type\": \"item_obtain\", \"item\": \"minecraft:oak_log\", \"count\": 1}",
                "{\"type\": \"script\", \"script\": \"gamestage add {player} scripted\"}"));
        server = new HostServer(dir);
    }

    /**
     * Requirements and rewards are pasted in raw between the brackets, so callers pass
     * comma-separated JSON objects.
     */
    static String quest(String id, String requirements, String rewards) {
        return "{\"id\": \"" + id + "\", \"title\": \"" + id + "\", \"description\": \"\", \"group\": \"default\","
                + " \"requirements\": [" + requirements + "], \"rewards\": [" + rewards + "]}";
    }

    /** Runs a team packet's server half as the player sent it. */
    static String packet(String player, String type, Class<?>[] params, Object... args) throws Exception {
        // The game classes are reached through the thread's context class loader and called only
        // by reflection.
        ClassLoader game = Thread.currentThread().getContextClassLoader();
        Object mc = game.loadClass("org.braretec.questory.Questory").getMethod("getServer").invoke(null);
        // Two reflective calls, the second given the player name, yield the player object that is
        // then passed to the packet's handle.
        Object list = mc.getClass().getMethod("method_3760").invoke(mc);
        Object p = list.getClass().getMethod("method_14566", String.class).invoke(list, player);
        Object packet = game.loadClass("org.braretec.questory.network." + type).getConstructor(params).newInstance(args);
        // Output printed while handle runs is captured and returned for the assertions.
        return HostServer.capture(() -> packet.getClass().getMethod("handle", game.loadClass("net.minecraft.class_3222"))
                .invoke(packet, p));
    }

    @Test
    void ftbTeamsIsTheTeamProviderForCommandsAndTeamPackets() throws Exception {
        server.type("join Alice", "join Bob");
        // The colour value is passed as the Integer that the constructor lookup declares.
        String out = packet("Alice", "TeamCreatePacket", new Class<?>[] {String.class, String.class, Integer.class},
                "Foxes", "sly", 0xFF8800);
        assertTrue(out.contains("[Alice] §a[Questory] FTB party 'Foxes' created successfully!"), out);
        Class<?> action = Thread.currentThread().getContextClassLoader()
                .loadClass("org.braretec.questory.network.TeamActionPacket$Action");
        // The first Action constant is sent with the invitee's name and a null UUID; the assertion
        // below expects it to act as an invite.
        out = packet("Alice", "TeamActionPacket", new Class<?>[] {action, String.class, UUID.class},
                action.getEnumConstants()[0], "Bob", null);
        assertTrue(out.contains("[Bob] Alice invited you to Foxes"), out);
        out = server.type("as Alice questify team info");
        assertTrue(out.contains("[Alice] §eName: §fFoxes"), out);
    }

    @Test
    void opacPartiesClaimsClaimRewardAndPlaceholders() throws Exception {
        String out = server.type("join Carol", "as Carol openpac party create Owls", "as Carol openpac claim",
                "tp Carol 20 64 0", "as Carol openpac claim");
        out += server.tick(100);
        assertTrue(out.contains("Party changed for Carol"), out);
        assertTrue(out.contains("[Carol] ✓ Quest Complete: q_claim"), out);
        out = server.type("as Carol questify complete q_claim");
        assertTrue(out.contains("[Carol] §a[Questory] Received: +3 bonus claims"), out);
        // 2 is the claim count from the two claims made; 19 is the limit the placeholder reported.
        assertTrue(out.contains("[Carol] Stages of Carol: [Owls_2_of_19]"), out);
    }

    @Test
    void gameStagesStageRequirementAndReward() throws Exception {
        String out = server.type("join Dave", "gamestage add Dave iron_age");
        out += server.tick(25);
        // Adding iron_age meets the stage requirement, so the quest completes within the 25 ticks.
        assertTrue(out.contains("[Dave] ✓ Quest Complete: q_stage"), out);
        out = server.type("as Dave questify complete q_stage", "gamestage info Dave");
        // Claiming the rewards adds steel_age, and the completion command from the config adds
        // done_q_stage.
        assertTrue(out.contains("Stages of Dave: [done_q_stage, iron_age, steel_age]"), out);
    }

    @Test
    void scriptRewardRunsThroughKubeJs() throws Exception {
        String out = server.type("join Erin", "give Erin minecraft:oak_log 1", "as Erin questify complete q_script");
        // The {player} placeholder in the script reward is filled with the player name before the
        // script runs.
        assertTrue(out.contains("[KubeJS] run_server: gamestage add Erin scripted"), out);
        assertTrue(out.contains("[Erin] Stages of Erin: [scripted]"), out);
    }
}
