package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.braretec.questory.integration.OPACClaimHelper;

/**
 * Claim-based requirement for OPAC claim integration.
 * Requires the player to stand in a chunk matching specific claim conditions.
 */
public class ClaimRequirement extends Requirement {
    
    /**
     * Claim type modes for different requirement scenarios
     */
    public enum ClaimMode {
        /** Any claimed chunk */
        ANY_CLAIM,
        /** Only the player's own claimed chunk */
        OWN_CLAIM,
        /** Player's party claimed chunk */
        PARTY_CLAIM,
        /** A specific player's claimed chunk by UUID */
        SPECIFIC_OWNER,
        /** Must be in an unclaimed chunk */
        UNCLAIMED
    }
    
    private ClaimMode mode;
    /**
     * Kept as a string and parsed only in checkForPlayer, so an invalid UUID still saves and loads
     * but never matches.
     */
    private String specificOwner;  // UUID as string for JSON serialization
    private String dimension;      // Optional: only valid in specific dimension
    private boolean requireForceloaded;  // Must also be forceloaded
    private String displayText;    // Custom display text
    
    /**
     * Creates a claim requirement with the given mode and no further conditions
     * @param mode The claim matching mode
     */
    public ClaimRequirement(ClaimMode mode) {
        super("claim");
        this.mode = mode;
        this.specificOwner = null;
        this.dimension = null;
        this.requireForceloaded = false;
        this.displayText = null;
    }
    
    public ClaimRequirement(ClaimMode mode, String specificOwner, String dimension, boolean requireForceloaded, String displayText) {
        super("claim");
        this.mode = mode;
        this.specificOwner = specificOwner;
        this.dimension = dimension;
        this.requireForceloaded = requireForceloaded;
        this.displayText = displayText;
    }
    
    public ClaimMode getMode() {
        return mode;
    }
    
    public void setMode(ClaimMode mode) {
        this.mode = mode;
    }
    
    public String getSpecificOwner() {
        return specificOwner;
    }
    
    public void setSpecificOwner(String specificOwner) {
        this.specificOwner = specificOwner;
    }
    
    public String getDimension() {
        return dimension;
    }
    
    public void setDimension(String dimension) {
        this.dimension = dimension;
    }
    
    public boolean isRequireForceloaded() {
        return requireForceloaded;
    }
    
    public void setRequireForceloaded(boolean requireForceloaded) {
        this.requireForceloaded = requireForceloaded;
    }
    
    public String getDisplayText() {
        return displayText;
    }
    
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Any positive stored progress counts as met; this requirement has no partial state.
        return progress.getRequirementProgress(questId, this) > 0;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean met = progress.getRequirementProgress(questId, this) > 0;
        
        if (displayText != null && !displayText.isEmpty()) {
            // Custom text replaces every generated part, including the dimension, forceload and
            // OPAC notes, but the tick or cross is still added.
            return (met ? "\u2713" : "\u2717") + " " + displayText;
        }
        
        // Generate default display based on mode
        String desc;
        switch (mode) {
            case ANY_CLAIM:
                desc = "Be in any claimed chunk";
                break;
            case OWN_CLAIM:
                desc = "Be in your own claimed chunk";
                break;
            case PARTY_CLAIM:
                desc = "Be in your party's claimed territory";
                break;
            case SPECIFIC_OWNER:
                // UUIDs longer than 8 characters are cut to their first 8 for display, and a null
                // owner is shown as "???".
                String ownerName = specificOwner != null && specificOwner.length() > 8 
                    ? specificOwner.substring(0, 8) + "..." 
                    : specificOwner != null ? specificOwner : "???";
                desc = "Be in " + ownerName + "'s claimed chunk";
                break;
            case UNCLAIMED:
                desc = "Be in unclaimed territory";
                break;
            default:
                desc = "Complete claim requirement";
        }
        
        if (dimension != null && !dimension.isEmpty()) {
            String dimName = dimension.contains(":") ? dimension.substring(dimension.indexOf(':') + 1) : dimension;
            desc += " in " + dimName;
        }
        
        if (requireForceloaded) {
            desc += " (forceloaded)";
        }
        
        if (!OPACClaimHelper.isAvailable()) {
            desc += " \u00a77(requires OPAC mod)";
        }
        
        return (met ? "\u2713" : "\u2717") + " " + desc;
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("claim_mode", mode.name());
        
        if (specificOwner != null && !specificOwner.isEmpty()) {
            json.addProperty("specific_owner", specificOwner);
        }
        if (dimension != null && !dimension.isEmpty()) {
            json.addProperty("dimension", dimension);
        }
        if (requireForceloaded) {
            json.addProperty("require_forceloaded", true);
        }
        if (displayText != null && !displayText.isEmpty()) {
            json.addProperty("display_text", displayText);
        }
        
        return json;
    }
    
    /**
     * Deserializes from JSON
     */
    public static ClaimRequirement fromJson(JsonObject json) {
        // A missing or unrecognised claim_mode falls back to ANY_CLAIM, which is the least
        // restrictive mode.
        ClaimMode mode = ClaimMode.ANY_CLAIM;
        if (json.has("claim_mode")) {
            try {
                mode = ClaimMode.valueOf(json.get("claim_mode").getAsString());
            } catch (IllegalArgumentException e) {
                // Invalid mode, use default
            }
        }
        
        // Create empty requirement first, then set all properties via setters
        ClaimRequirement req = new ClaimRequirement(mode);
        
        if (json.has("specific_owner")) {
            req.setSpecificOwner(json.get("specific_owner").getAsString());
        }
        if (json.has("dimension")) {
            req.setDimension(json.get("dimension").getAsString());
        }
        if (json.has("require_forceloaded")) {
            req.setRequireForceloaded(json.get("require_forceloaded").getAsBoolean());
        }
        if (json.has("display_text")) {
            req.setDisplayText(json.get("display_text").getAsString());
        }
        
        return req;
    }
    
    /**
     * Checks if this requirement is met for a specific player at their current position.
     * 
     * @param player The player to check
     * @return true if the requirement is met, false otherwise
     */
    public boolean checkForPlayer(class_3222 player) {
        if (player == null) {
            return false;
        }
        
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();
        
        // Check dimension if specified
        if (dimension != null && !dimension.isEmpty()) {
            // The full namespaced id is compared exactly, so the stored dimension must include its
            // namespace, for example "minecraft:overworld".
            String currentDim = level.method_27983().method_29177().toString();
            if (!currentDim.equals(dimension)) {
                return false;
            }
        }
        
        // Check forceload requirement if specified
        if (requireForceloaded && !OPACClaimHelper.isForceloaded(level, pos)) {
            return false;
        }
        
        // Check claim mode
        boolean met;
        switch (mode) {
            case ANY_CLAIM:
                // Any claimed chunk qualifies
                met = OPACClaimHelper.isClaimed(level, pos);
                break;
                
            case OWN_CLAIM:
                // Must be in player's own claim
                met = OPACClaimHelper.isClaimedBy(level, pos, player.method_5667());
                break;
                
            case PARTY_CLAIM:
                // Player's party's claim
                met = OPACClaimHelper.isInPartyClaim(player);
                break;
                
            case SPECIFIC_OWNER:
                // Specific player's claim by UUID
                if (specificOwner != null && !specificOwner.isEmpty()) {
                    try {
                        // Throws IllegalArgumentException for a malformed string, which is caught
                        // below so a bad owner fails the check instead of the tick.
                        UUID ownerId = UUID.fromString(specificOwner);
                        met = OPACClaimHelper.isClaimedBy(level, pos, ownerId);
                    } catch (IllegalArgumentException e) {
                        // Invalid UUID
                        met = false;
                    }
                } else {
                    met = false;
                }
                break;
                
            case UNCLAIMED:
                // Must be in unclaimed territory
                met = !OPACClaimHelper.isClaimed(level, pos);
                break;
                
            default:
                met = false;
        }
        
        return met;
    }
    
    /**
     * Factory method for any-claim requirement
     */
    public static ClaimRequirement anyClaim() {
        return new ClaimRequirement(ClaimMode.ANY_CLAIM);
    }
    
    /**
     * Factory method for own-claim requirement
     */
    public static ClaimRequirement ownClaim() {
        return new ClaimRequirement(ClaimMode.OWN_CLAIM);
    }
    
    /**
     * Factory method for party-claim requirement
     */
    public static ClaimRequirement partyClaim() {
        return new ClaimRequirement(ClaimMode.PARTY_CLAIM);
    }
    
    /**
     * Factory method for unclaimed requirement
     */
    public static ClaimRequirement unclaimed() {
        return new ClaimRequirement(ClaimMode.UNCLAIMED);
    }
    
    /**
     * Factory method for specific-owner requirement
     */
    public static ClaimRequirement specificOwner(String ownerUuid) {
        ClaimRequirement req = new ClaimRequirement(ClaimMode.SPECIFIC_OWNER);
        req.setSpecificOwner(ownerUuid);
        return req;
    }
}
