/*
 * Implements GameStagesHelper with every operation inert: isGameStagesLoaded is false, so
 * GameStagesHelper.isAvailable returns false while this instance is set. hasStage answers false
 * and getStages returns an empty list, while addStage and removeStage change nothing. Each of
 * hasStage, addStage and removeStage prints a line naming the stage to standard error on every
 * call.
 */
package org.braretec.questory.integration;

import java.util.Collection;
import java.util.Collections;

import net.minecraft.class_3222;

/**
 * No-op implementation when GameStages is not loaded.
 */
public class NoOpGameStagesHelper extends GameStagesHelper {
    
    @Override
    public boolean isGameStagesLoaded() {
        return false;
    }
    
    @Override
    public boolean hasStage(class_3222 player, String stage) {
        System.err.println("[Questory] GameStages not loaded, cannot check stage: " + stage);
        return false;
    }
    
    @Override
    public void addStage(class_3222 player, String stage) {
        System.err.println("[Questory] GameStages not loaded, cannot add stage: " + stage);
    }
    
    @Override
    public void removeStage(class_3222 player, String stage) {
        System.err.println("[Questory] GameStages not loaded, cannot remove stage: " + stage);
    }
    
    @Override
    public Collection<String> getStages(class_3222 player) {
        // Collections.emptyList is immutable, so callers cannot add to the returned collection.
        return Collections.emptyList();
    }
}
