// Host stand-in: Minecraft's title packet (class_5904), written from the mod's callers.
package net.minecraft;

public class class_5904 {
    private final class_2561 text;

    public class_5904(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() {
        return text;
    }
}
