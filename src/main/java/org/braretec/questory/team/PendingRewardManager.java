/*
 * Keeps rewards owed to players in memory, keyed by player UUID, and mirrors them to
 * teams/pending_rewards.json under the data path. initialize builds the single instance and reads
 * the file; getInstance hands it out afterwards and throws if initialize never ran. Adding,
 * granting, clearing and a cleanup that removes something each rewrite the whole file from the
 * map. Granting takes a player's whole list off the map and hands each reward to the player.
 */
package org.braretec.questory.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.quest.Reward;

/**
 * 待发放奖励管理器
 * 处理离线玩家的团队任务奖励
 */
public class PendingRewardManager {
    private static PendingRewardManager instance;
    /**
     * Values are plain ArrayLists; a player owed nothing normally has no key, since loading skips
     * empty lists and cleanup removes emptied ones.
     */
    private final Map<UUID, List<PendingReward>> pendingRewards;
    private final Path storagePath;
    private final Gson gson;

    private PendingRewardManager(Path dataPath) {
        this.pendingRewards = new ConcurrentHashMap<>();
        this.storagePath = dataPath.resolve("teams").resolve("pending_rewards.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();

        // The teams folder is created here so later writes have a parent directory; a failure is
        // only logged.
        try {
            Files.createDirectories(storagePath.getParent());
        } catch (IOException e) {
            System.err.println("[Questory] Failed to create pending rewards directory: " + e.getMessage());
        }

        // 加载待发放奖励
        loadPendingRewards();
    }

    public static void initialize(Path dataPath) {
        // A second call is ignored, even with a different path, so the first path stays in use.
        if (instance == null) {
            instance = new PendingRewardManager(dataPath);
        }
    }

    public static PendingRewardManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PendingRewardManager not initialized!");
        }
        return instance;
    }

    /**
     * 添加待发放奖励
     */
    public void addPendingReward(UUID playerId, String questId, String questTitle, Reward reward) {
        pendingRewards.computeIfAbsent(playerId, k -> new ArrayList<>())
            .add(new PendingReward(playerId, questId, questTitle, reward));
        savePendingRewards();
        System.out.println("[Questory] Added pending reward for offline player: " + playerId);
    }

    /**
     * 获取玩家的所有待发放奖励
     */
    public List<PendingReward> getPendingRewards(UUID playerId) {
        // Returns a copy, so callers can change the list without touching the stored one.
        return new ArrayList<>(pendingRewards.getOrDefault(playerId, Collections.emptyList()));
    }

    /**
     * 检查玩家是否有待发放奖励
     */
    public boolean hasPendingRewards(UUID playerId) {
        List<PendingReward> rewards = pendingRewards.get(playerId);
        return rewards != null && !rewards.isEmpty();
    }

    /**
     * 发放玩家的所有待发放奖励
     * @return 发放的奖励数量
     */
    public int grantPendingRewards(class_3222 player) {
        // The list is removed before anything is granted, so a second call for the same player
        // finds nothing and returns 0.
        List<PendingReward> rewards = pendingRewards.remove(player.method_5667());
        if (rewards == null || rewards.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (PendingReward pending : rewards) {
            // A reward whose grant throws is logged and left out of count; since the list is
            // already off the map, the save below no longer holds it.
            try {
                pending.getReward().grant(player);
                count++;
                player.method_43496(class_2561.method_43470(
                    "§6[Questory] §eReceived reward from team quest: §f" + pending.getQuestTitle()));
            } catch (Exception e) {
                System.err.println("[Questory] Error granting pending reward: " + e.getMessage());
            }
        }

        // Runs after granting so the file drops the removed list; with two rewards where the
        // second throws, the method returns 1.
        savePendingRewards();
        System.out.println("[Questory] Granted " + count + " pending rewards to: " + player.method_5477().getString());
        return count;
    }

    /**
     * 清除玩家的所有待发放奖励（不发放）
     */
    public void clearPendingRewards(UUID playerId) {
        pendingRewards.remove(playerId);
        savePendingRewards();
    }

    /**
     * 获取待发放奖励总数
     */
    public int getPendingRewardCount(UUID playerId) {
        List<PendingReward> rewards = pendingRewards.get(playerId);
        return rewards != null ? rewards.size() : 0;
    }

    /**
     * 加载待发放奖励
     */
    private void loadPendingRewards() {
        if (!Files.exists(storagePath)) {
            return;
        }

        // Expects an object whose keys are player UUID strings and whose values are arrays of
        // PendingReward objects.
        try (Reader reader = Files.newBufferedReader(storagePath)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                UUID playerId = UUID.fromString(entry.getKey());
                JsonArray rewardsArray = entry.getValue().getAsJsonArray();
                
                List<PendingReward> rewards = new ArrayList<>();
                for (JsonElement element : rewardsArray) {
                    // One unreadable reward is skipped; a bad UUID key or a non-array value throws
                    // to the outer catch, which stops at that player but keeps the players already
                    // put.
                    try {
                        rewards.add(PendingReward.fromJson(element.getAsJsonObject()));
                    } catch (Exception e) {
                        System.err.println("[Questory] Error loading pending reward: " + e.getMessage());
                    }
                }
                
                if (!rewards.isEmpty()) {
                    pendingRewards.put(playerId, rewards);
                }
            }

            System.out.println("[Questory] Loaded pending rewards for " + pendingRewards.size() + " players");
        } catch (Exception e) {
            System.err.println("[Questory] Failed to load pending rewards: " + e.getMessage());
        }
    }

    /**
     * 保存待发放奖励
     */
    private void savePendingRewards() {
        try {
            JsonObject json = new JsonObject();
            
            for (Map.Entry<UUID, List<PendingReward>> entry : pendingRewards.entrySet()) {
                JsonArray rewardsArray = new JsonArray();
                for (PendingReward reward : entry.getValue()) {
                    rewardsArray.add(reward.toJson());
                }
                json.add(entry.getKey().toString(), rewardsArray);
            }

            // The file is rewritten in full; only IOException is caught, and a failed write is
            // just logged, leaving memory ahead of the file.
            try (Writer writer = Files.newBufferedWriter(storagePath)) {
                gson.toJson(json, writer);
            }
        } catch (IOException e) {
            System.err.println("[Questory] Failed to save pending rewards: " + e.getMessage());
        }
    }

    /**
     * 清理过期的待发放奖励（超过30天）
     */
    public void cleanupOldRewards() {
        // 30 days is 2,592,000,000 ms; a reward stamped 31 days ago falls before the cutoff and is
        // removed, while one stamped 29 days ago stays.
        long cutoffTime = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000); // 30 days
        boolean changed = false;

        // Removing keys while iterating is allowed because ConcurrentHashMap's entry iterator does
        // not throw ConcurrentModificationException.
        for (Map.Entry<UUID, List<PendingReward>> entry : pendingRewards.entrySet()) {
            List<PendingReward> rewards = entry.getValue();
            int beforeSize = rewards.size();
            rewards.removeIf(reward -> reward.getTimestamp() < cutoffTime);
            if (rewards.size() < beforeSize) {
                changed = true;
                System.out.println("[Questory] Cleaned up " + (beforeSize - rewards.size()) + 
                    " old pending rewards for player: " + entry.getKey());
            }

            // 移除空列表
            if (rewards.isEmpty()) {
                // Dropping a list that was already empty does not set changed, so that removal
                // alone is not saved.
                pendingRewards.remove(entry.getKey());
            }
        }

        if (changed) {
            savePendingRewards();
        }
    }
}
