package org.braretec.questory.theme;

import java.util.LinkedHashMap;
import java.util.Map;

import org.braretec.questory.theme.selector.ThemeSelector;

/**
 * One selector block of a theme file: the selector that decides which quests it applies to, and
 * the raw "key: value" strings written under it. Values are parsed only when a property is read.
 */
public class SelectorProperties implements Comparable<SelectorProperties> {
    public final ThemeSelector selector;
    public final Map<String, String> properties = new LinkedHashMap<>();

    public SelectorProperties(ThemeSelector selector) {
        this.selector = selector;
    }

    /**
     * Orders blocks by their selectors, higher priority first, so QuestTheme tries the most
     * specific matching block first.
     */
    @Override
    public int compareTo(SelectorProperties other) {
        return selector.compareTo(other.selector);
    }
}
