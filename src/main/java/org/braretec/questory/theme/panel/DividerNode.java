/*
 * Divider node with orientation, thickness, colour and style, each starting from a default that
 * JSON input overrides only when its key is present. Every non-null field is written back to JSON,
 * defaults included, and deepCopy copies the four values into a new node after the common
 * properties.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

/**
 * A divider node that draws a line.
 */
public class DividerNode extends PanelNode {
	private String orientation = "horizontal";
	/**
	 * Boxed Integer so a setter can pass null, which drops the key from the JSON output.
	 */
	private Integer thickness = 1;
	/**
	 * Colour kept as a string and not parsed here.
	 */
	private String color = "#FFFFFFFF";
	private String style = "solid";

	@Override
	public String getType() {
		return "divider";
	}

	@Override
	protected void parseSpecificProperties(JsonObject json) {
		if (json.has("orientation")) {
			orientation = json.get("orientation").getAsString();
		}
		if (json.has("thickness")) {
			thickness = json.get("thickness").getAsInt();
		}
		if (json.has("color")) {
			color = json.get("color").getAsString();
		}
		if (json.has("style")) {
			style = json.get("style").getAsString();
		}
	}

	@Override
	protected void addSpecificProperties(JsonObject json) {
		if (orientation != null) json.addProperty("orientation", orientation);
		if (thickness != null) json.addProperty("thickness", thickness);
		if (color != null) json.addProperty("color", color);
		if (style != null) json.addProperty("style", style);
	}

	@Override
	public PanelNode deepCopy() {
		DividerNode copy = new DividerNode();
		copyCommonProperties(copy);
		copy.orientation = orientation;
		copy.thickness = thickness;
		copy.color = color;
		copy.style = style;
		return copy;
	}

	public String getOrientation() { return orientation; }
	public void setOrientation(String orientation) { this.orientation = orientation; }
	public Integer getThickness() { return thickness; }
	public void setThickness(Integer thickness) { this.thickness = thickness; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
}
