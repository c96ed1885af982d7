package org.braretec.questory.api;

import com.google.gson.JsonObject;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.api.events.QuestCompletedEvent;
import org.braretec.questory.api.events.QuestEventBus;
import org.braretec.questory.api.events.TeamCreatedEvent;
import org.braretec.questory.api.events.TeamEventBus;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;

/** Another mod using the public API (the README's example); ApiTest installs it with its own fabric.mod.json. */
public final class ExampleAddon implements ModInitializer {
    @Override
    public void onInitialize() {
        // {"type": "example:always"}: a requirement that is met as soon as its quest is checked
        QuestoryAPI.registerRequirementType("example:always", json -> new Requirement("example:always") {
            @Override
            public boolean isMet(QuestProgress progress, String questId) {
                return true;
            }

            @Override
            public String getProgressDisplay(QuestProgress progress, String questId) {
                return "always";
            }
        });
        // {"type": "example:shout", "text": "..."}: a reward that tells the player the text
        QuestoryAPI.registerRewardType("example:shout", json -> new Reward("example:shout") {
            @Override
            public void grant(class_3222 player) {
                player.method_43496(class_2561.method_43470(json.get("text").getAsString()));
            }

            @Override
            public String getDisplayString() {
                return "Shout";
            }

            @Override
            public JsonObject toJson() {
                return json;
            }
        });
        QuestEventBus.register(QuestCompletedEvent.class, e -> System.out.println("[example] "
                + e.getPlayer().method_5477().getString() + " completed " + e.getQuest().getId() + ": "
                + QuestoryAPI.hasCompletedQuest(e.getPlayer().method_5667(), e.getQuest().getId())));
        TeamEventBus.register(TeamCreatedEvent.class, e -> System.out.println("[example] team " + e.getTeam().getTeamName()));
    }
}
