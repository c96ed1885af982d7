/*
 * A "richtext" panel node holding only text and color, both without defaults. Each is read from
 * JSON when present and written back only when non-null, and deepCopy shares the immutable
 * strings.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class RichTextNode extends PanelNode {
    private String text;
    private String color;

    @Override
    public String getType() {
        return "richtext";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // A key missing from the JSON leaves the field as it was, which is null on a new node.
        if (json.has("text")) text = json.get("text").getAsString();
        if (json.has("color")) color = json.get("color").getAsString();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (text != null) json.addProperty("text", text);
        if (color != null) json.addProperty("color", color);
    }

    @Override
    public PanelNode deepCopy() {
        RichTextNode copy = new RichTextNode();
        copyCommonProperties(copy);
        copy.text = text;
        copy.color = color;
        return copy;
    }

    public String getText() { return text; }
    public String getColor() { return color; }
}
