/*
 * Edits a chapter's ID, title and always-invisible flag. loadFromChapter fills the two text fields
 * and the toggle from the chapter, and saveToChapter writes back only the title and the flag, so
 * the text in the ID field is not stored by this panel. render draws the labels, places the
 * widgets on every frame and adds help lines below them, and mouseClicked lets the toggle take a
 * click before the base panel.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.quest.ChapterData;

/**
 * General tab for chapter editor
 * Handles chapter ID, title, and visibility settings
 */
public class ChapterGeneralTabPanel extends ChapterTabPanel {

    private class_342 idField;
    private class_342 titleField;
    private class_4185 alwaysInvisibleBtn;

    /**
     * Kept in step with the button label by toggleAlwaysInvisible and loadFromChapter, and stored
     * by saveToChapter.
     */
    private boolean alwaysInvisible = false;

    public ChapterGeneralTabPanel(ChapterArtEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    private void initWidgets() {
        int fieldX = x + 140;
        int fieldY = y + 20;
        // The width is capped at 400 px and otherwise leaves 160 px of the panel, so w = 500 gives
        // 340; the x set here is replaced in render by x + 132.
        int fieldW = Math.min(400, w - 160);

        idField = createField(fieldX, fieldY, fieldW, "chapter_id");
        // Caps input at 200 characters for the ID; the title field below is capped at 500.
        idField.method_1880(200);
        fieldY += 26;

        titleField = createField(fieldX, fieldY, fieldW, "Chapter Title");
        titleField.method_1880(500);
        fieldY += 30;

        // Visibility settings
        alwaysInvisibleBtn = class_4185.method_46430(class_2561.method_43470("Always Invisible: No"),
                btn -> toggleAlwaysInvisible())
                .method_46434(fieldX, fieldY, 160, 20).method_46431();
    }

    private void toggleAlwaysInvisible() {
        alwaysInvisible = !alwaysInvisible;
        alwaysInvisibleBtn.method_25355(class_2561.method_43470("Always Invisible: " + (alwaysInvisible ? "Yes" : "No")));
    }

    @Override
    public void loadFromChapter(ChapterData chapter) {
        idField.method_1852(chapter.getId());
        titleField.method_1852(chapter.getTitle());
        // Assigned directly, so the label is rebuilt next to show the loaded value.
        alwaysInvisible = chapter.isAlwaysInvisible();
        alwaysInvisibleBtn.method_25355(class_2561.method_43470("Always Invisible: " + (alwaysInvisible ? "Yes" : "No")));
    }

    @Override
    public void saveToChapter(ChapterData chapter) {
        // A blank or whitespace-only title falls back to the chapter's ID, so "   " stores the ID
        // as the title; otherwise the trimmed text is stored.
        chapter.setTitle(titleField.method_1882().trim().isEmpty() ? chapter.getId() : titleField.method_1882().trim());
        chapter.setAlwaysInvisible(alwaysInvisible);
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        int fieldX = x + 12;
        int fieldY = y + 20;
        int labelW = 120;

        // Clips all drawing to the panel's rectangle until the matching call at the end.
        g.method_44379(x, y, x + w, y + h);

        g.method_25303(getFont(), "§lChapter Information", fieldX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(getFont(), "ID:", fieldX, fieldY, 0xFFFFFFFF);
        idField.method_46419(fieldY);
        idField.method_46421(fieldX + labelW);
        idField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        g.method_25303(getFont(), "Title:", fieldX, fieldY, 0xFFFFFFFF);
        titleField.method_46419(fieldY);
        titleField.method_46421(fieldX + labelW);
        titleField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 30;

        g.method_25303(getFont(), "Visibility:", fieldX, fieldY, 0xFFFFFFFF);
        alwaysInvisibleBtn.method_46419(fieldY);
        alwaysInvisibleBtn.method_46421(fieldX + labelW);
        alwaysInvisibleBtn.method_25394(g, mouseX, mouseY, partialTick);
        // The 26 px step and the 10 px after it leave a gap below the toggle row before the grey
        // help lines, which sit 10 px apart.
        fieldY += 26;

        fieldY += 10;
        g.method_25303(getFont(), "§7ID: Stable identifier used for data storage", fieldX, fieldY, 0xFFAAAAAA);
        fieldY += 10;
        g.method_25303(getFont(), "§7Title: Display name shown in quest book", fieldX, fieldY, 0xFFAAAAAA);
        fieldY += 10;
        g.method_25303(getFont(), "§7Always Invisible: Hide this chapter from players", fieldX, fieldY, 0xFFAAAAAA);

        g.method_44380();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The toggle gets the click first; only a click it does not consume reaches the base
        // panel.
        if (alwaysInvisibleBtn.method_25402(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
