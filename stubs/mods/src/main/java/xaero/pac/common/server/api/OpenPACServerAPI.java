// Optional-mod stand-in: Open Parties and Claims' server API as the mod reaches it by reflection (host-api.md section L):
// an in-memory claims manager (claims per chunk, per-player counts and limits), parties, and per-player configs.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

public final class OpenPACServerAPI {
    /** Chunks a player may claim / forceload before bonuses. */
    public static final int BASE_CLAIMS = 16;
    public static final int BASE_FORCELOADS = 4;

    private static OpenPACServerAPI instance;
    private static MinecraftServer instanceServer;

    private final ClaimsManager claims = new ClaimsManager();
    private final PartyManager parties = new PartyManager();
    private final PlayerConfigs configs = new PlayerConfigs();

    /** The API of this server (a fresh one for each server). */
    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        if (instance == null || instanceServer != server) {
            instance = new OpenPACServerAPI();
            instanceServer = server;
        }
        return instance;
    }

    public ClaimsManager getServerClaimsManager() {
        return claims;
    }

    public PartyManager getServerPartiesManager() {
        return parties;
    }

    /** The same party manager, under the other name the mod looks it up by. */
    public PartyManager getPartyManager() {
        return parties;
    }

    public PlayerConfigs getServerPlayerConfigs() {
        return configs;
    }

    public final class ClaimsManager {
        private final Map<String, Claim> byChunk = new ConcurrentHashMap<>();

        public Claim get(class_2960 dimension, int chunkX, int chunkZ) {
            return byChunk.get(dimension + "@" + chunkX + "," + chunkZ);
        }

        public PlayerInfo getPlayerInfo(UUID playerId) {
            return new PlayerInfo(playerId);
        }

        /** Claims the chunk for the player; false if it is claimed already or the player is at the limit. */
        public boolean claim(UUID playerId, class_2960 dimension, int chunkX, int chunkZ) {
            if (get(dimension, chunkX, chunkZ) != null || count(playerId, false) >= getPlayerInfo(playerId).getClaimsLimit()) {
                return false;
            }
            byChunk.put(dimension + "@" + chunkX + "," + chunkZ, new Claim(playerId));
            return true;
        }

        /** Removes the player's claim on the chunk; false if the player has none there. */
        public boolean unclaim(UUID playerId, class_2960 dimension, int chunkX, int chunkZ) {
            Claim claim = get(dimension, chunkX, chunkZ);
            return claim != null && claim.owner.equals(playerId) && byChunk.values().remove(claim);
        }

        /** Toggles forceloading of the player's own claim; the new state, or null if not the player's claim. */
        public Boolean toggleForceload(UUID playerId, class_2960 dimension, int chunkX, int chunkZ) {
            Claim claim = get(dimension, chunkX, chunkZ);
            if (claim == null || !claim.owner.equals(playerId)
                    || (!claim.forceloaded && count(playerId, true) >= getPlayerInfo(playerId).getForceloadLimit())) {
                return null;
            }
            claim.forceloaded = !claim.forceloaded;
            return claim.forceloaded;
        }

        private int count(UUID playerId, boolean forceloadedOnly) {
            return (int) byChunk.values().stream()
                    .filter(c -> c.owner.equals(playerId) && (!forceloadedOnly || c.forceloaded)).count();
        }
    }

    public static final class Claim {
        private final UUID owner;
        private volatile boolean forceloaded;

        Claim(UUID owner) {
            this.owner = owner;
        }

        public UUID getPlayerId() {
            return owner;
        }

        public boolean isForceloadable() {
            return forceloaded;
        }
    }

    public final class PlayerInfo {
        private final UUID playerId;

        PlayerInfo(UUID playerId) {
            this.playerId = playerId;
        }

        public int getClaimCount() {
            return claims.count(playerId, false);
        }

        public int getForceloadCount() {
            return claims.count(playerId, true);
        }

        public int getClaimsLimit() {
            return BASE_CLAIMS + configs.getLoadedConfig(playerId).getFromEffectiveConfig("bonus_chunk_claims");
        }

        public int getForceloadLimit() {
            return BASE_FORCELOADS + configs.getLoadedConfig(playerId).getFromEffectiveConfig("bonus_chunk_forceloads");
        }
    }

    public static final class PartyManager {
        private final Map<UUID, Party> byId = new ConcurrentHashMap<>();

        public Party getPartyByMember(UUID playerId) {
            return byId.values().stream().filter(p -> p.members.containsKey(playerId)).findFirst().orElse(null);
        }

        public Party getPartyById(UUID partyId) {
            return partyId == null ? null : byId.get(partyId);
        }

        public Party create(UUID ownerId, String ownerName, String name) {
            Party party = new Party(UUID.randomUUID(), name, new Member(ownerId, ownerName));
            byId.put(party.id, party);
            return party;
        }

        /** Removes the member; an empty party is disbanded, a leaving owner hands over to the next member. */
        public void leave(Party party, UUID playerId) {
            party.members.remove(playerId);
            if (party.members.isEmpty()) {
                byId.remove(party.id);
            } else if (party.owner.getUUID().equals(playerId)) {
                party.owner = party.members.values().iterator().next();
            }
        }
    }

    public static final class Party {
        private final UUID id;
        private final String name;
        private final Map<UUID, Member> members = new ConcurrentHashMap<>();
        private final Set<UUID> invited = ConcurrentHashMap.newKeySet();
        private volatile Member owner;

        Party(UUID id, String name, Member owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            members.put(owner.getUUID(), owner);
        }

        public UUID getId() {
            return id;
        }

        public String getDefaultName() {
            return name;
        }

        public Member getOwner() {
            return owner;
        }

        public Stream<Member> getMemberInfoStream() {
            return members.values().stream();
        }

        public Set<UUID> invited() {
            return invited;
        }

        public void add(Member member) {
            invited.remove(member.getUUID());
            members.put(member.getUUID(), member);
        }
    }

    public static final class Member {
        private final UUID uuid;
        private final String username;

        public Member(UUID uuid, String username) {
            this.uuid = uuid;
            this.username = username;
        }

        public UUID getUUID() {
            return uuid;
        }

        public String getUsername() {
            return username;
        }
    }

    public static final class PlayerConfigs {
        private final Map<UUID, PlayerConfig> byPlayer = new ConcurrentHashMap<>();

        public PlayerConfig getLoadedConfig(UUID playerId) {
            return byPlayer.computeIfAbsent(playerId, id -> new PlayerConfig());
        }
    }

    public static final class PlayerConfig {
        private final Map<String, Integer> values = new ConcurrentHashMap<>();

        /** A config value; unset bonuses are 0. */
        public Integer getFromEffectiveConfig(String key) {
            return values.getOrDefault(key, 0);
        }

        public void set(String key, int value) {
            values.put(key, value);
        }
    }
}
