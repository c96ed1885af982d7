// Host stand-in: Minecraft's mutable text (class_5250), written from the mod's callers.
// All stand-in texts are mutable; this is the type the text factories return.
package net.minecraft;

public class class_5250 extends class_2561 {
    class_5250(String literal, String key, Object[] args) {
        super(literal, key, args);
    }
}
