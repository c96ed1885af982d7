// Host stand-in: Minecraft's entity render dispatcher (class_898), written from the mod's callers. Draws nothing.
package net.minecraft;

public class class_898 {
    private boolean renderHitboxes = true;

    public void method_3948(boolean value) {
        renderHitboxes = value;
    }

    /**
     * Draws nothing, unlike the game's dispatcher.
     */
    public void method_3954(class_1297 entity, double x, double y, double z, float yaw, float tickDelta,
                            class_4587 pose, class_4597.class_4598 buffers, int light) {
    }
}
