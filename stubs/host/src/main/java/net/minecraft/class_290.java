// Host stand-in: Minecraft's vertex format constants (class_290), written from the mod's callers.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");
    public static final class_293 field_20887 = new class_293("position_color_texture");
}
