/*
 * Builder holding tint, scale and tiling settings for drawing an icon, with ARGB colour packed in
 * one int. The with* methods mutate and return the same instance, so copy() is needed to branch a
 * variant. applyToGraphics changes the pose stack of the graphics object and must be paired with
 * restore. renderTiled hands the colour and each tile rectangle to a RenderCallback, which does
 * the actual drawing.
 */
package org.braretec.questory.client.rendering;

import net.minecraft.class_332;
import net.minecraft.class_4587;

public class IconModifier {

    /**
     * Packed ARGB tint with the alpha byte on top.
     */
    private int colorTint = 0xFFFFFFFF;
    private float alpha = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private boolean tiled = false;
    private int tileWidth = 16;
    private int tileHeight = 16;

    public IconModifier withColor(int color) {
        // Replaces all 32 bits, alpha included, without touching the alpha field.
        this.colorTint = color;
        return this;
    }

    public IconModifier withAlpha(float alpha) {
        this.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
        // Truncating cast, so 0.5 gives 127.
        int alphaInt = (int) (this.alpha * 255.0f);
        this.colorTint = (colorTint & 0x00FFFFFF) | (alphaInt << 24);
        return this;
    }

    public IconModifier withScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    public IconModifier withScale(float scale) {
        return withScale(scale, scale);
    }

    public IconModifier withTiling(int tileWidth, int tileHeight) {
        this.tiled = true;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        return this;
    }

    public void applyToGraphics(class_332 graphics, int x, int y, int width, int height) {
        class_4587 poseStack = graphics.method_51448();
        // Pairs with the method_22909 call in restore; callers call restore after drawing.
        poseStack.method_22903();

        if (scaleX != 1.0f || scaleY != 1.0f) {
            // Centre of the target rectangle; x=10 and width=20 give 20.0. Bracketing method_22905
            // with this point and its negation centres the scaling on the icon.
            float centerX = x + width / 2.0f;
            float centerY = y + height / 2.0f;

            poseStack.method_46416(centerX, centerY, 0.0f);
            poseStack.method_22905(scaleX, scaleY, 1.0f);
            poseStack.method_46416(-centerX, -centerY, 0.0f);
        }
    }

    public void restore(class_332 graphics) {
        graphics.method_51448().method_22909();
    }

    public void renderTiled(class_332 graphics, int x, int y, int width, int height, RenderCallback callback) {
        // Without tiling, the callback gets the whole rectangle in one call.
        if (!tiled) {
            callback.render(graphics, x, y, width, height, colorTint);
            return;
        }

        class_4587 poseStack = graphics.method_51448();
        poseStack.method_22903();
        // Ceiling division, so a partial tile still counts; width 40 with 16-pixel tiles gives 3
        // columns.
        int tilesX = (width + tileWidth - 1) / tileWidth;
        int tilesY = (height + tileHeight - 1) / tileHeight;

        for (int ty = 0; ty < tilesY; ty++) {
            for (int tx = 0; tx < tilesX; tx++) {
                int tileX = x + tx * tileWidth;
                int tileY = y + ty * tileHeight;

                // Trims the last tile to what remains; the third column is 40-32=8 wide.
                int tileW = Math.min(tileWidth, width - tx * tileWidth);
                int tileH = Math.min(tileHeight, height - ty * tileHeight);

                callback.render(graphics, tileX, tileY, tileW, tileH, colorTint);
            }
        }

        poseStack.method_22909();
    }

    public int getColor() {
        return colorTint;
    }

    public int getAlphaInt() {
        // Masking after the shift drops the sign bits that >> copies in when the alpha is 128 or
        // more.
        return (colorTint >> 24) & 0xFF;
    }

    public int getRed() {
        return (colorTint >> 16) & 0xFF;
    }

    public int getGreen() {
        return (colorTint >> 8) & 0xFF;
    }

    public int getBlue() {
        return colorTint & 0xFF;
    }

    public IconModifier copy() {
        IconModifier copy = new IconModifier();
        copy.colorTint = this.colorTint;
        copy.alpha = this.alpha;
        copy.scaleX = this.scaleX;
        copy.scaleY = this.scaleY;
        copy.tiled = this.tiled;
        copy.tileWidth = this.tileWidth;
        copy.tileHeight = this.tileHeight;
        return copy;
    }

    public static IconModifier white() {
        return new IconModifier().withColor(0xFFFFFFFF);
    }

    public static IconModifier withAlpha(int alpha) {
        // Converts 0..255 to the float form; 128 becomes about 0.502, which the instance method
        // turns back into 128.
        return new IconModifier().withAlpha(alpha / 255.0f);
    }

    public static IconModifier withColorAndAlpha(int rgb, int alpha) {
        // Alpha is shifted into the top byte and ORed over rgb.
        return new IconModifier().withColor((rgb) | (alpha << 24));
    }

    public static IconModifier gray() {
        return new IconModifier().withColor(0xFF808080);
    }

    public static IconModifier darkGray() {
        return new IconModifier().withColor(0xFF404040);
    }

    @FunctionalInterface
    public interface RenderCallback {
        /**
         * Receives one tile or the whole rectangle, plus the packed ARGB tint.
         */
        void render(class_332 graphics, int x, int y, int width, int height, int color);
    }
}
