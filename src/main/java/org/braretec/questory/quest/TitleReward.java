package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Reward that displays a title to the player.
 */
public class TitleReward extends Reward {
    private String title;
    private String subtitle;
    private int fadeIn;
    private int stay;
    private int fadeOut;
    
    /**
     * Create a title reward
     * @param title The title text
     * @param subtitle The subtitle text
     */
    public TitleReward(String title, String subtitle) {
        super("title");
        this.title = title;
        this.subtitle = subtitle;
        // Default timings in ticks: 10 to fade in, 70 to stay, 20 to fade out.
        this.fadeIn = 10;
        this.stay = 70;
        this.fadeOut = 20;
    }
    
    /**
     * Get the title text
     * @return The title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Get the subtitle text
     * @return The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }
    
    /**
     * Set the title display timings
     * @param fadeIn Fade in time in ticks
     * @param stay Stay time in ticks
     * @param fadeOut Fade out time in ticks
     */
    public void setTimings(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Send title timings
        player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
        
        // Send subtitle first
        if (subtitle != null && !subtitle.isEmpty()) {
            player.field_13987.method_14364(new class_5903(class_2561.method_43470(subtitle)));
        }
        
        // Send title
        if (title != null && !title.isEmpty()) {
            player.field_13987.method_14364(new class_5904(class_2561.method_43470(title)));
        }
    }
    
    @Override
    public String getDisplayString() {
        return "Show title: " + title;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        // A null title is written as a JSON null (or dropped when nulls are not serialized);
        // fromJson reads both back as a null title.
        json.addProperty("title", title);
        if (subtitle != null) {
            json.addProperty("subtitle", subtitle);
        }
        json.addProperty("fadeIn", fadeIn);
        json.addProperty("stay", stay);
        json.addProperty("fadeOut", fadeOut);
        return json;
    }
    
    /**
     * Create a TitleReward from a JSON object
     * @param json The JSON object
     * @return A new TitleReward
     */
    public static TitleReward fromJson(JsonObject json) {
        String title = json.has("title") && !json.get("title").isJsonNull() ? json.get("title").getAsString() : null;
        String subtitle = json.has("subtitle") ? json.get("subtitle").getAsString() : null;
        
        TitleReward reward = new TitleReward(title, subtitle);
        
        // Set custom timings if provided
        if (json.has("fadeIn") && json.has("stay") && json.has("fadeOut")) {
            reward.setTimings(
                json.get("fadeIn").getAsInt(),
                json.get("stay").getAsInt(),
                json.get("fadeOut").getAsInt()
            );
        }
        
        return reward;
    }
}
