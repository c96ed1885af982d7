package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

/**
 * Matches quests carrying a tag, written "#tag" (stored without the "#"); case-sensitive.
 * Priority 200 ranks it between group (100) and chapter (300) selectors.
 */
public class TagSelector implements ThemeSelector {

    private final String tag;

    public TagSelector(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean matches(Quest quest) {
        return quest != null && quest.getTags() != null && quest.getTags().contains(tag);
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public String toString() {
        return "#" + tag;
    }

    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TagSelector other && (tag == null ? other.tag == null : tag.equals(other.tag));
    }
}
