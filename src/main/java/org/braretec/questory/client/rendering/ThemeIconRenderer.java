/*
 * Draws theme icons into a class_332 graphics context from one of two inputs: an IconProperty, or
 * an IconProperty.IconData whose string modifiers carry color, padding and tile size. Both draw
 * overloads shrink the target box by the padding and then pick one path: hand-drawn symbols,
 * simple shapes, atlas parts, a plain color fill, or a texture drawn whole or tiled. Tinting goes
 * through RenderSystem's global shader color, and each tinted texture path resets it to opaque
 * white before returning. parseResource and parseColor turn strings into locations and ARGB ints,
 * returning null instead of throwing.
 */
package org.braretec.questory.client.rendering;

import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.braretec.questory.theme.property.IconProperty;
import org.braretec.questory.theme.property.ThemeProperties;

/**
 * Keeps no fields; the only state shared between calls is RenderSystem's shader color.
 */
public class ThemeIconRenderer {
    /**
     * Draws an icon using a property from Questory's theme system.
     * @param g Graphics context to draw with
     * @param iconProperty The property (Questory custom)
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     */
    public static void draw(class_332 g, IconProperty iconProperty, int x, int y, int w, int h) {
        // A null property draws nothing. For the 'builtin' path, drawBuiltin compares the property
        // object itself against ThemeProperties constants.
        if (iconProperty == null) return;
        String path = iconProperty.getTexturePath();
        if ("builtin".equals(path)) {
            drawBuiltin(g, iconProperty, x, y, w, h);
            return;
        }
        class_2960 loc = iconProperty.getResourceLocation();
        // With no resource location, the padded box is filled with the color modifier, or nothing
        // is drawn. For w=16 and pad=2 the fill spans x+2 to x+14, the same area drawW gives
        // below.
        if (loc == null) {
            Integer tint = iconProperty.getColorModifier();
            if (tint != null) {
                int pad = iconProperty.getPadding() != null ? iconProperty.getPadding() : 0;
                g.method_25294(x + pad, y + pad, x + w - pad, y + h - pad, tint);
            }
            return;
        }
        int pad = iconProperty.getPadding() != null ? iconProperty.getPadding() : 0;
        int drawX = x + pad;
        int drawY = y + pad;
        // Clamped at 0, so padding of more than half the box gives an empty area and the tiling
        // loops run zero times. For example, w=16 and pad=2 give drawW=12.
        int drawW = Math.max(0, w - 2 * pad);
        int drawH = Math.max(0, h - 2 * pad);
        Integer tile = iconProperty.getTileSize();
        Integer tint = iconProperty.getColorModifier();
        if (tile != null && tile > 0) {
            // Tiling/tinting supported
            if (tint != null) {
                // Unpacks ARGB into floats from 0 to 1: 0x80FF0000 gives a=128/255≈0.50, r=1, g=0,
                // b=0. setShaderColor multiplies every following textured draw, which is why it is
                // reset after the loop.
                float a = ((tint >> 24) & 0xFF) / 255f;
                float r = ((tint >> 16) & 0xFF) / 255f;
                float gch = ((tint >> 8) & 0xFF) / 255f;
                float b = (tint & 0xFF) / 255f;
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, gch, b, a);
            }
            // Steps in tile-sized cells and cuts the last row and column short: drawW=20 with
            // tile=8 draws columns at 0, 8 and 16 with widths 8, 8 and 4. Each cell samples from
            // u,v 0,0 of a texture declared as tile×tile.
            for (int yy = 0; yy < drawH; yy += tile) {
                int th = Math.min(tile, drawH - yy);
                for (int xx = 0; xx < drawW; xx += tile) {
                    int tw = Math.min(tile, drawW - xx);
                    g.method_25290(loc, drawX + xx, drawY + yy, 0.0F, 0.0F, tw, th, tile, tile);
                }
            }
            // Restores opaque white even when no tint was set, so no tint carries over into later
            // rendering.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
            return;
        }
        // Draw full texture, tinted if needed
        if (tint != null) {
            float a = ((tint >> 24) & 0xFF) / 255f;
            float r = ((tint >> 16) & 0xFF) / 255f;
            float gch = ((tint >> 8) & 0xFF) / 255f;
            float b = (tint & 0xFF) / 255f;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, gch, b, a);
            // The texture size is passed as drawW×drawH, so the whole texture is mapped onto the
            // padded box.
            g.method_25290(loc, drawX, drawY, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        } else {
            g.method_25290(loc, drawX, drawY, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
        }
    }


    /**
     * Draws an icon using IconData (supports shapes, parts, tint, padding, tiling, and fallback).
     * Paths that are not textures (item:, tag:, shape names) fall back to a plain tint fill.
     */
    public static void draw(class_332 g, IconProperty.IconData data, int x, int y, int w, int h) {
        if (data == null) return;
        // A null path becomes empty, which sends it to the empty-path branch below.
        String path = data.path == null ? "" : data.path;
        String colorStr = data.modifiers == null ? null : data.modifiers.get("color");
        Integer tint = parseColor(colorStr);
        int pad = 0;
        // Non-numeric padding throws inside the try and leaves pad at 0. The value is not
        // range-checked, so negative padding enlarges the box.
        try {
            if (data.modifiers != null && data.modifiers.get("padding") != null)
                pad = Integer.parseInt(data.modifiers.get("padding"));
        } catch (Exception ignored) {}
        int drawX = x + pad;
        int drawY = y + pad;
        int drawW = Math.max(0, w - 2 * pad);
        int drawH = Math.max(0, h - 2 * pad);

        // Shapes
        if (data.isShape()) {
            String shapeColor = data.getShapeColor();
            // The shape color comes from getShapeColor, not from the 'color' modifier. A missing
            // or unparseable value keeps this grey.
            int shapeColorInt = 0xFF808080; // default grey
            if (shapeColor != null) {
                Integer parsed = parseColor(shapeColor);
                if (parsed != null) shapeColorInt = parsed;
            }
            drawShape(g, data.getShapeType(), drawX, drawY, drawW, drawH, shapeColorInt);
            return;
        }
        // Part sprites/atlas
        if (data.isPart()) {
            class_2960 loc = parseResource(path);
            if (loc != null) {
                int[] pos = data.getPartPosition();
                // If there are fewer than four numbers, or the path does not resolve, control
                // falls through to the tint fill below.
                if (pos != null && pos.length >= 4) {
                    // Part position: u, v, texture width, texture height
                    g.method_25290(loc, drawX, drawY, pos[0], pos[1], drawW, drawH, pos[2], pos[3]);
                    return;
                }
            }
            // fallback for part: tint if color, else transparent
            if (tint != null) {
                g.method_25294(drawX, drawY, drawX + drawW, drawY + drawH, tint);
            }
            return;
        }
        // Built-in fallback
        if (path.equals("builtin")) {
            // Center icon fallback: color or grey
            int c = tint != null ? tint : 0xFF808080;
            // Unlike the IconProperty overload, 'builtin' here draws no symbol; it fills the box
            // with the tint or with grey.
            g.method_25294(drawX, drawY, drawX + drawW, drawY + drawH, c);
            return;
        }
        // Empty path: plain tint fill, if any
        if (path.isEmpty()) {
            if (tint != null) g.method_25294(drawX, drawY, drawX + drawW, drawY + drawH, tint);
            return;
        }
        class_2960 loc = parseResource(path);
        // parseResource returns null for item:, tag: and shape-name paths, so those become a tint
        // fill or draw nothing.
        if (loc == null) {
            // not a sprite/texture, so fallback
            if (tint != null) g.method_25294(drawX, drawY, drawX + drawW, drawY + drawH, tint);
            return;
        }
        // Tiling (if modifiers set)
        Integer tile = null;
        try {
            // A non-numeric or non-positive tile_size disables tiling, and the texture is drawn
            // once across the box.
            if (data.modifiers != null && data.modifiers.get("tile_size") != null)
                tile = Integer.parseInt(data.modifiers.get("tile_size"));
        } catch (Exception ignored) {}
        if (tile != null && tile > 0) {
            if (tint != null) {
                float a = ((tint >> 24) & 0xFF) / 255f;
                float r = ((tint >> 16) & 0xFF) / 255f;
                float gch = ((tint >> 8) & 0xFF) / 255f;
                float b = (tint & 0xFF) / 255f;
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, gch, b, a);
            }
            for (int yy = 0; yy < drawH; yy += tile) {
                int th = Math.min(tile, drawH - yy);
                for (int xx = 0; xx < drawW; xx += tile) {
                    int tw = Math.min(tile, drawW - xx);
                    g.method_25290(loc, drawX + xx, drawY + yy, 0.0F, 0.0F, tw, th, tile, tile);
                }
            }
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
            return;
        }
        // Draw texture, tinted if needed
        if (tint != null) {
            float a = ((tint >> 24) & 0xFF) / 255f;
            float r = ((tint >> 16) & 0xFF) / 255f;
            float gch = ((tint >> 8) & 0xFF) / 255f;
            float b = (tint & 0xFF) / 255f;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, gch, b, a);
            g.method_25290(loc, drawX, drawY, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        } else {
            g.method_25290(loc, drawX, drawY, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
        }
    }

    // --- Utilities ---
    private static class_2960 parseResource(String value) {
        try {
            // Any exception while building the location, including one from the class_2960
            // constructor, returns null instead of propagating.
            if (value == null || value.isEmpty()) return null;
            // Item or tag
            if (value.startsWith("item:") || value.startsWith("tag:")) return null;
            String lowerValue = value.toLowerCase();
            // Shape names match by prefix and ignore case, so 'Circle_big' also returns null.
            if (lowerValue.startsWith("hollow_rectangle") ||
                lowerValue.startsWith("rectangle") ||
                lowerValue.startsWith("square") ||
                lowerValue.startsWith("filled_rectangle") ||
                lowerValue.startsWith("circle") ||
                lowerValue.startsWith("filled_circle")) return null;
            String namespace = "minecraft";
            String path = value;
            // Splits at the first colon only: 'mymod:gui/icon' gives namespace 'mymod' and path
            // 'gui/icon'. A value without a colon gets the fixed default namespace in the else
            // branch.
            if (value.contains(":")) {
                String[] parts = value.split(":", 2);
                namespace = parts[0];
                path = parts[1];
            } else {
                namespace = "ftbquests";
            }
            // The prefix and suffix are added only when missing, so 'gui/icon' and
            // 'textures/gui/icon.png' both become 'textures/gui/icon.png'.
            if (!path.startsWith("textures/")) path = "textures/" + path;
            if (!path.endsWith(".png")) path = path + ".png";
            return new class_2960(namespace, path);
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer parseColor(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            s = s.trim();
            // Only '#RRGGBB', '#AARRGGBB' and '0x'-prefixed hex are recognized. Anything else,
            // such as '#FFF' or a decimal number, gives null.
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 6) {
                    // Six digits are made fully opaque: '#FF8800' becomes 0xFFFF8800.
                    int rgb = (int) Long.parseLong(hex, 16) & 0xFFFFFF;
                    return 0xFF000000 | rgb;
                } else if (hex.length() == 8) {
                    // Parsed as a long because eight digits above 7FFFFFFF are out of int range.
                    // The cast keeps the low 32 bits, so '#80FF8800' becomes 0x80FF8800.
                    return (int) Long.parseLong(hex, 16);
                }
                return null;
            }
            if (s.startsWith("0x") || s.startsWith("0X")) {
                // There is no length check here: '0xFF' gives 0x000000FF, whose alpha byte is 0.
                return (int) Long.parseLong(s.substring(2), 16);
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static void drawShape(class_332 g, String shapeType, int x, int y, int w, int h, int color) {
        if (shapeType == null) return;
        // Border thickness is an eighth of the shorter side, at least 1: a 16×16 box gets 2.
        int thick = Math.max(1, Math.min(w,h)/8);
        // Names are matched ignoring case. Unknown names use the default full fill.
        switch (shapeType.toLowerCase()) {
            case "hollow_rectangle":
            case "rectangle":
                g.method_25294(x, y, x+w, y+thick, color); // top
                g.method_25294(x, y+h-thick, x+w, y+h, color); // bottom
                g.method_25294(x, y, x+thick, y+h, color); // left
                g.method_25294(x+w-thick, y, x+w, y+h, color); // right
                break;
            case "filled_rectangle":
            case "square":
                g.method_25294(x, y, x+w, y+h, color);
                break;
            case "circle":
            case "filled_circle":
                // Circles are drawn as the largest centered square: a 20×10 box gives r=5, so a
                // 10×10 square in the middle.
                int cx = x + w/2, cy = y + h/2, r = Math.min(w, h)/2;
                g.method_25294(cx-r, cy-r, cx+r, cy+r, color); // crude, but usable
                break;
            default:
                g.method_25294(x, y, x+w, y+h, color);
        }
    }

    private static void drawBuiltin(class_332 g, IconProperty prop, int x, int y, int w, int h) {
        // Both symbol colors are read from the theme on every call, so a theme change applies on
        // the next draw.
        int out = ThemeProperties.SYMBOL_OUT.get();
        int in = ThemeProperties.SYMBOL_IN.get();
        // Uses identity comparison, so only the exact constant instances match. Any other property
        // gets the box outline at the end.
        if (prop == ThemeProperties.CHECK_ICON) {
            // Checkmark: thick outlined tick, fills box
            int thick = Math.max(2, Math.min(w,h)/8);
            // Draw left arm
            for (int i = 0; i < thick; i++) {
                g.method_51448().method_22903();
                g.method_25294(x + w/8, y + h/2 + i, x + w/2, y + h - h/8 + i, out);
                g.method_51448().method_22909();
            }
            for (int i = 0; i < thick-1; i++) {
                g.method_25294(x + w/8, y + h/2 + i, x + w/2 - thick/2, y + h - h/8 + i, in);
            }
            // Draw right arm
            for (int i = 0; i < thick; i++) {
                g.method_25294(x + w/2 - i, y + h - h/8 - i, x + w - w/8, y + h/4 - i, out);
            }
            for (int i = 0; i < thick-1; i++) {
                g.method_25294(x + w/2, y + h - h/8 - i, x + w - w/8 - thick/2, y + h/4 - i, in);
            }
            return;
        }
        if (prop == ThemeProperties.CHECKMARK_TASK_ACTIVE) {
            // Active task checkmark: outlined tick
            int thick = Math.max(1, Math.min(w,h)/7);
            int lx = x + w/8, ly = y + h/2;
            int mx = x + w/2, my = y + h - h/6;
            int rx = x + w - w/8, ry = y + h/4;
            g.method_25294(lx, ly, mx, my, out);
            g.method_25294(lx + thick, ly + thick, mx, my, in);
            g.method_25294(mx - thick, my - thick, rx, ry, out);
            g.method_25294(mx, my - thick/2, rx - thick, ry + thick/2, in);
            return;
        }
        if (prop == ThemeProperties.CHECKMARK_TASK_INACTIVE) {
            // Inactive task: hollow square border
            int thick = Math.max(1, Math.min(w,h)/10);
            // The radius is a third of the shorter side, at least 3, which keeps the square
            // centered and smaller than the box: 24×24 gives r=8, a 16-pixel square.
            int cx = x + w/2, cy = y + h/2, r = Math.max(3, Math.min(w,h)/3);
            g.method_25294(cx - r, cy - r, cx + r, cy - r + thick, out); // top
            g.method_25294(cx - r, cy + r - thick, cx + r, cy + r, out); // bottom
            g.method_25294(cx - r, cy - r, cx - r + thick, cy + r, out); // left
            g.method_25294(cx + r - thick, cy - r, cx + r, cy + r, out); // right
            return;
        }
        if (prop == ThemeProperties.LOCK_ICON) {
            // Lock icon: padlock
            int thick = Math.max(2, Math.min(w,h)/10);
            // The body takes 55% of the height, truncated, and the shackle gets the rest: h=20
            // gives bodyH=11 and shackleH=9.
            int bodyH = (int)(h*0.55);
            int shackleH = h - bodyH;
            g.method_25294(x + thick, y + shackleH, x + w - thick, y + h - thick, out); // body outer
            g.method_25294(x + thick*2, y + shackleH + thick, x + w - thick*2, y + h - thick*2, in); // body inner
            // The shackle spans the middle half horizontally and runs from thick below the top
            // down to where the body starts.
            int sx = x + w/4, ex = x + w - w/4, sy = y + thick, ey = y + shackleH;
            g.method_25294(sx, sy, sx + thick, ey, out); // left side
            g.method_25294(ex - thick, sy, ex, ey, out); // right side
            g.method_25294(sx + thick, sy, ex - thick, sy + thick, out); // top
            return;
        }
        if (prop == ThemeProperties.HIDDEN_ICON) {
            // Hidden icon: eye with slash
            int cx = x + w/2, cy = y + h/2, rx = Math.max(4, w/3), ry = Math.max(3, h/3);
            // The eye and iris are rectangles. rx of at least 4 makes the eye at least 8 wide, and
            // the iris is inset 2 pixels on each side.
            g.method_25294(cx - rx, cy - ry/2, cx + rx, cy + ry/2, out); // eye
            g.method_25294(cx - rx+2, cy - ry/3, cx + rx-2, cy + ry/3, in); // iris
            // little pupil
            int pr = Math.max(2, Math.min(w,h)/8);
            g.method_25294(cx - pr, cy - pr, cx + pr, cy + pr, out);
            // slash
            int thick = Math.max(2, Math.min(w,h)/10);
            // The slash is three thick×thick squares stepping up and to the right from the
            // bottom-left corner.
            g.method_25294(x, y + h - thick, x + thick, y + h, out);
            g.method_25294(x + thick, y + h - 2*thick, x + 2*thick, y + h - thick, out);
            g.method_25294(x + 2*thick, y + h - 3*thick, x + 3*thick, y + h - 2*thick, out);
            return;
        }
        // Default: box outline
        int thick = Math.max(1, Math.min(w,h)/12);
        int c = out;
        g.method_25294(x, y, x + w, y + thick, c);
        g.method_25294(x, y + h - thick, x + w, y + h, c);
        g.method_25294(x, y, x + thick, y + h, c);
        g.method_25294(x + w - thick, y, x + w, y + h, c);
    }
}
