package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Met once the player has earned one advancement; QuestManager.trackAdvancementProgress sets the
 * progress to 1 when the earned id equals this one exactly.
 */
public class AdvancementRequirement extends Requirement {
    /**
     * Compared with the earned id by exact string match, so the namespace must be written out in
     * full.
     */
    private String advancement; // Advancement ID like "minecraft:story/mine_stone"

    public AdvancementRequirement(String advancement) {
        super("advancement");
        this.advancement = advancement;
    }

    public String getAdvancement() {
        return advancement;
    }

    /**
     * Progress here is only ever 0 or 1, so any positive value means earned.
     */
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean earned = progress.getRequirementProgress(questId, this) > 0;
        return (earned ? "✓" : "✗") + " Advancement: " + advancement;
    }

    /**
     * Adds the "advancement" key on top of the base fields, and fromJson reads the same key back.
     */
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("advancement", advancement);
        return json;
    }

    public static AdvancementRequirement fromJson(JsonObject json) {
        // The "advancement" key is required; no default is supplied.
        String advancement = json.get("advancement").getAsString();
        return new AdvancementRequirement(advancement);
    }
}
