package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

/**
 * Matches by exact, case-sensitive object id: the bare word of a selector that is no keyword or
 * prefix. It matches the quest with that id, and as a parent selector the chapter with that id.
 * Priority 1000 ranks it above every other single selector, since it names one object.
 */
public class IDSelector implements ThemeSelector {

    private final String id;

    public IDSelector(String id) {
        this.id = id;
    }

    @Override
    public boolean matches(Quest quest) {
        return quest != null && matchesId(quest.getId());
    }

    /**
     * Check if an object ID matches this selector
     */
    public boolean matchesId(String objectId) {
        return id != null && id.equals(objectId);
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IDSelector other && (id == null ? other.id == null : id.equals(other.id));
    }
}
