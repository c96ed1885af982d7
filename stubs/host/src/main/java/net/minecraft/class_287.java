// Host stand-in: Minecraft's vertex buffer builder (class_287), written from the mod's callers.
// Draws nothing: it only counts the vertices of the primitive being built.
package net.minecraft;

import org.joml.Matrix4f;

public class class_287 {
    private class_293.class_5596 mode;
    private class_293 format;
    private int vertexCount;

    /**
     * Beginning while already building resets here; Minecraft throws IllegalStateException.
     */
    public void method_1328(class_293.class_5596 drawMode, class_293 vertexFormat) {
        mode = drawMode;
        format = vertexFormat;
        vertexCount = 0;
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    public class_287 method_22915(float r, float g, float b, float a) {
        return this;
    }

    public class_287 method_1336(int r, int g, int b, int a) {
        return this;
    }

    public class_287 method_22913(float u, float v) {
        return this;
    }

    public void method_1344() {
        vertexCount++;
    }

    public BuiltBuffer method_1326() {
        BuiltBuffer built = new BuiltBuffer(mode, format, vertexCount);
        vertexCount = 0;
        return built;
    }

    /** What a finished build hands to the buffer renderer. */
    public record BuiltBuffer(class_293.class_5596 mode, class_293 format, int vertexCount) {
    }
}
