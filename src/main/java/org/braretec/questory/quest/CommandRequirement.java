package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Met when a command or script reports it: QuestManager.trackCommandProgress (reached through
 * "/questify track command &lt;id&gt;") sets the progress to 1 for every requirement whose
 * requirementId equals the reported id.
 */
public class CommandRequirement extends Requirement {
    /**
     * The id commands report; it is not the Requirement id that keys QuestProgress.
     */
    private String requirementId;
    private String description;

    public CommandRequirement(String requirementId, String description) {
        super("command");
        this.requirementId = requirementId;
        this.description = description;
    }

    /**
     * Several requirements may share one id; a single report completes all of them.
     */
    public String getRequirementId() {
        return requirementId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean done = progress.getRequirementProgress(questId, this) > 0;
        // Falls back to the requirement id when no description is set.
        String text = (description != null && !description.isEmpty()) ? description : requirementId;
        return (done ? "✓" : "✗") + " " + text;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("requirement_id", requirementId);
        // A null description is written as JSON null, and fromJson turns that back into "".
        json.addProperty("description", description);
        return json;
    }

    public static CommandRequirement fromJson(JsonObject json) {
        // "requirement_id" is required, since it is what commands match against.
        String requirementId = json.get("requirement_id").getAsString();
        // A JSON null or missing description becomes "", so the display falls back to
        // requirementId.
        String description = json.has("description") && !json.get("description").isJsonNull()
                ? json.get("description").getAsString() : "";
        return new CommandRequirement(requirementId, description);
    }
}
