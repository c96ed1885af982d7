package org.braretec.questory.client.hooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lightweight client-side hook registry. Other mods and internal parts can register
 * HUD overlays or quest action buttons here. The lists are not synchronized;
 * registration is expected to happen during client init.
 */
public final class ClientHooks {
    /**
     * Both lists grow only through the register methods; null entries are dropped, and a duplicate
     * registration is stored twice.
     */
    private static final List<HudOverlay> OVERLAYS = new ArrayList<>();
    private static final List<ButtonSpec> ACTION_BUTTONS = new ArrayList<>();

    private ClientHooks() {}

    public static void registerHudOverlay(HudOverlay overlay) {
        if (overlay != null) OVERLAYS.add(overlay);
    }

    /**
     * Returns a read-only view over the live list, so later registrations show up in it and
     * callers cannot add or remove entries.
     */
    public static List<HudOverlay> getOverlays() {
        return Collections.unmodifiableList(OVERLAYS);
    }

    public static void addQuestActionButton(ButtonSpec spec) {
        if (spec != null) ACTION_BUTTONS.add(spec);
    }

    public static List<ButtonSpec> getActionButtons() {
        return Collections.unmodifiableList(ACTION_BUTTONS);
    }

    public static class ButtonSpec {
        public final String id;
        public final String title;
        public final Runnable onClick;
        public ButtonSpec(String id, String title, Runnable onClick) {
            this.id = id; this.title = title; this.onClick = onClick;
        }
    }
}
