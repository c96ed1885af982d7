/*
 * A "stack" panel node holding an ordered list of child nodes, parsed from a "children" array,
 * serialized back in the same order and deep-copied child by child.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StackNode extends PanelNode {
    private List<PanelNode> children = new ArrayList<>();

    @Override
    public String getType() {
        return "stack";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // Parsed children are appended to the current list; non-object array entries and children
        // for which PanelNode.fromJson returns null are skipped.
        if (json.has("children")) {
            JsonArray childrenArray = json.getAsJsonArray("children");
            for (com.google.gson.JsonElement element : childrenArray) {
                if (element.isJsonObject()) {
                    PanelNode child = PanelNode.fromJson(element.getAsJsonObject());
                    if (child != null) {
                        children.add(child);
                    }
                }
            }
        }
    }

    /**
     * Stores the given list itself, and getChildren returns it too, so outside changes to that
     * list change this node.
     */
    public void setChildren(List<PanelNode> children) {
        this.children = children;
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        // An empty list omits the key, so "children": [] does not survive a round trip.
        if (!children.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (PanelNode child : children) {
                arr.add(child.toJson());
            }
            json.add("children", arr);
        }
    }

    @Override
    public PanelNode deepCopy() {
        StackNode copy = new StackNode();
        copyCommonProperties(copy);
        for (PanelNode child : children) {
            copy.children.add(child.deepCopy());
        }
        return copy;
    }

    public List<PanelNode> getChildren() { return children; }
}
