package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.braretec.questory.api.RequirementRegistry;

/**
 * Base class for quest requirements
 */
public abstract class Requirement {
    protected String type;
    protected String id; // Unique identifier for this requirement (to avoid collisions)
    
    public Requirement(String type) {
        this.type = type;
        // A random ID is given so requirements stay distinct in QuestProgress keys; fromJson
        // replaces it with the saved ID when one exists.
        this.id = UUID.randomUUID().toString(); // Generate unique ID
    }
    
    public String getType() {
        return type;
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * Set the ID
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Check if this requirement has been met
     */
    public abstract boolean isMet(QuestProgress progress, String questId);
    
    /**
     * Get a human-readable description of progress
     */
    public abstract String getProgressDisplay(QuestProgress progress, String questId);
    
    /**
     * Resolve an item ID to its display name
     * @param itemId The item identifier (e.g. "minecraft:copper_ore")
     * @return The display name or the item ID if resolution fails
     */
    public static String resolveItemName(String itemId) {
        return resolveItemName(itemId, null);
    }
    
    /**
     * Resolve an item ID to its display name, with optional NBT data
     * @param itemId The item identifier (e.g. "minecraft:player_head")
     * @param nbt Optional NBT data for items with custom properties (like player heads)
     * @return The display name or the item ID if resolution fails
     */
    public static String resolveItemName(String itemId, class_2487 nbt) {
        // Null and empty input are returned unchanged rather than resolved.
        if (itemId == null || itemId.isEmpty()) {
            return itemId;
        }
        
        try {
            // A malformed identifier throws here and is handled by the catch below, which returns
            // the raw ID.
            class_2960 rl = new class_2960(itemId);
            // Unregistered IDs return the raw ID instead of the registry's default item.
            if (!class_7923.field_41178.method_10250(rl)) {
                return itemId;
            }
            
            class_1792 item = class_7923.field_41178.method_10223(rl);
            class_1799 stack = new class_1799(item);
            
            // Apply NBT data if provided (for items like player heads with custom "SkullOwner")
            if (nbt != null) {
                // A copy of the NBT is applied, so the caller's compound is not attached to the
                // stack.
                stack.method_7980(nbt.method_10553());
            }
            
            String name = stack.method_7964().getString();
            
            // Return the display name, fallback to item ID if needed
            return (name != null && !name.isEmpty()) ? name : itemId;
        } catch (Exception e) {
            // If resolution fails, keep the original item ID
            return itemId;
        }
    }
    
    /**
     * Save to JSON
     */
    public JsonObject toJson() {
        // Subclasses call super.toJson() first, so "type" and "id" are always present in
        // requirement JSON.
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("id", id);
        return json;
    }
    
    /**
     * Load from JSON based on type
     */
    public static Requirement fromJson(JsonObject json) {
        String type = json.get("type").getAsString();
        
        // Built-in types take precedence; the registry is consulted only for names not listed
        // here, so a registered type that reuses a built-in name is never used.
        Requirement requirement = switch (type) {
            case "item_obtain" -> ItemRequirement.fromJson(json);
            case "item_craft" -> CraftingRequirement.fromJson(json);
            case "entity_kill" -> EntityKillRequirement.fromJson(json);
            case "advancement" -> AdvancementRequirement.fromJson(json);
            case "command" -> CommandRequirement.fromJson(json);
            case "checkmark" -> CheckmarkRequirement.fromJson(json);
            case "statistic" -> StatisticRequirement.fromJson(json);
            case "fluid" -> FluidRequirement.fromJson(json);
            case "biome" -> BiomeRequirement.fromJson(json);
            case "dimension" -> DimensionRequirement.fromJson(json);
            case "location" -> LocationRequirement.fromJson(json);
            case "energy" -> EnergyRequirement.fromJson(json);
            case "structure" -> StructureRequirement.fromJson(json);
            case "observation" -> ObservationRequirement.fromJson(json);
            case "xp" -> XpRequirement.fromJson(json);
            case "stage" -> StageRequirement.fromJson(json);
            case "custom" -> CustomRequirement.fromJson(json);
            case "currency_req" -> CurrencyRequirement.fromJson(json);
            case "item_tag" -> ItemTagRequirement.fromJson(json);
            case "region" -> RegionRequirement.fromJson(json);
            case "time" -> TimeRequirement.fromJson(json);
            case "weather" -> WeatherRequirement.fromJson(json);
            case "generic_trigger" -> GenericTriggerRequirement.fromJson(json);
            case "equip_item" -> EquipItemRequirement.fromJson(json);
            case "claim" -> ClaimRequirement.fromJson(json);
            case "claim_count" -> ClaimCountRequirement.fromJson(json);
            default -> null;
        };
        
        // Try to load from API registry if not found in built-in types
        if (requirement == null && RequirementRegistry.isRegistered(type)) {
            requirement = RequirementRegistry.create(type, json);
        }
        
        if (requirement == null) {
            // An unknown type fails the whole load instead of being skipped.
            throw new IllegalArgumentException("Unknown requirement type: " + type);
        }
        
        // Load ID from JSON if present, otherwise keep the generated one
        if (json.has("id")) {
            String id = json.get("id").getAsString();
            requirement.setId(id);
        }
        
        return requirement;
    }
}
