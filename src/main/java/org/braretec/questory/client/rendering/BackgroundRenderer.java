/*
 * Draws a rectangular background in one of five styles, chosen through chainable with* setters
 * that switch the current type and return the same instance. render dispatches on the stored type.
 * The three texture styles fall back to a solid fill of color1 when no texture is set or when
 * drawing throws. tick advances an animation clock that only the scrolling style reads, so it has
 * to be called regularly for that style to move. fromTheme builds an instance from a
 * colon-separated string; unknown types, too few parts and caught exceptions all give the dark
 * gradient preset.
 */
package org.braretec.questory.client.rendering;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public class BackgroundRenderer {
    
    /**
     * Selects which private render method render calls; each constant has its own case there.
     */
    public enum BackgroundType {
        SOLID,
        GRADIENT,
        TEXTURE,
        TILED,
        ANIMATED
    }
    
    private BackgroundType type;
    /**
     * ARGB fill for SOLID and top color for GRADIENT; also the fallback fill used by the texture
     * styles.
     */
    private int color1;
    /**
     * Bottom gradient color; only renderGradient reads it.
     */
    private int color2;
    private class_2960 texture;
    /**
     * Per-tick scroll multipliers for ANIMATED; the offset is animationTime times the speed, so 0
     * keeps that axis still.
     */
    private float scrollSpeedX = 0.0f;
    private float scrollSpeedY = 0.0f;
    /**
     * Grows by 0.05 per tick and returns to 0 once it passes 1000, which takes roughly 20000
     * ticks.
     */
    private float animationTime = 0.0f;
    /**
     * Tile edge in pixels for TILED and ANIMATED; both divide by it, so it must be positive.
     */
    private int tileSize = 16;
    /**
     * Optional ARGB tint passed to setShaderColor by the texture styles; null leaves the shader
     * color untouched.
     */
    private Integer tintColor = null;
    
    /**
     * Starts as SOLID with both colors 0x80000000, so a fresh instance paints half-transparent
     * black.
     */
    public BackgroundRenderer() {
        this.type = BackgroundType.SOLID;
        this.color1 = 0x80000000;
        this.color2 = 0x80000000;
    }
    
    /**
     * Only type and color1 change; the texture, color2 and tint from earlier calls stay set.
     */
    public BackgroundRenderer withSolidColor(int color) {
        this.type = BackgroundType.SOLID;
        this.color1 = color;
        return this;
    }
    
    public BackgroundRenderer withGradient(int topColor, int bottomColor) {
        this.type = BackgroundType.GRADIENT;
        this.color1 = topColor;
        this.color2 = bottomColor;
        return this;
    }
    
    /**
     * Scroll speeds and tileSize from earlier calls stay set, but TEXTURE does not read them.
     */
    public BackgroundRenderer withTexture(class_2960 texture) {
        this.type = BackgroundType.TEXTURE;
        this.texture = texture;
        return this;
    }
    
    public BackgroundRenderer withTiledTexture(class_2960 texture, int tileSize) {
        this.type = BackgroundType.TILED;
        this.texture = texture;
        this.tileSize = tileSize;
        return this;
    }
    
    /**
     * Keeps the current tileSize (16 by default) as the scroll period; to scroll with another
     * size, call withTiledTexture first, since this call switches the type to ANIMATED and keeps
     * that size.
     */
    public BackgroundRenderer withScrolling(class_2960 texture, float speedX, float speedY) {
        this.type = BackgroundType.ANIMATED;
        this.texture = texture;
        this.scrollSpeedX = speedX;
        this.scrollSpeedY = speedY;
        return this;
    }

    /**
     * Passing null removes the tint; this setter leaves type unchanged, so it can be chained
     * before or after the others.
     */
    public BackgroundRenderer withTint(Integer argb) {
        this.tintColor = argb;
        return this;
    }
    
    /**
     * Only ANIMATED advances the clock; for other types animationTime stays as it is.
     */
    public void tick() {
        if (type == BackgroundType.ANIMATED) {
            animationTime += 0.05f;
            if (animationTime > 1000.0f) {
                animationTime = 0.0f;
            }
        }
    }
    
    public void render(class_332 context, int x, int y, int width, int height) {
        switch (type) {
            case SOLID -> renderSolid(context, x, y, width, height);
            case GRADIENT -> renderGradient(context, x, y, width, height);
            case TEXTURE -> renderTexture(context, x, y, width, height);
            case TILED -> renderTiled(context, x, y, width, height);
            case ANIMATED -> renderAnimated(context, x, y, width, height);
        }
    }
    
    private void renderSolid(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, color1);
    }
    
    /**
     * Splits the area into bands about 4 px high and fills each band with a per-channel linear
     * mix, alpha included. For example, height 40 gives 10 bands; band 0 gets exactly color1 and
     * band 9 exactly color2, because t is i divided by steps-1.
     */
    private void renderGradient(class_332 context, int x, int y, int width, int height) {
        // At least two bands, so steps-1 below is never zero.
        int steps = Math.max(2, height / 4);
        for (int i = 0; i < steps; i++) {
            // Band edges come from integer ratios: each band's y2 equals the next band's y1 and
            // the last ends at y+height, so bands leave no gaps even when height is not divisible
            // by steps.
            int y1 = y + (i * height / steps);
            int y2 = y + ((i + 1) * height / steps);
            
            float t = i / (float)(steps - 1);
            int r = (int)((color1 >> 16 & 0xFF) * (1 - t) + (color2 >> 16 & 0xFF) * t);
            int g = (int)((color1 >> 8 & 0xFF) * (1 - t) + (color2 >> 8 & 0xFF) * t);
            int b = (int)((color1 & 0xFF) * (1 - t) + (color2 & 0xFF) * t);
            int a = (int)((color1 >> 24 & 0xFF) * (1 - t) + (color2 >> 24 & 0xFF) * t);
            
            // Each channel is a weighted mix of two bytes truncated to int, so it stays within
            // 0..255 before being packed back into ARGB.
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            context.method_25294(x, y1, x + width, y2, color);
        }
    }
    
    private void renderTexture(class_332 context, int x, int y, int width, int height) {
        if (texture == null) {
            renderSolid(context, x, y, width, height);
            return;
        }
        
        try {
            // Blending is on so alpha in the texture and tint shows through; it is turned off
            // again after drawing.
            RenderSystem.enableBlend();
            RenderSystem.setShaderTexture(0, texture);

            if (tintColor != null) {
                // Unsigned shifts split the ARGB tint into 0..1 floats; for example, 0x80FF0000
                // gives a of about 0.502, r 1, g 0 and b 0.
                float a = ((tintColor >>> 24) & 0xFF) / 255.0f;
                float r = ((tintColor >>> 16) & 0xFF) / 255.0f;
                float g = ((tintColor >>> 8) & 0xFF) / 255.0f;
                float b = (tintColor & 0xFF) / 255.0f;
                RenderSystem.setShaderColor(r, g, b, a);
            }
            
            // Width and height are passed in both size positions here, whereas renderTiled passes
            // tileSize in the last two.
            context.method_25290(texture, x, y, 0, 0, width, height, width, height);

            if (tintColor != null) {
                // Resets the shader color to opaque white so draws made afterwards are not tinted.
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            RenderSystem.disableBlend();
        } catch (Exception e) {
            // Any exception while binding or drawing ends in a color1 fill of the same area.
            renderSolid(context, x, y, width, height);
        }
    }
    
    private void renderTiled(class_332 context, int x, int y, int width, int height) {
        if (texture == null) {
            renderSolid(context, x, y, width, height);
            return;
        }
        
        try {
            RenderSystem.enableBlend();
            RenderSystem.setShaderTexture(0, texture);

            if (tintColor != null) {
                float a = ((tintColor >>> 24) & 0xFF) / 255.0f;
                float r = ((tintColor >>> 16) & 0xFF) / 255.0f;
                float g = ((tintColor >>> 8) & 0xFF) / 255.0f;
                float b = (tintColor & 0xFF) / 255.0f;
                RenderSystem.setShaderColor(r, g, b, a);
            }
            
            // Ceiling division counts a partial last tile; for example, width 40 with tileSize 16
            // gives 3 columns.
            int tilesX = (width + tileSize - 1) / tileSize;
            int tilesY = (height + tileSize - 1) / tileSize;
            
            for (int ty = 0; ty < tilesY; ty++) {
                for (int tx = 0; tx < tilesX; tx++) {
                    int tileX = x + (tx * tileSize);
                    int tileY = y + (ty * tileSize);
                    // Edge tiles shrink to the space left; in that example the third column is 40
                    // - 32 = 8 px wide.
                    int tileW = Math.min(tileSize, width - (tx * tileSize));
                    int tileH = Math.min(tileSize, height - (ty * tileSize));
                    
                    context.method_25290(texture, tileX, tileY, 0, 0, tileW, tileH, tileSize, tileSize);
                }
            }

            if (tintColor != null) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            RenderSystem.disableBlend();
        } catch (Exception e) {
            renderSolid(context, x, y, width, height);
        }
    }
    
    private void renderAnimated(class_332 context, int x, int y, int width, int height) {
        if (texture == null) {
            renderSolid(context, x, y, width, height);
            return;
        }
        
        try {
            RenderSystem.enableBlend();
            RenderSystem.setShaderTexture(0, texture);

            if (tintColor != null) {
                float a = ((tintColor >>> 24) & 0xFF) / 255.0f;
                float r = ((tintColor >>> 16) & 0xFF) / 255.0f;
                float g = ((tintColor >>> 8) & 0xFF) / 255.0f;
                float b = (tintColor & 0xFF) / 255.0f;
                RenderSystem.setShaderColor(r, g, b, a);
            }
            
            // The offset is kept below one tile, so shifting the grid by it loops seamlessly.
            // Negative speeds give negative remainders, which are moved up by one tile so the
            // first tile still starts at or before the near edge.
            float offsetX = (animationTime * scrollSpeedX) % tileSize;
            float offsetY = (animationTime * scrollSpeedY) % tileSize;
            if (offsetX < 0) {
                offsetX += tileSize;
            }
            if (offsetY < 0) {
                offsetY += tileSize;
            }
            
            // One column and row more than needed, since the grid shifts left and up by up to one
            // tile; for example, width 40 and tileSize 16 give 56/16 + 1 = 4 columns.
            int tilesX = (width + tileSize) / tileSize + 1;
            int tilesY = (height + tileSize) / tileSize + 1;
            
            for (int ty = 0; ty < tilesY; ty++) {
                for (int tx = 0; tx < tilesX; tx++) {
                    // The float offset is subtracted before the cast, so positions truncate toward
                    // zero.
                    int tileX = (int)(x + (tx * tileSize) - offsetX);
                    int tileY = (int)(y + (ty * tileSize) - offsetY);
                    
                    // Skips tiles that do not touch the area; tiles that do are drawn whole, so
                    // they can reach past its edges.
                    if (tileX + tileSize >= x && tileX <= x + width &&
                        tileY + tileSize >= y && tileY <= y + height) {
                        context.method_25290(texture, tileX, tileY, 0, 0, tileSize, tileSize, tileSize, tileSize);
                    }
                }
            }

            if (tintColor != null) {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            RenderSystem.disableBlend();
        } catch (Exception e) {
            renderSolid(context, x, y, width, height);
        }
    }
    
    /**
     * Translucent black that grows more opaque toward the bottom (alpha 0xC0 to 0xE0); fromTheme
     * also returns it as its fallback.
     */
    public static BackgroundRenderer darkGradient() {
        return new BackgroundRenderer().withGradient(0xC0000000, 0xE0000000);
    }
    
    /**
     * Translucent white, alpha 0x40 at the top to 0x60 at the bottom.
     */
    public static BackgroundRenderer lightGradient() {
        return new BackgroundRenderer().withGradient(0x40FFFFFF, 0x60FFFFFF);
    }
    
    /**
     * color1 is fully transparent, but render still makes the fill call.
     */
    public static BackgroundRenderer transparent() {
        return new BackgroundRenderer().withSolidColor(0x00000000);
    }
    
    public static BackgroundRenderer solid(int color) {
        return new BackgroundRenderer().withSolidColor(color);
    }
    
    /**
     * Accepts solid:COLOR, gradient:TOP:BOTTOM, texture:ID and tiled:ID:SIZE; the type is matched
     * case-insensitively and a null or empty string gives the dark gradient.
     */
    public static BackgroundRenderer fromTheme(String themeBackground) {
        if (themeBackground == null || themeBackground.isEmpty()) {
            return darkGradient();
        }
        
        // The format is type:args, for example "gradient:#C0000000:#E0000000". A namespaced
        // texture id such as ns:path is also split on its colon and joined again below.
        String[] parts = themeBackground.split(":");
        // A string made only of colons, such as "::", splits into an empty array because split
        // drops trailing empty strings.
        if (parts.length == 0) {
            return darkGradient();
        }
        
        try {
            switch (parts[0].toLowerCase()) {
                case "solid":
                    if (parts.length >= 2) {
                        return solid(parseColor(parts[1]));
                    }
                    break;
                    
                case "gradient":
                    if (parts.length >= 3) {
                        return new BackgroundRenderer()
                            .withGradient(parseColor(parts[1]), parseColor(parts[2]));
                    }
                    break;
                    
                case "texture":
                    if (parts.length >= 2) {
                        // Takes everything after the first colon, so texture:ns:path keeps ns:path
                        // whole.
                        class_2960 loc = new class_2960(themeBackground.substring(parts[0].length() + 1));
                        return new BackgroundRenderer().withTexture(loc);
                    }
                    break;
                    
                case "tiled":
                    if (parts.length >= 3) {
                        // Example: tiled:ns:bg:32 joins parts 1 and 2 into ns:bg and reads 32 as
                        // the size; with exactly three parts the id has no colon.
                        class_2960 loc = new class_2960(String.join(":", Arrays.copyOfRange(parts, 1, parts.length - 1)));
                        // The size is the last part; the parts between the type and the size
                        // form the texture id.
                        int size = Integer.parseInt(parts[parts.length - 1]);
                        return new BackgroundRenderer().withTiledTexture(loc, size);
                    }
                    break;
            }
        } catch (Exception e) {
            // Fallback to dark gradient on any parse error
        }
        
        // Reached for unknown types, for too few parts, or after a caught exception.
        return darkGradient();
    }
    
    /**
     * Accepts a 0x, 0X or # prefix or bare hex. Parsing as long and then casting keeps the low 32
     * bits, so FFFFFFFF becomes -1 instead of failing as Integer.parseInt would; six digits leave
     * the alpha byte at 0.
     */
    private static int parseColor(String colorStr) {
        if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
            return (int) Long.parseLong(colorStr.substring(2), 16);
        } else if (colorStr.startsWith("#")) {
            return (int) Long.parseLong(colorStr.substring(1), 16);
        } else {
            return (int) Long.parseLong(colorStr, 16);
        }
    }
}
