package org.braretec.questory.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.braretec.questory.client.gui.UiScalePopupScreen;

/**
 * Utilities related to GUI scaling that are intentionally client-only.
 */
public final class UiScaleUtil {
    // Track which contexts we've already shown the popup for
    private static final Set<String> shownContexts = new HashSet<>();

    private UiScaleUtil() {}

    /**
     * Warn/suggest the user to set Minecraft GUI Scale to 1 when currently at 3+ for editor-like screens.
     * No-op when no player or window is present or if the client config suppresses the warning.
     */
    public static void warnIfEditorScaleNotOne(class_437 screen, String contextKey) {
        try {
            if (screen == null) return;
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1724 == null || mc.method_22683() == null) return; // client-only guard

            // Respect user suppression preference
            if (ClientConfig.isSuppressUiScaleEditorWarning()) return;

            // Avoid recursion if our popup is the one opening
            if (screen.getClass().getName().endsWith("UiScalePopupScreen")) return;

            // Determine context key so we only warn once per screen
            if (contextKey == null || contextKey.isEmpty()) {
                // Falls back to the class name, so all instances of one screen class share a
                // single warning.
                contextKey = screen.getClass().getSimpleName();
            }
            if (shownContexts.contains(contextKey)) return;

            // Compute window-level gui scale from raw window size and scaled width
            class_1041 window = mc.method_22683();
            // Clamped to at least 1 so a zero-width window cannot cause division by zero.
            int scaledW = Math.max(1, window.method_4486());
            int rawW = Math.max(1, window.method_4489());
            double scale = (double) rawW / (double) scaledW;
            int approx = (int) Math.round(scale);

            // A ratio rounding to 3 or more counts as a large GUI scale; for example, 1920 raw
            // over 640 scaled is 3.0 and warns, while 1920 over 960 is 2.0 and stays silent.
            if (approx >= 3) {
                // Recorded before the popup opens, so a screen reopened by the popup does not warn
                // a second time; the set lives only until the game exits.
                shownContexts.add(contextKey);
                mc.method_1507(new UiScalePopupScreen(screen, contextKey));
            }
        } catch (Throwable ignored) {
            // Defensive: never break UI flow
        }
    }
}
