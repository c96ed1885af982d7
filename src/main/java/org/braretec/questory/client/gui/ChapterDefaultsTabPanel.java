/*
 * Edits a chapter's default quest settings (shape, size, minimum width and whether dependency
 * lines are hidden) through three text fields and one toggle button. loadFromChapter copies the
 * chapter's values into the widgets, and saveToChapter writes the edited values back, clamping the
 * numbers. The hideLines flag is the state shared by the toggle, loading and saving. render draws
 * the labels and moves the widgets into place on every frame, and mouseClicked offers each click
 * to the toggle before the base panel.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.quest.ChapterData;

/**
 * Defaults tab for chapter editor
 * Handles default quest properties applied to new quests in this chapter
 */
public class ChapterDefaultsTabPanel extends ChapterTabPanel {

    private class_342 shapeField;
    private class_342 sizeField;
    private class_342 minWidthField;
    private class_4185 hideLinesBtn;

    /**
     * Mirrors the toggle button's label and is the value saveToChapter stores, so the label has to
     * be rebuilt whenever it changes, as toggleHideLines and loadFromChapter do.
     */
    private boolean hideLines = false;

    public ChapterDefaultsTabPanel(ChapterArtEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    private void initWidgets() {
        // These starting positions are replaced on every render, which moves each widget to x +
        // 172 and to the row of its label.
        int fieldX = x + 180;
        int fieldY = y + 20;
        int fieldW = 150;

        shapeField = createField(fieldX, fieldY, fieldW, "square, circle, hexagon...");
        fieldY += 26;

        sizeField = createField(fieldX, fieldY, 80, "1.0");
        fieldY += 26;

        minWidthField = createField(fieldX, fieldY, 80, "0");
        fieldY += 30;

        hideLinesBtn = class_4185.method_46430(class_2561.method_43470("Hide Dependency Lines: No"),
                btn -> toggleHideLines())
                .method_46434(fieldX, fieldY, 200, 20).method_46431();
    }

    private void toggleHideLines() {
        hideLines = !hideLines;
        hideLinesBtn.method_25355(class_2561.method_43470("Hide Dependency Lines: " + (hideLines ? "Yes" : "No")));
    }

    @Override
    public void loadFromChapter(ChapterData chapter) {
        shapeField.method_1852(chapter.getDefaultQuestShape());
        sizeField.method_1852(String.valueOf(chapter.getDefaultQuestSize()));
        minWidthField.method_1852(String.valueOf(chapter.getDefaultMinWidth()));
        // The flag is assigned directly rather than toggled, so the button label is rebuilt on the
        // next line to match the loaded value.
        hideLines = chapter.isDefaultHideDependencyLines();
        hideLinesBtn.method_25355(class_2561.method_43470("Hide Dependency Lines: " + (hideLines ? "Yes" : "No")));
    }

    @Override
    public void saveToChapter(ChapterData chapter) {
        chapter.setDefaultQuestShape(shapeField.method_1882().trim());

        try {
            // Text that does not parse throws, and the empty catch leaves the chapter's stored
            // size as it was; a parsed value is clamped to 0.1..5.0, so 7 stores 5.0 and 0 stores
            // 0.1.
            double size = Double.parseDouble(sizeField.method_1882().trim());
            chapter.setDefaultQuestSize(Math.max(0.1, Math.min(5.0, size)));
        } catch (Exception e) {}

        try {
            int minWidth = Integer.parseInt(minWidthField.method_1882().trim());
            // Negative widths are raised to 0, so -5 stores 0; unparsable text keeps the old
            // width.
            chapter.setDefaultMinWidth(Math.max(0, minWidth));
        } catch (Exception e) {}

        chapter.setDefaultHideDependencyLines(hideLines);
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        int fieldX = x + 12;
        int fieldY = y + 20;
        int labelW = 160;

        // Clips all drawing to the panel's rectangle until the matching call at the end of the
        // method.
        g.method_44379(x, y, x + w, y + h);

        g.method_25303(getFont(), "§lDefault Quest Properties", fieldX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(getFont(), "§7Applied to new quests in this chapter", fieldX, fieldY + 4, 0xFFAAAAAA);
        fieldY += 20;

        g.method_25303(getFont(), "Default Quest Shape:", fieldX, fieldY, 0xFFFFFFFF);
        // Widgets are placed again on each frame, so the layout follows the panel's current x and
        // y, with every widget 160 px to the right of its label.
        shapeField.method_46419(fieldY);
        shapeField.method_46421(fieldX + labelW);
        shapeField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        g.method_25303(getFont(), "Default Quest Size:", fieldX, fieldY, 0xFFFFFFFF);
        sizeField.method_46419(fieldY);
        sizeField.method_46421(fieldX + labelW);
        sizeField.method_25394(g, mouseX, mouseY, partialTick);
        g.method_25303(getFont(), "(0.5 - 3.0)", fieldX + labelW + 88, fieldY, 0xFF888888);
        fieldY += 26;

        g.method_25303(getFont(), "Default Min Width:", fieldX, fieldY, 0xFFFFFFFF);
        minWidthField.method_46419(fieldY);
        minWidthField.method_46421(fieldX + labelW);
        minWidthField.method_25394(g, mouseX, mouseY, partialTick);
        g.method_25303(getFont(), "(min panel width)", fieldX + labelW + 88, fieldY, 0xFF888888);
        fieldY += 30;

        g.method_25303(getFont(), "Dependency Lines:", fieldX, fieldY, 0xFFFFFFFF);
        hideLinesBtn.method_46419(fieldY);
        hideLinesBtn.method_46421(fieldX + labelW);
        hideLinesBtn.method_25394(g, mouseX, mouseY, partialTick);

        g.method_44380();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The toggle gets the click first; when it consumes the click, the base panel never sees
        // it.
        if (hideLinesBtn.method_25402(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
