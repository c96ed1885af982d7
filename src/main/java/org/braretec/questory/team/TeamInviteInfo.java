/*
 * Holds a fixed snapshot of a team for an invitation: team id and name, the owner's name as a
 * string and a member count. The values are set once in the constructor and round-trip through a
 * JsonObject with matching keys.
 */
package org.braretec.questory.team;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * 队伍邀请信息类
 */
public class TeamInviteInfo {
    private final UUID teamId;
    private final String teamName;
    private final String ownerName;
    private final int memberCount;

    public TeamInviteInfo(UUID teamId, String teamName, String ownerName, int memberCount) {
        this.teamId = teamId;
        this.teamName = teamName;
        this.ownerName = ownerName;
        this.memberCount = memberCount;
    }

    public UUID getTeamId() { return teamId; }
    public String getTeamName() { return teamName; }
    public String getOwnerName() { return ownerName; }
    public int getMemberCount() { return memberCount; }

    /**
     * 序列化为JSON
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("teamId", teamId.toString());
        json.addProperty("teamName", teamName);
        json.addProperty("ownerName", ownerName);
        json.addProperty("memberCount", memberCount);
        return json;
    }

    /**
     * 从JSON反序列化
     */
    public static TeamInviteInfo fromJson(JsonObject json) {
        // All four keys are required; Gson's get returns null for a missing one, so the following
        // getAs call throws NullPointerException.
        UUID teamId = UUID.fromString(json.get("teamId").getAsString());
        String teamName = json.get("teamName").getAsString();
        String ownerName = json.get("ownerName").getAsString();
        int memberCount = json.get("memberCount").getAsInt();

        return new TeamInviteInfo(teamId, teamName, ownerName, memberCount);
    }
}
