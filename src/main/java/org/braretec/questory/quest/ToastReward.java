package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Reward that displays a toast notification to the player.
 */
public class ToastReward extends Reward {
    private String toastTitle;
    private String toastDescription;
    
    /**
     * Create a toast reward
     * @param toastTitle The toast main title
     * @param toastDescription The toast description
     */
    public ToastReward(String toastTitle, String toastDescription) {
        super("toast");
        this.toastTitle = toastTitle;
        this.toastDescription = toastDescription;
    }
    
    /**
     * Get the toast title
     * @return The title
     */
    public String getToastTitle() {
        return toastTitle;
    }
    
    /**
     * Get the toast description
     * @return The description
     */
    public String getToastDescription() {
        return toastDescription;
    }
    
    /**
     * Set the toast title
     * @param toastTitle The new title
     */
    public void setToastTitle(String toastTitle) {
        this.toastTitle = toastTitle;
    }
    
    /**
     * Set the toast description
     * @param toastDescription The new description
     */
    public void setToastDescription(String toastDescription) {
        this.toastDescription = toastDescription;
    }
    
    /**
     * This reward does nothing when granted; only its display string and JSON form have any
     * effect.
     */
    @Override
    public void grant(class_3222 player) {
        // Nothing is sent to the player here
    }
    
    @Override
    public String getDisplayString() {
        return "Toast: " + toastTitle;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "toast");
        // The key is "title", not "toastTitle"; fromJson reads the same keys.
        json.addProperty("title", toastTitle);
        // A null description is written as a JSON null, which fromJson does not treat as absent.
        json.addProperty("description", toastDescription);
        return json;
    }
    
    /**
     * Create a ToastReward from a JSON object
     * @param json The JSON object
     * @return A new ToastReward
     */
    public static ToastReward fromJson(JsonObject json) {
        String toastTitle = json.get("title").getAsString();
        // A missing description becomes an empty string, not null.
        String toastDescription = json.has("description") ? 
            json.get("description").getAsString() : "";
        
        return new ToastReward(toastTitle, toastDescription);
    }
}
