package org.braretec.questory.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.ChapterImage;
import org.braretec.questory.quest.GroupNode;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;

/**
 * Client-side quest manager for GUI.
 * Stores synced quest data received from the server.
 */
public class ClientQuestManager {
    /**
     * Created lazily and not synchronized, so first use must come from a single thread.
     */
    private static ClientQuestManager instance;

    private Map<String, Quest> quests = new HashMap<>();
    private QuestProgress progress;
    private Map<String, List<String>> questGroups = new HashMap<>();
    private Map<String, List<ChapterImage>> chapterImagesByGroup = new java.util.HashMap<>();
    private Map<String, ChapterData> chapterDataByTitle = new java.util.HashMap<>();
    private GroupNode groupTree; // server-provided grouping tree
    // Daily metadata (from server sync)
    private String dailyId = "";
    private String dailyTitle = "";
    private String dailyValidFrom = "";
    private String dailyValidUntil = "";
    private String dailyRolloverTz = "";
    /**
     * Copy-on-write so a listener can add or remove listeners while a notify loop is running
     * without a ConcurrentModificationException.
     */
    private final java.util.Set<ProgressUpdateListener> progressListeners = new CopyOnWriteArraySet<>();

    public interface ProgressUpdateListener {
        void onProgressUpdated();
    }

    public void addProgressListener(ProgressUpdateListener l) { progressListeners.add(l); }
    public void removeProgressListener(ProgressUpdateListener l) { progressListeners.remove(l); }

    private ClientQuestManager() {
    this.progress = null;
    this.chapterImagesByGroup = new java.util.HashMap<>();
    this.chapterDataByTitle = new java.util.HashMap<>();
        this.groupTree = null;
    }

    /**
     * Set daily metadata.
     */
    public void setDailyMeta(String id, String title, String validFrom, String validUntil, String rolloverTz) {
        // Null values become empty strings so the getters never return null.
        this.dailyId = id == null ? "" : id;
        this.dailyTitle = title == null ? "" : title;
        this.dailyValidFrom = validFrom == null ? "" : validFrom;
        this.dailyValidUntil = validUntil == null ? "" : validUntil;
        this.dailyRolloverTz = rolloverTz == null ? "" : rolloverTz;
        System.out.println("[Questory Client] Synced daily meta: id=" + this.dailyId);
    }

    public String getDailyId() { return dailyId; }
    public String getDailyTitle() { return dailyTitle; }
    public String getDailyValidFrom() { return dailyValidFrom; }
    public String getDailyValidUntil() { return dailyValidUntil; }
    public String getDailyRolloverTz() { return dailyRolloverTz; }
    
    public static ClientQuestManager getInstance() {
        if (instance == null) {
            instance = new ClientQuestManager();
        }
        return instance;
    }
    
    /**
     * Update the quest data from server sync.
     * 
     * @param questList List of quests synced from server
     */
    public void setQuests(List<Quest> questList) {
        // Both maps are rebuilt from scratch; quests missing from the new list disappear from the
        // client.
        quests.clear();
        questGroups.clear();
        
        for (Quest quest : questList) {
            // If two quests share an id, the later one replaces the earlier in quests, but the id
            // is listed twice in its group.
            quests.put(quest.getId(), quest);
            
            // Organize by group
            String group = quest.getGroup();
            // Groups keep their server order; a null group is a valid HashMap key and gets its own
            // bucket.
            questGroups.computeIfAbsent(group, k -> new ArrayList<>()).add(quest.getId());
        }
        
        System.out.println("[Questory Client] Synced " + quests.size() + " quests");
    }

    /**
     * Set chapter images map.
     */
    public void setChapterImages(Map<String, List<ChapterImage>> images) {
        if (images == null) {
            this.chapterImagesByGroup = new java.util.HashMap<>();
        } else {
            // A shallow copy: the map is new, but the lists inside it are still shared with the
            // caller.
            this.chapterImagesByGroup = new java.util.HashMap<>(images);
        }
        System.out.println("[Questory Client] Synced chapter images: " + chapterImagesByGroup.size());
    }

    /**
     * Set chapter metadata, keyed by chapter title.
     */
    public void setChapterData(List<org.braretec.questory.quest.ChapterData> chapters) {
        // The old map is replaced, not cleared, so earlier results of getAllChapters are
        // unaffected.
        chapterDataByTitle = new java.util.HashMap<>();
        if (chapters != null) {
            for (org.braretec.questory.quest.ChapterData cd : chapters) {
                // Entries with no title are dropped. Duplicate titles keep the last one.
                if (cd != null && cd.getTitle() != null) {
                    chapterDataByTitle.put(cd.getTitle(), cd);
                }
            }
        }
        System.out.println("[Questory Client] Synced chapter data entries: " + chapterDataByTitle.size());
    }

    public java.util.List<org.braretec.questory.quest.ChapterData> getAllChapters() {
        // Order follows the HashMap, not the order the chapters were synced in.
        return new java.util.ArrayList<>(chapterDataByTitle.values());
    }

    public org.braretec.questory.quest.ChapterData getChapterByTitle(String title) {
        return chapterDataByTitle.get(title);
    }

    public void setGroupTree(GroupNode root) {
        this.groupTree = root;
        System.out.println("[Questory Client] Synced group tree: " + (root == null ? 0 : root.getChildren().size()) + " top-level sections");
    }

    public GroupNode getGroupTree() { return groupTree; }

    public int getQuestCountForGroup(String group) {
        java.util.List<String> ids = questGroups.get(group);
        return ids == null ? 0 : ids.size();
    }

    /**
     * Get chapter images for a group, attempting robust fallbacks:
     * 1) exact group match
     * 2) slugified group match (lowercase with underscores)
     * 3) derive from first quest's chapterId
     */
    public List<ChapterImage> getChapterImages(String group) {
        // 1) exact
        List<ChapterImage> list = chapterImagesByGroup.get(group);
        // An empty list counts as no match, so the lookup moves on to the next fallback.
        if (list != null && !list.isEmpty()) return list;

        // 2) slugified variant
        String slug = group == null ? null : group.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        // Example: "Iron Age!" becomes "iron_age". A group made only of symbols slugs to empty and
        // skips this step.
        if (slug != null && !slug.isBlank()) {
            list = chapterImagesByGroup.get(slug);
            if (list != null && !list.isEmpty()) return list;
        }

        // 3) derive from the first quest of this group that has a chapterId
        List<Quest> questsInGroup = getQuestsByGroup(group);
        if (questsInGroup != null) {
            for (Quest q : questsInGroup) {
                String cid = q.getChapterId();
                if (cid != null && !cid.isBlank()) {
                    list = chapterImagesByGroup.get(cid);
                    if (list != null && !list.isEmpty()) return list;
                    // Only the first quest that has a chapterId is tried; later quests in the
                    // group are not checked.
                    break;
                }
            }
        }

        return Collections.emptyList();
    }
    
    /**
     * Update the player's progress from server sync.
     * 
     * @param progress Current player progress
     */
    public void setProgress(QuestProgress progress) {
        // Listeners run on the thread that calls this method, after the progress has been set.
        this.progress = progress;
        System.out.println("[Questory Client] Synced progress");
        
    // Notify listeners
    for (ProgressUpdateListener l : progressListeners) {
        // One listener that throws does not stop the rest from being notified.
        try {
            l.onProgressUpdated();
        } catch (Throwable t) {
            System.err.println("[Questory] Error notifying progress listener: " + t.getMessage());
        }
    }
    }
    
    /**
     * Get a quest by ID.
     * 
     * @param questId Quest ID
     * @return Quest or null
     */
    public Quest getQuest(String questId) {
        return quests.get(questId);
    }
    
    /**
     * Get all quests.
     * 
     * @return Collection of all quests
     */
    public Collection<Quest> getAllQuests() {
        // Returns a copy, so callers can change it without changing the manager.
        return new ArrayList<>(quests.values());
    }

    /**
     * Get quests by group.
     * 
     * @param group Group name
     * @return List of quests in that group
     */
    public List<Quest> getQuestsByGroup(String group) {
        List<String> questIds = questGroups.get(group);
        if (questIds == null) return Collections.emptyList();
        
        // Ids whose quest is not present are skipped.
        return questIds.stream()
            .map(quests::get)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }
    
    /**
     * Get all quest groups.
     * 
     * @return Set of group names
     */
    public Set<String> getQuestGroups() {
        return new HashSet<>(questGroups.keySet());
    }
    
    /**
     * Get visible quests for current player.
     * 
     * @return List of visible quests
     */
    public List<Quest> getVisibleQuests() {
        // Until progress has synced, the visible, completed and completable lists are all empty.
        if (progress == null) return Collections.emptyList();
        
        return quests.values().stream()
            .filter(q -> q.isVisible(progress))
            .collect(Collectors.toList());
    }
    
    /**
     * Get completed quests.
     * 
     * @return List of completed quests
     */
    public List<Quest> getCompletedQuests() {
        if (progress == null) return Collections.emptyList();
        
        return quests.values().stream()
            .filter(q -> progress.isQuestCompleted(q.getId()))
            .collect(Collectors.toList());
    }
    
    /**
     * Get quests that can be completed.
     * 
     * @return List of completable quests
     */
    public List<Quest> getCompletableQuests() {
        if (progress == null) return Collections.emptyList();
        
        return quests.values().stream()
            .filter(q -> q.canComplete(progress) && !progress.isQuestCompleted(q.getId()))
            .collect(Collectors.toList());
    }
    
    /**
     * Get current player progress.
     * 
     * @return QuestProgress or null
     */
    public QuestProgress getProgress() {
        return progress;
    }
    
    /**
     * Check if a quest is completed.
     * 
     * @param questId Quest ID
     * @return true if completed
     */
    public boolean isQuestCompleted(String questId) {
        return progress != null && progress.isQuestCompleted(questId);
    }
    
    /**
     * Check if a quest can be completed.
     * 
     * @param questId Quest ID
     * @return true if completable
     */
    public boolean canCompleteQuest(String questId) {
        Quest quest = getQuest(questId);
        return quest != null && progress != null && quest.canComplete(progress);
    }
    
    /**
     * Clear quests, groups and progress.
     */
    public void clear() {
        // Chapter images, chapter data, group tree, daily metadata and listeners are not reset.
        quests.clear();
        questGroups.clear();
        progress = null;
    }
}
