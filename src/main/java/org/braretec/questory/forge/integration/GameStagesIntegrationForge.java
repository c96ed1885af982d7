/*
 * Connects Questory to the GameStages mod on Forge without a compile-time dependency, by looking
 * up the mod's static helper methods through reflection when the mod is present. The constructor
 * checks the mod list, resolves the helper class and its four methods, then registers a listener
 * on the Forge event bus; any failure there is logged and leaves the lookup incomplete. Each query
 * or update first calls isGameStagesLoaded, and when that is false or the reflective call throws,
 * it returns false or an empty list, or does nothing. The nested listener picks out stage added
 * and removed events by class name, reads the player and stage reflectively, and forwards them to
 * QuestEvents.onStageChanged.
 */
package org.braretec.questory.forge.integration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.braretec.questory.Questory;
import org.braretec.questory.events.QuestEvents;
import org.braretec.questory.integration.GameStagesHelper;

/**
 * GameStages integration - Forge implementation using reflection
 */
public class GameStagesIntegrationForge extends GameStagesHelper {
    
    /**
     * Fixed at construction from the mod list, so it reflects whether the mod is present, not
     * whether reflection succeeded.
     */
    private final boolean loaded;
    /**
     * Written only by initializeReflection; it stays null if Class.forName throws, which makes
     * isGameStagesLoaded return false.
     */
    private Class<?> gameStageHelperClass;
    private Method hasStageMethod;
    private Method addStageMethod;
    private Method removeStageMethod;
    private Method getStagesMethod;
    
    public GameStagesIntegrationForge() {
        this.loaded = ModList.get().isLoaded("gamestages");
        if (loaded) {
            try {
                initializeReflection();
                // Runs only if initializeReflection returned normally, because its exception jumps
                // straight to the catch and skips listener registration.
                registerEventListeners();
                Questory.LOGGER.info("[Questory] GameStages integration enabled (Forge)");
            } catch (Throwable e) {
                Questory.LOGGER.error("[Questory] Failed to initialize GameStages integration: {}", 
                    e.getMessage(), e);
            }
        } else {
            Questory.LOGGER.info("[Questory] GameStages not found - stage features disabled");
        }
    }
    
    private void initializeReflection() throws Exception {
        gameStageHelperClass = Class.forName("net.darkhax.gamestages.GameStageHelper");
        // getMethod needs the declared parameter types exactly, hence Player.class; a ServerPlayer
        // can still be passed when invoking, since it is a Player.
        hasStageMethod = gameStageHelperClass.getMethod("hasStage", Player.class, String.class);
        addStageMethod = gameStageHelperClass.getMethod("addStage", Player.class, String.class);
        removeStageMethod = gameStageHelperClass.getMethod("removeStage", Player.class, String.class);
        getStagesMethod = gameStageHelperClass.getMethod("getStages", Player.class);
    }
    
    private void registerEventListeners() {
        try {
            MinecraftForge.EVENT_BUS.register(new GameStagesEventHandler());
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Failed to register GameStages event handlers: {}", 
                e.getMessage(), e);
        }
    }
    
    @Override
    public boolean isGameStagesLoaded() {
        // Both conditions are needed: with the mod present but the class lookup failed, loaded is
        // true yet the class is null, so this returns false.
        return loaded && gameStageHelperClass != null;
    }
    
    @Override
    public boolean hasStage(ServerPlayer player, String stage) {
        if (!isGameStagesLoaded()) return false;
        
        try {
            // The null receiver works because the helper methods are static; the result is a boxed
            // Boolean unboxed by the cast.
            return (boolean) hasStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error checking stage '{}': {}", stage, e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public void addStage(ServerPlayer player, String stage) {
        if (!isGameStagesLoaded()) return;
        
        try {
            // Any exception from the reflective call, including a wrapped one thrown by the
            // helper, is logged and swallowed, so callers never see a failure.
            addStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error adding stage '{}': {}", stage, e.getMessage(), e);
        }
    }
    
    @Override
    public void removeStage(ServerPlayer player, String stage) {
        if (!isGameStagesLoaded()) return;
        
        try {
            removeStageMethod.invoke(null, player, stage);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error removing stage '{}': {}", stage, e.getMessage(), e);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Collection<String> getStages(ServerPlayer player) {
        if (!isGameStagesLoaded()) return Collections.emptyList();
        
        try {
            // The cast is unchecked, so element types are not verified here and a wrong type would
            // only fail where an element is used.
            return (Collection<String>) getStagesMethod.invoke(null, player);
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Error getting stages: {}", e.getMessage(), e);
            return Collections.emptyList();
        }
    }
    
    /**
     * Event handler for GameStages events, matched by class name and read via reflection
     */
    public static class GameStagesEventHandler {
        
        /**
         * Declaring the base Event type subscribes this method to every event posted on the bus,
         * so filtering has to happen inside it.
         */
        @SubscribeEvent
        public void onGameStageEvent(Event event) {
            try {
                String eventClassName = event.getClass().getName();
                
                // The binary name of a nested class uses a dollar sign, so this matches a nested
                // Added class in any package whose name contains this text.
                if (eventClassName.contains("GameStageEvent$Added")) {
                    handleStageAdded(event);
                } else if (eventClassName.contains("GameStageEvent$Removed")) {
                    handleStageRemoved(event);
                }
            } catch (Throwable e) {
                // Silently ignore
            }
        }
        
        private void handleStageAdded(Event event) {
            try {
                // Looked up on the runtime class for each event; a missing method throws and is
                // logged below.
                Method getEntityMethod = event.getClass().getMethod("getEntity");
                Method getStageNameMethod = event.getClass().getMethod("getStageName");
                
                Object entity = getEntityMethod.invoke(event);
                String stageName = (String) getStageNameMethod.invoke(event);
                
                // Entities that are not server players, such as client-side players, are skipped
                // without an update.
                if (entity instanceof ServerPlayer player) {
                    updateStageRequirements(player, stageName, true);
                }
            } catch (Throwable e) {
                Questory.LOGGER.error("[Questory] Error handling stage added event: {}", e.getMessage(), e);
            }
        }
        
        private void handleStageRemoved(Event event) {
            try {
                Method getEntityMethod = event.getClass().getMethod("getEntity");
                Method getStageNameMethod = event.getClass().getMethod("getStageName");
                
                Object entity = getEntityMethod.invoke(event);
                String stageName = (String) getStageNameMethod.invoke(event);
                
                if (entity instanceof ServerPlayer player) {
                    updateStageRequirements(player, stageName, false);
                }
            } catch (Throwable e) {
                Questory.LOGGER.error("[Questory] Error handling stage removed event: {}", e.getMessage(), e);
            }
        }
        
        /**
         * Shared by both handlers, with has set to true for an added stage and false for a removed
         * one.
         */
        private void updateStageRequirements(ServerPlayer player, String stage, boolean has) {
            try {
                QuestEvents.onStageChanged(player, stage, has);
            } catch (Throwable e) {
                Questory.LOGGER.error("[Questory] Error updating stage requirements: {}", e.getMessage(), e);
            }
        }
    }
}
