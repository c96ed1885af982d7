package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Manual task: the player ticks it in the quest view, the client sends a
 * RequirementCompletePacket and the server sets the progress to 1.
 */
public class CheckmarkRequirement extends Requirement {
    /**
     * A label chosen by the author; it is not the Requirement id that keys QuestProgress.
     */
    private String requirementId;
    private String description;

    public CheckmarkRequirement(String requirementId, String description) {
        super("checkmark");
        this.requirementId = requirementId;
        this.description = description;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Met by any positive progress; the server sets 1 when the box is ticked.
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean checked = progress.getRequirementProgress(questId, this) > 0;
        // Falls back to the requirement id when no description is set.
        String text = (description != null && !description.isEmpty()) ? description : requirementId;
        return (checked ? "✓" : "✗") + " " + text;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("requirement_id", requirementId);
        // A null description is written as JSON null, and fromJson reads that back as "".
        json.addProperty("description", description);
        return json;
    }

    public static CheckmarkRequirement fromJson(JsonObject json) {
        // Both keys are optional. If both end up "", the display text is empty and the line shows
        // only the mark, such as "✓ ".
        String requirementId = json.has("requirement_id") ? json.get("requirement_id").getAsString() : "";
        String description = json.has("description") && !json.get("description").isJsonNull()
                ? json.get("description").getAsString() : "";
        return new CheckmarkRequirement(requirementId, description);
    }
}
