/*
 * Selects quests by a named kind, parsed once from a type string, at priority 50, the lowest of
 * the shown selectors. The parsed kind decides which quest content counts as a match, and
 * toString, equals and hashCode all go by the kind, not by the raw string. Several kinds are
 * approximated from quest data: task by having requirements, reward and reward table by having
 * rewards, loot crate by reward type, while file and chapter group accept every quest.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class TypeSelector implements ThemeSelector {
    private final Kind kind;
    private final String rawType;

    public enum Kind { QUEST, CHAPTER, TASK, REWARD, FILE, CHAPTER_GROUP, REWARD_TABLE, LOOT_CRATE }

    public TypeSelector(String type) {
        this.rawType = type;
        // The kind is fixed at construction, so later behaviour depends only on what parse
        // returned for the string.
        this.kind = parse(type);
    }

    private static Kind parse(String type) {
        // Trimming and lowercasing make " Rewards " resolve to "rewards" and so to REWARD. A null
        // string becomes empty and, like "quest" or any unknown word, falls through to QUEST.
        String t = type == null ? "" : type.trim().toLowerCase();
        switch (t) {
            case "chapter":
            case "chapters":
                return Kind.CHAPTER;
            case "task":
            case "tasks":
                return Kind.TASK;
            case "reward":
            case "rewards":
                return Kind.REWARD;
            case "file":
                return Kind.FILE;
            case "chapter_group":
                return Kind.CHAPTER_GROUP;
            case "reward_table":
                return Kind.REWARD_TABLE;
            case "loot_crate":
                return Kind.LOOT_CRATE;
            default:
                return Kind.QUEST; // default "quest"
        }
    }

    @Override
    public boolean matches(Quest quest) {
        if (quest == null) return false;
        switch (kind) {
            case QUEST:
                // QUEST accepts every non-null quest.
                return true;
            case CHAPTER:
                // If quest has a chapter id, consider it a chapter member
                return quest.getChapterId() != null && !quest.getChapterId().isEmpty();
            case TASK:
                // Treat quests with requirements as having tasks
                  return !quest.getRequirements().isEmpty();
            case REWARD:
                return !quest.getRewards().isEmpty();
            case FILE:
            case CHAPTER_GROUP:
                // these are "structural" types; no quest content
                return true; // structural scope matches file/group
            case REWARD_TABLE:
                // Treat quests with rewards as reward tables
                return !quest.getRewards().isEmpty();
            case LOOT_CRATE:
                // Treat quests with loot rewards as loot crates
                return quest.getRewards().stream().anyMatch(r -> "loot".equals(r.getType()) || "random".equals(r.getType()));
            default:
                return false;
        }
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public String toString() {
        // Printing uses the kind, so "Chapters" prints as "type:chapter".
        return "type:" + kind.name().toLowerCase();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the raw string, so selectors built from "chapter" and "chapters" are
        // equal and hash alike.
        return obj instanceof TypeSelector && ((TypeSelector) obj).kind == this.kind;
    }

    @Override
    public int hashCode() {
        return kind.hashCode();
    }
}
