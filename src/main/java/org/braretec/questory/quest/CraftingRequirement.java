package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Requires crafting a number of one item; QuestManager.trackCraftingProgress adds each crafted
 * amount to the progress (uncapped), matching the item id after QuestManager.normalizeId.
 */
public class CraftingRequirement extends Requirement {
    private String item; // Item ID like "minecraft:crafting_table"
    private int count;

    public CraftingRequirement(String item, int count) {
        super("item_craft");
        this.item = item;
        this.count = count;
    }

    public String getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // A count of 0 or less is met by any progress that is not negative.
        return progress.getRequirementProgress(questId, this) >= count;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        // Progress can exceed the target, so the shown count is capped at it.
        int current = Math.min(progress.getRequirementProgress(questId, this), count);
        // For example, 7 crafted toward a count of 5 shows "Craft 5/5 ...".
        return "Craft " + current + "/" + count + " " + resolveItemName(item);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("item", item);
        json.addProperty("count", count);
        return json;
    }

    public static CraftingRequirement fromJson(JsonObject json) {
        // The "item" key is required, so a missing one fails the load.
        String item = json.get("item").getAsString();
        // A missing count defaults to 1.
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        return new CraftingRequirement(item, count);
    }
}
