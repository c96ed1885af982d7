/*
 * Kill-count requirement for an entity id or a "#"-prefixed tag, with an optional custom name. It
 * is met once the kill count stored in QuestProgress reaches count. customName changes only the
 * display text and the JSON here; isMet ignores it.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class EntityKillRequirement extends Requirement {
    private String entity; // Entity registry ID or tag (e.g., "#minecraft:dragons")
    private int count;
    private String customName; // Optional custom name for named entities

    public EntityKillRequirement(String entity, int count) {
        super("entity_kill");
        this.entity = entity;
        this.count = count;
        this.customName = null;
    }

    public String getEntity() {
        return entity;
    }

    public int getCount() {
        return count;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isEntityTag() {
        // A null entity is never treated as a tag, and "minecraft:zombie" is not a tag either.
        return entity != null && entity.startsWith("#");
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // For example, with count 3, two kills is not met and three is.
        return progress.getRequirementProgress(questId, this) >= count;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        String entityDisplay = entity;

        // Show custom name for named entities
        if (customName != null && !customName.isEmpty()) {
            // For example, 1 kill of 3 with the name Boss shows Kill 1/3 minecraft:zombie named
            // "Boss".
            entityDisplay = entity + " named \"" + customName + "\"";
        }

        return "Kill " + current + "/" + count + " " + entityDisplay;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("entity", entity);
        json.addProperty("count", count);
        // An empty name is treated like null. It is left out of the JSON, so on reload it becomes
        // null and displays the same way.
        if (customName != null && !customName.isEmpty()) {
            json.addProperty("customName", customName);
        }
        return json;
    }

    public static EntityKillRequirement fromJson(JsonObject json) {
        String entity = json.get("entity").getAsString();
        // Both "entity" and "count" are required. If either is missing, json.get returns null and
        // the getAs call throws a NullPointerException.
        int count = json.get("count").getAsInt();

        EntityKillRequirement req = new EntityKillRequirement(entity, count);

        // Load custom name if present
        if (json.has("customName")) {
            req.setCustomName(json.get("customName").getAsString());
        }

        return req;
    }
}
