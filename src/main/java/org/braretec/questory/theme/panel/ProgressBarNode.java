/*
 * A "progress" panel node whose bar settings are read from and written back to JSON, with preset
 * defaults for every field except value. deepCopy yields an independent node with the same
 * settings.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class ProgressBarNode extends PanelNode {
    private String value;
    private String max = "1.0";
    private String color = "#FF64DC64";
    private String backgroundColor = "#FF303030";
    private String direction = "horizontal";
    private Integer barHeight = 8;

    @Override
    public String getType() {
        return "progress";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // Only keys present in the JSON replace a field, so absent keys keep the initializer
        // defaults; getAsString also accepts numbers, e.g. "max": 10 is stored as "10".
        if (json.has("value")) value = json.get("value").getAsString();
        if (json.has("max")) max = json.get("max").getAsString();
        if (json.has("color")) color = json.get("color").getAsString();
        if (json.has("backgroundColor")) backgroundColor = json.get("backgroundColor").getAsString();
        if (json.has("direction")) direction = json.get("direction").getAsString();
        if (json.has("barHeight")) barHeight = json.get("barHeight").getAsInt();
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        // Null fields are skipped, so the defaulted fields are emitted even when the source JSON
        // lacked them, while value appears only when given; setting color to null drops the key,
        // and a re-parse restores "#FF64DC64".
        if (value != null) json.addProperty("value", value);
        if (max != null) json.addProperty("max", max);
        if (color != null) json.addProperty("color", color);
        if (backgroundColor != null) json.addProperty("backgroundColor", backgroundColor);
        if (direction != null) json.addProperty("direction", direction);
        if (barHeight != null) json.addProperty("barHeight", barHeight);
    }

    @Override
    public PanelNode deepCopy() {
        ProgressBarNode copy = new ProgressBarNode();
        copyCommonProperties(copy);
        // Every field is an immutable String or Integer, so copying references yields an
        // independent copy.
        copy.value = value;
        copy.max = max;
        copy.color = color;
        copy.backgroundColor = backgroundColor;
        copy.direction = direction;
        copy.barHeight = barHeight;
        return copy;
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getMax() { return max; }
    public void setMax(String max) { this.max = max; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public Integer getBarHeight() { return barHeight; }
    public void setBarHeight(Integer barHeight) { this.barHeight = barHeight; }
}
