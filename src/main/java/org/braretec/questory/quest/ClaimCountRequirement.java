package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

import org.braretec.questory.integration.OPACClaimHelper;

/**
 * Count-based claim requirement for OPAC claim integration.
 * Requires the player to have a minimum number of claimed or forceloaded chunks.
 */
public class ClaimCountRequirement extends Requirement {
    
    /**
     * Counting mode for the requirement
     */
    public enum CountMode {
        /** Count total claimed chunks */
        CLAIMED,
        /** Count forceloaded chunks */
        FORCELOADED
    }
    
    private int requiredCount;
    private CountMode countMode;
    private String dimension;  // Optional: only count chunks in specific dimension
    private String displayText;  // Custom display text
    
    /**
     * Creates a claim count requirement that counts claimed chunks
     * @param requiredCount Minimum number of chunks required
     */
    public ClaimCountRequirement(int requiredCount) {
        super("claim_count");
        // Counts below 1 are raised to 1 so the requirement can never be met with zero chunks; for
        // example, 0 or -5 becomes 1.
        this.requiredCount = Math.max(1, requiredCount);
        this.countMode = CountMode.CLAIMED;
        this.dimension = null;
        this.displayText = null;
    }
    
    public ClaimCountRequirement(int requiredCount, CountMode countMode) {
        super("claim_count");
        this.requiredCount = Math.max(1, requiredCount);
        // The mode is not null-checked; a null mode makes toJson throw on name() and
        // getCurrentCount fall through to the claimed count.
        this.countMode = countMode;
        this.dimension = null;
        this.displayText = null;
    }
    
    public int getRequiredCount() {
        return requiredCount;
    }
    
    public void setRequiredCount(int requiredCount) {
        this.requiredCount = Math.max(1, requiredCount);
    }
    
    public CountMode getCountMode() {
        return countMode;
    }
    
    public void setCountMode(CountMode countMode) {
        this.countMode = countMode;
    }
    
    public String getDimension() {
        return dimension;
    }
    
    public void setDimension(String dimension) {
        this.dimension = dimension;
    }
    
    public String getDisplayText() {
        return displayText;
    }
    
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
    
    public boolean isCountForceloaded() {
        return countMode == CountMode.FORCELOADED;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Progress is read from stored quest progress, not counted live; getCurrentCount supplies
        // the live value elsewhere.
        int current = progress.getRequirementProgress(questId, this);
        return current >= requiredCount;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        
        if (displayText != null && !displayText.isEmpty()) {
            // Custom text replaces the chunk-type wording, the dimension suffix and the OPAC
            // notice; only the counts remain.
            return String.format("%d/%d %s", current, requiredCount, displayText);
        }
        
        String chunkType = countMode == CountMode.FORCELOADED ? "forceloaded chunks" : "claimed chunks";
        String desc = String.format("%d/%d %s", current, requiredCount, chunkType);
        
        if (dimension != null && !dimension.isEmpty()) {
            // Only the path after the first colon is shown; for example, "minecraft:the_nether" is
            // shown as "the_nether".
            String dimName = dimension.contains(":") ? dimension.substring(dimension.indexOf(':') + 1) : dimension;
            desc += " in " + dimName;
        }
        
        if (!OPACClaimHelper.isAvailable()) {
            desc += " \u00a77(requires OPAC mod)";
        }
        
        return desc;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("required_count", requiredCount);
        json.addProperty("count_mode", countMode.name());
        
        if (dimension != null && !dimension.isEmpty()) {
            json.addProperty("dimension", dimension);
        }
        if (displayText != null && !displayText.isEmpty()) {
            json.addProperty("display_text", displayText);
        }
        
        return json;
    }
    
    /**
     * Deserializes from JSON
     */
    public static ClaimCountRequirement fromJson(JsonObject json) {
        // A missing count defaults to 1, and a stored 0 or negative count is raised to 1 by the
        // constructor.
        int count = json.has("required_count") ? json.get("required_count").getAsInt() : 1;
        
        // Read count_mode, falling back to CLAIMED
        CountMode mode = CountMode.CLAIMED;
        if (json.has("count_mode")) {
            try {
                // valueOf is case-sensitive, so "claimed" is rejected and the mode falls back to
                // CLAIMED.
                mode = CountMode.valueOf(json.get("count_mode").getAsString());
            } catch (IllegalArgumentException e) {
                // Invalid count mode, use default
            }
        }
        // A true count_forceloaded flag overrides count_mode
        if (json.has("count_forceloaded") && json.get("count_forceloaded").getAsBoolean()) {
            mode = CountMode.FORCELOADED;
        }
        
        ClaimCountRequirement req = new ClaimCountRequirement(count, mode);
        
        if (json.has("dimension")) {
            req.setDimension(json.get("dimension").getAsString());
        }
        if (json.has("display_text")) {
            req.setDisplayText(json.get("display_text").getAsString());
        }
        
        return req;
    }
    
    /**
     * Gets the current claim count for a player
     * @param player The player to check
     * @return The current count of claimed or forceloaded chunks, or 0 if not available
     */
    public int getCurrentCount(class_3222 player) {
        // Returns 0 instead of failing when OPAC is absent, so a count requirement can never be
        // met without the mod.
        if (player == null || !OPACClaimHelper.isAvailable()) {
            return 0;
        }
        
        if (countMode == CountMode.FORCELOADED) {
            return OPACClaimHelper.getForceloadCount(player);
        } else {
            return OPACClaimHelper.getClaimCount(player);
        }
    }
    
    /**
     * Factory method for simple claim count requirement
     */
    public static ClaimCountRequirement claimed(int count) {
        return new ClaimCountRequirement(count, CountMode.CLAIMED);
    }
    
    /**
     * Factory method for forceloaded count requirement
     */
    public static ClaimCountRequirement forceloaded(int count) {
        return new ClaimCountRequirement(count, CountMode.FORCELOADED);
    }
}
