/*
 * Counter requirement for a named task. The count is read from QuestProgress by quest id and this
 * requirement, and it is met once the count reaches maxProgress. This class only reads and
 * displays that count; it never changes it.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class CustomRequirement extends Requirement {
    private String taskId;
    private String description;
    private long maxProgress;
    
    public CustomRequirement(String taskId, String description, long maxProgress) {
        super("custom");
        this.taskId = taskId;
        this.description = description;
        this.maxProgress = maxProgress;
    }
    
    public String getTaskId() {
        return taskId;
    }
    
    public String getDescription() {
        return description;
    }
    
    public long getMaxProgress() {
        return maxProgress;
    }
    
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Uses >=, so reaching the target exactly is enough. For example, with maxProgress 5, a
        // count of 4 is not met and 5 is met.
        return progress.getRequirementProgress(questId, this) >= maxProgress;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        long current = progress.getRequirementProgress(questId, this);
        // When description is null, the taskId becomes the label. For example, a count of 2 with
        // max 5 shows "2/5 " followed by the description or task id.
        return current + "/" + maxProgress + " " + (description != null ? description : taskId);
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("task_id", taskId);
        json.addProperty("description", description);
        json.addProperty("max_progress", maxProgress);
        return json;
    }
    
    public static CustomRequirement fromJson(JsonObject json) {
        String taskId = json.get("task_id").getAsString();
        String description = json.has("description") ? json.get("description").getAsString() : null;
        // A missing max_progress defaults to 1, which makes the task a single step. task_id is
        // required.
        long maxProgress = json.has("max_progress") ? json.get("max_progress").getAsLong() : 1L;
        return new CustomRequirement(taskId, description, maxProgress);
    }
}
