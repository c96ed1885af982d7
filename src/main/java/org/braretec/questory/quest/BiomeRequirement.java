package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Environment check: progress is 1 while the player stands in the biome and 0 otherwise (set by
 * QuestEvents each environment tick). A value starting with "#" names a biome tag.
 */
public class BiomeRequirement extends Requirement {
    private String biomeId; // Biome ID like "minecraft:plains" or tag like "#minecraft:is_forest"

    public BiomeRequirement(String biomeId) {
        super("biome");
        this.biomeId = biomeId;
    }

    public String getBiomeId() {
        return biomeId;
    }

    /**
     * Changing the id also changes isTag, so a new value starting with "#" is treated as a tag
     * from then on.
     */
    public void setBiomeId(String biomeId) {
        this.biomeId = biomeId;
    }

    /**
     * QuestEvents strips the first character of the id when this is true, so the "#" must be the
     * very first character.
     */
    public boolean isTag() {
        return biomeId != null && biomeId.startsWith("#");
    }

    /**
     * Met only while progress is positive, so leaving the biome makes this unmet again.
     */
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean visited = progress.getRequirementProgress(questId, this) > 0;
        return (visited ? "✓" : "✗") + " Visit biome: " + biomeId;
    }

    /**
     * Stored under "biome", and fromJson reads the same key.
     */
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("biome", biomeId);
        return json;
    }

    public static BiomeRequirement fromJson(JsonObject json) {
        // The "biome" key is required; no default is supplied.
        String biomeId = json.get("biome").getAsString();
        return new BiomeRequirement(biomeId);
    }
}
