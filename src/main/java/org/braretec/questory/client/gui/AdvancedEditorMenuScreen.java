/*
 * Menu screen with four centered buttons. Three of them open the theme, quest and chapter-art
 * editors, each given this menu as its parent. Back reopens the screen this menu was created with.
 * The buttons are rebuilt on each init from the current width and height.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AdvancedEditorMenuScreen extends class_437 {

    private final class_437 parent;

    private class_4185 themeButton;
    private class_4185 questEditorButton;
    private class_4185 chapterArtButton;
    private class_4185 backButton;

    public AdvancedEditorMenuScreen(class_437 parent) {
        super(class_2561.method_43470("Advanced Editor"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // y sits 10 above the vertical middle and every button is offset from it. For example, a
        // height of 240 gives y = 110, which puts the editor buttons at 90, 120 and 150 and Back
        // at 190, each 20 tall.
        int centerX = field_22789 / 2;
        int y = field_22790 / 2 - 10;

        themeButton = method_37063(class_4185.method_46430(class_2561.method_43470("Theme Designer"), b -> {
            field_22787.method_1507(new BasicThemeEditorScreen(this));
        }).method_46434(centerX - 100, y - 20, 200, 20).method_46431());

        questEditorButton = method_37063(class_4185.method_46430(class_2561.method_43470("Quest Editor"), b -> {
            field_22787.method_1507(new QuestEditorScreen(this));
        }).method_46434(centerX - 100, y + 10, 200, 20).method_46431());

        chapterArtButton = method_37063(class_4185.method_46430(class_2561.method_43470("Chapter Art"), b -> {
            field_22787.method_1507(new ChapterArtEditorScreen(this));
        }).method_46434(centerX - 100, y + 40, 200, 20).method_46431());

        backButton = method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> {
            field_22787.method_1507(parent);
        }).method_46434(centerX - 60, y + 80, 120, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so the widgets drawn by super sit on top of it, then the
        // title is centered at y 20.
        method_25420(g);
        super.method_25394(g, mouseX, mouseY, partialTick);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 20, -1);
    }

    @Override
    public boolean method_25421() { return false; }
}
