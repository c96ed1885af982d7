/*
 * Keeps one player's quest state: which quests are finished and when, per-requirement counters,
 * claimed rewards, and daily-quest completions. Requirement counters sit in a nested map keyed
 * first by quest ID and then by the requirement's own ID, so two requirements of the same type in
 * one quest keep separate counts. Requirement classes read these counters through
 * getRequirementProgress to decide whether they are met. toJson and fromJson round-trip every
 * field to a Gson object. Every collection is a synchronized wrapper, and the methods that read
 * and then write are synchronized on the instance.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;

/**
 * Tracks a player's progress on quests
 */
public class QuestProgress {
    private UUID playerId;
    /**
     * Outer key is the quest ID and inner key is the value from getRequirementKey; a missing quest
     * or requirement reads as 0 rather than creating an entry.
     */
    private final Map<String, Map<String, Integer>> questRequirementProgress;
    private final Set<String> completedQuests;
    private final Map<String, Long> questCompletionTimes; // Track completion time per quest
    /**
     * Each entry is questId + "_" + rewardId, built identically by claimReward and
     * isRewardClaimed; resetQuest removes entries by the "questId_" prefix.
     */
    private final Set<String> claimedRewards; // Track claimed rewards: "questId_rewardId"
    /**
     * Empty string means no daily completed yet; toJson skips a blank value, so a reload keeps
     * this default.
     */
    private String lastCompletedDailyId = "";
    /**
     * Maps a daily ID to the time it was first completed; markDailyCompleted uses putIfAbsent, so
     * later completions never move that time.
     */
    private final Map<String, Long> dailyHistory;
    
    public QuestProgress(UUID playerId) {
        this.playerId = playerId;
        // The wrappers make single calls atomic; compound steps such as read-add-write rely on the
        // synchronized methods below.
        this.questRequirementProgress = Collections.synchronizedMap(new HashMap<>());
        this.completedQuests = Collections.synchronizedSet(new HashSet<>());
        this.questCompletionTimes = Collections.synchronizedMap(new HashMap<>());
        this.claimedRewards = Collections.synchronizedSet(new HashSet<>());
        this.dailyHistory = Collections.synchronizedMap(new HashMap<>());
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public boolean isQuestCompleted(String questId) {
        return completedQuests.contains(questId);
    }
    
    /**
     * Calling it again for a finished quest leaves the set unchanged but overwrites the timestamp
     * with the current time.
     */
    public synchronized void completeQuest(String questId) {
        completedQuests.add(questId);
        questCompletionTimes.put(questId, System.currentTimeMillis());
    }
    
    /**
     * Clears completion, timestamp, all requirement counters and claimed rewards for the quest;
     * daily tracking is left untouched.
     */
    public synchronized void resetQuest(String questId) {
        completedQuests.remove(questId);
        questCompletionTimes.remove(questId);
        questRequirementProgress.remove(questId);
        // Also remove claimed rewards for this quest
        claimedRewards.removeIf(id -> id.startsWith(questId + "_"));
    }
    
    /**
     * Returns a copy, so callers can iterate or modify it without affecting or racing the live
     * set.
     */
    public Set<String> getCompletedQuests() {
        return new HashSet<>(completedQuests);
    }
    
    /**
     * Returns 0 for a quest that was never completed or has been reset.
     */
    public long getCompletionTime(String questId) {
        return questCompletionTimes.getOrDefault(questId, 0L);
    }
    
    public synchronized int getRequirementProgress(String questId, Requirement requirement) {
        // Use unique requirement ID to avoid collisions when multiple requirements of same type exist
        String key = getRequirementKey(requirement);
        // The empty-map default makes a read side-effect free: an unknown quest or requirement
        // yields 0 and adds no entry.
        return questRequirementProgress.getOrDefault(questId, Collections.emptyMap()).getOrDefault(key, 0);
    }
    
    public synchronized void setRequirementProgress(String questId, Requirement requirement, int progress) {
        // Use unique requirement ID to avoid collisions when multiple requirements of same type exist
        String key = getRequirementKey(requirement);
        if (QuestoryConfig.getInstance().debugMode) {
            Questory.LOGGER.debug("[Progress] Setting requirement progress: quest={}, reqId={}, reqType={}, progress={}", 
                questId, key, requirement.getType(), progress);
        }
        // The inner map is created on the first write for a quest; later writes replace the stored
        // value instead of adding to it.
        questRequirementProgress.computeIfAbsent(questId, k -> Collections.synchronizedMap(new HashMap<>())).put(key, progress);
    }
    
    /**
     * Read and write happen under one lock (re-entered by the synchronized getter and setter), so
     * concurrent adds are not lost; e.g. current 3 plus amount 2 stores 5.
     */
    public synchronized void addRequirementProgress(String questId, Requirement requirement, int amount) {
        int current = getRequirementProgress(questId, requirement);
        setRequirementProgress(questId, requirement, current + amount);
    }
    
    /**
     * Generate a unique key for a requirement to avoid collisions
     * Uses the requirement's unique ID that persists across quest edits
     */
    private String getRequirementKey(Requirement requirement) {
        // Uses the requirement's stored ID; when it is null or empty an error is logged and a
        // type-based key such as "ERROR_NO_ID_statistic" is returned instead.
        String id = requirement.getId();
        if (id == null || id.isEmpty()) {
            Questory.LOGGER.error("[Progress] Requirement has null/empty ID! Type={}", requirement.getType());
            return "ERROR_NO_ID_" + requirement.getType();
        }
        return id;
    }
    
    // Reward claiming
    public synchronized void claimReward(String questId, String rewardId) {
        // Adding an already claimed pair is a no-op because the set holds each key once.
        claimedRewards.add(questId + "_" + rewardId);
    }
    
    public synchronized boolean isRewardClaimed(String questId, String rewardId) {
        return claimedRewards.contains(questId + "_" + rewardId);
    }
    
    // Daily quest tracking
    public boolean hasCompletedDaily(String dailyId) {
        // A null or blank ID never counts as completed.
        if (dailyId == null || dailyId.isBlank()) return false;
        // Treat as completed if equals last completed or exists in history
        return dailyId.equals(lastCompletedDailyId) || dailyHistory.containsKey(dailyId);
    }
    
    /**
     * Records the ID as the latest daily and, only on its first completion, stamps the time in the
     * history.
     */
    public synchronized void markDailyCompleted(String dailyId) {
        if (dailyId == null || dailyId.isBlank()) return;
        lastCompletedDailyId = dailyId;
        dailyHistory.putIfAbsent(dailyId, System.currentTimeMillis());
    }

    public String getLastCompletedDailyId() {
        return lastCompletedDailyId;
    }
    
    /**
     * Writes "playerId", "completed", "completionTimes", "progress" and "claimedRewards" every
     * time; "lastCompletedDailyId" and "dailyHistory" are written only when they hold data.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("playerId", playerId.toString());
        
        // Save completed quests
        JsonArray completedArray = new JsonArray();
        for (String questId : completedQuests) {
            completedArray.add(questId);
        }
        json.add("completed", completedArray);
        
        // Save completion times
        JsonObject timesObj = new JsonObject();
        for (Map.Entry<String, Long> entry : questCompletionTimes.entrySet()) {
            timesObj.addProperty(entry.getKey(), entry.getValue());
        }
        json.add("completionTimes", timesObj);
        
        // Save requirement progress (populate nested map under "progress")
        JsonObject progressObj = new JsonObject();
        // Produces a nested object, e.g. quest "q1" with requirement "reqA" at 3 becomes
        // {"q1":{"reqA":3}}.
        for (Map.Entry<String, Map<String, Integer>> questEntry : questRequirementProgress.entrySet()) {
            JsonObject questProgressObj = new JsonObject();
            for (Map.Entry<String, Integer> reqEntry : questEntry.getValue().entrySet()) {
                questProgressObj.addProperty(reqEntry.getKey(), reqEntry.getValue());
            }
            progressObj.add(questEntry.getKey(), questProgressObj);
        }
        json.add("progress", progressObj);
        
        // Save claimed rewards
        JsonArray claimedArray = new JsonArray();
        for (String rewardKey : claimedRewards) {
            claimedArray.add(rewardKey);
        }
        json.add("claimedRewards", claimedArray);

        // Save daily progress
        if (lastCompletedDailyId != null && !lastCompletedDailyId.isBlank()) {
            json.addProperty("lastCompletedDailyId", lastCompletedDailyId);
        }
        // An empty history writes no "dailyHistory" key, and fromJson then leaves the map empty.
        if (dailyHistory != null && !dailyHistory.isEmpty()) {
            JsonObject hist = new JsonObject();
            for (Map.Entry<String, Long> e : dailyHistory.entrySet()) {
                hist.addProperty(e.getKey(), e.getValue());
            }
            json.add("dailyHistory", hist);
        }
        
        return json;
    }
    
    /**
     * Only "playerId" is required; it must parse as a UUID. Each other section is optional and
     * leaves its collection empty when absent.
     */
    public static QuestProgress fromJson(JsonObject json) {
        UUID playerId = UUID.fromString(json.get("playerId").getAsString());
        QuestProgress progress = new QuestProgress(playerId);
        
        if (json.has("completed")) {
            JsonArray completedArray = json.getAsJsonArray("completed");
            for (JsonElement element : completedArray) {
                // Fills the fields directly instead of calling completeQuest, so saved completion
                // times are not replaced by the load time.
                progress.completedQuests.add(element.getAsString());
            }
        }
        
        if (json.has("completionTimes")) {
            JsonObject timesObj = json.getAsJsonObject("completionTimes");
            for (Map.Entry<String, JsonElement> entry : timesObj.entrySet()) {
                progress.questCompletionTimes.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }
        
        if (json.has("progress")) {
            JsonObject progressObj = json.getAsJsonObject("progress");
            for (Map.Entry<String, JsonElement> questEntry : progressObj.entrySet()) {
                String questId = questEntry.getKey();
                JsonObject questProgressObj = questEntry.getValue().getAsJsonObject();
                
                Map<String, Integer> questProgress = new HashMap<>();
                for (Map.Entry<String, JsonElement> reqEntry : questProgressObj.entrySet()) {
                    // Counters are read back as ints, matching the Integer values toJson wrote.
                    questProgress.put(reqEntry.getKey(), reqEntry.getValue().getAsInt());
                }
                progress.questRequirementProgress.put(questId, questProgress);
            }
        }
        
        // Load claimed rewards
        if (json.has("claimedRewards")) {
            JsonArray claimedArray = json.getAsJsonArray("claimedRewards");
            for (JsonElement element : claimedArray) {
                progress.claimedRewards.add(element.getAsString());
            }
        }

        // Load daily progress
        if (json.has("lastCompletedDailyId")) {
            // Restores the latest daily ID; when the key is absent the empty default stays.
            progress.lastCompletedDailyId = json.get("lastCompletedDailyId").getAsString();
        }
        if (json.has("dailyHistory")) {
            JsonObject hist = json.getAsJsonObject("dailyHistory");
            for (Map.Entry<String, JsonElement> entry : hist.entrySet()) {
                progress.dailyHistory.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }
        
        return progress;
    }
}
