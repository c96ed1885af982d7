/*
 * Forge entry point that wires the shared Questory logic into Forge's lifecycle and game events.
 * The constructor runs common initialisation, picks a GameStages implementation, subscribes this
 * instance to the Forge bus and queues quest loading for common setup. Client wiring runs only on
 * the client dist. On start, the server re-points progress storage at the world and registers
 * commands. Player actions go to QuestEvents, and each server tick drives daily quests, the common
 * tick and two staggered player scans. On stop, team data is saved before the common shutdown
 * handler runs.
 */
package org.braretec.questory.forge;

import dev.architectury.platform.forge.EventBuses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.braretec.questory.Questory;
import org.braretec.questory.commands.QuestCommands;
import org.braretec.questory.commands.StorageCommands;
import org.braretec.questory.commands.TeamCommands;
import org.braretec.questory.events.QuestEvents;
import org.braretec.questory.forge.client.QuestoryForgeClient;

@Mod("questory")
public final class QuestoryForge {
    /**
     * Counts server ticks since the last inventory scan and is reset to 0 once it reaches 5.
     */
    private int invScanTicker = 0;
    /**
     * Phase counter shared by all players' observation scans. It cycles 1..interval-1 then 0, so
     * each value in [0, interval) occurs once every interval ticks.
     */
    private int envScanTicker = 0;
    public QuestoryForge() {
        // Register the event bus for this mod
        EventBuses.registerModEventBus("questory", FMLJavaModLoadingContext.get().getModEventBus());

        // Common mod initialization
        Questory.init();

        // Initialize GameStages integration if available
        try {
            // Any Throwable while building the Forge integration, including a class-linking error,
            // falls back to the no-op helper, so GameStagesHelper gets an instance on either path.
            org.braretec.questory.integration.GameStagesHelper.setInstance(
                new org.braretec.questory.forge.integration.GameStagesIntegrationForge());
        } catch (Throwable t) {
            Questory.LOGGER.error("[Questory] Failed to initialize GameStages integration: {}", t.getMessage(), t);
            org.braretec.questory.integration.GameStagesHelper.setInstance(new org.braretec.questory.integration.NoOpGameStagesHelper());
        }

        // Register Forge events
        MinecraftForge.EVENT_BUS.register(this);

        // Deferred common setup handler
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);

        // Client-only setup
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QuestoryForgeClient.init());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        Questory.LOGGER.info("[Questory] Server starting, reinitializing progress storage for world");

        // Common server start handler
        Questory.onServerStarting(event.getServer());

        // Reinitialize progress storage with world-specific path
        org.braretec.questory.manager.QuestManager.getInstance()
                .reinitializeProgressStorage(event.getServer()
                        .m_129843_(LevelResource.f_78182_)
                        .resolve("data")
                        .resolve("questory"));
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Load quests from the game directory
        event.enqueueWork(() -> Questory.initQuestSystem(FMLPaths.GAMEDIR.get()));
    }


    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        QuestCommands.register(event.getDispatcher());
        TeamCommands.register(event.getDispatcher());
        StorageCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // The pattern match drops any entity that is not a ServerPlayer, so QuestEvents only sees
        // server-side players. The same filter guards the other player handlers below.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onItemCrafted(serverPlayer, event.getCrafting());
        }
    }

    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onItemObtained(serverPlayer, event.getStack());
        }
    }

    @SubscribeEvent
    public void onEntityKilled(LivingDeathEvent event) {
        // A death counts as a kill only when the source's m_7639_ result is a ServerPlayer; every
        // other death is ignored.
        if (event.getSource().m_7639_() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onEntityKilled(serverPlayer, event.getEntity());
        }
    }

    @SubscribeEvent
    public void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onAdvancementEarned(serverPlayer, event.getAdvancement().m_138327_());
        }
    }

    @SubscribeEvent
    public void onPlayerDisconnect(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onPlayerDisconnect(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            QuestEvents.onPlayerJoin(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, in the END phase. The daily and common ticks sit outside the
        // try below, so their exceptions are not swallowed here.
        if (event.phase == TickEvent.Phase.END && event.getServer() != null) {
            org.braretec.questory.manager.DailyQuestManager.getInstance()
                    .onServerTick(event.getServer());
            // Forward to common tick handler
            Questory.onServerTick(event.getServer());

            // Periodic inventory reconciliation for players
            try {
                // Any Throwable from either scan is dropped silently. Counters have already
                // advanced, so scanning resumes on the next tick.
                invScanTicker++;
                if (invScanTicker >= 5) { // every ~250ms
                    invScanTicker = 0;
                    // Every online player is reconciled on the same tick, once per 5 ticks.
                    for (ServerPlayer sp : event.getServer().m_6846_().m_11314_()) {
                        org.braretec.questory.events.QuestEvents.onInventoryChanged(sp);
                    }
                }

                // Environment observation scanner with per-player jitter
                int interval = Math.max(1, org.braretec.questory.config.QuestoryConfig.getInstance().observationScanIntervalTicks);
                // interval is re-read from config each tick and floored at 1, which keeps the
                // modulo below from dividing by zero. With interval 1 the ticker resets to 0 every
                // tick, every offset is 0, and every player is scanned each tick.
                envScanTicker++;
                // Each player is scanned once per interval, at a deterministic per-player offset
                if (envScanTicker >= interval) {
                    envScanTicker = 0;
                }
                // Example: with interval 20 and a masked UUID hash of 45, the offset is 5, so that
                // player is scanned once per 20 ticks, whenever the ticker reads 5. The mask
                // clears the sign bit so offsets stay in [0, interval) and spread players across
                // the cycle.
                for (ServerPlayer sp : event.getServer().m_6846_().m_11314_()) {
                    // Compute per-player offset based on UUID hash
                    int offset = (sp.m_20148_().hashCode() & 0x7fffffff) % interval;
                    // Run when envScanTicker == offset
                    if (envScanTicker == offset) {
                        org.braretec.questory.events.QuestEvents.onEnvironmentTick(sp);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        Questory.LOGGER.info("[Questory] Server stopping - saving team data...");

        // Team data is saved only when the team system is enabled. A failure is logged with its
        // trace and does not stop Questory.onServerStopping below.
        try {
            org.braretec.questory.config.QuestoryConfig config =
                org.braretec.questory.config.QuestoryConfig.getInstance();
            if (config.teamSystemEnabled) {
                org.braretec.questory.team.TeamManager.getInstance().saveAll();
                Questory.LOGGER.info("[Questory] Team data saved successfully");
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("[Questory] Failed to save team data: {}", t.getMessage(), t);
        }

        Questory.onServerStopping();
    }
}
