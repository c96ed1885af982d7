// Host stand-in: Minecraft's native image (class_1011), written from the mod's callers: a plain int pixel buffer.
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
        // Ignores zeroed: pixels always start at 0, unlike Minecraft when it is false.
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int color) {
        checkBounds(x, y);
        pixels[y * width + x] = color;
    }

    public int method_4315(int x, int y) {
        checkBounds(x, y);
        return pixels[y * width + x];
    }

    private void checkBounds(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("pixel (" + x + "," + y + ") outside " + width + "x" + height);
        }
    }
}
