/*
 * Holds a reward that names a table id and an item count, and converts it to and from a JSON
 * object tagged with type "random". fromJson reads the keys that toJson writes.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

/**
 * Reward describing random items drawn from a table
 */
public class RandomReward extends Reward {
    
    private String tableId;
    private int count;
    
    public RandomReward(String tableId, int count) {
        // Passes "random", the same type string that toJson writes.
        super("random");
        this.tableId = tableId;
        this.count = count;
    }
    
    public String getTableId() {
        return tableId;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Intentionally does nothing here
    }
    
    @Override
    public String getDisplayString() {
        // For table "gems" and count 3, this gives "Random reward from table: gems (3 items)".
        return "Random reward from table: " + tableId + " (" + count + " items)";
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "random");
        json.addProperty("table", tableId);
        json.addProperty("count", count);
        return json;
    }
    
    public static RandomReward fromJson(JsonObject json) {
        // The "table" key has no default, so it must be present.
        String tableId = json.get("table").getAsString();
        // A missing "count" falls back to 1.
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        return new RandomReward(tableId, count);
    }
}
