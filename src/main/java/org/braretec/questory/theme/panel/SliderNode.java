/*
 * A "slider" panel node whose range, current value, step, onChange string and track styling
 * round-trip through JSON. min, max and value are held as strings while step is a Double, and only
 * onChange lacks a default.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class SliderNode extends PanelNode {
    /**
     * Bounds and value are strings, not numbers; nothing here parses or compares them, so they can
     * hold any text.
     */
    private String min = "0";
    private String max = "100";
    private String value = "50";
    private Double step = 1.0;
    private String onChange;
    private String trackColor = "#FF404040";
    private String thumbColor = "#FFFFFFFF";
    private Integer trackHeight = 6;

    @Override
    public String getType() {
        return "slider";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // Present keys override the defaults; a numeric min such as 0 is read through getAsString
        // and stored as "0".
        if (json.has("min")) min = json.get("min").getAsString();
        if (json.has("max")) max = json.get("max").getAsString();
        if (json.has("value")) value = json.get("value").getAsString();
        // getAsDouble accepts a JSON number or a numeric string such as "0.5"; other text throws.
        if (json.has("step")) step = json.get("step").getAsDouble();
        if (json.has("onChange")) onChange = json.get("onChange").getAsString();
        if (json.has("trackColor")) trackColor = json.get("trackColor").getAsString();
        if (json.has("thumbColor")) thumbColor = json.get("thumbColor").getAsString();
        if (json.has("trackHeight")) trackHeight = json.get("trackHeight").getAsInt();
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        // The defaults make every field but onChange non-null, so output carries them unless set
        // to null: {"min": 0} comes back as "min":"0" with max "100", value "50", step 1.0 and the
        // other defaults added.
        if (min != null) json.addProperty("min", min);
        if (max != null) json.addProperty("max", max);
        if (value != null) json.addProperty("value", value);
        if (step != null) json.addProperty("step", step);
        if (onChange != null) json.addProperty("onChange", onChange);
        if (trackColor != null) json.addProperty("trackColor", trackColor);
        if (thumbColor != null) json.addProperty("thumbColor", thumbColor);
        if (trackHeight != null) json.addProperty("trackHeight", trackHeight);
    }

    @Override
    public PanelNode deepCopy() {
        SliderNode copy = new SliderNode();
        copyCommonProperties(copy);
        // All fields are immutable String, Double or Integer values, so reference copies suffice.
        copy.min = min;
        copy.max = max;
        copy.value = value;
        copy.step = step;
        copy.onChange = onChange;
        copy.trackColor = trackColor;
        copy.thumbColor = thumbColor;
        copy.trackHeight = trackHeight;
        return copy;
    }

    public String getMin() { return min; }
    public void setMin(String min) { this.min = min; }
    public String getMax() { return max; }
    public void setMax(String max) { this.max = max; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Double getStep() { return step; }
    public void setStep(Double step) { this.step = step; }
    public String getOnChange() { return onChange; }
    public void setOnChange(String onChange) { this.onChange = onChange; }
    public String getTrackColor() { return trackColor; }
    public void setTrackColor(String trackColor) { this.trackColor = trackColor; }
    public String getThumbColor() { return thumbColor; }
    public void setThumbColor(String thumbColor) { this.thumbColor = thumbColor; }
    public Integer getTrackHeight() { return trackHeight; }
    public void setTrackHeight(Integer trackHeight) { this.trackHeight = trackHeight; }
}
