// Host stand-in: Minecraft's title fade timing packet (class_5905), written from the mod's callers.
package net.minecraft;

public class class_5905 {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public class_5905(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public int fadeIn() {
        return fadeIn;
    }

    public int stay() {
        return stay;
    }

    public int fadeOut() {
        return fadeOut;
    }
}
