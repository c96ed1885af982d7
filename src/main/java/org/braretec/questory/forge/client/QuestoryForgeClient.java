/*
 * Forge client wiring, started from QuestoryForge's constructor on the client dist. init
 * subscribes an instance to the Forge bus, which onRenderHud needs as an instance method, and adds
 * onClientSetup to the mod bus. Client setup then queues keybinding and theme-listener
 * registration. Every GUI overlay post-render event draws QuestHudOverlay with the event's
 * graphics and partial tick.
 */
package org.braretec.questory.forge.client;

import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.braretec.questory.Questory;
import org.braretec.questory.client.QuestoryKeybindings;
import org.braretec.questory.client.gui.QuestHudOverlay;

public class QuestoryForgeClient {

    public static void init() {
        MinecraftForge.EVENT_BUS.register(new QuestoryForgeClient());

        // Register client setup (keybindings, theme listener) on mod bus
        FMLJavaModLoadingContext.get().getModEventBus().addListener(QuestoryForgeClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The queued work runs later on the main thread, so the Initialized message below is
        // logged before the keybindings and listener are registered.
        event.enqueueWork(() -> {
            QuestoryKeybindings.register();
            Questory.LOGGER.info("[Questory Forge Client] Keybindings registered");

            // Register theme reload listener
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            net.minecraft.server.packs.resources.ResourceManager resources = mc.m_91098_();
            // The theme listener is added only if m_91098_ returns a ReloadableResourceManager;
            // otherwise registration is skipped with no log entry.
            if (resources instanceof net.minecraft.server.packs.resources.ReloadableResourceManager resourceManager) {
                ClientThemeReloadListener themeListener = new ClientThemeReloadListener();
                resourceManager.m_7217_(themeListener);
                Questory.LOGGER.info("[Questory Forge Client] Theme reload listener registered");
            }
        });

        Questory.LOGGER.info("[Questory Forge Client] Initialized");
    }

    @SubscribeEvent
    public void onRenderHud(RenderGuiOverlayEvent.Post event) {
        QuestHudOverlay.render(event.getGuiGraphics(), event.getPartialTick());
    }
}
