/*
 * Visit requirement for one dimension id. The stored progress value acts as a flag: any positive
 * count means visited. Here the id is used only in display and JSON.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class DimensionRequirement extends Requirement {
    private String dimensionId;
    
    public DimensionRequirement(String dimensionId) {
        super("dimension");
        this.dimensionId = dimensionId;
    }
    
    public String getDimensionId() {
        return dimensionId;
    }
    
    public void setDimensionId(String dimensionId) {
        this.dimensionId = dimensionId;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Any value above zero counts, so 1 and 3 are both met and 0 is not.
        return progress.getRequirementProgress(questId, this) > 0;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean visited = progress.getRequirementProgress(questId, this) > 0;
        // Prefixes a check mark when visited and a cross otherwise.
        return (visited ? "✓" : "✗") + " Visit dimension: " + dimensionId;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("dimension", dimensionId);
        return json;
    }
    
    public static DimensionRequirement fromJson(JsonObject json) {
        // "dimension" is required. If it is missing, getAsString throws a NullPointerException.
        String dimensionId = json.get("dimension").getAsString();
        return new DimensionRequirement(dimensionId);
    }
}
