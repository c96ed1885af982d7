/*
 * Defines a quest requirement to obtain a count of one item id, optionally narrowed by NBT. It
 * also carries flags for consuming items, counting only crafted items and needing the task screen,
 * plus a component matching mode. isMet and the display only read the counter kept in
 * QuestProgress. matches tests one stack by exact id and a subset NBT match. The flags and mode
 * are only stored and round-tripped through JSON here.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ItemRequirement extends Requirement {
    private String item; // Item ID like "minecraft:diamond"
    private int count;
    private class_2487 nbt; // Optional NBT to match specific item variants
    private boolean consume; // Whether to consume items on detection
    private boolean onlyFromCrafting = false; // Only count items from crafting (reject pickup/inventory gain)
    private boolean taskScreenOnly = false; // Requires use of task screen menu for verification
    /**
     * Defaults to "none". toJson writes it only when it differs, so a missing key loads back as
     * "none".
     */
    private String matchComponents = "none"; // Component matching mode

    public ItemRequirement(String item, int count) {
        super("item_obtain");
        this.item = item;
        this.count = count;
        this.nbt = null;
        this.consume = false;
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

    public boolean shouldConsume() {
        return consume;
    }

    public void setNbt(class_2487 nbt) {
        this.nbt = nbt;
    }

    public void setConsume(boolean consume) {
        this.consume = consume;
    }

    public boolean isOnlyFromCrafting() {
        return onlyFromCrafting;
    }

    public void setOnlyFromCrafting(boolean onlyFromCrafting) {
        this.onlyFromCrafting = onlyFromCrafting;
    }

    public boolean isTaskScreenOnly() {
        return taskScreenOnly;
    }

    public void setTaskScreenOnly(boolean taskScreenOnly) {
        this.taskScreenOnly = taskScreenOnly;
    }

    public String getMatchComponents() {
        return matchComponents;
    }

    public void setMatchComponents(String matchComponents) {
        this.matchComponents = matchComponents;
    }

    /**
     * Met once the counter reaches count. For example, 5 of 8 is not met, while 8 or more is.
     */
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Check the progress flag
        return progress.getRequirementProgress(questId, this) >= count;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        String itemName = resolveItemName(item, nbt);
        return current + "/" + count + " " + itemName;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("item", item);
        json.addProperty("count", count);
        json.addProperty("consume", consume);
        if (nbt != null) {
            json.addProperty("nbt", nbt.toString());
        }
        // These optional flags are written only when true, and fromJson treats a missing key as
        // false. consume, by contrast, is always written.
        if (onlyFromCrafting) {
            json.addProperty("only_from_crafting", true);
        }
        if (taskScreenOnly) {
            json.addProperty("task_screen_only", true);
        }
        if (!"none".equals(matchComponents)) {
            json.addProperty("match_components", matchComponents);
        }
        return json;
    }

    /**
     * item and count are required; consume, nbt, only_from_crafting, task_screen_only and
     * match_components are optional. An nbt string that fails to parse is dropped silently,
     * leaving the requirement to match on item id alone.
     */
    public static ItemRequirement fromJson(JsonObject json) {
        String item = json.get("item").getAsString();
        int count = json.get("count").getAsInt();

        ItemRequirement req = new ItemRequirement(item, count);

        if (json.has("consume")) {
            req.setConsume(json.get("consume").getAsBoolean());
        }

        if (json.has("nbt")) {
            try {
                class_2487 nbt = class_2522.method_10718(json.get("nbt").getAsString());
                req.setNbt(nbt);
            } catch (Exception e) {
                // Invalid NBT, will be null
            }
        }

        if (json.has("only_from_crafting")) {
            req.setOnlyFromCrafting(json.get("only_from_crafting").getAsBoolean());
        }

        if (json.has("task_screen_only")) {
            req.setTaskScreenOnly(json.get("task_screen_only").getAsBoolean());
        }

        if (json.has("match_components")) {
            req.setMatchComponents(json.get("match_components").getAsString());
        }

        return req;
    }

    /**
     * The first check on the stack can reject it outright. After that, the stack's registry id as
     * text must equal item exactly. NBT is checked only when one is set, and a stack without NBT
     * then fails.
     */
    public boolean matches(class_1799 stack) {
        if (stack.method_7960()) return false;

        // Check item type
        class_2960 stackId = class_7923.field_41178.method_10221(stack.method_7909());
        if (!stackId.toString().equals(item)) {
            return false;
        }

        // Check NBT if specified
        if (nbt != null) {
            class_2487 stackNbt = stack.method_7969();
            if (stackNbt == null) {
                return false;
            }

            // Check if stackNbt contains all keys from required nbt with same values
            return nbtMatches(stackNbt, nbt);
        }

        return true;
    }

    /**
     * Each required key must exist on the stack with an equal value, compared whole. Extra keys on
     * the stack are allowed, so required {a:1} accepts {a:1,b:2} and rejects {a:2}.
     */
    private boolean nbtMatches(class_2487 stackNbt, class_2487 requiredNbt) {
        for (String key : requiredNbt.method_10541()) {
            if (!stackNbt.method_10545(key)) {
                return false;
            }
            // Simple equality check, could be improved for nested structures
            if (!stackNbt.method_10580(key).equals(requiredNbt.method_10580(key))) {
                return false;
            }
        }
        return true;
    }
}
