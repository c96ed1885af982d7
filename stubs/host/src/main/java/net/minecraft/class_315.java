// Host stand-in: Minecraft's game options (class_315), written from the mod's callers.
package net.minecraft;

public class class_315 {
    public boolean field_1866;
}
