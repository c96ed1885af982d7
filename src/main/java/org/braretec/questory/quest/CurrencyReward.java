/*
 * Holds a currency ID and a long amount. It shows them as "amount currencyId", e.g. 50 and gold
 * become "50 gold", and serializes them under the "currency" and "amount" keys.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Currency reward; granting is currently a no-op.
 */
public class CurrencyReward extends Reward {
    private String currencyId;
    private long amount;

    public CurrencyReward(String currencyId, long amount) {
        super("currency");
        this.currencyId = currencyId;
        this.amount = amount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public long getAmount() {
        return amount;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    @Override
    public void grant(class_3222 player) {
    }

    @Override
    public String getDisplayString() {
        // Neither value is checked, so a zero or negative amount shows as is, e.g. -5 coins gives
        // "-5 coins".
        return amount + " " + currencyId;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "currency");
        json.addProperty("currency", currencyId);
        json.addProperty("amount", amount);
        return json;
    }

    public static CurrencyReward fromJson(JsonObject json) {
        String currencyId = json.get("currency").getAsString();
        // Both keys are required: if either is missing, json.get returns null and reading it
        // throws.
        long amount = json.get("amount").getAsLong();
        return new CurrencyReward(currencyId, amount);
    }
}
