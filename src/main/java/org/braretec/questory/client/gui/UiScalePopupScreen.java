/*
 * Shows a centred notice recommending UI scale 1 or 2 for the editors, with three buttons below
 * it. "Open Video Settings" opens a class_429 built from the client options with this notice as
 * its parent, "Don't show again" sets the suppression flag in ClientConfig and leaves, and
 * "Continue" just leaves. Leaving means switching to returnTo, whether through those two buttons,
 * Escape, Enter or method_25419.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientConfig;
import org.lwjgl.glfw.GLFW;

/**
 * Minimal UI Scale recommendation screen with an "Open Video Settings" action.
 */
public class UiScalePopupScreen extends class_437 {

    private final class_437 returnTo;
    private final String contextKey;

    private class_4185 openSettingsBtn;
    private class_4185 dontShowAgainBtn;
    private class_4185 continueBtn;

    public UiScalePopupScreen(class_437 returnTo, String contextKey) {
        super(class_2561.method_43470("UI Scale Recommendation"));
        this.returnTo = returnTo;
        this.contextKey = contextKey == null ? "editor" : contextKey;
    }

    @Override
    protected void method_25426() {
        // The box is at most 380 pixels wide and keeps 20-pixel margins on narrow screens; the
        // three buttons split its width around two 6-pixel gaps, e.g. (380 - 12) / 3 = 122 pixels
        // each.
        int boxW = Math.min(380, this.field_22789 - 40);
        int boxX = (this.field_22789 - boxW) / 2;
        int btnY = this.field_22790 / 2 + 36;
        int gap = 6;
        int btnW = (boxW - 2 * gap) / 3;

        int x = boxX;
        this.openSettingsBtn = class_4185.method_46430(class_2561.method_43470("Open Video Settings"), b -> openVideoSettings())
            .method_46434(x, btnY, btnW, 20).method_46431();
        x += btnW + gap;

        this.dontShowAgainBtn = class_4185.method_46430(class_2561.method_43470("Don't show again"), b -> {
            // Only this button changes ClientConfig; Continue, Escape and Enter leave without
            // recording anything.
            ClientConfig.setSuppressUiScaleEditorWarning(true);
            if (this.field_22787 != null) this.field_22787.method_1507(returnTo);
        }).method_46434(x, btnY, btnW, 20).method_46431();
        x += btnW + gap;

        this.continueBtn = class_4185.method_46430(class_2561.method_43470("Continue"), b -> {
            if (this.field_22787 != null) this.field_22787.method_1507(returnTo);
        }).method_46434(x, btnY, btnW, 20).method_46431();

        this.method_37063(openSettingsBtn);
        this.method_37063(dontShowAgainBtn);
        this.method_37063(continueBtn);
    }

    private void openVideoSettings() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        class_315 opts = mc.field_1690;
        // Open the video settings with this popup as the parent screen
        mc.method_1507(new class_429(this, opts));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);
        // Simple dim
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);

        int boxW = Math.min(380, this.field_22789 - 40);
        int boxH = 120;
        int x = (this.field_22789 - boxW) / 2;
        // The 120-pixel box sits 12 pixels above true centre, e.g. on a 480-pixel screen y = (480
        // - 120) / 2 - 12 = 168.
        int y = (this.field_22790 - boxH) / 2 - 12;
        g.method_25294(x, y, x + boxW, y + boxH, 0xF0222222);
        g.method_25294(x, y, x + boxW, y + 2, 0xFF4A90E2);

        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 8, 0xFFFFFFFF);
        int textY = y + 28;
        String line1 = "For best readability, please use UI scale 1 or 2 for these editors;";
        String line2 = "there is a lot of text.";
        g.method_25300(this.field_22793, line1, this.field_22789 / 2, textY, 0xFFEEEEEE);
        g.method_25300(this.field_22793, line2, this.field_22789 / 2, textY + 12, 0xFFEEEEEE);

        // Hint on how to disable this popup, wrapped onto two lines if too wide
        String hint = "You can disable this hint with suppressUiScaleEditorWarning in config/questory_client.json";
        int maxW = boxW - 20;
        // When the hint is too wide, partA is the leading text method_27523 fits into maxW - 8
        // pixels and partB is everything after it, drawn as one more line with no further
        // wrapping; Math.min keeps the substring start within the hint.
        if (this.field_22793.method_1727(hint) > maxW) {
            String partA = this.field_22793.method_27523(hint, maxW - 8);
            String partB = hint.substring(Math.min(partA.length(), hint.length()));
            g.method_25300(this.field_22793, partA, this.field_22789 / 2, textY + 30, 0xFFBBBBBB);
            if (!partB.isBlank()) g.method_25300(this.field_22793, partB, this.field_22789 / 2, textY + 42, 0xFFBBBBBB);
        } else {
            g.method_25300(this.field_22793, hint, this.field_22789 / 2, textY + 30, 0xFFBBBBBB);
        }

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape and Enter both leave to returnTo without touching the config; other keys go to
        // the superclass.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
            if (this.field_22787 != null) this.field_22787.method_1507(returnTo);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) this.field_22787.method_1507(returnTo);
    }

    @Override
    public boolean method_25421() { return false; }
}
