/*
 * Base type for quest rewards: each carries a type string and an ID, random until replaced, that
 * claim tracking pairs with a quest ID. Subclasses grant the reward to a player, describe it, and
 * serialize themselves. fromJson picks the subclass from the "type" key: first the built-in
 * switch, then the API registry, and it throws when neither knows the type.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.class_3222;

import org.braretec.questory.api.RewardRegistry;

/**
 * Base class for quest rewards
 */
public abstract class Reward {
    protected String type;
    /**
     * Defaults to a random UUID; QuestProgress stores claims as questId + "_" + this ID, so it
     * must stay stable for earlier claims to match.
     */
    private String id;
    
    public Reward(String type) {
        this.type = type;
        this.id = UUID.randomUUID().toString();
    }
    
    public String getType() {
        return type;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Grant this reward to a player
     */
    public abstract void grant(class_3222 player);
    
    /**
     * Get display string
     */
    public abstract String getDisplayString();
    
    /**
     * Convert to JSON
     */
    public abstract JsonObject toJson();
    
    /**
     * Load from JSON
     */
    public static Reward fromJson(JsonObject json) {
        // A missing "type" key makes get return null and the chained getAsString throw.
        String type = json.get("type").getAsString();
        
        Reward reward = switch (type) {
            case "item" -> ItemReward.fromJson(json);
            case "xp" -> XpReward.fromJson(json);
            case "command" -> CommandReward.fromJson(json);
            case "script" -> ScriptReward.fromJson(json);
            case "title" -> TitleReward.fromJson(json);
            case "xp_levels" -> XpLevelsReward.fromJson(json);
            case "loot" -> LootReward.fromJson(json);
            case "random" -> RandomReward.fromJson(json);
            case "choice" -> ChoiceReward.fromJson(json);
            case "advancement" -> AdvancementReward.fromJson(json);
            case "toast" -> ToastReward.fromJson(json);
            case "stage" -> StageReward.fromJson(json);
            case "currency" -> CurrencyReward.fromJson(json);
            case "claim_reward" -> ClaimReward.fromJson(json);
            default -> null;
        };
        
        // Try to load from API registry if not found in built-in types
        if (reward == null && RewardRegistry.isRegistered(type)) {
            // The registry is consulted only when no built-in case matched, so a registered type
            // cannot override a built-in name.
            reward = RewardRegistry.create(type, json);
        }
        
        if (reward == null) {
            throw new IllegalArgumentException("Unknown reward type: " + type);
        }
        
        // Load ID from JSON if present
        if (json.has("id")) {
            // A saved ID replaces the generated one; without it the reward keeps a fresh random
            // UUID on every load.
            reward.setId(json.get("id").getAsString());
        }
        
        return reward;
    }
}
