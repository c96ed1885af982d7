package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Reward that grants XP points or levels to the player.
 */
public class XpReward extends Reward {
    private int amount;
    private boolean levels;
    
    /**
     * Create an XP reward
     * @param amount The amount of XP
     * @param levels Whether this is levels (true) or raw XP (false)
     */
    public XpReward(int amount, boolean levels) {
        super("xp");
        this.amount = amount;
        this.levels = levels;
    }
    
    /**
     * Create an XP reward with default levels=false
     * @param amount The amount of raw XP
     */
    public XpReward(int amount) {
        // Convenience constructor for raw XP points.
        this(amount, false);
    }
    
    /**
     * Get the XP amount
     * @return The amount
     */
    public int getAmount() {
        return amount;
    }
    
    /**
     * Check if this is XP levels or raw XP
     * @return true if levels, false if raw XP
     */
    public boolean isLevels() {
        return levels;
    }
    
    @Override
    public void grant(class_3222 player) {
        // With levels set, amount is added as whole levels; otherwise it is added as experience
        // points.
        if (levels) {
            player.method_7316(amount);
        } else {
            player.method_7255(amount);
        }
    }
    
    @Override
    public String getDisplayString() {
        if (levels) {
            return amount + " XP Levels";
        } else {
            return amount + " XP Points";
        }
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The type is written from the field set in the constructor, which is always "xp". An
        // "xp_levels" entry belongs to XpLevelsReward instead.
        json.addProperty("type", type);
        json.addProperty("amount", amount);
        json.addProperty("levels", levels);
        return json;
    }
    
    /**
     * Create an XpReward from a JSON object
     * @param json The JSON object
     * @return A new XpReward
     */
    public static XpReward fromJson(JsonObject json) {
        int amount = json.get("amount").getAsInt();
        // When "levels" is absent, the reward defaults to points, as the one-argument constructor
        // does.
        boolean levels = json.has("levels") && json.get("levels").getAsBoolean();
        
        return new XpReward(amount, levels);
    }
}
