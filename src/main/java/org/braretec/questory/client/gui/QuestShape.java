package org.braretec.questory.client.gui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_332;

/** Signature quest icon shapes with per-pixel strokes. */
public enum QuestShape {
    SQUARE("square","default"),
    CIRCLE("circle"),
    RSQUARE("rsquare","rounded_square"),
    DIAMOND("diamond"),
    HEXAGON("hexagon"),
    OCTAGON("octagon"),
    HEART("heart"),
    GEAR("gear"),
    PENTAGON("pentagon"),
    STAR("star"),
    TRIANGLE("triangle"),
    OVAL("oval","ellipse"),
    CROSS("cross","plus"),
    SHIELD("shield"),
    ARROW("arrow");

    private final String id;
    private final String[] aliases;
    private QuestShape(String id, String... aliases){ this.id=id; this.aliases=aliases; }

    /**
     * Draw a subtle shade overlay.
     * Modes: "linear" | "radial" | "none"; Directions (linear): "down" | "right" | "down_right" | "up_right" | "down_left" | "up_left" | "left" | "up".
     * strength in [0..1] controls max opacity; tintColor is RGB (alpha ignored).
     */
    public void drawShadeOverlay(class_332 g, int x, int y, int size, String mode, String direction, double strength, int tintColor) {
        if (mode == null) mode = "linear";
        if (direction == null) direction = "down_right";
        // Non-positive strength exits before any work is done. Values above 1 are clamped on the
        // next line, so 2.0 behaves like 1.0.
        if (strength <= 0.0) return;
        strength = Math.max(0.0, Math.min(1.0, strength));
        // The cap is 140 at full strength, and after snapping to 16-steps the densest band is 128.
        // For example, strength 0.5 gives 70, which snaps to 64.
        double maxAlpha = strength * 140.0; // subtle cap
        tintColor = tintColor & 0x00FFFFFF;
        // Any mode other than "none" or "radial", including an unknown one, is drawn as linear.
        if ("none".equalsIgnoreCase(mode)) return;

        int w = size;
        int h = size;
        // Dividing by size-1 makes the last pixel land exactly on u=1. For size 16, px 15 gives
        // 15/15. The max(1, …) keeps size 1 from dividing by zero.
        int denom = Math.max(1, Math.max(w, h) - 1);
        double invSqrt2 = 0.7071067811865476; // 1/sqrt(2)

        // Shape mask for this size, cached across calls
        boolean[] mask = getShadeMask(size);

        String dir = direction.toLowerCase(Locale.ROOT);
        boolean isRadial = "radial".equalsIgnoreCase(mode);
        boolean isLinear = !isRadial;
        // A direction matching none of the named cases falls through to the diagonal switch and is
        // drawn as down_right.
        boolean vertical = isLinear && (dir.equals("down") || dir.equals("up"));
        boolean horizontal = isLinear && (dir.equals("right") || dir.equals("left"));

        // Quantization to produce banding rather than smooth gradient
        final int ALPHA_STEP = 16; // alpha snaps to multiples of 16 for a stepped fade

        // In a left/right fade the alpha depends only on the column. Each column is therefore
        // filled as vertical runs of consecutive mask pixels rather than pixel by pixel.
        if (horizontal) {
            // 1D left/right: vertical bands for faster fills (one column span at a time)
            for (int px = 0; px < w; px++) {
                double u = px / (double) denom;
                double t = dir.equals("right") ? u : (1.0 - u);
                if (t < 0.0) t = 0.0; else if (t > 1.0) t = 1.0;
                // The & 0xFF keeps the value within one alpha byte. With the 140 cap it never
                // actually wraps.
                int a = (int) Math.round(maxAlpha * t) & 0xFF;
                // Integer division floors to a multiple of 16. Anything below 16 becomes 0, so the
                // faint end of the gradient is left undrawn.
                a = (a / ALPHA_STEP) * ALPHA_STEP;
                if (a <= 0) continue;
                // The alpha is placed in the top byte over the RGB tint, giving an ARGB fill
                // colour.
                int color = (a << 24) | (tintColor & 0x00FFFFFF);
                int runStart = -1;
                for (int py = 0; py < h; py++) {
                    boolean ins = mask[py * w + px];
                    if (ins) {
                        if (runStart < 0) runStart = py;
                    } else if (runStart >= 0) {
                        // The run covers rows runStart up to py-1, because the second corner is
                        // exclusive, as with every one-pixel fill here (x..x+1).
                        g.method_25294(x + px, y + runStart, x + px + 1, y + py, color);
                        runStart = -1;
                    }
                }
                if (runStart >= 0) {
                    g.method_25294(x + px, y + runStart, x + px + 1, y + h, color);
                }
            }
            return;
        }

        // Default 2D scanning for vertical and diagonal/radial
        for (int py = 0; py < h; py++) {
            double v = py / (double) denom;
            int runStart = -1;
            int runAlpha = -1;
            for (int px = 0; px < w; px++) {
                // Fast reject outside shape
                if (!mask[py * w + px]) {
                    if (runStart >= 0) {
                        int color = (runAlpha << 24) | (tintColor & 0x00FFFFFF);
                        g.method_25294(x + runStart, y + py, x + px, y + py + 1, color);
                        runStart = -1; runAlpha = -1;
                    }
                    continue;
                }
                double u = px / (double) denom;
                double t;
                if (isRadial) {
                    double dx = u - 0.5, dy = v - 0.5;
                    // The distance from the centre in unit coordinates is at most sqrt(0.5)=0.707,
                    // reached at a corner. Dividing by 1/sqrt(2) maps that to 1: the centre is
                    // clear and the corners are darkest.
                    t = Math.sqrt(dx * dx + dy * dy) / invSqrt2; // 0..1
                } else if (vertical) {
                    t = dir.equals("down") ? v : (1.0 - v);
                } else {
                    switch (dir) {
                        // Each diagonal formula spans 0..1 across the box. For up_right, (u=1,
                        // v=0) gives 1 and (u=0, v=1) gives 0.
                        case "up_right": t = ((u - v) + 1.0) * 0.5; break;
                        case "down_left": t = ((v - u) + 1.0) * 0.5; break;
                        case "up_left":   t = 1.0 - ((u + v) * 0.5); break;
                        default:          t = (u + v) * 0.5; break; // down_right / fallback
                    }
                }
                if (t < 0.0) t = 0.0; else if (t > 1.0) t = 1.0;
                int a = (int) Math.round(maxAlpha * t) & 0xFF;
                a = (a / ALPHA_STEP) * ALPHA_STEP;
                if (a <= 0) {
                    if (runStart >= 0) {
                        int color = (runAlpha << 24) | (tintColor & 0x00FFFFFF);
                        g.method_25294(x + runStart, y + py, x + px, y + py + 1, color);
                        runStart = -1; runAlpha = -1;
                    }
                    continue;
                }
                if (runStart < 0) {
                    // A new run only records its start. It is drawn later, once its end is known.
                    runStart = px; runAlpha = a; continue;
                }
                if (runAlpha != a) {
                    int color = (runAlpha << 24) | (tintColor & 0x00FFFFFF);
                    g.method_25294(x + runStart, y + py, x + px, y + py + 1, color);
                    runStart = px; runAlpha = a;
                }
            }
            if (runStart >= 0) {
                int color = (runAlpha << 24) | (tintColor & 0x00FFFFFF);
                // This flushes a run that reaches the right edge of the row. The end is exclusive
                // at x+w.
                g.method_25294(x + runStart, y + py, x + w, y + py + 1, color);
            }
        }
    }

    // Cache of shape masks by shape and size to avoid per-pixel contains() checks every frame.
    private static final Map<String, boolean[]> SHADE_MASK_CACHE = new HashMap<>();

    /**
     * Masks are cached per shape id and size and are never evicted, so each distinct size drawn
     * adds one size*size array. The returned array is shared and must not be written to. The map
     * is a plain HashMap with no locking.
     */
    private boolean[] getShadeMask(int size) {
        String key = id + "@" + size;
        boolean[] mask = SHADE_MASK_CACHE.get(key);
        if (mask != null) return mask;
        boolean[] m = new boolean[size * size];
        int idx = 0;
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                // Built at origin (0,0) so that mask indices line up with the box-local px/py used
                // by the shade loops.
                m[idx++] = contains(0, 0, size, px, py);
            }
        }
        SHADE_MASK_CACHE.put(key, m);
        return m;
    }
    public String getId(){ return id; }

    /**
     * Lookup order is: null, empty or "default" gives SQUARE; then the extra registry; then exact
     * lower-cased ids; then the declared aliases, compared without case. Anything unmatched also
     * falls back to SQUARE.
     */
    public static QuestShape get(String id){
        if (id == null || id.isEmpty() || "default".equals(id)) return SQUARE;
        String need = id.toLowerCase(Locale.ROOT);
        // Check extra alias registry first
        QuestShape extra = EXTRA_ALIAS_REGISTRY.get(need);
        if (extra != null) return extra;
        for (QuestShape s : values()) if (s.id.equals(need)) return s;
        for (QuestShape s : values()) for (String a : s.aliases) if (a.equalsIgnoreCase(id)) return s;
        return SQUARE;
    }

    // Global, non-persistent alias registry, filled from a comma-separated list like "square,rsquare,diamond".
    private static final Map<String, QuestShape> EXTRA_ALIAS_REGISTRY = new HashMap<>();
    /**
     * Entries are trimmed and lower-cased, and blanks are skipped. Later calls add to or overwrite
     * entries; nothing is ever removed.
     */
    public static void registerExtraAliases(String csv){
        if (csv == null || csv.isEmpty()) return;
        String[] parts = csv.split(",");
        for (String raw : parts) {
            String k = raw.trim().toLowerCase(Locale.ROOT);
            if (k.isEmpty()) continue;
            // Map to a shape by name, fallback to DIAMOND
            QuestShape mapped;
            switch (k) {
                // Here "square" deliberately maps to RSQUARE, unlike get(), where it means SQUARE.
                case "square": case "rsquare": case "rounded_square": mapped = RSQUARE; break;
                case "circle": mapped = CIRCLE; break;
                case "diamond": mapped = DIAMOND; break;
                case "hexagon": mapped = HEXAGON; break;
                case "octagon": mapped = OCTAGON; break;
                case "heart": mapped = HEART; break;
                case "gear": mapped = GEAR; break;
                case "pentagon": mapped = PENTAGON; break;
                case "star": mapped = STAR; break;
                case "triangle": mapped = TRIANGLE; break;
                case "oval": case "ellipse": mapped = OVAL; break;
                case "cross": case "plus": mapped = CROSS; break;
                case "shield": mapped = SHIELD; break;
                case "arrow": mapped = ARROW; break;
                // Any name not listed, including a typo, is registered as a DIAMOND alias rather
                // than being ignored.
                default: mapped = DIAMOND; break;
            }
            EXTRA_ALIAS_REGISTRY.put(k, mapped);
        }
    }

    public void drawBackground(class_332 g, int x, int y, int size, int color){
        switch(this){
            case SQUARE: g.method_25294(x, y, x+size, y+size, color); break;
            case RSQUARE: drawRoundedSquare(g,x,y,size,color); break;
            case CIRCLE: drawCircle(g,x,y,size,color); break;
            case DIAMOND: drawDiamond(g,x,y,size,color); break;
            case HEXAGON: drawHexagon(g,x,y,size,color); break;
            case OCTAGON: drawOctagon(g,x,y,size,color); break;
            case HEART: drawHeart(g,x,y,size,color); break;
            case GEAR: drawGear(g,x,y,size,color); break;
            case PENTAGON: drawPentagon(g,x,y,size,color); break;
            case STAR: drawStar(g,x,y,size,color); break;
            case TRIANGLE: drawTriangle(g,x,y,size,color); break;
            case OVAL: drawOval(g,x,y,size,color); break;
            case CROSS: drawCross(g,x,y,size,color); break;
            case SHIELD: drawShield(g,x,y,size,color); break;
            case ARROW: drawArrow(g,x,y,size,color); break;
            default: g.method_25294(x, y, x+size, y+size, color);
        }
    }

    /**
     * Outline pixels are pixels outside the shape that have an inside pixel within a square
     * neighbourhood of radius thickness. The outline therefore grows outward and never covers the
     * fill. The cost is about (size+2·thickness)² × (2·thickness+1)² contains() calls per draw.
     */
    public void drawOutline(class_332 g, int x, int y, int size, int color, int thickness){
        // Use a slightly larger local area for the heart, whose shape
        // extends past the nominal box, so its outline is not cut off.
        int margin = 0;
        if (this == HEART) {
            // This matches the padding used by drawHeart, so the outline scan reaches every pixel
            // the heart fills. For size 32 the margin is 4.
            margin = Math.max(2, size / 8);
        }

        // The scan starts thickness pixels before the box, because an outline pixel can sit that
        // far outside the shape.
        int from = -thickness - margin;
        int to = size + thickness + margin;

        for(int py=from; py<to; py++){
            for(int px=from; px<to; px++){
                int sx = x + px, sy = y + py;
                if(!contains(x,y,size,sx,sy)){
                    boolean edge=false;
                    for(int dy=-thickness; dy<=thickness && !edge; dy++)
                        for(int dx=-thickness; dx<=thickness && !edge; dx++){
                            if(dx==0 && dy==0) continue;
                            if(contains(x,y,size,sx+dx,sy+dy)) edge=true;
                        }
                    if(edge) g.method_25294(sx, sy, sx+1, sy+1, color);
                }
            }
        }
    }

    /**
     * The coordinates are absolute. The centre is at x+size/2 using integer division, so for even
     * sizes it falls on a pixel rather than between two.
     */
    public boolean contains(int x,int y,int size,int px,int py){
        int cx=x+size/2, cy=y+size/2;
        int dx=px-cx, dy=py-cy;
        switch(this){
            case SQUARE:
                return px>=x && px<x+size && py>=y && py<y+size;
            case CIRCLE: {
                int r = size/2;
                return dx*dx+dy*dy <= r*r;
            }
            case RSQUARE: {
                return containsRoundedSquare(dx, dy, size);
            }
            case DIAMOND: {
                int r=size/2;
                return Math.abs(dx)+Math.abs(dy) <= r;
            }
            case HEXAGON: {
                int r=size/2;
                return containsHexagon(dx, dy, r);
            }
            case OCTAGON: {
                int r=size/2;
                return containsOctagon(dx, dy, r);
            }
            case HEART: {
                int r=size/2;
                return containsHeart(dx, dy, r);
            }
            case GEAR: {
                int r=size/2;
                return containsGear(dx, dy, r);
            }
            case PENTAGON: {
                int r=size/2;
                return containsPentagon(dx, dy, r);
            }
            case STAR: {
                return containsStar(dx, dy, size);
            }
            case TRIANGLE: {
                return containsTriangle(dx, dy, size);
            }
            case OVAL: {
                int r=size/2;
                return containsOval(dx, dy, r);
            }
            case CROSS: {
                return containsCross(dx, dy, size);
            }
            case SHIELD: {
                int r=size/2;
                return containsShield(dx, dy, r);
            }
            case ARROW: {
                return containsArrow(dx, dy, size);
            }
            default:
                return px>=x && px<x+size && py>=y && py<y+size;
        }
    }

    private void drawCircle(class_332 g, int x, int y, int size, int color){
        int r = size/2; int rr=r*r;
        for(int py=0; py<size; py++){
            int dy=py-r; int dy2=dy*dy;
            for(int px=0; px<size; px++){
                int dx=px-r;
                if(dx*dx + dy2 <= rr) g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
            }
        }
    }

    private void drawDiamond(class_332 g, int x, int y, int size, int color){
        int r=size/2;
        for(int py=0; py<size; py++){
            int dy=Math.abs(py-r);
            int maxdx = r-dy;
            for(int px=0; px<size; px++){
                int dx=Math.abs(px-r);
                if(dx<=maxdx) g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
            }
        }
    }

    /**
     * Rounded square: corners are circular arcs. Radius is about 20% of size.
     */
    private void drawRoundedSquare(class_332 g, int x, int y, int size, int color){
        // The corner radius is size/5, at least 1. For size 20 the radius is 4, with arc centres
        // at 4 and 16.
        int radius = Math.max(1, size / 5);
        int rr = radius * radius;

        for(int py=0; py<size; py++){
            for(int px=0; px<size; px++){
                boolean inside = false;
                // Points in the middle column band or the middle row band are always inside. Only
                // the four corner squares test against an arc.
                if (px >= radius && px < size - radius) {
                    inside = true;
                } else if (py >= radius && py < size - radius) {
                    inside = true;
                } else {
                    int cx = (px < radius) ? radius : (size - radius);
                    int cy = (py < radius) ? radius : (size - radius);
                    int dx = px - cx;
                    int dy = py - cy;
                    inside = dx*dx + dy*dy <= rr;
                }

                if (inside) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }

    private void drawHexagon(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsHexagon(dx, dy, r)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsHexagon(int dx, int dy, int r) {
        // Simple hexagon approximation using flat-top orientation
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        
        // Check if point is within hexagon bounds
        if (ay > r * 0.866) return false; // sqrt(3)/2 ~ 0.866
        
        // For flat-top hexagon: |dx| <= r
        if (ax > r) return false;
        
        // Hexagon edge condition
        return ax + ay / 1.732050807568877 <= r; // ~ sqrt(3)
    }

    private void drawOctagon(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        double t = size * 0.293; // ~ (1 - 1/sqrt(2)) * size
        for(int py=0; py<size; py++){
            int dy = Math.abs(py - r);
            for(int px=0; px<size; px++){
                int dx = Math.abs(px - r);
                if (containsOctagon(dx, dy, r)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsOctagon(int dx, int dy, int r) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        
        // Octagon is intersection of square and 45-degree rotated square
        return Math.max(ax, ay) <= r && (ax + ay) / 1.414 <= r; // 1.414 ~ sqrt(2)
    }

    /**
     * Heart shape:
     * Uses a classic implicit equation for the symmetric heart and samples it
     * around the center of the square with a little extra padding so the whole
     * shape can stay inside our pixel grid.
     */
    private void drawHeart(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        // Small padding so bumps / cleft do not stick outside the nominal
        // heart radius and get visually clipped.
        int pad = Math.max(2, size / 8);
        // Sampling covers size+2·pad pixels starting pad before the box. For size 32, pad is 4 and
        // 40×40 pixels are tested.
        int samp = size + pad * 2;
        int offX = x - pad;
        int offY = y - pad;

        for(int py = 0; py < samp; py++){
            int dy = (py - pad) - r;
            for(int px = 0; px < samp; px++){
                int dx = (px - pad) - r;
                if (containsHeart(dx, dy, r)) {
                    int sx = offX + px;
                    int sy = offY + py;
                    g.method_25294(sx, sy, sx+1, sy+1, color);
                }
            }
        }
    }
    
    private boolean containsHeart(int dx, int dy, int r) {
        // Heart shape using the canonical implicit function:
        //   (x^2 + y^2 - 1)^3 - x^2 * y^3 <= 0
        // Screen +dy points down, so dy is negated to put the heart's
        // cleft at the top and its point at the bottom.
        final double scaleX = 0.95; // keep overall width close to the radius
        final double scaleY = 1.0;

        // This normalises so that r maps to 1, as the implicit equation expects. The 0.95 factor
        // widens the heart slightly in pixel terms, because the equation's x range is squeezed.
        double x = (dx / (double) r) * scaleX;
        double y = (-dy / (double) r) * scaleY;
        double x2 = x * x;
        double y2 = y * y;
        double t = (x2 + y2 - 1.0);
        // F <= 0 means the point is inside or on the curve. The y³ term makes the shape asymmetric
        // top to bottom, giving the lobes and the point.
        double F = t * t * t - x2 * y * y * y;
        return F <= 0.0;
    }

    private void drawGear(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsGear(dx, dy, r)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsGear(int dx, int dy, int r) {
        // Simplified gear with teeth around the perimeter
        double angle = Math.atan2(dy, dx);
        double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
        
        if (dist > r) return false;
        
        // Create gear teeth pattern
        int teeth = 12;
        // Twelve teeth means each tooth spans 30° of angle.
        double gearAngleStep = (Math.PI * 2) / teeth;
        
        double baseR = 0.78;  // slightly smaller valley, as a fraction of r
        double topR = 1.0;    // peak of teeth, as a fraction of r
        double eps = 0.55;        // 0..1: smaller => flatter tips (makes teeth thicker visually)

        // position within current tooth [0,1)
        double pos = angle % gearAngleStep;
        // atan2 returns values in -π..π, and Java's % keeps the sign. This shift makes pos
        // non-negative so that t runs over 0..1.
        if (pos < 0.0) pos += gearAngleStep;
        double t = pos / gearAngleStep; // 0..1 across one tooth

        // Smoothly oscillate between base and top using a cosine profile
        double profile = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * t)); // 0 at valley, 1 at crest
        // Shape with exponent to control crest sharpness (eps < 1 => flatter tops)
        profile = Math.pow(profile, eps);

        // The radius ranges from 0.78r in a valley to r at a crest. For r=10 that is 7.8 to 10
        // pixels.
        double toothRadius = r * (baseR + (topR - baseR) * profile);
        // Feather the very ends of each tooth to avoid sharp over-draw
        if (t < 0.08 || t > 0.92) {
            double edge = (t < 0.08) ? (t / 0.08) : ((1.0 - t) / 0.08);
            // Within 8% of either tooth boundary the radius is scaled by 0.90 to 1.0, reaching
            // 0.90 exactly at the boundary.
            toothRadius *= 0.90 + 0.10 * edge; // slight pinch at tooth ends
        }

        return dist <= toothRadius;
    }

    private void drawPentagon(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsPentagon(dx, dy, r)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsPentagon(int dx, int dy, int r) {
        // Pentagon using 5 vertices rotated to point up
        double angle = Math.atan2(dy, dx);
        double dist = Math.sqrt(dx * dx + dy * dy);
        
        // Pentagon has 5 sides, each spanning 72 degrees (2*PI/5)
        // Rotate to make one vertex point up
        angle = angle - Math.PI / 2;
        
        // Each triangular section of pentagon
        double triAngle = 2 * Math.PI / 5;
        // A double modulo keeps the angle in [0, 72°) even when the rotated angle is negative.
        double normalizedAngle = ((angle % triAngle) + triAngle) % triAngle;
        
        // Distance to edge at this angle
        double edgeDist = r * Math.cos(Math.PI / 5) / Math.cos(normalizedAngle - Math.PI / 5);
        
        return dist <= edgeDist;
    }

    private void drawStar(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        int outerR = r;
        // This is 40% of the radius. For size 20, r is 10 and the inner radius is 4.
        int innerR = (int)(r * 0.4); // Inner radius for star indentations
        
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsStar(dx, dy, size)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsStar(int dx, int dy, int size) {
        // Simple 5-pointed star: alternate between outer and inner radius
        int outerR = size/2;
        int innerR = (int)((size/2) * 0.4);
        
        double angle = Math.atan2(dy, dx);
        double dist = Math.sqrt(dx * dx + dy * dy);
        
        // Rotate the angle origin by a quarter turn.
        angle -= Math.PI / 2.0;
        // Normalize to [0, 2*PI)
        if (angle < 0) angle += 2 * Math.PI;
        
        // 5-pointed star: 10 segments
        double segAngle = 2 * Math.PI / 10;
        // Ten 36° segments alternate between starting at a point and starting at a notch. The
        // radius is interpolated linearly between outerR and innerR, which makes the edges
        // straight in polar terms rather than true straight lines.
        int segment = (int)(angle / segAngle);
        double segProgress = (angle % segAngle) / segAngle;
        
        // Alternate between outer and inner radius
        boolean isOuter = (segment % 2) == 0;
        double radius;
        
        if (isOuter) {
            // Interpolate from outer to inner radius
            radius = outerR + (innerR - outerR) * segProgress;
        } else {
            // Interpolate from inner to outer radius
            radius = innerR + (outerR - innerR) * segProgress;
        }
        
        return dist <= radius;
    }

    private void drawTriangle(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        // Triangle pointing up
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsTriangle(dx, dy, size)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsTriangle(int dx, int dy, int size) {
        // Simple equilateral triangle pointing up
        int r = size/2;
        // Height r·√3 is the height of an equilateral triangle with side 2r. For r=10 that is
        // about 17.3.
        double height = r * 1.732050807568877; // ~ sqrt(3)
        
        // Shifting by a third of the height puts the centroid at the box centre. The accepted band
        // is then y in ±height/2.
        double y = dy + height / 3; // Shift origin to centroid
        
        // Check if point is within triangle bounds
        if (y < -height / 2 || y > height / 2) return false;
        
        // Width at this height (narrows toward top)
        double width = (height / 2 + y) * 2 / 1.732050807568877;
        double halfWidth = width / 2;
        
        return Math.abs(dx) <= halfWidth;
    }

    private void drawOval(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        // The vertical radius is 70% of the horizontal one, truncated. For r=10, ry is 7.
        int rx = r, ry = (int)(r * 0.7); // oval wider than tall
        double rxSq = rx * rx, rySq = ry * ry;
        
        for(int py=0; py<size; py++){
            int dy = py - r;
            double dyPart = (dy * dy) / rySq;
            for(int px=0; px<size; px++){
                int dx = px - r;
                double dxPart = (dx * dx) / rxSq;
                if (dxPart + dyPart <= 1.0) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsOval(int dx, int dy, int r) {
        int rx = r, ry = (int)(r * 0.7); // oval wider than tall
        double norm = (dx * dx) / (double)(rx * rx) + (dy * dy) / (double)(ry * ry);
        return norm <= 1.0;
    }

    private void drawCross(class_332 g, int x, int y, int size, int color){
        // The arm thickness is a third of the size, at least 1. For size 16, the arms are 5 wide
        // and span 5..10.
        int thickness = Math.max(1, size/3); // cross arm thickness
        int start = (size - thickness) / 2;
        int end = start + thickness;
        
        // Vertical bar
        g.method_25294(x + start, y, x + end, y + size, color);
        // Horizontal bar
        g.method_25294(x, y + start, x + size, y + end, color);
    }
    
    private boolean containsCross(int dx, int dy, int size) {
        int thickness = Math.max(1, size/3);
        int halfThick = thickness / 2;
        // Point is inside if it's within the vertical OR horizontal bar
        int r = size/2;
        if (dx < -r || dx >= size - r || dy < -r || dy >= size - r) return false;
        return (Math.abs(dx) <= halfThick) || (Math.abs(dy) <= halfThick);
    }

    private void drawShield(class_332 g, int x, int y, int size, int color){
        int r = size/2;
        for(int py=0; py<size; py++){
            int dy = py - r;
            for(int px=0; px<size; px++){
                int dx = px - r;
                if (containsShield(dx, dy, r)) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsShield(int dx, int dy, int r) {
        // Shield shape: rounded top, pointed bottom
        double nx = (double)Math.abs(dx) / r;
        double ny = (double)dy / r;
        
        // Screen y grows downward, so ny <= 0 is the upper half, which is a semicircle of radius
        // r.
        if (ny <= 0) {
            // Top half: rounded dome
            return nx * nx + ny * ny <= 1.0;
        } else {
            // Bottom half: triangular taper
            double maxWidth = (1.0 - ny) * 0.9; // taper to point
            return nx <= maxWidth;
        }
    }

    private void drawArrow(class_332 g, int x, int y, int size, int color){
        int center = size/2;
        int thickness = Math.max(1, size/3); // arrow shaft thickness
        
        // Arrow body
        int bodyStart = center - thickness/2;
        int bodyEnd = center + thickness/2;
        // The shaft ends at two thirds of the size, and the head fills the remaining third.
        int bodyRight = size * 2/3; // arrow body ends here
        
        g.method_25294(x, y + bodyStart, x + bodyRight, y + bodyEnd, color);
        
        // Arrow head (triangle)
        for(int py=0; py<size; py++){
            int dy = Math.abs(py - center);
            for(int px=bodyRight; px<size; px++){
                int dx = px - bodyRight;
                // The head narrows by 3 rows for every 2 columns, starting at the full half-height
                // at bodyRight.
                int maxDy = center - (dx * 3/2); // narrowing triangle
                if (dy <= maxDy) {
                    g.method_25294(x+px, y+py, x+px+1, y+py+1, color);
                }
            }
        }
    }
    
    private boolean containsArrow(int dx, int dy, int size) {
        int thickness = Math.max(1, size/3);
        int halfThick = thickness / 2;
        int center = size/2;
        // This converts the body end from box-left coordinates to an offset from the centre, to
        // match dx.
        int bodyRight = size * 2/3 - center; // adjust for relative positioning
        
        // Arrow body (rectangular part) - check if point is within the body rectangle
        if (dx >= -center && dx <= bodyRight && Math.abs(dy) <= halfThick) {
            return true;
        }
        
        // Arrow head (triangular part) - only if point is to the right of body
        if (dx > bodyRight) {
            int relativeX = dx - bodyRight;
            int maxDy = center - (relativeX * 3/2);
            return Math.abs(dy) <= maxDy;
        }
        
        return false;
    }

    private boolean containsRoundedSquare(int dx, int dy, int size){
        int radius = Math.max(1, size/5);
        int r = size/2;
        int ax = Math.abs(dx), ay = Math.abs(dy);
        if (ax > r - radius && ay > r - radius) {
            int ddx = ax - (r - radius);
            int ddy = ay - (r - radius);
            return ddx*ddx + ddy*ddy <= radius*radius;
        }
        return dx >= -r && dx < size - r && dy >= -r && dy < size - r;
    }
}
