// Host stand-in: Minecraft's buffer renderer (class_286), written from the mod's callers. Draws nothing.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_287.BuiltBuffer buffer) {
    }
}
