/*
 * Gives a player the drops of a named loot table by building a loot give command and running it on
 * the player's server, and turns that table id into a JSON object and back. toJson writes the
 * table id with a loot type tag, and fromJson rebuilds the reward from the same loot_table key.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2168;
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
     * Not checked anywhere here; any string is accepted and spliced into the command in grant.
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
        // The game's own loot command rolls the table and gives the drops to the player
        String command = "loot give " + player.method_7334().getName() + " loot " + lootTable;
        // Any exception is printed to stderr with the failing command and never propagates to the
        // caller of grant.
        try {
            class_2168 source = player.method_5671().method_9206(4).method_9217();
            player.field_13995.method_3734().method_44252(source, command);
        } catch (Exception e) {
            System.err.println("Failed to execute loot reward command: " + command);
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayString() {
        return "Loot from: " + lootTable;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Repeats the same loot tag the constructor passes to the superclass.
        json.addProperty("type", "loot");
        json.addProperty("loot_table", lootTable);
        return json;
    }

    public static LootReward fromJson(JsonObject json) {
        // A missing loot_table key makes get return null, so this throws; the type key is not read
        // here.
        String lootTable = json.get("loot_table").getAsString();
        return new LootReward(lootTable);
    }
}
