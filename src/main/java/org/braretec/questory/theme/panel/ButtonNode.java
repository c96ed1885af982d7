/*
 * Button node in a panel tree, holding text, enabled and onClick as raw strings. It reads each
 * from JSON and writes each back only when present, and deepCopy copies them alongside the common
 * node properties.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

/**
 * A button node.
 */
public class ButtonNode extends PanelNode {
	private String text;
	/**
	 * Kept as an uninterpreted string, not a boolean.
	 */
	private String enabled;
	private String onClick;

	@Override
	public String getType() {
		return "button";
	}

	@Override
	protected void parseSpecificProperties(JsonObject json) {
		if (json.has("text")) {
			text = json.get("text").getAsString();
		}
		if (json.has("enabled")) {
			enabled = json.get("enabled").getAsString();
		}
		if (json.has("onClick")) {
			onClick = json.get("onClick").getAsString();
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	@Override
	protected void addSpecificProperties(JsonObject json) {
		if (text != null) {
			json.addProperty("text", text);
		}
		if (enabled != null) {
			json.addProperty("enabled", enabled);
		}
		if (onClick != null) {
			json.addProperty("onClick", onClick);
		}
	}

	@Override
	public PanelNode deepCopy() {
		// Copying the string references is enough for a deep copy, since String is immutable.
		ButtonNode copy = new ButtonNode();
		copyCommonProperties(copy);
		copy.text = this.text;
		copy.enabled = this.enabled;
		copy.onClick = this.onClick;
		return copy;
	}

	public String getText() {
		return text;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getOnClick() {
		return onClick;
	}
}
