/*
 * Reward that only names a choice table. It keeps the table ID, shows it in its display text and
 * round-trips it through JSON under the "table" key, while grant gives the player nothing.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_3222;

public class ChoiceReward extends Reward {
    private String tableId;

    public ChoiceReward(String tableId) {
        super("choice");
        this.tableId = tableId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    @Override
    public void grant(class_3222 player) {
        // No-op: nothing is granted here
    }

    @Override
    public String getDisplayString() {
        return "Choose reward from table: " + tableId;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "choice");
        json.addProperty("table", tableId);
        return json;
    }

    public static ChoiceReward fromJson(JsonObject json) {
        // If the table key is missing, json.get returns null, so this throws instead of using a
        // default.
        String tableId = json.get("table").getAsString();
        return new ChoiceReward(tableId);
    }
}
