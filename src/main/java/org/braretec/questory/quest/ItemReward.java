/*
 * Defines a reward that gives a player a stack of one item id, optionally with NBT. grant builds
 * the stack from the registry and inserts it into the player's inventory, dropping it when the
 * insert fails. toJson and fromJson keep the item, count and NBT text.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class ItemReward extends Reward {
    private String item; // Item ID like "minecraft:diamond"
    private int count;
    private class_2487 nbt; // Optional NBT data for the item

    public ItemReward(String item, int count) {
        super("item");
        this.item = item;
        this.count = count;
        this.nbt = null;
    }

    public String getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public class_2487 getNbt() {
        return nbt;
    }

    public void setNbt(class_2487 nbt) {
        this.nbt = nbt;
    }

    @Override
    public void grant(class_3222 player) {
        // If the registry lookup yields null, the reward gives nothing and reports nothing.
        class_1792 itemType = class_7923.field_41178.method_10223(new class_2960(item));
        if (itemType != null) {
            class_1799 stack = new class_1799(itemType, count);

            // Apply NBT if present
            if (nbt != null) {
                stack.method_7980(nbt.method_10553());
            }

            // Drop the stack if it doesn't fit in the inventory
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
        }
    }

    @Override
    public String getDisplayString() {
        // Produces text such as "3x minecraft:diamond". "(with NBT)" is appended only when nbt is
        // set and passes the second check on it.
        String display = count + "x " + item;
        if (nbt != null && !nbt.method_33133()) {
            display += " (with NBT)";
        }
        return display;
    }

    @Override
    public JsonObject toJson() {
        // This builds a fresh object with only type, rather than calling super.toJson, so this
        // method alone decides which fields are saved.
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("item", item);
        json.addProperty("count", count);
        if (nbt != null) {
            json.addProperty("nbt", nbt.toString());
        }
        return json;
    }

    /**
     * item and count are required. An nbt string that fails to parse leaves the reward without
     * NBT.
     */
    public static ItemReward fromJson(JsonObject json) {
        String item = json.get("item").getAsString();
        int count = json.get("count").getAsInt();
        ItemReward reward = new ItemReward(item, count);

        if (json.has("nbt")) {
            try {
                class_2487 nbt = class_2522.method_10718(json.get("nbt").getAsString());
                reward.setNbt(nbt);
            } catch (Exception e) {
                // Invalid NBT, will be null
            }
        }

        return reward;
    }
}
