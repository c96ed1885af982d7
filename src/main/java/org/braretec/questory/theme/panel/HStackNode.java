/*
 * Holds a horizontal row of child panel nodes and an optional spacing value, read from a JSON
 * object and written back to one. Each child is built through PanelNode.fromJson, so nested
 * layouts recurse through the same factory. toJson recurses through each child's own toJson, and
 * deepCopy clones every child so the copy shares no child nodes with the original.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HStackNode extends PanelNode {
    /**
     * Null means no spacing was given; it is then left out of the output rather than written as 0.
     */
    private Integer spacing;
    private List<PanelNode> children = new ArrayList<>();

    @Override
    public String getType() {
        return "hstack";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // Handle spacing
        if (json.has("spacing")) {
            spacing = json.get("spacing").getAsInt();
        }

        // Parse children
        if (json.has("children")) {
            JsonArray childrenArray = json.getAsJsonArray("children");
            // Elements that are not objects, and objects the factory rejects because they lack
            // "type" or name an unknown one, are skipped; an array of three objects where one
            // lacks "type" yields two children.
            for (JsonElement element : childrenArray) {
                if (element.isJsonObject()) {
                    JsonObject childJson = element.getAsJsonObject();
                    PanelNode childNode = PanelNode.fromJson(childJson);
                    if (childNode != null) {
                        children.add(childNode);
                    }
                }
            }
        }
    }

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

        // An empty list writes no "children" key, so parsing that output gives an empty list
        // again.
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
        HStackNode copy = new HStackNode();
        copyCommonProperties(copy);
        copy.spacing = spacing;
        for (PanelNode child : children) {
            copy.children.add(child.deepCopy());
        }
        return copy;
    }

    public Integer getSpacing() { return spacing; }
    public List<PanelNode> getChildren() { return children; }
}
