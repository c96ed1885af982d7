package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Environment check: progress is 1 while the player's block position is within range blocks
 * (Euclidean, inclusive) of (x, y, z) in the dimension, and 0 when back outside it in that
 * dimension (set by QuestEvents).
 */
public class LocationRequirement extends Requirement {
    /**
     * Block coordinates. range is a radius in blocks, so the area is a sphere rather than a box.
     */
    private int x;
    private int y;
    private int z;
    private int range;
    private String dimension; // Dimension ID like "minecraft:overworld"

    public LocationRequirement(int x, int y, int z, int range, String dimension) {
        super("location");
        this.x = x;
        this.y = y;
        this.z = z;
        this.range = range;
        this.dimension = dimension;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int getRange() {
        return range;
    }

    public String getDimension() {
        return dimension;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void setRange(int range) {
        this.range = range;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // For example, with target (0, 64, 0) and range 5, block (3, 64, 4) is exactly 5 away and
        // counts.
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean reached = progress.getRequirementProgress(questId, this) > 0;
        // The "±" shows the radius only; the check itself is spherical, not per axis.
        return (reached ? "✓" : "✗") + " Reach " + x + ", " + y + ", " + z + " (±" + range + ") in " + dimension;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("range", range);
        json.addProperty("dimension", dimension);
        return json;
    }

    public static LocationRequirement fromJson(JsonObject json) {
        // The coordinates are required; range and dimension default like the importer's
        // (5 blocks, overworld).
        int x = json.get("x").getAsInt();
        int y = json.get("y").getAsInt();
        int z = json.get("z").getAsInt();
        int range = json.has("range") ? json.get("range").getAsInt() : 5;
        String dimension = json.has("dimension") ? json.get("dimension").getAsString() : "minecraft:overworld";
        return new LocationRequirement(x, y, z, range, dimension);
    }
}
