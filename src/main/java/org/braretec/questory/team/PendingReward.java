/*
 * Holds one reward owed to a player for a team quest, with the quest's id and title and a creation
 * time in milliseconds. It converts to and from a JsonObject so PendingRewardManager can keep it
 * in its file, and the timestamp is what that manager's 30-day cleanup compares against.
 */
package org.braretec.questory.team;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.braretec.questory.quest.Reward;

/**
 * 待发放奖励
 * 用于存储离线玩家的团队任务奖励
 */
public class PendingReward {
    private final UUID playerId;
    private final String questId;
    private final Reward reward;
    /**
     * Not final because fromJson overwrites it after construction.
     */
    private long timestamp;
    private final String questTitle;

    public PendingReward(UUID playerId, String questId, String questTitle, Reward reward) {
        this.playerId = playerId;
        this.questId = questId;
        this.questTitle = questTitle;
        this.reward = reward;
        // The timestamp is taken at construction (fromJson restores the saved one); cleanupOldRewards
        // ages entries by it.
        this.timestamp = System.currentTimeMillis();
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getQuestId() {
        return questId;
    }

    public String getQuestTitle() {
        return questTitle;
    }

    public Reward getReward() {
        return reward;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 序列化为JSON
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("playerId", playerId.toString());
        json.addProperty("questId", questId);
        json.addProperty("questTitle", questTitle);
        json.addProperty("timestamp", timestamp);
        json.add("reward", reward.toJson());
        return json;
    }

    /**
     * 从JSON反序列化
     */
    public static PendingReward fromJson(JsonObject json) {
        // playerId, questId, questTitle and reward must all be present; a missing key makes
        // json.get return null and this line throw, which the manager's loader catches for that
        // one entry.
        UUID playerId = UUID.fromString(json.get("playerId").getAsString());
        String questId = json.get("questId").getAsString();
        String questTitle = json.get("questTitle").getAsString();
        Reward reward = Reward.fromJson(json.getAsJsonObject("reward"));
        
        // The saved "timestamp" replaces the one the constructor stamps, so a reload keeps the 30-day age.
        PendingReward pending = new PendingReward(playerId, questId, questTitle, reward);
        // Without a saved timestamp the entry is dated to load time, so its 30-day window starts
        // over.
        if (json.has("timestamp")) {
            pending.timestamp = json.get("timestamp").getAsLong();
        }
        return pending;
    }
}
