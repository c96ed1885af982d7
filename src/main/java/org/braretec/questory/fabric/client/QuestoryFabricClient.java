/*
 * Sets up the client side: it registers Questory keybindings, draws QuestHudOverlay on every HUD
 * render callback and hooks the theme listener into Fabric's reload cycle for the field_14188
 * resource type.
 */
package org.braretec.questory.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

import org.braretec.questory.Questory;
import org.braretec.questory.client.QuestoryKeybindings;
import org.braretec.questory.client.gui.QuestHudOverlay;

public final class QuestoryFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Initialize client components
        QuestoryKeybindings.register();
        
        // Register HUD overlay
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> {
            QuestHudOverlay.render(graphics, tickDelta);
        });
        
        // Register resource reload listener for FTB theme
        ClientThemeReloadListener themeListener = new ClientThemeReloadListener();
        ResourceManagerHelper.get(net.minecraft.class_3264.field_14188).registerReloadListener(themeListener);
        
        // Load theme immediately at the end of client init lifecycle
        try {
            // Running the listener once now, with the client's resource manager, provides a theme
            // before the first reload. Any error here is ignored, and later reloads try again.
            themeListener.method_14491(net.minecraft.class_310.method_1551().method_1478());
        } catch (Throwable ignored) {}
        
        Questory.LOGGER.info("Fabric client initialized");
    }
}
