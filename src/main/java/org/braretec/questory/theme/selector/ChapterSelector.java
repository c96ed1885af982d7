/*
 * Selects quests whose chapter id equals a fixed id, ranked at priority 300. matches reads the id
 * from a quest, while matchesChapterId lets composite selectors test a bare id string. Both return
 * false when the stored id is null, but hashCode and equals dereference it, so those two need a
 * non-null id.
 */
package org.braretec.questory.theme.selector;

import org.braretec.questory.quest.Quest;

public class ChapterSelector implements ThemeSelector {
    
    private final String chapterId;
    
    public ChapterSelector(String chapterId) {
        this.chapterId = chapterId;
    }
    
    @Override
    public boolean matches(Quest quest) {
        // Match if quest's chapterId matches
        return quest != null && chapterId != null && 
               chapterId.equals(quest.getChapterId());
    }
    
    /**
     * Check if a chapter ID matches this selector
     */
    public boolean matchesChapterId(String id) {
        return chapterId != null && chapterId.equals(id);
    }
    
    @Override
    public int getPriority() {
        return 300;
    }
    
    @Override
    public String toString() {
        return "chapter:" + chapterId;
    }
    
    @Override
    public int hashCode() {
        // Hashing on the id alone agrees with equals, which compares only the id.
        return chapterId.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChapterSelector && 
               chapterId.equals(((ChapterSelector) obj).chapterId);
    }
}
