/*
 * Replaces {opac_*} tokens in quest text with a player's party details, claim and forceload counts
 * and limits, and the claim status of the block the player stands on. All values come from
 * OPACIntegration and OPACClaimHelper. process edits text in place, getPlaceholderMap returns the
 * same values keyed without braces, and the two status methods build short readable summaries.
 * Every public method checks OPACClaimHelper.isAvailable and a non-null player before doing any
 * lookup, and catches any Throwable so that lookup failures never reach the caller.
 */
package org.braretec.questory.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Handles OPac placeholder processing for quest text and commands.
 * Provides access to claim, forceload, and party information.
 */
public class OPACPlaceholders {

    /**
     * Processes OPac placeholders in the given text.
     * All placeholders use the {opac_*} format.
     *
     * @param text The text containing placeholders
     * @param player The player for context
     * @return Text with placeholders replaced
     */
    public static String process(String text, class_3222 player) {
        // With null or empty text, or no player, the input comes back unchanged, so any tokens
        // stay as literal text.
        if (text == null || text.isEmpty() || player == null) {
            return text;
        }

        // This prefix check skips every lookup when the text has no OPac token at all.
        if (!text.contains("{opac_")) {
            return text;
        }

        // Without OPac, every known token still gets replaced, using the default values.
        if (!OPACClaimHelper.isAvailable()) {
            return processWithDefaults(text);
        }

        try {
            // Party placeholders
            Map<String, Object> partyInfo = OPACIntegration.getPartyInfoForPlaceholders(player);
            // toString and toBoolean turn missing map entries into "" and "false", so an absent
            // key never prints "null".
            text = text.replace("{opac_party_name}", toString(partyInfo.get("party_name")));
            text = text.replace("{opac_party_size}", toString(partyInfo.get("party_size")));
            text = text.replace("{opac_party_owner}", toString(partyInfo.get("party_owner")));
            text = text.replace("{opac_in_party}", toBoolean(partyInfo.get("in_party")));
            text = text.replace("{opac_is_party_owner}", toBoolean(partyInfo.get("is_party_owner")));

            // Claim statistics
            int claimCount = OPACClaimHelper.getClaimCount(player);
            int forceloadCount = OPACClaimHelper.getForceloadCount(player);
            int claimLimit = OPACClaimHelper.getClaimLimit(player);
            int forceloadLimit = OPACClaimHelper.getForceloadLimit(player);

            // Each token includes its closing brace, so {opac_claim_owner} does not match inside
            // {opac_claim_owner_uuid}, and the order of replacements does not matter.
            text = text.replace("{opac_claim_count}", String.valueOf(claimCount));
            text = text.replace("{opac_forceload_count}", String.valueOf(forceloadCount));
            // A negative limit is shown as "unlimited": -1 gives "unlimited" and 20 gives "20".
            // Note that the default path writes "0" for the limits instead.
            text = text.replace("{opac_claim_limit}", claimLimit >= 0 ? String.valueOf(claimLimit) : "unlimited");
            text = text.replace("{opac_forceload_limit}", forceloadLimit >= 0 ? String.valueOf(forceloadLimit) : "unlimited");

            // Current position claim info
            class_3218 serverWorld = player.method_51469();
            // The claim lookups below all use this block position, so the answers describe the
            // chunk the player is standing in.
            class_2338 playerPos = player.method_24515();
            boolean inClaim = OPACClaimHelper.isClaimed(serverWorld, playerPos);
            boolean inOwnClaim = OPACClaimHelper.isClaimedBy(serverWorld, playerPos, player.method_5667());
            // Unlike the two checks above, the party claim check takes only the player and not the
            // position.
            boolean inPartyClaim = OPACClaimHelper.isInPartyClaim(player);

            text = text.replace("{opac_in_claim}", String.valueOf(inClaim));
            text = text.replace("{opac_in_own_claim}", String.valueOf(inOwnClaim));
            text = text.replace("{opac_in_party_claim}", String.valueOf(inPartyClaim));

            // Claim owner info
            UUID claimOwnerUuid = OPACClaimHelper.getClaimOwner(serverWorld, playerPos);
            String claimOwnerName = OPACClaimHelper.getClaimOwnerName(serverWorld, playerPos);

            // When a chunk has no resolvable owner, both owner tokens become empty strings.
            text = text.replace("{opac_claim_owner}", claimOwnerName != null ? claimOwnerName : "");
            text = text.replace("{opac_claim_owner_uuid}", claimOwnerUuid != null ? claimOwnerUuid.toString() : "");

        } catch (Throwable t) {
            // By this point, text already holds the replacements made before the failure, and
            // processWithDefaults fills in only the tokens that remain. For example, if
            // getClaimCount throws, the party values stay live while counts and limits become "0".
            return processWithDefaults(text);
        }

        return text;
    }

    /**
     * Processes text with default values when OPac is not available or the lookup fails.
     */
    private static String processWithDefaults(String text) {
        // This list must name the same fourteen tokens as process. A token missing here would stay
        // literal in the text whenever OPac is absent or a lookup fails.
        text = text.replace("{opac_party_name}", "");
        text = text.replace("{opac_party_size}", "0");
        text = text.replace("{opac_party_owner}", "");
        text = text.replace("{opac_in_party}", "false");
        text = text.replace("{opac_is_party_owner}", "false");
        text = text.replace("{opac_claim_count}", "0");
        text = text.replace("{opac_forceload_count}", "0");
        text = text.replace("{opac_claim_limit}", "0");
        text = text.replace("{opac_forceload_limit}", "0");
        text = text.replace("{opac_in_claim}", "false");
        text = text.replace("{opac_in_own_claim}", "false");
        text = text.replace("{opac_in_party_claim}", "false");
        text = text.replace("{opac_claim_owner}", "");
        text = text.replace("{opac_claim_owner_uuid}", "");
        return text;
    }

    /**
     * Checks if text contains any OPac placeholders.
     *
     * @param text The text to check
     * @return true if the text contains {opac_ placeholders
     */
    public static boolean hasPlaceholders(String text) {
        // The check matches only the prefix, so an unknown token such as {opac_foo} also returns
        // true.
        return text != null && text.contains("{opac_");
    }

    /**
     * Gets a map of all available placeholders and their current values.
     *
     * @param player The player to get placeholder values for
     * @return Map of placeholder names to values
     */
    public static Map<String, String> getPlaceholderMap(class_3222 player) {
        // Keys have no braces, and the values are already strings formatted the same way as in
        // process.
        Map<String, String> placeholders = new HashMap<>();

        // These fallback entries mirror processWithDefaults, including "0" rather than "unlimited"
        // for the limits.
        if (!OPACClaimHelper.isAvailable() || player == null) {
            placeholders.put("opac_party_name", "");
            placeholders.put("opac_party_size", "0");
            placeholders.put("opac_party_owner", "");
            placeholders.put("opac_in_party", "false");
            placeholders.put("opac_is_party_owner", "false");
            placeholders.put("opac_claim_count", "0");
            placeholders.put("opac_forceload_count", "0");
            placeholders.put("opac_claim_limit", "0");
            placeholders.put("opac_forceload_limit", "0");
            placeholders.put("opac_in_claim", "false");
            placeholders.put("opac_in_own_claim", "false");
            placeholders.put("opac_in_party_claim", "false");
            placeholders.put("opac_claim_owner", "");
            placeholders.put("opac_claim_owner_uuid", "");
            return placeholders;
        }

        // Unlike process, a failure here fills in no defaults. The map keeps only the entries put
        // before the exception, so later keys are absent rather than set to defaults.
        try {
            // Party placeholders
            Map<String, Object> partyInfo = OPACIntegration.getPartyInfoForPlaceholders(player);
            placeholders.put("opac_party_name", toString(partyInfo.get("party_name")));
            placeholders.put("opac_party_size", toString(partyInfo.get("party_size")));
            placeholders.put("opac_party_owner", toString(partyInfo.get("party_owner")));
            placeholders.put("opac_in_party", toBoolean(partyInfo.get("in_party")));
            placeholders.put("opac_is_party_owner", toBoolean(partyInfo.get("is_party_owner")));

            // Claim statistics
            placeholders.put("opac_claim_count", String.valueOf(OPACClaimHelper.getClaimCount(player)));
            placeholders.put("opac_forceload_count", String.valueOf(OPACClaimHelper.getForceloadCount(player)));

            int claimLimit = OPACClaimHelper.getClaimLimit(player);
            int forceloadLimit = OPACClaimHelper.getForceloadLimit(player);
            placeholders.put("opac_claim_limit", claimLimit >= 0 ? String.valueOf(claimLimit) : "unlimited");
            placeholders.put("opac_forceload_limit", forceloadLimit >= 0 ? String.valueOf(forceloadLimit) : "unlimited");

            // Current position
            class_3218 serverWorld = player.method_51469();
            class_2338 playerPos = player.method_24515();
            placeholders.put("opac_in_claim", String.valueOf(OPACClaimHelper.isClaimed(serverWorld, playerPos)));
            placeholders.put("opac_in_own_claim", String.valueOf(OPACClaimHelper.isClaimedBy(serverWorld, playerPos, player.method_5667())));
            placeholders.put("opac_in_party_claim", String.valueOf(OPACClaimHelper.isInPartyClaim(player)));

            UUID claimOwnerUuid = OPACClaimHelper.getClaimOwner(serverWorld, playerPos);
            String claimOwnerName = OPACClaimHelper.getClaimOwnerName(serverWorld, playerPos);
            placeholders.put("opac_claim_owner", claimOwnerName != null ? claimOwnerName : "");
            placeholders.put("opac_claim_owner_uuid", claimOwnerUuid != null ? claimOwnerUuid.toString() : "");

        } catch (Throwable t) {
            // Return partial map if error occurs
        }

        return placeholders;
    }

    /**
     * Helper to convert object to string.
     */
    private static String toString(Object value) {
        // Null becomes an empty string. Any other object uses its own toString.
        return value == null ? "" : value.toString();
    }

    /**
     * Helper to convert object to boolean string.
     */
    private static String toBoolean(Object value) {
        // A missing value counts as false.
        if (value == null) return "false";
        if (value instanceof Boolean) return value.toString();
        // A non-Boolean value is false only when it reads "false" in any letter case. So "FALSE"
        // gives "false", while "0" or "no" give "true".
        return "false".equalsIgnoreCase(value.toString()) ? "false" : "true";
    }

    /**
     * Helper method to get claim status as a formatted string.
     *
     * @param player The player
     * @return A formatted string describing claim status
     */
    public static String getClaimStatusText(class_3222 player) {
        // The message says OPAC is not installed, but the same text is also returned when the
        // player is null.
        if (!OPACClaimHelper.isAvailable() || player == null) {
            return "Claims: Not available (OPAC not installed)";
        }

        try {
            int claimCount = OPACClaimHelper.getClaimCount(player);
            int claimLimit = OPACClaimHelper.getClaimLimit(player);
            int forceloadCount = OPACClaimHelper.getForceloadCount(player);
            int forceloadLimit = OPACClaimHelper.getForceloadLimit(player);

            StringBuilder sb = new StringBuilder();
            sb.append("Claims: ").append(claimCount);
            // The "/limit" part is appended only for a non-negative limit. For example, 3 claims
            // with limit 10 and 1 forceload with no limit gives "Claims: 3/10 | Forceloads: 1".
            if (claimLimit >= 0) {
                sb.append("/").append(claimLimit);
            }
            sb.append(" | Forceloads: ").append(forceloadCount);
            if (forceloadLimit >= 0) {
                sb.append("/").append(forceloadLimit);
            }

            return sb.toString();
        } catch (Throwable t) {
            // Any failure in the four lookups replaces the whole line, so the output never shows
            // partial counts.
            return "Claims: Error retrieving data";
        }
    }

    /**
     * Helper method to get current chunk claim status as formatted string.
     *
     * @param player The player
     * @return A formatted string describing current chunk claim status
     */
    public static String getCurrentChunkStatusText(class_3222 player) {
        if (!OPACClaimHelper.isAvailable() || player == null) {
            return "Current chunk: Unknown";
        }

        try {
            class_3218 serverWorld = player.method_51469();
            class_2338 playerPos = player.method_24515();

            // An unclaimed chunk returns early, which skips the owner, party and forceload
            // lookups.
            if (!OPACClaimHelper.isClaimed(serverWorld, playerPos)) {
                return "Current chunk: Unclaimed wilderness";
            }

            String ownerName = OPACClaimHelper.getClaimOwnerName(serverWorld, playerPos);
            boolean isOwn = OPACClaimHelper.isClaimedBy(serverWorld, playerPos, player.method_5667());
            boolean isParty = OPACClaimHelper.isInPartyClaim(player);
            boolean isForceloaded = OPACClaimHelper.isForceloaded(serverWorld, playerPos);

            StringBuilder sb = new StringBuilder();
            sb.append("Current chunk: Claimed by ");

            // The player's own claim takes precedence over the party case, and the party case
            // takes precedence over a plain owner name. A null owner name falls back to "party
            // member" or "unknown" depending on the branch.
            if (isOwn) {
                sb.append("you");
            } else if (isParty) {
                sb.append(ownerName != null ? ownerName : "party member").append(" (party)");
            } else {
                sb.append(ownerName != null ? ownerName : "unknown");
            }

            // The forceload marker is added after the owner text, whichever branch produced it.
            if (isForceloaded) {
                sb.append(" [Forceloaded]");
            }

            return sb.toString();
        } catch (Throwable t) {
            // Any failure in the claim lookups yields this fixed text, not a partial description.
            return "Current chunk: Error retrieving data";
        }
    }
}
