/*
 * Combines child selectors so a quest matches only when every child matches, with a priority equal
 * to the sum of the children's priorities.
 */
package org.braretec.questory.theme.selector;

import java.util.ArrayList;
import java.util.List;

import org.braretec.questory.quest.Quest;

public class AndSelector implements ThemeSelector {
    /**
     * The list is public and mutable. When it is empty, the selector matches any quest, has
     * priority 0 and prints as an empty string.
     */
    public final List<ThemeSelector> selectors = new ArrayList<>();

    @Override
    public boolean matches(Quest quest) {
        for (ThemeSelector selector : selectors) {
            // Stops at the first child that rejects the quest, so later children are not
            // evaluated.
            if (!selector.matches(quest)) return false;
        }
        return true;
    }

    @Override
    public int getPriority() {
        int priority = 0;
        for (ThemeSelector selector : selectors) {
            // Child priorities 2 and 3 give 5.
            priority += selector.getPriority();
        }
        return priority;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectors.size(); i++) {
            if (i > 0) sb.append(" & ");
            sb.append(selectors.get(i));
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return selectors.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows list order, so the same children in a different order are not equal.
        return obj instanceof AndSelector other && selectors.equals(other.selectors);
    }
}
