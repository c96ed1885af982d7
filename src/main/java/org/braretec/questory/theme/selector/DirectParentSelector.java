/*
 * Combines a parent and a child selector for a direct parent-child relation. A quest matches only
 * when the child accepts it, it has a non-empty chapter id, and the parent accepts that chapter id
 * or the quest's group, depending on the parent's concrete class. Parents of any other class,
 * nested composites included, never match. Priority adds 20 to the stronger of the two parts, and
 * equality and hashing use both parts.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class DirectParentSelector implements ThemeSelector {
    public DirectParentSelector(ThemeSelector parent, ThemeSelector child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public boolean matches(Quest quest) {
        // The child is tested first, so the parent branches below only run for quests the child
        // already accepts.
        if (quest == null || !child.matches(quest)) {
            return false;
        }

        String chapterId = quest.getChapterId();
        // A quest without a chapter never matches, even when the parent is an AllSelector.
        if (chapterId == null || chapterId.isEmpty()) {
            return false;
        }

        // Check if parent matches the chapter directly
        if (parent instanceof ChapterSelector) {
            ChapterSelector chapterSelector = (ChapterSelector) parent;
            return chapterSelector.matchesChapterId(chapterId);
        }

        if (parent instanceof IDSelector) {
            IDSelector idSelector = (IDSelector) parent;
            return idSelector.matchesId(chapterId);
        }

        if (parent instanceof AllSelector) {
            return true;
        }

        // A type parent accepts every chapter-bearing quest the child accepted; its kind is not
        // consulted.
        if (parent instanceof TypeSelector) {
            TypeSelector typeSelector = (TypeSelector) parent;
            return true;
        }

        if (parent instanceof GroupSelector) {
            GroupSelector groupSelector = (GroupSelector) parent;
            // For a group parent the quest's own group is compared, not anything about its
            // chapter.
            return groupSelector.matchesGroup(quest.getGroup());
        }

        return false;
    }

    @Override
    public int getPriority() {
        // Example: a chapter parent (300) over a group child (100) gives 300 + 20 = 320.
        return Math.max(parent.getPriority(), child.getPriority()) + 20; // Direct parent adds 20 to priority
    }

    @Override
    public String toString() {
        return parent + ">" + child;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DirectParentSelector) {
            DirectParentSelector other = (DirectParentSelector) obj;
            return parent.equals(other.parent) && child.equals(other.child);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplying the parent hash by 31 makes the order matter, so parent>child and
        // child>parent usually hash differently.
        return parent.hashCode() * 31 + child.hashCode();
    }
    private final ThemeSelector parent;

    private final ThemeSelector child;
}
