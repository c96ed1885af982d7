/*
 * Lets the user build a shape from polygon, circle, gear and template paths, and paint a 128x128
 * icon shown behind that shape. Shape edits go into the ShapeDef working copy. Save hands it to
 * ShapeRegistry, and Apply also passes the sanitized id to the callback. Mouse press and drag
 * paint brush circles into a 64x64 live image. Release upsamples that image into the ARGB
 * iconPixels array, and render uploads both textures at a throttled rate. Undo and redo swap whole
 * copies of iconPixels, and the setup method must run before painting, since it creates
 * previewRect and both images.
 */
package org.braretec.questory.client.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.rendering.CustomShapeRenderer;
import org.braretec.questory.shape.ShapeDef;
import org.braretec.questory.shape.ShapeRegistry;

/**
 * Minimal Shape Designer MVP.
 * - Edit shape id/name and paths (polygon/circle/gear)
 * - Save via ShapeRegistry
 * - Apply to quest (calls back with shape id)
 */
public class ShapeDesignerScreen extends class_437 {
    /**
     * Screen shown again when this one closes; useAsQuestIcon also checks whether it is a
     * QuestEditorScreen.
     */
    private final class_437 parent;
    /**
     * Receives the sanitized shape id after doApply has tried to save; may be null, and doApply
     * checks for that.
     */
    private final Consumer<String> onApplyShapeId;

    // Inputs
    private class_342 idBox;
    private class_342 nameBox;
    private class_342 pointsBox; // polygon points like "0.2,0.2 0.8,0.2 0.5,0.8" normalized
    private class_342 circleCx;
    private class_342 circleCy;
    private class_342 circleR;
    private class_342 gearTeeth;
    private class_342 gearInnerR;
    private class_342 gearOuterR;
    private class_342 gearHoleR;

    private class_4185 addPolygonBtn;
    private class_4185 addCircleBtn;
    private class_4185 addGearBtn;

    private class_4185 saveBtn;
    private class_4185 applyBtn;
    private class_4185 cancelBtn;

    private class_4185 templateCircleBtn;
    private class_4185 templateHexBtn;
    private class_4185 templateStarBtn;
    private class_4185 templateGearBtn;
    private class_4185 clearBtn;
    private class_4185 gridToggleBtn;

    // Drawing tools
    private class_4185 brushBtn;
    private class_4185 eraserBtn;
    private class_4185 sizeMinusBtn;
    private class_4185 sizePlusBtn;
    private class_4185 clearIconBtn;
    private class_4185 exportIconBtn;
    private class_4185 useAsIconBtn;
    private class_4185 undoBtn;
    private class_4185 redoBtn;
    private class_4185 eyedropperBtn;
    private class_342 colorHexBox;
    /**
     * Brush radius in icon pixels. The +/- buttons keep it within 1..32, and liveRadiusFor halves
     * it for the 64x64 layer.
     */
    private int brushSize = 4;
    /**
     * ARGB paint color. drawAtScreen and the drag handler overwrite it from the color box before
     * each paint.
     */
    private int brushColor = 0xFFFFFFFF;
    /**
     * When true, strokes write 0x00000000 into the live layer. commitLiveToHiRes copies only
     * pixels with nonzero alpha into iconPixels.
     */
    private boolean erasing = false;
    /**
     * True from a left press until its release; render uses it to hide the grid and shape and to
     * pick the slower canvas upload interval.
     */
    private boolean drawing = false;
    /**
     * One-shot mode: the next press inside the preview samples a color into the box and clears
     * this flag instead of painting.
     */
    private boolean eyedropper = false;
    /**
     * Makes each stroke push exactly one undo snapshot, taken before its first dab; the release
     * handler resets it.
     */
    private boolean strokeSnapshotTaken = false;
    /**
     * Live-layer coordinates of the last painted point; -1 means none, so the drag handler paints
     * a single dab instead of interpolating.
     */
    private int lastDrawX = -1;
    private int lastDrawY = -1;

    // Layout
    private int[] previewRect = null; // x,y,size

    // Icon canvas (128x128 ARGB)
    private static final int ICON_W = 128;
    private static final int ICON_H = 128;
    // Slower canvas upload interval while drawing
    private static final long UPLOAD_INTERVAL_NS_DRAW = 150_000_000L; // ~6.7fps cap while dragging
    /**
     * Committed icon in ARGB, row-major at index y*128+x. Export, undo/redo and useAsQuestIcon
     * read from this array, not from the texture.
     */
    private int[] iconPixels = new int[ICON_W * ICON_H];
    private boolean showGrid = true;
    private boolean livePreview = true;

    // Shape coverage mask (128x128)
    private boolean[] shapeMask128 = null;
    // Low-res shape mask (64x64)
    private boolean[] shapeMaskLow = null;

    // Live texture + RL
    private class_1011 canvasImage;
    private class_1043 canvasTexture;
    /**
     * The random UUID in the path gives each screen instance its own texture id, so two designers
     * don't overwrite each other's registration.
     */
    private class_2960 canvasRL;
    /**
     * Set whenever canvasImage or iconPixels changes; render clears it after uploading, but only
     * once the throttle interval has passed.
     */
    private boolean canvasDirty = false;
    /**
     * The mouse handlers reset this to 0 so the next render passes the throttle check at once.
     */
    private long lastUploadNs = 0L;
    /**
     * Only commitLiveToHiRes sets this, because it writes iconPixels alone. The other writers
     * update canvasImage directly, so render copies iconPixels into canvasImage only when this
     * flag is set.
     */
    private boolean needCanvasSync = false;

    // Live stroke scratch layer at lower resolution (64x64)
    private static final int LIVE_W = 64;
    private static final int LIVE_H = 64;
    private class_1011 liveImage;           // RGBA8
    private class_1043 liveTexture;
    private class_2960 liveRL;
    private boolean liveDirty = false;
    private long lastLiveUploadNs = 0L;
    /**
     * True while the live layer holds paint not yet committed; it decides whether render draws the
     * live layer and whether commitLiveToHiRes does anything.
     */
    private boolean hasLiveStroke = false;
    private static final long LIVE_UPLOAD_INTERVAL_NS = 16_000_000L; // ~60fps for smooth live feel

    // Cache of brush mask offsets per radius to make painting extremely fast
    private static final Map<Integer, short[]> BRUSH_MASKS = new HashMap<>();

    // Undo/Redo stacks store ARGB pixel snapshots
    private final Deque<int[]> undoStack = new ArrayDeque<>();
    private final Deque<int[]> redoStack = new ArrayDeque<>();

    // Working copy
    private final ShapeDef working;

    /**
     * Starts with one empty path list and a unit viewBox, so path numbers are given in 0..1. A
     * blank or null id becomes "my_shape", and displayName copies the id.
     */
    public ShapeDesignerScreen(class_437 parent, String initialId, Consumer<String> onApplyShapeId) {
        super(class_2561.method_43470("Shape Designer"));
        this.parent = parent;
        this.onApplyShapeId = onApplyShapeId;
        this.working = new ShapeDef();
        // Example: "My Shape!" sanitizes to "my_shape_".
        this.working.id = initialId != null && !initialId.isBlank() ? sanitize(initialId) : "my_shape";
        this.working.displayName = this.working.id;
        // Use unit viewBox for normalized points fallback
        this.working.viewBox = new double[]{0,0,1,1};
        this.working.hitTest = "auto"; // auto hit-test mode for new shapes
    }

    /**
     * Computes the same layout as render. Both must use the same formulas, because previewRect
     * drives the mouse hit tests while render draws the preview. The images are created only when
     * null, so re-running setup keeps painted pixels. The widgets are rebuilt, and their text goes
     * back to the defaults (the id box to working.id).
     */
    @Override
    protected void method_25426() {
    int panelW = 520;
    // Example: a 640x360 screen gives x = max(12, 320-260) = 60, y = max(20, 180-110) = 70 and
    // pvSize = min(240, 360-120) = 240.
    int x = Math.max(12, this.field_22789 / 2 - panelW / 2);
    int y = Math.max(20, this.field_22790 / 2 - 110);
    int pvSize = Math.min(240, this.field_22790 - 120);
    int pvX = x; // keep preview at left column
    int pvY = y;
    previewRect = new int[]{pvX, pvY, pvSize, pvSize};

    // Build shape mask on layout
    rebuildMask128();

        // Allocate icon texture and canvas
        if (canvasImage == null) {
            // The loop below fills the new image from iconPixels, so pixels painted before the
            // image existed still show.
            canvasImage = new class_1011(ICON_W, ICON_H, true);
            // Copy icon pixels (initially transparent)
            for (int iy = 0; iy < ICON_H; iy++) {
                for (int ix = 0; ix < ICON_W; ix++) {
                    int argb = iconPixels[iy * ICON_W + ix];
                    int a = (argb >>> 24) & 0xFF;
                    int r = (argb >>> 16) & 0xFF;
                    int g = (argb >>> 8) & 0xFF;
                    int b = (argb) & 0xFF;
                    // Packs ARGB into ABGR: red and blue swap places and alpha stays in the top byte.
                    // Example: 0x80FF0000 becomes 0x800000FF. Every write into a class_1011 image
                    // in this class uses this order, and commitLiveToHiRes unpacks it back.
                    int rgba = (a << 24) | (b << 16) | (g << 8) | r; // NativeImage uses RGBA order in memory
                    canvasImage.method_4305(ix, iy, rgba);
                }
            }
            canvasTexture = new class_1043(canvasImage);
            canvasRL = new class_2960("questory", "textures/gui/custom_icons/_designer/" + UUID.randomUUID());
            class_310.method_1551().method_1531().method_4616(canvasRL, canvasTexture);
            // Marks the new texture dirty so the first render uploads it.
            canvasDirty = true;
        }

        // Allocate low-res live stroke layer
        if (liveImage == null) {
            liveImage = new class_1011(LIVE_W, LIVE_H, true);
            for (int iy = 0; iy < LIVE_H; iy++) {
                for (int ix = 0; ix < LIVE_W; ix++) {
            // Initialize transparent for GPU-composed live layer
            liveImage.method_4305(ix, iy, 0x00000000);
                }
            }
            liveTexture = new class_1043(liveImage);
            liveRL = new class_2960("questory", "textures/gui/custom_icons/_designer_live/" + UUID.randomUUID());
            class_310.method_1551().method_1531().method_4616(liveRL, liveTexture);
            // Starts dirty so the transparent live layer is uploaded before the first stroke.
            liveDirty = true;
        }

    // The controls column starts 16 pixels right of the preview square, so their x positions move
    // with pvSize.
    int controlsX = pvX + pvSize + 16;
        // Inputs
    idBox = new class_342(this.field_22793, controlsX, y, 220, 18, class_2561.method_43470("id"));
        idBox.method_1852(working.id);
        method_37063(idBox);
        y += 20;
    nameBox = new class_342(this.field_22793, controlsX, y, 260, 18, class_2561.method_43470("display name"));
        nameBox.method_1852(working.displayName == null ? working.id : working.displayName);
        method_37063(nameBox);
        y += 24;

        // Polygon section
        method_37063(class_4185.method_46430(class_2561.method_43470("Polygon"), b -> {}).method_46434(controlsX, y, 80, 18).method_46431());
    pointsBox = new class_342(this.field_22793, controlsX + 84, y, 256, 18, class_2561.method_43470("x1,y1 x2,y2 ... (0..1)"));
        pointsBox.method_1852("0.2,0.2 0.8,0.2 0.5,0.8");
        method_37063(pointsBox);
    addPolygonBtn = class_4185.method_46430(class_2561.method_43470("Add"), b -> addPolygon()).method_46434(controlsX + 344, y, 40, 18).method_46431();
        method_37063(addPolygonBtn);
        y += 22;

        // Circle section
        method_37063(class_4185.method_46430(class_2561.method_43470("Circle"), b -> {}).method_46434(controlsX, y, 80, 18).method_46431());
    circleCx = new class_342(this.field_22793, controlsX + 84, y, 60, 18, class_2561.method_43470("cx"));
        circleCx.method_1852("0.5");
        method_37063(circleCx);
    circleCy = new class_342(this.field_22793, controlsX + 148, y, 60, 18, class_2561.method_43470("cy"));
        circleCy.method_1852("0.5");
        method_37063(circleCy);
    circleR = new class_342(this.field_22793, controlsX + 212, y, 60, 18, class_2561.method_43470("r"));
        circleR.method_1852("0.45");
        method_37063(circleR);
    addCircleBtn = class_4185.method_46430(class_2561.method_43470("Add"), b -> addCircle()).method_46434(controlsX + 276, y, 40, 18).method_46431();
        method_37063(addCircleBtn);
        y += 22;

        // Gear section
        method_37063(class_4185.method_46430(class_2561.method_43470("Gear"), b -> {}).method_46434(controlsX, y, 80, 18).method_46431());
    gearTeeth = new class_342(this.field_22793, controlsX + 84, y, 40, 18, class_2561.method_43470("teeth"));
        gearTeeth.method_1852("8");
        method_37063(gearTeeth);
    gearInnerR = new class_342(this.field_22793, controlsX + 128, y, 50, 18, class_2561.method_43470("innerR"));
        gearInnerR.method_1852("0.28");
        method_37063(gearInnerR);
    gearOuterR = new class_342(this.field_22793, controlsX + 182, y, 50, 18, class_2561.method_43470("outerR"));
        gearOuterR.method_1852("0.48");
        method_37063(gearOuterR);
    gearHoleR = new class_342(this.field_22793, controlsX + 236, y, 50, 18, class_2561.method_43470("holeR"));
        gearHoleR.method_1852("0.10");
        method_37063(gearHoleR);
    addGearBtn = class_4185.method_46430(class_2561.method_43470("Add"), b -> addGear()).method_46434(controlsX + 290, y, 40, 18).method_46431();
        method_37063(addGearBtn);
        y += 28;

        // Bottom actions
    saveBtn = class_4185.method_46430(class_2561.method_43470("Save"), b -> doSave()).method_46434(controlsX, y, 80, 20).method_46431();
        method_37063(saveBtn);
    applyBtn = class_4185.method_46430(class_2561.method_43470("Apply to Quest"), b -> doApply()).method_46434(controlsX + 86, y, 120, 20).method_46431();
        method_37063(applyBtn);
    cancelBtn = class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419()).method_46434(controlsX + 210, y, 80, 20).method_46431();
        method_37063(cancelBtn);
        y += 24;

        // Templates row
    templateCircleBtn = class_4185.method_46430(class_2561.method_43470("Template: Circle"), b -> applyTemplateCircle()).method_46434(controlsX, y, 120, 18).method_46431();
        method_37063(templateCircleBtn);
    templateHexBtn = class_4185.method_46430(class_2561.method_43470("Hexagon"), b -> applyTemplateHex()).method_46434(controlsX + 124, y, 80, 18).method_46431();
        method_37063(templateHexBtn);
    templateStarBtn = class_4185.method_46430(class_2561.method_43470("Star"), b -> applyTemplateStar()).method_46434(controlsX + 208, y, 60, 18).method_46431();
        method_37063(templateStarBtn);
    templateGearBtn = class_4185.method_46430(class_2561.method_43470("Gear"), b -> applyTemplateGear()).method_46434(controlsX + 272, y, 60, 18).method_46431();
        method_37063(templateGearBtn);
    // Removing every path and rebuilding the masks leaves both masks null, since no pixel is
    // inside an empty shape.
    clearBtn = class_4185.method_46430(class_2561.method_43470("Clear"), b -> { working.paths.clear(); rebuildMask128(); }).method_46434(controlsX + 336, y, 60, 18).method_46431();
        method_37063(clearBtn);
        y += 20;
    gridToggleBtn = class_4185.method_46430(class_2561.method_43470("Grid: On"), b -> { showGrid = !showGrid; gridToggleBtn.method_25355(class_2561.method_43470(showGrid ? "Grid: On" : "Grid: Off")); }).method_46434(controlsX, y, 80, 18).method_46431();
        method_37063(gridToggleBtn);
        class_4185 livePreviewBtn = class_4185.method_46430(class_2561.method_43470("Live: On"), b -> { livePreview = !livePreview; b.method_25355(class_2561.method_43470(livePreview ? "Live: On" : "Live: Off")); }).method_46434(controlsX + 84, y, 80, 18).method_46431();
        method_37063(livePreviewBtn);

        // Drawing tools row below preview
    int toolsY = pvY + pvSize + 10;
    // Brush only turns erasing off; a pending eyedropper stays armed.
    brushBtn = class_4185.method_46430(class_2561.method_43470("Brush"), b -> { erasing = false; }).method_46434(pvX, toolsY, 50, 18).method_46431();
    method_37063(brushBtn);
    eraserBtn = class_4185.method_46430(class_2561.method_43470("Eraser"), b -> { erasing = true; }).method_46434(pvX + 54, toolsY, 60, 18).method_46431();
    method_37063(eraserBtn);
    // The minus and plus buttons clamp brushSize to 1 and 32.
    sizeMinusBtn = class_4185.method_46430(class_2561.method_43470("-"), b -> { brushSize = Math.max(1, brushSize - 1); }).method_46434(pvX + 118, toolsY, 18, 18).method_46431();
    method_37063(sizeMinusBtn);
    sizePlusBtn = class_4185.method_46430(class_2561.method_43470("+"), b -> { brushSize = Math.min(32, brushSize + 1); }).method_46434(pvX + 138, toolsY, 18, 18).method_46431();
    method_37063(sizePlusBtn);
    // The color box is read again on every paint, so an edit takes effect on the next dab;
    // unparseable text paints opaque white.
    colorHexBox = new class_342(this.field_22793, pvX + 160, toolsY, 70, 18, class_2561.method_43470("#ARGB"));
    colorHexBox.method_1852("FFFFFFFF");
    method_37063(colorHexBox);
    clearIconBtn = class_4185.method_46430(class_2561.method_43470("Clear Icon"), b -> { clearIcon(); }).method_46434(pvX + 234, toolsY, 80, 18).method_46431();
    method_37063(clearIconBtn);
    exportIconBtn = class_4185.method_46430(class_2561.method_43470("Export PNG"), b -> { exportIcon(); }).method_46434(pvX + 320, toolsY, 90, 18).method_46431();
    method_37063(exportIconBtn);
    useAsIconBtn = class_4185.method_46430(class_2561.method_43470("Use as Icon"), b -> { useAsQuestIcon(); }).method_46434(pvX + 416, toolsY, 100, 18).method_46431();
    method_37063(useAsIconBtn);
    // Second row: Undo / Redo / Eyedropper
    int toolsY2 = toolsY + 22;
    // Arming the eyedropper also turns off the eraser, so the stroke after sampling paints with
    // the picked color.
    eyedropperBtn = class_4185.method_46430(class_2561.method_43470("Eyedropper"), b -> { eyedropper = true; erasing = false; }).method_46434(pvX, toolsY2, 76, 18).method_46431();
    method_37063(eyedropperBtn);
    undoBtn = class_4185.method_46430(class_2561.method_43470("Undo"), b -> { undo(); }).method_46434(pvX + 82, toolsY2, 50, 18).method_46431();
    method_37063(undoBtn);
    redoBtn = class_4185.method_46430(class_2561.method_43470("Redo"), b -> { redo(); }).method_46434(pvX + 136, toolsY2, 50, 18).method_46431();
    method_37063(redoBtn);
    }

    /**
     * Splits the text on whitespace, and each token must be exactly "x,y". Tokens with more or
     * fewer commas are skipped, while a bad number anywhere drops the whole polygon through the
     * catch. Example: "0.2,0.2 0.8,0.2 0.5,0.8" yields six doubles, three points.
     */
    private void addPolygon() {
        try {
            String txt = pointsBox.method_1882();
            String[] tokens = txt.split("\\s+");
            List<Double> pts = new ArrayList<>();
            for (String t : tokens) {
                String[] xy = t.split(",");
                if (xy.length == 2) {
                    pts.add(Double.parseDouble(xy[0]));
                    pts.add(Double.parseDouble(xy[1]));
                }
            }
            // Needs at least three points (six numbers); with fewer, nothing is added.
            if (pts.size() >= 6) {
                ShapeDef.Path p = new ShapeDef.Path();
                p.type = "polygon";
                p.points.addAll(pts);
                p.fill = true;
                working.paths.add(p);
                rebuildMask128();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Adds a filled circle from the three boxes. Any unparseable box makes the catch drop the
     * circle without adding it, and the values are not range-checked.
     */
    private void addCircle() {
        try {
            double cx = Double.parseDouble(circleCx.method_1882());
            double cy = Double.parseDouble(circleCy.method_1882());
            double r = Double.parseDouble(circleR.method_1882());
            ShapeDef.Path p = new ShapeDef.Path();
            p.type = "circle";
            p.num.put("cx", cx);
            p.num.put("cy", cy);
            p.num.put("r", r);
            p.fill = true;
            working.paths.add(p);
        } catch (Exception ignored) {}
    }

    private void addGear() {
        try {
            // Parsed as a double and then truncated, so "8.9" gives 8 teeth and "-3" gives -3.
            int teeth = (int)Double.parseDouble(gearTeeth.method_1882());
            double innerR = Double.parseDouble(gearInnerR.method_1882());
            double outerR = Double.parseDouble(gearOuterR.method_1882());
            double holeR = Double.parseDouble(gearHoleR.method_1882());
            ShapeDef.Path p = new ShapeDef.Path();
            p.type = "gear";
            p.num.put("teeth", (double)teeth);
            p.num.put("innerR", innerR);
            p.num.put("outerR", outerR);
            p.num.put("holeR", holeR);
            p.fill = true;
            working.paths.add(p);
        } catch (Exception ignored) {}
    }

    /**
     * Reads id and name from the boxes at save time, so edits to them reach working only here. A
     * blank name falls back to the id, and save failures are swallowed without feedback.
     */
    private void doSave() {
        working.id = sanitize(idBox.method_1882());
        working.displayName = nameBox.method_1882().isBlank() ? working.id : nameBox.method_1882();
        try {
            ShapeRegistry.save(working);
        } catch (Exception ignored) {}
    }

    private void doApply() {
        doSave();
        // Runs after doSave returns, even when the save threw, because doSave catches its own
        // exceptions.
        if (onApplyShapeId != null) onApplyShapeId.accept(working.id);
    }

    /**
     * Lowercases, replaces each run of other characters with one underscore, then merges repeated
     * underscores. Example: "  __A--b  " trims to "__A--b", becomes "__a_b" and then "_a_b". Null
     * or all-removed input gives "my_shape".
     */
    private static String sanitize(String s) {
        String out = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        out = out.replaceAll("[^a-z0-9_]+", "_");
        out = out.replaceAll("_+", "_");
        if (out.isEmpty()) out = "my_shape";
        return out;
    }

    /**
     * Draws the background, then the labels, widgets and preview frame, then the grid and shape,
     * or a flat fill while painting. It then uploads any dirty textures, draws the canvas and
     * finally the live layer on top. The layout repeats the setup formulas so the drawing lines up
     * with previewRect.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);

    // Layout
    int panelW = 520;
    int x = Math.max(12, this.field_22789 / 2 - panelW / 2);
    int y = Math.max(20, this.field_22790 / 2 - 110);
    int pvSize = Math.min(240, this.field_22790 - 120);
    int pvX = x; // keep preview at left column
    int pvY = y;

        // Labels
        graphics.method_25303(this.field_22793, "Shape Designer (MVP)", x, y - 12, 0xFFFFFFFF);
        graphics.method_25303(this.field_22793, "ID:", x + pvSize + 16 - 40, y + 4, 0xFFAAAAAA);
        graphics.method_25303(this.field_22793, "Name:", x + pvSize + 16 - 40, y + 24, 0xFFAAAAAA);

        // Widgets
        super.method_25394(graphics, mouseX, mouseY, partialTick);

    // Preview background with grid (finer ticks)
    graphics.method_25294(pvX - 6, pvY - 6, pvX + pvSize + 6, pvY + pvSize + 6, 0x88000000);
    graphics.method_25294(pvX - 4, pvY - 4, pvX + pvSize + 4, pvY + pvSize + 4, 0xFF1E1E1E);
    if (showGrid && !drawing) {
            // Example: pvSize 240 gives step 24, so lines fall every 24 pixels, and the line at
            // 120 gets the major color because 120 is a multiple of 24.
            int step = Math.max(8, pvSize / 10);
            int gridColorMajor = 0x22444444;
            int gridColorMinor = 0x11222222;
            for (int i = 0; i <= pvSize; i += step) {
                int c = (i == pvSize/2 ? gridColorMajor : gridColorMinor);
                graphics.method_25294(pvX + i, pvY, pvX + i + 1, pvY + pvSize, c);
                graphics.method_25294(pvX, pvY + i, pvX + pvSize, pvY + i + 1, c);
            }
        }

    // Draw shape with shading and outline (hidden while drawing)
    if (!drawing) {
            CustomShapeRenderer.draw(working, graphics, pvX, pvY, pvSize, 0xFF2A2A2A);
            CustomShapeRenderer.drawShadeOverlay(working, graphics, pvX, pvY, pvSize, "linear", "down_right", 0.60, 0xFF000000);
            // Example: pvSize 240 gives an outline 10 pixels thick; small previews still get at
            // least 1.
            int outlineThickness = Math.max(1, pvSize / 24);
            CustomShapeRenderer.drawOutline(working, graphics, pvX, pvY, pvSize, 0xFFFFFFFF, outlineThickness);
        }
        else {
            // Plain background while drawing
            graphics.method_25294(pvX, pvY, pvX + pvSize, pvY + pvSize, 0xFF202020);
        }

        // Upload canvas if dirty
        if (canvasDirty && canvasTexture != null) {
            long now = System.nanoTime();
            // Throttle uploads while drawing; strokes are committed to the canvas on mouse release
            long interval = drawing ? UPLOAD_INTERVAL_NS_DRAW : 16_000_000L; // ~6.7fps while drawing, ~60fps after
            // While drawing the canvas uploads at most every 150 ms, otherwise every 16 ms.
            // Strokes only reach the canvas on release, so the slower rate costs nothing visible.
            if ((now - lastUploadNs) > interval) {
                // Copies iconPixels into canvasImage with the same red/blue swap as setup; this is
                // how a committed stroke reaches the texture.
                if (needCanvasSync && canvasImage != null) {
                    // Copy committed icon pixels into the canvas image
                    for (int iy = 0; iy < ICON_H; iy++) {
                        for (int ix = 0; ix < ICON_W; ix++) {
                            int argb = iconPixels[iy * ICON_W + ix];
                            int a = (argb >>> 24) & 0xFF;
                            int r = (argb >>> 16) & 0xFF;
                            int g = (argb >>> 8) & 0xFF;
                            int b = (argb) & 0xFF;
                            int rgba = (a << 24) | (b << 16) | (g << 8) | r;
                            canvasImage.method_4305(ix, iy, rgba);
                        }
                    }
                    needCanvasSync = false;
                }
                canvasTexture.method_4524();
                canvasDirty = false;
                lastUploadNs = now;
            }
        }
        // Upload live texture if dirty (prioritize smooth feel during drawing)
        if (liveDirty && liveTexture != null) {
            long now = System.nanoTime();
            // The live layer keeps about a 16 ms upload interval even while drawing, so the stroke
            // under the cursor updates fast.
            if ((now - lastLiveUploadNs) > LIVE_UPLOAD_INTERVAL_NS) {
                liveTexture.method_4524();
                liveDirty = false;
                lastLiveUploadNs = now;
            }
        }
        // Composite canvas then live stroke on top
        if (canvasRL != null) {
            // Scales the 128x128 texture into the pvSize square; for pvSize 240 each icon pixel
            // covers about 1.9 screen pixels.
            graphics.method_25293(canvasRL, pvX, pvY, pvSize, pvSize, 0.0F, 0.0F, ICON_W, ICON_H, ICON_W, ICON_H);
        }
        // The 64x64 live layer is stretched over the same square, so each live pixel lines up with
        // a 2x2 block of the canvas, matching commitLiveToHiRes.
        if (liveRL != null && (drawing || hasLiveStroke)) {
            // Blit only while a stroke is active or pending to reduce GPU usage
            graphics.method_25293(liveRL, pvX, pvY, pvSize, pvSize, 0.0F, 0.0F, LIVE_W, LIVE_H, LIVE_W, LIVE_H);
        }
        // Outline is already drawn when not drawing

        graphics.method_25303(this.field_22793, "Preview", pvX, pvY + pvSize + 6, 0xFFCCCCCC);
    }

    /**
     * Replaces all paths with one filled circle of radius 0.48 centered at 0.5,0.5.
     */
    private void applyTemplateCircle() {
        working.paths.clear();
        ShapeDef.Path p = new ShapeDef.Path();
        p.type = "circle"; p.num.put("cx", 0.5); p.num.put("cy", 0.5); p.num.put("r", 0.48); p.fill = true;
        working.paths.add(p);
        rebuildMask128();
        rebuildMask128();
    }
    private void applyTemplateHex() {
        working.paths.clear();
        double cx=0.5, cy=0.5; double r=0.48;
        double[][] pts = new double[6][2];
        // Vertices sit at -30, 30, ... 270 degrees. Example: i=0 gives (0.5+0.48*cos(-30),
        // 0.5+0.48*sin(-30)) = (0.9157, 0.26). With y growing downward, the 90 and 270 degree
        // vertices are the bottom and top points.
        for (int i=0;i<6;i++){ double a = Math.toRadians(60*i - 30); pts[i][0]=cx+r*Math.cos(a); pts[i][1]=cy+r*Math.sin(a);} 
        ShapeDef.Path p = new ShapeDef.Path(); p.type="polygon"; for (int i=0;i<6;i++){ p.points.add(pts[i][0]); p.points.add(pts[i][1]); } p.fill=true; working.paths.add(p);
        rebuildMask128();
    }
    private void applyTemplateStar() {
        working.paths.clear();
        // Replaces the paths with one filled star path whose numbers are all stored in the path's
        // num map.
        ShapeDef.Path p = new ShapeDef.Path(); p.type="star"; p.num.put("cx",0.5); p.num.put("cy",0.5); p.num.put("points",5.0); p.num.put("innerR",0.22); p.num.put("outerR",0.48); p.num.put("rotation",-90.0); p.fill=true; working.paths.add(p);
        rebuildMask128();
    }
    private void applyTemplateGear() {
        working.paths.clear();
        ShapeDef.Path p = new ShapeDef.Path(); p.type="gear"; p.num.put("cx",0.5); p.num.put("cy",0.5); p.num.put("teeth",10.0); p.num.put("innerR",0.30); p.num.put("outerR",0.48); p.fill=true; working.paths.add(p);
        // A second, unfilled circle path of radius 0.12 is added after the filled gear path.
        ShapeDef.Path inner = new ShapeDef.Path(); inner.type="circle"; inner.num.put("cx",0.5); inner.num.put("cy",0.5); inner.num.put("r",0.12); inner.fill=false; working.paths.add(inner);
        rebuildMask128();
    }

    @Override
    public void method_25419() {
        // Switches the client back to the parent screen.
        class_310.method_1551().method_1507(parent);
    }

    // Icon actions and helpers
    private void clearIcon() {
        // Clears iconPixels, canvasImage and the live layer. No undo snapshot is pushed here, so
        // the undo stack only ever gets entries from strokes.
        Arrays.fill(iconPixels, 0x00000000);
        if (canvasImage != null) {
            for (int iy = 0; iy < ICON_H; iy++) {
                for (int ix = 0; ix < ICON_W; ix++) {
                    canvasImage.method_4305(ix, iy, 0x00000000);
                }
            }
            canvasDirty = true;
        }
        // Also clear live scratch layer
        clearLiveCanvas();
    }

    /**
     * Makes the whole live layer transparent and marks it dirty, and the false hasLiveStroke stops
     * render from drawing it.
     */
    private void clearLiveCanvas() {
        if (liveImage == null) return;
        for (int iy = 0; iy < LIVE_H; iy++) {
            for (int ix = 0; ix < LIVE_W; ix++) {
                liveImage.method_4305(ix, iy, 0x00000000);
            }
        }
        liveDirty = true;
        hasLiveStroke = false;
    }

    /**
     * Writes <id>.png under config/questory/shapes/icons inside the client's field_1697 directory,
     * replacing any file with that name. It creates the directories first and swallows any I/O
     * error.
     */
    private void exportIcon() {
        try {
            String id = sanitize(idBox.method_1882());
            File dir = new File(class_310.method_1551().field_1697, "config/questory/shapes/icons");
            if (!dir.exists()) dir.mkdirs();
            File out = new File(dir, id + ".png");
            BufferedImage img = new BufferedImage(ICON_W, ICON_H, BufferedImage.TYPE_INT_ARGB);
            // iconPixels are already ARGB
            img.setRGB(0, 0, ICON_W, ICON_H, iconPixels, 0, ICON_W);
            ImageIO.write(img, "PNG", out);
        } catch (Exception ignored) {}
    }

    /**
     * Accepts an optional leading '#'. Eight digits are parsed as a long and cast, so "FF00FF00"
     * becomes 0xFF00FF00, which Integer.parseInt would reject as too large. Six digits get full
     * alpha: "00FF00" gives 0xFF00FF00. Any other length or bad hex gives opaque white.
     */
    private int parseColorBox() {
        try {
            String s = colorHexBox.method_1882().trim();
            if (s.startsWith("#")) s = s.substring(1);
            if (s.length() == 8) {
                return (int) Long.parseLong(s, 16);
            } else if (s.length() == 6) {
                int rgb = Integer.parseInt(s, 16);
                return 0xFF000000 | rgb;
            }
        } catch (Exception ignored) {}
        return 0xFFFFFFFF;
    }

    /**
     * Ignores points outside the preview square. Otherwise it either samples a color (eyedropper)
     * or paints one dab into the live layer at the cursor.
     */
    private void drawAtScreen(int mouseX, int mouseY) {
        if (previewRect == null) return;
        int px = previewRect[0];
        int py = previewRect[1];
        int ps = previewRect[2];
        if (mouseX < px || mouseX >= px + ps || mouseY < py || mouseY >= py + ps) return;

        // Eyedropper sample from hi-res
        if (eyedropper) {
            // Maps the screen offset to icon pixels. Example: pvSize 240 with offset 120 gives
            // round(120*128/240) = 64; the clamp keeps rounding at the far edge inside 0..127.
            int sx = (int) Math.round(((mouseX - px) * (ICON_W / (double) ps)));
            int sy = (int) Math.round(((mouseY - py) * (ICON_H / (double) ps)));
            sx = Math.max(0, Math.min(ICON_W - 1, sx));
            sy = Math.max(0, Math.min(ICON_H - 1, sy));
            int argb = iconPixels[sy * ICON_W + sx];
            // Pixels are ARGB; show as AARRGGBB in the color box
            colorHexBox.method_1852(String.format(Locale.ROOT, "%08X", argb));
            eyedropper = false;
            return;
        }

        // Hi-res coordinates (computed but not used for painting)
        brushColor = parseColorBox();
        int cx = (int) Math.round(((mouseX - px) * (ICON_W / (double) ps)));
        int cy = (int) Math.round(((mouseY - py) * (ICON_H / (double) ps)));
        cx = Math.max(0, Math.min(ICON_W - 1, cx));
        cy = Math.max(0, Math.min(ICON_H - 1, cy));
        // Map to live coordinates directly to keep stroke crisp and follow cursor exactly
        int liveX = (int) Math.round(((mouseX - px) * (LIVE_W / (double) ps)));
        int liveY = (int) Math.round(((mouseY - py) * (LIVE_H / (double) ps)));
        liveX = Math.max(0, Math.min(LIVE_W - 1, liveX));
        liveY = Math.max(0, Math.min(LIVE_H - 1, liveY));

        // Draw on low-res live layer with smaller radius (no clipping to shape)
        if (!strokeSnapshotTaken) { pushUndoSnapshot(); strokeSnapshotTaken = true; }
        paintCircleLive(liveX, liveY, brushSize, erasing ? 0x00000000 : brushColor);
        hasLiveStroke = true;
    }

    /**
     * Performs the same ARGB-to-ABGR packing as the loops that fill class_1011 images.
     */
    private int toRgba(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = (argb) & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Examples: brushSize 1 gives round(0.5) = 1, 3 gives 2, 4 gives 2 and 32 gives 16; the max
     * keeps the radius at least 1.
     */
    private int liveRadiusFor(int baseRadius) {
        double scaled = baseRadius * 0.5; // live layer is half the icon resolution
        return Math.max(1, (int) Math.round(scaled));
    }

    /**
     * Writes the color over each disc pixel, with no blending; an eraser dab writes full
     * transparency. Offsets falling outside 64x64 are skipped, so dabs at the edge are clipped.
     */
    private void paintCircleLive(int cx, int cy, int baseRadius, int color) {
        if (liveImage == null) return;
        int rLive = liveRadiusFor(baseRadius);
        java.util.function.Function<Integer, short[]> builder = this::buildBrushMask;
        // The mask is built once per radius and reused by every later dab.
        short[] mask = BRUSH_MASKS.computeIfAbsent(rLive, builder);
        // Swap color channels for NativeImage RGBA8 memory layout
        int rgba = toRgba(color);
        boolean changed = false;
        for (int i = 0; i < mask.length; i += 2) {
            int dx = mask[i];
            int dy = mask[i + 1];
            int x = cx + dx;
            int y = cy + dy;
            if (x < 0 || x >= LIVE_W || y < 0 || y >= LIVE_H) continue;
            liveImage.method_4305(x, y, rgba);
            changed = true;
        }
        if (changed) { liveDirty = true; hasLiveStroke = true; }
    }

    /**
     * Collects every offset whose squared distance is at most radius squared, row by row. Example:
     * radius 1 gives 5 offsets (center and 4 neighbors, 10 shorts), and radius 2 gives 13.
     */
    private short[] buildBrushMask(int radius) {
        ArrayList<Short> list = new ArrayList<>();
        int r2 = radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dy * dy <= r2) {
                    list.add((short) dx);
                    list.add((short) dy);
                }
            }
        }
        short[] arr = new short[list.size()];
        for (int i = 0; i < list.size(); i++) arr[i] = list.get(i);
        return arr;
    }

    /**
     * Calls CustomShapeRenderer.contains once per pixel, 16384 times at 128 and 4096 at 64, so
     * every path edit that calls this does that much work. A grid with no inside pixel is stored
     * as null.
     */
    private void rebuildMask128() {
        // Build a boolean mask for 128x128 based on current shape paths
        this.shapeMask128 = new boolean[ICON_W * ICON_H];
        boolean any = false;
        for (int py = 0; py < ICON_H; py++) {
            for (int px = 0; px < ICON_W; px++) {
                boolean inside = CustomShapeRenderer.contains(working, 0, 0, ICON_W, px, py);
                shapeMask128[py * ICON_W + px] = inside;
                if (inside) any = true;
            }
        }
        // Also build low-res mask (64x64)
        this.shapeMaskLow = new boolean[LIVE_W * LIVE_H];
        boolean anyLow = false;
        for (int py = 0; py < LIVE_H; py++) {
            for (int px = 0; px < LIVE_W; px++) {
                boolean inside = CustomShapeRenderer.contains(working, 0, 0, LIVE_W, px, py);
                shapeMaskLow[py * LIVE_W + px] = inside;
                if (inside) anyLow = true;
            }
        }
        if (!any) { this.shapeMask128 = null; }
        if (!anyLow) { this.shapeMaskLow = null; }
    }

    /**
     * Each hi-res pixel reads the live pixel at half its coordinates, so every live pixel fills a
     * 2x2 block. Example: hi-res (127, 5) reads live (63, 2). Pixels with alpha 0 leave iconPixels
     * untouched, and any other alpha replaces the old value without blending.
     */
    private void commitLiveToHiRes() {
        if (liveImage == null || !hasLiveStroke) return;
        // Upsample live layer nearest neighbor and overlay into hi-res buffer
        for (int y = 0; y < ICON_H; y++) {
            int sy = (int) Math.floor(y * (LIVE_H / (double) ICON_H));
            // With 128 and 64 the index stays in 0..63; the clamps only matter if those sizes
            // change.
            if (sy < 0) sy = 0; if (sy >= LIVE_H) sy = LIVE_H - 1;
            for (int x = 0; x < ICON_W; x++) {
                int sx = (int) Math.floor(x * (LIVE_W / (double) ICON_W));
                if (sx < 0) sx = 0; if (sx >= LIVE_W) sx = LIVE_W - 1;
                int rgba = liveImage.method_4315(sx, sy);
                int a = (rgba >>> 24) & 0xFF;
                int b = (rgba >>> 16) & 0xFF;
                int g = (rgba >>> 8) & 0xFF;
                int r = (rgba) & 0xFF;
                if (a != 0) {
                    // Reverses the swap used on write. Example: a stored 0x800000FF becomes ARGB
                    // 0x80FF0000.
                    int argb = (a << 24) | (r << 16) | (g << 8) | b;
                    iconPixels[y * ICON_W + x] = argb;
                }
            }
        }
        // Clear live layer for next stroke
        for (int iy = 0; iy < LIVE_H; iy++) {
            for (int ix = 0; ix < LIVE_W; ix++) {
                liveImage.method_4305(ix, iy, 0x00000000);
            }
        }
        liveDirty = true;
        canvasDirty = true;
        // Only iconPixels changed, so this flag makes render refresh canvasImage from it before
        // the next upload.
        needCanvasSync = true; // force a CPU sync on upload boundary
        hasLiveStroke = false;
    }

    /**
     * The left button starts a stroke and paints its first dab before lastDrawX/Y are set, so the
     * first drag interpolates from the press point. drawing turns true even outside the preview or
     * when the press only samples a color.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            drawing = true; // hides grid and shape overlays while drawing
            drawAtScreen((int) mouseX, (int) mouseY);
            if (previewRect != null) {
                // initialize last draw position
                int px = previewRect[0]; int py = previewRect[1]; int ps = previewRect[2];
        lastDrawX = (int) Math.round(((mouseX - px) * (LIVE_W / (double) ps)));
        lastDrawY = (int) Math.round(((mouseY - py) * (LIVE_H / (double) ps)));
        lastDrawX = Math.max(0, Math.min(LIVE_W - 1, lastDrawX));
        lastDrawY = Math.max(0, Math.min(LIVE_H - 1, lastDrawY));
                // Together these force the canvas to upload on the very next render, skipping the
                // throttle.
                canvasDirty = true;
                lastUploadNs = 0L;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Commits the live layer to iconPixels and resets the stroke state. Clearing
     * strokeSnapshotTaken makes the next stroke push a new undo snapshot, and the -1 positions
     * stop it from connecting to this one.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Commit live strokes to hi-res icon buffer
            commitLiveToHiRes();
            drawing = false;
            strokeSnapshotTaken = false;
            lastDrawY = -1;
            lastDrawX = -1;
            canvasDirty = true; // final upload in render
            lastUploadNs = 0L;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Paints dabs along the straight line from the last point, spaced by the live radius. Example:
     * last (10,10), now (20,14), brushSize 4 gives step 2, maxDelta 10 and 5 steps. It dabs
     * (12,10), (14,11), (16,12), (18,13) and (20,14), using integer division.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (drawing && button == 0 && previewRect != null) {
            // Interpolate along path into live layer for smoother strokes
            int px = previewRect[0]; int py = previewRect[1]; int ps = previewRect[2];
            int cx = (int) Math.round(((mouseX - px) * (LIVE_W / (double) ps)));
            int cy = (int) Math.round(((mouseY - py) * (LIVE_H / (double) ps)));
            cx = Math.max(0, Math.min(LIVE_W - 1, cx));
            cy = Math.max(0, Math.min(LIVE_H - 1, cy));
            brushColor = parseColorBox();
            if (!strokeSnapshotTaken) { pushUndoSnapshot(); strokeSnapshotTaken = true; }
            if (lastDrawX >= 0) {
                int dx = cx - lastDrawX;
                int dy = cy - lastDrawY;
                int maxDelta = Math.max(Math.abs(dx), Math.abs(dy));
                int stepPx = Math.max(1, liveRadiusFor(brushSize));
                // When the move is shorter than one step, steps is 1 and only the new point is
                // painted; i starts at 1, so the previous point is not painted again.
                int steps = Math.max(1, maxDelta / stepPx);
                for (int i = 1; i <= steps; i++) {
                    int ix = lastDrawX + dx * i / steps;
                    int iy = lastDrawY + dy * i / steps;
                    paintCircleLive(ix, iy, brushSize, erasing ? 0x00000000 : brushColor);
                }
            } else {
                paintCircleLive(cx, cy, brushSize, erasing ? 0x00000000 : brushColor);
            }
            lastDrawX = cx;
            lastDrawY = cy;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * A new snapshot starts a new branch of history, so the redo entries are dropped.
     */
    private void pushUndoSnapshot() {
        int[] snap = Arrays.copyOf(iconPixels, iconPixels.length);
        undoStack.push(snap);
        redoStack.clear();
    }

    /**
     * Copies the snapshot into iconPixels and rewrites the whole canvas image in ABGR order, so
     * the texture matches after the next upload.
     */
    private void applySnapshot(int[] snap) {
        System.arraycopy(snap, 0, iconPixels, 0, iconPixels.length);
        // Sync to canvasImage
        if (canvasImage != null) {
            for (int iy = 0; iy < ICON_H; iy++) {
                for (int ix = 0; ix < ICON_W; ix++) {
                    int argb = iconPixels[iy * ICON_W + ix];
                    int a = (argb >>> 24) & 0xFF;
                    int r = (argb >>> 16) & 0xFF;
                    int g = (argb >>> 8) & 0xFF;
                    int b = (argb) & 0xFF;
                    int rgba = (a << 24) | (b << 16) | (g << 8) | r;
                    canvasImage.method_4305(ix, iy, rgba);
                }
            }
            canvasDirty = true;
        }
    }

    /**
     * Saves the current pixels to redo before restoring, so redo can return to them. An empty
     * stack does nothing.
     */
    private void undo() {
        if (undoStack.isEmpty()) return;
        int[] current = Arrays.copyOf(iconPixels, iconPixels.length);
        int[] snap = undoStack.pop();
        redoStack.push(current);
        applySnapshot(snap);
    }

    /**
     * Mirrors undo: the current pixels go onto the undo stack before the redo snapshot is applied.
     */
    private void redo() {
        if (redoStack.isEmpty()) return;
        int[] current = Arrays.copyOf(iconPixels, iconPixels.length);
        int[] snap = redoStack.pop();
        undoStack.push(current);
        applySnapshot(snap);
    }

    /**
     * Registers a fresh image of iconPixels under questory:textures/gui/custom_icons/<id>.png.
     * When the parent is a QuestEditorScreen, it sets that quest's icon to a spec that leaves out
     * the "textures/" prefix and ".png" suffix. Any throwable is swallowed.
     */
    private void useAsQuestIcon() {
        try {
            // Convert current iconPixels into a NativeImage and register it as a texture
            class_1011 img = new class_1011(ICON_W, ICON_H, true);
            for (int y = 0; y < ICON_H; y++) {
                for (int x = 0; x < ICON_W; x++) {
                    int argb = iconPixels[y * ICON_W + x];
                    int a = (argb >>> 24) & 0xFF;
                    int r = (argb >>> 16) & 0xFF;
                    int g = (argb >>> 8) & 0xFF;
                    int b = (argb) & 0xFF;
                    int rgba = (a << 24) | (b << 16) | (g << 8) | r;
                    img.method_4305(x, y, rgba);
                }
            }
            String sid = sanitize(idBox.method_1882());
            class_2960 rl = new class_2960("questory", "textures/gui/custom_icons/" + sid + ".png");
            class_1043 dyn = new class_1043(img);
            class_310.method_1551().method_1531().method_4616(rl, dyn);

            // Set quest icon if we have a quest context
            if (parent instanceof QuestEditorScreen editor) {
                String iconSpec = "texture:questory:gui/custom_icons/" + sid;
                editor.getWorkingQuest().setIcon(iconSpec);
            }
        } catch (Throwable ignored) {}
    }
}
