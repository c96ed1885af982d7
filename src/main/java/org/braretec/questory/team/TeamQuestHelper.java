package org.braretec.questory.team;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

import org.braretec.questory.api.events.TeamEventBus;
import org.braretec.questory.api.events.TeamQuestCompletedEvent;
import org.braretec.questory.events.QuestNotifications;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.ItemReward;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.XpLevelsReward;
import org.braretec.questory.quest.XpReward;

/**
 * Helper class for team quest mechanics
 */
public class TeamQuestHelper {

    /**
     * Get appropriate quest progress based on player's team status
     */
    public static QuestProgress getQuestProgress(UUID playerId, Quest quest) {
        if (quest.getTeamSettings() == null || !quest.getTeamSettings().isTeamEnabled()) {
            // Non-team quest, use individual progress
            return QuestManager.getInstance().getProgress(playerId);
        }

        // Check if player is in a team
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(playerId);
        if (teamId == null) {
            // Player not in team
            if (!quest.getTeamSettings().isAllowSoloCompletion()) {
                return null; // Can't do this quest without team
            }
            return QuestManager.getInstance().getProgress(playerId);
        }

        // Team quest with team
        TeamProgressMode mode = quest.getTeamSettings().getProgressMode();
        if (mode == TeamProgressMode.INDIVIDUAL) {
            // Each member has own progress
            return QuestManager.getInstance().getProgress(playerId);
        } else {
            // Shared team progress
            return TeamManager.getInstance().getTeamProgress(teamId, quest.getId());
        }
    }

    /**
     * Track progress for team quest
     */
    public static void trackTeamProgress(UUID playerId, Quest quest, Requirement requirement, int amount) {
        if (quest.getTeamSettings() == null || !quest.getTeamSettings().isTeamEnabled()) {
            return; // Not a team quest
        }

        // Players with no team get nothing tracked here, even if solo completion is allowed; solo
        // progress has to be recorded by the caller.
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(playerId);
        if (teamId == null) {
            return; // Player not in team
        }

        TeamProgressMode mode = quest.getTeamSettings().getProgressMode();

        switch (mode) {
            case SHARED:
                // Add progress to shared team progress
                QuestProgress progress = TeamManager.getInstance().getTeamProgress(teamId, quest.getId());
                if (progress != null) {
                    progress.addRequirementProgress(quest.getId(), requirement, amount);
                    // Team progress is saved on every increment, while the individual branches
                    // below leave saving to QuestManager.
                    TeamManager.getInstance().saveTeamProgress(teamId);
                }
                break;

            case INDIVIDUAL:
                // Each member has their own progress, track individually
                QuestProgress individualProgress = QuestManager.getInstance().getProgress(playerId);
                individualProgress.addRequirementProgress(quest.getId(), requirement, amount);
                break;

            case COMBINED:
                // Add progress to the combined team progress
                QuestProgress combinedProgress = TeamManager.getInstance().getTeamProgress(teamId, quest.getId());
                if (combinedProgress != null) {
                    combinedProgress.addRequirementProgress(quest.getId(), requirement, amount);
                    TeamManager.getInstance().saveTeamProgress(teamId);
                }
                break;

            case PARALLEL:
                // Each member tracks their own progress
                QuestProgress parallelProgress = QuestManager.getInstance().getProgress(playerId);
                parallelProgress.addRequirementProgress(quest.getId(), requirement, amount);
                break;
        }
    }

    /**
     * Check if team can complete quest based on team mode
     */
    public static boolean canTeamCompleteQuest(UUID teamId, Quest quest) {
        TeamQuestSettings settings = quest.getTeamSettings();
        if (settings == null || !settings.isTeamEnabled()) {
            return false;
        }

        // The team size check uses the provider's members, so offline members count toward the
        // minimum and maximum.
        Set<UUID> members = TeamManager.getInstance().getTeamMembers(teamId);

        // Check team size
        if (members.size() < settings.getMinTeamSize() || members.size() > settings.getMaxTeamSize()) {
            return false;
        }

        TeamProgressMode mode = settings.getProgressMode();

        switch (mode) {
            case SHARED:
            case COMBINED:
                // Team progress must meet requirements
                QuestProgress teamProgress = TeamManager.getInstance().getTeamProgress(teamId, quest.getId());
                return teamProgress != null && quest.canComplete(teamProgress);

            case INDIVIDUAL:
                // At least one member must complete
                for (UUID memberId : members) {
                    QuestProgress memberProgress = QuestManager.getInstance().getProgress(memberId);
                    // Uses each member's whole personal progress, so the requirement counts are
                    // checked per member and never summed across the team.
                    if (quest.canComplete(memberProgress)) {
                        return true;
                    }
                }
                return false;

            case PARALLEL:
                // All members must complete
                for (UUID memberId : members) {
                    QuestProgress memberProgress = QuestManager.getInstance().getProgress(memberId);
                    if (!quest.canComplete(memberProgress)) {
                        return false;
                    }
                }
                return true;
        }

        // Reached only if a new TeamProgressMode constant is added without a case here.
        return false;
    }

    /**
     * Distribute rewards to team
     */
    public static void distributeTeamRewards(class_3222 completer, Quest quest, Set<class_3222> onlineMembers) {
        TeamQuestSettings settings = quest.getTeamSettings();
        if (settings == null || !settings.isTeamEnabled()) {
            // Non-team quest, grant to completer only
            for (Reward reward : quest.getRewards()) {
                reward.grant(completer);
            }
            return;
        }

        TeamRewardMode rewardMode = settings.getRewardMode();

        switch (rewardMode) {
            case COMPLETER_ONLY:
                // Only completer gets rewards
                for (Reward reward : quest.getRewards()) {
                    reward.grant(completer);
                }
                break;

            case SHARED:
                // All online team members get full rewards
                for (class_3222 member : onlineMembers) {
                    for (Reward reward : quest.getRewards()) {
                        reward.grant(member);
                    }
                }
                break;

            case DISTRIBUTED:
                // Atribuições apenas para ONLINE; pendências para OFFLINE
                UUID teamId = TeamManager.getInstance().getPlayerTeamId(completer.method_5667());
                if (teamId != null) {
                    Set<UUID> allMembers = TeamManager.getInstance().getTeamMembers(teamId);
                    int memberCount = allMembers.size();
                    for (UUID memberId : allMembers) {
                        // Returns null for members who are not connected to this server; those
                        // members get a pending reward instead.
                        class_3222 memberPlayer = completer.method_5682().method_3760().method_14602(memberId);
                        for (Reward reward : quest.getRewards()) {
                            Reward distributedReward = createDistributedReward(reward, memberCount);
                            if (memberPlayer != null) {
                                distributedReward.grant(memberPlayer);
                            } else {
                                try {
                                    PendingRewardManager.getInstance()
                                            .addPendingReward(memberId, quest.getId(), quest.getTitle(), distributedReward);
                                } catch (Throwable t) {
                                    System.err.println("[Questory] Error adding pending reward: " + t.getMessage());
                                }
                            }
                        }
                    }
                }
                break;

            case ALL_MEMBERS:
                // Online recebem direto; offline recebem pendências com as mesmas recompensas
                UUID allTeamId = TeamManager.getInstance().getPlayerTeamId(completer.method_5667());
                if (allTeamId != null) {
                    Set<UUID> allMembers = TeamManager.getInstance().getTeamMembers(allTeamId);
                    for (UUID memberId : allMembers) {
                        class_3222 memberPlayer = completer.method_5682().method_3760().method_14602(memberId);
                        for (Reward reward : quest.getRewards()) {
                            if (memberPlayer != null) {
                                reward.grant(memberPlayer);
                            } else {
                                try {
                                    PendingRewardManager.getInstance()
                                            .addPendingReward(memberId, quest.getId(), quest.getTitle(), reward);
                                } catch (Throwable t) {
                                    System.err.println("[Questory] Error adding pending reward: " + t.getMessage());
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Create a distributed version of a reward (divide by member count)
     */
    private static Reward createDistributedReward(Reward original, int memberCount) {
        // One member gets the reward unchanged. memberCount is at least 1 here because the
        // completer's team is non-empty.
        if (memberCount <= 1) {
            return original; // No division needed
        }

        if (original instanceof ItemReward itemReward) {
            // Divide item count among members
            ItemReward distributed = new ItemReward(
                itemReward.getItem(),
                Math.max(1, itemReward.getCount() / memberCount)
            );
            // NBT is copied so split item stacks match the original apart from the count.
            distributed.setNbt(itemReward.getNbt());
            return distributed;
        }

        if (original instanceof XpReward xpReward) {
            // Divide XP among members
            return new XpReward(Math.max(1, xpReward.getAmount() / memberCount));
        }

        if (original instanceof XpLevelsReward xpLevelsReward) {
            // Divide XP levels among members
            return new XpLevelsReward(Math.max(1, xpLevelsReward.getLevels() / memberCount));
        }

        // For other reward types, return original
        return original;
    }

    /**
     * Get online team members
     */
    public static Set<class_3222> getOnlineTeamMembers(class_3222 player, UUID teamId) {
        Set<class_3222> onlineMembers = new HashSet<>();
        Set<UUID> memberIds = TeamManager.getInstance().getTeamMembers(teamId);

        for (UUID memberId : memberIds) {
            class_3222 member = player.method_5682().method_3760().method_14602(memberId);
            if (member != null) {
                onlineMembers.add(member);
            }
        }

        return onlineMembers;
    }

    /**
     * Complete team quest and distribute rewards
     */
    public static boolean completeTeamQuest(class_3222 player, Quest quest) {
        UUID playerId = player.method_5667();
        UUID teamId = TeamManager.getInstance().getPlayerTeamId(playerId);

        if (teamId == null) {
            return false; // Player not in team
        }

        TeamQuestSettings settings = quest.getTeamSettings();
        if (settings == null || !settings.isTeamEnabled()) {
            return false; // Not a team quest
        }

        // Check if team can complete
        if (!canTeamCompleteQuest(teamId, quest)) {
            return false;
        }

        // Get online members
        Set<class_3222> onlineMembers = getOnlineTeamMembers(player, teamId);

        // If requireAllOnline, ensure all team members are online
        if (settings.isRequireAllOnline()) {
            Set<UUID> allMembers = TeamManager.getInstance().getTeamMembers(teamId);
            // Compares counts only. A team member online under a different server instance would
            // still not be found by this server's player list.
            if (onlineMembers.size() < allMembers.size()) {
                return false; // Not all members online
            }
        }

        // Mark quest as completed for all relevant players
        TeamProgressMode mode = settings.getProgressMode();
        // Team completion is not repeated: a quest already completed in the team's progress
        // (SHARED/COMBINED) or the completer's own is not completed or rewarded again.
        QuestProgress done = mode == TeamProgressMode.SHARED || mode == TeamProgressMode.COMBINED
                ? TeamManager.getInstance().getTeamProgress(teamId, quest.getId())
                : QuestManager.getInstance().getProgress(playerId);
        if (done != null && done.isQuestCompleted(quest.getId())) return false;
        // Completion is recorded before rewards are granted.
        if (mode == TeamProgressMode.SHARED || mode == TeamProgressMode.COMBINED) {
            // Mark in shared progress
            QuestProgress teamProgress = TeamManager.getInstance().getTeamProgress(teamId, quest.getId());
            if (teamProgress != null && !teamProgress.isQuestCompleted(quest.getId())) {
                teamProgress.completeQuest(quest.getId());
                TeamManager.getInstance().saveTeamProgress(teamId);
            }
        } else {
            // Mark in each member's individual progress
            for (UUID memberId : TeamManager.getInstance().getTeamMembers(teamId)) {
                // The progress of offline members is changed too; saving is left to QuestManager.
                QuestProgress memberProgress = QuestManager.getInstance().getProgress(memberId);
                if (!memberProgress.isQuestCompleted(quest.getId())) {
                    memberProgress.completeQuest(quest.getId());
                }
            }
        }

        // Distribute rewards
        distributeTeamRewards(player, quest, onlineMembers);

        // Notify team members
        for (class_3222 member : onlineMembers) {
            QuestNotifications.notifyQuestClaimed(member, quest);
        }

        // Fire team quest completed event
        try {
            Set<UUID> allMembers = TeamManager.getInstance().getTeamMembers(teamId);
            TeamQuestCompletedEvent event = new TeamQuestCompletedEvent(
                teamId,
                quest,
                player,
                allMembers
            );
            TeamEventBus.post(event);
        } catch (Throwable t) {
            System.err.println("[Questory] Error firing TeamQuestCompletedEvent: " + t.getMessage());
        }

        return true;
    }
}
