package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Requires holding an amount of a named currency. QuestManager.trackCurrencyProgress stores the
 * reported balance (clamped into the int range) as the progress, so it can fall again.
 */
public class CurrencyRequirement extends Requirement {
    private String currencyId;
    private long amount;

    public CurrencyRequirement(String currencyId, long amount) {
        super("currency_req");
        this.currencyId = currencyId;
        this.amount = amount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Progress is clamped into the int range, so an amount above Integer.MAX_VALUE can never
        // be met.
        return progress.getRequirementProgress(questId, this) >= amount;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        // Unlike the crafting display, this count is not capped. For example, a balance of 150
        // against 100 shows "150/100 ...".
        long current = progress.getRequirementProgress(questId, this);
        return current + "/" + amount + " " + currencyId;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        // Same keys as CurrencyReward.
        json.addProperty("currency", currencyId);
        json.addProperty("amount", amount);
        return json;
    }

    public static CurrencyRequirement fromJson(JsonObject json) {
        // Both keys are required, and "amount" is read as a long.
        String currencyId = json.get("currency").getAsString();
        long amount = json.get("amount").getAsLong();
        return new CurrencyRequirement(currencyId, amount);
    }
}
