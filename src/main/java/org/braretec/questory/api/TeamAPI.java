/*
 * Public facade for teams. Most methods pass straight to the TeamManager singleton, which
 * Questory.initQuestSystem initializes only when the team system is enabled in config. Team
 * settings for a quest are read from, and written onto, the Quest object held by QuestManager;
 * writing also registers the quest again. canTeamCompleteQuest joins the two sides: it looks up
 * the quest and the team's progress, then asks the quest whether that progress completes it.
 */
package org.braretec.questory.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.team.ITeamProvider;
import org.braretec.questory.team.QuestTeam;
import org.braretec.questory.team.TeamManager;
import org.braretec.questory.team.TeamQuestSettings;

public class TeamAPI {

  /** 注册外部团队提供者 */
  public static void registerTeamProvider(ITeamProvider provider) {
    // Registration only adds the provider; TeamManager decides which provider is active, and
    // setActiveProvider can change it.
    TeamManager.getInstance().registerProvider(provider);
  }

  /** 获取当前活跃团队提供者 */
  public static ITeamProvider getActiveProvider() {
    return TeamManager.getInstance().getActiveProvider();
  }

  /** 获取所有注册的团队提供者 */
  public static List<ITeamProvider> getProviders() {
    return TeamManager.getInstance().getProviders();
  }

  /** 设置活跃提供者 */
  public static boolean setActiveProvider(ITeamProvider provider) {
    return TeamManager.getInstance().setActiveProvider(provider);
  }

  /** 获取玩家所在的团队ID */
  public static UUID getPlayerTeamId(UUID playerId) {
    return TeamManager.getInstance().getPlayerTeamId(playerId);
  }

  /** 获取团队的成员 */
  public static Set<UUID> getTeamMembers(UUID teamId) {
    return TeamManager.getInstance().getTeamMembers(teamId);
  }

  /** 获取团队名称 */
  public static String getTeamName(UUID teamId) {
    return TeamManager.getInstance().getTeamName(teamId);
  }

  /** 检查玩家是否在团队中 */
  public static boolean isInTeam(UUID playerId) {
    return TeamManager.getInstance().isInTeam(playerId);
  }

  /** 检查玩家是否是团队的所有者 */
  public static boolean isTeamOwner(UUID playerId, UUID teamId) {
    return TeamManager.getInstance().isTeamOwner(playerId, teamId);
  }

  /** 创建新团队 */
  public static QuestTeam createTeam(String name, UUID owner) {
    return TeamManager.getInstance().createTeam(name, owner);
  }

  /** 删除团队 */
  public static boolean deleteTeam(UUID teamId) {
    return TeamManager.getInstance().deleteTeam(teamId);
  }

  /** 邀请玩家 */
  public static boolean invitePlayer(UUID teamId, UUID playerId) {
    return TeamManager.getInstance().invitePlayer(teamId, playerId);
  }

  /** 接受邀请 */
  public static boolean acceptInvite(UUID playerId, UUID teamId) {
    // Takes the player first and the team second, the reverse of invitePlayer.
    return TeamManager.getInstance().acceptInvite(playerId, teamId);
  }

  /** 拒绝邀请 */
  public static boolean declineInvite(UUID playerId, UUID teamId) {
    return TeamManager.getInstance().declineInvite(playerId, teamId);
  }

  /** 离开团队 */
  public static boolean leaveTeam(UUID playerId) {
    return TeamManager.getInstance().leaveTeam(playerId);
  }

  /** 踢出玩家 */
  public static boolean kickPlayer(UUID teamId, UUID playerId, UUID kickerId) {
    // Argument order is the team, then the player being kicked, then the player doing the kick.
    return TeamManager.getInstance().kickPlayer(teamId, playerId, kickerId);
  }

  /** 获取玩家的待处理邀请 */
  public static Set<UUID> getPendingInvites(UUID playerId) {
    return TeamManager.getInstance().getPendingInvites(playerId);
  }

  /** 获取所有团队 */
  public static Collection<QuestTeam> getAllTeams() {
    return TeamManager.getInstance().getAllTeams();
  }

  /** 设置任务的团队设置 */
  public static void setQuestTeamSettings(String questId, TeamQuestSettings settings) {
    Quest quest = QuestManager.getInstance().getQuest(questId);
    // An unknown quest id is ignored without any error.
    if (quest != null) {
      quest.setTeamSettings(settings);
      // The quest is registered again after its settings change, which hands the updated quest
      // back to QuestManager by the same path as QuestRegistryApi.register.
      QuestManager.getInstance().registerQuest(quest);
    }
  }

  /** 获取任务的团队设置 */
  public static TeamQuestSettings getQuestTeamSettings(String questId) {
    Quest quest = QuestManager.getInstance().getQuest(questId);
    // Returns null for an unknown quest id.
    return quest != null ? quest.getTeamSettings() : null;
  }

  /** 获取团队进度 */
  public static QuestProgress getTeamProgress(UUID teamId, String questId) {
    return TeamManager.getInstance().getTeamProgress(teamId, questId);
  }

  /**
   * 检查团队是否可以完成任务
   *
   * @param teamId 团队ID
   * @param questId 任务ID
   * @return 如果团队可以完成任务返回true
   */
  public static boolean canTeamCompleteQuest(UUID teamId, String questId) {
    Quest quest = QuestManager.getInstance().getQuest(questId);
    // An unknown quest gives false instead of an exception.
    if (quest == null) return false;

    QuestProgress progress = getTeamProgress(teamId, questId);
    // A team with no progress recorded for this quest also gives false.
    if (progress == null) return false;

    return quest.canComplete(progress);
  }

  /**
   * 检查任务是否启用了团队任务
   *
   * @param questId 任务ID
   * @return 如果任务支持团队任务返回true
   */
  public static boolean isTeamQuestEnabled(String questId) {
    TeamQuestSettings settings = getQuestTeamSettings(questId);
    // A quest with no settings counts as not team-enabled.
    return settings != null && settings.isTeamEnabled();
  }
}
