package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.Questory;
import org.braretec.questory.integration.OPACClaimHelper;

/**
 * Reward type that grants bonus chunk claims and/or forceloads.
 * This integrates with Open Parties and Claims mod for chunk management.
 */
public class ClaimReward extends Reward {
    
    /**
     * Selects which OPAC limits grant() raises; BOTH raises each limit whose amount is above zero
     * and skips a zero one.
     */
    public enum ClaimRewardType {
        BONUS_CLAIMS,       // Grant bonus chunk claims
        BONUS_FORCELOADS,   // Grant bonus chunk forceloads
        BOTH                // Grant both claims and forceloads
    }
    
    private ClaimRewardType rewardType;
    private int claimAmount;
    private int forceloadAmount;
    private String displayName; // Optional custom display name
    private boolean useCommand; // Use OPAC command (default: true)
    private String fallbackCommand; // Custom command for non-OPAC setups
    
    public ClaimReward(ClaimRewardType rewardType, int claimAmount, int forceloadAmount) {
        super("claim_reward");
        this.rewardType = rewardType;
        // Negative amounts clamp to zero here and in the setters, so a zero amount means that
        // limit is never touched by a grant.
        this.claimAmount = Math.max(0, claimAmount);
        this.forceloadAmount = Math.max(0, forceloadAmount);
        this.displayName = null;
        this.useCommand = true; // Default to using command
        this.fallbackCommand = null;
    }
    
    // Constructor for simple bonus claims
    public ClaimReward(int claimAmount) {
        this(ClaimRewardType.BONUS_CLAIMS, claimAmount, 0);
    }
    
    public ClaimRewardType getRewardType() {
        return rewardType;
    }
    
    public void setRewardType(ClaimRewardType rewardType) {
        this.rewardType = rewardType;
    }
    
    public int getClaimAmount() {
        return claimAmount;
    }
    
    public void setClaimAmount(int claimAmount) {
        this.claimAmount = Math.max(0, claimAmount);
    }
    
    public int getForceloadAmount() {
        return forceloadAmount;
    }
    
    public void setForceloadAmount(int forceloadAmount) {
        this.forceloadAmount = Math.max(0, forceloadAmount);
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public boolean isUseCommand() {
        return useCommand;
    }
    
    public void setUseCommand(boolean useCommand) {
        this.useCommand = useCommand;
    }
    
    public String getFallbackCommand() {
        return fallbackCommand;
    }
    
    public void setFallbackCommand(String fallbackCommand) {
        this.fallbackCommand = fallbackCommand;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Check if OPAC is available
        if (!OPACClaimHelper.isAvailable()) {
            // Without OPAC the player is told, and only the fallback command runs; nothing is
            // granted through OPAC.
            player.method_43496(class_2561.method_43470("§e[Questory] Claim reward requires Open Parties and Claims mod to be installed."));
            executeFallback(player);
            return;
        }
        
        // With useCommand false success stays false, so the player gets the failure message and
        // the fallback runs even though OPAC is present.
        boolean success = false;
        String playerName = player.method_7334().getName();
        
        // Use command-based approach for OPAC
        if (useCommand) {
            success = grantViaCommand(player, playerName);
        }
        
        if (success) {
            // Build success message
            String message = buildSuccessMessage();
            player.method_43496(class_2561.method_43470("§a[Questory] " + message));
        } else {
            // OPAC grant failed
            player.method_43496(class_2561.method_43470("§e[Questory] Could not grant claim reward automatically. Please contact an admin."));
            executeFallback(player);
        }
    }
    
    /**
     * Grants rewards using OPAC's command interface.
     * Uses OPAC's bonus_chunk_claims and bonus_chunk_forceloads configs.
     */
    private boolean grantViaCommand(class_3222 player, String playerName) {
        // Both flags start true so a skipped type, such as a zero amount or a type not selected,
        // counts as success.
        boolean claimsSuccess = true;
        boolean forceloadsSuccess = true;
        
        try {
            // Get a silent command source with operator permission
            class_2168 source = player.method_5671().method_9206(4).method_9217();
            
            // Grant bonus claims if applicable
            if ((rewardType == ClaimRewardType.BONUS_CLAIMS || rewardType == ClaimRewardType.BOTH) 
                && claimAmount > 0) {
                // Get current bonus claims
                int currentBonus = getCurrentBonusClaims(player);
                // OPAC's config command sets an absolute value, so the reward is added to the
                // current bonus. Example: current 5 plus claimAmount 3 sends 8. If the read fails
                // nothing is set and the grant counts as failed.
                if (currentBonus < 0) return false;
                int newBonus = currentBonus + claimAmount;
                
                // Use OPAC's player-config command for bonus_chunk_claims
                String claimCommand = String.format("openpac player-config %s bonus_chunk_claims %d", playerName, newBonus);
                
                try {
                    // A result of zero or less counts as failure, as well as a thrown exception.
                    int result = player.field_13995.method_3734().method_44252(source, claimCommand);
                    claimsSuccess = (result > 0);
                } catch (Exception e) {
                    // Try alternative command root
                    try {
                        // Runs only if the first root threw; a non-positive result from the first
                        // root is not retried.
                        claimCommand = String.format("openpartiesandclaims player-config %s bonus_chunk_claims %d", playerName, newBonus);
                        int result = player.field_13995.method_3734().method_44252(source, claimCommand);
                        claimsSuccess = (result > 0);
                    } catch (Exception e2) {
                        claimsSuccess = false;
                    }
                }
            }
            
            // Grant bonus forceloads if applicable
            if ((rewardType == ClaimRewardType.BONUS_FORCELOADS || rewardType == ClaimRewardType.BOTH) 
                && forceloadAmount > 0) {
                // Get current bonus forceloads
                int currentBonus = getCurrentBonusForceloads(player);
                // Same read-add-set as claims, e.g. current 2 plus forceloadAmount 1 sends 3; a
                // failed read sets nothing and counts as failed.
                if (currentBonus < 0) return false;
                int newBonus = currentBonus + forceloadAmount;
                
                // Use OPAC's player-config command for bonus_chunk_forceloads
                String forceloadCommand = String.format("openpac player-config %s bonus_chunk_forceloads %d", playerName, newBonus);
                
                try {
                    int result = player.field_13995.method_3734().method_44252(source, forceloadCommand);
                    forceloadsSuccess = (result > 0);
                } catch (Exception e) {
                    // Try alternative command root
                    try {
                        forceloadCommand = String.format("openpartiesandclaims player-config %s bonus_chunk_forceloads %d", playerName, newBonus);
                        int result = player.field_13995.method_3734().method_44252(source, forceloadCommand);
                        forceloadsSuccess = (result > 0);
                    } catch (Exception e2) {
                        forceloadsSuccess = false;
                    }
                }
            }
            
        } catch (Exception e) {
            Questory.LOGGER.warn("Failed to grant claim reward via command: {}", e.getMessage());
            return false;
        }
        
        // If claims succeed but forceloads fail, the claims stay applied while the player sees the
        // failure message and the fallback runs too.
        return claimsSuccess && forceloadsSuccess;
    }
    
    /**
     * Gets the player's current bonus chunk claim limit.
     * Reads from OPAC's player config system to get the bonus_chunk_claims value.
     */
    private int getCurrentBonusClaims(class_3222 player) {
        // OPAC is reached by reflection so this class loads without OPAC on the classpath; every
        // lookup failure or non-numeric value yields -1.
        try {
            // Access OPAC's public API
            Object api = getOPACAPI(player);
            if (api == null) return -1;
            
            // Get player configs
            Object playerConfigManager = api.getClass().getMethod("getServerPlayerConfigs").invoke(api);
            if (playerConfigManager == null) return -1;
            
            // Get the player's loaded config
            Object playerConfig = playerConfigManager.getClass().getMethod("getLoadedConfig", UUID.class)
                .invoke(playerConfigManager, player.method_5667());
            if (playerConfig == null) return -1;
            
            // Get the bonus_chunk_claims value from the effective config
            Object bonusClaims = playerConfig.getClass().getMethod("getFromEffectiveConfig", String.class)
                .invoke(playerConfig, "bonus_chunk_claims");
            
            if (!(bonusClaims instanceof Number)) return -1;
            // Non-int numbers are truncated by intValue().
            return ((Number) bonusClaims).intValue();
        } catch (Throwable e) {
            return -1;
        }
    }
    
    /**
     * Gets the player's current bonus chunk forceload limit.
     * Reads from OPAC's player config system to get the bonus_chunk_forceloads value.
     */
    private int getCurrentBonusForceloads(class_3222 player) {
        try {
            // Access OPAC's public API
            Object api = getOPACAPI(player);
            if (api == null) return -1;
            
            // Get player configs
            Object playerConfigManager = api.getClass().getMethod("getServerPlayerConfigs").invoke(api);
            if (playerConfigManager == null) return -1;
            
            // Get the player's loaded config
            Object playerConfig = playerConfigManager.getClass().getMethod("getLoadedConfig", UUID.class)
                .invoke(playerConfigManager, player.method_5667());
            if (playerConfig == null) return -1;
            
            // Get the bonus_chunk_forceloads value from the effective config
            Object bonusForceloads = playerConfig.getClass().getMethod("getFromEffectiveConfig", String.class)
                .invoke(playerConfig, "bonus_chunk_forceloads");
            
            if (!(bonusForceloads instanceof Number)) return -1;
            return ((Number) bonusForceloads).intValue();
        } catch (Throwable e) {
            return -1;
        }
    }
    
    /**
     * Helper method to get OPAC's server API instance.
     */
    private Object getOPACAPI(class_3222 player) {
        try {
            // Any failure to find or call the API, including OPAC being absent, returns null
            // rather than throwing.
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            return apiClass.getMethod("get", MinecraftServer.class)
                .invoke(null, player.method_5682());
        } catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * Executes fallback command if OPAC grant fails or isn't available.
     */
    private void executeFallback(class_3222 player) {
        // Null or empty means there is no fallback, so nothing runs.
        if (fallbackCommand == null || fallbackCommand.isEmpty()) {
            return;
        }
        
        try {
            // Replace placeholders in the fallback command
            String processedCommand = fallbackCommand
                .replace("{player}", player.method_7334().getName())
                .replace("{uuid}", player.method_5845())
                .replace("{claims}", String.valueOf(claimAmount))
                .replace("{forceloads}", String.valueOf(forceloadAmount));
            
            // Execute the command
            class_2168 source = player.method_5671().method_9206(4);
            player.field_13995.method_3734().method_44252(source, processedCommand);
        } catch (Exception e) {
            Questory.LOGGER.warn("Failed to execute fallback command: {}", e.getMessage());
        }
    }
    
    private String buildSuccessMessage() {
        StringBuilder sb = new StringBuilder("Received: ");
        
        // Each single type is reported only when its amount is above zero; a zero amount leaves
        // only "Received: ".
        if (rewardType == ClaimRewardType.BONUS_CLAIMS && claimAmount > 0) {
            sb.append("+").append(claimAmount).append(" bonus claim");
            if (claimAmount != 1) sb.append("s");
        } else if (rewardType == ClaimRewardType.BONUS_FORCELOADS && forceloadAmount > 0) {
            sb.append("+").append(forceloadAmount).append(" bonus forceload");
            if (forceloadAmount != 1) sb.append("s");
        } else if (rewardType == ClaimRewardType.BOTH) {
            if (claimAmount > 0) {
                sb.append("+").append(claimAmount).append(" claim");
                if (claimAmount != 1) sb.append("s");
            }
            if (forceloadAmount > 0) {
                if (claimAmount > 0) sb.append(" & ");
                sb.append("+").append(forceloadAmount).append(" forceload");
                if (forceloadAmount != 1) sb.append("s");
            }
        }
        
        return sb.toString();
    }
    
    @Override
    public String getDisplayString() {
        // A non-empty custom name replaces the generated text entirely, including the OPAC hint.
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        
        StringBuilder sb = new StringBuilder();
        
        // Unlike the chat message, single types show even when their amount is zero, e.g. "+0
        // Bonus Claims".
        if (rewardType == ClaimRewardType.BONUS_CLAIMS) {
            sb.append("+").append(claimAmount).append(" Bonus Claim");
            if (claimAmount != 1) sb.append("s");
        } else if (rewardType == ClaimRewardType.BONUS_FORCELOADS) {
            sb.append("+").append(forceloadAmount).append(" Bonus Forceload");
            if (forceloadAmount != 1) sb.append("s");
        } else {
            // BOTH
            if (claimAmount > 0) {
                sb.append("+").append(claimAmount).append(" Claim");
                if (claimAmount != 1) sb.append("s");
            }
            if (forceloadAmount > 0) {
                if (claimAmount > 0) sb.append(", ");
                sb.append("+").append(forceloadAmount).append(" Forceload");
                if (forceloadAmount != 1) sb.append("s");
            }
        }
        
        // Add compatibility indicator
        if (!OPACClaimHelper.isAvailable()) {
            sb.append(" §7(requires OPAC)");
        }
        
        return sb.toString();
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("reward_type", rewardType.name());
        json.addProperty("claim_amount", claimAmount);
        json.addProperty("forceload_amount", forceloadAmount);
        if (displayName != null && !displayName.isEmpty()) {
            json.addProperty("displayName", displayName);
        }
        // use_command is written only when false, since fromJson defaults it to true.
        if (!useCommand) {
            json.addProperty("use_command", false);
        }
        if (fallbackCommand != null && !fallbackCommand.isEmpty()) {
            json.addProperty("fallback_command", fallbackCommand);
        }
        return json;
    }
    
    public static ClaimReward fromJson(JsonObject json) {
        ClaimRewardType rewardType = ClaimRewardType.BONUS_CLAIMS;
        if (json.has("reward_type")) {
            try {
                // An unknown name falls back to BONUS_CLAIMS instead of failing the whole reward.
                rewardType = ClaimRewardType.valueOf(json.get("reward_type").getAsString());
            } catch (IllegalArgumentException e) {
                // Default to bonus claims if invalid type
            }
        }
        
        int claimAmount = 0;
        if (json.has("claim_amount")) {
            claimAmount = json.get("claim_amount").getAsInt();
        }
        
        int forceloadAmount = 0;
        if (json.has("forceload_amount")) {
            forceloadAmount = json.get("forceload_amount").getAsInt();
        }
        
        // Going through the constructor clamps negative amounts read from JSON to zero.
        ClaimReward reward = new ClaimReward(rewardType, claimAmount, forceloadAmount);
        
        if (json.has("displayName")) {
            reward.setDisplayName(json.get("displayName").getAsString());
        }
        if (json.has("use_command")) {
            reward.setUseCommand(json.get("use_command").getAsBoolean());
        }
        if (json.has("fallback_command")) {
            reward.setFallbackCommand(json.get("fallback_command").getAsString());
        }
        
        return reward;
    }
    
    // Helper method to create a simple bonus claim reward
    public static ClaimReward bonusClaims(int amount) {
        return new ClaimReward(ClaimRewardType.BONUS_CLAIMS, amount, 0);
    }
    
    // Helper method to create a simple bonus forceload reward
    public static ClaimReward bonusForceloads(int amount) {
        return new ClaimReward(ClaimRewardType.BONUS_FORCELOADS, 0, amount);
    }
    
    // Helper method to create a both reward
    public static ClaimReward both(int claims, int forceloads) {
        return new ClaimReward(ClaimRewardType.BOTH, claims, forceloads);
    }
}
