package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the chapter-group tree shown in the quest screen sidebar: the chapter/group keys it
 * holds and its nested sub-sections. The root node is a container whose children are the
 * top-level sections.
 */
public class GroupNode {
    /**
     * May be null (a node loaded from JSON without "id"); the sidebar then keys the node by title.
     */
    private String id;
    private String title;
    private String icon;
    private String color; // "#RRGGBB" or "0x..." text, parsed by the sidebar
    /**
     * Written only when nonzero; a missing value reads back as 0.
     */
    private int order;
    /**
     * Both lists are returned live by their getters; callers fill them through add/addAll/clear.
     */
    private final List<GroupNode> children;
    private final List<String> groups;

    public GroupNode(String id, String title) {
        this.id = id;
        this.title = title;
        this.icon = null;
        this.color = null;
        this.order = 0;
        this.children = new ArrayList<>();
        this.groups = new ArrayList<>();
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String getColor() { return color; }
    public int getOrder() { return order; }
    public List<GroupNode> getChildren() { return children; }
    public List<String> getGroups() { return groups; }

    public void setIcon(String icon) { this.icon = icon; }
    public void setColor(String color) { this.color = color; }
    public void setOrder(int order) { this.order = order; }

    /**
     * Writes the node and its whole subtree; null fields, order 0 and empty lists are left out.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (id != null) {
            json.addProperty("id", id);
        }
        // A null title is left out and reloads as "", so a round trip turns null into "".
        if (title != null) {
            json.addProperty("title", title);
        }
        if (icon != null) {
            json.addProperty("icon", icon);
        }
        if (color != null) {
            json.addProperty("color", color);
        }
        if (order != 0) {
            json.addProperty("order", order);
        }
        if (!groups.isEmpty()) {
            JsonArray groupsArray = new JsonArray();
            groups.forEach(groupsArray::add);
            json.add("groups", groupsArray);
        }
        if (!children.isEmpty()) {
            JsonArray childrenArray = new JsonArray();
            // Recursive, so the whole subtree is nested inside this object with child order kept.
            children.forEach(child -> childrenArray.add(child.toJson()));
            json.add("children", childrenArray);
        }
        return json;
    }

    /**
     * Every key is optional: GroupTreeSyncPacket sends "{}" for a missing tree, which loads as an
     * empty node. A missing title becomes "" because the sidebar sorts sections by title.
     */
    public static GroupNode fromJson(JsonObject json) {
        String id = json.has("id") ? json.get("id").getAsString() : null;
        String title = json.has("title") ? json.get("title").getAsString() : "";

        // icon and color stay null unless their keys are present.
        GroupNode node = new GroupNode(id, title);

        if (json.has("icon")) {
            node.setIcon(json.get("icon").getAsString());
        }
        if (json.has("color")) {
            node.setColor(json.get("color").getAsString());
        }
        if (json.has("order")) {
            node.setOrder(json.get("order").getAsInt());
        }
        if (json.has("groups")) {
            for (JsonElement group : json.getAsJsonArray("groups")) {
                // Group keys keep file order, and duplicates are kept as they are.
                node.getGroups().add(group.getAsString());
            }
        }
        if (json.has("children")) {
            for (JsonElement child : json.getAsJsonArray("children")) {
                // Recursive; each child element must be a JSON object, and the tree is rebuilt in
                // file order.
                node.getChildren().add(fromJson(child.getAsJsonObject()));
            }
        }
        return node;
    }
}
