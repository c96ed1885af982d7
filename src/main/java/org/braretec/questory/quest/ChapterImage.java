package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A decorative image placed on a chapter's quest graph (FTB Quests chapter "images").
 * x and y are GUI pixels (grid units * 45, as the importer stores them); width and height are grid
 * units.
 */
public class ChapterImage {
    /**
     * x and y are whole GUI pixels, while width and height stay fractional grid units. For
     * example, grid position 2 is stored as x = 90, and a width of 1.5 stays 1.5.
     */
    private int x;
    private int y;
    private double width;
    private double height;
    /**
     * "ns:path" or a bare path; the renderer adds the "textures/" prefix and ".png" suffix when
     * missing.
     */
    private String imageUrl;

    private double rotation; // Degrees
    /**
     * "#RRGGBB" tint; starts as white rather than null so the editor can show it as text.
     */
    private String color;
    private int alpha; // 0..255, applied together with the tint
    private int order; // Draw order, lower first
    /**
     * Final and returned live by getHoverText; this class itself only appends to it.
     */
    private final List<String> hoverText;
    /**
     * Empty string, not null, means no link; toJson leaves out both null and empty.
     */
    private String clickUrl;
    private boolean editorsOnly; // FTB "dev"
    private boolean alignToCorner; // FTB "corner"
    /**
     * Null means always shown; otherwise the image stays hidden until this quest is completed.
     */
    private String dependencyQuestId;

    /**
     * rotation 0, color "#FFFFFF", alpha 255, order 0, no hover text, click URL "", not
     * editors-only, centred and no dependency are the defaults that toJson leaves out.
     */
    public ChapterImage(int x, int y, double width, double height, String imageUrl) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
        this.rotation = 0.0;
        this.color = "#FFFFFF";
        this.alpha = 255;
        this.order = 0;
        this.hoverText = new ArrayList<>();
        this.clickUrl = "";
        this.editorsOnly = false;
        this.alignToCorner = false;
        this.dependencyQuestId = null;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
    public String getImageUrl() { return imageUrl; }

    public double getRotation() { return rotation; }
    public String getColor() { return color; }
    public int getAlpha() { return alpha; }
    public int getOrder() { return order; }
    public List<String> getHoverText() { return hoverText; }
    public String getClickUrl() { return clickUrl; }
    public boolean isEditorsOnly() { return editorsOnly; }
    public boolean isAlignToCorner() { return alignToCorner; }
    public String getDependencyQuestId() { return dependencyQuestId; }

    public void setRotation(double rotation) { this.rotation = rotation; }
    public void setColor(String color) { this.color = color; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public void setOrder(int order) { this.order = order; }
    public void addHoverText(String line) { this.hoverText.add(line); }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public void setEditorsOnly(boolean editorsOnly) { this.editorsOnly = editorsOnly; }
    public void setAlignToCorner(boolean alignToCorner) { this.alignToCorner = alignToCorner; }
    public void setDependencyQuestId(String dependencyQuestId) { this.dependencyQuestId = dependencyQuestId; }

    /**
     * image, x, y, width and height are always written; the rest only when not default.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("image", imageUrl);
        // Position and size have no defaults on write, because fromJson requires x and y.
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("width", width);
        json.addProperty("height", height);
        // Exact comparison: any nonzero rotation is written, however small.
        if (rotation != 0.0) {
            json.addProperty("rotation", rotation);
        }
        // A null color is left out too, so it reloads as white.
        if (color != null && !"#FFFFFF".equals(color)) {
            json.addProperty("color", color);
        }
        // 255 is fully opaque and the default, so only other values are stored.
        if (alpha != 255) {
            json.addProperty("alpha", alpha);
        }
        if (order != 0) {
            json.addProperty("order", order);
        }
        if (!hoverText.isEmpty()) {
            JsonArray hover = new JsonArray();
            hoverText.forEach(hover::add);
            json.add("hover", hover);
        }
        // Null and empty both reload as "", because the constructor sets "".
        if (clickUrl != null && !clickUrl.isEmpty()) {
            json.addProperty("click", clickUrl);
        }
        if (editorsOnly) {
            json.addProperty("editors_only", true);
        }
        if (alignToCorner) {
            json.addProperty("align_to_corner", true);
        }
        // Null means no dependency, so the key is absent and reloads as null.
        if (dependencyQuestId != null) {
            json.addProperty("dependency", dependencyQuestId);
        }
        return json;
    }

    /**
     * image, x and y must be present or the load fails; width and height default to one grid
     * unit, like the importer's.
     */
    public static ChapterImage fromJson(JsonObject json) {
        String imageUrl = json.get("image").getAsString();
        int x = json.get("x").getAsInt();
        int y = json.get("y").getAsInt();
        // For example, {"image":"ns:path","x":90,"y":45} loads as a 1 x 1 image at pixel (90, 45).
        double width = json.has("width") ? json.get("width").getAsDouble() : 1.0;
        double height = json.has("height") ? json.get("height").getAsDouble() : 1.0;

        // The constructor fills every default first, so each optional key below only overrides
        // when it is present.
        ChapterImage image = new ChapterImage(x, y, width, height, imageUrl);

        if (json.has("rotation")) {
            image.setRotation(json.get("rotation").getAsDouble());
        }
        if (json.has("color")) {
            image.setColor(json.get("color").getAsString());
        }
        if (json.has("alpha")) {
            image.setAlpha(json.get("alpha").getAsInt());
        }
        if (json.has("order")) {
            image.setOrder(json.get("order").getAsInt());
        }
        if (json.has("hover")) {
            // Lines are appended in array order after the empty list from the constructor.
            for (JsonElement line : json.getAsJsonArray("hover")) {
                image.addHoverText(line.getAsString());
            }
        }
        if (json.has("click")) {
            image.setClickUrl(json.get("click").getAsString());
        }
        if (json.has("editors_only")) {
            image.setEditorsOnly(json.get("editors_only").getAsBoolean());
        }
        if (json.has("align_to_corner")) {
            image.setAlignToCorner(json.get("align_to_corner").getAsBoolean());
        }
        if (json.has("dependency")) {
            image.setDependencyQuestId(json.get("dependency").getAsString());
        }

        return image;
    }
}
