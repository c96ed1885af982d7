// Host stand-in: Fabric API's HUD render callback, written from the mod's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (graphics, tickDelta) -> {
        for (HudRenderCallback listener : listeners) {
            listener.onHudRender(graphics, tickDelta);
        }
    });

    void onHudRender(class_332 graphics, float tickDelta);
}
