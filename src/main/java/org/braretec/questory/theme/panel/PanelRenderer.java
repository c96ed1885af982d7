/*
 * Lays out and draws a tree of panel nodes, and keeps what it drew as data for click and hover
 * hit-testing. A render call clears the per-frame tables. It then enters renderNode, which applies
 * margins and padding, optional hover overrides and a rotate/scale transform, and draws shadow and
 * background. renderNode then dispatches on the node's type string to a type-specific method that
 * returns the content height it used, and finally records bounds and draws the border. Container
 * methods split their space among children and call renderNode again, so every node that passes
 * its visibility check lands in drawOrder and nodeBounds, while buttons and tabs append
 * ButtonTargets. Between frames the owning screen calls setHoveredNode, handleClick, handleScroll
 * and findTopmostNodeAtPoint, which all read the tables filled by the most recent render.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.braretec.questory.client.gui.QuestIconRenderer;
import org.braretec.questory.client.gui.TextFormatter;
import org.braretec.questory.client.rendering.ThemeIconRenderer;
import org.braretec.questory.theme.property.IconProperty;
import org.braretec.questory.theme.property.ThemeProperties;

/**
 * Renders Panel Declarative UI templates using Minecraft's DrawContext.
 * Implements flexbox-style layout with VStack and HStack support.
 */
public class PanelRenderer {

    /**
     * Outer rectangle of a node from the last render: position and width are what the parent
     * offered, while height is the measured content height plus padding and margins, not the
     * height that was offered.
     */
    public record Rect(int x, int y, int width, int height) {}

    /**
     * Returns null for a node that was hidden, not reached, or not drawn in the most recent
     * render, because nodeBounds is cleared at the start of every render call.
     */
    public Rect getNodeBounds(PanelNode node) {
        return nodeBounds.get(node);
    }

    private final class_327 font;
    /**
     * A single offset shared by every scroll node in the tree; it survives render calls and
     * changes only through setScrollOffset and handleScroll.
     */
    private int scrollOffset = 0;

    /**
     * Filled by renderNode after a node's children are drawn, and read by getNodeBounds and
     * findTopmostNodeAtPoint; the keys are the node objects of the template being rendered.
     */
    private final Map<PanelNode, Rect> nodeBounds = new HashMap<>();

    // Button click targets for event handling
    private final List<ButtonTarget> buttonTargets = new ArrayList<>();

    // Event handlers registered by the screen
    private final Map<String, Runnable> eventHandlers = new HashMap<>();

    // List of nodes in draw order during the last render (back-to-front)
    private final List<PanelNode> drawOrder = new ArrayList<>();

    // Currently hovered node (used to apply :hover styles)
    private PanelNode hoveredNode;

    /**
     * Clickable rectangle paired with the event name it fires. Tabs register names built as
     * select_tab_ plus their index, and buttons register their evaluated onClick expression.
     */
    public static class ButtonTarget {
        public final int x, y, width, height;
        public final String onClick;

        public ButtonTarget(int x, int y, int width, int height, String onClick) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.onClick = onClick;
        }

        /**
         * Both edges are inclusive, so a target at x=10 with width 20 accepts mx from 10 through
         * 30. Where targets overlap, handleClick picks the one registered first.
         */
        public boolean contains(int mx, int my) {
            return mx >= x && mx <= x + width && my >= y && my <= y + height;
        }
    }

    public PanelRenderer() {
        // The font is fetched once here and reused for every text measurement and draw in this
        // renderer.
        this.font = class_310.method_1551().field_1772;
    }

    /**
     * Lets the screen restore or reset the shared scroll position. Unlike handleScroll, this
     * applies no floor at 0.
     */
    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Set the node that is currently hovered by the mouse. The renderer will
     * apply `node.hoverStyle` overrides while rendering that node.
     */
    public void setHoveredNode(PanelNode node) {
        // renderNode compares by identity, so the hovered node must be the very object held in the
        // template; passing null turns hover styling off.
        this.hoveredNode = node;
    }

    public void registerEventHandler(String event, Runnable handler) {
        // A later registration under the same name replaces the earlier handler; handleEvent
        // matches names exactly against ButtonTarget.onClick.
        eventHandlers.put(event, handler);
    }

    public void render(PanelTemplate template, BindingContext context,
                       class_332 graphics, int x, int y, int width, int height) {
        // Passes -1 for both mouse coordinates, so for layouts placed at non-negative coordinates
        // no tab header tests as hovered.
        render(template, context, graphics, x, y, width, height, -1, -1);
    }

    public void render(PanelTemplate template, BindingContext context,
                       class_332 graphics, int x, int y, int width, int height,
                       int mouseX, int mouseY) {
        // With no template or root, the clearing below is skipped, so the hit-testing tables from
        // the previous render stay as they were.
        if (template == null || template.getRoot() == null) {
            return;
        }

        // The three per-frame tables are emptied before the tree is walked, so hit tests only see
        // what this call draws; scrollOffset is not touched.
        buttonTargets.clear();
        nodeBounds.clear();
        drawOrder.clear();
        // Don't reset scroll - preserve across re-renders to allow scrolling
        renderNode(template.getRoot(), context, graphics, x, y, width, height, mouseX, mouseY);
    }

    private int renderNode(PanelNode node, BindingContext context, class_332 graphics,
                           int x, int y, int availWidth, int availHeight) {
        // Forwards -1, -1 as the mouse position to the full form.
        return renderNode(node, context, graphics, x, y, availWidth, availHeight, -1, -1);
    }

    private int renderNode(PanelNode node, BindingContext context, class_332 graphics,
                           int x, int y, int availWidth, int availHeight,
                           int mouseX, int mouseY) {
        // A null child contributes zero height and is recorded nowhere.
        if (node == null) return 0;

        // Check visibility
        if (node.getVisible() != null && !Expression.evaluateBoolean(node.getVisible(), context)) {
            // A hidden node returns before anything is drawn or recorded. It gets no bounds and no
            // draw-order entry, registers no click targets, and reports zero content height to its
            // container.
            return 0;
        }

        // Apply margins
        int mTop = node.getMarginTop();
        int mRight = node.getMarginRight();
        int mBottom = node.getMarginBottom();
        int mLeft = node.getMarginLeft();

        // Margins and padding are both subtracted from the offered rectangle to get the content
        // box. Example: offered 100 wide at x=0 with marginLeft 2, paddingLeft 4, paddingRight 4
        // and marginRight 2 gives contentX 6 and contentWidth 88. The shadow, background and
        // border below still use the full offered rectangle, margins included.
        int contentX = x + node.getPaddingLeft() + mLeft;
        int contentY = y + node.getPaddingTop() + mTop;
        int contentWidth = availWidth - node.getPaddingLeft() - node.getPaddingRight() - mLeft - mRight;
        int contentHeight = availHeight - node.getPaddingTop() - node.getPaddingBottom() - mTop - mBottom;

        // Apply background (full bounds)
        String background = node.getBackground();
        String borderColor = node.getBorderColor();
        Integer borderWidth = node.getBorderWidth();
        Integer borderRadius = node.getBorderRadius();
        String shadow = node.getShadow();
        // Missing opacity, rotation and scale fall back to neutral values, and those neutral
        // values also decide below whether a transform push is needed at all.
        float opacity = node.getOpacity() != null ? node.getOpacity() : 1.0f;
        float rotation = node.getRotation() != null ? node.getRotation() : 0.0f;
        float scale = node.getScale() != null ? node.getScale() : 1.0f;

        // Apply hover style overrides if this node is hovered
        if (hoveredNode != null && hoveredNode == node && node.getHoverStyle() != null) {
            JsonObject hover = node.getHoverStyle();
            if (hover.has("background")) background = hover.get("background").getAsString();
            if (hover.has("borderColor")) borderColor = hover.get("borderColor").getAsString();
            if (hover.has("borderWidth")) {
                try { borderWidth = hover.get("borderWidth").getAsInt(); } catch (Exception ignored) {}
            }
            if (hover.has("borderRadius")) {
                try { borderRadius = hover.get("borderRadius").getAsInt(); } catch (Exception ignored) {}
            }
            if (hover.has("shadow")) shadow = hover.get("shadow").getAsString();
            if (hover.has("opacity")) {
                try { opacity = hover.get("opacity").getAsFloat(); } catch (Exception ignored) {}
            }
            if (hover.has("rotation")) {
                try { rotation = hover.get("rotation").getAsFloat(); } catch (Exception ignored) {}
            }
            if (hover.has("scale")) {
                try { scale = hover.get("scale").getAsFloat(); } catch (Exception ignored) {}
            }
        }

        // Save transform state and apply rotation/scale if present
        class_4587 pose = graphics.method_51448();
        // Records whether a push happened, so that the matching pop at the end of this method runs
        // exactly once; without the pop, the transform would stay applied to every later sibling.
        boolean transformed = false;
        if (rotation != 0.0f || scale != 1.0f) {
            transformed = true;
            pose.method_22903();
            // Transform around the center of the node
            float centerX = x + availWidth / 2.0f;
            float centerY = y + availHeight / 2.0f;
            pose.method_46416(centerX, centerY, 0.0f);
            if (rotation != 0.0f) {
                pose.method_22907(class_7833.field_40718.rotationDegrees(rotation));
            }
            if (scale != 1.0f) {
                pose.method_22905(scale, scale, 1.0f);
            }
            pose.method_46416(-centerX, -centerY, 0.0f);
        }

        // Render shadow (before background)
        if (shadow != null && !shadow.isEmpty()) {
            // The shadow is drawn first so the background covers the part they share. It is sized
            // from the offered rectangle, not from the content height.
            renderShadow(graphics, shadow, x, y, availWidth, availHeight, context);
        }

        if (background != null) {
            // A missing radius means square corners.
            int br = borderRadius != null ? borderRadius : 0;
            renderBackground(graphics, background, x, y, availWidth, availHeight, opacity, br, context);
        }

        // Record this node as rendered in draw order (back-to-front)
        drawOrder.add(node);

        // Render based on node type
        int renderedHeight = switch (node.getType()) {
            // Each branch returns the content height it used. Containers receive the content box
            // and the mouse position, which nested tabs need, while leaf types receive only what
            // they use. An unknown type string draws nothing and yields 0. The casts rely on
            // getType agreeing with the node's class.
            case "vstack" -> renderVStack((VStackNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "hstack" -> renderHStack((HStackNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "stack" -> renderStack((StackNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "scroll" -> renderScroll((ScrollNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "text" -> renderText((TextNode) node, context, graphics, contentX, contentY, contentWidth);
            case "richtext" -> renderRichText((RichTextNode) node, context, graphics, contentX, contentY, contentWidth);
            case "icon" -> renderIcon((IconNode) node, context, graphics, contentX, contentY);
            case "list" -> renderList((ListNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "button" -> renderButton((ButtonNode) node, context, graphics, contentX, contentY);
            case "spacer" -> renderSpacer((SpacerNode) node);
            case "conditional" -> renderConditional((ConditionalNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "image" -> renderImage((ImageNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight);
            case "image_list" -> renderImageList((ImageListNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight);
            case "grid" -> renderGrid((GridNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            case "progress" -> renderProgressBar((ProgressBarNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight);
            case "slider" -> renderSlider((SliderNode) node, context, graphics, contentX, contentY, contentWidth);
            case "divider" -> renderDivider((DividerNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight);
            case "tabs" -> renderTabs((TabContainerNode) node, context, graphics, contentX, contentY, contentWidth, contentHeight, mouseX, mouseY);
            default -> 0;
        };

        // The reported height is the content height plus vertical padding and margins. For
        // example, content 10 high with paddingTop 2, paddingBottom 2 and marginTop 1 reports 15,
        // and containers advance by this value.
        int totalHeight = renderedHeight + node.getPaddingTop() + node.getPaddingBottom() + mTop + mBottom;

        // Stored after the children have rendered, so nested nodes are already in the table. The
        // height is the measured total, while the width is always the offered width.
        nodeBounds.put(node, new Rect(x, y, availWidth, totalHeight));

        // Render border (after background and content)
        if (borderColor != null) {
            // A border colour that does not resolve evaluates to the default 0, whose alpha byte
            // is zero, so no border is drawn. A missing width means one pixel.
            int c = Expression.evaluateColor(borderColor, context, 0);
            if ((c >>> 24) != 0) {
                int bw = borderWidth != null ? borderWidth : 1;
                int br = borderRadius != null ? borderRadius : 0;
                // The border is drawn over the content and uses totalHeight, so it follows the
                // measured content height, while the background above used the offered height.
                renderBorder(graphics, x, y, availWidth, totalHeight, c, bw, br);
            }
        }

        // Restore transform state if we applied rotation/scale
        if (transformed) {
            pose.method_22909();
        }

        return totalHeight;
    }

    /**
     * Expects at least four whitespace-separated tokens: x offset, y offset, blur and a colour
     * expression. Fewer tokens, or a non-integer among the first three, draws nothing.
     */
    private void renderShadow(class_332 graphics, String shadow, int x, int y, int w, int h, BindingContext context) {
        String[] parts = shadow.trim().split("\\s+");
        if (parts.length < 4) return;
        try {
            int offsetX = Integer.parseInt(parts[0]);
            int offsetY = Integer.parseInt(parts[1]);
            int blur = Integer.parseInt(parts[2]);
            int color = Expression.evaluateColor(parts[3], context, 0x80000000);
            // "Blur" via stacking translucent offset layers (approximation)
            int layers = Math.max(1, blur / 2);
            for (int i = layers; i >= 0; i--) {
                // Outer layers (large i) get the smallest share of the alpha and inner ones the
                // largest. Example: blur 6 gives 3 layers, and with alpha 128 each share is 128/4
                // = 32, so i=3 draws alpha 32 expanded by 3 pixels and i=0 draws alpha 128 on the
                // exact offset rectangle.
                int alpha = ((color >>> 24) / (layers + 1)) * (layers - i + 1);
                int layerColor = (alpha << 24) | (color & 0x00FFFFFF);
                int expand = i;
                graphics.method_25294(x + offsetX - expand, y + offsetY - expand,
                        x + w + offsetX + expand, y + h + offsetY + expand, layerColor);
            }
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Tries four readings of the string in order and stops at the first that applies: an exact
     * ${theme.*} icon property, a gradient function, a binding that yields icon data, and finally
     * a colour with default 0x80000000. Opacity reaches gradients and plain colours only; icon
     * backgrounds are drawn as they are.
     */
    private void renderBackground(class_332 graphics, String background,
                                  int x, int y, int w, int h, float opacity, int borderRadius,
                                  BindingContext context) {
        // Theme icon property support: exact ${theme.*} value
        IconProperty themeBg = tryResolveThemeIconProperty(background, context);
        if (themeBg != null) {
            ThemeIconRenderer.draw(graphics, themeBg, x, y, w, h);
            return;
        }
        // Gradient support: "linear-gradient(...)" or "radial-gradient(...)"
        if (background.startsWith("linear-gradient") || background.startsWith("radial-gradient")) {
            renderGradient(graphics, background, x, y, w, h, opacity, borderRadius, context);
            return;
        }

        // Resolve binding or theme property
        Object bgObj = Expression.evaluateBinding(background, context);
        if (bgObj instanceof IconProperty.IconData icon) {
            ThemeIconRenderer.draw(graphics, icon, x, y, w, h);
            return;
        }

        int bgColor = Expression.evaluateColor(background, context, 0x80000000);

        if (opacity < 1.0f) {
            // Opacity scales the existing alpha rather than replacing it: alpha 200 with opacity
            // 0.5 becomes 100, and the colour channels are kept.
            int alpha = (int) (((bgColor >>> 24) & 0xFF) * opacity);
            bgColor = (alpha << 24) | (bgColor & 0x00FFFFFF);
        }

        // The rounded fill plots its corners pixel by pixel, so large radii cost many more fill
        // calls than the single rectangle in the other branch.
        if (borderRadius > 0) {
            fillRoundedRect(graphics, x, y, w, h, borderRadius, bgColor);
        } else {
            graphics.method_25294(x, y, x + w, y + h, bgColor);
        }
    }

    /**
     * Parsing is left to GradientParser. A failed parse, or fewer than two colours, draws nothing
     * at all, not even a solid fill.
     */
    private void renderGradient(class_332 graphics, String gradient,
                                int x, int y, int w, int h, float opacity, int borderRadius,
                                BindingContext context) {
        GradientParser.GradientData data = GradientParser.parse(gradient, context);
        if (data == null || data.colors().length < 2) return;

        int[] colors = data.colors();
        float angle = data.angle();

        // Apply opacity to all gradient colors
        if (opacity < 1.0f) {
            for (int i = 0; i < colors.length; i++) {
                int alpha = (int) (((colors[i] >>> 24) & 0xFF) * opacity);
                colors[i] = (alpha << 24) | (colors[i] & 0x00FFFFFF);
            }
        }

        if (data.isRadial()) {
            fillRadialGradient(graphics, x, y, w, h, colors, borderRadius);
        } else {
            fillLinearGradient(graphics, x, y, w, h, colors, angle, borderRadius);
        }
    }

    /**
     * Only the first and last colour stops are used, and the angle only selects between two
     * directions.
     */
    private void fillLinearGradient(class_332 graphics, int x, int y, int w, int h,
                                    int[] colors, float angle, int radius) {
        if (w <= 0 || h <= 0 || colors.length < 2) return;

        // Determine gradient direction and fill
        int startColor = colors[0];
        int endColor = colors[colors.length - 1];

        // For simplicity, only distinguish horizontal and vertical directions
        boolean horizontal = (angle >= 45 && angle < 135) || (angle >= 225 && angle < 315);
        int steps = horizontal ? w : h;

        if (steps <= 0) return;

        // The corners are passed as top-left, top-right, bottom-right, bottom-left, so the
        // horizontal case puts the start colour on both left corners and the vertical case on both
        // top corners.
        if (horizontal) {
            // Quad interpolation left->right
            fillGradientQuad(graphics, x, y, x + w, y + h, startColor, endColor, endColor, startColor);
        } else {
            // Quad interpolation top->bottom
            fillGradientQuad(graphics, x, y, x + w, y + h, startColor, startColor, endColor, endColor);
        }
    }

    /**
     * Fill a quad with interpolated vertex colors using the graphics matrices.
     */
    private void fillGradientQuad(class_332 graphics, int x1, int y1, int x2, int y2,
                                   int colorTL, int colorTR, int colorBR, int colorBL) {
        // Empty or inverted rectangles return before any render state is changed.
        if (x2 <= x1 || y2 <= y1) return;

        // Vertices are transformed by the current pose matrix, so a rotation or scale pushed by
        // renderNode also applies to gradients.
        Matrix4f pose = graphics.method_51448().method_23760().method_23761();

        // Blending is enabled so the per-vertex alpha takes effect, and it is disabled again after
        // the draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);

        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);

        // The four vertices go clockwise on screen starting at the top-left, and match the corner
        // colour parameters one to one.
        putVertex(buffer, pose, x1, y1, colorTL);
        putVertex(buffer, pose, x2, y1, colorTR);
        putVertex(buffer, pose, x2, y2, colorBR);
        putVertex(buffer, pose, x1, y2, colorBL);

        class_286.method_43433(buffer.method_1326());

        RenderSystem.disableBlend();
    }

    /**
     * Splits packed ARGB into float channels in 0..1 (alpha 0x80 becomes 128/255, about 0.502) and
     * passes them in r, g, b, a order.
     */
    private void putVertex(class_287 buffer, Matrix4f pose, int x, int y, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255.0f;
        float r = ((argb >>> 16) & 0xFF) / 255.0f;
        float g = ((argb >>> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        buffer.method_22918(pose, (float) x, (float) y, 0.0f)
              .method_22915(r, g, b, a)
              .method_1344();
    }

    /**
     * Approximates a radial gradient with nested rectangles centred on the box, drawn largest
     * first. Later, smaller rectangles in colours nearer the centre colour cover the middle of the
     * earlier ones.
     */
    private void fillRadialGradient(class_332 graphics, int x, int y, int w, int h,
                                     int[] colors, int radius) {
        if (w <= 0 || h <= 0 || colors.length < 2) return;

        // Approximate radial gradient with concentric rectangles, drawn from the edge inward
        int centerColor = colors[0];
        int edgeColor = colors[colors.length - 1];
        int cx = x + w / 2;
        int cy = y + h / 2;
        // The cast binds before the division, so a 100x60 box gives sqrt(13600) truncated to 116,
        // halved to 58; steps then becomes min(58, 32) = 32.
        int maxRadius = (int) Math.sqrt(w * w + h * h) / 2;

        if (maxRadius <= 0) {
            graphics.method_25294(x, y, x + w, y + h, centerColor);
            return;
        }

        int steps = Math.min(maxRadius, 32);
        for (int i = steps; i >= 0; i--) {
            // t runs from 1, the full box in the edge colour, down to 0, a zero-size rectangle in
            // the centre colour. With 32 steps, each rectangle shrinks by about w/64 on each side.
            float t = (float) i / steps;
            int color = interpolateColor(centerColor, edgeColor, t);
            int rx = (int) (w * t / 2.0f);
            int ry = (int) (h * t / 2.0f);
            graphics.method_25294(cx - rx, cy - ry, cx + rx, cy + ry, color);
        }
    }

    /**
     * A linear per-channel blend, truncated toward zero: halfway between alpha 0 and alpha 255
     * gives 127. t is not clamped here, and the only caller passes values from 0 to 1.
     */
    private int interpolateColor(int c1, int c2, float t) {
        int a1 = (c1 >>> 24) & 0xFF, r1 = (c1 >>> 16) & 0xFF, g1 = (c1 >>> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >>> 24) & 0xFF, r2 = (c2 >>> 16) & 0xFF, g2 = (c2 >>> 8) & 0xFF, b2 = c2 & 0xFF;
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Clamps the radius to half the shorter side (w=20, h=10, radius 8 becomes 5). It then fills
     * three rectangles that cover everything except the four corner squares, and fills each corner
     * with a quarter disc.
     */
    private void fillRoundedRect(class_332 graphics, int x, int y, int w, int h, int radius, int color) {
        // Clamp radius to prevent it from exceeding half dimensions
        radius = Math.min(radius, Math.min(w / 2, h / 2));

        // Fill main body (3 overlapping rects)
        graphics.method_25294(x + radius, y, x + w - radius, y + h, color);
        // The side strips span only the height between the corners, leaving the corner squares to
        // the quarter discs drawn next.
        graphics.method_25294(x, y + radius, x + radius, y + h - radius, color);
        graphics.method_25294(x + w - radius, y + radius, x + w, y + h - radius, color);

        // Fill corners with quarter-circles
        // Top-left corner
        fillCircleQuadrant(graphics, x + radius, y + radius, radius, color, 2);
        // Top-right corner
        fillCircleQuadrant(graphics, x + w - radius - 1, y + radius, radius, color, 1);
        // Bottom-left corner
        fillCircleQuadrant(graphics, x + radius, y + h - radius - 1, radius, color, 3);
        // Bottom-right corner
        fillCircleQuadrant(graphics, x + w - radius - 1, y + h - radius - 1, radius, color, 0);
    }

    /**
     * Tests every integer offset in an (r+1) by (r+1) block and fills one pixel wherever
     * dx*dx+dy*dy <= r*r, so r=5 covers the points within distance 5 of the centre in one
     * quadrant. A quadrant code outside 0..3 draws nothing.
     */
    private void fillCircleQuadrant(class_332 graphics, int cx, int cy, int r, int color, int quadrant) {
        for (int dy = 0; dy <= r; dy++) {
            for (int dx = 0; dx <= r; dx++) {
                if (dx * dx + dy * dy <= r * r) {
                    int px, py;
                    switch (quadrant) {
                        case 0: px = cx + dx; py = cy + dy; break; // bottom-right
                        case 1: px = cx + dx; py = cy - dy; break; // top-right
                        case 2: px = cx - dx; py = cy - dy; break; // top-left
                        case 3: px = cx - dx; py = cy + dy; break; // bottom-left
                        default: continue;
                    }
                    graphics.method_25294(px, py, px + 1, py + 1, color);
                }
            }
        }
    }

    /**
     * The border width grows inward from the outer edge. With a radius, each ring is one pixel
     * further in and its radius drops by one, so width 2 and radius 4 draw outlines of radius 4
     * and 3. Without a radius, the left and right strips sit between the top and bottom strips, so
     * no pixel is filled twice.
     */
    private void renderBorder(class_332 graphics, int x, int y, int w, int h, int color, int width, int radius) {
        if (radius > 0) {
            // Draw rounded border using outline technique
            for (int i = 0; i < width; i++) {
                drawRoundedOutline(graphics, x + i, y + i, w - 2 * i, h - 2 * i, Math.max(0, radius - i), color);
            }
        } else {
            // Simple rectangular border
            graphics.method_25294(x, y, x + w, y + width, color); // top
            graphics.method_25294(x, y + h - width, x + w, y + h, color); // bottom
            graphics.method_25294(x, y + width, x + width, y + h - width, color); // left
            graphics.method_25294(x + w - width, y + width, x + w, y + h - width, color); // right
        }
    }

    /**
     * Draws one-pixel straight sides between the corners, then an arc at each corner, using the
     * same radius clamp as fillRoundedRect.
     */
    private void drawRoundedOutline(class_332 graphics, int x, int y, int w, int h, int radius, int color) {
        radius = Math.min(radius, Math.min(w / 2, h / 2));
        graphics.method_25294(x + radius, y, x + w - radius, y + 1, color); // top
        graphics.method_25294(x + radius, y + h - 1, x + w - radius, y + h, color); // bottom
        graphics.method_25294(x, y + radius, x + 1, y + h - radius, color); // left
        graphics.method_25294(x + w - 1, y + radius, x + w, y + h - radius, color); // right
        // Corners (simple arcs)
        drawArc(graphics, x + radius, y + radius, radius, color, 1); // top-left
        drawArc(graphics, x + w - radius - 1, y + radius, radius, color, 0); // top-right
        drawArc(graphics, x + radius, y + h - radius - 1, radius, color, 2); // bottom-left
        drawArc(graphics, x + w - radius - 1, y + h - radius - 1, radius, color, 3); // bottom-right
    }

    /**
     * Plots 91 single pixels at whole-degree steps. Quadrant q covers angles q*90 through q*90+90,
     * with y flipped for the screen, so 0 is top-right, 1 top-left, 2 bottom-left and 3
     * bottom-right; this numbering differs from fillCircleQuadrant. The int cast truncates toward
     * zero, so points land on or inside the radius.
     */
    private void drawArc(class_332 graphics, int cx, int cy, int r, int color, int quadrant) {
        // Simple pixel-based arc approximation
        for (int i = 0; i <= 90; i++) {
            double angle = Math.toRadians(i + quadrant * 90);
            int px = cx + (int)(r * Math.cos(angle));
            int py = cy - (int)(r * Math.sin(angle));
            graphics.method_25294(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Any orientation other than "vertical" in any letter case, null included, is horizontal. A
     * horizontal line is centred in the height and reports only its thickness; a vertical line
     * spans the whole height and reports it. Example: height 10 and thickness 2 put the line at
     * y+4.
     */
    private int renderDivider(DividerNode node, BindingContext context, class_332 graphics,
                               int x, int y, int width, int height) {
        boolean horizontal = !"vertical".equalsIgnoreCase(node.getOrientation());
        int thickness = node.getThickness() != null ? node.getThickness() : 1;
        int color = Expression.evaluateColor(node.getColor(), context, 0xFFFFFFFF);

        if (horizontal) {
            int lineY = y + height / 2 - thickness / 2;
            graphics.method_25294(x, lineY, x + width, lineY + thickness, color);
            return thickness;
        } else {
            int lineX = x + width / 2 - thickness / 2;
            graphics.method_25294(lineX, y, lineX + thickness, y + height, color);
            return height;
        }
    }

    /**
     * Draws a row of tab headers, each sized to its label and optional icon, then one content area
     * below them. Only the selected tab's node is rendered, so nodes of other tabs get no bounds
     * and register no targets this frame.
     */
    private int renderTabs(TabContainerNode node, BindingContext context, class_332 graphics,
                            int x, int y, int width, int height, int mouseX, int mouseY) {
        List<TabContainerNode.Tab> tabs = node.getTabs();
        if (tabs == null || tabs.isEmpty()) return 0;

        int tabSpacing = node.getTabSpacing() != null ? node.getTabSpacing() : 2;
        int tabHeight = 20;

        // Resolve selected tab (accept index as string or id)
        int selectedIndex = 0;
        String selectedTab = node.getSelectedTab();
        if (selectedTab != null) {
            try {
                // The selected tab may be given as an index string or as a tab id. "1" selects the
                // second tab, a non-numeric value is looked up by id, and an id that matches
                // nothing leaves index 0.
                selectedIndex = Integer.parseInt(selectedTab);
            } catch (NumberFormatException e) {
                // lookup by id
                for (int i = 0; i < tabs.size(); i++) {
                    if (selectedTab.equals(tabs.get(i).id)) { selectedIndex = i; break; }
                }
            }
        }
        // Clamps an index into range: "7" with three tabs selects index 2, and "-1" selects 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, tabs.size() - 1));

        // Each colour default appears twice: once as the expression used when the node sets none,
        // and once as the fallback if evaluation fails.
        int tabBg = Expression.evaluateColor(node.getTabBackground() != null ? node.getTabBackground() : "#FF404040", context, 0xFF404040);
        int activeTabBg = Expression.evaluateColor(node.getActiveTabBackground() != null ? node.getActiveTabBackground() : "#FF606060", context, 0xFF606060);
        int tabColor = Expression.evaluateColor(node.getTabColor() != null ? node.getTabColor() : "#FFFFFFFF", context, 0xFFFFFFFF);
        int activeTabColor = Expression.evaluateColor(node.getActiveTabColor() != null ? node.getActiveTabColor() : "#FFFFFFFF", context, 0xFFFFFFFF);

        // Render tab headers
        int tabX = x;
        for (int i = 0; i < tabs.size(); i++) {
            TabContainerNode.Tab tab = tabs.get(i);
            String label = tab.label != null ? tab.label : "Tab " + (i + 1);
            int labelWidth = font.method_1727(label);
            // The width is the label plus 6 pixels on each side, so a 30-pixel label gives a
            // 42-pixel tab; an icon adds 12 plus a 4-pixel gap, for 58.
            int tabWidth = labelWidth + 12; // left padding + right padding

            // If the tab has an icon, reserve space for it
            boolean hasIcon = tab.icon != null && !tab.icon.isEmpty();
            int iconSize = 12;
            int iconPadding = hasIcon ? (iconSize + 4) : 0;
            tabWidth += iconPadding;

            // Apply tab style overrides if specified
            int tabBgLocal = tabBg;
            int activeTabBgLocal = activeTabBg;
            int tabColorLocal = tabColor;
            int activeTabColorLocal = activeTabColor;

            // Known style names replace the active colours with fixed ones. Any non-empty style
            // other than "none", unknown names included, also derives the inactive background by
            // darkening the active one, so an unknown style shows a darkened theme active
            // background on its inactive tab.
            if (tab.style != null && !tab.style.isEmpty()) {
                String style = tab.style.toLowerCase(Locale.ROOT);
                // Use a strong active background and readable color when a style is requested.
                // If style is not provided use the theme defaults.
                switch (style) {
                    case "danger":
                        activeTabBgLocal = 0xFFB04444;
                        activeTabColorLocal = 0xFFFFFFFF;
                        break;
                    case "warning":
                        activeTabBgLocal = 0xFFE0A000;
                        activeTabColorLocal = 0xFF1B1B1B;
                        break;
                    case "success":
                        activeTabBgLocal = 0xFF3C8A3C;
                        activeTabColorLocal = 0xFFFFFFFF;
                        break;
                    case "primary":
                        activeTabBgLocal = 0xFF3A5A9A;
                        activeTabColorLocal = 0xFFFFFFFF;
                        break;
                    default:
                        // keep defaults
                        break;
                }

                // Make inactive tabs for styled tabs slightly darker to emphasize
                if (!style.equals("none")) {
                    // Scales each colour channel by 0.6 and keeps the alpha, so a channel of 100
                    // becomes 60.
                    tabBgLocal = darkenColor(activeTabBgLocal, 0.6f);
                }
            }

            boolean isActive = (i == selectedIndex);
            // The hover test uses half-open ranges, unlike ButtonTarget.contains, so the rightmost
            // column and bottom row of pixels count for clicks but not for the hover underline.
            boolean isHovered = mouseX >= tabX && mouseX < tabX + tabWidth && mouseY >= y && mouseY < y + tabHeight;

            int bg = isActive ? activeTabBgLocal : tabBgLocal;
            int fg = isActive ? activeTabColorLocal : tabColorLocal;

            // Tab background
            graphics.method_25294(tabX, y, tabX + tabWidth, y + tabHeight, bg);

            // Hover underline
            if (isHovered && !isActive) {
                graphics.method_25294(tabX, y + tabHeight - 2, tabX + tabWidth, y + tabHeight, 0x80FFFFFF);
            }

            // Render icon if present
            int contentLeft = tabX + 6; // left padding
            if (hasIcon) {
                // Any Throwable from the icon renderer is swallowed. The remaining tabs still
                // draw, and this tab's label falls back to the plain left padding.
                try {
                    String iconExpr = tab.icon;
                    if (iconExpr != null && !iconExpr.isEmpty()) {
                        // Draw icon at left padding, vertically centered
                        QuestIconRenderer.render(graphics, iconExpr, contentLeft, y + (tabHeight - iconSize) / 2, iconSize);
                        contentLeft += (iconSize + 4);
                    }
                } catch (Throwable ignored) {}
            }

            // Tab label centered in remaining space
            int labelX = contentLeft + Math.max(0, (tabWidth - (contentLeft - tabX) - 6 - labelWidth) / 2);
            int labelY = y + (tabHeight - font.field_2000) / 2;
            graphics.method_51433(font, label, labelX, labelY, fg, false);

            // Register button target
            buttonTargets.add(new ButtonTarget(tabX, y, tabWidth, tabHeight, "select_tab_" + i));

            // Headers run left to right without wrapping; if their total width passes the
            // container width, they extend beyond it.
            tabX += tabWidth + tabSpacing;
        }

        // Render active tab content
        int contentY = y + tabHeight + 2;
        int contentHeight = height - tabHeight - 2;
        graphics.method_25294(x, contentY, x + width, contentY + contentHeight, tabBg);
        if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
            TabContainerNode.Tab activeTab = tabs.get(selectedIndex);
            if (activeTab.content != null) {
                renderNode(activeTab.content, context, graphics, x + 2, contentY + 2, width - 4, contentHeight - 4, mouseX, mouseY);
            }
        }

        // Reports the full offered height whatever the content used, so a tab container always
        // fills its allocation in the parent.
        return height;
    }

    /**
     * Only the RGB channels are scaled, each truncated; alpha is kept. The sole caller passes 0.6.
     */
    private int darkenColor(int color, float factor) {
        int a = (color >>> 24) & 0xFF;
        int r = (int) (((color >>> 16) & 0xFF) * factor);
        int g = (int) (((color >>> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Stacks children top to bottom. Heights are allocated first from each child's height spec,
     * the block is then positioned by justify, and each child is drawn at the x chosen by align.
     */
    private int renderVStack(VStackNode node, BindingContext context, class_332 graphics,
                             int x, int y, int width, int height, int mouseX, int mouseY) {
        int spacing = node.getSpacing() != null ? node.getSpacing() : 0;
        int count = node.getChildren().size();
        if (count == 0) return 0;

        // Compute allocated heights per child
        int[] allocH = new int[count];
        int totalFixed = 0;
        int fillCount = 0;
        for (int i = 0; i < count; i++) {
            // Each child's height spec becomes an allocation: null, empty or auto becomes -1
            // (auto), fill becomes -2, and a number or a percentage of this stack's height becomes
            // a fixed size. An unparseable spec such as "20px" falls back to auto, and a negative
            // number becomes 0.
            String hspec = node.getChildren().get(i).getHeight();
            if (hspec == null || isAuto(hspec)) {
                allocH[i] = -1; // auto (content size later)
            } else if (isFill(hspec)) {
                allocH[i] = -2; // to be distributed
                fillCount++;
            } else {
                Integer px = parseSize(hspec, height);
                allocH[i] = px != null ? Math.max(0, px) : -1; // fallback to auto
                if (allocH[i] >= 0) totalFixed += allocH[i];
            }
        }

        int totalSpacing = spacing * Math.max(0, count - 1);
        // Fixed sizes and gaps are taken first, fill children split what is left, and auto
        // children split whatever fill leaves. Example: height 100, spacing 5 and specs "20",
        // fill, auto leave 70, which goes entirely to the fill child, so the auto child gets 0 and
        // allocH is {20, 70, 0}.
        int remaining = Math.max(0, height - totalFixed - totalSpacing);

        // Distribute remaining to fill children
        int perFill = fillCount > 0 ? (remaining / fillCount) : 0;
        for (int i = 0; i < count; i++) {
            if (allocH[i] == -2) {
                allocH[i] = perFill;
                // Integer division drops the remainder: 70 over 3 fill children gives 23 each,
                // with 1 pixel unassigned.
                remaining -= perFill;
            }
        }
        // Children with auto height share remaining equally (simple fallback)
        int autos = 0;
        for (int v : allocH) if (v < 0) autos++;
        int perAuto = autos > 0 ? (remaining / autos) : 0;
        for (int i = 0; i < count; i++) {
            if (allocH[i] < 0) {
                allocH[i] = perAuto;
                remaining -= perAuto;
            }
        }

        // Compute total block height
        int blockHeight = 0;
        for (int v : allocH) blockHeight += v;
        // blockHeight is built from allocations before anything is drawn, so justify positions the
        // allocated block, not the heights the children later report.
        blockHeight += spacing * (count - 1);

        // Apply justify (main axis: vertical)
        String justify = node.getJustify() != null ? node.getJustify() : "start";
        int offsetY = 0;
        // The offsets never go negative, so an over-full stack starts at the top. space_between
        // widens the gap instead: 40 spare pixels over three children add 20 to the spacing.
        // "bottom" is accepted here as a synonym of "end".
        if (justify.equals("center")) {
            offsetY = Math.max(0, (height - blockHeight) / 2);
        } else if (justify.equals("end") || justify.equals("bottom")) {
            offsetY = Math.max(0, height - blockHeight);
        } else if (justify.equals("space_between") && count > 1) {
            int extra = Math.max(0, height - blockHeight);
            spacing += extra / (count - 1);
        }

        String align = node.getAlign() != null ? node.getAlign() : "start";
        int currentY = y + offsetY;
        int maxY = 0;
        for (int i = 0; i < count; i++) {
            PanelNode child = node.getChildren().get(i);
            int childWidth = resolveWidth(child.getWidth(), width);
            // The cross-axis position uses the child's own width spec resolved against the stack
            // width. Auto and fill children take the full width, so align only moves children with
            // a fixed or percentage width.
            int childX = switch (align) {
                case "center" -> x + (width - childWidth) / 2;
                case "end", "right" -> x + (width - childWidth);
                default -> x;
            };
            // The allocated height is only the space offered. The stack advances by the height the
            // child reports, so a child shorter than its allocation pulls later siblings up.
            int used = renderNode(child, context, graphics, childX, currentY, childWidth, allocH[i], mouseX, mouseY);
            currentY += used + spacing;
            maxY = currentY;
        }

        // Removes the gap added after the last child; the result includes any justify offset.
        // Example: two children of 10 with spacing 5 and no offset give 10+5+10+5 = 30, minus 5 =
        // 25.
        return Math.max(0, maxY - y - spacing);
    }

    /**
     * Uses the same allocation scheme as renderVStack, along the width, with "right" as the
     * synonym for "end". The differences: this stack advances by each child's allocated width
     * rather than a reported size, and it returns the tallest reported child height rather than a
     * running total.
     */
    private int renderHStack(HStackNode node, BindingContext context, class_332 graphics,
                             int x, int y, int width, int height, int mouseX, int mouseY) {
        int spacing = node.getSpacing() != null ? node.getSpacing() : 0;
        int count = node.getChildren().size();
        if (count == 0) return 0;

        int[] allocW = new int[count];
        int fixedW = 0;
        int fills = 0;
        for (int i = 0; i < count; i++) {
            String wspec = node.getChildren().get(i).getWidth();
            if (wspec == null || isAuto(wspec)) {
                allocW[i] = -1;
            } else if (isFill(wspec)) {
                allocW[i] = -2;
                fills++;
            } else {
                Integer px = parseSize(wspec, width);
                allocW[i] = px != null ? Math.max(0, px) : -1; // fallback auto
                if (allocW[i] >= 0) fixedW += allocW[i];
            }
        }

        int totalSpacing = spacing * Math.max(0, count - 1);
        int remaining = Math.max(0, width - fixedW - totalSpacing);
        int perFill = fills > 0 ? (remaining / fills) : 0;
        for (int i = 0; i < count; i++) {
            if (allocW[i] == -2) {
                allocW[i] = perFill;
                remaining -= perFill;
            }
        }
        int autos = 0;
        for (int v : allocW) if (v < 0) autos++;
        int perAuto = autos > 0 ? (remaining / autos) : 0;
        for (int i = 0; i < count; i++) {
            if (allocW[i] < 0) {
                allocW[i] = perAuto;
                remaining -= perAuto;
            }
        }

        // Compute total block width
        int blockWidth = 0;
        for (int v : allocW) blockWidth += v;
        blockWidth += spacing * (count - 1);

        // Apply justify (main axis: horizontal)
        String justify = node.getJustify() != null ? node.getJustify() : "start";
        int offsetX = 0;
        if (justify.equals("center")) {
            offsetX = Math.max(0, (width - blockWidth) / 2);
        } else if (justify.equals("end") || justify.equals("right")) {
            offsetX = Math.max(0, width - blockWidth);
        } else if (justify.equals("space_between") && count > 1) {
            int extra = Math.max(0, width - blockWidth);
            spacing += extra / (count - 1);
        }

        String align = node.getAlign() != null ? node.getAlign() : "start";
        int currentX = x + offsetX;
        int maxH = 0;
        for (int i = 0; i < count; i++) {
            PanelNode child = node.getChildren().get(i);
            resolveHeight(child.getHeight(), height);
            // The cross-axis height comes from the child's own height spec against this stack's
            // height. Auto and fill children therefore get the full height and stay at the top
            // edge whatever align says.
            int childHeight = resolveHeight(child.getHeight(), height);
            int childY = switch (align) {
                case "center" -> y + (height - childHeight) / 2;
                case "end", "bottom" -> y + (height - childHeight);
                default -> y;
            };
            int used = renderNode(child, context, graphics, currentX, childY, allocW[i], childHeight, mouseX, mouseY);
            // The advance uses the allocation, so every child occupies exactly its slot even if it
            // draws narrower.
            currentX += allocW[i] + spacing;
            maxH = Math.max(maxH, used);
        }

        // The tallest child height, ignoring the justify offset; an empty stack already returned 0
        // above.
        return maxH;
    }

    /**
     * Overlays all children at the same origin in list order, so later children draw on top and
     * come later in drawOrder. Each child gets its own resolved width and height, and the stack
     * reports the tallest.
     */
    private int renderStack(StackNode node, BindingContext context, class_332 graphics,
                            int x, int y, int width, int height, int mouseX, int mouseY) {
        int maxHeight = 0;
        for (PanelNode child : node.getChildren()) {
            int cw = resolveWidth(child.getWidth(), width);
            int ch = resolveHeight(child.getHeight(), height);
            int used = renderNode(child, context, graphics, x, y, cw, ch, mouseX, mouseY);
            maxHeight = Math.max(maxHeight, used);
        }
        return maxHeight;
    }

    private int renderScroll(ScrollNode node, BindingContext context, class_332 graphics,
                             int x, int y, int width, int height, int mouseX, int mouseY) {
        if (node.getChild() == null) return 0;

        // The calls before and after the child receive the viewport corners and bracket exactly
        // the child's drawing.
        graphics.method_44379(x, y, x + width, y + height);
        // The child starts scrollOffset pixels above the viewport and is offered scrollOffset
        // extra pixels of height, so its bottom edge stays level with the viewport's bottom.
        // Example: offset 30 and a viewport 100 high at y=50 give the child y=20 and height 130.
        renderNode(node.getChild(), context, graphics, x, y - scrollOffset, width, height + scrollOffset, mouseX, mouseY);
        graphics.method_44380();

        // Reports the viewport height, not the content height, so parents lay out a scroll node at
        // its offered size.
        return height;
    }

    /**
     * Text that evaluates to null or empty draws nothing and takes no height.
     */
    private int renderText(TextNode node, BindingContext context, class_332 graphics,
                           int x, int y, int width) {
        String text = Expression.evaluate(node.getText(), context);
        if (text == null || text.isEmpty()) return 0;

        int color = Expression.evaluateInt(node.getColor(), context, 0xFFFFFFFF);
        float fontSize = node.getFontSize() != null ? node.getFontSize() : 1.0f;
        String textAlign = node.getTextAlign() != null ? node.getTextAlign() : "left";
        String textShadow = node.getTextShadow();
        boolean bold = node.getBold() != null && node.getBold();
        boolean italic = node.getItalic() != null && node.getItalic();
        boolean wrap = node.getWrap() == null || node.getWrap();

        // Apply bold/italic formatting codes to the text
        // Minecraft uses § followed by format codes: l = bold, o = italic
        if (bold || italic) {
            // Bold and italic become formatting codes in the string itself: bold alone gives the
            // prefix §l, italic alone §o, both §l§o, and §r is appended. The width below is
            // measured on the prefixed string.
            StringBuilder prefix = new StringBuilder("§");
            if (bold) prefix.append("l");
            if (italic) prefix.append(bold ? "§o" : "o");
            text = prefix + text + "§r"; // §r resets formatting at end
        }

        class_4587 pose = graphics.method_51448();
        boolean transformed = fontSize != 1.0f;

        // Calculate actual rendered width considering font scale
        int textWidth = font.method_1727(text);
        // Alignment uses the scaled width, and the scale is applied around textX, y, so the text's
        // left edge stays at textX. Example: width 200, text 40 wide and fontSize 1.5 give
        // scaledWidth 60, and centring places it 70 in.
        int scaledWidth = (int)(textWidth * fontSize);

        // TODO: implement wrapping when width constrained
        int textX = switch (textAlign) {
            case "center" -> x + (width - scaledWidth) / 2;
            case "right" -> x + width - scaledWidth;
            default -> x;
        };

        if (transformed) {
            pose.method_22903();
            pose.method_46416(textX, y, 0.0f);
            pose.method_22905(fontSize, fontSize, 1.0f);
            pose.method_46416(-textX, -y, 0.0f);
        }

        // Render text shadow if specified
        if (textShadow != null && !textShadow.isEmpty()) {
            // The shadow spec needs an x offset, a y offset and a colour. It is drawn before the
            // main text so the main text covers it, and it sits inside the same scale, so its
            // offsets grow with fontSize.
            String[] parts = textShadow.trim().split("\\s+");
            if (parts.length >= 3) {
                try {
                    int shadowX = Integer.parseInt(parts[0]);
                    int shadowY = Integer.parseInt(parts[1]);
                    int shadowColor = Expression.evaluateColor(parts[2], context, 0x80000000);
                    graphics.method_51433(font, text, textX + shadowX, y + shadowY, shadowColor, false);
                } catch (NumberFormatException ignored) {}
            }
        }

        // Render the main text
        graphics.method_51433(font, text, textX, y, color, false);

        if (transformed) {
            pose.method_22909();
        }

        // The height is the font line height scaled and truncated: a line height of 10 reports 15
        // at fontSize 1.5 and 12 at 1.25.
        return (int) (font.field_2000 * fontSize);
    }

    /**
     * Parses markup through TextFormatter, wraps it to the given width and draws one line per line
     * height. The reported height is line count times line height, and the offered height does not
     * limit it.
     */
    private int renderRichText(RichTextNode node, BindingContext context, class_332 graphics,
                               int x, int y, int width) {
        String text = Expression.evaluate(node.getText(), context);
        int color = Expression.evaluateInt(node.getColor(), context, 0xFFFFFFFF);

        class_2561 formatted = TextFormatter.parse(text);

        List<class_5481> lines = font.method_1728(formatted, width);
        int currentY = y;
        for (class_5481 line : lines) {
            graphics.method_35720(font, line, x, currentY, color);
            currentY += font.field_2000;
        }

        return lines.size() * font.field_2000;
    }

    /**
     * Resolution order: an exact ${theme.*} icon property, then, for any string containing ${, a
     * binding that yields icon data, then the evaluated string handed to QuestIconRenderer. A
     * string without ${ is handed over as it is. Every path, including an empty value, reports the
     * square size (default 16).
     */
    private int renderIcon(IconNode node, BindingContext context, class_332 graphics,
                           int x, int y) {
        int size = node.getSize() != null ? node.getSize() : 16;
        String expr = node.getValue();
        if (expr == null || expr.isEmpty()) return size;
        // Theme icon property support: prefer exact ${theme.*}
        IconProperty themeProp = tryResolveThemeIconProperty(expr, context);
        if (themeProp != null) {
            ThemeIconRenderer.draw(graphics, themeProp, x, y, size, size);
            return size;
        }
        if (expr.contains("${")) {
            Object v = Expression.evaluateBinding(expr, context);
            if (v instanceof IconProperty.IconData icon) {
                ThemeIconRenderer.draw(graphics, icon, x, y, size, size);
                return size;
            }
            String s = Expression.evaluate(expr, context);
            if (s != null && !s.isEmpty()) {
                QuestIconRenderer.render(graphics, s, x, y, size);
            }
            return size;
        }

        QuestIconRenderer.render(graphics, expr, x, y, size);
        return size;
    }

    /**
     * Evaluates the items expression; any result that is not a List renders nothing and returns 0.
     * Each element is rendered with the same item template, stacked downward.
     */
    private int renderList(ListNode node, BindingContext context, class_332 graphics,
                           int x, int y, int width, int height, int mouseX, int mouseY) {
        String itemsPath = node.getItems();
        Object itemsObj = Expression.evaluateBinding(itemsPath, context);

        if (!(itemsObj instanceof List<?> items)) return 0;

        int currentY = y;
        int totalHeight = 0;
        Object outerItem = context.get("item");

        for (Object item : items) {
            // "item" is bound in the shared context for each element and set back afterwards. A
            // nested list reuses the same name and gives the outer list's item back when it
            // finishes.
            context.put("item", item);

            if (node.getItemTemplate() != null) {
                // The offered height shrinks by what earlier items used: height 100 with items
                // reporting 30 and 30 offers 100, then 70, then 40.
                int itemHeight = renderNode(node.getItemTemplate(), context, graphics, x, currentY, width, height - totalHeight, mouseX, mouseY);
                currentY += itemHeight;
                totalHeight += itemHeight;
            }
        }

        context.put("item", outerItem);
        return totalHeight;
    }

    /**
     * The size comes from the text: text width plus 4 pixels on each side, and line height plus 2
     * above and below. A disabled button is drawn in dimmer fixed colours and registers no click
     * target. onClick is evaluated at draw time, so the event name can depend on bound values such
     * as item inside a list.
     */
    private int renderButton(ButtonNode node, BindingContext context, class_332 graphics,
                             int x, int y) {
        String text = Expression.evaluate(node.getText(), context);
        boolean enabled = node.getEnabled() == null || Expression.evaluateBoolean(node.getEnabled(), context);

        int textWidth = font.method_1727(text);
        int buttonWidth = textWidth + 8;
        int buttonHeight = font.field_2000 + 4;

        int bgColor = enabled ? 0xFF444444 : 0xFF222222;
        int textColor = enabled ? 0xFFFFFFFF : 0xFF888888;

        graphics.method_25294(x, y, x + buttonWidth, y + buttonHeight, bgColor);
        graphics.method_25303(font, text, x + 4, y + 2, textColor);

        if (enabled && node.getOnClick() != null) {
            String eventName = Expression.evaluate(node.getOnClick(), context);
            buttonTargets.add(new ButtonTarget(x, y, buttonWidth, buttonHeight, eventName));
        }

        return buttonHeight;
    }

    /**
     * Reports a fixed size (default 8) as its height and draws nothing. Inside an HStack, its
     * width comes from the stack's allocation instead.
     */
    private int renderSpacer(SpacerNode node) {
        return node.getSize() != null ? node.getSize() : 8;
    }

    private int renderConditional(ConditionalNode node, BindingContext context, class_332 graphics,
                                  int x, int y, int width, int height, int mouseX, int mouseY) {
        // Unlike visible, which hides the node itself, when gates only the single child. A false
        // condition or a missing child reports 0, while the conditional's own padding and
        // background still apply through renderNode.
        boolean condition = Expression.evaluateBoolean(node.getWhen(), context);

        if (condition && node.getChild() != null) {
            return renderNode(node.getChild(), context, graphics, x, y, width, height, mouseX, mouseY);
        }

        return 0;
    }

    /**
     * Draws one square image. The size starts as the offered width, else the offered height, else
     * 32; an explicit width expression, or else a height expression, overrides it, and maxWidth
     * caps it. Example: offered width 120, width "48" and maxWidth "40" give 40. The square size
     * is also the reported height.
     */
    private int renderImage(ImageNode node, BindingContext context, class_332 graphics,
                             int x, int y, int width, int height) {
        String texture = Expression.evaluate(node.getSrc(), context);
        if (texture == null || texture.isEmpty()) return 0;

        int size = width > 0 ? width : (height > 0 ? height : 32);
        if (node.getWidth() != null) {
            size = Expression.evaluateInt(node.getWidth(), context, size);
        } else if (node.getHeight() != null) {
            size = Expression.evaluateInt(node.getHeight(), context, size);
        }

        // If maxWidth specified, clamp size to that value (simple approach: treat as single size)
        if (node.getMaxWidth() != null) {
            int max = Expression.evaluateInt(node.getMaxWidth(), context, Integer.MAX_VALUE);
            if (size > max) size = max;
        }

        QuestIconRenderer.render(graphics, texture, x, y, size);
        return size;
    }

    /**
     * Lays items out as 16-pixel icons with 2-pixel gaps and passes each element's string form to
     * QuestIconRenderer. maxWidth must be a plain integer here, unlike renderImage; any other
     * value is ignored.
     */
    private int renderImageList(ImageListNode node, BindingContext context, class_332 graphics,
                                 int x, int y, int width, int height) {
        String itemsPath = node.getItems();
        Object itemsObj = Expression.evaluateBinding(itemsPath, context);

        if (!(itemsObj instanceof List<?> items)) return 0;

        int currentX = x;
        int currentY = y;
        int itemSize = 16;
        int spacing = 2;
        int actualWidth = width;
        if (node.getMaxWidth() != null) {
            try {
                int max = Integer.parseInt(node.getMaxWidth());
                if (actualWidth > max) actualWidth = max;
            } catch (NumberFormatException ignored) {}
        }
        int maxHeight = itemSize;
        Object outerItem = context.get("item");

        for (Object item : items) {
            // Make item available to nested expressions while rendering
            context.put("item", item);

            String texture = item.toString();

            // Wraps when the next icon would pass the right edge. Example: width 50 places icons
            // at x and x+18, then wraps the third because 36+16 = 52 exceeds 50; each wrap adds 18
            // to the reported height.
            if (currentX + itemSize > x + actualWidth) {
                currentX = x;
                currentY += itemSize + spacing;
                maxHeight += itemSize + spacing;
            }

            QuestIconRenderer.render(graphics, texture, currentX, currentY, itemSize);
            currentX += itemSize + spacing;
        }

        // Give back the 'item' binding of an enclosing list
        context.put("item", outerItem);

        // Starts at one row, so an empty list still reports 16.
        return maxHeight;
    }

    /**
     * Hit-tests against the targets from the most recent render in registration order and fires
     * only the first match. It returns true for a hit even when no handler is registered for that
     * name, so the caller sees the click as consumed.
     */
    public boolean handleClick(int mouseX, int mouseY) {
        for (ButtonTarget target : buttonTargets) {
            if (target.contains(mouseX, mouseY)) {
                handleEvent(target.onClick);
                return true;
            }
        }
        return false;
    }

    /**
     * A null name, or a name with no registered handler, does nothing.
     */
    private void handleEvent(String eventName) {
        if (eventName == null) return;

        Runnable handler = eventHandlers.get(eventName);
        if (handler != null) {
            handler.run();
        }
    }

    /**
     * A positive delta moves the offset toward 0: delta 1.5 subtracts 15. The offset is floored at
     * 0, and no upper limit is applied here.
     */
    public void handleScroll(double delta) {
        scrollOffset = Math.max(0, scrollOffset - (int) (delta * 10));
    }

    // --- Layout helpers ---
    private boolean isFill(String spec) {
        // Case-insensitive; null is not fill.
        return spec != null && spec.equalsIgnoreCase("fill");
    }

    private boolean isAuto(String spec) {
        // Null, empty and auto in any letter case count as auto. The stack layouts test this
        // before isFill.
        return spec == null || spec.isEmpty() || spec.equalsIgnoreCase("auto");
    }

    /**
     * Returns null for anything that is neither a whole integer nor a number followed by %, for
     * example "40px" or "1.5". Percentages are rounded: "25%" of 200 is 50, and "12.5%" of 100
     * rounds to 13. Negative results pass through, and the callers clamp them.
     */
    private Integer parseSize(String spec, int parent) {
        if (spec == null) return null;
        String s = spec.trim();
        if (s.endsWith("%")) {
            try {
                double p = Double.parseDouble(s.substring(0, s.length() - 1));
                return (int) Math.round(parent * (p / 100.0));
            } catch (Exception ignored) {
                return null;
            }
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Used for cross-axis sizes and overlays. Auto, fill and unparseable specs all take the whole
     * parent size, while numbers and percentages are clamped at 0; "50%" of 120 gives 60.
     */
    private int resolveWidth(String spec, int parent) {
        if (isAuto(spec) || isFill(spec)) return parent;
        Integer px = parseSize(spec, parent);
        return px != null ? Math.max(0, px) : parent;
    }

    /**
     * Mirror of resolveWidth for heights.
     */
    private int resolveHeight(String spec, int parent) {
        if (isAuto(spec) || isFill(spec)) return parent;
        Integer px = parseSize(spec, parent);
        return px != null ? Math.max(0, px) : parent;
    }

    /**
     * Attempt to resolve an IconProperty from a raw theme expression string of the form ${theme.name},
     * looking the matching field up on ThemeProperties by reflection.
     */
    private IconProperty tryResolveThemeIconProperty(String expr, BindingContext context) {
        // Only a string that is exactly one ${...} binding qualifies; any surrounding text returns
        // null, and the caller falls back to normal evaluation.
        if (expr == null) return null;
        String raw = expr.trim();
        if (!(raw.startsWith("${") && raw.endsWith("}"))) return null;
        String inner = raw.substring(2, raw.length() - 1).trim();

        // Support simple conditional inside the binding braces, e.g.
        // ${cond ? theme.icon1 : theme.icon2}
        if (inner.contains(" ? ") && inner.contains(" : ")) {
            // The condition must be non-empty, and both separators need spaces around them, so
            // "a?theme.b:theme.c" is not split. The first " : " after the first " ? " is used, so
            // a nested conditional in the false branch stays whole and then fails the theme.
            // check.
            int qm = inner.indexOf(" ? ");
            int col = inner.indexOf(" : ", qm + 3);
            if (qm > 0 && col > qm) {
                String cond = inner.substring(0, qm);
                String whenTrue = inner.substring(qm + 3, col).trim();
                String whenFalse = inner.substring(col + 3).trim();
                boolean pickTrue = Expression.evaluateBoolean(cond, context);
                inner = pickTrue ? whenTrue : whenFalse;
            }
        }

        if (!inner.startsWith("theme.")) return null;
        // The key is upper-cased and looked up as a public static field of ThemeProperties, so
        // theme.close_icon looks for CLOSE_ICON. A missing field, a non-icon value or any
        // reflection error yields null.
        String key = inner.substring("theme.".length());
        try {
            Field fld = ThemeProperties.class.getField(key.toUpperCase());
            Object v = fld.get(null);
            if (v instanceof IconProperty ip) return ip;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Find the topmost (most-recently rendered) node whose bounds contain the point.
     */
    public PanelNode findTopmostNodeAtPoint(int px, int py) {
        // Walks drawOrder backwards, so a child, which is added after its parent, is found before
        // the parent, and later siblings before earlier ones. Edges are inclusive, as in
        // ButtonTarget.contains, and the recorded height is the measured one, so empty offered
        // space below short content does not match.
        for (int i = drawOrder.size() - 1; i >= 0; i--) {
            PanelNode n = drawOrder.get(i);
            Rect r = nodeBounds.get(n);
            if (r == null) continue;
            if (px >= r.x() && px <= r.x() + r.width() && py >= r.y() && py <= r.y() + r.height()) {
                return n;
            }
        }
        return null;
    }

    // --- Node render helpers ---
    private int renderGrid(GridNode node, BindingContext context, class_332 graphics,
                            int x, int y, int width, int height, int mouseX, int mouseY) {
        // Columns have a fixed width: the space left after the gaps, divided evenly. Example:
        // width 100, 3 columns and gap 4 give (100 - 8) / 3 = 30. Rows fill left to right, and
        // each row is as tall as its tallest reported child.
        int columns = node.getColumns() != null ? node.getColumns() : 2;
        int gap = node.getGap() != null ? node.getGap() : 4;
        List<PanelNode> children = node.getChildren();

        if (children.isEmpty()) return 0;

        int cellWidth = (width - (columns - 1) * gap) / columns;
        int currentX = x;
        int currentY = y;
        int rowHeight = 0;
        int maxY = y;
        int col = 0;

        for (PanelNode child : children) {
            int childHeight = resolveHeight(child.getHeight(), height);
            int used = renderNode(child, context, graphics, currentX, currentY, cellWidth, childHeight, mouseX, mouseY);
            rowHeight = Math.max(rowHeight, used);

            col++;
            if (col >= columns) {
                col = 0;
                currentX = x;
                currentY += rowHeight + gap;
                maxY = currentY;
                rowHeight = 0;
            } else {
                currentX += cellWidth + gap;
            }
        }

        // A partly filled last row adds its height without a trailing gap, while a full last row
        // leaves one gap already counted. Example: 5 children in 2 columns end with one child on a
        // third row.
        if (col > 0) maxY = currentY + rowHeight;
        return Math.max(0, maxY - y);
    }

    private int renderProgressBar(ProgressBarNode node, BindingContext context, class_332 graphics,
                                   int x, int y, int width, int height) {
        // Value and max are read as integers and then divided as doubles. A max of 0 or less
        // becomes 100, and the ratio is clamped to 0..1. Example: value 30 and max 120 give 0.25,
        // so a 200-wide bar fills 50 pixels.
        double value = Expression.evaluateInt(node.getValue(), context, 0);
        double max = Expression.evaluateInt(node.getMax(), context, 100);
        if (max <= 0) max = 100;
        double ratio = Math.max(0.0, Math.min(1.0, value / max));

        int barHeight = node.getBarHeight() != null ? node.getBarHeight() : 8;
        int bgColor = Expression.evaluateColor(node.getBackgroundColor(), context, 0xFF303030);
        int fillColor = Expression.evaluateColor(node.getColor(), context, 0xFF64DC64);

        // A horizontal bar reports barHeight (default 8) and ignores the offered height. A
        // vertical bar uses barHeight as its width, fills upward from the bottom and reports the
        // full offered height.
        boolean horizontal = !"vertical".equalsIgnoreCase(node.getDirection());
        if (horizontal) {
            // Background
            graphics.method_25294(x, y, x + width, y + barHeight, bgColor);
            // Fill portion (left to right)
            int fillWidth = (int) (width * ratio);
            graphics.method_25294(x, y, x + fillWidth, y + barHeight, fillColor);
            return barHeight;
        } else {
            // Vertical: barHeight is the bar thickness and height the total length
            int barWidth = barHeight;
            // Background
            graphics.method_25294(x, y, x + barWidth, y + height, bgColor);
            // Fill from bottom up
            int fillHeight = (int) (height * ratio);
            graphics.method_25294(x, y + (height - fillHeight), x + barWidth, y + height, fillColor);
            return height;
        }
    }

    /**
     * Draws a full-width track centred in a thumb-high row, plus an 8-pixel thumb placed by the
     * value's ratio between min and max; it registers no click target here.
     */
    private int renderSlider(SliderNode node, BindingContext context, class_332 graphics,
                              int x, int y, int width) {
        double min = Expression.evaluateInt(node.getMin(), context, 0);
        double max = Expression.evaluateInt(node.getMax(), context, 100);
        double value = Expression.evaluateInt(node.getValue(), context, 50);
        // A max at or below min becomes min + 1, so the range is never zero or negative, and
        // values outside the range clamp to the ends.
        if (max <= min) max = min + 1;
        double ratio = Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));

        int trackHeight = node.getTrackHeight() != null ? node.getTrackHeight() : 6;
        int thumbWidth = 8;
        int thumbHeight = trackHeight + 6;
        int totalHeight = thumbHeight;

        int trackColor = Expression.evaluateColor(node.getTrackColor(), context, 0xFF404040);
        int thumbColor = Expression.evaluateColor(node.getThumbColor(), context, 0xFFFFFFFF);

        // Draw track
        int trackY = y + (totalHeight - trackHeight) / 2;
        graphics.method_25294(x, trackY, x + width, trackY + trackHeight, trackColor);

        // Draw thumb
        int thumbX = x + (int) ((width - thumbWidth) * ratio);
        int thumbY = y;
        graphics.method_25294(thumbX, thumbY, thumbX + thumbWidth, thumbY + thumbHeight, thumbColor);
        // Thumb border
        graphics.method_49601(thumbX, thumbY, thumbWidth, thumbHeight, 0xFF000000);

        return totalHeight;
    }
}
