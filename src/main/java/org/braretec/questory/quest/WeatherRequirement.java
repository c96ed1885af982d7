/*
 * Defines a quest requirement that names one weather mode. The mode is written to JSON as the
 * lowercase enum name and read back without regard to case. It counts as met when the progress
 * store reports a value above zero for this requirement and quest.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Weather requirement.
 */
public class WeatherRequirement extends Requirement {

    public enum Mode { CLEAR, RAIN, THUNDER }

    private Mode mode;

    public WeatherRequirement(Mode mode) {
        super("weather");
        this.mode = mode;
    }

    public Mode getMode() { return mode; }

    @Override public boolean isMet(QuestProgress p, String q) { return p.getRequirementProgress(q, this) > 0; }
    @Override public String getProgressDisplay(QuestProgress p, String q) {
        boolean ok = p.getRequirementProgress(q, this) > 0;
        return (ok ? "✓" : "✗") + " Weather: " + mode.name().toLowerCase();
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("mode", mode.name().toLowerCase());
        return json;
    }

    public static WeatherRequirement fromJson(JsonObject json) {
        // If the mode field is absent, or holds a name outside the enum such as "snow", the result
        // is CLEAR. In the second case valueOf throws, and the catch below handles it.
        String m = json.has("mode") ? json.get("mode").getAsString().toUpperCase() : "CLEAR";
        Mode mode;
        try {
            mode = Mode.valueOf(m);
        } catch (Exception e) {
            mode = Mode.CLEAR;
        }
        return new WeatherRequirement(mode);
    }
}
