package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

/**
 * Matches every quest, written "*". The theme's default block (properties outside any selector
 * header) is stored under this selector; priority 0 ranks it below every other selector.
 */
public class AllSelector implements ThemeSelector {

    public static final AllSelector INSTANCE = new AllSelector();

    private AllSelector() {
    }

    @Override
    public boolean matches(Quest quest) {
        return true;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String toString() {
        return "*";
    }
}
