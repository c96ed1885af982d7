package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Reward that grants loot from a loot table
 */
public class LootReward extends Reward {
    public LootReward(String lootTable) {
        super("loot");
        this.lootTable = lootTable;
    }

    /**
     * The table id is kept as a raw string and is not checked against any registry when loaded.
     */
    private String lootTable; // Loot table identifier (e.g., "minecraft:chests/simple_dungeon")

    public String getLootTable() {
        return lootTable;
    }

    public void setLootTable(String lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    public void grant(class_3222 player) {
        // Nothing is granted here
    }

    @Override
    public String getDisplayString() {
        return "Loot from: " + lootTable;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "loot");
        json.addProperty("loot_table", lootTable);
        return json;
    }

    public static LootReward fromJson(JsonObject json) {
        String lootTable = json.get("loot_table").getAsString();
        return new LootReward(lootTable);
    }
}
