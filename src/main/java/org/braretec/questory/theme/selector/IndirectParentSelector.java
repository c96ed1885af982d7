/*
 * Combines a parent and a child selector for an indirect (ancestor) relation, using the same
 * matching steps as the direct parent selector. A quest must be accepted by the child and carry a
 * non-empty chapter id; the parent then decides by its concrete class, checking the chapter id for
 * chapter or id parents, the quest's group for group parents, and accepting outright for all or
 * type parents. Priority adds 15 rather than 20, so with the same parts it ranks just below the
 * direct form.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class IndirectParentSelector implements ThemeSelector {
    
    private final ThemeSelector parent;
    private final ThemeSelector child;
    
    public IndirectParentSelector(ThemeSelector parent, ThemeSelector child) {
        this.parent = parent;
        this.child = child;
    }
    
    @Override
    public boolean matches(Quest quest) {
        if (quest == null || !child.matches(quest)) {
            return false;
        }
        
        // Also check if quest belongs to a chapter
        String chapterId = quest.getChapterId();
        // Quests outside any chapter are rejected before the parent is consulted, whatever the
        // parent's class.
        if (chapterId == null || chapterId.isEmpty()) {
            return false;
        }
        
        // Check if parent matches the chapter
        if (parent instanceof ChapterSelector) {
            ChapterSelector chapterSelector = (ChapterSelector) parent;
            return chapterSelector.matchesChapterId(chapterId);
        }
        
        if (parent instanceof IDSelector) {
            IDSelector idSelector = (IDSelector) parent;
            return idSelector.matchesId(chapterId);
        }
        
        // Also allow matching if parent matches anything (not just chapters)
        if (parent instanceof AllSelector) {
            return true;
        }
        
        if (parent instanceof TypeSelector) {
            TypeSelector typeSelector = (TypeSelector) parent;
            return true;
        }
        
        if (parent instanceof GroupSelector) {
            GroupSelector groupSelector = (GroupSelector) parent;
            return groupSelector.matchesGroup(quest.getGroup());
        }
        
        // Any other parent class, including another parent selector, yields no match.
        return false;
    }
    
    @Override
    public int getPriority() {
        // Example: a group parent (100) over a chapter child (300) gives 315, five below the
        // direct form of the same pair at 320.
        return Math.max(parent.getPriority(), child.getPriority()) + 15; // Indirect parent adds 15
    }
    
    @Override
    public String toString() {
        return parent + ">>" + child;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IndirectParentSelector) {
            IndirectParentSelector other = (IndirectParentSelector) obj;
            return parent.equals(other.parent) && child.equals(other.child);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // The trailing +1 keeps this hash apart from a direct parent selector built from the same
        // parent and child.
        return parent.hashCode() * 31 + child.hashCode() + 1;
    }
}
