/*
 * Stores an "items" string and a maxWidth for an image list, read from JSON and written back
 * alongside the shared properties.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class ImageListNode extends PanelNode {
    private String items;
    /**
     * Shadows PanelNode's maxWidth: the overridden getter and setter use this field, while
     * copyCommonProperties and the base part of toJson use the base one. Both are filled from the
     * same "maxWidth" key when parsing.
     */
    private String maxWidth;

    @Override
    public String getType() {
        return "image_list";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("items")) {
            items = json.get("items").getAsString();
        }

        if (json.has("maxWidth")) {
            maxWidth = json.get("maxWidth").getAsString();
        }
    }

    public void setItems(String items) { this.items = items; }
    @Override
    public void setMaxWidth(String maxWidth) { this.maxWidth = maxWidth; }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (items != null) {
            json.addProperty("items", items);
        }
        // Runs after the base class has written its own maxWidth, so a non-null value here
        // replaces that entry under the same key.
        if (maxWidth != null) {
            json.addProperty("maxWidth", maxWidth);
        }
    }

    @Override
    public PanelNode deepCopy() {
        ImageListNode copy = new ImageListNode();
        copyCommonProperties(copy);
        copy.items = items;
        copy.maxWidth = maxWidth;
        return copy;
    }

    public String getItems() { return items; }
    @Override
    public String getMaxWidth() { return maxWidth; }
}
