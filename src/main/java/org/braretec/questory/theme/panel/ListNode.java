/*
 * Pairs an "items" string with a single template node, stored under the JSON key "item", that
 * describes each entry. The template is built through PanelNode.fromJson, serialized through its
 * own toJson, and deep-copied so that copies do not share it.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class ListNode extends PanelNode {
    private String items;
    private PanelNode itemTemplate;

    @Override
    public String getType() {
        return "list";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("items")) {
            items = json.get("items").getAsString();
        }

        if (json.has("item")) {
            JsonObject itemJson = json.getAsJsonObject("item");
            // If the "item" object has no "type" or an unknown one, the factory returns null and
            // the template stays null, so toJson then omits "item".
            itemTemplate = PanelNode.fromJson(itemJson);
        }
    }

    public void setItems(String items) { this.items = items; }
    public void setItemTemplate(PanelNode itemTemplate) { this.itemTemplate = itemTemplate; }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (items != null) {
            json.addProperty("items", items);
        }
        if (itemTemplate != null) {
            json.add("item", itemTemplate.toJson());
        }
    }

    @Override
    public PanelNode deepCopy() {
        ListNode copy = new ListNode();
        copyCommonProperties(copy);
        copy.items = items;
        if (itemTemplate != null) {
            copy.itemTemplate = itemTemplate.deepCopy();
        }
        return copy;
    }

    public String getItems() { return items; }
    public PanelNode getItemTemplate() { return itemTemplate; }
}
