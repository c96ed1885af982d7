/*
 * Wires the shared Questory core into the Fabric server lifecycle. It initializes the core and the
 * quest system, installs a GameStages helper with a no-op fallback, and registers callbacks that
 * forward lifecycle, command, death, respawn, join, disconnect and tick events to Questory,
 * QuestManager, DailyQuestManager and QuestEvents. Quest progress storage is pointed at the world
 * folder only when the server starts, and team data is saved before the core's stop hook runs. The
 * end-of-tick handler drives daily quests and polls inventories and surroundings at fixed and
 * configurable intervals.
 */
package org.braretec.questory.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

import org.braretec.questory.Questory;
import org.braretec.questory.commands.ModCommands;
import org.braretec.questory.events.QuestEvents;
import org.braretec.questory.fabric.integration.GameStagesIntegrationFabric;
import org.braretec.questory.integration.GameStagesHelper;
import org.braretec.questory.integration.NoOpGameStagesHelper;
import org.braretec.questory.manager.DailyQuestManager;
import org.braretec.questory.manager.QuestManager;

public final class QuestoryFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Questory.LOGGER.debug("[Questify Debug] Questory Fabric.onInitialize starting...");
        
        Questory.init();
        
        // Any Throwable from building the Fabric integration, including class-loading errors, is
        // caught so that a no-op helper is installed instead and initialization continues.
        try {
            GameStagesHelper.setInstance(new GameStagesIntegrationFabric());
        } catch (Throwable e) {
            Questory.LOGGER.error("[Questory] Failed to initialize GameStages integration: {}", e.getMessage(), e);
            GameStagesHelper.setInstance(new NoOpGameStagesHelper());
        }
        
        Questory.initQuestSystem(FabricLoader.getInstance().getGameDir());
        Questory.LOGGER.debug("[Questify Debug] Quest system initialized");
        
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            Questory.LOGGER.debug("[Questify Debug] Server starting, reinitializing progress storage for world: {}", 
                server.method_27050(class_5218.field_24188));
            Questory.onServerStarting(server);
            
            // Progress files move to data/questory under the path method_27050 returns for
            // field_24188, so each world keeps its own progress; this runs after onServerStarting.
            QuestManager.getInstance().reinitializeProgressStorage(
                server.method_27050(class_5218.field_24188).resolve("data").resolve("questory")
            );
        });
        
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            Questory.LOGGER.info("[Questory] Server stopping - saving team data...");
            // Save failures are logged and swallowed so that Questory.onServerStopping still runs;
            // team data is written only when teamSystemEnabled is set.
            try {
                org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
                if (cfg.teamSystemEnabled) {
                    org.braretec.questory.team.TeamManager.getInstance().saveAll();
                    Questory.LOGGER.info("[Questory] Team data saved successfully");
                }
            } catch (Throwable t) {
                Questory.LOGGER.error("[Questory] Failed to save team data: {}", t.getMessage(), t);
            }
            Questory.onServerStopping();
        });
        
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ModCommands.register(dispatcher);
        });
        
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Only deaths whose damage source reports a class_3222 through method_5529 count as
            // player kills; all other deaths are ignored.
            if (damageSource.method_5529() instanceof class_3222) {
                class_3222 player = (class_3222) damageSource.method_5529();
                class_1309 living = entity;
                QuestEvents.onEntityKilled(player, living);
            }
        });
        
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // The new player object after respawn is rechecked for inventory-based objectives.
            QuestEvents.onInventoryChanged(newPlayer);
        });
        
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            QuestEvents.onPlayerJoin(handler.method_32311());
        });
        
        Questory.LOGGER.debug("[Questify Debug] All event handlers registered");
        Questory.LOGGER.debug("[Questify Debug] Questory Fabric initialization complete!");
        
        // Add server tick for daily quest generation + inventory monitoring + environment scan
        int[] invScanTicker = {0};
        // Single-element arrays act as mutable counters, because the tick lambda cannot reassign
        // captured locals; their values carry over from one tick to the next.
        int[] envScanTicker = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            DailyQuestManager.getInstance().onServerTick(server);
            Questory.onServerTick(server);
            
            // Inventory scanning (every 5 ticks)
            if (++invScanTicker[0] >= 5) {
                // Resetting at 5 means the inventories of all online players are polled on every
                // fifth tick.
                invScanTicker[0] = 0;
                for (class_3222 player : server.method_3760().method_14571()) {
                    QuestEvents.onInventoryChanged(player);
                }
            }
            
            // Environment scanning (every N ticks with stagger offset)
            int interval = Math.max(1, org.braretec.questory.config.QuestoryConfig.getInstance().observationScanIntervalTicks);
            // Math.max keeps the interval at 1 or more, so a zero or negative config value cannot
            // make the modulo below divide by zero. The counter runs 1 to interval-1 and then
            // wraps to 0, so each value in 0..interval-1 occurs once per interval ticks.
            if (++envScanTicker[0] >= interval) {
                envScanTicker[0] = 0;
            }
            // Per-player stagger: each player gets an offset based on UUID hash
            for (class_3222 player : server.method_3760().method_14571()) {
                // Masking the sign bit keeps the hash non-negative, so the offset falls in
                // 0..interval-1. With an interval of 20 and a masked hash of 45, the offset is 5
                // and the player is scanned only when the counter equals 5, which spreads players
                // over different ticks. With an interval of 1, every player is scanned on each
                // tick.
                int offset = ((player.method_5667().hashCode() & 0x7FFFFFFF) % interval);
                if (envScanTicker[0] == offset) {
                    QuestEvents.onEnvironmentTick(player);
                }
            }
        });
        
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            QuestEvents.onPlayerDisconnect(handler.method_32311());
        });
    }
}
