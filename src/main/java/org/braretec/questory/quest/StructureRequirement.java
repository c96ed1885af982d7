/*
 * A yes/no requirement for finding a structure: met once the stored counter for this requirement
 * is above 0. The counter is written elsewhere through QuestProgress; this class only reads it,
 * shows a check or cross, and saves the structure ID under "structure".
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Checks if a player has visited (discovered) a structure
 * Useful for exploration quests
 */
public class StructureRequirement extends Requirement {
    private String structureId;
    
    public StructureRequirement(String structureId) {
        super("structure");
        this.structureId = structureId;
    }
    
    public String getStructureId() {
        return structureId;
    }
    
    public void setStructureId(String structureId) {
        this.structureId = structureId;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Any positive counter counts as found; an unset counter reads as 0 and is not met.
        return progress.getRequirementProgress(questId, this) > 0;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean visited = progress.getRequirementProgress(questId, this) > 0;
        return (visited ? "✓" : "✗") + " Find structure: " + structureId;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        // Saved under "structure", matching the key fromJson reads.
        json.addProperty("structure", structureId);
        return json;
    }
    
    public static StructureRequirement fromJson(JsonObject json) {
        String structureId = json.get("structure").getAsString();
        return new StructureRequirement(structureId);
    }
}
