package org.braretec.questory.integration;

import java.util.Collection;

import net.minecraft.class_3222;

/**
 * GameStages integration helper.
 * Provides access to GameStages functions if the mod is loaded.
 */
public abstract class GameStagesHelper {
    
    /**
     * Null until setInstance is called; getInstance may return null before then.
     */
    private static GameStagesHelper instance;
    
    /**
     * Initialize with the actual implementation.
     * Should be called by mod-specific implementation.
     */
    public static void setInstance(GameStagesHelper helper) {
        instance = helper;
    }
    
    public static GameStagesHelper getInstance() {
        return instance;
    }
    
    /**
     * Check if GameStages is loaded and available.
     */
    public static boolean isAvailable() {
        // False both before any instance is set and when the set instance reports the mod as
        // absent.
        return instance != null && instance.isGameStagesLoaded();
    }
    
    /**
     * Check if GameStages mod is loaded.
     */
    public abstract boolean isGameStagesLoaded();
    
    /**
     * Check if a player has a specific stage.
     */
    public abstract boolean hasStage(class_3222 player, String stage);
    
    /**
     * Add a stage to a player.
     */
    public abstract void addStage(class_3222 player, String stage);
    
    /**
     * Remove a stage from a player.
     */
    public abstract void removeStage(class_3222 player, String stage);
    
    /**
     * Get all stages for a player.
     */
    public abstract Collection<String> getStages(class_3222 player);
}
