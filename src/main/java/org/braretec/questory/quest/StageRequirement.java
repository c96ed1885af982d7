package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

import org.braretec.questory.integration.GameStagesHelper;

/**
 * Requires a player to have a specific GameStage
 * Useful for integrating with progression mods or custom unlock systems
 */
public class StageRequirement extends Requirement {
    private String stage;
    
    public StageRequirement(String stage) {
        super("stage");
        this.stage = stage;
    }
    
    public String getStage() {
        return stage;
    }
    
    public void setStage(String stage) {
        this.stage = stage;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Note: This requires player context, so we store it in progress
        return progress.getRequirementProgress(questId, this) > 0;
    }
    
    /**
     * Check if player has this stage (should be called with player context)
     * Only works if GameStages mod is installed
     */
    public boolean checkStage(class_3222 player) {
        // Without GameStages the stage is never treated as present.
        if (!GameStagesHelper.isAvailable()) {
            // Always fail if mod not installed
            return false;
        }
        return GameStagesHelper.getInstance().hasStage(player, stage);
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean hasStage = progress.getRequirementProgress(questId, this) > 0;
        // Shows a check mark once any positive progress has been recorded.
        return (hasStage ? "✓" : "✗") + " Unlock stage: " + stage;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("stage", stage);
        return json;
    }
    
    public static StageRequirement fromJson(JsonObject json) {
        // Throws if "stage" is missing.
        String stage = json.get("stage").getAsString();
        return new StageRequirement(stage);
    }
}
