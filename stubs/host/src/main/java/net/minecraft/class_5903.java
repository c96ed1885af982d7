// Host stand-in: Minecraft's subtitle packet (class_5903), written from the mod's callers.
package net.minecraft;

public class class_5903 {
    private final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() {
        return text;
    }
}
