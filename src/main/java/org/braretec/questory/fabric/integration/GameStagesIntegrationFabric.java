/*
 * Bridges Questory to the GameStages mod through reflection, so nothing here links against that
 * mod at compile time. The constructor checks whether the mod is loaded, looks up four static
 * methods on its helper class and registers a server tick poll. The query and edit methods invoke
 * those reflected methods and fall back to false, no action or an empty list when the mod is
 * absent or a call fails. The poll keeps a per-player snapshot of stages and reports the
 * differences to QuestEvents.onStageChanged.
 */
package org.braretec.questory.fabric.integration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.braretec.questory.Questory;
import org.braretec.questory.integration.GameStagesHelper;

/**
 * Fabric implementation of GameStages integration using reflection
 */
public class GameStagesIntegrationFabric extends GameStagesHelper {
    
    /**
     * Set once from the mod loader. When it is false, no reflection or polling is set up and every
     * public call returns early.
     */
    private final boolean loaded;
    /**
     * Stays null if the class lookup fails, and isGameStagesLoaded uses this as the second half of
     * its check; the Method fields are filled in only after this class is found.
     */
    private Class<?> gameStageHelperClass;
    private Method hasStageMethod;
    private Method addStageMethod;
    private Method removeStageMethod;
    private Method getStagesMethod;
    
    // Track player stages to detect changes
    private final Map<UUID, Set<String>> lastKnownStages = new HashMap<>();
    /**
     * Counts end-of-tick callbacks between polls and is reset every 20. lastKnownStages holds the
     * last polled stage set per player UUID and is read and written only by checkStageChanges.
     */
    private int tickCounter = 0;
    
    public GameStagesIntegrationFabric() {
        this.loaded = FabricLoader.getInstance().isModLoaded("gamestages");
        if (loaded) {
            try {
                initializeReflection();
                // The tick poll is registered only after the reflection lookup succeeds; if
                // initializeReflection throws, the error is logged and no poll is added.
                registerStageChangeDetection();
                Questory.LOGGER.info("[Questory] GameStages integration enabled (Fabric)");
            } catch (Throwable e) {
                Questory.LOGGER.error("[Questory] Failed to initialize GameStages integration: {}", e.getMessage(), e);
            }
        } else {
            Questory.LOGGER.info("[Questory] GameStages not found - stage features disabled");
        }
    }
    
    /**
     * Register tick-based stage change detection for Fabric
     */
    private void registerStageChangeDetection() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!isGameStagesLoaded()) return;
            
            // Check stages every 20 ticks (1 second) for performance
            if (++tickCounter >= 20) {
                tickCounter = 0;
                
                for (class_3222 player : server.method_3760().method_14571()) {
                    checkStageChanges(player);
                }
            }
        });
    }
    
    /**
     * Check if a player's stages have changed
     */
    private void checkStageChanges(class_3222 player) {
        try {
            java.util.UUID playerId = player.method_5667();
            Collection<String> currentStages = getStages(player);
            // The reflected collection is copied into a HashSet for the snapshot. On a player's
            // first poll there is no entry, so every current stage is reported as added: {a, b}
            // gives two added events, and a later {b, c} gives c added and a removed. If getStages
            // failed and returned an empty list, every previously known stage is reported as
            // removed.
            Set<String> currentStageSet = new HashSet<>(currentStages);
            Set<String> previousStages = lastKnownStages.getOrDefault(playerId, new HashSet<>());
            
            // Check for added stages
            for (String stage : currentStageSet) {
                if (!previousStages.contains(stage)) {
                    onStageAdded(player, stage);
                }
            }
            
            // Check for removed stages
            for (String stage : previousStages) {
                if (!currentStageSet.contains(stage)) {
                    onStageRemoved(player, stage);
                }
            }
            
            // Update tracking
            lastKnownStages.put(playerId, currentStageSet);
            
        } catch (Throwable e) {
            // An exception here skips the snapshot update, so the same differences are compared
            // again on the next poll.
            Questory.LOGGER.error("[Questory] Error in stage change detection: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Handle when a stage is added to a player
     */
    private void onStageAdded(class_3222 player, String stage) {
        try {
            // Each stage event is wrapped separately, so one failing handler does not stop the
            // remaining stages from being reported or the snapshot from being stored.
            org.braretec.questory.events.QuestEvents.onStageChanged(player, stage, true);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error handling stage added: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Handle when a stage is removed from a player
     */
    private void onStageRemoved(class_3222 player, String stage) {
        try {
            org.braretec.questory.events.QuestEvents.onStageChanged(player, stage, false);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error handling stage removed: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Initialize reflection methods for the GameStages API
     */
    private void initializeReflection() throws Exception {
        // Load the main GameStageHelper class
        gameStageHelperClass = Class.forName("net.darkhax.gamestages.GameStageHelper");
        
        // Get all the methods we need
        hasStageMethod = gameStageHelperClass.getMethod("hasStage", 
            class_1657.class, String.class);
        // Lookups use getMethod, so each target must be public and take exactly (class_1657,
        // String), or (class_1657) for getStages. A missing method throws NoSuchMethodException
        // out to the constructor's catch block.
        addStageMethod = gameStageHelperClass.getMethod("addStage", 
            class_1657.class, String.class);
        removeStageMethod = gameStageHelperClass.getMethod("removeStage", 
            class_1657.class, String.class);
        getStagesMethod = gameStageHelperClass.getMethod("getStages", 
            class_1657.class);
    }
    
    @Override
    public boolean isGameStagesLoaded() {
        // True once the helper class was found, even if a later method lookup in
        // initializeReflection failed.
        return loaded && gameStageHelperClass != null;
    }
    
    @Override
    public boolean hasStage(class_3222 player, String stage) {
        if (!isGameStagesLoaded()) {
            return false;
        }
        
        try {
            // The static methods are invoked with a null receiver. A null result fails when it is
            // unboxed, and that failure is caught and reported as false.
            return (Boolean) hasStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error checking stage '{}': {}", stage, e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public void addStage(class_3222 player, String stage) {
        if (!isGameStagesLoaded()) {
            return;
        }
        
        try {
            addStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error adding stage '{}': {}", stage, e.getMessage(), e);
        }
    }
    
    @Override
    public void removeStage(class_3222 player, String stage) {
        if (!isGameStagesLoaded()) {
            return;
        }
        
        try {
            removeStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error removing stage '{}': {}", stage, e.getMessage(), e);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Collection<String> getStages(class_3222 player) {
        if (!isGameStagesLoaded()) {
            return Collections.emptyList();
        }
        
        try {
            // The returned collection is cast without checking its element type and handed to
            // callers as it is; checkStageChanges copies it before comparing.
            return (Collection<String>) getStagesMethod.invoke(null, player);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error getting stages: {}", e.getMessage(), e);
            return Collections.emptyList();
        }
    }
}
