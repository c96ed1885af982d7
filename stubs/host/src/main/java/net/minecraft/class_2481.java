// Host stand-in: Minecraft's NBT byte tag (class_2481; SNBT booleans are bytes), written from the mod's callers.
package net.minecraft;

public class class_2481 extends class_2520.Numeric {
    public class_2481(byte value) {
        super(BYTE, value);
    }

    public byte method_10698() {
        return value().byteValue();
    }
}
