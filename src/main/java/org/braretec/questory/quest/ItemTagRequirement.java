/*
 * Defines a quest requirement counting items from an item tag, storing the tag without its leading
 * '#'. isMet and the display compare a counter kept in QuestProgress with count. matches builds
 * the tag key from the stored name on each call to test one stack.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Requires the player to collect items matching a Minecraft item tag.
 * E.g. "#minecraft:logs" matches any wood log variant.
 */
public class ItemTagRequirement extends Requirement {
    private String tag; // without the leading '#'
    private int count;
    private boolean consume;

    public ItemTagRequirement(String tag, int count) {
        super("item_tag");
        // Strip leading '#' if present
        this.tag = tag.startsWith("#") ? tag.substring(1) : tag;
        this.count = count;
        this.consume = false;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    public boolean shouldConsume() {
        return consume;
    }

    public void setConsume(boolean consume) {
        this.consume = consume;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        return progress.getRequirementProgress(questId, this) >= count;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        return current + "/" + count + " #" + tag;
    }

    /**
     * Check if an item stack belongs to the configured tag.
     */
    public boolean matches(class_1799 stack) {
        if (stack.method_7960()) return false;
        // The key is rebuilt from the stored name on every call, and the first check on the stack
        // can reject it before any tag test.
        class_6862<class_1792> key = class_6862.method_40092(class_7924.field_41197, new class_2960(tag));
        return stack.method_31573(key);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("tag", "#" + tag);
        json.addProperty("count", count);
        json.addProperty("consume", consume);
        return json;
    }

    public static ItemTagRequirement fromJson(JsonObject json) {
        String tag = json.get("tag").getAsString();
        // tag and count are required, and consume stays false unless given.
        int count = json.get("count").getAsInt();

        ItemTagRequirement req = new ItemTagRequirement(tag, count);

        if (json.has("consume")) {
            req.setConsume(json.get("consume").getAsBoolean());
        }

        return req;
    }
}
