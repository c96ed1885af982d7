/*
 * Selects quests whose group equals a fixed name, ranked at priority 100. matchesGroup tests a
 * bare group string for composite selectors and returns false when the stored name is null.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class GroupSelector implements ThemeSelector {
    
    private final String group;
    
    public GroupSelector(String group) {
        this.group = group;
    }
    
    @Override
    public boolean matches(Quest quest) {
        // The quest's group is passed to equals on the stored name, so a quest with a null group
        // simply does not match.
        return quest != null && group.equals(quest.getGroup());
    }
    
    /**
     * Check if a group name matches this selector
     */
    public boolean matchesGroup(String groupName) {
        return group != null && group.equals(groupName);
    }
    
    @Override
    public int getPriority() {
        return 100;
    }
    
    @Override
    public String toString() {
        return "group:" + group;
    }
    
    @Override
    public int hashCode() {
        return group.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupSelector && 
               group.equals(((GroupSelector) obj).group);
    }
}
