/*
 * Static facade that passes type registration to RequirementRegistry and RewardRegistry. Quest
 * queries, progress tracking and completion go to the QuestManager singleton. Each string-id and
 * namespaced-id overload lands in the matching registry overload, where the id is normalized.
 * onDataReload reloads config, then quests, then saves team data. The other lifecycle callbacks
 * only log or do nothing.
 */
package org.braretec.questory.api;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.braretec.questory.Questory;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;

/**
 * Questory 公共 API 统一入口
 *
 * <p>提供类型注册、任务查询、进度追踪等核心功能。
 */
public class QuestoryAPI {

  // ==================== 需求类型注册 ====================

  /** 注册自定义需求类型（字符串ID） */
  public static void registerRequirementType(String type, RequirementFactory factory) {
    RequirementRegistry.register(type, factory);
  }

  /** 注册自定义需求类型（命名空间ID） */
  public static void registerRequirementType(
      net.minecraft.class_2960 id, RequirementFactory factory) {
    // The registry turns the id into its string form and then treats it like the string overload.
    RequirementRegistry.register(id, factory);
  }

  /** 注册需求类型的编解码器 */
  public static void registerRequirementType(
      net.minecraft.class_2960 id, org.braretec.questory.api.serialization.RequirementCodec<?> codec) {
    // Codecs are stored apart from factories; when a type has both, the registry's create uses the
    // codec.
    RequirementRegistry.register(id, codec);
  }

  // ==================== 奖励类型注册 ====================

  /** 注册自定义奖励类型（字符串ID） */
  public static void registerRewardType(String type, RewardFactory factory) {
    RewardRegistry.register(type, factory);
  }

  /** 注册自定义奖励类型（命名空间ID） */
  public static void registerRewardType(net.minecraft.class_2960 id, RewardFactory factory) {
    RewardRegistry.register(id, factory);
  }

  /** 注册奖励类型的编解码器 */
  public static void registerRewardType(
      net.minecraft.class_2960 id, org.braretec.questory.api.serialization.RewardCodec<?> codec) {
    RewardRegistry.register(id, codec);
  }

  // ==================== 任务管理 ====================

  /** 根据ID获取任务 */
  public static Quest getQuest(String questId) {
    return QuestManager.getInstance().getQuest(questId);
  }

  /** 获取所有任务 */
  public static Collection<Quest> getAllQuests() {
    return QuestManager.getInstance().getAllQuests();
  }

  /** 获取玩家的任务进度 */
  public static QuestProgress getPlayerProgress(UUID playerId) {
    return QuestManager.getInstance().getProgress(playerId);
  }

  /** 检查任务是否已完成 */
  public static boolean hasCompletedQuest(UUID playerId, String questId) {
    QuestProgress progress = getPlayerProgress(playerId);
    // A null progress counts as not completed instead of throwing.
    return progress != null && progress.isQuestCompleted(questId);
  }

  /** 追踪自定义进度 */
  public static void trackCustomProgress(
      UUID playerId, String questId, String requirementId, int amount) {
    QuestManager.getInstance().trackCustomProgress(playerId, questId, requirementId, amount);
  }

  /** 完成任务 */
  public static boolean completeQuest(net.minecraft.class_3222 player, String questId) {
    // Takes the server player object rather than a UUID and returns QuestManager's result
    // unchanged.
    return QuestManager.getInstance().completeQuest(player, questId);
  }

  /** 获取玩家可见的任务列表 */
  public static List<Quest> getVisibleQuests(UUID playerId) {
    return QuestManager.getInstance().getVisibleQuests(playerId);
  }

  /** 获取玩家当前可完成的任务列表 */
  public static List<Quest> getCompletableQuests(UUID playerId) {
    return QuestManager.getInstance().getCompletableQuests(playerId);
  }

  // ==================== 生命周期事件 ====================

  /** 数据包重载时调用 */
  public static void onDataReload() {
    try {
      // Errors are ignored, including a null ConfigManager before initQuestSystem, so the quest
      // reload below still runs with the config last loaded.
      Questory.getConfigManager().loadConfig();
    } catch (Throwable ignored) {
    }
    QuestManager.getInstance().reload();
    // 将内存中的队伍数据持久化保存
    try {
      org.braretec.questory.config.QuestoryConfig cfg =
          org.braretec.questory.config.QuestoryConfig.getInstance();
      if (cfg.teamSystemEnabled) {
        // Team data is saved only when the team system is enabled; any error here is swallowed and
        // not reported.
        org.braretec.questory.team.TeamManager.getInstance().saveAll();
      }
    } catch (Throwable ignored) {
    }
  }

  /** 普通公共设置时回调（可选扩展） */
  public static void onCommonSetup() {
    // reserved
  }

  /** 服务器启动时回调 */
  public static void onServerStarting() {
    // Only logs; the server reference is stored by Questory.onServerStarting, not here.
    Questory.LOGGER.info("Questify onServerStarting");
  }

  /** 服务器关闭时回调 */
  public static void onServerStopping() {
    Questory.LOGGER.info("Questify onServerStopping");
  }
}
