package org.braretec.questory.client.gui.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.braretec.questory.client.gui.TextFormatter;

/**
 * Persistent status bar for editor GUI.
 * Shows color-coded status messages (success/error/warning) that persist until changed.
 * Supports collapsible error details.
 */
public class EditorStatusBar {

    private String message;
    private EditorNotification.Type type;
    /**
     * This list is always owned by this class; the setters copy the caller's list instead of
     * keeping it.
     */
    private List<String> details;
    private boolean expanded;
    private class_4185 expandButton;

    // Layout
    private int x, y, width, height;
    private static final int BASE_HEIGHT = 24;
    private static final int DETAIL_LINE_HEIGHT = 12;
    private static final int PADDING = 6;

    /**
     * Creates a new status bar.
     *
     * @param x X position
     * @param y Y position
     * @param width Width of status bar
     */
    public EditorStatusBar(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = BASE_HEIGHT;
        this.details = new ArrayList<>();
        this.expanded = false;
    }

    /**
     * Shows a success message.
     */
    public void setSuccess(String message) {
        this.message = message;
        this.type = EditorNotification.Type.SUCCESS;
        this.details.clear();
        this.expanded = false;
        updateHeight();
    }

    /**
     * Shows an error message with optional details.
     */
    public void setError(String message, List<String> errorDetails) {
        this.message = message;
        this.type = EditorNotification.Type.ERROR;
        // Errors open automatically when there are details; warnings stay closed until clicked.
        this.details = errorDetails != null ? new ArrayList<>(errorDetails) : new ArrayList<>();
        this.expanded = !details.isEmpty(); // Auto-expand if there are details
        updateHeight();
    }

    /**
     * Shows a warning message with optional details.
     */
    public void setWarning(String message, List<String> warningDetails) {
        this.message = message;
        this.type = EditorNotification.Type.WARNING;
        this.details = warningDetails != null ? new ArrayList<>(warningDetails) : new ArrayList<>();
        this.expanded = false;
        updateHeight();
    }

    /**
     * Clears the status bar.
     */
    public void clear() {
        this.message = null;
        this.type = null;
        this.details.clear();
        this.expanded = false;
        updateHeight();
    }

    /**
     * Checks if status bar has content.
     */
    public boolean hasContent() {
        // A null or empty message hides the bar and makes its height 0.
        return message != null && !message.isEmpty();
    }

    /**
     * Toggles expanded state for error details.
     */
    public void toggleExpand() {
        // Without details there is nothing to show, so the state stays as it is.
        if (!details.isEmpty()) {
            expanded = !expanded;
            updateHeight();
        }
    }

    /**
     * Updates the position of the status bar.
     */
    public void setPosition(int x, int y) {
        // Height is not recalculated here; only content or expand changes affect it.
        this.x = x;
        this.y = y;
    }

    /**
     * Updates the width of the status bar.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Gets the total height of the status bar (including expanded details).
     */
    public int getHeight() {
        return height;
    }

    /**
     * Updates height based on expanded state and line count.
     */
    private void updateHeight() {
        if (!hasContent()) {
            height = 0;
        } else if (expanded && !details.isEmpty()) {
            // For example, 3 details give 24 + 36 + 6 = 66 px.
            height = BASE_HEIGHT + (details.size() * DETAIL_LINE_HEIGHT) + PADDING;
        } else {
            height = BASE_HEIGHT;
        }
    }

    /**
     * Renders the status bar.
     *
     * @param graphics Graphics context for rendering
     * @param font Font renderer
     * @param mouseX Mouse X
     * @param mouseY Mouse Y
     */
    public void render(class_332 graphics, class_327 font, int mouseX, int mouseY) {
        if (!hasContent()) {
            return;
        }

        // Draw background
        int bgColor = 0xFF000000 |
            (type == EditorNotification.Type.ERROR ? 0x3A1515 :
             type == EditorNotification.Type.WARNING ? 0x3A2A15 :
             type == EditorNotification.Type.SUCCESS ? 0x153A15 : 0x15153A);

        // These values match EditorNotification.Type bgColor, so the two features look the same.
        int borderColor = 0xFF000000 |
            (type == EditorNotification.Type.ERROR ? 0x7F2A2A :
             type == EditorNotification.Type.WARNING ? 0x7F5500 :
             type == EditorNotification.Type.SUCCESS ? 0x2A7F2A : 0x2A2A7F);

        // These values match EditorNotification.Type textColor. This is used only for the icon;
        // the message itself is drawn in white.
        int textColor = 0xFF000000 |
            (type == EditorNotification.Type.ERROR ? 0xFF5555 :
             type == EditorNotification.Type.WARNING ? 0xFFAA00 :
             type == EditorNotification.Type.SUCCESS ? 0x55FF55 : 0x5555FF);

        // Background and border
        graphics.method_25294(x, y, x + width, y + height, borderColor);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);

        // Icon
        int iconX = x + PADDING;
        int iconY = y + (BASE_HEIGHT - font.field_2000) / 2;
        // type is null only when there is no message, and then the early return above has already
        // happened.
        graphics.method_51433(font, type.icon, iconX, iconY, textColor, false);

        // Message text
        int textX = iconX + font.method_1727(type.icon) + PADDING;
        // The 40 px reserve leaves room for the detail count and the arrow on the right.
        int maxTextWidth = width - (textX - x) - PADDING - 40; // Reserve space for expand indicator

        class_2561 formattedMessage = TextFormatter.parseToComponent(message);
        String plainText = formattedMessage.getString();

        // Truncate if too long
        if (font.method_1727(plainText) > maxTextWidth) {
            // Truncated text is rebuilt as plain text, which drops any color codes from
            // TextFormatter.
            plainText = font.method_27524(plainText, maxTextWidth - 10, false) + "...";
            formattedMessage = class_2561.method_43470(plainText);
        }

        graphics.method_51439(font, formattedMessage, textX, iconY, 0xFFFFFFFF, true);

        // Expand/collapse indicator (when there are details)
        if (!details.isEmpty()) {
            String expandIcon = expanded ? "▼" : "▶";
            // This is right-aligned inside the padding, and the count is placed 6 px to its left.
            int expandX = x + width - PADDING - font.method_1727(expandIcon) - 4;
            graphics.method_51433(font, expandIcon, expandX, iconY, 0xFFCCCCCC, false);

            // Detail count
            String countText = "(" + details.size() + ")";
            int countX = expandX - font.method_1727(countText) - 6;
            graphics.method_51433(font, countText, countX, iconY, 0xFFAAAAAA, false);
        }

        // Draw expanded details
        if (expanded && !details.isEmpty()) {
            int detailY = y + BASE_HEIGHT + 3;
            // The 16 px indent leaves space for the bullet drawn 10 px to the left of the text.
            int detailX = x + PADDING + 16; // Indent

            for (String detail : details) {
                class_2561 formattedDetail = TextFormatter.parseToComponent(detail);
                String plainDetail = formattedDetail.getString();

                // Truncate if too long
                int maxDetailWidth = width - (detailX - x) - PADDING;
                if (font.method_1727(plainDetail) > maxDetailWidth) {
                    plainDetail = font.method_27524(plainDetail, maxDetailWidth - 10, false) + "...";
                    formattedDetail = class_2561.method_43470(plainDetail);
                }

                // Bullet point
                graphics.method_51433(font, "•", detailX - 10, detailY, 0xFF888888, false);

                // Detail text
                graphics.method_51439(font, formattedDetail, detailX, detailY, 0xFFCCCCCC, false);
                // Each line is 12 px high; this must match DETAIL_LINE_HEIGHT in updateHeight or
                // the text will spill past the background.
                detailY += DETAIL_LINE_HEIGHT;
            }
        }
    }

    /**
     * Handles mouse click.
     *
     * @return true if click was consumed
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!hasContent()) {
            return false;
        }

        // Check if click is on the status bar
        if (mouseX >= x && mouseX <= x + width &&
            mouseY >= y && mouseY <= y + BASE_HEIGHT) {

            // Toggle expand if there are details
            if (!details.isEmpty()) {
                // Any mouse button toggles, because button is not checked.
                toggleExpand();
                return true;
            }
        }

        return false;
    }
}
