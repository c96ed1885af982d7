package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Environment check: progress is 1 while the player's block position lies inside the box
 * (inclusive on every face) in the dimension, and 0 otherwise (set by QuestEvents).
 */
public class RegionRequirement extends Requirement {
    private String dimension; // Dimension ID like "minecraft:overworld"
    /**
     * Both ends are inclusive. For example, minX 0 and maxX 10 cover 11 block columns, and min
     * equal to max gives a one-block-thick slab.
     */
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    /**
     * The editor passes two corners as typed (x1..z1, x2..z2), so each axis is sorted here; the
     * containment test in QuestEvents expects min &lt;= max.
     */
    public RegionRequirement(String dimension, int x1, int y1, int z1, int x2, int y2, int z2) {
        super("region");
        // No default dimension here, unlike LocationRequirement.
        this.dimension = dimension;
        // For example, corners (10, 70, -5) and (0, 60, 5) store min (0, 60, -5) and max (10, 70,
        // 5).
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public String getDimension() {
        return dimension;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMaxZ() {
        return maxZ;
    }

    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        return progress.getRequirementProgress(questId, this) > 0;
    }

    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        boolean inside = progress.getRequirementProgress(questId, this) > 0;
        return (inside ? "✓" : "✗") + " Enter region [" + minX + "," + minY + "," + minZ + "]-["
                + maxX + "," + maxY + "," + maxZ + "] in " + dimension;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("dimension", dimension);
        json.addProperty("min_x", minX);
        json.addProperty("min_y", minY);
        json.addProperty("min_z", minZ);
        json.addProperty("max_x", maxX);
        json.addProperty("max_y", maxY);
        json.addProperty("max_z", maxZ);
        return json;
    }

    public static RegionRequirement fromJson(JsonObject json) {
        // Every key is required; a missing one fails the load.
        String dimension = json.get("dimension").getAsString();
        // The saved values pass through the sorting constructor again, so a file with min and max
        // swapped still loads as a valid box.
        return new RegionRequirement(dimension,
                json.get("min_x").getAsInt(), json.get("min_y").getAsInt(), json.get("min_z").getAsInt(),
                json.get("max_x").getAsInt(), json.get("max_y").getAsInt(), json.get("max_z").getAsInt());
    }
}
