/*
 * Defines a quest requirement that a player have given items in given equipment slots, each slot
 * condition held as an EquipmentEntry with a slot name, item id and optional NBT. isEquipped looks
 * up the player's stack for each entry's slot and needs every entry to match. isMet and
 * getProgressDisplay only read a counter kept in QuestProgress and compare it with the number of
 * entries. toJson and fromJson write and read the entries as a JSON array, each entry storing its
 * NBT as text that is parsed back on load.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Player must wear/hold specific items in specific slots
 */
public class EquipItemRequirement extends Requirement {

    // Equipment entries: slot -> required item/nbt
    private List<EquipmentEntry> entries;

    /**
     * One slot condition. The slot is kept as a name and resolved only when getSlot is called, so
     * a bad name is not caught on load.
     */
    public static class EquipmentEntry {
        private String slotName; // "HEAD", "CHEST", "LEGS", "FEET" for armor, "MAINHAND", "OFFHAND" for hands
        private String itemId;
        private class_2487 nbt;

        public EquipmentEntry(String slotName, String itemId) {
            this.slotName = slotName;
            this.itemId = itemId;
            this.nbt = null;
        }

        public String getSlotName() {
            return slotName;
        }

        public void setSlotName(String slotName) {
            this.slotName = slotName;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public class_2487 getNbt() {
            return nbt;
        }

        public void setNbt(class_2487 nbt) {
            this.nbt = nbt;
        }

        /**
         * The first check on the stack can reject it outright. After that, the stack's registry id
         * as text must equal itemId exactly. NBT is compared only when this entry has some, and a
         * stack with no NBT then fails.
         */
        public boolean matches(class_1799 stack) {
            if (stack.method_7960()) return false;

            // Check item type
            class_2960 stackId = class_7923.field_41178.method_10221(stack.method_7909());
            if (!stackId.toString().equals(itemId)) {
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
         * This is a subset match: every key of requiredNbt must exist in stackNbt with an equal
         * value, and extra keys on the stack are ignored. For example, required {a:1} accepts a
         * stack with {a:1,b:2} but rejects {a:2}. Each value is compared whole with equals, with
         * no partial matching inside nested values.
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

        /**
         * The name is lowercased before the lookup, so "HEAD" and "head" resolve alike. A name the
         * lookup rejects falls back to field_6173 instead of throwing.
         */
        public class_1304 getSlot() {
            try {
                return class_1304.method_5924(slotName.toLowerCase());
            } catch (IllegalArgumentException e) {
                return class_1304.field_6173; // Default fallback
            }
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("slot", slotName);
            json.addProperty("item", itemId);
            if (nbt != null) {
                json.addProperty("nbt", nbt.toString());
            }
            return json;
        }

        /**
         * slot and item must be present. If the nbt text fails to parse, the exception is
         * swallowed and the entry keeps no NBT, so it then matches on item id alone.
         */
        public static EquipmentEntry fromJson(JsonObject json) {
            String slot = json.get("slot").getAsString();
            String item = json.get("item").getAsString();
            EquipmentEntry entry = new EquipmentEntry(slot, item);

            if (json.has("nbt")) {
                try {
                    class_2487 nbt = class_2522.method_10718(json.get("nbt").getAsString());
                    entry.setNbt(nbt);
                } catch (Exception e) {
                    // Invalid NBT, will be null
                }
            }

            return entry;
        }
    }

    public EquipItemRequirement() {
        super("equip_item");
        this.entries = new ArrayList<>();
    }

    /**
     * The given list is stored as is, so addEntry and removeEntry also change the caller's list.
     */
    public EquipItemRequirement(List<EquipmentEntry> entries) {
        super("equip_item");
        this.entries = entries;
    }

    public List<EquipmentEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<EquipmentEntry> entries) {
        this.entries = entries;
    }

    public void addEntry(EquipmentEntry entry) {
        entries.add(entry);
    }

    /**
     * Out-of-range indexes are ignored rather than throwing.
     */
    public void removeEntry(int index) {
        if (index >= 0 && index < entries.size()) {
            entries.remove(index);
        }
    }

    /**
     * Every entry must match the stack in its resolved slot, and an empty entry list counts as not
     * equipped. Two entries that resolve to the same slot both test that one stack.
     */
    public boolean isEquipped(class_1657 player) {
        if (entries.isEmpty()) {
            return false;
        }

        for (EquipmentEntry entry : entries) {
            class_1304 slot = entry.getSlot();
            class_1799 equipped = player.method_6118(slot);

            if (!entry.matches(equipped)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Met once the stored counter reaches the entry count, so 2 of 3 is not met. With no entries,
     * 0 >= 0 makes it met even though isEquipped returns false.
     */
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Check the progress flag
        return progress.getRequirementProgress(questId, this) >= entries.size();
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);

        // A single entry shows a check mark as soon as the counter is above zero. Otherwise the
        // counter is shown over the entry count, e.g. "1/3 pieces equipped".
        if (entries.size() == 1) {
            // Single entry - show simple message
            EquipmentEntry entry = entries.get(0);
            String slotLabel = formatSlotName(entry.getSlotName());
            String itemName = resolveItemName(entry.getItemId(), entry.getNbt());
            return (current > 0 ? "✓" : "✗") + " Equip " + itemName + " in " + slotLabel;
        } else {
            // Multiple entries - show count
            return current + "/" + entries.size() + " pieces equipped";
        }
    }

    /**
     * Matching is case-insensitive through uppercasing, and unknown names are returned unchanged.
     */
    private String formatSlotName(String slot) {
        return switch (slot.toUpperCase()) {
            case "HEAD" -> "Helmet";
            case "CHEST" -> "Chestplate";
            case "LEGS" -> "Leggings";
            case "FEET" -> "Boots";
            case "MAINHAND" -> "Main Hand";
            case "OFFHAND" -> "Off Hand";
            default -> slot;
        };
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();

        JsonArray entriesArray = new JsonArray();
        for (EquipmentEntry entry : entries) {
            entriesArray.add(entry.toJson());
        }
        json.add("entries", entriesArray);

        return json;
    }

    /**
     * A missing entries array yields a requirement with an empty list. Each array element must be
     * a JSON object.
     */
    public static EquipItemRequirement fromJson(JsonObject json) {
        EquipItemRequirement req = new EquipItemRequirement();

        if (json.has("entries")) {
            JsonArray entriesArray = json.getAsJsonArray("entries");
            for (int i = 0; i < entriesArray.size(); i++) {
                JsonObject entryJson = entriesArray.get(i).getAsJsonObject();
                req.addEntry(EquipmentEntry.fromJson(entryJson));
            }
        }

        return req;
    }
}
