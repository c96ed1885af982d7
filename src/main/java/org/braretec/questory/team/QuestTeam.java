/*
 * Models one team: an id, a name, an owner, a member set, settings, a creation time and a map from
 * quest id to shared QuestProgress. The constructor makes the owner the first member, and
 * removeMember refuses to drop whoever is owner at that moment. The member and progress getters
 * return copies of the collections, so changes go through addMember, removeMember and
 * setSharedProgress. toJson and fromJson round-trip every field, with TeamSettings nested as its
 * own object and each progress entry written by QuestProgress.
 */
package org.braretec.questory.team;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.quest.QuestProgress;

/**
 * 任务队伍数据类 - 管理队伍成员和共享任务进度
 */
public class QuestTeam {
    private final UUID teamId;
    private String teamName;
    private UUID owner;
    private final Set<UUID> members;
    private final Map<String, QuestProgress> sharedProgress; // questId -> progress
    /**
     * Replaced as a whole by fromJson when saved settings exist.
     */
    private TeamSettings settings;
    private long createdTime;

    public QuestTeam(UUID teamId, String teamName, UUID owner) {
        this.teamId = teamId;
        this.teamName = teamName;
        this.owner = owner;
        this.members = new HashSet<>();
        this.members.add(owner);
        this.sharedProgress = new HashMap<>();
        this.settings = new TeamSettings();
        this.createdTime = System.currentTimeMillis();
    }

    public UUID getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public UUID getOwner() {
        return owner;
    }

    public Set<UUID> getMembers() {
        // A fresh HashSet on each call; adding to it does not add a member.
        return new HashSet<>(members);
    }

    public TeamSettings getSettings() {
        return settings;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setTeamName(String name) {
        this.teamName = name;
    }

    public void setOwner(UUID owner) {
        // Changes only the owner field; the new owner counts as a member only if already added
        // through addMember.
        this.owner = owner;
    }

    public boolean addMember(UUID playerId) {
        // Returns false when the player was already a member; the set itself has no size limit.
        return members.add(playerId);
    }

    public boolean removeMember(UUID playerId) {
        // The owner check comes first, so asking to remove the owner returns false and leaves the
        // set unchanged.
        if (playerId.equals(owner)) {
            return false; // 不能移除队长
        }
        return members.remove(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public boolean isOwner(UUID playerId) {
        // Compares from the owner side, so a null playerId yields false instead of throwing.
        return owner.equals(playerId);
    }

    public int getMemberCount() {
        return members.size();
    }

    /**
     * 获取共享任务进度
     */
    public QuestProgress getSharedProgress(String questId) {
        // Null when no progress has been stored for that quest id.
        return sharedProgress.get(questId);
    }

    /**
     * 设置共享任务进度
     */
    public void setSharedProgress(String questId, QuestProgress progress) {
        // Overwrites any earlier progress for the same quest id.
        sharedProgress.put(questId, progress);
    }

    /**
     * 获取所有共享进度
     */
    public Map<String, QuestProgress> getAllSharedProgress() {
        // Copies the map but not the QuestProgress objects, so changing a returned progress
        // changes the team's.
        return new HashMap<>(sharedProgress);
    }

    /**
     * 序列化为JSON
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("teamId", teamId.toString());
        json.addProperty("teamName", teamName);
        json.addProperty("owner", owner.toString());
        json.addProperty("createdTime", createdTime);

        // 成员列表
        JsonArray membersArray = new JsonArray();
        // Members are written in HashSet order, which need not match between runs.
        for (UUID member : members) {
            membersArray.add(member.toString());
        }
        json.add("members", membersArray);

        // 设置
        json.add("settings", settings.toJson());

        // 共享进度
        JsonObject progressObj = new JsonObject();
        for (Map.Entry<String, QuestProgress> entry : sharedProgress.entrySet()) {
            progressObj.add(entry.getKey(), entry.getValue().toJson());
        }
        json.add("sharedProgress", progressObj);

        return json;
    }

    /**
     * 从JSON反序列化
     */
    public static QuestTeam fromJson(JsonObject json) {
        // teamId, teamName and owner are required and a missing key throws; members, settings and
        // sharedProgress are optional, and without members only the owner is a member.
        UUID teamId = UUID.fromString(json.get("teamId").getAsString());
        String teamName = json.get("teamName").getAsString();
        UUID owner = UUID.fromString(json.get("owner").getAsString());

        // The constructor sets a new createdTime, which is replaced by the saved "createdTime" when
        // present.
        QuestTeam team = new QuestTeam(teamId, teamName, owner);
        if (json.has("createdTime")) {
            team.createdTime = json.get("createdTime").getAsLong();
        }

        // 成员
        if (json.has("members")) {
            JsonArray membersArray = json.getAsJsonArray("members");
            // Clearing drops the owner the constructor added, so the saved list alone decides
            // membership; if it leaves the owner out, isMember(owner) is false.
            team.members.clear();
            for (JsonElement element : membersArray) {
                team.members.add(UUID.fromString(element.getAsString()));
            }
        }

        // 设置
        if (json.has("settings")) {
            team.settings = TeamSettings.fromJson(json.getAsJsonObject("settings"));
        }

        // 共享进度
        if (json.has("sharedProgress")) {
            JsonObject progressObj = json.getAsJsonObject("sharedProgress");
            for (Map.Entry<String, JsonElement> entry : progressObj.entrySet()) {
                // Each value must be a JSON object; its key becomes the quest id.
                QuestProgress progress = QuestProgress.fromJson(entry.getValue().getAsJsonObject());
                team.sharedProgress.put(entry.getKey(), progress);
            }
        }

        return team;
    }

    /**
     * 队伍设置类
     */
    public static class TeamSettings {
        /**
         * These defaults apply to a new team and, in fromJson, to any key that is missing or
         * unreadable.
         */
        private TeamProgressMode defaultProgressMode = TeamProgressMode.SHARED;
        private TeamRewardMode defaultRewardMode = TeamRewardMode.SHARED;
        private boolean autoAcceptInvites = false;
        /**
         * Ten by default; setMaxMembers keeps values within 1 to 100.
         */
        private int maxMembers = 10;

        public TeamProgressMode getDefaultProgressMode() {
            return defaultProgressMode;
        }

        public TeamRewardMode getDefaultRewardMode() {
            return defaultRewardMode;
        }

        public boolean isAutoAcceptInvites() {
            return autoAcceptInvites;
        }

        public int getMaxMembers() {
            return maxMembers;
        }

        public void setDefaultProgressMode(TeamProgressMode mode) {
            this.defaultProgressMode = mode;
        }

        public void setDefaultRewardMode(TeamRewardMode mode) {
            this.defaultRewardMode = mode;
        }

        public void setAutoAcceptInvites(boolean auto) {
            this.autoAcceptInvites = auto;
        }

        public void setMaxMembers(int max) {
            // Clamps to 1..100: 0 becomes 1, 250 becomes 100, 7 stays 7.
            this.maxMembers = Math.max(1, Math.min(max, 100));
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            // Enums are stored by name() so fromJson can read them back with valueOf.
            json.addProperty("defaultProgressMode", defaultProgressMode.name());
            json.addProperty("defaultRewardMode", defaultRewardMode.name());
            json.addProperty("autoAcceptInvites", autoAcceptInvites);
            json.addProperty("maxMembers", maxMembers);
            return json;
        }

        public static TeamSettings fromJson(JsonObject json) {
            TeamSettings settings = new TeamSettings();
            if (json.has("defaultProgressMode")) {
                try {
                    // valueOf is case-sensitive; an unknown name throws IllegalArgumentException
                    // and the SHARED default is kept.
                    settings.defaultProgressMode = TeamProgressMode.valueOf(
                        json.get("defaultProgressMode").getAsString());
                } catch (IllegalArgumentException e) {
                    // Use default
                }
            }
            if (json.has("defaultRewardMode")) {
                try {
                    settings.defaultRewardMode = TeamRewardMode.valueOf(
                        json.get("defaultRewardMode").getAsString());
                } catch (IllegalArgumentException e) {
                    // Use default
                }
            }
            if (json.has("autoAcceptInvites")) {
                settings.autoAcceptInvites = json.get("autoAcceptInvites").getAsBoolean();
            }
            if (json.has("maxMembers")) {
                settings.maxMembers = json.get("maxMembers").getAsInt();
            }
            return settings;
        }
    }
}
