/*
 * A "scroll" panel node wrapping at most one child node, which is parsed, serialized and
 * deep-copied recursively through the child's own methods.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class ScrollNode extends PanelNode {
    private PanelNode child;

    @Override
    public String getType() {
        return "scroll";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("child")) {
            // The child value must be a JSON object; getAsJsonObject fails on any other type.
            JsonObject childJson = json.getAsJsonObject("child");
            child = PanelNode.fromJson(childJson);
        }
    }

    public void setChild(PanelNode child) {
        this.child = child;
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (child != null) {
            json.add("child", child.toJson());
        }
    }

    @Override
    public PanelNode deepCopy() {
        ScrollNode copy = new ScrollNode();
        copyCommonProperties(copy);
        // Copying the subtree keeps edits to the copy away from the original.
        if (child != null) copy.child = child.deepCopy();
        return copy;
    }

    public PanelNode getChild() { return child; }
}
