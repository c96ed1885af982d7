/*
 * Draws a fixed theme preview: a header, a bordered sample quest box, two sample dependency lines
 * and three text samples. Each helper reads its colours from the shared QuestTheme instance on
 * every render call, so a changed theme value shows on the next frame. All positions are fixed
 * offsets from the panel's top-left corner; the width only limits the sample box, and the height
 * is used only by the hover test.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.property.ThemeProperties;

/**
 * Panel for previewing quest book theme colors.
 * Shows a sample quest panel and dependency lines with current theme colors.
 */
public class ThemePreviewPanel {
    private final int x, y, w, h;
    private final class_327 font;

    public ThemePreviewPanel(int x, int y, int w, int h, class_327 font) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.font = font;
    }

    public void render(class_332 g, int mouseX, int mouseY) {
        // Panel header
        g.method_25303(font, "\u00A7lLive Preview", x + 8, y + 8, 0xFFFFFFAA);

        // Sections start at previewY, +80 and +120, and each helper draws its grey label 12 pixels
        // above its own origin, so the 60-pixel quest box ends 8 pixels before the dependency
        // label.
        int previewY = y + 28;
        int previewX = x + 12;

        // Sample quest panel
        renderSampleQuestPanel(g, previewX, previewY);

        // Dependency line example
        renderSampleDependencyLine(g, previewX, previewY + 80);

        // Text color samples
        renderSampleText(g, previewX, previewY + 120);
    }

    private void renderSampleQuestPanel(class_332 g, int px, int py) {
        g.method_25303(font, "\u00A77Quest Panel:", px, py - 12, 0xFFCCCCCC);

        // Draw sample quest panel with theme colors
        int background = QuestTheme.instance.get(ThemeProperties.WIDGET_BACKGROUND);
        int borderColor = QuestTheme.instance.get(ThemeProperties.QUEST_VIEW_BORDER);
        int titleColor = QuestTheme.instance.get(ThemeProperties.QUEST_VIEW_TITLE);
        int descColor = QuestTheme.instance.get(ThemeProperties.TEXT_COLOR);

        // The box is capped at 200 pixels and otherwise keeps 40 pixels of the panel width free:
        // w=150 gives 110, w=300 gives 200.
        int panelW = Math.min(200, w - 40);
        int panelH = 60;

        // Panel background
        g.method_25294(px, py, px + panelW, py + panelH, background);

        // Border
        g.method_25294(px, py, px + panelW, py + 1, borderColor); // top
        // The four 1-pixel border strips sit inside the box edges and are drawn after the
        // background, so drawing them first would let the fill cover them.
        g.method_25294(px, py + panelH - 1, px + panelW, py + panelH, borderColor); // bottom
        g.method_25294(px, py, px + 1, py + panelH, borderColor); // left
        g.method_25294(px + panelW - 1, py, px + panelW, py + panelH, borderColor); // right

        // Text samples
        g.method_25303(font, "Example Quest", px + 8, py + 8, titleColor);
        g.method_25303(font, "Quest description text", px + 8, py + 24, descColor);
        g.method_25303(font, "showing theme colors", px + 8, py + 36, descColor);
    }

    private void renderSampleDependencyLine(class_332 g, int px, int py) {
        g.method_25303(font, "\u00A77Dependency Lines:", px, py - 12, 0xFFCCCCCC);

        // Both bars are 2 pixels tall and 60 wide, with labels at px+65 starting 3 pixels above
        // each bar so the text lines up with it.
        int lineColor = QuestTheme.instance.get(ThemeProperties.DEPENDENCY_LINE_UNCOMPLETED_COLOR);
        int completedColor = QuestTheme.instance.get(ThemeProperties.DEPENDENCY_LINE_COMPLETED_COLOR);

        // Draw sample lines
        // Uncompleted line
        g.method_25294(px, py + 5, px + 60, py + 7, lineColor);
        g.method_25303(font, "Normal", px + 65, py + 2, 0xFFFFFFFF);

        // Completed line
        g.method_25294(px, py + 18, px + 60, py + 20, completedColor);
        g.method_25303(font, "Completed", px + 65, py + 15, 0xFFFFFFFF);
    }

    private void renderSampleText(class_332 g, int px, int py) {
        g.method_25303(font, "\u00A77Text Colors:", px, py - 12, 0xFFCCCCCC);

        int titleColor = QuestTheme.instance.get(ThemeProperties.QUEST_VIEW_TITLE);
        int descColor = QuestTheme.instance.get(ThemeProperties.TEXT_COLOR);
        int tasksColor = QuestTheme.instance.get(ThemeProperties.TASKS_TEXT_COLOR);

        g.method_25303(font, "Quest Title", px, py, titleColor);
        g.method_25303(font, "Description", px, py + 12, descColor);
        g.method_25303(font, "Tasks", px, py + 24, tasksColor);
    }

    public boolean isMouseOver(int mouseX, int mouseY) {
        // Both bounds are inclusive, so with x=10 and w=100 any mouseX from 10 to 110 counts as
        // inside.
        return mouseX >= x && mouseX <= x + w &&
               mouseY >= y && mouseY <= y + h;
    }
}
