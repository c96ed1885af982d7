// Host stand-in: blaze3d's RenderSystem, written from the mod's callers. Keeps the render state, draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_757;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final class_2960[] shaderTextures = new class_2960[12];
    private static boolean blend;
    private static boolean cull = true;
    private static Supplier<class_757.ShaderProgram> shader;

    private RenderSystem() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * Sets no blend function in this stub, unlike the real RenderSystem, which sets the standard
     * alpha blend function.
     */
    public static void defaultBlendFunc() {
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShader(Supplier<class_757.ShaderProgram> supplier) {
        shader = supplier;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures[unit] = texture;
    }
}
