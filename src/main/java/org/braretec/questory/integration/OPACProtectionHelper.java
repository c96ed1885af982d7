package org.braretec.questory.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.Questory;

/**
 * Helper class for OPAC protection management.
 * Provides methods to check block breaking/placing permissions,
 * log quest structure registrations, and check claim exceptions.
 *
 * Accesses the OPAC server API via reflection for protection checks.
 */
public class OPACProtectionHelper {

    /**
     * Checks if OPAC is available.
     */
    public static boolean isAvailable() {
        // Availability is decided in one place so both helpers agree.
        return OPACClaimHelper.isAvailable();
    }

    /**
     * Checks if a player can break blocks at the given position.
     * Uses the OPAC API's chunk protection to check permissions.
     *
     * @param player The player attempting to break the block
     * @param level The server level
     * @param pos The block position
     * @return true if the player has permission to break the block
     */
    public static boolean canBreakBlock(class_3222 player, class_3218 level, class_2338 pos) {
        // Fails open: with OPAC absent or any argument null, the action is permitted.
        if (!OPACClaimHelper.isAvailable() || player == null || level == null || pos == null) {
            return true; // Fallback: allow if OPac not available
        }

        // The ownership fallback runs inside the catch blocks, outside this try, so anything it
        // throws reaches the caller.
        try {
            // Try to use the OPAC API's chunk protection system
            Object api = getOPACAPI(level.method_8503());
            if (api == null) {
                return true; // API not available, allow by default
            }

            // Get the chunk protection handler
            Object chunkProtection = api.getClass().getMethod("getChunkProtection").invoke(api);
            if (chunkProtection == null) {
                return true; // No protection system, allow by default
            }

            // Check if player has chunk access
            Object result = chunkProtection.getClass()
                .getMethod("hasChunkAccess", class_3222.class,
                           class_2338.class)
                .invoke(chunkProtection, player, pos);

            // A null or non-Boolean result from the API permits the action.
            if (!(result instanceof Boolean)) {
                return true;
            }

            return (Boolean) result;
        } catch (NoSuchMethodException e) {
            // Fallback to simpler ownership-based check
            return checkAccessViaClaimOwnership(player, level, pos);
        } catch (Throwable t) {
            // On error, use fallback method
            return checkAccessViaClaimOwnership(player, level, pos);
        }
    }

    /**
     * Checks if a player can place blocks at the given position.
     * Similar to canBreakBlock but for placement operations.
     *
     * @param player The player attempting to place the block
     * @param level The server level
     * @param pos The block position
     * @return true if the player has permission to place a block
     */
    public static boolean canPlaceBlock(class_3222 player, class_3218 level, class_2338 pos) {
        // For placement, we use the same logic as breaking
        return canBreakBlock(player, level, pos);
    }

    /**
     * Checks if a player can interact with an entity at the given position.
     *
     * @param player The player attempting to interact
     * @param entity The entity being interacted with
     * @return true if the player has permission to interact
     */
    public static boolean canInteractWithEntity(class_3222 player, class_1297 entity) {
        // Same fail-open rule as canBreakBlock.
        if (!OPACClaimHelper.isAvailable() || player == null || entity == null) {
            return true;
        }

        try {
            // The claim is looked up in the player's level at the entity's position.
            class_3218 level = player.method_51469();
            class_2338 entityPos = entity.method_24515();
            return checkAccessViaClaimOwnership(player, level, entityPos);
        } catch (Throwable t) {
            // Any error during the lookup permits the interaction.
            return true;
        }
    }

    /**
     * Checks if a player can damage an entity at the given position.
     *
     * @param player The player attempting to damage the entity
     * @param level The server level
     * @param entityPos The entity's position
     * @return true if the player has permission to damage the entity
     */
    public static boolean canDamageEntityAt(class_3222 player, class_3218 level, class_2338 entityPos) {
        if (!OPACClaimHelper.isAvailable() || player == null || level == null || entityPos == null) {
            return true;
        }

        // The API and chunk protection are fetched only as presence gates. If either is missing
        // the action is allowed even in a claim, and the actual decision is the ownership check
        // below.
        try {
            Object api = getOPACAPI(level.method_8503());
            if (api == null) {
                return true;
            }

            Object chunkProtection = api.getClass().getMethod("getChunkProtection").invoke(api);
            if (chunkProtection == null) {
                return true;
            }

            // Check if player can access the chunk where entity is located
            return checkAccessViaClaimOwnership(player, level, entityPos);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Checks if a player can access a container (chest, furnace, etc.) at the given position.
     *
     * @param player The player attempting to access
     * @param level The server level
     * @param containerPos The container's position
     * @return true if the player has permission to access the container
     */
    public static boolean canAccessContainer(class_3222 player, class_3218 level, class_2338 containerPos) {
        // Same fail-open rule as the other can* methods.
        if (!OPACClaimHelper.isAvailable() || player == null || level == null || containerPos == null) {
            return true;
        }

        try {
            return checkAccessViaClaimOwnership(player, level, containerPos);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Helper method to check access using claim ownership.
     * Returns true if:
     * - The position is not claimed
     * - The player is the claim owner
     * - The player is in a party claim
     *
     * @param player The player
     * @param level The server level
     * @param pos The position to check
     * @return true if the player has access
     */
    private static boolean checkAccessViaClaimOwnership(class_3222 player, class_3218 level, class_2338 pos) {
        // Not claimed = allow
        if (!OPACClaimHelper.isClaimed(level, pos)) {
            return true;
        }

        // Check ownership
        if (OPACClaimHelper.isClaimedBy(level, pos, player.method_5667())) {
            return true;
        }

        // Check party membership
        if (OPACClaimHelper.isInPartyClaim(player)) {
            // Party access needs the player to stand in a party claim whose party id equals the
            // target's. For example, a player inside party P's chunk may act on another P chunk,
            // but after walking into wilderness the same target is denied.
            UUID targetParty = OPACClaimHelper.getClaimPartyId(level, pos);
            if (targetParty != null && targetParty.equals(OPACClaimHelper.getClaimPartyId(level, player.method_24515()))) {
                return true;
            }
        }

        // Not allowed
        return false;
    }

    /**
     * Checks if a position is protected by OPac.
     *
     * @param level The server level
     * @param pos The position to check
     * @return true if the position is in an OPac claim
     */
    public static boolean isProtected(class_3218 level, class_2338 pos) {
        // There is no availability or null check here, so the result rests entirely on
        // OPACClaimHelper.isClaimed.
        return OPACClaimHelper.isClaimed(level, pos);
    }

    /**
     * Gets the protection status at a position.
     *
     * @param level The server level
     * @param pos The position to check
     * @return A string describing the protection status
     */
    public static String getProtectionStatus(class_3218 level, class_2338 pos) {
        if (!OPACClaimHelper.isAvailable()) {
            return "No protection (OPAC not installed)";
        }

        // Owner and forceload lookups are reached only for claimed positions.
        if (!OPACClaimHelper.isClaimed(level, pos)) {
            return "Unprotected (wilderness)";
        }

        String ownerName = OPACClaimHelper.getClaimOwnerName(level, pos);
        boolean isForceloaded = OPACClaimHelper.isForceloaded(level, pos);

        StringBuilder sb = new StringBuilder();
        sb.append("Protected by ").append(ownerName != null ? ownerName : "unknown");

        if (isForceloaded) {
            sb.append(" [Forceloaded]");
        }

        return sb.toString();
    }

    /**
     * Types of interactions that can be checked.
     */
    public enum InteractionType {
        BLOCK_INTERACTION,
        ENTITY_INTERACTION,
        ITEM_USE,
        CONTAINER_ACCESS,
        ENTITY_DAMAGE
    }

    /**
     * Checks if a specific interaction type is allowed at a position.
     *
     * @param player The player
     * @param level The server level
     * @param pos The position
     * @param interactionType The type of interaction
     * @return true if the interaction is allowed
     */
    public static boolean isInteractionAllowed(class_3222 player, class_3218 level, class_2338 pos, InteractionType interactionType) {
        if (!isAvailable() || player == null || level == null || pos == null) {
            return true;
        }

        // Switching on a null interactionType throws NullPointerException. ITEM_USE calls the
        // ownership check directly, without the try/catch that makes the other cases fail open.
        return switch (interactionType) {
            case BLOCK_INTERACTION -> canBreakBlock(player, level, pos);
            case ENTITY_INTERACTION -> canDamageEntityAt(player, level, pos);
            case ITEM_USE -> checkAccessViaClaimOwnership(player, level, pos);
            case CONTAINER_ACCESS -> canAccessContainer(player, level, pos);
            case ENTITY_DAMAGE -> canDamageEntityAt(player, level, pos);
        };
    }

    /**
     * Registers a quest structure for protection.
     * Currently this only logs the registration.
     *
     * @param level The server level
     * @param pos The position to protect
     * @param questId The quest ID that owns this structure
     */
    public static void registerQuestStructure(class_3218 level, class_2338 pos, String questId) {
        // This only writes a debug log line and stores nothing, so no protection results from it.
        try {
            Questory.LOGGER.debug(
                "Registered quest structure at {} for quest {}", pos, questId);
        } catch (Throwable e) {
            // Silently fail if registration not available
        }
    }

    /**
     * Gets the OPAC API instance using the public API.
     * Uses xaero.pac.common.server.api.OpenPACServerAPI
     *
     * @param server MinecraftServer instance
     * @return OPAC API instance or null
     */
    private static Object getOPACAPI(MinecraftServer server) {
        if (server == null) return null;
        try {
            // Resolved by name so the class loads only when OPAC is on the classpath. Any failure
            // yields null, which the can* methods treat as allow and hasClaimException treats as
            // deny.
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            return apiClass.getMethod("get", MinecraftServer.class).invoke(null, server);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Checks if a player has permission to perform a specific action via claim exceptions.
     * Currently only the claim owner is treated as having the exception.
     *
     * @param player The player
     * @param level The server level
     * @param pos The position
     * @param exceptionType The type of exception ("break", "place", "interact", etc.)
     * @return true if the player has the exception permission
     */
    public static boolean hasClaimException(class_3222 player, class_3218 level, class_2338 pos, String exceptionType) {
        // Fails closed, unlike the can* methods: with no OPAC or a null argument, there is no
        // exception.
        if (!OPACClaimHelper.isAvailable() || player == null || level == null || pos == null) {
            return false;
        }

        try {
            Object api = getOPACAPI(level.method_8503());
            if (api == null) {
                return false;
            }

            Object claimsManager = api.getClass().getMethod("getServerClaimsManager").invoke(api);
            if (claimsManager == null) {
                return false;
            }

            // Get the claim at this position
            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;
            class_2960 dimension = level.method_27983().method_29177();

            // getMethod needs this exact public signature. A mismatch throws and ends in the
            // catch, returning false.
            Object claim = claimsManager.getClass()
                .getMethod("get", class_2960.class, int.class, int.class)
                .invoke(claimsManager, dimension, chunkX, chunkZ);

            if (claim == null) {
                return false; // Not claimed
            }

            // Check if player owns the claim
            Object playerId = claim.getClass().getMethod("getPlayerId").invoke(claim);
            // UUID.equals returns false if getPlayerId returns null or a non-UUID.
            if (player.method_5667().equals(playerId)) {
                return true; // Owner can do anything
            }

            return false; // Not an owner, doesn't have exception
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Gets detailed protection information for a position.
     *
     * @param level The server level
     * @param pos The position to check
     * @return Map with protection details
     */
    public static Map<String, Object> getClaimInfo(class_3218 level, class_2338 pos) {
        // Defaults are written first so these keys are always present, with null values allowed by
        // HashMap. The "partyId" key exists only for claimed positions.
        Map<String, Object> info = new HashMap<>();
        info.put("protected", false);
        info.put("owner", null);
        info.put("ownerName", null);
        info.put("forceloaded", false);
        info.put("partyOwned", false);

        if (!OPACClaimHelper.isAvailable() || level == null || pos == null) {
            return info;
        }

        try {
            boolean isClaimed = OPACClaimHelper.isClaimed(level, pos);
            info.put("protected", isClaimed);

            if (isClaimed) {
                UUID owner = OPACClaimHelper.getClaimOwner(level, pos);
                info.put("owner", owner);
                info.put("ownerName", OPACClaimHelper.getClaimOwnerName(level, pos));
                info.put("forceloaded", OPACClaimHelper.isForceloaded(level, pos));

                UUID partyId = OPACClaimHelper.getClaimPartyId(level, pos);
                info.put("partyOwned", partyId != null);
                info.put("partyId", partyId);
            }
        } catch (Throwable t) {
            // Return partial info on error
        }

        // After an error, values written before the failure are kept and the rest keep their
        // defaults.
        return info;
    }
}
