/*
 * Resolves typed theme property values, first from per-quest selector rules and then from a
 * defaults block. Raw strings are parsed through each ThemeProperty after {{name}} references are
 * expanded against the defaults. Parsed results are memoized per property name and per (property,
 * quest id) pair. Only clearCache empties those caches, so it must be called after selectors or
 * defaults change. The class also keeps a name-to-PanelTemplate map.
 */
package org.braretec.questory.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.theme.panel.PanelTemplate;
import org.braretec.questory.theme.property.ThemeProperty;

public class QuestTheme {
	public static QuestTheme instance;
	public final List<SelectorProperties> selectors = new ArrayList<>();
	public static Quest currentObject;
	private final Map<QuestPropertyKey, Object> cache = new HashMap<>();
	private final Map<String, Object> defaultCache = new HashMap<>();

	public SelectorProperties defaults;
	private final Map<String, PanelTemplate> panels = new HashMap<>();

	public void clearCache() {
		this.cache.clear();
		this.defaultCache.clear();
	}

	public <T> T get(ThemeProperty<T> property) {
		// Failed parses and missing entries are not cached, so they are redone on every call.
		T cachedValue = (T)this.defaultCache.get(property.getName());
		if (cachedValue != null) {
			return cachedValue;
		}

		if (this.defaults != null) {
			String value = this.defaults.properties.get(property.getName());
			if (value != null) {
				cachedValue = property.parse(replaceVariables(value, 0));
				if (cachedValue != null) {
					this.defaultCache.put(property.getName(), cachedValue);
					return cachedValue;
				}
			}
		}

		return property.getDefaultValue();
	}

	public <T> T get(ThemeProperty<T> property, Quest quest) {
		if (quest == null) {
			// A null quest falls back to the static currentObject. If that is also null, only the
			// defaults apply.
			quest = currentObject;
		}

		if (quest == null) {
			return get(property);
		}

		QuestPropertyKey key = new QuestPropertyKey(property.getName(), quest.getId());
		T cachedValue = (T)this.cache.get(key);
		if (cachedValue != null) {
			return cachedValue;
		}

		// Selectors are tried in list order, and the first match whose value parses wins. A match
		// whose value fails to parse falls through to later selectors.
		for (SelectorProperties selectorProperties : this.selectors) {
			if (selectorProperties.selector.matches(quest)) {
				String value = selectorProperties.properties.get(property.getName());
				if (value != null) {
					cachedValue = property.parse(replaceVariables(value, 0));
					if (cachedValue != null)
					{
						this.cache.put(key, cachedValue);
						return cachedValue;
					}
				}
			}
		}
		return get(property);
	}

	public String replaceVariables(String value, int iteration) {
		// Replaces each {{key}} with that key's value from the defaults, repeating while the text
		// still changes, for up to 30 passes. A chain such as a -> "{{b}}" -> "#FF0000" therefore
		// resolves fully, while a self-referencing value stops after 30 passes.
		if (iteration < 30 && this.defaults != null)
		{
			String original = value;
			for (String key : this.defaults.properties.keySet()) {
				value = value.replace("{{" + key + "}}", this.defaults.properties.get(key));
			}
			return original.equals(value) ? value : replaceVariables(value, iteration + 1);
		}
		return value;
	}

	public PanelTemplate getPanel(String name) {
		return this.panels.get(name);
	}

	public void setPanels(Map<String, PanelTemplate> panels) {
		this.panels.clear();
		if (panels != null) {
			this.panels.putAll(panels);
		}
	}

	public void addPanel(String name, PanelTemplate template) {
		if (template != null) {
			this.panels.put(name, template);
		}
	}

	public Map<String, PanelTemplate> getPanels() {
		return this.panels;
	}

	private static class QuestPropertyKey {
		private final String property;
		private final String questId;
		private QuestPropertyKey(String propertyName, String qId) {
			this.property = propertyName;
			this.questId = qId;
		}

		@Override
		public int hashCode() {
			return this.property.hashCode() * 31 + (this.questId != null ? this.questId.hashCode() : 0);
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof QuestPropertyKey) {
				QuestPropertyKey key = (QuestPropertyKey)o;
				return this.property.equals(key.property) && (this.questId == null ? key.questId == null : this.questId.equals(key.questId));
			}
			return false;
		}
	}
}
