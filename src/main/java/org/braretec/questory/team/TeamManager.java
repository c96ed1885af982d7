/*
 * Holds the server's team state in memory, persists it through a storage backend chosen from
 * config, and routes team queries to the active team provider. Teams are kept in a map by id, with
 * a reverse player-to-team map that loadAll rebuilds and that create, accept, leave, kick and
 * delete update alongside each team. Invites are held only in memory. initialize must run before
 * getInstance; it builds storage, registers the built-in provider and then loads all teams.
 * Lookups such as getPlayerTeamId and getTeamMembers go to the provider, while mutations and
 * shared progress work on the internal maps and save each changed team.
 */
package org.braretec.questory.team;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.Questory;
import org.braretec.questory.api.events.TeamCreatedEvent;
import org.braretec.questory.api.events.TeamEventBus;
import org.braretec.questory.api.events.TeamInviteAcceptedEvent;
import org.braretec.questory.api.events.TeamInviteDeclinedEvent;
import org.braretec.questory.api.events.TeamInviteSentEvent;
import org.braretec.questory.api.events.TeamMemberJoinedEvent;
import org.braretec.questory.api.events.TeamMemberKickedEvent;
import org.braretec.questory.api.events.TeamOwnerTransferredEvent;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.StorageBackendFactory;
import org.braretec.questory.storage.TeamStorage;
import org.braretec.questory.storage.backend.ITeamStorageBackend;

public class TeamManager {
    /**
     * Set once by initialize and never replaced; getInstance throws until then.
     */
    private static TeamManager instance;

    private final Map<UUID, QuestTeam> teams = new HashMap<>();
    /**
     * Reverse index of internal teams only; getPlayerTeam, invitePlayer and leaveTeam consult it,
     * not the provider, so it can disagree with getPlayerTeamId when an external provider is
     * active.
     */
    private final Map<UUID, UUID> playerTeamMap = new HashMap<>();
    /**
     * Keyed by the invited player, holding every team id that invited them; nothing here loads or
     * saves these, and loadAll leaves them untouched.
     */
    private final Map<UUID, Set<UUID>> pendingInvites = new HashMap<>();
    /**
     * Kept sorted by descending priority after each registration, so the findFirst calls in
     * updateActiveProvider pick the highest-priority match.
     */
    private final List<ITeamProvider> teamProviders = new ArrayList<>();
    private ITeamProvider activeProvider;

    private final TeamStorage storage;
    private final boolean useExternalProvider;

    private TeamManager(Path dataPath, boolean useExternalProvider) {
        // Create team storage backend based on config
        ITeamStorageBackend backend = StorageBackendFactory.createTeamStorageBackend(
            QuestoryConfig.getInstance(),
            dataPath
        );
        this.storage = new TeamStorage(backend);
        // Must be assigned before the registerProvider call below, because registering runs
        // updateActiveProvider, which reads this flag.
        this.useExternalProvider = useExternalProvider;

        // Register built-in provider
        registerProvider(new BuiltInTeamProvider(this));
    }

    /**
     * Repeat calls are ignored, including ones with different arguments; loadAll runs only after
     * the constructor has registered the built-in provider.
     */
    public static void initialize(Path dataPath, boolean useExternalProvider) {
        if (instance == null) {
            instance = new TeamManager(dataPath, useExternalProvider);
            instance.loadAll();
        }
    }

    public static TeamManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TeamManager not initialized!");
        }
        return instance;
    }

    /**
     * Register a new team provider
     */
    public void registerProvider(ITeamProvider provider) {
        // Providers reporting unavailable are dropped without a log line. Each accepted
        // registration re-sorts and re-selects the active provider, which replaces any choice made
        // earlier through setActiveProvider.
        if (provider.isAvailable()) {
            teamProviders.add(provider);
            // Sort by priority (highest first)
            teamProviders.sort(Comparator.comparingInt(ITeamProvider::getPriority).reversed());
            updateActiveProvider();

            Questory.LOGGER.info("Registered team provider: {} (priority: {})",
                provider.getProviderId(),
                provider.getPriority());
        }
    }

    /**
     * Update active provider based on config and availability
     */
    private void updateActiveProvider() {
        QuestoryConfig cfg = QuestoryConfig.getInstance();

        // With external providers disabled the built-in one is chosen regardless of priority or
        // the preferred id; getBuiltInProvider throws if it was never registered.
        if (!useExternalProvider) {
            // Only built-in allowed
            activeProvider = getBuiltInProvider();
        } else {
            // The preferred id must equal a registered provider id exactly; when none matches,
            // selection falls through to the priority rule below.
            if (cfg.teamPreferredProvider != null && !cfg.teamPreferredProvider.isEmpty()) {
                // Try preferred provider
                activeProvider = teamProviders.stream()
                    .filter(p -> p.getProviderId().equals(cfg.teamPreferredProvider))
                    .findFirst()
                    .orElse(null);

                if (activeProvider != null) {
                    Questory.LOGGER.info("Active team provider: {} (preferred)", activeProvider.getProviderId());
                    return;
                }
            }

            // Use highest priority provider (excluding built-in if external available)
            activeProvider = teamProviders.stream()
                .filter(p -> !p.getProviderId().equals("questory:builtin"))
                .findFirst()
                .orElse(null);

            if (activeProvider == null && cfg.teamFallbackToBuiltIn) {
                activeProvider = getBuiltInProvider();
            }
        }

        if (activeProvider != null) {
            Questory.LOGGER.info("Active team provider: {}", activeProvider.getProviderId());
        } else {
            Questory.LOGGER.error("No team provider available!");
        }
    }

    /**
     * Get built-in provider
     */
    private ITeamProvider getBuiltInProvider() {
        // Identified by the fixed id "questory:builtin", the same literal excluded in
        // updateActiveProvider.
        return teamProviders.stream()
            .filter(p -> p.getProviderId().equals("questory:builtin"))
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("Built-in provider not found"));
    }

    /**
     * Get active provider
     */
    public ITeamProvider getActiveProvider() {
        return activeProvider;
    }

    /**
     * Both maps are cleared first, so a reload replaces rather than merges state. If a player is
     * stored in two teams, whichever team the HashMap iterates last wins in playerTeamMap.
     */
    public void loadAll() {
        teams.clear();
        playerTeamMap.clear();

        Map<UUID, QuestTeam> loadedTeams = storage.loadAllTeams();
        teams.putAll(loadedTeams);

        // Build player-team map
        for (QuestTeam team : teams.values()) {
            for (UUID member : team.getMembers()) {
                playerTeamMap.put(member, team.getTeamId());
            }
        }

        Questory.LOGGER.info("Loaded {} teams", teams.size());
    }

    public void saveAll() {
        // Writes every in-memory team, not just changed ones.
        storage.saveAllTeams(teams.values());
    }

    /**
     * Create team (built-in provider only)
     */
    public QuestTeam createTeam(String name, UUID owner) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        // Disabled creation returns null rather than throwing, so callers must check the result.
        if (!cfg.teamAllowCreation) {
            System.out.println("[Questory] Team creation is disabled in config");
            return null;
        }

        // Leave current team if in one
        leaveTeam(owner);

        // By this point leaveTeam has already removed the owner from any previous team, possibly
        // deleting it or transferring its ownership.
        UUID teamId = UUID.randomUUID();
        QuestTeam team = new QuestTeam(teamId, name, owner);

        teams.put(teamId, team);
        playerTeamMap.put(owner, teamId);

        // The team is saved before the event is posted; an event failure is only logged and does
        // not undo the creation.
        storage.saveTeam(team);

        Questory.LOGGER.info("Created team: {} (owner: {})", name, owner);

        // Fire event
        try {
            TeamEventBus.post(new TeamCreatedEvent(team));
        } catch (Throwable t) {
            Questory.LOGGER.error("Error firing TeamCreatedEvent: {}", t.getMessage());
        }

        return team;
    }

    /**
     * Delete team (built-in provider only)
     */
    public boolean deleteTeam(UUID teamId) {
        // Member entries are cleared from playerTeamMap, but pending invites to this team stay;
        // acceptInvite later returns false for them because the team lookup fails.
        QuestTeam team = teams.remove(teamId);
        if (team != null) {
            for (UUID member : team.getMembers()) {
                playerTeamMap.remove(member);
            }
            storage.deleteTeam(teamId);
            Questory.LOGGER.info("Deleted team: {}", team.getTeamName());
            return true;
        }
        return false;
    }

    /**
     * Get team from our internal map (may be null for external teams)
     */
    public QuestTeam getTeam(UUID teamId) {
        // Internal teams only; teams known only to an external provider return null here.
        return teams.get(teamId);
    }

    /**
     * Get player team ID (works with any provider)
     */
    public UUID getPlayerTeamId(UUID playerId) {
        // Provider-based, so the answer can differ from getPlayerTeam, which reads playerTeamMap.
        return activeProvider.getTeamId(playerId);
    }

    /**
     * Get player team object (from internal map)
     */
    public QuestTeam getPlayerTeam(UUID playerId) {
        UUID teamId = playerTeamMap.get(playerId);
        return teamId != null ? teams.get(teamId) : null;
    }

    /**
     * Get team members (works with any provider)
     */
    public Set<UUID> getTeamMembers(UUID teamId) {
        return activeProvider.getTeamMembers(teamId);
    }

    /**
     * Get team name (works with any provider)
     */
    public String getTeamName(UUID teamId) {
        return activeProvider.getTeamName(teamId);
    }

    public boolean isInTeam(UUID playerId) {
        return activeProvider.getTeamId(playerId) != null;
    }

    public boolean isTeamOwner(UUID playerId, UUID teamId) {
        return activeProvider.isTeamOwner(playerId, teamId);
    }

    /**
     * Build a minimal QuestTeam snapshot for external teams based on active provider.
     * Returns null if teamId is null or no provider is active.
     */
    public QuestTeam buildExternalTeamSnapshot(UUID teamId) {
        // An internal team is returned as is rather than copied, so callers may receive the live
        // object.
        if (teamId == null || activeProvider == null) return null;
        // Prefer our internal team if exists
        QuestTeam internal = teams.get(teamId);
        if (internal != null) return internal;

        String name = getTeamName(teamId);
        if (name == null || name.isEmpty()) {
            // For example, a team id starting "123e4567-e89b" with no name becomes "Team
            // 123e4567".
            name = "Team " + teamId.toString().substring(0, 8);
        }
        // Copied so the loop below iterates a set independent of the provider's.
        Set<UUID> members = new HashSet<>(getTeamMembers(teamId));
        // Determine owner: pick the first member who is owner according to provider, else any member, else teamId as fallback
        UUID ownerId = null;
        // Provider errors for a single member are ignored so one failing check does not abort the
        // snapshot. Members iterate in HashSet order, so the fallback owner chosen when no owner
        // is found is arbitrary.
        for (UUID m : members) {
            try {
                if (isTeamOwner(m, teamId)) { ownerId = m; break; }
            } catch (Throwable ignored) {}
        }
        if (ownerId == null && !members.isEmpty()) {
            ownerId = members.iterator().next();
        }
        if (ownerId == null) {
            // With no members at all, the team id itself stands in as owner so the QuestTeam
            // constructor still receives a value.
            ownerId = teamId; // fallback
        }
        QuestTeam snapshot = new QuestTeam(teamId, name, ownerId);
        // Add remaining members
        for (UUID m : members) {
            // The owner was already passed to the constructor, so only the remaining members are
            // added.
            if (!m.equals(ownerId)) snapshot.addMember(m);
        }
        return snapshot;
    }

    /**
     * Invite player (built-in provider only)
     */
    public boolean invitePlayer(UUID teamId, UUID playerId) {
        QuestTeam team = teams.get(teamId);
        // Refused for unknown teams and for players already in an internal team. Re-inviting to
        // the same team returns true and posts the event again while the set holds one entry.
        if (team == null || playerTeamMap.containsKey(playerId)) {
            return false;
        }

        pendingInvites.computeIfAbsent(playerId, k -> new HashSet<>()).add(teamId);
        Questory.LOGGER.info("Player {} invited to team {}", playerId, team.getTeamName());

        // Fire event
        try {
            TeamEventBus.post(new TeamInviteSentEvent(teamId, playerId));
        } catch (Throwable t) {
            Questory.LOGGER.error("Error firing TeamInviteSentEvent: {}", t.getMessage());
        }

        return true;
    }

    /**
     * Accept invite (built-in provider only)
     */
    public boolean acceptInvite(UUID playerId, UUID teamId) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();

        // Checks run in order: invite exists, team still exists, team not full; any failure
        // returns false and keeps the invite.
        Set<UUID> invites = pendingInvites.get(playerId);
        if (invites == null || !invites.contains(teamId)) {
            return false;
        }

        QuestTeam team = teams.get(teamId);
        if (team == null) {
            return false;
        }

        // Check team size limit
        if (team.getMemberCount() >= cfg.teamMaxSize) {
            // The limit counts current members, e.g. with teamMaxSize 4 a team of 4 rejects the
            // join.
            System.out.println("[Questory] Team is full (max: " + cfg.teamMaxSize + ")");
            return false;
        }

        // Leave current team if in one
        leaveTeam(playerId);

        // Join new team
        team.addMember(playerId);
        // leaveTeam has already run, so an owner accepting may have deleted or handed over their
        // old team. Only this invite is removed; invites from other teams remain pending.
        playerTeamMap.put(playerId, teamId);
        invites.remove(teamId);

        storage.saveTeam(team);

        Questory.LOGGER.info("Player {} joined team {}", playerId, team.getTeamName());
        // The joined team is saved individually and then every team is saved again.
        saveAll();

        // Fire events
        try {
            TeamEventBus.post(new TeamMemberJoinedEvent(teamId, playerId));
            TeamEventBus.post(new TeamInviteAcceptedEvent(teamId, playerId));
        } catch (Throwable t) {
            Questory.LOGGER.error("Error firing team join/accept events: {}", t.getMessage());
        }

        return true;
    }

    public boolean declineInvite(UUID playerId, UUID teamId) {
        Set<UUID> invites = pendingInvites.get(playerId);
        // Only an invite that was actually pending produces the event and a true result.
        if (invites != null && invites.remove(teamId)) {
            // Fire event
            try {
                TeamEventBus.post(new TeamInviteDeclinedEvent(teamId, playerId));
            } catch (Throwable t) {
                Questory.LOGGER.error("Error firing TeamInviteDeclinedEvent: {}", t.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Leave team (built-in provider only)
     */
    public boolean leaveTeam(UUID playerId) {
        // Removing the mapping first means a player not in playerTeamMap returns false even if a
        // provider reports them in a team.
        UUID teamId = playerTeamMap.remove(playerId);
        if (teamId != null) {
            QuestTeam team = teams.get(teamId);
            if (team != null) {
                if (team.isOwner(playerId)) {
                    // Transfer ownership or delete team
                    Set<UUID> members = team.getMembers();
                    // The leaving owner is taken out of the member set before a successor is
                    // chosen, so they cannot be picked; the successor is whichever member that set
                    // iterates first.
                    members.remove(playerId);

                    if (members.isEmpty()) {
                        // Last member leaving deletes the team, which also removes it from
                        // storage.
                        deleteTeam(teamId);
                    } else {
                        // Transfer ownership to first member
                        UUID newOwner = members.iterator().next();
                        // Captured before setOwner so the event carries both the previous and the
                        // new owner.
                        UUID oldOwner = team.getOwner();
                        team.setOwner(newOwner);
                        team.removeMember(playerId);
                        storage.saveTeam(team);

                        // Fire ownership transferred event
                        try {
                            TeamEventBus.post(new TeamOwnerTransferredEvent(teamId, oldOwner, newOwner));
                        } catch (Throwable t) {
                            Questory.LOGGER.error("Error firing TeamOwnerTransferredEvent: {}", t.getMessage());
                        }
                    }
                } else {
                    team.removeMember(playerId);
                    storage.saveTeam(team);
                }

                Questory.LOGGER.info("Player {} left team {}", playerId, team.getTeamName());
                return true;
            }
        }
        return false;
    }

    /**
     * Kick player (built-in provider only)
     */
    public boolean kickPlayer(UUID teamId, UUID playerId, UUID kickerId) {
        QuestTeam team = teams.get(teamId);
        // Only the owner may kick, and not themselves; a target who is not a member makes
        // removeMember fail, returning false.
        if (team == null || !team.isOwner(kickerId) || playerId.equals(kickerId)) {
            return false;
        }

        if (team.removeMember(playerId)) {
            playerTeamMap.remove(playerId);
            storage.saveTeam(team);

            Questory.LOGGER.info("Player {} kicked from team {}", playerId, team.getTeamName());

            // Fire event
            try {
                TeamEventBus.post(new TeamMemberKickedEvent(teamId, playerId, kickerId));
            } catch (Throwable t) {
                Questory.LOGGER.error("Error firing TeamMemberKickedEvent: {}", t.getMessage());
            }

            return true;
        }
        return false;
    }

    /**
     * Get all team providers
     */
    public List<ITeamProvider> getProviders() {
        // A read-only view of the live list, so it reflects later registrations.
        return Collections.unmodifiableList(teamProviders);
    }

    public boolean setActiveProvider(ITeamProvider provider) {
        // A manual override that lasts only until the next registerProvider call re-runs automatic
        // selection.
        if (provider != null && teamProviders.contains(provider) && provider.isAvailable()) {
            activeProvider = provider;
            Questory.LOGGER.info("Active team provider set to {}", provider.getProviderId());
            return true;
        }
        return false;
    }

    /**
     * Get pending invites for a player
     */
    public Set<UUID> getPendingInvites(UUID playerId) {
        Set<UUID> invites = pendingInvites.get(playerId);
        // Returns a copy so callers cannot alter the stored invites.
        return invites != null ? new HashSet<>(invites) : Collections.emptySet();
    }

    /**
     * Get all teams
     */
    public Collection<QuestTeam> getAllTeams() {
        // A new list on each call, so changes to it do not affect the teams map.
        return new ArrayList<>(teams.values());
    }

    /**
     * Get team progress for quest (shared between all members)
     */
    public QuestProgress getTeamProgress(UUID teamId, String questId) {
        // Progress is created lazily per quest id, with the team id as its owner, and is not saved
        // until saveTeamProgress runs. Teams unknown internally return null.
        QuestTeam team = teams.get(teamId);
        if (team != null) {
            QuestProgress progress = team.getSharedProgress(questId);
            if (progress == null) {
                progress = new QuestProgress(teamId);
                team.setSharedProgress(questId, progress);
            }
            return progress;
        }
        return null;
    }

    /**
     * Save team progress
     */
    public void saveTeamProgress(UUID teamId) {
        // Saves the whole team, including all shared progress; unknown team ids are ignored
        // silently.
        QuestTeam team = teams.get(teamId);
        if (team != null) {
            storage.saveTeam(team);
        }
    }
}
