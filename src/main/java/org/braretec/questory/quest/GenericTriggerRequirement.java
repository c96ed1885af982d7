/*
 * Defines a quest requirement tied to a trigger id plus a free-form JSON object of conditions. It
 * is met once its QuestProgress counter is above zero. startListening hands this instance to the
 * TriggerListenerManager singleton under a player and quest, and stopListening removes it by
 * player only. The conditions object is written back into JSON unchanged.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

import org.braretec.questory.manager.TriggerListenerManager;

/**
 * Generic trigger requirement that doesn't enforce a specific trigger type
 * by name.
 */
public class GenericTriggerRequirement extends Requirement {
    private final String triggerId;
    private final JsonObject conditions;

    public GenericTriggerRequirement(String triggerId, JsonObject conditions) {
        super("generic_trigger");
        this.triggerId = triggerId;
        this.conditions = conditions;
    }

    public GenericTriggerRequirement(String triggerId) {
        this(triggerId, new JsonObject());
    }

    public String getTriggerId() {
        return triggerId;
    }

    public JsonObject getConditions() {
        return conditions;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Any count above zero meets it, so a single firing is enough. getProgressDisplay reuses
        // this check for its mark.
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean met = isMet(progress, questId);
        return (met ? "✓" : "○") + " Trigger: " + triggerId;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("trigger", triggerId);
        json.add("conditions", conditions);
        return json;
    }

    public static GenericTriggerRequirement fromJson(JsonObject json) {
        String trigger = json.get("trigger").getAsString();
        // trigger is required, while conditions defaults to an empty object.
        JsonObject conditions = json.has("conditions") ? json.getAsJsonObject("conditions") : new JsonObject();
        return new GenericTriggerRequirement(trigger, conditions);
    }

    /**
     * Register this requirement with the TriggerListenerManager for the given
     * player and quest.
     */
    public void startListening(class_3222 player, String questId) {
        TriggerListenerManager.getInstance()
            .registerListener(player, questId, this);
    }

    /**
     * Unregister this requirement's listener when no longer needed.
     */
    public void stopListening(class_3222 player) {
        TriggerListenerManager.getInstance()
            .unregisterListener(player, this);
    }
}
