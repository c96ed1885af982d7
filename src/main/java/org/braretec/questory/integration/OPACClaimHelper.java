/*
 * Queries a chunk-claim API that may be absent at runtime, reaching it only through reflection so
 * this class loads and runs without it. Each public query checks isAvailable, gets the API object
 * from the server, then its claims or parties manager, then the claim for the chunk holding a
 * position, and reads owner, party or counter values by method name. Any failed step (missing
 * class, missing method, null along the chain, or a thrown error) gives a neutral result: false,
 * null, 0 or -1. canPlayerAccess is the exception and returns true on failure. Whether the API
 * class exists is cached in a static field until resetCache clears it.
 */
package org.braretec.questory.integration;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.server.MinecraftServer;

public class OPACClaimHelper {

    /**
     * Three states: null means the class has not been probed yet, then true or false once
     * Class.forName has run.
     */
    private static Boolean opacAvailable = null;

    public static boolean isAvailable() {
        // Catches Throwable rather than only ClassNotFoundException, so linkage errors while
        // loading the class also mark the API unavailable. The result is kept until resetCache.
        if (opacAvailable == null) {
            try {
                Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
                opacAvailable = true;
            } catch (Throwable t) {
                opacAvailable = false;
            }
        }
        return opacAvailable;
    }

    /**
     * Clears the cached probe so the next isAvailable call loads the class again.
     */
    public static void resetCache() {
        opacAvailable = null;
    }

    /**
     * Invokes the static get(MinecraftServer) on the API class with a null receiver. Returns null
     * when the API is unavailable, the server is null, or the call throws, so callers can chain
     * straight into getClaimsManager or getPartiesManager.
     */
    private static Object getAPI(MinecraftServer server) {
        if (!isAvailable() || server == null) return null;
        try {
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            return apiClass.getMethod("get", MinecraftServer.class).invoke(null, server);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Looks the method up on the runtime class of api. A null api passes null through, so a failed
     * getAPI needs no separate check here.
     */
    private static Object getClaimsManager(Object api) {
        if (api == null) return null;
        try {
            return api.getClass().getMethod("getServerClaimsManager").invoke(api);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object getPartiesManager(Object api) {
        if (api == null) return null;
        try {
            return api.getClass().getMethod("getServerPartiesManager").invoke(api);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Calls get(dimension id, chunkX, chunkZ) on the claims manager. Callers read a null result as
     * "no claim in that chunk".
     */
    private static Object getClaim(Object claimsManager, class_2960 dimension, int chunkX, int chunkZ) {
        if (claimsManager == null || dimension == null) return null;
        try {
            return claimsManager.getClass().getMethod("get", class_2960.class, int.class, int.class)
                    .invoke(claimsManager, dimension, chunkX, chunkZ);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * True only when a claim object exists for the chunk that contains pos, in the dimension of
     * level.
     */
    public static boolean isClaimed(class_3218 level, class_2338 pos) {
        if (!isAvailable() || level == null || pos == null) return false;
        
        try {
            Object api = getAPI(level.method_8503());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return false;

            // The arithmetic shift by 4 floor-divides by 16. Block coordinate 17 maps to chunk 1,
            // 15 to chunk 0, and -1 to chunk -1 rather than 0.
            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            // This dimension identifier is the first argument getClaim passes to the claims
            // manager.
            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);

            return claim != null;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isClaimedBy(class_3218 level, class_2338 pos, UUID ownerId) {
        if (!isAvailable() || level == null || pos == null || ownerId == null) return false;
        
        try {
            Object api = getAPI(level.method_8503());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return false;

            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);
            if (claim == null) return false;

            Object claimPlayerId = claim.getClass().getMethod("getPlayerId").invoke(claim);
            // equals is called on ownerId, so a null or non-UUID result from getPlayerId simply
            // gives false.
            return ownerId.equals(claimPlayerId);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tries isForceloadable, then isForceloaded, then getForceload. It moves to the next name only
     * on NoSuchMethodException. Any other error reaches the outer catch and returns false. If a
     * method exists but returns something other than a Boolean, control drops to the final return
     * false without trying the remaining names.
     */
    public static boolean isForceloaded(class_3218 level, class_2338 pos) {
        if (!isAvailable() || level == null || pos == null) return false;
        
        try {
            Object api = getAPI(level.method_8503());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return false;

            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);
            if (claim == null) return false;

            try {
                Object result = claim.getClass().getMethod("isForceloadable").invoke(claim);
                if (result instanceof Boolean) {
                    return (Boolean) result;
                }
            } catch (NoSuchMethodException e) {
                try {
                    Object result = claim.getClass().getMethod("isForceloaded").invoke(claim);
                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                } catch (NoSuchMethodException e2) {
                    try {
                        Object result = claim.getClass().getMethod("getForceload").invoke(claim);
                        if (result instanceof Boolean) {
                            return (Boolean) result;
                        }
                    } catch (NoSuchMethodException e3) {
                        return false;
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the claim's getPlayerId value only when it is a UUID. An unclaimed chunk or a
     * non-UUID id gives null.
     */
    public static UUID getClaimOwner(class_3218 level, class_2338 pos) {
        if (!isAvailable() || level == null || pos == null) return null;
        
        try {
            Object api = getAPI(level.method_8503());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return null;

            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);
            if (claim == null) return null;

            Object playerId = claim.getClass().getMethod("getPlayerId").invoke(claim);
            return playerId instanceof UUID ? (UUID) playerId : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Resolves a display name in three steps. First it tries the class_3222 lookup by ownerId and
     * returns that object's method_5477 text. Next it tries the GameProfile lookup on the
     * method_3793 object. Last it falls back to a shortened UUID string. It returns null only when
     * the chunk has no owner, or when an error escapes the outer try.
     */
    public static String getClaimOwnerName(class_3218 level, class_2338 pos) {
        if (!isAvailable() || level == null || pos == null) return null;
        
        try {
            UUID ownerId = getClaimOwner(level, pos);
            if (ownerId == null) return null;

            MinecraftServer server = level.method_8503();
            if (server != null) {
                class_3222 player = server.method_3760().method_14602(ownerId);
                if (player != null) {
                    return player.method_5477().getString();
                }

                // The inner try means a failing profile lookup still reaches the shortened-UUID
                // fallback instead of returning null.
                try {
                    class_3312 profile = server.method_3793();
                    if (profile != null) {
                        Optional<GameProfile> optionalProfile = profile.method_14512(ownerId);
                        if (optionalProfile.isPresent()) {
                            return optionalProfile.get().getName();
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // UUID.toString is always 36 characters with its first hyphen at index 8. substring(0,
            // 8) therefore yields the first group of eight hex digits and cannot go out of range.
            return ownerId.toString().substring(0, 8);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Calls getPlayerInfo(UUID) on the claims manager with the player's id, then reads
     * getClaimCount from the result. A missing info object, a non-Number value or any failure
     * gives 0.
     */
    public static int getClaimCount(class_3222 player) {
        if (!isAvailable() || player == null) return 0;
        
        try {
            Object api = getAPI(player.method_5682());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return 0;

            Object playerInfo = claimsManager.getClass().getMethod("getPlayerInfo", UUID.class)
                    .invoke(claimsManager, player.method_5667());
            if (playerInfo == null) return 0;

            Object count = playerInfo.getClass().getMethod("getClaimCount").invoke(playerInfo);
            return count instanceof Number ? ((Number) count).intValue() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Same lookup path as getClaimCount, but reads getForceloadCount.
     */
    public static int getForceloadCount(class_3222 player) {
        if (!isAvailable() || player == null) return 0;
        
        try {
            Object api = getAPI(player.method_5682());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return 0;

            Object playerInfo = claimsManager.getClass().getMethod("getPlayerInfo", UUID.class)
                    .invoke(claimsManager, player.method_5667());
            if (playerInfo == null) return 0;

            Object count = playerInfo.getClass().getMethod("getForceloadCount").invoke(playerInfo);
            return count instanceof Number ? ((Number) count).intValue() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * True when the player stands in a claimed chunk whose owner is in the same party as the
     * player. It resolves the player's party id, then the claim at the player's chunk in the
     * player's level, then the claim owner's party, and compares the two ids with equals. A player
     * without a party always gets false, even inside their own claim.
     */
    public static boolean isInPartyClaim(class_3222 player) {
        if (!isAvailable() || player == null) return false;
        
        try {
            Object api = getAPI(player.method_5682());
            if (api == null) return false;

            Object claimsManager = getClaimsManager(api);
            Object partiesManager = getPartiesManager(api);
            if (claimsManager == null || partiesManager == null) return false;

            Object party = partiesManager.getClass().getMethod("getPartyByMember", UUID.class)
                    .invoke(partiesManager, player.method_5667());
            if (party == null) return false;

            Object partyId = party.getClass().getMethod("getId").invoke(party);
            if (!(partyId instanceof UUID)) return false;

            class_3218 level = player.method_51469();
            // The player's two int coordinates are shifted by 4 to chunk coordinates in the same
            // way as block positions in isClaimed.
            int chunkX = player.method_31477() >> 4;
            int chunkZ = player.method_31479() >> 4;

            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);
            if (claim == null) return false;

            Object claimOwnerId = claim.getClass().getMethod("getPlayerId").invoke(claim);
            if (!(claimOwnerId instanceof UUID)) return false;

            Object ownerParty = partiesManager.getClass().getMethod("getPartyByMember", UUID.class)
                    .invoke(partiesManager, claimOwnerId);
            if (ownerParty == null) return false;

            Object ownerPartyId = ownerParty.getClass().getMethod("getId").invoke(ownerParty);
            return partyId.equals(ownerPartyId);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the id of the party that the claim's owner belongs to, found through
     * getPartyByMember on the owner id. It is not a party stored on the claim itself. Null when
     * the chunk is unclaimed, the owner id is not a UUID, or the owner is in no party.
     */
    public static UUID getClaimPartyId(class_3218 level, class_2338 pos) {
        if (!isAvailable() || level == null || pos == null) return null;
        
        try {
            Object api = getAPI(level.method_8503());
            if (api == null) return null;

            Object claimsManager = getClaimsManager(api);
            Object partiesManager = getPartiesManager(api);
            if (claimsManager == null || partiesManager == null) return null;

            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            class_2960 dimension = level.method_27983().method_29177();
            Object claim = getClaim(claimsManager, dimension, chunkX, chunkZ);
            if (claim == null) return null;

            Object claimOwnerId = claim.getClass().getMethod("getPlayerId").invoke(claim);
            if (!(claimOwnerId instanceof UUID)) return null;

            Object ownerParty = partiesManager.getClass().getMethod("getPartyByMember", UUID.class)
                    .invoke(partiesManager, claimOwnerId);
            if (ownerParty == null) return null;

            Object partyId = ownerParty.getClass().getMethod("getId").invoke(ownerParty);
            return partyId instanceof UUID ? (UUID) partyId : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Has no null check on player. A null player throws inside the try, and the method returns
     * null.
     */
    private static UUID getPlayerPartyId(class_3222 player) {
        try {
            Object partiesManager = getPartiesManager(getAPI(player.method_5682()));
            if (partiesManager == null) return null;
            Object party = partiesManager.getClass().getMethod("getPartyByMember", UUID.class)
                    .invoke(partiesManager, player.method_5667());
            if (party == null) return null;
            Object partyId = party.getClass().getMethod("getId").invoke(party);
            return partyId instanceof UUID ? (UUID) partyId : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Allows access by default. An unavailable API, any null argument, an unclaimed chunk or any
     * thrown error all return true. Otherwise access is granted only to the claim owner or to a
     * member of the owner's party. Each helper it calls fetches the API and managers again through
     * reflection.
     */
    public static boolean canPlayerAccess(class_3222 player, class_3218 level, class_2338 pos) {
        if (!isAvailable() || player == null || level == null || pos == null) return true;
        
        try {
            if (!isClaimed(level, pos)) return true;

            if (isClaimedBy(level, pos, player.method_5667())) return true;

            // Compares the party owning the claim at pos with the player's own party.
            UUID claimPartyId = getClaimPartyId(level, pos);
            // The null check lets equals be called on claimPartyId. A null from getPlayerPartyId,
            // meaning the player has no party, just fails the comparison.
            if (claimPartyId != null && claimPartyId.equals(getPlayerPartyId(player))) return true;

            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * -1 stands for "no value could be read": unavailable API, null player, missing info object,
     * non-Number result or any error. A missing getClaimsLimit method has its own handler, but it
     * returns the same -1 as the outer catch.
     */
    public static int getClaimLimit(class_3222 player) {
        if (!isAvailable() || player == null) return -1;
        
        try {
            Object api = getAPI(player.method_5682());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return -1;

            Object playerInfo = claimsManager.getClass().getMethod("getPlayerInfo", UUID.class)
                    .invoke(claimsManager, player.method_5667());
            if (playerInfo == null) return -1;

            try {
                Object limit = playerInfo.getClass().getMethod("getClaimsLimit").invoke(playerInfo);
                return limit instanceof Number ? ((Number) limit).intValue() : -1;
            } catch (NoSuchMethodException e) {
                return -1;
            }
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Same path and -1 results as getClaimLimit, but reads getForceloadLimit.
     */
    public static int getForceloadLimit(class_3222 player) {
        if (!isAvailable() || player == null) return -1;
        
        try {
            Object api = getAPI(player.method_5682());
            Object claimsManager = getClaimsManager(api);
            if (claimsManager == null) return -1;

            Object playerInfo = claimsManager.getClass().getMethod("getPlayerInfo", UUID.class)
                    .invoke(claimsManager, player.method_5667());
            if (playerInfo == null) return -1;

            try {
                Object limit = playerInfo.getClass().getMethod("getForceloadLimit").invoke(playerInfo);
                return limit instanceof Number ? ((Number) limit).intValue() : -1;
            } catch (NoSuchMethodException e) {
                return -1;
            }
        } catch (Throwable t) {
            return -1;
        }
    }
}
