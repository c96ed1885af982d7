/*
 * Keeps the server's quest catalogue and turns gameplay signals into per-player or per-team
 * requirement progress. initialize creates the single instance, which loads quests, chapters and
 * the group tree and builds indices keyed by item, fluid, crafting item, tag and statistic; the
 * track*Progress methods use these indices or scan every quest to find matching requirements. Most
 * trackers update the value, save it, post QuestEventBus events and, when given a player, send
 * ProgressSyncPacket and one-time ready notices. completeQuest grants rewards and announces newly
 * unlocked quests, while onPlayerJoin and onPlayerDisconnect set up and drop per-player
 * notification state.
 */
package org.braretec.questory.manager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.class_3222;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.events.QuestNotifications;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.ProgressSyncPacket;
import org.braretec.questory.quest.AdvancementRequirement;
import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.CommandRequirement;
import org.braretec.questory.quest.CraftingRequirement;
import org.braretec.questory.quest.CustomRequirement;
import org.braretec.questory.quest.EnergyRequirement;
import org.braretec.questory.quest.EntityKillRequirement;
import org.braretec.questory.quest.FluidRequirement;
import org.braretec.questory.quest.ItemRequirement;
import org.braretec.questory.quest.ItemTagRequirement;
import org.braretec.questory.quest.ObservationRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.StatisticRequirement;
import org.braretec.questory.storage.PlayerProgressStorage;
import org.braretec.questory.storage.QuestStorage;
import org.braretec.questory.storage.StorageBackendFactory;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;
import org.braretec.questory.team.TeamQuestHelper;

/**
 * Singleton store: the static instance is set once by initialize and read through getInstance, and
 * the per-player state held here lives in maps and sets keyed by player UUID.
 */
public class QuestManager {
    // Soft-deleted quests are hard-deleted after this age
    private static final long THREE_DAYS_MS = 259200000L;
    /**
     * Set by the first initialize call and null until then, so getInstance throws if startup has
     * not yet run initialize.
     */
    private static QuestManager instance;
    
    /**
     * Quest id to quest: the in-memory catalogue from which the indices, the group sets and the
     * client sync packets are built.
     */
    private final Map<String, Quest> quests;
    private final QuestStorage questStorage;
    private PlayerProgressStorage progressStorage;  // No longer final to allow reinitialization
    private Path progressDataPath;  // Where progressStorage keeps player progress
    /**
     * Group name to the ids of quests in that group, filled from each quest's getGroup in loadAll
     * and registerQuest; single ids are removed only by cleanupOldDeletedQuests, while loadAll
     * rebuilds the whole map.
     */
    private final Map<String, Set<String>> questGroups;
    /**
     * Chapter metadata, keyed by whatever keys loadAllChapters returns or by chapter title in
     * updateChapterData; sent to clients on join when not empty.
     */
    private Map<String, ChapterData> chaptersByGroup;
    /**
     * Section layout loaded by loadAll; may stay null, and then no GroupTreeSyncPacket is sent on
     * join.
     */
    private org.braretec.questory.quest.GroupNode groupTree;
    // Ultra-optimized: track which players have been notified about completable quests
    // Only notify once per quest completion, not on every progress update
    private final Map<UUID, Set<String>> notifiedCompletableQuests;
    /**
     * Players whose first-join unlock and readiness pass has already run in the current session;
     * cleared per player on disconnect and for everyone when progress storage is reinitialized.
     */
    private final Set<UUID> initialSyncCompleted;
    
    /**
     * Builds empty collections and a progress store for dataPath; quests are not loaded here,
     * because initialize calls loadAll right after construction.
     */
    private QuestManager(Path dataPath) {
        this.quests = new ConcurrentHashMap<>();
        this.questStorage = new QuestStorage(dataPath);
        // Create backend via factory based on config
        IPlayerProgressBackend backend = StorageBackendFactory.createPlayerProgressBackend(QuestoryConfig.getInstance(), dataPath);
        this.progressStorage = new PlayerProgressStorage(backend);
        this.progressDataPath = dataPath;
        this.questGroups = new ConcurrentHashMap<>();
        // Per player, this set holds plain quest ids for quests already announced as ready and
        // keys of the form unlocked_<questId> for quests already announced as unlocked, so both
        // kinds of notice share one set.
        this.notifiedCompletableQuests = new ConcurrentHashMap<>();
        this.initialSyncCompleted = ConcurrentHashMap.newKeySet();
        this.chaptersByGroup = new ConcurrentHashMap<>();
        this.groupTree = null;
    }

    // Track raw fluid amount progress across quests requiring FluidRequirement
    /**
     * Backward-compatible overload without player context (events will not be posted).
     */
    public void trackFluidProgress(UUID playerId, String fluidId, long amount) {
        // Passing a null player keeps the progress update and the save but skips events, client
        // sync and notifications.
        trackFluidProgress(playerId, fluidId, amount, null);
    }

    /**
     * Track fluid accumulation for FluidRequirement quests.
     * Increments by the provided amount up to the target (clamped to int range).
     * If a player is supplied, posts QuestRequirementPreProgressEvent/QuestProgressEvent
     * and QuestStartedEvent on transitions from 0 -> >0.
     */
    public void trackFluidProgress(UUID playerId, String fluidId, long amount, class_3222 player) {
        // Zero or negative amounts change nothing and return before any lookup or save.
        if (amount <= 0) return;
    // Track which quests were updated to send combined packet
    Set<String> updatedQuests = new HashSet<>();
    // Index lookup; nothing to do if no requirement uses this fluid
    java.util.List<QuestRequirementRef> refs = fluidReqIndex.get(fluidId);
    // The index key is the fluid id exactly as stored on the requirement, with no normalization,
    // so callers must pass the same string form.
    if (refs == null) return;
    for (var ref : refs) {
        Quest quest = ref.quest;
        Requirement req = ref.requirement;
        if (req instanceof FluidRequirement fr) {
        boolean isTeamQuest = false;
                // Check if player is in a team for this quest
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    // A quest counts as a team quest only when the team system is enabled globally
                    // and the quest's team settings enable it; any error while checking leaves it
                    // treated as solo.
                    isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored) {
                }

                // Get the appropriate progress (player-specific or team)
                QuestProgress progress = isTeamQuest && player != null
                        ? TeamQuestHelper.getQuestProgress(playerId, quest)
                        : getProgress(playerId);
                // Team progress is used only when a player is given; without one, the player's own
                // progress is read. Missing progress or an already completed quest skips this
                // requirement.
                if (progress == null || progress.isQuestCompleted(quest.getId())) continue;
            int old = progress.getRequirementProgress(quest.getId(), req);
                // Taken before the update, so a first step from no progress on any of the quest's
                // requirements to some progress can fire QuestStartedEvent below.
                boolean anyBefore = hasAnyProgress(progress, quest);
                // The target is clamped to [0, Integer.MAX_VALUE] and the increment is at least 1.
                // Example: target 1000, old 900, amount 250 gives proposed min(1000, 1150) = 1000
                // and delta 100; with old already at 1000 the delta is 0.
                long cap = Math.min(Integer.MAX_VALUE, Math.max(0, fr.getAmount()));
                long proposed = Math.min(cap, old + Math.max(1, amount));
                int delta = (int) Math.max(0, proposed - old);
                // Listeners may cancel, which skips this requirement entirely, or change the
                // delta; a changed delta is floored at 0 and the result is clamped to the target
                // again. Example: old 900 and a listener delta of 50 give proposed 950.
                if (player != null && delta > 0) {
                    var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                    if (pre.isCanceled()) continue;
                    delta = Math.max(0, pre.getDelta());
                    proposed = Math.min(cap, (long) old + delta);
                }
                // Stored even when the delta is 0, and the quest is still added to updatedQuests,
                // so it is saved and synced although no progress event is posted.
                progress.setRequirementProgress(quest.getId(), req, (int) proposed);
            int now = progress.getRequirementProgress(quest.getId(), req);
                updatedQuests.add(quest.getId());

                // Save progress separately (don't sync individually during transactions)
                if (isTeamQuest && player != null) {
                    // Team progress is saved through TeamManager for the player's current team;
                    // when the player has no team or the call throws, nothing is saved here.
                    try {
                        java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                        if (teamId != null) {
                            org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                        }
                    } catch (Throwable ignored1) {
                    }
                } else {
                    // Solo progress, and team quests tracked without a player, are written through
                    // the current progressStorage.
                    progressStorage.saveProgress(progress);
                }

                // Post requirement progress event
                if (player != null && now != old) {
                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                    // QuestStartedEvent fires only on the transition from no progress on any of
                    // the quest's requirements to some progress.
                    if (!anyBefore && now > 0) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                    }
                }
            }
        }

        // Send progress update packet(s) once and notify if newly ready
        if (player != null && !updatedQuests.isEmpty()) {
            // One ProgressSyncPacket is sent per updated quest, choosing team or personal progress
            // per quest; the readiness check that follows always uses the player's personal
            // progress.
            for (String qid : updatedQuests) {
                Quest q = getQuest(qid);
                if (q == null) continue;
                boolean isTeamQuest = false;
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && q.getTeamSettings() != null && q.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored2) {
                }

                // Send progress update to client
                QuestProgress toSync = isTeamQuest
                        ? TeamQuestHelper.getQuestProgress(player.method_5667(), q)
                        : getProgress(player.method_5667());
                if (toSync != null) {
                    org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(toSync));
                }
            }
            // Do a single readiness check across updated quests and notify once
            checkAndNotifyCompletableQuests(
                    player,
                    getProgress(player.method_5667()),
                    updatedQuests
            );
        }
    }

    // Raw energy accumulation for quests with EnergyRequirement
    /** Backward-compatible overload without player context (events will not be posted). */
    public void trackEnergyProgress(UUID playerId, long amount) {
        trackEnergyProgress(playerId, amount, null);
    }

    /** Track energy accumulation. If a player is supplied, posts pre-progress/progress/started and readiness notification. */
    public void trackEnergyProgress(UUID playerId, long amount, class_3222 player) {
        // Zero or negative amounts return at once; energy has no key, so each EnergyRequirement in
        // every indexed quest receives the amount.
        if (amount <= 0) return;
        // Track which quests were updated to send combined packet
        Set<String> updatedQuests = new HashSet<>();
        // energyReqs is filled by rebuildRequirementIndices; an empty list means no quest asks for
        // energy.
        if (energyReqs.isEmpty()) return;
        for (var ref : energyReqs) {
            Quest quest = ref.quest;
            Requirement req = ref.requirement;
            if (req instanceof EnergyRequirement er) {
                boolean isTeamQuest = false;
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored) {}

                // Get the appropriate progress (player-specific or team)
                QuestProgress progress = isTeamQuest && player != null
                    ? TeamQuestHelper.getQuestProgress(playerId, quest)
                    : getProgress(playerId);
                if (progress == null || progress.isQuestCompleted(quest.getId())) continue;
            int old = progress.getRequirementProgress(quest.getId(), req);
                boolean anyBefore = hasAnyProgress(progress, quest);
                // Same clamping as for fluids. Example: target 500, old 480 and amount 1,000 give
                // proposed min(500, 1480) = 500 and delta 20.
                long cap = Math.min(Integer.MAX_VALUE, Math.max(0, er.getAmount()));
                long proposed = Math.min(cap, old + Math.max(1, amount));
                int delta = (int) Math.max(0, proposed - old);
                if (player != null && delta > 0) {
                    var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                    if (pre.isCanceled()) continue;
                    delta = Math.max(0, pre.getDelta());
                    proposed = Math.min(cap, (long) old + delta);
                }
                progress.setRequirementProgress(quest.getId(), req, (int) proposed);
            int now = progress.getRequirementProgress(quest.getId(), req);
                updatedQuests.add(quest.getId());

                // Save progress separately (don't sync individually during transactions)
                if (isTeamQuest && player != null) {
                    try {
                        java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                        if (teamId != null) {
                            org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                        }
                    } catch (Throwable ignored1) {}
                } else {
                    progressStorage.saveProgress(progress);
                }

                // Post requirement progress event
                if (player != null && now != old) {
                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                    if (!anyBefore && now > 0) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                    }
                }
            }
        }

        // Send progress update packet(s) once and notify if newly ready
        if (player != null && !updatedQuests.isEmpty()) {
            for (String qid : updatedQuests) {
                Quest q = getQuest(qid);
                if (q == null) continue;
                boolean isTeamQuest = false;
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && q.getTeamSettings() != null && q.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored2) {}

                // Send progress update to client
                QuestProgress toSync = isTeamQuest
                    ? TeamQuestHelper.getQuestProgress(player.method_5667(), q)
                    : getProgress(player.method_5667());
                if (toSync != null) {
                    org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(toSync));
                }
            }

            // Check for newly completable quests and send ready notifications once
            checkAndNotifyCompletableQuests(
                    player,
                    getProgress(player.method_5667()),
                    updatedQuests
            );
        }
    }

    /**
     * Returns true as soon as any requirement of the quest has a stored value above 0 in this
     * progress; a null quest counts as no progress. Trackers call it before updating to decide
     * whether QuestStartedEvent is due.
     */
    private boolean hasAnyProgress(QuestProgress progress, Quest quest) {
        if (quest == null) return false;
        for (var r : quest.getRequirements()) {
            if (progress.getRequirementProgress(quest.getId(), r) > 0) return true;
        }
        return false;
    }
    
    /**
     * Only the first call creates and loads the instance; later calls are ignored even with a
     * different dataPath. The method is not synchronized, so it has to run once during startup
     * before getInstance is used.
     */
    public static void initialize(Path dataPath) {
        if (instance == null) {
            instance = new QuestManager(dataPath);
            instance.loadAll();
        }
    }

    /** Normalize a statistic id to namespaced form for robust matching. */
    private static String normalizeStatId(String id) {
        // Null becomes the empty string; otherwise the id is trimmed, lower-cased with
        // Locale.ROOT, and given the minecraft namespace when it has none. Example: " Jump "
        // becomes "minecraft:jump", while "mod:stat" is only lower-cased.
        if (id == null) return "";
        String s = id.trim().toLowerCase(java.util.Locale.ROOT);
        if (s.isEmpty()) return s;
        if (!s.contains(":")) s = "minecraft:" + s;
        return s;
    }
    
    /**
     * Throws IllegalStateException until initialize has run.
     */
    public static QuestManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("QuestManager not initialized!");
        }
        return instance;
    }
    
    /**
     * Reinitialize player progress storage for a specific world save.
     * This is called when loading/creating a world to ensure progress
     * is stored in the world's data folder, not the global config folder.
     */
    public void reinitializeProgressStorage(Path worldDataPath) {
        // Switches the progress backend to a new folder; quests and indices are untouched, and
        // only player progress and notification state change.
        Questory.LOGGER.info("Reinitializing progress storage for world: {}", worldDataPath);
        
        // Save and disconnect the old backend to release file locks
        if (progressStorage != null) {
            // The order matters: cached progress is saved to the old backend before the cache is
            // cleared and the backend disconnected, so nothing cached is lost or written into the
            // new folder.
            progressStorage.saveAll();
            progressStorage.clearCache();
            progressStorage.disconnect();
        }
        
        // Create new storage using the world's data path
        IPlayerProgressBackend backend = StorageBackendFactory.createPlayerProgressBackend(QuestoryConfig.getInstance(), worldDataPath);
        // The new backend type again follows the current config, and progressDataPath is updated
        // so getProgressDataPath reports the world folder.
        this.progressStorage = new PlayerProgressStorage(backend);
        this.progressDataPath = worldDataPath;
        
        // Clear notification state for fresh world
        notifiedCompletableQuests.clear();
        // With both sets cleared, players get ready and unlocked notices again, and the next
        // onPlayerJoin runs the first-join check again.
        initialSyncCompleted.clear();
        
        Questory.LOGGER.info("Progress storage reinitialized successfully");
    }

    /**
     * The folder player progress is kept in: the world's data folder once the server has started.
     */
    public Path getProgressDataPath() {
        // Returns the path given to the constructor until reinitializeProgressStorage replaces it.
        return progressDataPath;
    }

    
    /**
     * Load all quests and chapters from storage.
     */
    public void loadAll() {
        // Everything in memory is cleared before reading, so quests removed from disk disappear
        // after a reload; the statistics cache is reset so getRequiredStatistics rebuilds from the
        // new quests.
        quests.clear();
        questGroups.clear();
    cachedRequiredStatistics = null;
        
        Map<String, Quest> loadedQuests = questStorage.loadAllQuests();
        quests.putAll(loadedQuests);
        
        // Group sets are rebuilt from each loaded quest's group, so a group with no quests does
        // not appear.
        for (Quest quest : quests.values()) {
            String group = quest.getGroup();
            questGroups.computeIfAbsent(group, k -> ConcurrentHashMap.newKeySet()).add(quest.getId());
        }
        
        // Chapters are replaced as a whole from storage.
        chaptersByGroup.clear();
        Map<String, ChapterData> loadedChapters = questStorage.loadAllChapters();
        chaptersByGroup.putAll(loadedChapters);

        // Load group tree (sections/placements) and pass metadata to clients on join
        try {
            // A failure is logged and leaves groupTree as it was; a null result is stored and
            // means no tree is sent to clients.
            org.braretec.questory.quest.GroupNode gt = questStorage.loadGroupTree();
            this.groupTree = gt;
            if (gt != null) {
                Questory.LOGGER.info("Loaded group tree with {} top-level sections", gt.getChildren().size());
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("Failed to load group tree: {}", t.getMessage());
        }
        
        // With no quests on disk, an example quest is written and loadAll runs again so the
        // example is loaded through the normal path.
        if (quests.isEmpty()) {
            Questory.LOGGER.info("No quests found, creating example quest...");
            questStorage.createExampleQuest();
            // Reload to get the example quest
            loadAll();
        }
        
        // The indices are rebuilt only after the quest map is final, and cleanup then runs against
        // the ids held in deletedQuestIds.
        Questory.LOGGER.info("Quest system loaded: {} quests in {} groups", quests.size(), questGroups.size());
        
        // Rebuild requirement indices for targeted progress tracking
        rebuildRequirementIndices();
        
        // Perform lazy cleanup of old deleted quests (only once on loadAll)
        cleanupOldDeletedQuests();
    }

    /**
     * Lazily built set of normalized statistic ids; null means it has to be rebuilt. Reset by
     * loadAll and rebuildRequirementIndices.
     */
    private Set<String> cachedRequiredStatistics = null;

    /**
     * Get all statistic keys required by quests (normalized to namespaced form).
     */
    public Set<String> getRequiredStatistics() {
        // Built on first use by scanning every requirement of every quest, hidden ones included;
        // ids go through normalizeStatId, so "jump" and "minecraft:jump" collapse to one entry.
        if (cachedRequiredStatistics == null) {
            cachedRequiredStatistics = new HashSet<>();
            for (Quest quest : quests.values()) {
                for (Requirement req : quest.getRequirements()) {
                    if (req instanceof StatisticRequirement statReq) {
                cachedRequiredStatistics.add(normalizeStatId(statReq.getStatistic()));
                    }
                }
            }
            Questory.LOGGER.debug("Cached {} required statistics from quests", cachedRequiredStatistics.size());
        }
        // The cached set itself is returned, not a copy, so callers share it until the next reset.
        return cachedRequiredStatistics;
    }

    /**
     * Save all quests and player progress to storage.
     */
    public void saveAll() {
        // Writes every in-memory quest, then all cached player progress.
        questStorage.saveAllQuests(quests.values());
        progressStorage.saveAll();
    }

    /**
     * Save just one player's progress immediately.
     */
    public void savePlayerProgress(QuestProgress progress) {
        // Null is ignored; otherwise this one progress object is written through the current
        // backend.
        if (progress != null) {
            progressStorage.saveProgress(progress);
        }
    }

    /**
     * Save player progress, then reload quests from disk.
     */
    public void reload() {
        // Only player progress is saved first; quests are read as their files are on disk, so
        // edits made to those files take effect.
        progressStorage.saveAll();
        // loadAll clears and rebuilds quests, groups, chapters, the group tree and the indices;
        // the progress objects held by progressStorage are left in place.
        loadAll();
    }

    /**
     * Return a quest by id or null if missing.
     */
    public Quest getQuest(String questId) {
        // Returns null for an unknown id; hidden, soft-deleted quests are still returned until
        // cleanup removes them.
        return quests.get(questId);
    }

    public Collection<Quest> getAllQuests() {
        // A snapshot copy, so callers may iterate while quests are registered or removed.
        return new ArrayList<>(quests.values());
    }

    /**
     * Persist new X/Y coordinates for a quest (saving changes immediately).
     */
    public void updateQuestPosition(String questId, int x, int y) {
        // Unknown ids are ignored; the whole quest is saved, not just its coordinates.
        Quest quest = quests.get(questId);
        if (quest == null) return;
        quest.setX(x);
        quest.setY(y);
        questStorage.saveQuest(quest);
    }

    /**
     * Return quests that belong to the provided group name.
     */
    public List<Quest> getQuestsByGroup(String group) {
        // Unknown groups give an immutable empty list; ids whose quest is no longer in the map are
        // filtered out, and the order follows the underlying set.
        Set<String> questIds = questGroups.get(group);
        if (questIds == null) return Collections.emptyList();
        return questIds.stream()
            .map(quests::get)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Return cached chapter metadata for all groups.
     */
    public Collection<ChapterData> getAllChapters() {
        // Returns a copy of the chapter values, so later updates do not change a list already
        // handed out.
        return chaptersByGroup == null ? Collections.emptyList() : new ArrayList<>(chaptersByGroup.values());
    }
    
    /**
     * Get the hierarchical group tree (may be null when not defined).
     */
    public org.braretec.questory.quest.GroupNode getGroupTree() {
        return groupTree;
    }

    /**
     * Update chapter data for a group and persist it.
     */
    public void updateChapterData(ChapterData chapter) {
        // Null chapters and chapters without a non-blank title are dropped, because the title is
        // the map key.
        if (chapter == null || chapter.getTitle() == null || chapter.getTitle().isBlank()) {
            return;
        }
        if (chaptersByGroup == null) {
            chaptersByGroup = new HashMap<>();
        }
        // A chapter with the same title replaces the old entry, and the change is saved at once.
        chaptersByGroup.put(chapter.getTitle(), chapter);
        questStorage.saveChapter(chapter);
    }
    
    /**
     * Get all quest group names.
     */
    public Set<String> getQuestGroups() {
        // Copy of the group names known from loaded and registered quests.
        return new HashSet<>(questGroups.keySet());
    }
    
    /**
     * Register a new quest and persist it.
     */
    public void registerQuest(Quest quest) {
        // Stores the quest under its id, replacing any quest with the same id, adds it to its
        // group set, saves it, and rebuilds every requirement index so the trackers can find its
        // requirements straight away.
        if (quest == null) return;
        
        quests.put(quest.getId(), quest);
        questGroups.computeIfAbsent(quest.getGroup(), k -> ConcurrentHashMap.newKeySet()).add(quest.getId());
        questStorage.saveQuest(quest);
        
        // Rebuild requirement indices for the new quest
        rebuildRequirementIndices();
    }
    
    /**
     * Unregister (hide) a quest.
     * Uses soft delete - marks as hidden and records timestamp for auto-deletion after 3 days.
     */
    public void unregisterQuest(String questId) {
        // Soft delete: the quest stays in the map, in its group and in the rebuilt indices, and is
        // only marked hidden with the current time; cleanupOldDeletedQuests removes it once three
        // days have passed. Unknown ids change nothing but still trigger a rebuild.
        Quest quest = quests.get(questId);
        if (quest != null) {
            // Soft delete: mark as hidden and record timestamp
            quest.setHidden(true);
            quest.setDeletedTimestamp(System.currentTimeMillis());
            questStorage.saveQuest(quest);
            
            // Track for cleanup
            deletedQuestIds.add(questId);
        }

        // Rebuild indices
        rebuildRequirementIndices();
    }

    /**
     * Hard-delete quests that have been soft-deleted for at least three days.
     */
    public void cleanupOldDeletedQuests() {
        long now = System.currentTimeMillis();
        List<String> toDelete = new ArrayList<>();
        // Only ids recorded in deletedQuestIds are checked, and only quests still hidden with a
        // positive deleted timestamp qualify, so a quest that was shown again is kept.
        for (String questId : deletedQuestIds) {
            Quest quest = quests.get(questId);
            if (quest != null && quest.isHidden() && quest.getDeletedTimestamp() > 0) {
                long age = now - quest.getDeletedTimestamp();
                // Example: a quest hidden 4 days ago has an age of 345,600,000 ms, at least
                // THREE_DAYS_MS, and is logged as hidden for 4 days (the age divided by
                // 86,400,000).
                if (age >= THREE_DAYS_MS) {
                    toDelete.add(questId);
                    Questory.LOGGER.info("Auto-deleting quest '{}' (hidden for {} days)", questId, age / 86400000L);
                }
            }
        }

        // Collected ids are removed in a second pass; each removal drops the quest from memory,
        // from its group set and from storage.
        for (String questId : toDelete) {
            Quest quest = quests.remove(questId);
            if (quest != null) {
                String group = quest.getGroup();
                Set<String> groupQuests = questGroups.get(group);
                if (groupQuests != null) {
                    groupQuests.remove(questId);
                }
                questStorage.deleteQuest(questId);
                // The id is forgotten only after its quest was actually removed from the map.
                deletedQuestIds.remove(questId);
            }
        }

        if (!toDelete.isEmpty()) {
            Questory.LOGGER.info("Cleaned up {} old deleted quest(s)", toDelete.size());
        }
    }
    
    
    // Quest indices for performance optimization
    
    // Requirement indices for targeted progress tracking
    private final Map<String, List<QuestRequirementRef>> itemReqIndex = new ConcurrentHashMap<>();
    /**
     * Keyed by the raw fluid id from the requirement, whereas item and crafting keys are
     * normalized.
     */
    private final Map<String, List<QuestRequirementRef>> fluidReqIndex = new ConcurrentHashMap<>();
    /**
     * Energy requirements have no lookup key, so they are kept as one flat list.
     */
    private final List<QuestRequirementRef> energyReqs = new CopyOnWriteArrayList<>();
    /**
     * Inverse of each quest's dependency list; checkForNewlyUnlockedQuests uses it to find quests
     * whose dependency has been completed.
     */
    private final Map<String, Set<String>> questDependents = new ConcurrentHashMap<>(); // dependencyId -> dependent quest ids
    private final Map<String, List<QuestRequirementRef>> craftingReqIndex = new ConcurrentHashMap<>();
    /**
     * Keyed by the tag id string as written on the requirement; trackItemTagProgress turns each
     * key into a tag key and tests the item against it.
     */
    private final Map<String, List<QuestRequirementRef>> itemTagReqIndex = new ConcurrentHashMap<>(); // tagId -> requirements
    /**
     * Keyed by the normalizeStatId form of each requirement's statistic.
     */
    private final Map<String, List<QuestRequirementRef>> statisticReqIndex = new ConcurrentHashMap<>();
    
    // Track deleted quests for automatic cleanup (quests hidden for >=3 days will be hard deleted)
    private final Set<String> deletedQuestIds = ConcurrentHashMap.newKeySet();
    
    /**
     * Lazy per-player cache for expensive visibility computations.
     * Invalidated when player progress changes.
     */
    private static class CachedQuestFilters {
        /**
         * Both lists share one lastUpdate, so refreshing either list also renews the age of the
         * other.
         */
        List<Quest> visibleQuests;
        List<Quest> completableQuests;
        long lastUpdate;
        
        /**
         * A cache older than 1000 ms is recomputed on the next read; entries are also dropped when
         * completeQuest calls invalidatePlayerCache.
         */
        boolean isStale() {
            // Cache expires after 1 second
            return System.currentTimeMillis() - lastUpdate > 1000;
        }
        
        void markUpdated() {
            this.lastUpdate = System.currentTimeMillis();
        }
    }
    
    /**
     * Per-player cache for quest visibility filters.
     * Lazily populated and auto-invalidated.
     */
    private final Map<UUID, CachedQuestFilters> playerFilterCache = new ConcurrentHashMap<>();
    
    /**
     * Rebuild quest requirement indices for efficient progress updates (called on load and quest changes).
     */
    public void rebuildRequirementIndices() {
        // Observation requirements are gathered in a local list and published at the end as a new
        // list, so readers of getObservationRequirements get either the old or the new list.
        List<QuestRequirementRef> obs = new ArrayList<>();
        
        // Every index is emptied before the rescan, so a removed requirement does not stay
        // indexed; the statistics cache is reset for the same reason.
        itemReqIndex.clear();
        fluidReqIndex.clear();
        energyReqs.clear();
        questDependents.clear();
        craftingReqIndex.clear();
    itemTagReqIndex.clear();
    itemTagReqIndex.clear();
        statisticReqIndex.clear();
        cachedRequiredStatistics = null;
        
        // Build per-quest indices
        for (Quest q : quests.values()) {
            // Null quests and quests without a requirement list are not indexed, and their
            // dependencies are not recorded either.
            if (q == null || q.getRequirements() == null) continue;
            
            // Register dependencies: dependency -> dependent quest
            for (String depId : q.getDependencies()) {
                // Example: if quest B lists A as a dependency, questDependents maps A to {B}, so
                // completing A makes B a candidate for an unlock notice.
                questDependents.computeIfAbsent(depId, k -> ConcurrentHashMap.newKeySet()).add(q.getId());
            }
            
            // Index requirements
            for (Requirement r : q.getRequirements()) {
                // Each requirement goes into at most one index, chosen by its type; kill,
                // advancement, command, custom and currency requirements are not indexed, and
                // their trackers scan all quests instead.
                if (r instanceof ObservationRequirement) {
                    obs.add(new QuestRequirementRef(q, r));
                } else if (r instanceof ItemRequirement ir) {
                    // Normalize item ID to ensure consistent matching
                    String key = normalizeId(ir.getItem());
                    // Each key holds a copy-on-write list of quest and requirement pairs, and
                    // several quests may share one key.
                    itemReqIndex.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                          .add(new QuestRequirementRef(q, r));
                    if (QuestoryConfig.getInstance().debugMode) {
                        Questory.LOGGER.debug("[Index] Added ItemRequirement: quest={}, item={}, normalized={}", q.getId(), ir.getItem(), key);
                    }
                } else if (r instanceof FluidRequirement fr) {
                    // Index by fluid ID as stored on the requirement
                    String key = fr.getFluidId();
                    // No normalization here: a requirement written as "water" and an event
                    // reporting "minecraft:water" land on different keys.
                    fluidReqIndex.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                          .add(new QuestRequirementRef(q, r));
                } else if (r instanceof EnergyRequirement) {
                    // Each energy requirement is added once per quest, in quest map order.
                    energyReqs.add(new QuestRequirementRef(q, r));
                } else if (r instanceof CraftingRequirement cr) {
                    // Normalize item ID to ensure consistent matching (keys may be missing namespace)
                    String key = normalizeId(cr.getItem());
                    // Crafting keys use the same normalizeId as item keys, so "Stone" and
                    // "minecraft:stone" map to one entry.
                    craftingReqIndex.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                          .add(new QuestRequirementRef(q, r));
                    Questory.LOGGER.info("[Questory Debug] Indexed CraftingReq: Key={}, Quest={}", key, q.getId());
                    if (QuestoryConfig.getInstance().debugMode) {
                        Questory.LOGGER.debug("[Index] Added CraftingRequirement: quest={}, item={}, normalized={}", q.getId(), cr.getItem(), key);
                    }
                } else if (r instanceof ItemTagRequirement itr) {
                    // Index by tag ID
                    String tagId = itr.getTag();
                    // Tag ids are stored verbatim and parsed into tag keys only when an item is
                    // tracked.
                    itemTagReqIndex.computeIfAbsent(tagId, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                          .add(new QuestRequirementRef(q, r));
                } else if (r instanceof StatisticRequirement sr) {
                    // Normalize statistic ID to namespaced form for consistent lookups
                    String statKey = normalizeStatId(sr.getStatistic());
                    // Statistic keys are normalized with normalizeStatId, the same form that
                    // getRequiredStatistics returns.
                    statisticReqIndex.computeIfAbsent(statKey, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                          .add(new QuestRequirementRef(q, r));
                }

            }
        }

        
// Build global observation requirement list
        observationReqs = obs;
        // The flag is derived from the same list, so hasObservationRequirements can be checked
        // without touching the list.
        hasObservationRequirements = !obs.isEmpty();
        
        if (QuestoryConfig.getInstance().debugMode) {
            Questory.LOGGER.info("[Index] Rebuilt requirement indices: {} item reqs, {} crafting reqs, {} quests total", 
                itemReqIndex.size(), craftingReqIndex.size(), quests.size());
        }
    }

    
    /**
     * Immutable pairing of a quest and one of its requirements; the indices store these so a
     * lookup yields both the quest id and the requirement object passed to the progress getters
     * and setters.
     */
    public static class QuestRequirementRef {
        public final Quest quest;
        public final Requirement requirement;

        public QuestRequirementRef(Quest quest, Requirement requirement) {
            this.quest = quest;
            this.requirement = requirement;
        }
    }

    /**
     * Replaced wholesale by rebuildRequirementIndices; the getter returns the live list, not a
     * copy.
     */
    private List<QuestRequirementRef> observationReqs = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean hasObservationRequirements = false;

    public List<QuestRequirementRef> getObservationRequirements() {
        return observationReqs;
    }

    public boolean hasObservationRequirements() {
        return hasObservationRequirements;
    }
    
    // ========== Progress Management ==========
    
    /**
     * Get quest progress for a player.
     */
    public QuestProgress getProgress(UUID playerId) {
        // Delegates to the current progressStorage, so after reinitializeProgressStorage the same
        // player id reads from the new backend.
        return progressStorage.getProgress(playerId);
    }

    /**
     * Invalidate quest filter cache for a specific player.
     * Called after progress updates.
     */
    private void invalidatePlayerCache(UUID playerId) {
        // Drops both cached lists for the player; the next read recomputes them.
        playerFilterCache.remove(playerId);
    }

    /**
     * Get visible quests for a player.
     * PERFORMANCE: Lazy-cached per player, invalidated on progress changes.
     */
    public List<Quest> getVisibleQuests(UUID playerId) {
        // The cache entry is created on first use; the visible list is recomputed when missing or
        // older than one second, then copied so callers cannot change the cached list.
        CachedQuestFilters cache = playerFilterCache.computeIfAbsent(playerId, k -> new CachedQuestFilters());
        
        if (cache.visibleQuests == null || cache.isStale()) {
            QuestProgress progress = getProgress(playerId);
            cache.visibleQuests = quests.values().stream()
                .filter(q -> q.isVisible(progress))
                .collect(Collectors.toList());
            cache.markUpdated();
        }
        
        return new ArrayList<>(cache.visibleQuests);
    }

    /**
     * Get completable quests for a player.
     * PERFORMANCE: Lazy-cached per player, invalidated on progress changes.
     */
    public List<Quest> getCompletableQuests(UUID playerId) {
        CachedQuestFilters cache = playerFilterCache.computeIfAbsent(playerId, k -> new CachedQuestFilters());
        
        if (cache.completableQuests == null || cache.isStale()) {
            QuestProgress progress = getProgress(playerId);
            // A quest is completable when canComplete holds and it is not yet completed in this
            // progress; the result is cached the same way as the visible list.
            cache.completableQuests = quests.values().stream()
                .filter(q -> q.canComplete(progress) && !progress.isQuestCompleted(q.getId()))
                .collect(Collectors.toList());
            cache.markUpdated();
        }
        
        return new ArrayList<>(cache.completableQuests);
    }

    /**
     * Attempt to complete a quest for a player.
     */
    public boolean completeQuest(class_3222 player, String questId) {
        // Unknown ids return false; otherwise the result comes from the team helper or from the
        // solo path below.
        Quest quest = getQuest(questId);
        if (quest == null) return false;

        // If team-enabled quest, delegate to the team helper
        try {
            org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            // Team-enabled quests are completed entirely by TeamQuestHelper and its result is
            // returned; if checking or completing throws, the solo path runs instead.
            if (cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled()) {
                return org.braretec.questory.team.TeamQuestHelper.completeTeamQuest(player, quest);
            }
        } catch (Throwable t) {
            // Fall back to solo behavior on error
            System.err.println("[Questory] Team completion error, falling back to solo: " + t.getMessage());
        }

        // Solo completion path (default)
        QuestProgress progress = getProgress(player.method_5667());
        // An already completed quest, or one that does not yet meet its requirements, returns
        // false without posting events.
        if (progress.isQuestCompleted(questId)) return false;

        if (!quest.canComplete(progress)) return false;

        // Fire pre-complete event (cancelable)
        try {
            // A canceled QuestPreCompleteEvent stops before anything changes; an exception from
            // listeners is swallowed and completion goes on.
            org.braretec.questory.api.events.QuestPreCompleteEvent pre =
                    new org.braretec.questory.api.events.QuestPreCompleteEvent(player, quest, quest.getRewards());
            org.braretec.questory.api.events.QuestEventBus.post(pre);
            if (pre.isCanceled()) return false;
        } catch (Throwable ignored) {}

        // The quest is marked completed before rewards are handled, so a reward skipped by a
        // listener remains unclaimed on a completed quest.
        progress.completeQuest(questId);

        // Grant rewards
        boolean anyUnclaimed = false;
        // The first pass only checks whether any reward is unclaimed; when none is, no reward
        // events are posted.
        for (Reward reward : quest.getRewards()) {
            if (!progress.isRewardClaimed(questId, reward.getId())) { anyUnclaimed = true; break; }
        }
        if (anyUnclaimed) {
            // Each unclaimed reward is granted and then recorded as claimed, unless
            // RewardPreGrantEvent is canceled. RewardClaimedEvent is posted once afterwards, even
            // if every grant was skipped.
            for (Reward reward : quest.getRewards()) {
                if (!progress.isRewardClaimed(questId, reward.getId())) {
                    boolean skip = false;
                    try {
                        var preRw = new org.braretec.questory.api.events.RewardPreGrantEvent(player, quest, reward);
                        org.braretec.questory.api.events.QuestEventBus.post(preRw);
                        skip = preRw.isCanceled();
                    } catch (Throwable ignored) {}
                    if (!skip) {
                        reward.grant(player);
                        progress.claimReward(questId, reward.getId());
                    }
                }
            }
            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.RewardClaimedEvent(player, quest));
        }

        // Removing the ready marker lets a later readiness check for this quest id notify again.
        clearQuestNotification(player.method_5667(), questId);
        QuestNotifications.notifyQuestClaimed(player, quest);
        
        // Trigger cross-quest events
        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestCompletedEvent(player, quest, progress.getCompletionTime(questId)));
        
        // Telemetry for completion
        try {
            // Telemetry errors are caught here, so they cannot interrupt the rest of the
            // completion.
            long completionTime = progress.getCompletionTime(questId);
            org.braretec.questory.network.NetworkManager.sendToClient(player, 
                new org.braretec.questory.network.QuestTelemetryPacket(questId, completionTime,
                    org.braretec.questory.network.QuestTelemetryPacket.TelemetryEventType.QUEST_COMPLETED));
        } catch (Throwable ignored) {}

        // Saving and syncing happen after the completion and rewards are recorded, so the packet
        // carries the final state.
        progressStorage.saveProgress(progress);
        org.braretec.questory.network.NetworkManager.sendToClient(player,
            new org.braretec.questory.network.ProgressSyncPacket(progress));
        
        // Check for and notify newly unlocked quests
        checkForNewlyUnlockedQuests(player, progress);
        
        // Invalidate cache after completion (may unlock new quests)
        invalidatePlayerCache(player.method_5667());
        
        // Notify daily manager of completion
        try {
            // Daily quest tracking is informed last; its errors are printed and do not change the
            // true result.
            DailyQuestManager.getInstance().onQuestCompleted(player, quest);
        } catch (Throwable t) {
            System.err.println("[Questory] DailyQuestManager onQuestCompleted error: " + t.getMessage());
        }
        return true;
    }

    /**
     * Check if any quests just became visible/unlocked after a quest completion and notify the player.
     */
    private void checkForNewlyUnlockedQuests(class_3222 player, QuestProgress progress) {
        // Non-batched form: each newly unlocked quest gets its own notification.
        checkForNewlyUnlockedQuests(player, progress, false);
    }
    
    /**
     * Check for newly unlocked quests and optionally batch notifications.
     */
    private void checkForNewlyUnlockedQuests(class_3222 player, QuestProgress progress, boolean batch) {
        // Candidates are the dependents of every completed quest plus all quests with no
        // dependencies; a candidate is announced when it is not completed, is visible to this
        // progress and has no unlocked_ marker yet.
        List<Quest> newlyUnlocked = new ArrayList<>();
        Set<String> candidateQuestIds = new HashSet<>();
        for (String completedQuestId : progress.getCompletedQuests()) {
            Set<String> dependents = questDependents.get(completedQuestId);
            if (dependents != null) {
                candidateQuestIds.addAll(dependents);
            }
        }
        // Quests without dependencies are always candidates
        for (Quest quest : quests.values()) {
        // Quests without dependencies are candidates on every call, so the unlocked_ marker is
        // what keeps them from being announced again.
        if (quest.getDependencies().isEmpty()) {
            candidateQuestIds.add(quest.getId());
        }
        }
        for (String questId : candidateQuestIds) {
            Quest quest = quests.get(questId);
            if (quest != null && !progress.isQuestCompleted(questId) && quest.isVisible(progress)) {
                // Only notify for newly unlocked quests - use a separate notification tracking
                // We'll track unlocked quests using the notifiedCompletableQuests map but with a different key pattern
                Set<String> notified = notifiedCompletableQuests.get(player.method_5667());
                // The marker key unlocked_<questId> lives in the same per-player set as the ready
                // markers; clearQuestNotification does not remove it.
                if (notified == null || !notified.contains("unlocked_" + questId)) {
                    newlyUnlocked.add(quest);
                    // Post cross-quest event for unlocked quest
                    org.braretec.questory.api.events.QuestEventBus.post(
                        new org.braretec.questory.api.events.QuestUnlockedEvent(player, quest));
                    // Mark as notified to prevent duplicate notifications
                    if (notified == null) {
                        notified = new HashSet<>();
                        notifiedCompletableQuests.put(player.method_5667(), notified);
                    }
                    notified.add("unlocked_" + questId);
                }
            }
        }
        // Batch mode sends one combined notice through notifyQuestsUnlockedBatch; otherwise one
        // notice goes out per quest.
        if (!newlyUnlocked.isEmpty()) {
            if (batch) {
                // Batch notification with sound
                QuestNotifications.notifyQuestsUnlockedBatch(player, newlyUnlocked);
            } else {
                // Individual notifications with sounds
                for (Quest quest : newlyUnlocked) {
                    QuestNotifications.notifyQuestUnlocked(player, quest);
                }
            }
        }
    }

    /**
     * Track item progress for quest requirements.
     * Overload without player argument -> events not posted (no context/chat for pre/started).
     */
    public void trackItemProgress(UUID playerId, String itemId, int amount) {
        // Without a player, no events, client sync or ready notices are produced.
        trackItemProgress(playerId, itemId, amount, null);
    }

    /**
     * Track item accumulation for ItemRequirement quests.
     * Updates via setRequirementProgress; if a player
     * is supplied, posts pre-progress/progress/started events and readiness checks.
     */
    public void trackItemProgress(UUID playerId, String itemId, int amount, class_3222 player) {
        if (QuestoryConfig.getInstance().debugMode) {
            Questory.LOGGER.debug("trackItemProgress: playerId={}, itemId={}, normalized={}, amount={}, quests={}", playerId, itemId, normalizeId(itemId), amount, quests.size());
        }
        // Track which quests were updated to send combined packet
        Set<String> updatedQuests = new HashSet<>();
        // Normalized the same way as the item index keys, so "Diamond" looks up
        // "minecraft:diamond".
        String normalizedItemId = normalizeId(itemId);
        // Index lookup; nothing to do if no requirement uses this item
        List<QuestRequirementRef> refs = itemReqIndex.get(normalizedItemId);
        // When no requirement uses this item, the method returns before touching any progress.
        if (refs == null) {
            if (QuestoryConfig.getInstance().debugMode) {
                Questory.LOGGER.debug("[Lookup] No requirements found for item: {} (normalized: {}). Index has {} items.", itemId, normalizedItemId, itemReqIndex.size());
            }
            return;
        }
        if (QuestoryConfig.getInstance().debugMode) {
            Questory.LOGGER.debug("[Lookup] Found {} requirement(s) for item: {} (normalized: {})", refs.size(), itemId, normalizedItemId);
        }
        for (var ref : refs) {
            Quest quest = ref.quest;
            Requirement req = ref.requirement;
            if (req instanceof ItemRequirement itemReq) {
                if (QuestoryConfig.getInstance().debugMode) {
                    Questory.LOGGER.debug("Checking quest: {}", quest.getId());
                }
                boolean isTeamQuest = false;
                // Check if player is in a team for this quest
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored) {
                }

                // Get the appropriate progress (player-specific or team)
                QuestProgress progress = isTeamQuest && player != null
                        ? TeamQuestHelper.getQuestProgress(playerId, quest)
                        : getProgress(playerId);
                if (progress == null || progress.isQuestCompleted(quest.getId())) {
                    continue;
                }
                int old = progress.getRequirementProgress(quest.getId(), req);
                boolean anyBefore = hasAnyProgress(progress, quest);
                // The target is clamped to [0, Integer.MAX_VALUE] and the increment is at least 1.
                // Example: count 64, old 60 and amount 10 give proposed 64 and delta 4; an amount
                // of 0 still counts as 1.
                long cap = Math.min(Integer.MAX_VALUE, Math.max(0, itemReq.getCount()));
                long proposed = Math.min(cap, old + Math.max(1L, amount));
                int delta = (int) Math.max(0, proposed - old);
                if (player != null && delta > 0) {
                    var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                    if (pre.isCanceled()) continue;
                    delta = Math.max(0, pre.getDelta());
                    proposed = Math.min(cap, (long) old + delta);
                }
                // The stored value is proposed; with a delta of 0, already at the target, the
                // value is rewritten unchanged.
                progress.setRequirementProgress(quest.getId(), req, (int) proposed);
                int now = progress.getRequirementProgress(quest.getId(), req);
                // Unlike the fluid and energy trackers, each updated requirement is saved, synced
                // and checked for readiness at once through checkAndSyncProgress.
                updatedQuests.add(quest.getId());

                // Persist, sync and check readiness
                checkAndSyncProgress(player, progress, quest.getId(), isTeamQuest);
                if (player != null && now != old) {
                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                    if (!anyBefore && now > 0) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                    }
                }
            }
        }
    }

    /**
     * Generic requirement progress tracking (non cancelable core API): increments progress for a single requirement.
     */
    public void trackRequirementProgress(UUID playerId, String questId, Requirement requirement, int amount) {
        // Without a player, pre-progress events are skipped and the raw amount is applied.
        trackRequirementProgress(playerId, questId, requirement, amount, null);
    }
    /**
     * Core requirement progress increment: fires pre-progress (may cancel/alter), applies accumulate, post progress/started + ready sync.
     */
    public void trackRequirementProgress(UUID playerId, String questId, Requirement requirement, int amount, class_3222 player) {
        Quest quest = getQuest(questId);
        if (quest == null) return;

        boolean isTeamQuest = false;
        try {
            org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
        } catch (Throwable ignored) {}

        // Get the appropriate progress (player-specific or team)
        QuestProgress progress = isTeamQuest && player != null
                ? TeamQuestHelper.getQuestProgress(playerId, quest)
                : getProgress(playerId);
        // Missing progress or a completed quest returns without changes.
        if (progress == null || progress.isQuestCompleted(questId)) return;
        int old = progress.getRequirementProgress(questId, requirement);
        boolean anyBefore = hasAnyProgress(progress, quest);
        // No cap is applied here: the stored value is old plus amount, or old plus the listener's
        // delta, and a negative amount lowers progress.
        int now = old + amount;
        if (player != null && amount > 0) {
            var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, requirement, amount);
            org.braretec.questory.api.events.QuestEventBus.post(pre);
            if (pre.isCanceled()) return;
            // Example: old 3, amount 2 and a listener setting the delta to 5 store 8; a canceled
            // event leaves progress untouched.
            now = old + pre.getDelta();
        }
        progress.setRequirementProgress(questId, requirement, now);

        // Persistence (team or player)
        if (isTeamQuest && player != null) {
            try {
                java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                if (teamId != null) org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
            } catch (Throwable ignored1) {}
        } else {
            progressStorage.saveProgress(progress);
        }

        // Events, sync and the readiness check run only when a player is given and the value
        // actually changed.
        if (player != null && now != old) {
            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, requirement, old, now));
            if (!anyBefore && now > 0) {
                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
            }
            // Sync updated progress
            QuestProgress toSync = isTeamQuest
                    ? TeamQuestHelper.getQuestProgress(player.method_5667(), quest)
                    : getProgress(player.method_5667());
            if (toSync != null) {
                org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(toSync));
            }
            // Ready check / auto complete
            if (quest.canComplete(progress)) {
                // When requirements are met, a ready notice is sent once per player and quest;
                // with autoCompleteWhenRequirementsMet set, completeQuest is then called directly,
                // which completes the quest.
                try { notifyQuestReadyOnce(player, progress, quest); } catch (Throwable ignored) {}
                org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                if (cfg.autoCompleteWhenRequirementsMet) {
                    completeQuest(player, questId);
                }
            }
        }
    }

    
    /**
     * Track item tag progress for ItemTagRequirement quests.
     * Uses the tag index to efficiently find matching requirements.
     */
    public void trackItemTagProgress(UUID playerId, String itemId, int amount, class_3222 player) {
        // Use registry to check if item belongs to any tag
        try {
            // The item is looked up in the registry from the id string; an unparsable id or any
            // later error is caught by the outer catch, which ends the call silently and leaves
            // changes made so far in place.
            net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(new net.minecraft.class_2960(itemId));
            if (item == null) return;

            Set<String> updatedQuests = new HashSet<>();

            // Iterate through all tags in the index
            for (var entry : itemTagReqIndex.entrySet()) {
                String tagId = entry.getKey();
                net.minecraft.class_6862<net.minecraft.class_1792> tagKey = net.minecraft.class_6862.method_40092(net.minecraft.class_7924.field_41197, new net.minecraft.class_2960(tagId));

                // Every tag key in the index is tested against the item, so one item can advance
                // requirements under several tags.
                if (item.method_40131().method_40220(tagKey)) {
                    // Item is in this tag, update all requirements for this tag
                    for (var ref : entry.getValue()) {
                        Quest quest = ref.quest;
                        Requirement req = ref.requirement;

                        // Only tag requirements whose shouldConsume returns true are advanced
                        // here.
                        if (req instanceof ItemTagRequirement tagReq && tagReq.shouldConsume()) {
                            boolean isTeamQuest = false;
                            try {
                                org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                                isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                            } catch (Throwable ignored) {}

                            QuestProgress progress = isTeamQuest && player != null
                                    ? TeamQuestHelper.getQuestProgress(playerId, quest)
                                    : getProgress(playerId);

                            if (progress == null || progress.isQuestCompleted(quest.getId())) continue;

                            int old = progress.getRequirementProgress(quest.getId(), req);
                            boolean anyBefore = hasAnyProgress(progress, quest);
                            // The raw amount is used, with no cap against the requirement's
                            // target; listeners may change it.
                            int delta = amount;

                            if (player != null && delta > 0) {
                                var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                delta = Math.max(0, pre.getDelta());
                            }

                            // QuestPreStartEvent is offered only when the quest has no progress
                            // yet; canceling it skips this requirement, so the quest stays
                            // unstarted.
                            if (player != null && !anyBefore && delta > 0) {
                                var preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                if (preStart.isCanceled()) continue;
                            }

                            // A zero or negative delta, from the caller or from a listener,
                            // changes nothing.
                            if (delta <= 0) continue;
                            progress.addRequirementProgress(quest.getId(), req, delta);
                            int now = progress.getRequirementProgress(quest.getId(), req);

                            updatedQuests.add(quest.getId());

                            if (isTeamQuest && player != null) {
                                try {
                                    java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                                    if (teamId != null) org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                                } catch (Throwable ignored1) {}
                            } else {
                                progressStorage.saveProgress(progress);
                            }

                            if (player != null && now != old) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                                if (!anyBefore && now > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            }
                        }
                    }
                }
            }

            // After all tags are handled, one sync goes out per updated quest, followed by a
            // single readiness pass on personal progress.
            if (player != null && !updatedQuests.isEmpty()) {
                // Send progress update packet(s) once
                for (String qid : updatedQuests) {
                    Quest q = getQuest(qid);
                    if (q == null) continue;
                    boolean isTeamQuest = false;
                    try {
                        org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                        isTeamQuest = cfg.teamSystemEnabled && q.getTeamSettings() != null && q.getTeamSettings().isTeamEnabled();
                    } catch (Throwable ignored2) {}
                    QuestProgress progressToSync = isTeamQuest
                            ? TeamQuestHelper.getQuestProgress(player.method_5667(), q)
                            : getProgress(player.method_5667());
                    if (progressToSync != null) {
                        org.braretec.questory.network.NetworkManager.sendToClient(player,
                                new org.braretec.questory.network.ProgressSyncPacket(progressToSync));
                    }
                }
                // Single readiness check for the updated quests
                QuestProgress checkProgress = getProgress(player.method_5667());
                checkAndNotifyCompletableQuests(
                        player,
                        checkProgress,
                        updatedQuests
                );
            }

        } catch (Throwable e) {
            // Registry lookup failed, ignore
        }
    }

    /**
     * Track custom task progress for CustomRequirement.
     * Sends one packet per updated quest.
     */
    /** Backward-compat overload without player context (events will not be posted). */
    public void trackCustomProgress(UUID playerId, String taskId, int amount) {
        // Without a player, progress is stored without events or client sync.
        trackCustomProgress(playerId, taskId, amount, null);
    }
    /** Track arbitrary custom task progress for all matching CustomRequirements. */
    public void trackCustomProgress(UUID playerId, String taskId, int amount, class_3222 player) {
        // Collect updated quests to send one packet per quest at the end
        java.util.Set<String> updatedQuests = new java.util.HashSet<>();

        // Custom requirements are not indexed, so every quest is scanned; team context and
        // progress are resolved once per quest before its requirements are matched.
        for (Quest quest : quests.values()) {
            // Determine team context once per quest
            boolean isTeamQuest = false;
            try {
                org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
            } catch (Throwable ignored) {}

            QuestProgress progress = isTeamQuest && player != null
                    ? TeamQuestHelper.getQuestProgress(playerId, quest)
                    : getProgress(playerId);
            if (progress == null || progress.isQuestCompleted(quest.getId())) continue;

            for (Requirement req : quest.getRequirements()) {
                // Every CustomRequirement of the quest with this task id is advanced, so a quest
                // with two matching entries advances both.
                if (req instanceof CustomRequirement cr && cr.getTaskId().equals(taskId)) {
                    int old = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    // The cap and the increment are both at least 1. Example: maxProgress 5, old 4
                    // and amount 3 store 5; maxProgress 0 gives cap 1, so a single call fills it.
                    long cap = Math.max(1, cr.getMaxProgress());
                    long next = Math.min(cap, (long) old + Math.max(1, amount));
                    progress.setRequirementProgress(quest.getId(), req, (int) next);
                    int now = progress.getRequirementProgress(quest.getId(), req);
                    updatedQuests.add(quest.getId());

                    // Persist team or player progress
                    if (isTeamQuest && player != null) {
                        try {
                            java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                            if (teamId != null) org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                        } catch (Throwable ignored1) {}
                    } else {
                        progressStorage.saveProgress(progress);
                    }

                    if (player != null && now != old) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                        if (!anyBefore && now > 0) {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                        }
                    }
                }
            }
        }

        // One ProgressSyncPacket per updated quest with its team or personal progress, then one
        // readiness pass over all of them.
        if (player != null && !updatedQuests.isEmpty()) {
            // Send one packet per updated quest for correct context
            for (String questId : updatedQuests) {
                Quest quest = getQuest(questId);
                if (quest == null) continue;
                boolean isTeamQuest = false;
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored2) {}
                QuestProgress progressToSync = isTeamQuest
                    ? TeamQuestHelper.getQuestProgress(player.method_5667(), quest)
                    : getProgress(player.method_5667());
                if (progressToSync != null) {
                    org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(progressToSync));
                }
            }
            // Single readiness pass and one notification when newly ready
            QuestProgress check = getProgress(player.method_5667());
            checkAndNotifyCompletableQuests(player, check, updatedQuests);
        }
    }

    /**
     * Track custom task progress for a specific quest and taskId.
     */
    public void trackCustomProgress(UUID playerId, String questId, String taskId, int amount) {
        trackCustomProgress(playerId, questId, taskId, amount, null);
    }

    /**
     * Track custom task progress for a specific quest and taskId.
     */
    public void trackCustomProgress(UUID playerId, String questId, String taskId, int amount, class_3222 player) {
        // Null ids or a non-positive amount return at once, unlike the task-wide variant, which
        // counts any amount as at least 1.
        if (questId == null || taskId == null || amount <= 0) return;
        Quest quest = getQuest(questId);
        if (quest == null) return;

        boolean isTeamQuest = false;
        try {
            org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
        } catch (Throwable ignored) {}

        QuestProgress progress = isTeamQuest && player != null
                ? TeamQuestHelper.getQuestProgress(playerId, quest)
                : getProgress(playerId);
        if (progress == null || progress.isQuestCompleted(questId)) return;

        // Records whether any matching requirement's value moved, which decides whether a sync and
        // a readiness check follow.
        boolean changed = false;
        for (Requirement req : quest.getRequirements()) {
            // Objects.equals tolerates a null task id on the requirement.
            if (req instanceof CustomRequirement cr && java.util.Objects.equals(cr.getTaskId(), taskId)) {
                int old = progress.getRequirementProgress(quest.getId(), req);
                boolean anyBefore = hasAnyProgress(progress, quest);
                long cap = Math.max(1, cr.getMaxProgress());
                long next = Math.min(cap, (long) old + Math.max(1, amount));
                progress.setRequirementProgress(quest.getId(), req, (int) next);
                int now = progress.getRequirementProgress(quest.getId(), req);
                changed = changed || (now != old);

                if (isTeamQuest && player != null) {
                    try {
                        java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(playerId);
                        if (teamId != null) org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                    } catch (Throwable ignored1) {}
                } else {
                    progressStorage.saveProgress(progress);
                }

                if (player != null && now != old) {
                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                    if (!anyBefore && now > 0) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                    }
                }
            }
        }

        if (player != null && changed) {
            QuestProgress toSync = isTeamQuest
                    ? TeamQuestHelper.getQuestProgress(player.method_5667(), quest)
                    : getProgress(player.method_5667());
            if (toSync != null) {
                org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(toSync));
            }
            // Readiness is checked against the same progress object that was updated, whether team
            // or personal.
            Set<String> updated = java.util.Collections.singleton(questId);
            checkAndNotifyCompletableQuests(player, progress, updated);
        }
    }
    
    

    /**
     * Track crafting progress for CraftingRequirement quests.
     */
    public void trackCraftingProgress(UUID playerId, String itemId, int amount) {
        // Without a player, no pre-progress or pre-start events, no sync and no notices are
        // produced.
        trackCraftingProgress(playerId, itemId, amount, null);
    }
    /** Track crafting/count progress for all CraftingRequirements referencing an item. */
    public void trackCraftingProgress(UUID playerId, String itemId, int amount, class_3222 player) {
        Set<String> updatedQuests = new HashSet<>();

        // Crafting events and index keys both go through normalizeId, so "Oak_Planks" meets
        // "minecraft:oak_planks".
        String normalized = normalizeId(itemId);
        Questory.LOGGER.info("[Questory Debug] trackCraftingProgress: Player={}, Item={}, Normalized={}, Amount={}", 
            player != null ? player.method_5477().getString() : playerId, itemId, normalized, amount);

        List<QuestRequirementRef> refs = craftingReqIndex.get(normalized);

        // When the index has nothing for the item, every uncompleted quest is scanned; on finding
        // a matching crafting requirement, the indices are rebuilt and the lookup repeated.
        if (refs == null || refs.isEmpty()) {
            if (QuestoryConfig.getInstance().debugMode) {
                Questory.LOGGER.debug("[Questory Debug] No index match for {}, scanning all quests...", normalized);
            }
            // Fallback: scan all quests in case index is desynced
            for (Quest q : quests.values()) {
                if (getProgress(playerId).isQuestCompleted(q.getId())) continue;
                for (Requirement r : q.getRequirements()) {
                    if (r instanceof CraftingRequirement cr) {
                        String crNorm = normalizeId(cr.getItem());
                        if (crNorm.equals(normalized)) {
                            Questory.LOGGER.warn("[Questory Critical] Index DESYNC! Found matching crafting requirement in quest {} but index was empty for key {}. Rebuilding indices...", q.getId(), normalized);
                            // A rebuild replaces the lists in every index, not just the crafting
                            // one.
                            rebuildRequirementIndices();
                            // Re-fetch refs after rebuild
                            refs = craftingReqIndex.get(normalized);
                            break; 
                        }
                    }
                }
                // Stops scanning quests once the rebuilt index yields requirements; otherwise
                // scanning continues.
                if (refs != null && !refs.isEmpty()) break;
            }
        }

        // A null lookup after the fallback means no quest crafts this item; an empty list falls
        // through, and the loop below does nothing.
        if (refs == null) {
             if (QuestoryConfig.getInstance().debugMode) {
                Questory.LOGGER.debug("[Questory Debug] Still no match found for {}", normalized);
            }
            return;
        }

        for (var ref : refs) {
            Quest quest = ref.quest;
            Requirement req = ref.requirement;

            if (req instanceof CraftingRequirement craftReq) {
                boolean isTeamQuest = false;
                // Check if player is in a team
                try {
                    org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                    isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
                } catch (Throwable ignored) {}

                // Get the appropriate progress (player-specific or team)
                QuestProgress progress = isTeamQuest && player != null
                        ? TeamQuestHelper.getQuestProgress(playerId, quest)
                        : getProgress(playerId);

                if (progress == null || progress.isQuestCompleted(quest.getId())) continue;

                int old = progress.getRequirementProgress(quest.getId(), req);
                boolean anyBefore = hasAnyProgress(progress, quest);
                // Crafting adds the raw amount with no cap against the target; listeners may
                // change or cancel it.
                int delta = amount;
                if (player != null && delta > 0) {
                    var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                    if (pre.isCanceled()) continue;
                    delta = Math.max(0, pre.getDelta());
                }
                // The pre-start event is offered only for a quest with no progress yet and a
                // positive delta.
                if (player != null && !anyBefore && delta > 0) {
                    var preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                    if (preStart.isCanceled()) continue;
                }
                if (delta <= 0) continue;
                progress.addRequirementProgress(quest.getId(), req, delta);
                int now = progress.getRequirementProgress(quest.getId(), req);

                updatedQuests.add(quest.getId());

                if (QuestoryConfig.getInstance().debugMode) {
                    Questory.LOGGER.debug("[Questory Debug] Updated crafting progress: Quest={}, Old={}, Now={}", quest.getId(), old, now);
                }

                // Saves team or solo progress, sends this progress object to the player, and
                // issues a ready notice once if the quest can now be completed.
                checkAndSyncProgress(player, progress, quest.getId(), isTeamQuest);
                if (player != null && now != old) {
                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                    if (!anyBefore && now > 0) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                    }
                }
            }
        }
    }

    /**
     * Null becomes the empty string; otherwise the id is trimmed, lower-cased with Locale.ROOT,
     * and given the minecraft namespace when it has none. Ids that already contain a colon are
     * only trimmed and lower-cased.
     */
    private static String normalizeId(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase(java.util.Locale.ROOT);
        if (s.isEmpty()) return s;
        // An id starting with "minecraft" but without a colon has that prefix split off:
        // "minecraft_slime", "minecraft/slime" and "minecraftslime" all become "minecraft:slime",
        // while "stone" becomes "minecraft:stone".
        if (!s.contains(":")) {
            // Proper namespace assignment
            if (s.startsWith("minecraft")) {
                // Handle "minecraftslime" or "minecraft_slime" or "minecraft/slime"
                String path = s.substring("minecraft".length());
                // Only one leading underscore or slash after the prefix is removed.
                if (path.startsWith("_") || path.startsWith("/")) {
                    path = path.substring(1);
                }
                s = "minecraft:" + path;
            } else {
                s = "minecraft:" + s;
            }
        }
        return s;
    }
    
    /**
     * Track entity kill progress.
     */
    public void trackEntityKillProgress(UUID playerId, String entityId, int amount) {
        trackEntityKillProgress(playerId, entityId, amount, null);
    }
    public void trackEntityKillProgress(UUID playerId, String entityId, int amount, class_3222 player) {
        // Entity kills always use personal progress, scan every quest, and match the entity id
        // with plain equals, with no normalization and no pre-progress events.
        QuestProgress progress = getProgress(playerId);
        Set<String> updatedQuests = new HashSet<>();

        for (Quest quest : quests.values()) {
            if (progress.isQuestCompleted(quest.getId())) {
                continue;
            }
            
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof EntityKillRequirement killReq) {
                    if (killReq.getEntity().equals(entityId)) {
            int old = progress.getRequirementProgress(quest.getId(), req);
            boolean anyBefore = hasAnyProgress(progress, quest);
            // The amount is added without a cap against the requirement's target.
            progress.addRequirementProgress(
                            quest.getId(), req, amount);
            int now = progress.getRequirementProgress(quest.getId(), req);

                        updatedQuests.add(quest.getId());

                        // isTeamQuest is passed as false, so personal progress is saved, synced
                        // and checked for readiness once per matched requirement.
                        checkAndSyncProgress(player, progress, quest.getId(), false);
                        if (player != null && now != old) {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Track advancement completion.
     */
    public void trackAdvancementProgress(UUID playerId, String advancementId) {
        trackAdvancementProgress(playerId, advancementId, null);
    }
    public void trackAdvancementProgress(UUID playerId, String advancementId, class_3222 player) {
        // Advancement requirements are boolean: a matching requirement is set to 1, so repeated
        // calls leave it at 1 and post no further event.
        QuestProgress progress = getProgress(playerId);
        // Track all quests that were updated
        Set<String> updatedQuests = new HashSet<>();
        
        for (Quest quest : quests.values()) {
            if (progress.isQuestCompleted(quest.getId())) {
                continue;
            }
            
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof AdvancementRequirement advReq) {
                    if (advReq.getAdvancement().equals(advancementId)) {
            int old = progress.getRequirementProgress(quest.getId(), req);
            boolean anyBefore = hasAnyProgress(progress, quest);
            progress.setRequirementProgress(
                            quest.getId(), req, 1);
            int now = progress.getRequirementProgress(quest.getId(), req);

                        updatedQuests.add(quest.getId());

                        if (player != null && now != old) {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        }
                    }
                }
            }
        }
        
        // Save progress and sync to client
        progressStorage.saveProgress(progress);
        // Personal progress is saved on every call, but a sync packet goes out only when some
        // requirement matched.
        if (player != null && !updatedQuests.isEmpty()) {
            NetworkManager.sendToClient(player, new ProgressSyncPacket(progress));
        }
        
        // Check if any quests are now completable
        if (player != null) {
            // Readiness is checked once for all matched quests; with no matches the set is empty,
            // and nothing is announced.
            checkAndNotifyCompletableQuests(
                    player,
                    progress,
                    updatedQuests);
        }
    }
    
    /**
     * Track command execution.
     */
    public void trackCommandProgress(UUID playerId, String commandId) {
        // Command requirements whose requirement id equals commandId are set to 1 in personal
        // progress; no events, sync or notices are produced, and progress is saved even when
        // nothing matched.
        QuestProgress progress = getProgress(playerId);
        
        for (Quest quest : quests.values()) {
            if (progress.isQuestCompleted(quest.getId())) {
                continue;
            }
            
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof CommandRequirement cmdReq) {
                    if (cmdReq.getRequirementId().equals(commandId)) {
                        progress.setRequirementProgress(
                                quest.getId(), req, 1);
                    }
                }
            }
        }
        
        progressStorage.saveProgress(progress);
    }
    
    /**
     * Track statistic value (absolute, not incremental).
     */
    public void trackStatisticProgress(UUID playerId, String statistic, int value) {
        trackStatisticProgress(playerId, statistic, value, null);
    }
    public void trackStatisticProgress(UUID playerId, String statistic, int value, class_3222 player) {
        // Statistic values are absolute totals: the requirement is set to the reported value, not
        // increased by it.
        QuestProgress progress = getProgress(playerId);
        Set<String> updatedQuests = new HashSet<>();

        // Both the event's statistic and each requirement's statistic are normalized, so "jump"
        // matches "minecraft:jump".
        String statNorm = normalizeStatId(statistic);
        Questory.LOGGER.info("[Questory Debug] trackStatisticProgress: Player={}, Stat={}, Normalized={}, Value={}", 
            player != null ? player.method_5477().getString() : playerId, statistic, statNorm, value);

        for (Quest quest : quests.values()) {
            if (progress.isQuestCompleted(quest.getId())) {
                continue;
            }
            
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof StatisticRequirement statReq) {
                    String reqStatNorm = normalizeStatId(statReq.getStatistic());
                    if (reqStatNorm.equals(statNorm)) {
                        int old = progress.getRequirementProgress(quest.getId(), req);
                        boolean anyBefore = hasAnyProgress(progress, quest);
                        // Pre-events run only for a rise with a player given; otherwise the value
                        // is stored as reported, which can lower it. Example: old 10 and value 25
                        // give delta 15, and a listener setting 7 stores 17.
                        int newVal = value;
                        if (player != null && value > old) {
                            int delta = value - old;
                            var pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, delta);
                            org.braretec.questory.api.events.QuestEventBus.post(pre);
                            if (pre.isCanceled()) continue;
                            delta = Math.max(0, pre.getDelta());
                            newVal = old + delta;
                            if (!anyBefore && delta > 0) {
                                var preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                if (preStart.isCanceled()) continue;
                            }
                        }
                        // A canceled pre-progress or pre-start event skips only this requirement;
                        // other requirements in the quest still update.
                        progress.setRequirementProgress(quest.getId(), req, newVal);
                        int now = progress.getRequirementProgress(quest.getId(), req);

                        updatedQuests.add(quest.getId());

                        // Personal progress is saved, synced and checked for readiness once per
                        // matched requirement.
                        checkAndSyncProgress(player, progress, quest.getId(), false);                        if (player != null && QuestoryConfig.getInstance().debugMode) {
                             Questory.LOGGER.debug("[Questory Debug] Updated statistic progress: stat={}, quest={}, old={}, now={}", statNorm, quest.getId(), old, now);
                        }

                        if (player != null && now != old) {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        }
                    } else {
                        if (QuestoryConfig.getInstance().debugMode) {
                            Questory.LOGGER.debug("[Questory Debug] Stat mismatch: Req={}, Event={}", reqStatNorm, statNorm);
                        }
                    }
                }
            }
        }
        
    }

    /**
     * Shared tail of the item, crafting, kill and statistic trackers: team quests are saved
     * through TeamManager using the player's id, other progress through the personal store, and
     * the sync and ready notice happen only when a player is given.
     */
    private void checkAndSyncProgress(class_3222 player, QuestProgress progress, String questId, boolean isTeamQuest) {
        // 1. Persistence
        if (isTeamQuest) {
            try {
                java.util.UUID teamId = org.braretec.questory.team.TeamManager.getInstance().getPlayerTeamId(player.method_5667());
                if (teamId != null) {
                    org.braretec.questory.team.TeamManager.getInstance().saveTeamProgress(teamId);
                }
            } catch (Throwable ignored) {}
        } else {
            progressStorage.saveProgress(progress);
        }

        // 2. Sync (Always sync if player is present, regardless of team status)
        if (player != null) {
             // Always send the specific player's progress instance
             org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(progress));
        }

        // 3. Ready Notification
        if (player != null) {
            // A ready notice needs the quest to exist, to be uncompleted and to meet its
            // requirements; notifyQuestReadyOnce then prevents repeats.
            Quest quest = getQuest(questId);
            if (quest != null && !progress.isQuestCompleted(questId) && quest.canComplete(progress)) {
                try { notifyQuestReadyOnce(player, progress, quest); } catch (Throwable ignored) {}
            }
        }
    }
    
    /**
     * Check if any quests are now completable and notify the player (prevents spam).
     */
    private void checkAndNotifyCompletableQuests(class_3222 player, QuestProgress progress, Set<String> updatedQuests) {
        // Non-batched form: one notifyQuestReady call per newly ready quest.
        checkAndNotifyCompletableQuests(player, progress, updatedQuests, false);
    }
    
    /**
     * Check if any quests are now completable and notify the player with optional batching.
     */
    private void checkAndNotifyCompletableQuests(class_3222 player, QuestProgress progress, Set<String> updatedQuests, boolean batch) {
        // Track which quests we've notified about to prevent spam
        Set<String> notified = notifiedCompletableQuests.computeIfAbsent(player.method_5667(), k -> new HashSet<>());
        
        // Only quest ids in updatedQuests are examined; a quest already in the player's marker set
        // is not announced again until a claim, a disconnect or a storage reinitialization removes
        // the marker.
        List<Quest> readyQuests = new ArrayList<>();
        
        // Only notify for quests we haven't notified about yet
        for (String questId : updatedQuests) {
            Quest quest = getQuest(questId);
            if (quest == null) continue;
            
            // Only notify if newly completable (not on every progress update)
            if (quest.canComplete(progress) && !notified.contains(questId)) {
                // Marked as notified in batch mode too, even though batch mode makes no per-quest
                // notice.
                readyQuests.add(quest);
                // Mark as notified to prevent spam
                notified.add(questId);
            }
        }
        
        if (!readyQuests.isEmpty()) {
            if (batch) {
                // Batch notification - play sound once
                var cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                // Batch mode plays one sound at the player's position when the config allows ready
                // notices and sounds; no per-quest notifyQuestReady call is made.
                if (cfg.shouldNotify("ready") && cfg.shouldPlaySound()) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), 
                        player.method_23321(), net.minecraft.class_3417.field_15195, 
                        net.minecraft.class_3419.field_15248, 0.5f, 1.0f);
                }
            } else {
                // Individual notifications (with sounds)
                for (Quest quest : readyQuests) {
                    QuestNotifications.notifyQuestReady(player, quest);
                }
            }
        }
    }

    /**
     * Notify a quest becoming ready exactly once per player (not on every progress tick).
     */
    public void notifyQuestReadyOnce(class_3222 player, QuestProgress progress, Quest quest) {
        // A null player, progress or quest is ignored; this works on one quest and does not look
        // at completion state.
        if (player == null || quest == null || progress == null) return;
        Set<String> notified = notifiedCompletableQuests.computeIfAbsent(player.method_5667(), k -> new HashSet<>());
        if (quest.canComplete(progress) && !notified.contains(quest.getId())) {
            QuestNotifications.notifyQuestReady(player, quest);
            notified.add(quest.getId());
        }
    }
    
    /**
     * Clear notification tracking for a specific quest (called when quest is claimed).
     */
    private void clearQuestNotification(UUID playerId, String questId) {
        // Removes only the ready marker; an unlocked_ marker for the same quest stays.
        Set<String> notified = notifiedCompletableQuests.get(playerId);
        if (notified != null) {
            notified.remove(questId);
        }
    }
    
    /**
     * Clean up when a player disconnects to prevent memory leaks.
     */
    public void onPlayerDisconnect(UUID playerId) {
        // Unloads cached progress and drops both notification sets, so the next join starts fresh
        // and runs the first-join check again.
        progressStorage.unloadPlayer(playerId);
        notifiedCompletableQuests.remove(playerId);
        initialSyncCompleted.remove(playerId);
    }
    
    /**
     * Handle player join - sync all quests.
     */
    public void onPlayerJoin(class_3222 player) {
        // Send all quests to the player
        org.braretec.questory.network.NetworkManager.sendToClient(player,
            new org.braretec.questory.network.QuestSyncPacket(
                new ArrayList<>(quests.values())
            ));
        
        // Send player's progress
        QuestProgress progress = getProgress(player.method_5667());
        // Packets go out in this order: quests, progress, chapters, daily data and config, group
        // tree, team data, then the first-join notices.
        org.braretec.questory.network.NetworkManager.sendToClient(player,
            new org.braretec.questory.network.ProgressSyncPacket(progress));
        
        // Send chapter data
        if (this.chaptersByGroup != null && !this.chaptersByGroup.isEmpty()) {
            // Chapter data is sent only when at least one chapter is loaded.
            org.braretec.questory.network.NetworkManager.sendToClient(player,
                new org.braretec.questory.network.ChapterDataSyncPacket(
                    new ArrayList<>(this.chaptersByGroup.values())
                ));
        }
        // Push daily metadata and server config to client
        try {
            var cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            // Daily metadata is sent only when daily quests are enabled; a failure here also skips
            // the config packet below, because both share one try.
            if (cfg.dailyEnable) {
                var dm = DailyQuestManager.getInstance();
                org.braretec.questory.network.NetworkManager.sendToClient(player,
                    new org.braretec.questory.network.DailyDataSyncPacket(
                        dm.getCurrentDailyId(), dm.getCurrentTitle(),
                        dm.getCurrentValidFrom(), dm.getCurrentValidUntil(),
                        dm.getCurrentRolloverTz()
                    ));
            }
            // permitted is true when the advanced editor does not require op, or when method_5687
            // accepts the configured adminPermissionLevel.
            boolean permitted = !cfg.advancedEditorRequiresOp ||
                player.method_5687(cfg.adminPermissionLevel);
                org.braretec.questory.network.NetworkManager.sendToClient(player,
                    new org.braretec.questory.network.ConfigSyncPacket(
                        cfg.enableAdvancedEditor, cfg.advancedEditorRequiresOp, permitted
                    ));
            } catch (Throwable t) {
            Questory.LOGGER.error("Failed to sync daily meta: {}", t.getMessage());
        }
        
        // Send group tree (sections/placements) so client restores nested layout
        try {
            if (this.groupTree != null) {
                org.braretec.questory.network.NetworkManager.sendToClient(player,
                    new org.braretec.questory.network.GroupTreeSyncPacket(this.groupTree));
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("Failed to sync group tree: {}", t.getMessage());
        }
        
        // Grant pending rewards if team system is enabled
        try {
            var cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            // With the team system enabled, pending team rewards are granted on join and their
            // count reported when above 0; team data is synced afterwards.
            if (cfg.teamSystemEnabled) {
                org.braretec.questory.team.PendingRewardManager pendingMgr = 
                    org.braretec.questory.team.PendingRewardManager.getInstance();
                if (pendingMgr.hasPendingRewards(player.method_5667())) {
                    int count = pendingMgr.grantPendingRewards(player);
                    if (count > 0) {
                        player.method_43496(net.minecraft.class_2561.method_43470("§6[Questory] §eYou received §f" + count + " §epending team rewards!"));
                    }
                }
                
                // Sync team data to player
                syncTeamDataToPlayer(player);
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("Failed to grant pending rewards: {}", t.getMessage());
        }
        
        // SYNC CHECK: Only check newly unlocked quests (first login only)
        if (!initialSyncCompleted.contains(player.method_5667())) {
            // First login - check for newly unlocked quests
            checkForNewlyUnlockedQuests(player, progress, true);
            
            // Check ALL quests for existing progress that meets requirements
            Set<String> allQuestIds = quests.keySet();
            // On the first join of a session, unlocked quests and every quest already meeting its
            // requirements are announced in batch form rather than one by one.
            checkAndNotifyCompletableQuests(
                player,
                progress,
                allQuestIds,
                true // Batch - plays sound once
            );
            
            // Marked after the checks, so a repeated onPlayerJoin in the same session skips them.
            initialSyncCompleted.add(player.method_5667());
        }
        
        Questory.LOGGER.info("Synced quest data to player: {}", player.method_5477().getString());
    }
    
    /**
     * Sync team data to player (team info, invites, pending rewards).
     */
    private void syncTeamDataToPlayer(class_3222 player) {
        try {
            org.braretec.questory.team.TeamManager teamMgr = org.braretec.questory.team.TeamManager.getInstance();
            org.braretec.questory.team.PendingRewardManager pendingMgr = 
                org.braretec.questory.team.PendingRewardManager.getInstance();
            
            // Get player's team
            java.util.UUID teamId = teamMgr.getPlayerTeamId(player.method_5667());
            // team is null when the player has no team.
            org.braretec.questory.team.QuestTeam team = teamId != null ? teamMgr.getTeam(teamId) : null;
            
            // Get invites and convert to TeamInviteInfo
            java.util.Set<java.util.UUID> inviteIds = teamMgr.getPendingInvites(player.method_5667());
            java.util.List<org.braretec.questory.team.TeamInviteInfo> inviteInfos = new java.util.ArrayList<>();
            
            // Invites whose team no longer exists are left out of the list.
            for (java.util.UUID inviteTeamId : inviteIds) {
                org.braretec.questory.team.QuestTeam inviteTeam = teamMgr.getTeam(inviteTeamId);
                if (inviteTeam != null) {
                    // The owner's name comes from getPlayerName, which falls back to a short id
                    // when no player is found.
                    String ownerName = getPlayerName(player.method_5682(), inviteTeam.getOwner());
                    org.braretec.questory.team.TeamInviteInfo info = new org.braretec.questory.team.TeamInviteInfo(
                        inviteTeamId, inviteTeam.getTeamName(), ownerName, inviteTeam.getMemberCount()
                    );
                    inviteInfos.add(info);
                }
            }
            
            // Get pending rewards count
            int rewardCount = pendingMgr.getPendingRewardCount(player.method_5667());
            
            // Send sync packet
            org.braretec.questory.network.TeamSyncPacket syncPacket = 
                new org.braretec.questory.network.TeamSyncPacket(team, player.method_5667(), inviteInfos, rewardCount);
            // All team lookups share one try, so any failure skips the packet and only prints an
            // error.
            org.braretec.questory.network.NetworkManager.sendToClient(player, syncPacket);
            
            System.out.println("[Questory] Synced team data to player: " + player.method_5477().getString() + 
                " (Team: " + (team != null ? team.getTeamName() : "none") + ")");
        } catch (Throwable t) {
            System.err.println("[Questory] Failed to sync team data: " + t.getMessage());
        }
    }
    
    /**
     * Get player name from MinecraftServer if online.
     */
    private String getPlayerName(net.minecraft.server.MinecraftServer server, java.util.UUID playerId) {
        // Asks the server through method_3760().method_14602 for the player; a null result uses
        // the fallback below.
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        // The fallback is the first 8 characters of the canonical UUID string, that is, its first
        // hyphen-separated group.
        return playerId.toString().substring(0, 8); // Fallback to short UUID
    }
    
    
    /**
     * Track currency progress for quests with CurrencyRequirement.
     */
    public void trackCurrencyProgress(UUID playerId, String currencyId, long value) {
        trackCurrencyProgress(playerId, currencyId, value, null);
    }
    public void trackCurrencyProgress(UUID playerId, String currencyId, long value, class_3222 player) {
        // Currency values are absolute balances: matching requirements are set to the value, using
        // personal progress and plain equals on the currency id.
        QuestProgress progress = getProgress(playerId);
        Set<String> updatedQuests = new HashSet<>();
        for (Quest quest : quests.values()) {
            if (progress.isQuestCompleted(quest.getId())) continue;
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof org.braretec.questory.quest.CurrencyRequirement curReq && curReq.getCurrencyId().equals(currencyId)) {
                    int old = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    // Clamped into [0, Integer.MAX_VALUE]: 5,000,000,000 stores 2,147,483,647 and
                    // -3 stores 0.
                    int clamped = (int) Math.min(Integer.MAX_VALUE, Math.max(0, value));
                    progress.setRequirementProgress(quest.getId(), req, clamped);
                    int now = progress.getRequirementProgress(quest.getId(), req);

                    updatedQuests.add(quest.getId());

                    if (player != null && now != old) {
                        org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, old, now));
                        if (!anyBefore && now > 0) {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                        }
                    }
                }
            }
        }
        // Saved on every call; the sync and the readiness check happen only with a player and at
        // least one match.
        progressStorage.saveProgress(progress);
        if (player != null && !updatedQuests.isEmpty()) {
            NetworkManager.sendToClient(player, new ProgressSyncPacket(progress));
            checkAndNotifyCompletableQuests(player, progress, updatedQuests);
        }
    }
}
