package org.braretec.questory.client.gui.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.braretec.questory.client.gui.TextFormatter;

/**
 * Notification toast system for editor GUI.
 * Displays temporary popup messages that fade in and out.
 * Supports success, error, warning, and info types.
 */
public class EditorNotification {

    /**
     * Types of notifications with distinct colors and icons.
     */
    public enum Type {
        /**
         * Colors are 0xRRGGBB with no alpha byte, so callers OR in the alpha as (alpha << 24)
         * before drawing.
         */
        SUCCESS(0x55FF55, 0x2A7F2A, "✓"),   // Green
        ERROR(0xFF5555, 0x7F2A2A, "✕"),     // Red
        WARNING(0xFFAA00, 0x7F5500, "⚠"),   // Yellow/Orange
        INFO(0x5555FF, 0x2A2A7F, "ℹ");      // Blue

        /**
         * Used both for the message icon and, with the fade alpha, for the border.
         */
        final int textColor;
        final int bgColor;
        final String icon;

        Type(int textColor, int bgColor, String icon) {
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.icon = icon;
        }
    }

    /**
     * Represents a single notification toast.
     */
    private static class Toast {
        final String message;
        final Type type;
        final long createdAt;
        final int duration; // milliseconds
        /**
         * Raised by 0.1 per rendered frame, so a toast reaches full slide-in after ten frames
         * regardless of real time.
         */
        float slideIn; // 0-1 for slide-in animation

        Toast(String message, Type type, int duration) {
            this.message = message;
            this.type = type;
            this.createdAt = System.currentTimeMillis();
            this.duration = duration;
            this.slideIn = 0.0f;
        }

        boolean isExpired() {
            // Strictly greater, so a toast lives for exactly duration ms plus up to one frame.
            return System.currentTimeMillis() - createdAt > duration;
        }

        float getAlpha() {
            // Example with duration 4000: age 100 gives 0.5, age 3850 gives 0.5, and age 2000
            // gives 1.0.
            long age = System.currentTimeMillis() - createdAt;

            // Fade in (first 200ms)
            if (age < 200) {
                return age / 200.0f;
            }

            // Fade out (last 300ms)
            if (age > duration - 300) {
                // Near zero at age == duration; a duration under 300 ms starts fading out at once.
                // If age slips past duration between the isExpired check and this call, the value
                // goes negative and render skips the toast.
                return (duration - age) / 300.0f;
            }

            return 1.0f;
        }
    }

    // Active toasts
    private static final List<Toast> toasts = new ArrayList<>();

    // Toast dimensions and positioning
    private static final int TOAST_WIDTH = 400;
    private static final int TOAST_HEIGHT = 32;
    private static final int PADDING = 8;
    private static final int DEFAULT_DURATION = 4000; // 4 seconds

    /**
     * Shows a success notification.
     */
    public static void success(String message) {
        show(message, Type.SUCCESS, DEFAULT_DURATION);
    }

    /**
     * Shows an error notification.
     */
    public static void error(String message) {
        // Errors stay for 6000 ms instead of 4000.
        show(message, Type.ERROR, DEFAULT_DURATION + 2000); // Show errors longer
    }

    /**
     * Shows a warning notification.
     */
    public static void warning(String message) {
        show(message, Type.WARNING, DEFAULT_DURATION);
    }

    /**
     * Shows an info notification.
     */
    public static void info(String message) {
        show(message, Type.INFO, DEFAULT_DURATION);
    }

    /**
     * Shows a notification with custom type and duration.
     */
    public static void show(String message, Type type, int durationMs) {
        // Remove existing toasts with same message and type
        toasts.removeIf(t -> t.message.equals(message) && t.type == type);

        // Limit max toasts on screen
        while (toasts.size() >= 3) {
            // Drops the oldest toast first, so at most three toasts are shown and the newest
            // always survives.
            toasts.remove(0);
        }

        // Add new toast
        toasts.add(new Toast(message, type, durationMs));
    }

    /**
     * Renders all active toasts (call from screen's render method).
     */
    public static void render(class_332 graphics, int screenWidth, int screenHeight) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // Remove expired toasts
        toasts.removeIf(Toast::isExpired);

        if (toasts.isEmpty()) {
            return;
        }

        // Render toasts from top to bottom
        graphics.method_51448().method_22903();
        // Pushed pose keeps the z shift local, and the pop at the end of render undoes it; the
        // early return above happens before the push, so the push and pop stay balanced.
        graphics.method_51448().method_46416(0.0F, 0.0F, 1000.0F); // High z-index to appear on top

        int yOffset = PADDING;

        for (Toast toast : toasts) {
            // Update slide-in animation
            if (toast.slideIn < 1.0f) {
                // Runs even when the toast is skipped below for zero alpha, so the animation keeps
                // advancing.
                toast.slideIn = Math.min(1.0f, toast.slideIn + 0.1f);
            }

            float alpha = toast.getAlpha();
            // A skipped toast does not advance yOffset, so the toasts below it move up into its
            // slot.
            if (alpha <= 0) continue;

            // For example, alpha 0.5 gives 127, and the shadow then uses 63 as its alpha byte.
            int alphaInt = (int) (alpha * 255);

            // Position (centered horizontally, stacked vertically)
            int x = (screenWidth - TOAST_WIDTH) / 2;
            // The slot is fixed by list position, so toasts move when earlier ones expire or are
            // removed.
            int y = yOffset;

            // Slide-in from top
            y -= (int) ((1.0f - toast.slideIn) * TOAST_HEIGHT);

            // Draw shadow
            graphics.method_25294(x + 2, y + 2, x + TOAST_WIDTH + 2, y + TOAST_HEIGHT + 2,
                    (alphaInt / 2) << 24);

            // Draw background
            int bgColor = (alphaInt << 24) | toast.type.bgColor;
            int borderColor = (alphaInt << 24) | toast.type.textColor;

            graphics.method_25294(x - 1, y - 1, x + TOAST_WIDTH + 1, y + TOAST_HEIGHT + 1,
                    borderColor);
            graphics.method_25294(x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT,
                    bgColor);

            // Draw icon
            int iconX = x + PADDING;
            int iconY = y + (TOAST_HEIGHT - font.field_2000) / 2;
            int textColor = (alphaInt << 24) | toast.type.textColor;

            graphics.method_51433(font, toast.type.icon, iconX, iconY, textColor, false);

            // Draw message
            int textX = iconX + font.method_1727(toast.type.icon) + 6;
            // The space left after the icon, the gap and the right padding.
            int maxTextWidth = TOAST_WIDTH - (textX - x) - PADDING;

            class_2561 formattedMessage = TextFormatter.parseToComponent(toast.message);
            String plainText = formattedMessage.getString();

            // Truncate if too long
            if (font.method_1727(plainText) > maxTextWidth) {
                // Trims 10 px more than needed to make room for the ellipsis. Truncated text is
                // rebuilt as plain text, so its formatting is lost.
                plainText = font.method_27524(plainText, maxTextWidth - 10, false) + "...";
                formattedMessage = class_2561.method_43470(plainText);
            }

            graphics.method_51439(font, formattedMessage, textX, iconY,
                    0xFFFFFF | (alphaInt << 24), true);

            // Each slot is 32 px tall with a 4 px gap, for a 36 px step.
            yOffset += TOAST_HEIGHT + 4;
        }

        graphics.method_51448().method_22909();
    }

    /**
     * Clears all active notifications.
     */
    public static void clear() {
        toasts.clear();
    }
}
