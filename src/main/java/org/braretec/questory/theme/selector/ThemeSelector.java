/*
 * Pairs a quest-matching predicate with a numeric priority used as the natural ordering.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public interface ThemeSelector extends Comparable<ThemeSelector> {
    boolean matches(Quest quest);
    int getPriority();

    // Higher priority sorts first.
    @Override
    default int compareTo(ThemeSelector other) {
        // Arguments are swapped; priorities 5 and 2 give compare(2, 5) < 0.
        return Integer.compare(other.getPriority(), this.getPriority());
    }
}
