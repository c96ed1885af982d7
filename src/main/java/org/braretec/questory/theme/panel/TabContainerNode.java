/*
 * A "tabs" panel node: an ordered list of Tab entries, each with id, label, icon, style and one
 * content node, plus the selected tab id and tab bar styling. parseSpecificProperties reads the
 * scalar settings, then appends one Tab per object in the "tabs" array; each Tab is built by
 * Tab.fromJson, which parses its content through PanelNode.fromJson. addSpecificProperties and
 * Tab.toJson mirror that, and deepCopy rebuilds every Tab with a copied content tree.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TabContainerNode extends PanelNode {
    /**
     * Plain holder with public fields; its JSON keys are id, label, icon, style and content, each
     * optional.
     */
    public static class Tab {
        public String label;
        public String id;
        public PanelNode content;
        public String icon;
        public String style;

        public Tab() {}

        /**
         * Leaves icon and style null, so toJson omits them until they are assigned.
         */
        public Tab(String id, String label, PanelNode content) {
            this.id = id;
            this.label = label;
            this.content = content;
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            if (id != null) json.addProperty("id", id);
            if (label != null) json.addProperty("label", label);
            if (icon != null) json.addProperty("icon", icon);
            if (style != null) json.addProperty("style", style);
            if (content != null) json.add("content", content.toJson());
            return json;
        }

        /**
         * content is parsed only when it is a JSON object; any other value, or none, leaves
         * content null and the tab is kept without it.
         */
        public static Tab fromJson(JsonObject json) {
            Tab tab = new Tab();
            if (json.has("id")) tab.id = json.get("id").getAsString();
            if (json.has("label")) tab.label = json.get("label").getAsString();
            if (json.has("icon")) tab.icon = json.get("icon").getAsString();
            if (json.has("style")) tab.style = json.get("style").getAsString();
            if (json.has("content") && json.get("content").isJsonObject()) {
                tab.content = PanelNode.fromJson(json.get("content").getAsJsonObject());
            }
            return tab;
        }
    }

    private List<Tab> tabs = new ArrayList<>();
    /**
     * Holds the id string as given; it is not checked against the ids in tabs here.
     */
    private String selectedTab;
    /**
     * Only tabPosition and tabSpacing have defaults, so they are emitted on output unless set to
     * null; the four colour fields stay null and are omitted until given.
     */
    private String tabPosition = "top";
    private Integer tabSpacing = 2;
    private String tabBackground;
    private String activeTabBackground;
    private String tabColor;
    private String activeTabColor;

    @Override
    public String getType() {
        return "tabs";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        // A key absent from the JSON keeps the field's current value.
        if (json.has("selectedTab")) selectedTab = json.get("selectedTab").getAsString();
        if (json.has("tabPosition")) tabPosition = json.get("tabPosition").getAsString();
        if (json.has("tabSpacing")) tabSpacing = json.get("tabSpacing").getAsInt();
        if (json.has("tabBackground")) tabBackground = json.get("tabBackground").getAsString();
        if (json.has("activeTabBackground")) activeTabBackground = json.get("activeTabBackground").getAsString();
        if (json.has("tabColor")) tabColor = json.get("tabColor").getAsString();
        if (json.has("activeTabColor")) activeTabColor = json.get("activeTabColor").getAsString();

        // Entries that are not JSON objects are skipped, and tabs are appended after any already
        // present, keeping array order.
        if (json.has("tabs") && json.get("tabs").isJsonArray()) {
            JsonArray tabsArray = json.getAsJsonArray("tabs");
            for (com.google.gson.JsonElement el : tabsArray) {
                if (el.isJsonObject()) {
                    tabs.add(Tab.fromJson(el.getAsJsonObject()));
                }
            }
        }
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (selectedTab != null) json.addProperty("selectedTab", selectedTab);
        if (tabPosition != null) json.addProperty("tabPosition", tabPosition);
        if (tabSpacing != null) json.addProperty("tabSpacing", tabSpacing);
        if (tabBackground != null) json.addProperty("tabBackground", tabBackground);
        if (activeTabBackground != null) json.addProperty("activeTabBackground", activeTabBackground);
        if (tabColor != null) json.addProperty("tabColor", tabColor);
        if (activeTabColor != null) json.addProperty("activeTabColor", activeTabColor);

        // An empty tab list leaves out the "tabs" key entirely.
        if (!tabs.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (Tab tab : tabs) {
                arr.add(tab.toJson());
            }
            json.add("tabs", arr);
        }
    }

    @Override
    public PanelNode deepCopy() {
        TabContainerNode copy = new TabContainerNode();
        copyCommonProperties(copy);
        copy.selectedTab = selectedTab;
        copy.tabPosition = tabPosition;
        copy.tabSpacing = tabSpacing;
        copy.tabBackground = tabBackground;
        copy.activeTabBackground = activeTabBackground;
        copy.tabColor = tabColor;
        copy.activeTabColor = activeTabColor;
        // Each Tab is rebuilt field by field rather than shared, so changing a copied tab's label
        // or content leaves the original untouched; a null content stays null.
        for (Tab tab : tabs) {
            Tab copyTab = new Tab();
            copyTab.id = tab.id;
            copyTab.label = tab.label;
            copyTab.icon = tab.icon;
            copyTab.style = tab.style;
            copyTab.content = tab.content != null ? tab.content.deepCopy() : null;
            copy.tabs.add(copyTab);
        }
        return copy;
    }

    public List<Tab> getTabs() { return tabs; }
    /**
     * setTabs keeps the caller's list, and getTabs returns the live list, so adds or removals
     * through it change this node.
     */
    public void setTabs(List<Tab> tabs) { this.tabs = tabs; }
    public String getSelectedTab() { return selectedTab; }
    public void setSelectedTab(String selectedTab) { this.selectedTab = selectedTab; }
    public String getTabPosition() { return tabPosition; }
    public void setTabPosition(String tabPosition) { this.tabPosition = tabPosition; }
    public Integer getTabSpacing() { return tabSpacing; }
    public void setTabSpacing(Integer tabSpacing) { this.tabSpacing = tabSpacing; }
    public String getTabBackground() { return tabBackground; }
    public void setTabBackground(String tabBackground) { this.tabBackground = tabBackground; }
    public String getActiveTabBackground() { return activeTabBackground; }
    public void setActiveTabBackground(String activeTabBackground) { this.activeTabBackground = activeTabBackground; }
    public String getTabColor() { return tabColor; }
    public void setTabColor(String tabColor) { this.tabColor = tabColor; }
    public String getActiveTabColor() { return activeTabColor; }
    public void setActiveTabColor(String activeTabColor) { this.activeTabColor = activeTabColor; }
}
