// Host stand-in: Minecraft's game renderer (class_757), only its shader suppliers, written from the mod's callers.
package net.minecraft;

public class class_757 {
    private static final ShaderProgram POSITION_COLOR = new ShaderProgram("position_color");
    private static final ShaderProgram POSITION_COLOR_TEXTURE = new ShaderProgram("position_color_tex");

    public static ShaderProgram method_34540() {
        return POSITION_COLOR;
    }

    public static ShaderProgram method_34541() {
        return POSITION_COLOR_TEXTURE;
    }

    /** A named shader; nothing is compiled. */
    public record ShaderProgram(String name) {
    }
}
