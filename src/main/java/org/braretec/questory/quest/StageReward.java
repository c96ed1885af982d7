/*
 * A reward that adds or removes one GameStages stage on the player, with the direction chosen by
 * the remove flag. When the GameStages helper reports itself unavailable, the player gets a chat
 * message and nothing changes. toJson writes "remove" only when true, and fromJson reads a missing
 * key as false, so both directions survive a round trip.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.integration.GameStagesHelper;

/**
 * Reward that grants or removes a player game stage
 */
public class StageReward extends Reward {
    private String stage;
    private boolean remove;
    
    public StageReward(String stage, boolean remove) {
        super("stage");
        this.stage = stage;
        this.remove = remove;
    }
    
    public String getStage() {
        return stage;
    }
    
    public boolean isRemove() {
        return remove;
    }
    
    public void setStage(String stage) {
        this.stage = stage;
    }
    
    public void setRemove(boolean remove) {
        this.remove = remove;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Without the helper, the failure goes to standard error and to the player in red chat
        // text, and the stage is left unchanged.
        if (!GameStagesHelper.isAvailable()) {
            System.err.println("[Questory] Cannot " + (remove ? "remove" : "grant") + 
                " stage '" + stage + "' - GameStages mod not installed");
            player.method_43496(class_2561.method_43470(
                "§c[Questory] GameStages mod required for stage reward: " + stage));
            return;
        }
        
        // Each branch also logs to standard output with the player's name.
        if (remove) {
            GameStagesHelper.getInstance().removeStage(player, stage);
            System.out.println("[Questory] Removed stage '" + stage + "' from " + player.method_5477().getString());
        } else {
            GameStagesHelper.getInstance().addStage(player, stage);
            System.out.println("[Questory] Granted stage '" + stage + "' to " + player.method_5477().getString());
        }
    }
    
    @Override
    public String getDisplayString() {
        return (remove ? "Remove" : "Grant") + " stage: " + stage;
    }
    
    @Override
    public JsonObject toJson() {
        // No "id" is written; Quest.fromJson gives the reloaded reward its stable position-based
        // ID, so earlier claims still match it.
        JsonObject json = new JsonObject();
        // The type is written as the literal "stage" rather than the type field; both hold the
        // same value since the constructor passes "stage".
        json.addProperty("type", "stage");
        json.addProperty("stage", stage);
        // Only a removal writes the key; a grant produces just type and stage.
        if (remove) {
            json.addProperty("remove", true);
        }
        return json;
    }
    
    public static StageReward fromJson(JsonObject json) {
        String stage = json.get("stage").getAsString();
        // An absent "remove" reads as false, i.e. a grant.
        boolean remove = json.has("remove") && json.get("remove").getAsBoolean();
        return new StageReward(stage, remove);
    }
}
