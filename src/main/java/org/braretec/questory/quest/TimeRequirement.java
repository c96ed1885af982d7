/*
 * Defines a quest requirement for a window of world time. Both ends are folded into the range 0 to
 * 23999 when the object is built, and both are written to and read from JSON. It counts as met
 * when the progress store holds a value above zero for this requirement and quest.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Time between requirement for world time.
 */
public class TimeRequirement extends Requirement {

    private long start;
    private long end;

    public TimeRequirement(long start, long end) {
        super("time");
        // The double modulo keeps negative input in range. For example, -1000 % 24000 is -1000,
        // adding 24000 gives 23000, and 23000 % 24000 stays 23000.
        this.start = ((start % 24000) + 24000) % 24000;
        this.end = ((end % 24000) + 24000) % 24000;
    }

    public long getStart() { return start; }
    public long getEnd() { return end; }

    @Override public boolean isMet(QuestProgress p, String q) { return p.getRequirementProgress(q, this) > 0; }
    @Override public String getProgressDisplay(QuestProgress p, String q) {
        boolean ok = p.getRequirementProgress(q, this) > 0;
        return (ok ? "✓" : "✗") + " Time between " + start + " and " + end;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("start", start);
        json.addProperty("end", end);
        return json;
    }

    public static TimeRequirement fromJson(JsonObject json) {
        long start = json.has("start") ? json.get("start").getAsLong() : 0;
        // When a field is missing, start defaults to 0 and end defaults to 12000, and both pass
        // through the constructor's folding.
        long end = json.has("end") ? json.get("end").getAsLong() : 12000;
        return new TimeRequirement(start, end);
    }
}
