/*
 * Pairs a template name with the root of its parsed node tree. fromJson hands the JSON to
 * PanelNode.fromJson and returns null instead of a template when no root could be built because
 * "type" is missing or unknown.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

/**
 * Represents a parsed panel template
 */
public class PanelTemplate {
    private final String name;
    private final PanelNode root;

    public PanelTemplate(String name, PanelNode root) {
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public PanelNode getRoot() {
        return root;
    }

    /**
     * Parse a panel from JSON
     */
    public static PanelTemplate fromJson(String name, JsonObject json) {
        PanelNode root = PanelNode.fromJson(json);
        if (root == null) {
            return null;
        }
        return new PanelTemplate(name, root);
    }
}
