// Host stand-in: Minecraft's game window (class_1041): a fixed framebuffer size and a GUI scale, no real window.
package net.minecraft;

public class class_1041 {
    private final long handle = 1L;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private int scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight, int scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() {
        // Always 1 here, not a GLFW window pointer as in Minecraft.
        return handle;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / (double) scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / (double) scaleFactor);
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = Math.max(1, scaleFactor);
    }
}
