// Host stand-in: Minecraft's block position (class_2338), written from the mod's callers.
package net.minecraft;

/**
 * Final here, so no mutable subclass exists; the game's block position has a mutable subclass.
 */
public final class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 containing(double x, double y, double z) {
        return new class_2338(class_3532.floor(x), class_3532.floor(y), class_3532.floor(z));
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}
