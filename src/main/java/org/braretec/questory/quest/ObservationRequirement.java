/*
 * Defines a quest requirement to observe a target for a number of ticks. isMet compares the
 * counter stored in QuestProgress with timer, and the display shows that counter over timer along
 * with the target and type. The fields round-trip through JSON under target, observe_type and
 * timer.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class ObservationRequirement extends Requirement {
    private String targetId;      // Entity/block ID
    private String observeType;   // e.g. "entity"
    private int timer;            // Required observation time in ticks

    public ObservationRequirement(String targetId, String observeType, int timer) {
        super("observation");
        this.targetId = targetId;
        this.observeType = observeType;
        this.timer = timer;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getObserveType() {
        return observeType;
    }

    public int getTimer() {
        return timer;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setObserveType(String observeType) {
        this.observeType = observeType;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // A timer of 0 is met as soon as the counter is not negative.
        return progress.getRequirementProgress(questId, this) >= timer;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        // For example, a counter of 40 with timer 100 reads "Observe entity: minecraft:zombie -
        // 40/100 ticks".
        return "Observe " + observeType + ": " + targetId + " - " + current + "/" + timer + " ticks";
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("target", targetId);
        json.addProperty("observe_type", observeType);
        json.addProperty("timer", timer);
        return json;
    }

    public static ObservationRequirement fromJson(JsonObject json) {
        String targetId = json.get("target").getAsString();
        // Only target is required. observe_type defaults to "entity" and timer to 100 ticks.
        String observeType = json.has("observe_type") ? json.get("observe_type").getAsString() : "entity";
        int timer = json.has("timer") ? json.get("timer").getAsInt() : 100;

        return new ObservationRequirement(targetId, observeType, timer);
    }
}
