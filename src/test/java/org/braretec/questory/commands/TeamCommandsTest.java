/*
 * Boots a HostServer with two team quests: q_team_iron (INDIVIDUAL progress, minimum team size 2)
 * and q_team_bread (SHARED progress), both rewarding all members. Players join, build teams
 * through "as <name> questify team ..." commands and read chat lines that still carry § colour
 * codes. Each test uses its own players and team names on the shared server. The third test
 * switches autoCompleteWhenRequirementsMet on in the common config and sets it back to false after
 * its assertions.
 */
package org.braretec.questory.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Team commands with two joined players, a team quest's rewards held for an offline member, and a shared
 * team quest that pays out once.
 */
class TeamCommandsTest {
    @TempDir
    static Path dir;
    static HostServer server;

    @BeforeAll
    static void boot() throws Exception {
        // The quests folder and files must exist before HostServer is constructed, which loads
        // them.
        Files.createDirectories(dir.resolve("data/questory/quests"));
        Files.writeString(dir.resolve("data/questory/quests/q_team_iron.json"), """
            {"id":"q_team_iron","title":"Iron Pact","description":"Together, gather iron.",
             "teamSettings":{"teamEnabled":true,"progressMode":"INDIVIDUAL","rewardMode":"ALL_MEMBERS","minTeamSize":2},
             "requirements":[{"type":"item_obtain","item":"minecraft:iron_ingot","count":3}],
             "rewards":[{"type":"item","item":"minecraft:iron_pickaxe","count":1},{"type":"xp","amount":30}]}""");
        Files.writeString(dir.resolve("data/questory/quests/q_team_bread.json"), """
            {"id":"q_team_bread","title":"Bread Run","description":"Together, gather bread.",
             "teamSettings":{"teamEnabled":true,"progressMode":"SHARED","rewardMode":"ALL_MEMBERS"},
             "requirements":[{"type":"item_obtain","item":"minecraft:bread","count":2}],
             "rewards":[{"type":"xp","amount":5}]}""");
        server = new HostServer(dir);
    }

    @Test
    void createInviteAcceptDeclineKickLeaveInfoList() throws Exception {
        // Creating a second team while in Wolves is refused, and inviting Zed, who never joined,
        // finds no player. Bob declines the first invite, so the accept that follows has nothing
        // pending.
        String out = server.type("join Alice", "join Bob", "as Alice questify team create Wolves",
                "as Alice questify team create Bears", "as Alice questify team invite Zed",
                "as Alice questify team invite Bob", "as Bob questify team decline", "as Bob questify team accept");
        assertTrue(out.contains("[Alice] §a[Questify] Team 'Wolves' created successfully!"), out);
        assertTrue(out.contains("[Alice] §c[Questify] You are already in a team! Use /questify team leave first."), out);
        assertTrue(out.contains("[Alice] No player was found"), out);
        assertTrue(out.contains("[Bob] §e[Questify] You have been invited to join a team! Use /questify team accept"), out);
        assertTrue(out.contains("[Bob] §a[Questify] Declined team invite")
                && out.contains("[Bob] §c[Questify] You have no pending team invites"), out);

        // A fresh invite is accepted. Then a member tries to kick the owner and fails, while the
        // owner kicking Bob succeeds and tells him.
        out = server.type("as Alice questify team invite Bob", "as Bob questify team accept", "as Bob questify team info",
                "as Alice questify team list", "as Bob questify team kick Alice", "as Alice questify team kick Bob");
        assertTrue(out.contains("[Alice] §e[Questify] Bob joined the team!"), out);
        assertTrue(out.contains("[Bob] §eYour Role: §fMember") && out.contains("[Bob]   §f- Alice §aOnline §6[Owner]"), out);
        assertTrue(out.contains("[Alice] §f- Wolves §7(2 members)"), out);
        assertTrue(out.contains("[Bob] §c[Questify] Failed to kick player"), out);
        assertTrue(out.contains("[Bob] §c[Questify] You were kicked from the team"), out);

        // Bob rejoins only to leave, and Alice, the remaining member, is told.
        out = server.type("as Alice questify team invite Bob", "as Bob questify team accept", "as Bob questify team leave");
        assertTrue(out.contains("[Alice] §e[Questify] Bob left the team"), out);
    }

    @Test
    void teamQuestRewardsWaitForAnOfflineMember() throws Exception {
        // Carol holds 3 ingots for the count of 3, and Dave logs off before the completion so that
        // his share cannot be handed over.
        server.type("join Carol", "join Dave", "as Carol questify team create Owls", "as Carol questify team invite Dave",
                "as Dave questify team accept", "give Carol minecraft:iron_ingot 3", "leave Dave");
        // The completer is paid at once, so Carol has nothing pending, while Dave's share is
        // written to pending_rewards.json.
        String out = server.type("as Carol questify complete q_team_iron", "as Carol questify team rewards");
        assertTrue(out.contains("[Carol] Quest completed: Iron Pact"), out);
        assertTrue(out.contains("[Carol] §a[Questify] You have no pending team rewards"), out);
        assertTrue(Files.readString(dir.resolve("data/questory/teams/pending_rewards.json")).contains("q_team_iron"));

        // On rejoining, Dave receives the held rewards; the count of 2 matches the quest's two
        // reward entries, and asking again afterwards finds none.
        out = server.type("join Dave", "as Dave questify team rewards");
        assertTrue(out.contains("[Dave] §6[Questory] §eReceived reward from team quest: §fIron Pact"), out);
        assertTrue(out.contains("[Dave] §6[Questory] §eYou received §f2 §epending team rewards!"), out);
        assertTrue(out.contains("[Dave] §a[Questify] You have no pending team rewards"), out);
    }

    @Test
    void sharedTeamQuestPaysOnceAndInfoShowsTheTeamCount() throws Exception {
        Path config = dir.resolve("config/questory-common.hjson");
        // Plain text replace on the config file, then config reload applies it before the players
        // join.
        Files.writeString(config, Files.readString(config).replace("\"autoCompleteWhenRequirementsMet\": false",
            "\"autoCompleteWhenRequirementsMet\": true"));
        server.type("questify config reload", "join Erin", "join Finn", "as Erin questify team create Foxes",
                "as Erin questify team invite Finn", "as Finn questify team accept");
        // Only Finn holds the bread; 100 server ticks let the shared progress meet the requirement
        // and auto-complete the quest for the team.
        String out = server.type("give Finn minecraft:bread 2") + server.tick(100)
                + server.type("as Erin questify complete q_team_bread", "as Erin questify info q_team_bread");
        // Exactly two xp lines, one per member, shows that the shared quest paid each player once.
        assertEquals(2, out.lines().filter(l -> l.contains("(xp)")).count(), out);
        assertTrue(out.contains("[Erin] (xp) level 0, 5 points in total") && out.contains("[Finn] (xp) level 0, 5 points"), out);
        // Erin's manual complete is refused because auto-completion already finished the quest;
        // her info shows the team's 2/2 although she holds no bread.
        assertTrue(out.contains("[Erin] Cannot complete quest: q_team_bread"), out);
        assertTrue(out.contains("[Erin]   - 2/2 Bread") && out.contains("[Erin] Status: Completed ✓"), out);
        // Auto-completion is turned back off and reloaded, so the other tests run with it
        // disabled.
        Files.writeString(config, Files.readString(config).replace("\"autoCompleteWhenRequirementsMet\": true",
            "\"autoCompleteWhenRequirementsMet\": false"));
        server.type("questify config reload");
    }
}
