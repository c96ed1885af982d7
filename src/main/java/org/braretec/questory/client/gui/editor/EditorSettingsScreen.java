/*
 * Builds the auto-save settings screen. Init lays out a column of buttons: two open the config and
 * history sub-screens, one toggles pause on the shared AutoSaveManager singleton, one prints
 * diagnostics to the player's chat, and one goes back. Each frame, render reads config and status
 * from the same manager, so the status panel shows current values. Closing switches back to the
 * screen passed to the constructor.
 */
package org.braretec.questory.client.gui.editor;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Settings screen for editor preferences and configuration.
 * Includes auto-save settings and diagnostics.
 */
public class EditorSettingsScreen extends class_437 {

    private final class_437 parent;
    /**
     * Singleton fetched once per screen. The pause button, the diagnostics and the status panel
     * all read their state from it.
     */
    private final AutoSaveManager autoSaveManager;

    // Buttons
    private class_4185 autoSaveConfigBtn;
    private class_4185 autoSaveHistoryBtn;
    private class_4185 pauseResumeBtn;
    private class_4185 diagnosticsBtn;
    private class_4185 closeBtn;

    public EditorSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Editor Settings"));
        this.parent = parent;
        this.autoSaveManager = AutoSaveManager.getInstance();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_22789 / 2;
        // With spacing 40, the buttons sit at y = 80, 120, 160 and 200. The close button gets an
        // extra 20 and lands at 260, clear of the status panel that starts at 320.
        int startY = 80;
        int btnWidth = 300;
        int btnHeight = 30;
        int spacing = 40;
        int y = startY;

        // Auto-Save Configuration button
        this.autoSaveConfigBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("⚙ Auto-Save Configuration"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new AutoSaveConfigScreen(this));
                    }
                }
        ).method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());

        y += spacing;

        // Auto-Save History button
        this.autoSaveHistoryBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("📜 View Auto-Save History"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new AutoSaveHistoryScreen(this));
                    }
                }
        ).method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());

        y += spacing;

        // Pause/Resume Auto-Save button
        updatePauseResumeButton();
        // The initial label comes from the manager's state when the widget is built, so reopening
        // the screen offers the correct action.
        this.pauseResumeBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470(autoSaveManager.isPaused() ? "▶ Resume Auto-Save" : "⏸ Pause Auto-Save"),
                button -> {
                    if (autoSaveManager.isPaused()) {
                        autoSaveManager.resumeAutoSave();
                    } else {
                        autoSaveManager.pauseAutoSave();
                    }
                    // Relabel after toggling, and read isPaused again below, so both the button
                    // and the chat confirmation reflect the new state rather than the old one.
                    updatePauseResumeButton();

                    // Show confirmation
                    if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                        this.field_22787.field_1724.method_43496(
                                class_2561.method_43470(autoSaveManager.isPaused() ?
                                        "§eAuto-save paused" : "§aAuto-save resumed"));
                    }
                }
        ).method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());

        y += spacing;

        // Performance Diagnostics button
        this.diagnosticsBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("🔍 Performance Diagnostics"),
                button -> showDiagnostics()
        ).method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());

        y += spacing + 20;

        // Close button
        this.closeBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                button -> method_25419()
        ).method_46434(centerX - 60, y, 120, 20).method_46431());
    }

    /**
     * Updates the pause/resume button text based on current state.
     */
    private void updatePauseResumeButton() {
        // pauseResumeBtn stays null until init assigns it, so a call made before then changes
        // nothing.
        if (pauseResumeBtn != null) {
            pauseResumeBtn.method_25355(class_2561.method_43470(
                    autoSaveManager.isPaused() ? "▶ Resume Auto-Save" : "⏸ Pause Auto-Save"
            ));
        }
    }

    /**
     * Shows performance diagnostics in chat.
     */
    private void showDiagnostics() {
        // Diagnostics go to the player's chat, so without a client and player there is nowhere to
        // print and nothing happens.
        if (this.field_22787 == null || this.field_22787.field_1724 == null) {
            return;
        }

        this.field_22787.field_1724.method_43496(class_2561.method_43470("§e=== Editor Diagnostics ==="));
        this.field_22787.field_1724.method_43496(class_2561.method_43470("§f" + autoSaveManager.getDebugInfo()));
        this.field_22787.field_1724.method_43496(class_2561.method_43470("§fRegistered Editors: " + autoSaveManager.getRegisteredCount()));
        this.field_22787.field_1724.method_43496(class_2561.method_43470("§fHistory Entries: " + autoSaveManager.getAutoSaveHistory().size()));
        this.field_22787.field_1724.method_43496(class_2561.method_43470("§fStatus: " + autoSaveManager.getStatusString()));

        // Memory usage
        Runtime runtime = Runtime.getRuntime();
        // Dividing bytes by 1024 twice gives whole megabytes, truncated: 536,870,912 bytes becomes
        // 512.
        long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
        long maxMemory = runtime.maxMemory() / 1024 / 1024;

        this.field_22787.field_1724.method_43496(class_2561.method_43470(
                String.format("§fMemory: %dMB / %dMB", usedMemory, maxMemory)));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);

        // Title
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);

        // Subtitle
        graphics.method_25300(this.field_22793,
                "§7Configure auto-save behavior and view history",
                this.field_22789 / 2, 35, 0xFFAAAAAA);

        // Draw info panels
        int panelWidth = 500;
        int panelHeight = 100;
        int panelX = (this.field_22789 / 2) - (panelWidth / 2);
        int panelY = 320;

        // Background
        graphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xAA000000);

        // Current status
        AutoSaveManager.AutoSaveConfig config = autoSaveManager.getConfig();
        String[] statusLines = {
                "§7=== Current Status ===",
                "§fAuto-Save: " + (config.enabled ? "§aEnabled" : "§cDisabled"),
                "§fInterval: §e" + config.intervalSeconds + "s §7| Max Auto-Saves: §e" + config.maxAutoSaves,
                "§fPurge After: §e" + config.purgeAfterDays + " days",
                "§fRegistered Editors: §e" + autoSaveManager.getRegisteredCount(),
                "§fLast Save: §e" + autoSaveManager.getStatusString()
        };

        // Six lines at 13 pixels each, starting 10 below the panel top, land at y = 330 through
        // 395, inside the 100-pixel panel that ends at 420.
        int lineY = panelY + 10;
        for (String line : statusLines) {
            graphics.method_25300(this.field_22793, line, this.field_22789 / 2, lineY, 0xFFFFFFFF);
            lineY += 13;
        }

        // Widgets are drawn last so the buttons appear over the background, title and panel drawn
        // before them.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        // Returns to the screen given to the constructor rather than dismissing the GUI. If there
        // is no client, nothing happens.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
