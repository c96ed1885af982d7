/*
 * Holds a link to another quest by id, placed at integer x and y with an optional shape and size,
 * and converts it to and from a Gson JsonObject. toJson writes shape and size only when they
 * differ from the constructor defaults (empty string and 1.0). fromJson keeps those defaults when
 * the keys are absent, so a round trip restores the same values.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

public class QuestLink {
    private String linkedQuestId;
    private int x;
    private int y;
    
    private String shape;
    private double size;

    public QuestLink(String linkedQuestId, int x, int y) {
        this.linkedQuestId = linkedQuestId;
        this.x = x;
        this.y = y;
        this.shape = "";
        this.size = 1.0;
    }

    public String getLinkedQuestId() { return linkedQuestId; }
    public int getX() { return x; }
    public int getY() { return y; }
    public String getShape() { return shape; }
    public double getSize() { return size; }

    public void setLinkedQuestId(String linkedQuestId) { this.linkedQuestId = linkedQuestId; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setShape(String shape) { this.shape = shape; }
    public void setSize(double size) { this.size = size; }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("linked_quest", linkedQuestId);
        json.addProperty("x", x);
        json.addProperty("y", y);
        // shape must be non-null here, since isEmpty is called on it directly.
        if (!shape.isEmpty()) {
            json.addProperty("shape", shape);
        }
        // Exact comparison: a size of 1.0 is left out of the output, while 2.5 is written.
        if (size != 1.0) {
            json.addProperty("size", size);
        }
        return json;
    }

    public static QuestLink fromJson(JsonObject json) {
        // linked_quest, x and y are required, because a missing key makes get return null and the
        // chained call then throws.
        String linkedQuestId = json.get("linked_quest").getAsString();
        int x = json.get("x").getAsInt();
        int y = json.get("y").getAsInt();
        
        QuestLink link = new QuestLink(linkedQuestId, x, y);
        
        if (json.has("shape")) {
            link.setShape(json.get("shape").getAsString());
        }
        if (json.has("size")) {
            link.setSize(json.get("size").getAsDouble());
        }
        
        return link;
    }
}
