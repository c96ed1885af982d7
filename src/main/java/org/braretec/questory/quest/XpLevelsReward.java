package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Reward that grants XP levels to the player.
 */
public class XpLevelsReward extends Reward {
    private int levels;
    
    /**
     * Create an XP levels reward
     * @param levels The number of XP levels to grant
     */
    public XpLevelsReward(int levels) {
        super("xp_levels");
        this.levels = levels;
    }
    
    /**
     * Get the number of XP levels
     * @return The XP levels
     */
    public int getLevels() {
        return levels;
    }
    
    /**
     * Set the number of XP levels
     * @param levels The new XP levels
     */
    public void setLevels(int levels) {
        this.levels = levels;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Levels are added directly. A negative value is passed through as is, because setLevels
        // accepts any int.
        player.method_7316(levels);
    }
    
    @Override
    public String getDisplayString() {
        return levels + " XP Levels";
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The type is written as a literal here, not taken from the type field.
        json.addProperty("type", "xp_levels");
        json.addProperty("levels", levels);
        return json;
    }
    
    /**
     * Create an XpLevelsReward from a JSON object
     * @param json The JSON object
     * @return A new XpLevelsReward
     */
    public static XpLevelsReward fromJson(JsonObject json) {
        int levels = json.get("levels").getAsInt();
        return new XpLevelsReward(levels);
    }
}
