/*
 * Defines a quest requirement for an amount of experience, counted either as raw points or as
 * levels depending on a flag. Both fields are written to and read from JSON. The progress store
 * supplies the current value, and the requirement is met once that value reaches the amount.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * XP or levels requirement.
 */
public class XpRequirement extends Requirement {

    private long amount; // total XP points or levels
    private boolean levels; // if true, uses levels instead of raw XP

    public XpRequirement(long amount, boolean levels) {
        super("xp");
        this.amount = amount;
        this.levels = levels;
    }

    public long getAmount() { return amount; }
    public boolean isLevels() { return levels; }

    public void setAmount(long amount) { this.amount = amount; }
    public void setLevels(boolean levels) { this.levels = levels; }

    /**
     * The comparison is inclusive: with an amount of 30, a stored progress of 30 meets it and 29
     * does not.
     */
    @Override public boolean isMet(QuestProgress p, String q) { return p.getRequirementProgress(q, this) >= amount; }
    @Override public String getProgressDisplay(QuestProgress p, String q) {
        long current = p.getRequirementProgress(q, this);
        // Produces text such as "12/30 Levels" or "250/1000 XP".
        return current + "/" + amount + (levels ? (" Levels") : (" XP"));
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("amount", amount);
        json.addProperty("levels", levels);
        return json;
    }

    public static XpRequirement fromJson(JsonObject json) {
        // The amount field has no fallback here, while levels is false when it is absent.
        long amount = json.get("amount").getAsLong();
        boolean levels = json.has("levels") && json.get("levels").getAsBoolean();
        return new XpRequirement(amount, levels);
    }
}
