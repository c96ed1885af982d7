/*
 * A colour editor built around one ARGB int, color. Grid and palette clicks, the hex field and the
 * three component fields all write it. Each change path rewrites the other inputs from it under
 * the syncing flag. method_25426 lays out the box, creates the fields and only then fills them
 * from color, so no responder runs before every field exists. Each frame is drawn from color and
 * initialColor.
 */
package org.braretec.questory.client.gui;

import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Small colour picker: a hue/shade grid and a palette to click, a hex field and R/G/B fields to
 * type into, and a preview of the old and new colour. Done hands the ARGB colour to the callback
 * and returns to the parent (unless the callback already opened another screen); Cancel and
 * Escape return without calling it. The alpha of the start colour is kept unless a #AARRGGBB hex
 * value is typed.
 */
public class ColorPickerScreen extends class_437 {
    private static final int PAD = 10;
    private static final int GRID_COLS = 24;
    private static final int GRID_ROWS = 8;
    private static final int CELL = 8;
    private static final int SWATCH = 12;

    /** The 16 chat colours, then greys. */
    private static final int[] PALETTE = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF,
        0x1B1D1E, 0x2A2A2A, 0x404040, 0x666666, 0x808080, 0x999999, 0xCCCCCC, 0xE0E0E0
    };

    private final class_437 parent;
    private final int initialColor;
    private final IntConsumer onPick;

    /**
     * Current ARGB value. Clicks and R/G/B edits replace only its low 24 bits, so its alpha stays
     * that of initialColor until an 8-digit hex is typed.
     */
    private int color;
    // Set while fields are rewritten from the colour, so their responders do not feed back.
    private boolean syncing = false;

    private class_342 hexField;
    private class_342 redField;
    private class_342 greenField;
    private class_342 blueField;

    // Layout
    private int boxX, boxY, boxW, boxH;
    private int gridX, gridY;
    private int paletteX, paletteY;

    public ColorPickerScreen(class_437 parent, int initialColor, IntConsumer onPick) {
        super(class_2561.method_43470("Pick Color"));
        this.parent = parent;
        this.initialColor = initialColor;
        this.onPick = onPick;
        this.color = initialColor;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // With these constants this is 192 + 20 + 110 = 322 pixels; the extra 110 leaves a
        // 12-pixel gap and a 98-pixel field column after the grid.
        boxW = GRID_COLS * CELL + PAD * 2 + 110;
        boxH = 200;
        boxX = (this.field_22789 - boxW) / 2;
        // The box is centred, but its top stays at least 5 pixels down, which takes effect once
        // field_22790 is below 210.
        boxY = Math.max(5, (this.field_22790 - boxH) / 2);

        gridX = boxX + PAD;
        gridY = boxY + 24;
        paletteX = gridX;
        paletteY = gridY + GRID_ROWS * CELL + 8;

        int fieldX = gridX + GRID_COLS * CELL + 12;
        int fieldW = boxX + boxW - PAD - fieldX;
        int fy = gridY;

        hexField = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Hex"));
        // Nine characters fit #AARRGGBB; the R, G and B fields below allow three digits each.
        hexField.method_1880(9);
        hexField.method_47404(class_2561.method_43470("#RRGGBB"));
        hexField.method_1863(this::onHexChanged);
        this.method_37063(hexField);
        fy += 34;

        // Three boxes with two 4-pixel gaps share the column: (98 - 8) / 3 = 30 pixels each.
        int partW = (fieldW - 8) / 3;
        redField = new class_342(this.field_22793, fieldX, fy, partW, 18, class_2561.method_43470("R"));
        greenField = new class_342(this.field_22793, fieldX + partW + 4, fy, partW, 18, class_2561.method_43470("G"));
        blueField = new class_342(this.field_22793, fieldX + (partW + 4) * 2, fy, partW, 18, class_2561.method_43470("B"));
        for (class_342 f : new class_342[] { redField, greenField, blueField }) {
            f.method_1880(3);
            f.method_1863(s -> onComponentChanged());
            this.method_37063(f);
        }

        int btnY = boxY + boxH - 28;
        int btnW = (boxW - PAD * 2 - 6) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> confirm())
            .method_46434(boxX + PAD, btnY, btnW, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
            .method_46434(boxX + PAD + btnW + 6, btnY, btnW, 20).method_46431());

        // This must come after all four fields are created, because syncFields writes to every one
        // of them.
        syncFields();
    }

    private void onHexChanged(String text) {
        // Returning while syncing stops writes made by syncFields and onComponentChanged from
        // re-parsing the colour.
        if (syncing) return;
        Integer parsed = parseHex(text);
        if (parsed == null) return;
        this.color = parsed;
        syncing = true;
        try {
            // Only the component fields are rewritten; the hex field keeps the text being typed,
            // so an 8-digit value is not cut back to six digits mid-edit.
            redField.method_1852(String.valueOf((color >> 16) & 0xFF));
            greenField.method_1852(String.valueOf((color >> 8) & 0xFF));
            blueField.method_1852(String.valueOf(color & 0xFF));
        } finally {
            syncing = false;
        }
    }

    private void onComponentChanged() {
        if (syncing) return;
        int r = parseComponent(redField.method_1882());
        int g = parseComponent(greenField.method_1882());
        int b = parseComponent(blueField.method_1882());
        // A blank or out-of-range box (for example 300) stops the update, so clearing a field to
        // retype it keeps the last colour.
        if (r < 0 || g < 0 || b < 0) return;
        this.color = (color & 0xFF000000) | (r << 16) | (g << 8) | b;
        syncing = true;
        try {
            hexField.method_1852(formatHex(color));
        } finally {
            syncing = false;
        }
    }

    /** Sets the colour from a click and rewrites every field. */
    private void setRgb(int rgb) {
        // Masking keeps the current alpha: a click on 0x5555FF while color is 0x80000000 gives
        // 0x805555FF.
        this.color = (color & 0xFF000000) | (rgb & 0xFFFFFF);
        syncFields();
    }

    private void syncFields() {
        syncing = true;
        try {
            hexField.method_1852(formatHex(color));
            redField.method_1852(String.valueOf((color >> 16) & 0xFF));
            greenField.method_1852(String.valueOf((color >> 8) & 0xFF));
            blueField.method_1852(String.valueOf(color & 0xFF));
        } finally {
            syncing = false;
        }
    }

    private void confirm() {
        if (onPick != null) onPick.accept(color);
        // The callback usually reopens the parent itself; only go back if it did not switch.
        if (this.field_22787 != null && this.field_22787.field_1755 == this) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);
        g.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xF0222222);
        g.method_25294(boxX, boxY, boxX + boxW, boxY + 2, 0xFF4A90E2);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, boxY + 8, 0xFFFFFFFF);

        // Hue/shade grid: columns are hues, rows go from light to dark
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int x = gridX + col * CELL;
                int y = gridY + row * CELL;
                // Cells are forced opaque here because gridColor returns RGB only.
                g.method_25294(x, y, x + CELL, y + CELL, 0xFF000000 | gridColor(col, row));
            }
        }

        // Palette
        for (int k = 0; k < PALETTE.length; k++) {
            // Sixteen swatches per row, so the 24 entries fill one full row and the first half of
            // a second.
            int x = paletteX + (k % 16) * SWATCH;
            int y = paletteY + (k / 16) * SWATCH;
            // Drawing SWATCH - 1 wide leaves a 1-pixel gap, while hit-testing in method_25402
            // still uses the full 12 pixels.
            g.method_25294(x, y, x + SWATCH - 1, y + SWATCH - 1, 0xFF000000 | PALETTE[k]);
        }

        // Labels and preview
        int fieldX = hexField.method_46426();
        g.method_25303(this.field_22793, "Hex", fieldX, hexField.method_46427() - 10, 0xFFAAAAAA);
        g.method_25303(this.field_22793, "R / G / B", fieldX, redField.method_46427() - 10, 0xFFAAAAAA);
        int py = redField.method_46427() + 26;
        int pw = (boxX + boxW - PAD - fieldX) / 2;
        g.method_25303(this.field_22793, "Old", fieldX, py, 0xFFAAAAAA);
        g.method_25303(this.field_22793, "New", fieldX + pw, py, 0xFFAAAAAA);
        // Both previews are drawn opaque whatever the alpha, so a change of alpha alone shows no
        // difference.
        g.method_25294(fieldX, py + 10, fieldX + pw - 2, py + 40, 0xFF000000 | initialColor);
        g.method_25294(fieldX + pw, py + 10, fieldX + pw * 2, py + 40, 0xFF000000 | color);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The base handler goes first, so clicks on the fields and buttons never also pick a
        // colour.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        if (mouseX >= gridX && mouseX < gridX + GRID_COLS * CELL && mouseY >= gridY && mouseY < gridY + GRID_ROWS * CELL) {
            // The casts truncate the offset, which is never negative inside this range: mouseX =
            // gridX + 37.5 gives column 4.
            int col = (int) ((mouseX - gridX) / CELL);
            int row = (int) ((mouseY - gridY) / CELL);
            setRgb(gridColor(col, row));
            return true;
        }
        // The vertical range is left open; the index check bounds the rows, so a click below the
        // swatches, or right of the eighth grey on the second row (index 24 and up), is ignored.
        if (mouseX >= paletteX && mouseX < paletteX + 16 * SWATCH && mouseY >= paletteY) {
            int col = (int) ((mouseX - paletteX) / SWATCH);
            int row = (int) ((mouseY - paletteY) / SWATCH);
            int index = row * 16 + col;
            if (index >= 0 && index < PALETTE.length) {
                setRgb(PALETTE[index]);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter confirms; Escape is handled by the base screen through method_25419.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter is tested before the base handler, so it confirms even while a text field has
            // focus.
            confirm();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * RGB of a grid cell: hue from the column; the top rows blend towards white, the bottom rows
     * towards black.
     */
    private static int gridColor(int col, int row) {
        // Column 0 is hue 0 and column 23 is 23/24; a hue of 1.0 would repeat column 0.
        float hue = col / (float) GRID_COLS;
        // Rows 0 to 3 raise saturation 0.25, 0.5, 0.75, 1.0 at full brightness; rows 4 to 7 keep
        // saturation 1 and lower brightness to 0.8, 0.6, 0.4, 0.2, so no cell is pure white or
        // black. Example: column 0, row 0 gives 0xFFBFBF.
        float saturation = row < GRID_ROWS / 2 ? (row + 1) / (float) (GRID_ROWS / 2) : 1.0f;
        float brightness = row < GRID_ROWS / 2 ? 1.0f : 1.0f - (row - GRID_ROWS / 2 + 1) / (float) (GRID_ROWS / 2 + 1);
        return hsbToRgb(hue, saturation, brightness);
    }

    private static int hsbToRgb(float hue, float saturation, float brightness) {
        // The wrapped hue is scaled to 0..6; the integer part picks the sector and f is the
        // position inside it.
        float h = (hue - (float) Math.floor(hue)) * 6.0f;
        float f = h - (float) Math.floor(h);
        float p = brightness * (1.0f - saturation);
        float q = brightness * (1.0f - saturation * f);
        float t = brightness * (1.0f - saturation * (1.0f - f));
        float r, g, b;
        // The sector picks which channel is full, which falls (q) and which rises (t); sector 5
        // and any other value take the default branch.
        switch ((int) h) {
            case 0 -> { r = brightness; g = t; b = p; }
            case 1 -> { r = q; g = brightness; b = p; }
            case 2 -> { r = p; g = brightness; b = t; }
            case 3 -> { r = p; g = q; b = brightness; }
            case 4 -> { r = t; g = p; b = brightness; }
            default -> { r = brightness; g = p; b = q; }
        }
        // Each channel is rounded to 0..255 and no alpha bits are set; for example 0.75 gives 191.
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    private static String formatHex(int argb) {
        // Only six digits are written, so an alpha typed as #AARRGGBB vanishes from the field on
        // the next full sync.
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    /**
     * Accepts #RRGGBB (keeping the current alpha) or #AARRGGBB, with or without '#'. Returns null
     * for anything else, so half-typed text leaves the colour unchanged.
     */
    private Integer parseHex(String text) {
        if (text == null) return null;
        String clean = text.trim();
        if (clean.startsWith("#")) clean = clean.substring(1);
        try {
            if (clean.length() == 6) {
                return (color & 0xFF000000) | (int) Long.parseLong(clean, 16);
            }
            if (clean.length() == 8) {
                // Long.parseLong accepts eight digits above 7FFFFFFF, which Integer.parseInt would
                // reject; the cast keeps the low 32 bits, so #80FF0000 becomes 0x80FF0000.
                return (int) Long.parseLong(clean, 16);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /** 0..255, or -1 when the text is not a number in range. */
    private static int parseComponent(String text) {
        try {
            // Text is trimmed first, so " 12 " reads as 12; a null or empty box throws and is
            // caught as -1.
            int v = Integer.parseInt(text.trim());
            return v >= 0 && v <= 255 ? v : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
