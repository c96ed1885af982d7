/*
 * Holds one quest's team settings: progress and reward modes, an all-online requirement, solo
 * completion, team size bounds and an enabled flag. The constructor seeds values from the global
 * config and falls back to fixed values if that fails. fromJson starts from those defaults and
 * overwrites only the keys present. toJson writes only teamEnabled when teams are off, so reading
 * back a disabled object restores the other fields from defaults rather than from earlier values.
 */
package org.braretec.questory.team;

import com.google.gson.JsonObject;

import org.braretec.questory.config.QuestoryConfig;

/**
 * Per-quest team settings configuration.
 * Defines how team progress and rewards are handled for this quest.
 */
public class TeamQuestSettings {
    private TeamProgressMode progressMode;
    private TeamRewardMode rewardMode;
    private boolean requireAllOnline;
    private boolean allowSoloCompletion;
    private int minTeamSize;
    private int maxTeamSize;
    private boolean teamEnabled;

    /**
     * Default constructor using global config defaults.
     */
    public TeamQuestSettings() {
        // Load defaults from QuestoryConfig
        try {
            // Any Throwable in this block, such as a failing getInstance or an unknown enum name
            // from valueOf, sends the catch branch to overwrite all four fields. Values assigned
            // before the failure are therefore not kept.
            QuestoryConfig config = QuestoryConfig.getInstance();
            this.progressMode = TeamProgressMode.valueOf(config.teamDefaultProgressMode);
            this.rewardMode = TeamRewardMode.valueOf(config.teamDefaultRewardMode);
            this.requireAllOnline = config.teamRequireAllOnlineDefault;
            this.maxTeamSize = config.teamMaxSize;
        } catch (Throwable e) {
            // Config not available or invalid, use hardcoded defaults
            this.progressMode = TeamProgressMode.SHARED;
            this.rewardMode = TeamRewardMode.SHARED;
            this.requireAllOnline = false;
            this.maxTeamSize = 10;
        }
        // These three are set the same way on both paths and are not read from config, so a new
        // object always starts with teams disabled.
        this.allowSoloCompletion = true;
        this.minTeamSize = 1;
        this.teamEnabled = false;
    }

    public TeamProgressMode getProgressMode() {
        return progressMode;
    }

    public TeamRewardMode getRewardMode() {
        return rewardMode;
    }

    public boolean isRequireAllOnline() {
        return requireAllOnline;
    }

    public boolean isAllowSoloCompletion() {
        return allowSoloCompletion;
    }

    public int getMinTeamSize() {
        return minTeamSize;
    }

    public int getMaxTeamSize() {
        return maxTeamSize;
    }

    public boolean isTeamEnabled() {
        return teamEnabled;
    }

    public void setProgressMode(TeamProgressMode progressMode) {
        this.progressMode = progressMode;
    }

    public void setRewardMode(TeamRewardMode rewardMode) {
        this.rewardMode = rewardMode;
    }

    public void setRequireAllOnline(boolean requireAllOnline) {
        this.requireAllOnline = requireAllOnline;
    }

    public void setAllowSoloCompletion(boolean allowSoloCompletion) {
        this.allowSoloCompletion = allowSoloCompletion;
    }

    public void setMinTeamSize(int minTeamSize) {
        // Clamps the value to at least 1; for example, 0 or -5 is stored as 1.
        this.minTeamSize = Math.max(1, minTeamSize);
    }

    public void setMaxTeamSize(int maxTeamSize) {
        // Same floor of 1 as the minimum; for example, 0 becomes 1.
        this.maxTeamSize = Math.max(1, maxTeamSize);
    }

    public void setTeamEnabled(boolean teamEnabled) {
        this.teamEnabled = teamEnabled;
    }

    /**
     * Serializes this settings object to JSON.
     *
     * @return JSON representation
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("teamEnabled", teamEnabled);

        // Mode, flag and size keys are written only for enabled teams, so a reader of disabled
        // output finds just the teamEnabled key.
        if (teamEnabled) {
            json.addProperty("progressMode", progressMode.name());
            json.addProperty("rewardMode", rewardMode.name());
            json.addProperty("requireAllOnline", requireAllOnline);
            json.addProperty("allowSoloCompletion", allowSoloCompletion);
            json.addProperty("minTeamSize", minTeamSize);
            json.addProperty("maxTeamSize", maxTeamSize);
        }

        return json;
    }

    /**
     * Deserializes settings from JSON.
     *
     * @param json The JSON object
     * @return A new TeamQuestSettings instance
     */
    public static TeamQuestSettings fromJson(JsonObject json) {
        // Starting from a constructed object means any key absent from the JSON keeps its
        // config-derived or fixed default.
        TeamQuestSettings settings = new TeamQuestSettings();

        if (json.has("teamEnabled")) {
            settings.teamEnabled = json.get("teamEnabled").getAsBoolean();
        }

        // If teamEnabled is missing or false, every other key is ignored even when present.
        if (settings.teamEnabled) {
            if (json.has("progressMode")) {
                try {
                    // An unrecognised name falls back to SHARED, not to the configured default.
                    // Exceptions from the JSON accessors themselves are not caught here and reach
                    // the caller.
                    settings.progressMode = TeamProgressMode.valueOf(json.get("progressMode").getAsString());
                } catch (IllegalArgumentException e) {
                    settings.progressMode = TeamProgressMode.SHARED;
                }
            }

            if (json.has("rewardMode")) {
                try {
                    settings.rewardMode = TeamRewardMode.valueOf(json.get("rewardMode").getAsString());
                } catch (IllegalArgumentException e) {
                    settings.rewardMode = TeamRewardMode.SHARED;
                }
            }

            if (json.has("requireAllOnline")) {
                settings.requireAllOnline = json.get("requireAllOnline").getAsBoolean();
            }

            if (json.has("allowSoloCompletion")) {
                settings.allowSoloCompletion = json.get("allowSoloCompletion").getAsBoolean();
            }

            if (json.has("minTeamSize")) {
                // This direct field assignment skips the Math.max floor used by the setters, so a
                // stored value such as 0 is kept as is.
                settings.minTeamSize = json.get("minTeamSize").getAsInt();
            }

            if (json.has("maxTeamSize")) {
                settings.maxTeamSize = json.get("maxTeamSize").getAsInt();
            }
        }

        return settings;
    }
}
