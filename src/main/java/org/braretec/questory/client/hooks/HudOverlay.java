package org.braretec.questory.client.hooks;

import net.minecraft.class_4587;

/**
 * A simple client-side HUD overlay callback. Implementations should render
 * directly using the provided MatrixStack. Return true if the overlay was drawn.
 */
public interface HudOverlay {
    /**
     * The screen size arrives in scaled GUI pixels as passed by the caller, and tickDelta is the
     * partial tick.
     */
    boolean render(class_4587 matrices, int screenW, int screenH, float tickDelta);
}
