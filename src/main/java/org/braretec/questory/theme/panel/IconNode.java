/*
 * Carries an icon's value string and optional size, read from and written to the "value" and
 * "size" JSON keys, on top of the shared properties handled by PanelNode.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class IconNode extends PanelNode {
    private String value;
    private Integer size;

    @Override
    public String getType() {
        return "icon";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("value")) {
            value = json.get("value").getAsString();
        }
        if (json.has("size")) {
            size = json.get("size").getAsInt();
        }
    }

    public void setValue(String value) { this.value = value; }
    public void setSize(Integer size) { this.size = size; }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        // Each field is written only when set, so an icon parsed without "size" is serialized
        // without it again.
        if (value != null) {
            json.addProperty("value", value);
        }
        if (size != null) {
            json.addProperty("size", size);
        }
    }

    @Override
    public PanelNode deepCopy() {
        IconNode copy = new IconNode();
        copyCommonProperties(copy);
        copy.value = value;
        copy.size = size;
        return copy;
    }

    public String getValue() { return value; }
    public Integer getSize() { return size; }
}
