/*
 * A "spacer" panel node with a single optional integer size, read from JSON when present, written
 * only when non-null and copied as-is by deepCopy; a null size leaves the key out entirely.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class SpacerNode extends PanelNode {
    private Integer size;

    @Override
    public String getType() {
        return "spacer";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("size")) size = json.get("size").getAsInt();
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (size != null) json.addProperty("size", size);
    }

    @Override
    public PanelNode deepCopy() {
        SpacerNode copy = new SpacerNode();
        copyCommonProperties(copy);
        copy.size = size;
        return copy;
    }

    public Integer getSize() { return size; }
}
