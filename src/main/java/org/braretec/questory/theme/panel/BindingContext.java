/*
 * Resolves dotted binding paths such as quest.title against a quest, its progress, the active
 * theme and a map of extra values. resolve() splits the path once at the first dot and dispatches
 * on the root to a resolver that interprets the rest, building lists of plain maps for
 * requirements and rewards. Completion status, its text and its colour all derive from
 * canComplete(), which checks each requirement against the progress. Unknown roots or keys give
 * null rather than an error.
 */
package org.braretec.questory.theme.panel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braretec.questory.quest.CheckmarkRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.property.ThemeProperties;
import org.braretec.questory.theme.property.ThemeProperty;

/**
 * Context for resolving data bindings.
 * Holds references to the quest, progress, and any extra data.
 */
public class BindingContext {
	private final Quest quest;
	private final QuestProgress progress;
	/**
	 * Caller-supplied values that resolve reads for the item and global roots, and for the quest
	 * root when no quest was given.
	 */
	private final Map<String, Object> extraData;

	public BindingContext(Quest quest, QuestProgress progress) {
		this.quest = quest;
		this.progress = progress;
		this.extraData = new HashMap<>();
	}

	/**
	 * Add extra data to the context (e.g., "item" or "global").
	 */
	public void put(String key, Object value) {
		extraData.put(key, value);
	}

	/**
	 * Get extra data from the context.
	 */
	public Object get(String key) {
		return extraData.get(key);
	}

	/**
	 * Resolve a binding path to a value.
	 *
	 * @param path The binding path (e.g., "quest.title", "quest.requirements")
	 * @return The resolved value, or null if not found
	 */
	public Object resolve(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}

		// Limit 2 keeps any further dots in subPath, so global.a.b looks up the single key a.b.
		String[] parts = path.split("\\.", 2);
		String root = parts[0];
		String subPath = parts.length > 1 ? parts[1] : null;

		return switch (root) {
			case "quest" -> resolveQuest(subPath);
			case "progress" -> resolveProgress(subPath);
			case "theme" -> resolveTheme(subPath);
			// The item root ignores any subPath and returns the whole stored item.
			case "item" -> extraData.get("item");
			case "global" -> resolveGlobal(subPath);
			default -> null;
		};
	}

	private Object resolveGlobal(String subPath) {
		Object global = extraData.get("global");
		if (global instanceof Map) {
			return ((Map<?, ?>) global).get(subPath);
		}
		return null;
	}

	private Object resolveQuest(String subPath) {
		// If quest is null, check if we have a mock quest in extraData
		if (quest == null) {
			Object mockQuest = extraData.get("quest");
			if (mockQuest instanceof Map) {
				return ((Map<?, ?>) mockQuest).get(subPath);
			}
			return null;
		}

		if (subPath == null) {
			return null;
		}

		return switch (subPath) {
			case "id" -> quest.getId();
			case "title" -> quest.getTitle();
			case "description" -> quest.getDescription();
			// Gives the same unformatted text as description.
			case "descriptionFormatted" -> quest.getDescription();
			case "icon" -> quest.getIcon();
			case "requirements" -> buildRequirementsList();
			case "rewards" -> buildRewardsList();
			case "tags" -> quest.getTags();
			case "statusText" -> getStatusText();
			case "statusColor" -> getStatusColor();
			case "canComplete" -> progress != null && canComplete();
			// A fresh empty list on each call.
			case "images" -> new ArrayList<>();
			default -> null;
		};
	}

	/**
	 * One map per requirement with keys text, met, index (0-based position) and isCheckmark; a
	 * null requirement list gives an empty result.
	 */
	private List<Map<String, Object>> buildRequirementsList() {
		List<Map<String, Object>> list = new ArrayList<>();
		if (quest == null || quest.getRequirements() == null) {
			return list;
		}

		int index = 0;
		for (Requirement req : quest.getRequirements()) {
			Map<String, Object> map = new HashMap<>();
			map.put("text", req.getProgressDisplay(progress, quest.getId()));
			map.put("met", req.isMet(progress, quest.getId()));
			map.put("index", index);
			map.put("isCheckmark", req instanceof CheckmarkRequirement);
			list.add(map);
			index++;
		}
		return list;
	}

	private List<Map<String, Object>> buildRewardsList() {
		List<Map<String, Object>> list = new ArrayList<>();
		if (quest == null || quest.getRewards() == null) {
			return list;
		}

		for (Reward reward : quest.getRewards()) {
			Map<String, Object> map = new HashMap<>();
			map.put("text", reward.getDisplayString());
			list.add(map);
		}
		return list;
	}

	private String getStatusText() {
		if (progress == null) {
			return "Unknown";
		}

		boolean completed = progress.isQuestCompleted(quest.getId());
		boolean canComplete = canComplete();

		if (completed) {
			return "✓ Completed";
		} else if (canComplete) {
			return "Ready to complete!";
		} else {
			return "In progress";
		}
	}

	private int getStatusColor() {
		if (progress == null) {
			// Colours are ARGB ints; opaque white is used both when progress is absent and while
			// the quest is in progress.
			return 0xFFFFFFFF;
		}

		boolean completed = progress.isQuestCompleted(quest.getId());
		boolean canComplete = canComplete();

		if (completed) {
			return 0xFF00FF00; // Green
		} else if (canComplete) {
			return 0xFFFFAA00; // Orange
		} else {
			return 0xFFFFFFFF; // White
		}
	}

	/**
	 * True only when the quest is not already completed and each requirement is met; a completed
	 * quest reports false, so the status shows Completed instead of Ready.
	 */
	private boolean canComplete() {
		if (quest == null || progress == null) {
			return false;
		}

		if (progress.isQuestCompleted(quest.getId())) {
			return false;
		}

		// A quest whose requirement list is null is treated as empty, like buildRequirementsList.
		if (quest.getRequirements() == null) {
			return true;
		}
		for (Requirement req : quest.getRequirements()) {
			if (!req.isMet(progress, quest.getId())) {
				return false;
			}
		}
		return true;
	}

	private Object resolveProgress(String subPath) {
		// A null subPath or missing progress yields null rather than false.
		if (progress == null || subPath == null) {
			return null;
		}

		return switch (subPath) {
			case "completed" -> quest != null && progress.isQuestCompleted(quest.getId());
			case "canComplete" -> quest != null && canComplete();
			default -> null;
		};
	}

	private Object resolveTheme(String subPath) {
		if (subPath == null || QuestTheme.instance == null) {
			return null;
		}

		// Look up the theme property constant by its upper-cased field name
		try {
			// Reads the public field named by the upper-cased subPath, e.g. theme.accent_color
			// would read ACCENT_COLOR; camelCase is not turned into underscores.
			Field field = ThemeProperties.class.getField(subPath.toUpperCase());
			// The field is static, so no instance is passed.
			Object prop = field.get(null);
			if (prop instanceof ThemeProperty<?> themeProp) {
				return QuestTheme.instance.get(themeProp);
			}
		} catch (Exception ignored) {
			// Field doesn't exist or couldn't be accessed
		}

		return null;
	}

	public Quest getQuest() {
		return quest;
	}

	public QuestProgress getProgress() {
		return progress;
	}
}
