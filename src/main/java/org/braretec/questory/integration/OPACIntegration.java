/*
 * Polls party membership on a tick interval and sends team sync packets to players whose party, or
 * party size, changed since the last poll. init turns polling on once the claim API probe succeeds
 * and reads the interval from config. onServerTick counts ticks and, at each interval, compares
 * every listed player's party id and member count with two per-player maps. On a change it syncs
 * that player and, on a party switch, the members of both the old and the new party. onPlayerLogin
 * and syncPlayer seed those maps; onPlayerLogout and clearCache remove entries. The
 * OPACTeamsProvider is searched for once among TeamManager's providers and cached until
 * clearCache.
 */
package org.braretec.questory.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamSyncPacket;
import org.braretec.questory.team.ITeamProvider;
import org.braretec.questory.team.PendingRewardManager;
import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamInviteInfo;
import org.braretec.questory.team.TeamManager;

public class OPACIntegration {

    /**
     * Set only by init after a successful probe. Until then onServerTick, syncPlayer and
     * onPlayerLogin do nothing, and getPartyInfoForPlaceholders returns its defaults.
     */
    private static boolean initialized = false;
    /**
     * Player id to the party id seen at the last check. No key means no party was recorded for
     * that player.
     */
    private static final Map<UUID, UUID> lastKnownParty = new ConcurrentHashMap<>();
    /**
     * Player id to the party member count seen at the last check. Every shown update writes or
     * removes this together with lastKnownParty.
     */
    private static final Map<UUID, Integer> lastKnownMemberCount = new ConcurrentHashMap<>();
    /**
     * Counts onServerTick calls since the last poll and is reset to 0 when a poll starts.
     */
    private static int tickCounter = 0;
    private static int syncIntervalTicks = 100;
    /**
     * Time in milliseconds of the last "provider is null" warning. It limits that warning to one
     * per WARNING_COOLDOWN_MS, which is 30 000 ms.
     */
    private static long lastProviderNullWarning = 0;
    private static final long WARNING_COOLDOWN_MS = 30000;

    /**
     * Returns without setting initialized when the API is absent, so a later call probes again.
     * The interval has a floor of 20: a config value of 5 becomes 20, 200 stays 200, and an
     * unreadable config gives 100.
     */
    public static void init() {
        if (initialized) return;

        try {
            if (!OPACClaimHelper.isAvailable()) {
                Questory.LOGGER.debug("OPAC not available, skipping integration init");
                return;
            }

            try {
                QuestoryConfig cfg = QuestoryConfig.getInstance();
                syncIntervalTicks = Math.max(20, cfg.opacSyncIntervalTicks);
            } catch (Throwable ignored) {
                syncIntervalTicks = 100;
            }

            initialized = true;
            Questory.LOGGER.info("OPAC integration initialized (poll interval: {} ticks)", syncIntervalTicks);

        } catch (Throwable t) {
            Questory.LOGGER.warn("Failed to init OPAC integration: {}", t.getMessage());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void onServerTick(MinecraftServer server) {
        if (!initialized || server == null) return;

        // With an interval of 100, a poll runs on the 100th call after the previous poll.
        tickCounter++;
        if (tickCounter < syncIntervalTicks) return;
        tickCounter = 0;

        try {
            // The counter is already reset, so a disabled setting skips this poll and waits a full
            // interval before checking again. An error while reading the config is ignored, and
            // polling goes ahead.
            QuestoryConfig cfg = QuestoryConfig.getInstance();
            if (!cfg.opacIntegrationEnabled || !cfg.opacSyncOnPartyChange) return;
        } catch (Throwable ignored) {}

        OPACTeamsProvider provider = getOPACProvider();
        if (provider == null) {
            long now = System.currentTimeMillis();
            if (now - lastProviderNullWarning > WARNING_COOLDOWN_MS) {
                lastProviderNullWarning = now;
                Questory.LOGGER.warn("[OPAC] Polling: Provider is null, cannot check parties");
            }
            return;
        }

        // Each player gets its own try, so one failure does not stop the rest of the list from
        // being checked.
        for (class_3222 player : server.method_3760().method_14571()) {
            try {
                checkPlayerPartyChange(player, provider);
            } catch (Throwable t) {
                Questory.LOGGER.warn("[OPAC] Error checking party for {}: {}", player.method_5477().getString(), t.getMessage());
            }
        }
    }

    /**
     * If the provider lookup fails, the method returns before touching either map. The old
     * baseline stays and the next poll retries.
     */
    private static void checkPlayerPartyChange(class_3222 player, OPACTeamsProvider provider) {
        UUID playerId = player.method_5667();
        
        UUID currentPartyId = null;
        int currentMemberCount = 0;
        try {
            currentPartyId = provider.getTeamId(playerId);
            if (currentPartyId != null) {
                currentMemberCount = provider.getTeamMembers(currentPartyId).size();
            }
        } catch (Throwable t) {
            Questory.LOGGER.warn("[OPAC] Error getting party for {}: {}", player.method_5477().getString(), t.getMessage());
            return;
        }

        UUID lastPartyId = lastKnownParty.get(playerId);
        Integer lastCount = lastKnownMemberCount.get(playerId);
        
        boolean partyChanged = !Objects.equals(currentPartyId, lastPartyId);
        // A count change matters only when there is a current party and an earlier count. A first
        // join is already caught by partyChanged. Example: same party, last count 3, now 4 means
        // only this player is re-synced.
        boolean memberCountChanged = currentPartyId != null && lastCount != null && currentMemberCount != lastCount;

        if (partyChanged || memberCountChanged) {
            if (partyChanged) {
                Questory.LOGGER.info("[OPAC] Party changed for {}: {} -> {}", player.method_5477().getString(), lastPartyId, currentPartyId);
            } else {
                Questory.LOGGER.debug("[OPAC] Member count changed for {}: {} -> {}", player.method_5477().getString(), lastCount, currentMemberCount);
            }

            // The maps are updated before sending, so the next poll compares against the new state
            // even if the sync fails.
            if (currentPartyId != null) {
                lastKnownParty.put(playerId, currentPartyId);
                lastKnownMemberCount.put(playerId, currentMemberCount);
            } else {
                lastKnownParty.remove(playerId);
                lastKnownMemberCount.remove(playerId);
            }

            syncTeamToPlayer(player);

            // On a party switch, the other members of both the new and the old party are
            // re-synced. A change in count alone syncs only this player.
            if (partyChanged) {
                if (currentPartyId != null) {
                    syncPartyMembers(player.method_5682(), currentPartyId, playerId);
                }
                if (lastPartyId != null) {
                    syncPartyMembers(player.method_5682(), lastPartyId, playerId);
                }
            }
        }
    }

    /**
     * excludePlayer is skipped because the caller has already synced that player. Members for whom
     * the server lookup returns null get no packet.
     */
    private static void syncPartyMembers(MinecraftServer server, UUID partyId, UUID excludePlayer) {
        try {
            OPACTeamsProvider provider = getOPACProvider();
            if (provider == null) return;
            
            Set<UUID> members = provider.getTeamMembers(partyId);

            for (UUID memberId : members) {
                if (memberId.equals(excludePlayer)) continue;
                class_3222 member = server.method_3760().method_14602(memberId);
                if (member != null) {
                    syncTeamToPlayer(member);
                }
            }
        } catch (Throwable t) {
            Questory.LOGGER.debug("Error syncing party members: {}", t.getMessage());
        }
    }

    /**
     * Once providerSearched is true, the cached result, even null, is returned without searching
     * again until clearCache. An exception during the search leaves providerSearched false, so the
     * next call searches again.
     */
    private static OPACTeamsProvider cachedProvider = null;
    private static boolean providerSearched = false;
    
    private static OPACTeamsProvider getOPACProvider() {
        if (providerSearched) {
            return cachedProvider;
        }
        
        try {
            TeamManager teamMgr = TeamManager.getInstance();
            List<ITeamProvider> providers = teamMgr.getProviders();
            
            for (ITeamProvider provider : providers) {
                if (provider instanceof OPACTeamsProvider) {
                    cachedProvider = (OPACTeamsProvider) provider;
                    providerSearched = true;
                    Questory.LOGGER.info("[OPAC] Found OPACTeamsProvider in registered providers");
                    return cachedProvider;
                }
            }
            
            providerSearched = true;
            Questory.LOGGER.warn("[OPAC] OPACTeamsProvider not found in {} registered providers", providers.size());
        } catch (Throwable t) {
            Questory.LOGGER.warn("[OPAC] Error getting provider: {}", t.getMessage());
        }
        return null;
    }

    /**
     * Sends the sync first and then records the current party as the baseline, so the next poll
     * does not see a change. Unlike onPlayerLogin, it also clears entries when the player has no
     * party.
     */
    public static void syncPlayer(class_3222 player) {
        if (!initialized || player == null) return;

        syncTeamToPlayer(player);

        UUID playerId = player.method_5667();
        try {
            OPACTeamsProvider provider = getOPACProvider();
            if (provider != null) {
                UUID partyId = provider.getTeamId(playerId);
                if (partyId != null) {
                    lastKnownParty.put(playerId, partyId);
                    lastKnownMemberCount.put(playerId, provider.getTeamMembers(partyId).size());
                } else {
                    lastKnownParty.remove(playerId);
                    lastKnownMemberCount.remove(playerId);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the team from TeamManager, falling back to buildExternalTeamSnapshot when the id has
     * no registered team. The invite list is always empty here. Errors are logged at debug level
     * and swallowed.
     */
    private static void syncTeamToPlayer(class_3222 player) {
        try {
            TeamManager teamMgr = TeamManager.getInstance();
            PendingRewardManager pendingMgr = PendingRewardManager.getInstance();
            
            UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
            QuestTeam team = null;
            
            if (teamId != null) {
                team = teamMgr.getTeam(teamId);
                if (team == null) {
                    team = teamMgr.buildExternalTeamSnapshot(teamId);
                }
            }
            
            List<TeamInviteInfo> inviteInfos = new ArrayList<>();
            int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());

            TeamSyncPacket syncPacket = new TeamSyncPacket(
                team,
                player.method_5667(),
                inviteInfos,
                rewardCount
            );

            NetworkManager.sendToClient(player, syncPacket);

            Questory.LOGGER.info("[OPAC] Synced team to {}: teamId={}, teamName={}", 
                player.method_5477().getString(), teamId, team != null ? team.getTeamName() : "none");
        } catch (Throwable t) {
            Questory.LOGGER.debug("Error syncing team to player {}: {}", player.method_5477().getString(), t.getMessage());
        }
    }

    /**
     * Records a baseline only when the player has a party, then syncs even when the provider is
     * missing.
     */
    public static void onPlayerLogin(class_3222 player) {
        if (!initialized || player == null) return;

        try {
            UUID playerId = player.method_5667();
            OPACTeamsProvider provider = getOPACProvider();
            if (provider != null) {
                UUID partyId = provider.getTeamId(playerId);
                if (partyId != null) {
                    lastKnownParty.put(playerId, partyId);
                    lastKnownMemberCount.put(playerId, provider.getTeamMembers(partyId).size());
                }
            }
            syncTeamToPlayer(player);
        } catch (Throwable t) {
            Questory.LOGGER.debug("Error on OPAC player login: {}", t.getMessage());
        }
    }

    /**
     * Drops the baseline without checking initialized, so a returning player is seeded fresh by
     * onPlayerLogin.
     */
    public static void onPlayerLogout(class_3222 player) {
        if (player == null) return;
        UUID playerId = player.method_5667();
        lastKnownParty.remove(playerId);
        lastKnownMemberCount.remove(playerId);
    }

    public static void clearCache() {
        lastKnownParty.clear();
        lastKnownMemberCount.clear();
        cachedProvider = null;
        providerSearched = false;
    }

    /**
     * Uses the same floor of 20 as init but does not reset tickCounter. If the counter is already
     * at or past the new value, a poll runs on the next tick.
     */
    public static void setSyncInterval(int ticks) {
        syncIntervalTicks = Math.max(20, ticks);
    }

    /**
     * Returns the defaults when not initialized, when there is no provider, when the info map is
     * empty, or when "id" is missing. A non-UUID "id" fails the cast, is caught, and also leaves
     * the defaults.
     */
    public static Map<String, Object> getPartyInfoForPlaceholders(class_3222 player) {
        Map<String, Object> info = new HashMap<>();
        info.put("party_name", "");
        info.put("party_size", 0);
        info.put("party_owner", "");
        info.put("in_party", false);
        info.put("is_party_owner", false);

        if (!initialized || player == null) return info;

        try {
            OPACTeamsProvider provider = getOPACProvider();
            if (provider == null) return info;
            
            Map<String, Object> partyInfo = provider.getPartyInfo(player.method_5667());
            if (partyInfo.isEmpty()) return info;
            
            UUID partyId = (UUID) partyInfo.get("id");
            if (partyId == null) return info;

            info.put("in_party", true);
            info.put("party_name", partyInfo.getOrDefault("name", ""));
            info.put("party_size", partyInfo.getOrDefault("memberCount", 0));
            info.put("party_owner", partyInfo.getOrDefault("ownerName", ""));
            info.put("is_party_owner", partyInfo.getOrDefault("isOwner", false));

        } catch (Throwable t) {
            Questory.LOGGER.debug("Error getting party info: {}", t.getMessage());
        }

        return info;
    }
}
