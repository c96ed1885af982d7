/*
 * Energy requirement: met once the progress stored for it reaches amount. It is shown as
 * current/amount in FE. This class only reads the stored total.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class EnergyRequirement extends Requirement {
    private long amount;
    
    public EnergyRequirement(long amount) {
        super("energy");
        this.amount = amount;
    }
    
    public long getAmount() {
        return amount;
    }
    
    public void setAmount(long amount) {
        this.amount = amount;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // For example, 4000 stored against an amount of 5000 is not met, while 5000 or more is.
        return progress.getRequirementProgress(questId, this) >= amount;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        long current = progress.getRequirementProgress(questId, this);
        return current + "/" + amount + " FE";
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("amount", amount);
        return json;
    }
    
    public static EnergyRequirement fromJson(JsonObject json) {
        // "amount" is required. If it is missing, getAsString throws a NullPointerException.
        long amount = json.get("amount").getAsLong();
        return new EnergyRequirement(amount);
    }
}
