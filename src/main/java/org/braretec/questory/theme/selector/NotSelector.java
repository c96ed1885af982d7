/*
 * Inverts one wrapped selector's match result and adds one to its priority, so the negation sorts
 * just ahead of the plain selector.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class NotSelector implements ThemeSelector {
    private final ThemeSelector selector;

    public NotSelector(ThemeSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean matches(Quest quest) {
        return !selector.matches(quest);
    }

    @Override
    public int getPriority() {
        return selector.getPriority() + 1;
    }

    @Override
    public String toString() {
        return "!" + selector;
    }

    @Override
    public int hashCode() {
        // The bitwise complement keeps the hash of the negated selector distinct from the wrapped
        // selector's own hash.
        return ~selector.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NotSelector other && selector.equals(other.selector);
    }
}
