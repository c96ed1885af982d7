// Host stand-in: Minecraft's GUI draw context (class_332), written from the mod's callers.
// Draws nothing; it records the texts drawn in the frame (position after the pose, colour) so the host can
// list them. Texts wholly outside the current scissor rectangle are not recorded. Fills, textures and items
// are ignored.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import org.joml.Vector3f;

/**
 * Every text call ends in record. record strips § codes, maps the point through the current pose
 * and drops the text if the top scissor rectangle rules it out. drawnTexts exposes the list until
 * clearFrame.
 */
public class class_332 {
    private static final int TOOLTIP_COLOR = 0xFFFFFFFF;

    private class_4587 pose = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    /** One text drawn in the frame; x/y are the top-left corner in screen coordinates. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    public List<DrawnText> drawnTexts() {
        return Collections.unmodifiableList(texts);
    }

    /** Starts a new frame: forgets the drawn texts and resets the pose and scissor stacks. */
    public void clearFrame() {
        texts.clear();
        scissors.clear();
        pose = new class_4587();
    }

    public class_4587 method_51448() {
        return pose;
    }

    // --- text ---

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        record(font, text, x, y, color);
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        record(font, text, x, y, color);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        record(font, text, centerX - font.method_1727(text) / 2, y, color);
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        record(font, text.getString(), x, y, color);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        record(font, text.getString(), x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        record(font, s, centerX - font.method_1727(s) / 2, y, color);
    }

    public void method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        record(font, plain(text), x, y, color);
    }

    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        record(font, plain(text), x, y, color);
    }

    public void method_51440(class_327 font, class_2561 text, int x, int y, int width, int color) {
        for (class_5481 line : font.method_1728(text, width)) {
            record(font, plain(line), x, y, color);
            y += font.field_2000;
        }
    }

    public void method_51438(class_327 font, class_2561 text, int mouseX, int mouseY) {
        // The tooltip sits at a fixed offset from the mouse. Minecraft shifts tooltips to keep
        // them on screen, but this stub never does.
        record(font, text.getString(), mouseX + 12, mouseY - 12, TOOLTIP_COLOR);
    }

    public void method_51437(class_327 font, List<class_2561> lines, Optional<?> data, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (class_2561 line : lines) {
            record(font, line.getString(), mouseX + 12, y, TOOLTIP_COLOR);
            y += font.field_2000 + 1;
        }
    }

    // --- shapes, textures, items: nothing to draw ---

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_25292(int x1, int x2, int y, int color) {
    }

    public void method_25301(int x, int y1, int y2, int color) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    // --- scissor ---

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] rect = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            rect = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]),
                    Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(rect);
    }

    public void method_44380() {
        // An unmatched call pops nothing here, while Minecraft's scissor stack throws on
        // underflow.
        scissors.poll();
    }

    // --- recording ---

    private void record(class_327 font, String text, int x, int y, int color) {
        if (text == null) {
            return;
        }
        String plain = text.replaceAll("\u00a7.", "");
        if (plain.isBlank()) {
            return;
        }
        Vector3f p = new Vector3f(x, y, 0).mulPosition(pose.method_23760().method_23761());
        int sx = Math.round(p.x);
        int sy = Math.round(p.y);
        int[] clip = scissors.peek();
        if (clip != null) {
            int w = font.method_1727(text);
            // A text only partly inside the scissor is kept whole, while Minecraft clips it pixel
            // by pixel.
            if (sx + w <= clip[0] || sx >= clip[2] || sy + font.field_2000 <= clip[1] || sy >= clip[3]) {
                return;
            }
        }
        texts.add(new DrawnText(plain, sx, sy, color));
    }

    private static String plain(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
