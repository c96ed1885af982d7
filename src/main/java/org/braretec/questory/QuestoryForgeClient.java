/*
 * Adds a client-only render hook that draws every overlay held by ClientHooks after the game GUI
 * renders. The mod event bus delivers client setup to onClientSetup, which attaches
 * onRenderGuiPost to the main Forge bus. From then on, each GUI post-render event passes the pose
 * stack, two window ints and a partial-tick float to each overlay in turn.
 */
package org.braretec.questory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.braretec.questory.client.hooks.ClientHooks;
import org.braretec.questory.client.hooks.HudOverlay;

/**
 * Forge-side client bootstrap for client-only features like HUD overlays.
 */
@Mod.EventBusSubscriber(modid = "questory", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class QuestoryForgeClient {
    private QuestoryForgeClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Questory.LOGGER.info("QuestifyForgeClient initialized");
        // Register GUI post render via Forge event
        MinecraftForge.EVENT_BUS.addListener(QuestoryForgeClient::onRenderGuiPost);
    }

    private static void onRenderGuiPost(RenderGuiEvent.Post event) {
        try {
            GuiGraphics gfx = event.getGuiGraphics();
            PoseStack pose = gfx.m_280168_();
            Minecraft mc = Minecraft.m_91087_();
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();
            float pt = mc.m_91296_();
            for (HudOverlay overlay : ClientHooks.getOverlays()) {
                // Each overlay has its own catch, so a failing overlay is logged and the rest
                // still render in the same frame. Only the exception message is logged, not the
                // stack trace.
                try { overlay.render(pose, w, h, pt); } catch (Throwable ex) { Questory.LOGGER.error("HUD overlay render error: {}", ex.getMessage()); }
            }
        } catch (Throwable t) {
            // The outer catch covers failures before the loop, such as reading the graphics or
            // window values, and skips all overlays for that frame.
            Questory.LOGGER.error("Forge GUI render hook failed: {}", t.getMessage());
        }
    }
}
