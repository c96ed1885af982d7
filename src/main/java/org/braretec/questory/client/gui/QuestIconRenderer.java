/*
 * Draws a quest icon of a given size from a text spec, and the theme icon replaces it when the
 * theme forces it or the spec is null or empty. A "rotate:" spec cycles through child specs by
 * world time, and each child goes back through render, so a child can itself be a rotate, entity,
 * texture or item spec. An "entity:" spec renders a live entity model that spins and bobs. A
 * "texture:" spec draws a PNG, and any other spec is looked up as an item id. Parsed rotate specs
 * and created entities are kept in static caches, and the entity cache is cleared whenever the
 * client's level object changes.
 */
package org.braretec.questory.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.braretec.questory.client.rendering.ThemeIconRenderer;
import org.braretec.questory.theme.property.ThemeProperties;

public class QuestIconRenderer {

    /**
     * One entity instance is kept per entity id and reused across frames, so the yaw and pitch set
     * before each draw overwrite its previous state.
     */
    private static final Map<class_2960, class_1297> ENTITY_CACHE = new HashMap<>();
    /**
     * Holds the level the cached entities were created in, and is compared by identity in
     * renderEntityIcon to detect a level change.
     */
    private static class_1937 LAST_LEVEL = null;

    /**
     * Keyed by the full spec string, so two specs that differ only in spacing are parsed and
     * stored separately.
     */
    private static final java.util.Map<String, ParsedRotate> ROTATE_CACHE = new java.util.HashMap<>();

    private static class ParsedRotate {
        final int interval;
        final java.util.List<String> children;
        ParsedRotate(int interval, java.util.List<String> children) {
            this.interval = interval;
            this.children = children;
        }
    }

    public static void render(class_332 graphics, String iconSpec, int x, int y, int size) {
       
        render(graphics, iconSpec, x, y, size, false, false);
    }

    
    /**
     * Unless the theme forces its icon, the spec prefix picks the branch, and anything without a
     * known prefix is treated as an item id; any exception from parsing or drawing is swallowed,
     * so a bad spec draws nothing.
     */
    public static void render(class_332 graphics, String iconSpec, int x, int y, int size, boolean hovered, boolean selected) {
        
        try {
            if (ThemeProperties.FORCE_THEME_ICON.get() == 1) {
                ThemeIconRenderer.draw(graphics, ThemeProperties.ICON, x, y, size, size);
                return;
            }
        } catch (Throwable ignored) {   }

        if (iconSpec == null || iconSpec.isEmpty()) {
            try {
                ThemeIconRenderer.draw(graphics, ThemeProperties.ICON, x, y, size, size);
            } catch (Throwable ignored) { }
            return;
        }

        try {
           
            // For example, "rotate:40|minecraft:apple|minecraft:stone" parses to interval 40 with
            // two children, and at world time 100 the index is (100 / 40) % 2 = 0, so the apple is
            // drawn.
            if (iconSpec.startsWith("rotate:")) {
                ParsedRotate pr = ROTATE_CACHE.get(iconSpec);
                if (pr == null) {
                    String body = iconSpec.substring("rotate:".length());
                    int interval = 20;
                
                    int firstSep = body.indexOf('|');
                    java.util.List<String> children = new java.util.ArrayList<>();
                    if (firstSep >= 0) {
                        // A non-numeric first segment keeps the default 20 and is treated as the
                        // first child.
                        try { interval = Integer.parseInt(body.substring(0, firstSep).trim()); } catch (Exception ignored) {
                            String first = body.substring(0, firstSep).trim(); if (!first.isEmpty()) children.add(first);
                        }
                        String rest = body.substring(firstSep + 1);
                        for (String part : rest.split("\\|")) {
                            String s = part.trim(); if (!s.isEmpty()) children.add(s);
                        }
                    } else {
                        // With no separator the whole body is one child, drawn with the default
                        // 20-tick interval.
                        for (String part : body.split("\\|")) {
                            String s = part.trim(); if (!s.isEmpty()) children.add(s);
                        }
                    }
                    // A spec whose children are all blank draws nothing and is not cached, so it
                    // is parsed again on every call.
                    if (children.isEmpty()) return;
                    pr = new ParsedRotate(Math.max(1, interval), children);
                    ROTATE_CACHE.put(iconSpec, pr);
                }
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                // When there is no client or level, time stays 0, so the first child is shown.
                long time = (mc != null && mc.field_1687 != null) ? mc.field_1687.method_8510() : 0L;
                int idx = (int)((time / Math.max(1, pr.interval)) % pr.children.size());
                render(graphics, pr.children.get(idx), x, y, size, hovered, selected);
                return;
            }

        
            // For example, "entity:minecraft:pig;spin=2;bob=0" gives the id "minecraft:pig" and
            // the mods spin and bob; keys are lowercased, and parts with no '=' or an empty key
            // are dropped.
            if (iconSpec.startsWith("entity:")) {
                String raw = iconSpec.substring("entity:".length()).trim();
           
                int semi = raw.indexOf(';');
                String idStr = semi >= 0 ? raw.substring(0, semi).trim() : raw;
                java.util.Map<String, String> mods = new java.util.HashMap<>();
                if (semi >= 0) {
                    String rest = raw.substring(semi + 1);
                    for (String part : rest.split(";")) {
                        String p = part.trim(); if (p.isEmpty()) continue;
                        int eq = p.indexOf('=');
                        if (eq > 0) mods.put(p.substring(0, eq).trim().toLowerCase(java.util.Locale.ROOT), p.substring(eq + 1).trim());
                    }
                }
                renderEntityIcon(graphics, new class_2960(idStr), x, y, size, hovered, selected, mods);
                return;
            }

            if (iconSpec.startsWith("texture:")) {
                // For example, "texture:mymod:gui/icon" becomes namespace "mymod" and path
                // "textures/gui/icon.png", and a spec without a colon uses the "minecraft"
                // namespace.
                String rlStr = iconSpec.substring("texture:".length());
                String namespace = "minecraft";
                String path = rlStr;
                if (rlStr.contains(":")) {
                    String[] parts = rlStr.split(":", 2);
                    namespace = parts[0];
                    path = parts[1];
                }
                if (!path.startsWith("textures/")) path = "textures/" + path;
                if (!path.endsWith(".png")) path = path + ".png";
                class_2960 rl = new class_2960(namespace, path);
                // Both the drawn size and the texture size are given as size, so the whole image
                // is stretched into the square.
                graphics.method_25290(rl, x, y, 0.0f, 0.0f, size, size, size, size);
                return;
            }

            class_2960 itemId = new class_2960(iconSpec);
            class_1792 item = class_7923.field_41178.method_10223(itemId);
            if (item != null) {
                class_1799 stack = new class_1799(item);
                // Items are 16 pixels at scale 1, so size 32 gives 2.0; the floor of 0.125 keeps a
                // tiny size such as 1 from shrinking the item below an eighth.
                float scale = Math.max(0.125f, size / 16f);
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(x, y, 0);
                graphics.method_51448().method_22905(scale, scale, 1.0f);
                graphics.method_51427(stack, 0, 0);
                graphics.method_51448().method_22909();
            }
        } catch (Exception ignored) {
            
        }
    }

    /**
     * Needs a loaded level, because entities are created in it and its time drives spin and bob.
     * Theme values are the defaults, which per-icon mods override, and hover and selection each
     * boost the motion. The scale is fitted to the entity's size and then clamped.
     */
    private static void renderEntityIcon(class_332 graphics, class_2960 entityId, int x, int y, int size, boolean hovered, boolean selected, java.util.Map<String, String> mods) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;
        if (LAST_LEVEL != mc.field_1687) {
            ENTITY_CACHE.clear();
            LAST_LEVEL = mc.field_1687;
        }
        class_1297 entity = ENTITY_CACHE.get(entityId);
        if (entity == null) {
            class_1299<?> type = (class_1299<?>) net.minecraft.class_7923.field_41177.method_10223(entityId);
            if (type == null) return;
            try {
                entity = type.method_5883(mc.field_1687);
            } catch (Throwable t) {
                return;
            }
            if (entity == null) return;
            ENTITY_CACHE.put(entityId, entity);
        }
        // Each draw faces a living entity the same way, whatever rotation it was left with.
        if (entity instanceof class_1309 living) {
            living.field_6283 = 180.0f;
            living.method_36456(180.0f);
            living.method_36457(0.0f);
        }

        double baseFit = ThemeProperties.ENTITY_ICON_BASE_FIT.get();
        double minScale = ThemeProperties.ENTITY_ICON_MIN_SCALE.get();
        double maxScale = ThemeProperties.ENTITY_ICON_MAX_SCALE.get();
        double spinSpeed = ThemeProperties.ENTITY_ICON_SPIN_SPEED.get();
        double bobAmp = ThemeProperties.ENTITY_ICON_BOB_AMPLITUDE.get();
        double bobSpeed = ThemeProperties.ENTITY_ICON_BOB_SPEED.get();
        // Apply per-icon mods
        if (mods != null && !mods.isEmpty()) {
            baseFit = getDoubleMod(mods, "fit", baseFit);
            minScale = getDoubleMod(mods, "min", minScale);
            maxScale = getDoubleMod(mods, "max", maxScale);
            spinSpeed = getDoubleMod(mods, "spin", spinSpeed);
            bobAmp = getDoubleMod(mods, "bob", bobAmp);
            bobSpeed = getDoubleMod(mods, "bob_speed", bobSpeed);
        }
        // The two boosts stack: hovered and selected together give spin 2.25 times and bob
        // amplitude 1.5625 times their base values.
        if (hovered) { spinSpeed *= 1.5; bobAmp *= 1.25; }
        if (selected) { spinSpeed *= 1.5; bobAmp *= 1.25; }

        // Width and height are floored at 0.6 so very small entities do not get huge scales. For
        // example, with fit 0.8 and size 32, an entity 0.6 wide and 1.8 tall gives 32 * 0.8 / 1.8
        // ≈ 14.2 before clamping.
        float bw = Math.max(0.6f, entity.method_17681());
        float bh = Math.max(0.6f, entity.method_17682());
        float maxDim = Math.max(bw, bh);
        float scale = (float)((size * baseFit) / Math.max(0.1f, maxDim));
        scale = (float) net.minecraft.class_3532.method_15350(scale, minScale, maxScale);

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // The partial tick is added so the bob moves smoothly between ticks; the result is
        // subtracted from y, so a positive sine lifts the entity.
        double t = (mc.field_1687.method_8510() + mc.method_1488()) * bobSpeed;
        double bob = bobAmp > 0 ? Math.sin(t * 0.1) * bobAmp : 0.0;
        // Anchors the model at the horizontal center and 90% down the icon box, so its feet sit
        // near the bottom edge.
        pose.method_22904(x + size / 2.0f, y + size * 0.90f - bob, 50);
        pose.method_22905(scale, scale, -scale);
        // Spin is spinSpeed degrees per tick of (time % 360), so at time 400 and speed 1 the
        // entity is turned 40 degrees.
        float spin = (float)(spinSpeed * (mc.field_1687.method_8510() % 360));
        if (spinSpeed != 0) pose.method_22907(class_7833.field_40716.rotationDegrees(spin));
        pose.method_22907(class_7833.field_40718.rotationDegrees(180.0f));

        net.minecraft.class_898 dispatcher = mc.method_1561();
        // This dispatcher flag is turned off before the draw and turned back on afterwards, even
        // if the draw throws.
        try { dispatcher.method_3948(false); } catch (Throwable ignored) {}
        net.minecraft.class_4597.class_4598 buffer = mc.method_22940().method_23000();
        try {
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, pose, buffer, 0xF000F0);
            // Flushes the batched vertices now, inside the pushed pose, instead of leaving them
            // for a later flush.
            buffer.method_22993();
        } catch (Throwable ignored) {}
        try { dispatcher.method_3948(true); } catch (Throwable ignored) {}
        pose.method_22909();
    }

    /**
     * Returns the default when the key is missing, empty or not a number; otherwise each known key
     * is clamped to its range, so "spin=50" gives 20 and "fit=0.01" gives 0.1.
     */
    private static double getDoubleMod(java.util.Map<String, String> mods, String key, double def) {
        try {
            String v = mods.get(key);
            if (v == null || v.isEmpty()) return def;
            double d = Double.parseDouble(v);
            return switch (key) {
                case "fit" -> net.minecraft.class_3532.method_15350(d, 0.1, 2.0);
                case "min" -> net.minecraft.class_3532.method_15350(d, 0.1, 200.0);
                case "max" -> net.minecraft.class_3532.method_15350(d, 0.1, 200.0);
                case "spin" -> net.minecraft.class_3532.method_15350(d, 0.0, 20.0);
                case "bob" -> net.minecraft.class_3532.method_15350(d, 0.0, 16.0);
                case "bob_speed" -> net.minecraft.class_3532.method_15350(d, 0.1, 10.0);
                default -> d;
            };
        } catch (Exception ignored) { return def; }
    }
}
