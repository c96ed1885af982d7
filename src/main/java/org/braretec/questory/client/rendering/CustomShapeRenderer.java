/*
 * Renders a ShapeDef into a square of size pixels, either as a mesh from ShapeTessellator or, when
 * that gives null, as single-pixel method_25294 calls driven by a boolean mask. The mask is built
 * by calling contains at each pixel, which maps the pixel into the shape's viewBox and flips an
 * even-odd flag for each filled path whose pathContains test hits. drawShadeOverlay, drawOutline
 * and drawOutsideMask reuse that same cached mask to paint inside or around the shape. Both caches
 * are static HashMaps that are never cleared, keyed by id, version and path count, with size added
 * for masks.
 */
package org.braretec.questory.client.rendering;

import java.util.List;

import net.minecraft.class_332;

import org.braretec.questory.shape.ShapeDef;
import org.braretec.questory.shape.ShapeRegistry;

public class CustomShapeRenderer {
    // Cache rasterized masks keyed by shape id + version + path count + size
    private static final java.util.Map<String, boolean[]> MASK_CACHE = new java.util.HashMap<>();
    /**
     * Meshes do not depend on size, so their key leaves size out.
     */
    private static final java.util.Map<String, ShapeTessellator.Mesh> MESH_CACHE = new java.util.HashMap<>();

    /**
     * Example: id star, version 2, three paths and size 32 give "star#2#3@32".
     */
    private static String cacheKey(ShapeDef def, int size) {
        return def.id + "#" + def.version + "#" + def.paths.size() + "@" + size;
    }

    private static String meshKey(ShapeDef def) {
        return def.id + "#" + def.version + "#" + def.paths.size();
    }

    /**
     * A null mesh is not cached, so buildMesh runs again on every call for a shape it cannot
     * tessellate.
     */
    private static ShapeTessellator.Mesh getMesh(ShapeDef def) {
        String key = meshKey(def);
        ShapeTessellator.Mesh m = MESH_CACHE.get(key);
        if (m != null) return m;
        m = ShapeTessellator.buildMesh(def);
        if (m != null) MESH_CACHE.put(key, m);
        return m;
    }

    // Draw only the border area OUTSIDE the given interior shape. Requires the interior shape definition.
    // The region to paint is specified as regionX/regionY/regionW/regionH and is clipped so it ONLY paints outside the interior shape.
    public static void drawOutsideMask(ShapeDef def, class_332 g, int shapeX, int shapeY, int size,
                                       int regionX, int regionY, int regionW, int regionH, int color) {
        // Region pixels that fall outside the shape's square are skipped rather than painted.
        if (def == null || regionW <= 0 || regionH <= 0) return;
        boolean[] mask = getMask(def, shapeX, shapeY, size);
        for (int py = 0; py < regionH; py++) {
            int sy = regionY + py;
            if (sy < shapeY || sy >= shapeY + size) continue;
            for (int px = 0; px < regionW; px++) {
                int sx = regionX + px;
                if (sx < shapeX || sx >= shapeX + size) continue;
                // Row-major index relative to the shape's origin, the same layout getMask fills.
                boolean inside = mask[(sy - shapeY) * size + (sx - shapeX)];
                if (!inside) {
                    g.method_25294(sx, sy, sx + 1, sy + 1, color);
                }
            }
        }
    }

    /**
     * Fills the mask row by row, calling contains at each pixel's integer coordinate; size 32
     * means 1024 tests, done once per key.
     */
    private static boolean[] getMask(ShapeDef def, int x, int y, int size) {
        String key = cacheKey(def, size);
        boolean[] mask = MASK_CACHE.get(key);
        if (mask != null) return mask;
        // Size 0 gives an empty mask, and a negative size makes this allocation throw
        // NegativeArraySizeException.
        mask = new boolean[size * size];
        int idx = 0;
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                mask[idx++] = contains(def, x, y, size, x + px, y + py);
            }
        }
        MASK_CACHE.put(key, mask);
        return mask;
    }
    public static void draw(ShapeDef def, class_332 g, int x, int y, int size, int argb) {
        ShapeRegistry.initIfNeeded();
        if (def == null) return;
        // Prefer tessellated mesh for efficient polygon rendering
        var mesh = getMesh(def);
        // When a mesh exists, the mask is not built or read.
        if (mesh != null) {
            ShapeTessellator.drawMesh(g, mesh, x, y, size, argb);
            return;
        }
        // Fallback to rasterization
        boolean[] mask = getMask(def, x, y, size);
        // idx stays equal to py*size+px because it advances together with px, matching the mask's
        // row-major layout.
        int idx = 0;
        for (int py = 0; py < size; py++) {
            int px = 0;
            while (px < size) {
                if (mask[idx]) {
                    g.method_25294(x + px, y + py, x + px + 1, y + py + 1, argb);
                }
                px++; idx++;
            }
        }
    }

    // Returns true if the point is inside the shape using the even-odd rule over all filled paths
    public static boolean contains(ShapeDef def, int x, int y, int size, int pointX, int pointY) {
        if (def == null) return false;
        // Map point into normalized viewbox space
        double u = (pointX - x) / (double) size; // 0..1
        double v = (pointY - y) / (double) size; // 0..1
        // Map into viewBox coordinates
        double vx = def.viewBox[0];
        double vy = def.viewBox[1];
        double vw = def.viewBox[2];
        double vh = def.viewBox[3];
        double sx = vx + u * vw;
        double sy = vy + v * vh;
        // Even-odd approach for consistent precise behavior
        boolean inside = false;
        // Overlapping filled paths cancel where both contain the point, so a filled circle inside
        // a larger filled circle leaves a ring.
        for (ShapeDef.Path p : def.paths) {
            if (!p.fill) continue;
            if (pathContains(p, sx, sy)) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static boolean pathContains(ShapeDef.Path p, double sx, double sy) {
        // A null type is treated as a polygon, and unknown types also end in the polygon test;
        // numbers come from p.num with per-shape defaults, in viewBox units.
        String t = p.type == null ? "polygon" : p.type.toLowerCase();
        switch (t) {
            case "circle": {
                double cx = p.num.getOrDefault("cx", 0.5);
                double cy = p.num.getOrDefault("cy", 0.5);
                double r = p.num.getOrDefault("r", 0.5);
                double dx = sx - cx, dy = sy - cy;
                return (dx*dx + dy*dy) <= (r*r);
            }
            case "ellipse": {
                double cx = p.num.getOrDefault("cx", 0.5);
                double cy = p.num.getOrDefault("cy", 0.5);
                double rx = p.num.getOrDefault("rx", 0.5);
                double ry = p.num.getOrDefault("ry", 0.3);
                // Radii are floored at 1e-6 so the divisions cannot divide by zero; the point is
                // inside when its scaled distance is at most 1.
                double dx = (sx - cx) / Math.max(1e-6, rx);
                double dy = (sy - cy) / Math.max(1e-6, ry);
                return (dx*dx + dy*dy) <= 1.0;
            }
            case "rounded_rect": {
                double rx = p.num.getOrDefault("rx", 0.1);
                double ry = p.num.getOrDefault("ry", rx);
                double px = p.num.getOrDefault("x", 0.1);
                double py = p.num.getOrDefault("y", 0.1);
                double w = p.num.getOrDefault("w", 0.8);
                double h = p.num.getOrDefault("h", 0.8);
                double left = px, right = px + w, top = py, bottom = py + h;
                // Fast paths: center cross regions
                if (sx >= left + rx && sx <= right - rx && sy >= top && sy <= bottom) return true;
                if (sy >= top + ry && sy <= bottom - ry && sx >= left && sx <= right) return true;
                // Corners: test quadrant ellipse
                double cx = (sx < left + rx) ? (left + rx) : (right - rx);
                double cy = (sy < top + ry) ? (top + ry) : (bottom - ry);
                double dx = (sx - cx) / Math.max(1e-6, rx);
                double dy = (sy - cy) / Math.max(1e-6, ry);
                return (dx*dx + dy*dy) <= 1.0;
            }
            case "star": {
                int points = (int) Math.round(p.num.getOrDefault("points", 5.0));
                double cx = p.num.getOrDefault("cx", 0.5);
                double cy = p.num.getOrDefault("cy", 0.5);
                double innerR = p.num.getOrDefault("innerR", 0.25);
                double outerR = p.num.getOrDefault("outerR", 0.48);
                double rot = Math.toRadians(p.num.getOrDefault("rotation", -90.0));
                double dx = sx - cx, dy = sy - cy;
                double ang = Math.atan2(dy, dx) - rot;
                double dist = Math.hypot(dx, dy);
                // seg is the angle of half a spike; for example, 5 points give 36 degrees.
                double seg = (Math.PI * 2) / (points * 2);
                // Folds the angle into [0, 2*seg), its position within one spike period.
                double mod = ang % (seg * 2);
                if (mod < 0) mod += seg * 2;
                boolean outer = mod < seg;
                double fracStar = (mod % seg) / seg;
                // In the first half of each period the limit falls linearly in angle from outerR
                // to innerR, and in the second half it climbs back, so the tips sit at angle rot
                // and at every 2*seg after it.
                double maxR = outer ? (outerR + (innerR - outerR) * fracStar) : (innerR + (outerR - innerR) * fracStar);
                return dist <= maxR;
            }
            case "gear": {
                int teeth = (int) Math.round(p.num.getOrDefault("teeth", 8.0));
                double cx = p.num.getOrDefault("cx", 0.5);
                double cy = p.num.getOrDefault("cy", 0.5);
                double innerR = p.num.getOrDefault("innerR", 0.28);
                double outerR = p.num.getOrDefault("outerR", 0.48);
                double dx = sx - cx, dy = sy - cy;
                double dist = Math.hypot(dx, dy);
                // Points beyond outerR are rejected before any angle work.
                if (dist > outerR) return false;
                double angle = Math.atan2(dy, dx);
                // At least 3 teeth are used for the period, whatever the parameter says.
                double period = (Math.PI * 2) / Math.max(3, teeth);
                double a = angle % period; if (a < 0) a += period;
                double phase = a / period; // 0..1
                // lobe goes from 0 at the start of each period to 1 at its middle and back. The
                // 0.55 power widens the teeth: at phase 0.25 lobe is 0.5, and rMax is about innerR
                // + 0.68*(outerR-innerR).
                double lobe = 0.5 * (1 - Math.cos(2 * Math.PI * phase));
                double rMax = innerR + (outerR - innerR) * Math.pow(lobe, 0.55);
                return dist <= rMax;
            }
            case "polygon":
            default: {
                // Ray casting
                List<Double> pts = p.points; // flat list x,y
                // points is a flat x0,y0,x1,y1,... list; an odd trailing value is ignored, and
                // with fewer than three vertices a point is never inside.
                int n = pts.size() / 2;
                if (n < 3) return false;
                boolean inside = false;
                // j trails i by one, so each edge from vertex j to vertex i is tested once,
                // including the closing edge from the last vertex to the first.
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    double xi = pts.get(2 * i), yi = pts.get(2 * i + 1);
                    double xj = pts.get(2 * j), yj = pts.get(2 * j + 1);
                    // The division needs no floor. Edges where yi equals yj are already
                    // excluded by the straddle test, and a negative dy is passed through
                    // unchanged.
                    boolean intersect = ((yi > sy) != (yj > sy)) && (sx < (xj - xi) * (sy - yi) / (yj - yi) + xi);
                    if (intersect) inside = !inside;
                }
                return inside;
            }
        }
    }

    /**
     * Draw a directional shade across the interior of the shape using its mask.
     * Direction controls which side gets the strongest tint: e.g., "down_right" makes bottom-right strongest.
     * Parameters:
     *  - def, x,y,size: shape bounds in GUI pixels
     *  - mode: "linear" (default) or "radial"
     *  - direction: one of left,right,up,down,up_left,up_right,down_left,down_right (linear)
     *  - strength: 0..1 scale of the maximum opacity (140) at the farthest extent
     *  - tintColor: ARGB color (alpha part is ignored, only RGB used)
     */
    public static void drawShadeOverlay(ShapeDef def, class_332 g, int x, int y, int size,
                                        String mode, String direction, double strength, int tintColor) {
        if (def == null) return;
        if (mode == null) mode = "linear";
        if (direction == null) direction = "down_right";
        // Zero or negative strength draws nothing; values above 1 are clamped, so alpha never
        // exceeds 140.
        if (strength <= 0) return;
        int halfSize = size / 2;
        double maxAlpha = Math.max(0.0, Math.min(1.0, strength)) * 140.0; // 0..140, softened later per-pixel
        int tint   = tintColor;

        // Dividing by size-1 maps the last pixel to exactly 1, and Math.max stops size 1 from
        // dividing by zero.
        int denom = Math.max(1, size - 1);
        // sqrt(0.5) is the distance from the center (0.5, 0.5) to a corner, so radial t reaches 1
        // at the corners.
        double normDiag = Math.sqrt(0.5); // for radial normalization

        boolean[] mask = getMask(def, x, y, size);
        int idx = 0;
        for (int py = 0; py < size; py++) {
            int px = 0;
            while (px < size) {
                if (mask[idx]) {
                    double u = px / (double) denom; // 0..1
                    double v = py / (double) denom; // 0..1
                    double t;
                    if ("radial".equalsIgnoreCase(mode)) {
                        double dx = u - 0.5, dy = v - 0.5;
                        t = Math.sqrt(dx*dx + dy*dy) / normDiag; // 0 center .. ~1 corners
                    } else {
                        // Direction names are lowercased with Locale.ROOT, and unknown names fall
                        // to down_right.
                        switch (direction.toLowerCase(java.util.Locale.ROOT)) {
                            case "right": t = u; break;
                            case "left": t = 1 - u; break;
                            case "up": t = 1 - v; break;
                            case "down": t = v; break;
                            // Diagonal modes average two axes; for example, down_right gives t 0.5
                            // at the center pixel.
                            case "up_right": t = (u - v + 1) / 2; break; // along diag
                            case "down_left": t = (v - u + 1) / 2; break;
                            case "up_left": t = 1 - (u + v) / 2; break;
                            case "down_right": default: t = (u + v) / 2; break;
                        }
                    }
                    if (t < 0) t = 0; else if (t > 1) t = 1;
                    // Example: strength 0.5 gives maxAlpha 70, and a pixel at t 0.5 gets alpha 35;
                    // values stay within 0..140.
                    int a = (int)Math.round(maxAlpha * t) & 0xFF;
                    // Pixels whose alpha rounds to 0, such as those at t 0, are not drawn.
                    if (a > 0) {
                        int argb = (a << 24) | (tint & 0x00FFFFFF);
                        g.method_25294(x + px, y + py, x + px + 1, y + py + 1, argb);
                    }
                }
                px++; idx++;
            }
        }
    }

    // Draw a solid outline around the shape with given thickness.
    // This does NOT paint inside; it paints pixels outside the mask that are near the boundary.
    public static void drawOutline(ShapeDef def, class_332 g, int x, int y, int size, int color, int thickness) {
        if (def == null) return;
        // Thickness below 1 is raised to 1.
        thickness = Math.max(1, thickness);
        boolean[] mask = getMask(def, x, y, size);
        // Single-pass border stamping using a square kernel for visual parity
        for (int py = -thickness; py < size + thickness; py++) {
            for (int px = -thickness; px < size + thickness; px++) {
                int sx = x + px, sy = y + py;
                // Pixels beyond the square count as outside, so the mask is only indexed within
                // range.
                boolean isInside = sx >= x && sx < x + size && sy >= y && sy < y + size && mask[(sy - y) * size + (sx - x)];
                if (!isInside) {
                    // If this outside pixel has any inside neighbor within the kernel, stamp the outline pixel
                    boolean hasInsideNeighbor = false;
                    // A pixel is stamped when an inside pixel lies within thickness on both axes,
                    // which gives square corners; thickness 2 checks a 5x5 neighborhood. Nothing
                    // here is cached, so each call does up to (size+2t)^2 times (2t+1)^2 lookups.
                    for (int dy = -thickness; dy <= thickness && !hasInsideNeighbor; dy++) {
                        for (int dx = -thickness; dx <= thickness && !hasInsideNeighbor; dx++) {
                            if (dx == 0 && dy == 0) continue;
                            int nx = sx + dx, ny = sy + dy;
                            if (nx >= x && nx < x + size && ny >= y && ny < y + size && mask[(ny - y) * size + (nx - x)]) {
                                hasInsideNeighbor = true;
                            }
                        }
                    }
                    if (hasInsideNeighbor) {
                        g.method_25294(sx, sy, sx + 1, sy + 1, color);
                    }
                }
            }
        }
    }
}
