/*
 * Reads and writes a vertical stack panel's optional spacing and its nested child panels as JSON,
 * and copies the whole subtree. Parsing fills the fields that `addSpecificProperties` writes back
 * out. `deepCopy` copies common properties, spacing and each child recursively.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack container that arranges child nodes vertically.
 */
public class VStackNode extends PanelNode {

    private Integer spacing; // Optional spacing between children
    /**
     * Must not be null, because `addSpecificProperties` and `deepCopy` iterate it. `setChildren`
     * swaps in the caller's list and `getChildren` returns this same list.
     */
    private List<PanelNode> children = new ArrayList<>();

    @Override
    public String getType() {
        return "vstack";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // Spacing stays null when the key is absent, so serialization omits it again.
        if (json.has("spacing")) {
            spacing = json.get("spacing").getAsInt();
        }

        if (json.has("children")) {
            JsonArray childrenArray = json.getAsJsonArray("children");
            for (JsonElement element : childrenArray) {
                // Array entries that are not objects are skipped. So are children for which
                // `fromJson` returns null.
                if (element.isJsonObject()) {
                    PanelNode child = fromJson(element.getAsJsonObject());
                    if (child != null) {
                        children.add(child);
                    }
                }
            }
        }
    }

    // Setter methods
    public void setSpacing(Integer spacing) {
        this.spacing = spacing;
    }

    public void setChildren(List<PanelNode> children) {
        this.children = children;
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (spacing != null) {
            json.addProperty("spacing", spacing);
        }

        // An empty children list writes no key, and parsing that JSON yields an empty list again.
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
        VStackNode copy = new VStackNode();
        copyCommonProperties(copy);
        copy.spacing = this.spacing;

        // Deep copy all children
        for (PanelNode child : this.children) {
            // Children are copied recursively, so editing the copy's tree leaves this one
            // untouched.
            copy.children.add(child.deepCopy());
        }

        return copy;
    }

    // Getters

    public Integer getSpacing() {
        return spacing;
    }

    /**
     * Returns the list of child nodes.
     *
     * @return the list of children
     */
    public List<PanelNode> getChildren() {
        return children;
    }
}
