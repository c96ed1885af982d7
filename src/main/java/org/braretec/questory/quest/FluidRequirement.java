/*
 * Defines a quest requirement for an amount of a fluid in millibuckets. isMet compares the counter
 * stored in QuestProgress with amount, and the display shows that counter over amount with the
 * fluid id. The optional NBT is only stored and written to or read from JSON here; nothing in this
 * class compares it.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2487;
import net.minecraft.class_2522;

public class FluidRequirement extends Requirement {
    private String fluidId; // e.g., "minecraft:water"
    private long amount; // in millibuckets (mB)
    private class_2487 nbt;

    public FluidRequirement(String fluidId, long amount) {
        super("fluid");
        this.fluidId = fluidId;
        this.amount = amount;
        this.nbt = null;
    }

    public String getFluidId() {
        return fluidId;
    }

    public void setFluidId(String fluidId) {
        this.fluidId = fluidId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public class_2487 getNbt() {
        return nbt;
    }

    public void setNbt(class_2487 nbt) {
        this.nbt = nbt;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // An amount of 0 is met as soon as the counter is not negative.
        return progress.getRequirementProgress(questId, this) >= amount;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        long current = progress.getRequirementProgress(questId, this);
        return current + "/" + amount + "mB " + fluidId;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("fluid", fluidId);
        json.addProperty("amount", amount);
        if (nbt != null) {
            json.addProperty("nbt", nbt.toString());
        }
        return json;
    }

    public static FluidRequirement fromJson(JsonObject json) {
        String fluidId = json.get("fluid").getAsString();
        // fluid must be present, while a missing amount defaults to 1000 mB. An nbt string that
        // fails to parse is dropped, and the requirement keeps no NBT.
        long amount = json.has("amount") ? json.get("amount").getAsLong() : 1000;

        FluidRequirement req = new FluidRequirement(fluidId, amount);

        if (json.has("nbt")) {
            try {
                req.setNbt(class_2522.method_10718(json.get("nbt").getAsString()));
            } catch (Exception e) {
                // Invalid NBT, will be null
            }
        }

        return req;
    }
}
