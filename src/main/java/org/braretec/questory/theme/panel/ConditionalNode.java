/*
 * Wraps a single child node under a when condition string. The child is parsed through
 * PanelNode.fromJson, written back as nested JSON and copied recursively, so a copy shares no
 * nodes with the original.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

/**
 * A node that conditionally renders its child only if a condition is true.
 */
public class ConditionalNode extends PanelNode {
	/**
	 * Condition kept as an unevaluated string.
	 */
	private String when;
	private PanelNode child;

	@Override
	public String getType() {
		return "conditional";
	}

	@Override
	protected void parseSpecificProperties(JsonObject json) {
		if (json.has("when")) {
			when = json.get("when").getAsString();
		}
		if (json.has("child")) {
			JsonObject childJson = json.getAsJsonObject("child");
			child = PanelNode.fromJson(childJson);
		}
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public void setChild(PanelNode child) {
		this.child = child;
	}

	@Override
	protected void addSpecificProperties(JsonObject json) {
		if (when != null) {
			json.addProperty("when", when);
		}
		if (child != null) {
			json.add("child", child.toJson());
		}
	}

	@Override
	public PanelNode deepCopy() {
		ConditionalNode copy = new ConditionalNode();
		copyCommonProperties(copy);
		copy.when = this.when;
		if (this.child != null) {
			// Recursive copy; a null child stays null.
			copy.child = this.child.deepCopy();
		}
		return copy;
	}

	public String getWhen() {
		return when;
	}

	public PanelNode getChild() {
		return child;
	}
}
