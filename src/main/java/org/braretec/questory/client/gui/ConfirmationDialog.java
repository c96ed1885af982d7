/*
 * Shows a centered 260×140 panel with a title bar, a word-wrapped message and two buttons. Confirm
 * runs the supplied callback and then closes. Cancel, and any other close, returns to the parent
 * screen. The dangerous flag tints the title bar red instead of dark gray.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Confirmation dialog for destructive or important actions
 */
public class ConfirmationDialog extends class_437 {

    private static final int WINDOW_WIDTH = 260;
    private static final int WINDOW_HEIGHT = 140;

    private final class_437 parent;
    private final String title;
    private final String message;
    private final String confirmText;
    private final String cancelText;
    private final Runnable onConfirm;
    private final boolean isDangerous;

    private int leftPos;
    private int topPos;

    private class_4185 confirmButton;
    private class_4185 cancelButton;

    /**
     * Uses "Confirm" and "Cancel" as labels and non-dangerous styling.
     */
    public ConfirmationDialog(class_437 parent, String title, String message, Runnable onConfirm) {
        this(parent, title, message, "Confirm", "Cancel", onConfirm, false);
    }

    public ConfirmationDialog(class_437 parent, String title, String message, String confirmText,
                               String cancelText, Runnable onConfirm, boolean isDangerous) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.onConfirm = onConfirm;
        this.isDangerous = isDangerous;
    }

    @Override
    protected void method_25426() {
        // Position is recomputed each time init runs, so the panel stays centered after a resize.
        // Buttons sit 30 px above the bottom edge: confirm is 10 px from the left, and cancel is
        // 125 px from the right (115 wide plus a 10 px margin).
        leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        topPos = (this.field_22790 - WINDOW_HEIGHT) / 2;

        int buttonY = topPos + WINDOW_HEIGHT - 30;

        // Confirm button
        int confirmColor = isDangerous ? 0xFF5555 : 0x55FF55;
        confirmButton = class_4185.method_46430(
            class_2561.method_43470(confirmText),
            btn -> confirm()
        )
            .method_46434(leftPos + 10, buttonY, 115, 20)
            .method_46431();
        method_37063(confirmButton);

        // Cancel button
        cancelButton = class_4185.method_46430(
            class_2561.method_43470(cancelText),
            btn -> method_25419()
        )
            .method_46434(leftPos + WINDOW_WIDTH - 125, buttonY, 115, 20)
            .method_46431();
        method_37063(cancelButton);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);

        // Draw window background
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + WINDOW_HEIGHT, 0xCC000000);

        // Title bar
        int titleBarColor = isDangerous ? 0xFF551111 : 0xFF222222;
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 25, titleBarColor);
        // Centers the title using its rendered text width.
        int titleX = leftPos + (WINDOW_WIDTH - field_22793.method_1727(title)) / 2;
        graphics.method_25303(field_22793, title, titleX, topPos + 8, 0xFFFFFF);

        // Message
        String[] lines = wrapText(message, WINDOW_WIDTH - 20);
        // Lines are wrapped to 240 px (the panel width minus 10 px margins) and stacked 12 px
        // apart, starting 40 px below the panel top.
        int y = topPos + 40;
        for (String line : lines) {
            graphics.method_25303(field_22793, line, leftPos + 10, y, 0xFFFFFF);
            y += 12;
        }

        // Render widgets
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The callback runs before closing. If the callback opens another screen, the close that
     * follows replaces that screen with the parent.
     */
    private void confirm() {
        if (onConfirm != null) {
            onConfirm.run();
        }
        method_25419();
    }

    @Override
    public void method_25419() {
        // Restores the parent screen. Cancel uses this, confirm calls it after its callback, and
        // the game's own close handling (such as Escape) reaches it too.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Greedy word wrap: a word joins the current line if the joined text fits maxWidth; otherwise
     * the line is flushed and the word starts a new one. A single word wider than maxWidth still
     * gets its own unbroken line. Splitting on single spaces turns doubled spaces into empty
     * words, which add a space to the line. An empty message yields an empty array.
     */
    private String[] wrapText(String text, int maxWidth) {
        String[] words = text.split(" ");
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            if (field_22793.method_1727(testLine) <= maxWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                }
                currentLine = new StringBuilder(word);
            }
        }

        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines.toArray(new String[0]);
    }
}
