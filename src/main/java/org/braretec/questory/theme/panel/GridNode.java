/*
 * Holds a grid layout's column count, optional row count, cell gap and child nodes, reading them
 * from JSON, writing them back and deep-copying the whole subtree, with children built and copied
 * through the base node's own fromJson and deepCopy.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid node that arranges children in a grid layout.
 */
public class GridNode extends PanelNode {
    /**
     * Columns and gap default to 2 and 4 when the JSON omits them; rows stays null unless given
     * and is then left out of the written JSON.
     */
    private Integer columns = 2; // Number of columns
    private Integer rows; // Number of rows (optional)
    private Integer gap = 4; // Gap between cells in pixels
    private List<PanelNode> children = new ArrayList<>();

    @Override
    public String getType() {
        return "grid";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("columns")) {
            this.columns = json.get("columns").getAsInt();
        }
        if (json.has("rows")) {
            this.rows = json.get("rows").getAsInt();
        }
        if (json.has("gap")) {
            this.gap = json.get("gap").getAsInt();
        }
        if (json.has("children")) {
            JsonArray childrenArray = json.getAsJsonArray("children");
            for (JsonElement element : childrenArray) {
                // Elements that are not objects, and children for which fromJson returns null, are
                // skipped; parsed children are appended to the existing list rather than replacing
                // it.
                if (element.isJsonObject()) {
                    PanelNode child = PanelNode.fromJson(element.getAsJsonObject());
                    if (child != null) {
                        this.children.add(child);
                    }
                }
            }
        }
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (columns != null) {
            json.addProperty("columns", columns);
        }
        if (rows != null) {
            json.addProperty("rows", rows);
        }
        if (gap != null) {
            json.addProperty("gap", gap);
        }
        // An empty child list writes no children key, which parseSpecificProperties reads back as
        // no children.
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
        GridNode copy = new GridNode();
        copyCommonProperties(copy);
        copy.columns = this.columns;
        copy.rows = this.rows;
        copy.gap = this.gap;
        // Each child is copied recursively, so editing the copy's tree leaves this node's children
        // untouched.
        for (PanelNode child : this.children) {
            copy.children.add(child.deepCopy());
        }
        return copy;
    }

    public Integer getColumns() { return columns; }
    public void setColumns(Integer columns) { this.columns = columns; }

    public Integer getRows() { return rows; }
    public void setRows(Integer rows) { this.rows = rows; }

    public Integer getGap() { return gap; }
    public void setGap(Integer gap) { this.gap = gap; }

    /**
     * The live list is returned and setChildren keeps the given list itself, so outside changes to
     * either show up here.
     */
    public List<PanelNode> getChildren() { return children; }
    public void setChildren(List<PanelNode> children) { this.children = children; }
}
