/*
 * Lets the user edit the auto-save settings held by the AutoSaveManager singleton, and hands them
 * to the manager only when Save is pressed. The constructor takes a working config from the
 * manager through copy(). The three toggle buttons flip booleans on that working config directly.
 * The three digit-only text fields are parsed and written into it only by save(), which validates
 * them, calls updateConfig, reports the outcome as a chat message and returns to the parent
 * screen. Cancel returns to the parent without calling updateConfig, and Reset Defaults rewrites
 * the working config and widgets but hands nothing to the manager.
 */
package org.braretec.questory.client.gui.editor;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * GUI for configuring auto-save settings
 */
public class AutoSaveConfigScreen extends class_437 {
    /**
     * Screen restored by method_25419, whether the user leaves through Save or through Cancel.
     */
    private final class_437 parent;
    private final AutoSaveManager autoSaveManager;

    // UI Components
    private class_342 intervalField;
    private class_342 maxAutoSavesField;
    private class_342 purgeDaysField;
    private class_4185 enabledToggleBtn;
    private class_4185 focusLossToggleBtn;
    private class_4185 entitySwitchToggleBtn;
    private class_4185 saveBtn;
    private class_4185 cancelBtn;
    private class_4185 resetBtn;

    // State
    private AutoSaveManager.AutoSaveConfig workingConfig;

    /**
     * The manager is looked up once here, and workingConfig is the object every toggle and save()
     * edit; this screen passes changes to the manager only through updateConfig in save().
     */
    public AutoSaveConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Auto-Save Configuration"));
        this.parent = parent;
        this.autoSaveManager = AutoSaveManager.getInstance();
        this.workingConfig = autoSaveManager.getConfig().copy();
    }

    /**
     * Builds one centered column 200 wide, stepping y by 35 per row. The toggle sits at 60,
     * interval at 95, max at 130, purge at 165 and focus-loss at 200; then a step of 25 puts
     * entity-switch at 225 and a step of 55 puts the bottom row at 280.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_22789 / 2;
        int startY = 60;
        int fieldWidth = 200;
        int spacing = 35;
        int y = startY;

        // Enable/Disable toggle
        this.enabledToggleBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Auto-Save: " + (workingConfig.enabled ? "§aEnabled" : "§cDisabled")),
                        b -> {
                            // The lambda edits workingConfig and rebuilds the label from the new
                            // value, so text and state stay in step; resetDefaults writes these
                            // same label strings by hand.
                            workingConfig.enabled = !workingConfig.enabled;
                            b.method_25355(class_2561.method_43470("Auto-Save: " + (workingConfig.enabled ? "§aEnabled" : "§cDisabled")));
                        }
                )
                .method_46434(centerX - fieldWidth / 2, y, fieldWidth, 20)
                .method_46431()
        );
        y += spacing;

        // Interval setting
        this.intervalField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2, y, fieldWidth, 20,
                class_2561.method_43470("Interval")
        );
        this.intervalField.method_1852(String.valueOf(workingConfig.intervalSeconds));
        this.intervalField.method_47404(class_2561.method_43470("Seconds between auto-saves (min: 5)"));
        // The pattern \d* also matches the empty string, so the field can be cleared; save() then
        // shows the invalid-number message because parseInt rejects empty input. Minus signs
        // cannot be typed, so range checks are left to save().
        this.intervalField.method_1890(s -> s.matches("\\d*"));
        this.method_37063(intervalField);
        y += spacing;

        // Max auto-saves setting
        this.maxAutoSavesField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2, y, fieldWidth, 20,
                class_2561.method_43470("Max Auto-Saves")
        );
        this.maxAutoSavesField.method_1852(String.valueOf(workingConfig.maxAutoSaves));
        this.maxAutoSavesField.method_47404(class_2561.method_43470("Max auto-save entries per entity"));
        this.maxAutoSavesField.method_1890(s -> s.matches("\\d*"));
        this.method_37063(maxAutoSavesField);
        y += spacing;

        // Purge days setting
        this.purgeDaysField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2, y, fieldWidth, 20,
                class_2561.method_43470("Purge Days")
        );
        this.purgeDaysField.method_1852(String.valueOf(workingConfig.purgeAfterDays));
        this.purgeDaysField.method_47404(class_2561.method_43470("Delete auto-saves older than (days)"));
        this.purgeDaysField.method_1890(s -> s.matches("\\d*"));
        this.method_37063(purgeDaysField);
        y += spacing;

        // Save on focus loss toggle
        this.focusLossToggleBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Save on Focus Loss: " + (workingConfig.saveOnFocusLoss ? "§aYes" : "§7No")),
                        b -> {
                            workingConfig.saveOnFocusLoss = !workingConfig.saveOnFocusLoss;
                            b.method_25355(class_2561.method_43470("Save on Focus Loss: " + (workingConfig.saveOnFocusLoss ? "§aYes" : "§7No")));
                        }
                )
                .method_46434(centerX - fieldWidth / 2, y, fieldWidth, 20)
                .method_46431()
        );
        // A step of only 25 puts the two trailing toggles closer together: focus-loss at 200 puts
        // entity-switch at 225.
        y += spacing - 10;

        // Save on entity switch toggle
        this.entitySwitchToggleBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Save on Entity Switch: " + (workingConfig.saveOnEntitySwitch ? "§aYes" : "§7No")),
                        b -> {
                            workingConfig.saveOnEntitySwitch = !workingConfig.saveOnEntitySwitch;
                            b.method_25355(class_2561.method_43470("Save on Entity Switch: " + (workingConfig.saveOnEntitySwitch ? "§aYes" : "§7No")));
                        }
                )
                .method_46434(centerX - fieldWidth / 2, y, fieldWidth, 20)
                .method_46431()
        );
        // A gap of 55 places the button row at y 280, clear of the last toggle.
        y += spacing + 20;

        // Bottom row - Save, Reset, Cancel
        int buttonWidth = 90;
        int buttonSpacing = 10;
        // 3 × 90 + 2 × 10 = 290, so bx = centerX - 145 and the buttons start at bx, bx + 100 and
        // bx + 200, centering the row.
        int totalButtonWidth = buttonWidth * 3 + buttonSpacing * 2;
        int bx = centerX - totalButtonWidth / 2;

        this.saveBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Save"),
                        b -> save()
                )
                .method_46434(bx, y, buttonWidth, 20)
                .method_46431()
        );

        this.resetBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Reset Defaults"),
                        b -> resetDefaults()
                )
                .method_46434(bx + buttonWidth + buttonSpacing, y, buttonWidth, 20)
                .method_46431()
        );

        // Cancel only returns to the parent; toggles already flipped on workingConfig are not
        // passed to the manager.
        this.cancelBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Cancel"),
                        b -> method_25419()
                )
                .method_46434(bx + (buttonWidth + buttonSpacing) * 2, y, buttonWidth, 20)
                .method_46431()
        );
        y += spacing + 10;
    }

    /**
     * Parses all three fields before checking any, so one empty or out-of-int-range field (e.g.
     * "99999999999") lands in the NumberFormatException branch and nothing is applied. Checks then
     * run in order: interval ≥ 5, max ≥ 1, purge ≥ 1. The first failure posts a red chat message
     * and returns with the screen still open; for example, interval "3" stops at the first check
     * even if the other fields are 0.
     */
    private void save() {
        try {
            int newInterval = Integer.parseInt(intervalField.method_1882());
            int newMaxAutoSaves = Integer.parseInt(maxAutoSavesField.method_1882());
            int newPurgeDays = Integer.parseInt(purgeDaysField.method_1882());

            if (newInterval < 5) {
                // The message needs both field_22787 and its field_1724 to be non-null; if either
                // is missing, the save still aborts, just without feedback.
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_43496(class_2561.method_43470("§cInterval must be at least 5 seconds"));
                }
                return;
            }

            if (newMaxAutoSaves < 1) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_43496(class_2561.method_43470("§cMax auto-saves must be at least 1"));
                }
                return;
            }

            if (newPurgeDays < 1) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_43496(class_2561.method_43470("§cPurge days must be at least 1"));
                }
                return;
            }

            // Numbers are written only after all three pass, so a rejected save leaves the numeric
            // values in workingConfig untouched, while toggles already flipped stay flipped.
            workingConfig.intervalSeconds = newInterval;
            workingConfig.maxAutoSaves = newMaxAutoSaves;
            workingConfig.purgeAfterDays = newPurgeDays;

            // Hands over the same object the toggle lambdas have been editing, so their flipped
            // booleans are included.
            autoSaveManager.updateConfig(workingConfig);

            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_43496(class_2561.method_43470("§aAuto-save configuration saved"));
            }

            // Closing only on success keeps the entered values visible for correction after any
            // error.
            method_25419();

        } catch (NumberFormatException e) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_43496(class_2561.method_43470("§cInvalid number format"));
            }
        }
    }

    /**
     * Changes only workingConfig and the widgets: enabled, 30 s, 5 saves, 7 days, focus-loss off,
     * entity-switch on. These take effect only if Save is pressed afterwards, and Cancel leaves
     * them unapplied.
     */
    private void resetDefaults() {
        workingConfig.enabled = true;
        workingConfig.intervalSeconds = 30;
        workingConfig.maxAutoSaves = 5;
        workingConfig.purgeAfterDays = 7;
        workingConfig.saveOnFocusLoss = false;
        workingConfig.saveOnEntitySwitch = true;

        // Update UI
        enabledToggleBtn.method_25355(class_2561.method_43470("Auto-Save: §aEnabled"));
        intervalField.method_1852("30");
        maxAutoSavesField.method_1852("5");
        purgeDaysField.method_1852("7");
        focusLossToggleBtn.method_25355(class_2561.method_43470("Save on Focus Loss: §7No"));
        entitySwitchToggleBtn.method_25355(class_2561.method_43470("Save on Entity Switch: §aYes"));
    }

    /**
     * Draws the background, title, four labels, a fixed info panel and the manager's status, then
     * calls the superclass last so the widgets registered in method_25426 are drawn after the
     * custom text.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        // Title
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);

        // Labels
        int labelX = this.field_22789 / 2 - 100;
        // Each label y is 7 above its widget row (60, 95, 130, 165) and is typed in rather than
        // taken from method_25426, so moving a row there means moving its label here.
        g.method_25303(this.field_22793, "Enable/Disable:", labelX, 53, 0xFFAAAAAA);

        g.method_25303(this.field_22793, "Interval (seconds):", labelX, 88, 0xFFAAAAAA);

        g.method_25303(this.field_22793, "Max Auto-Saves:", labelX, 123, 0xFFAAAAAA);

        g.method_25303(this.field_22793, "Purge After (days):", labelX, 158, 0xFFAAAAAA);

        // Info panel
        int infoY = 310;
        int infoWidth = 450;
        int infoX = this.field_22789 / 2 - infoWidth / 2;
        // The panel spans y 310 to 400 whatever the screen height; seven lines at 11 px starting
        // from 318 put the last one at 384, inside the box.
        g.method_25294(infoX, infoY, infoX + infoWidth, infoY + 90, 0xAA000000);

        String[] infoLines = {
                "§7Auto-Save Configuration",
                "§fInterval: How often editors auto-save (min: 5s)",
                "§fMax Auto-Saves: Number of auto-save entries per entity",
                "§fPurge Days: Delete auto-saves older than this many days",
                "§fFocus Loss: Save when editor loses focus (experimental)",
                "§fEntity Switch: Save when switching between entities (recommended)",
                "§fChanges apply immediately to all open editors"
        };

        int lineY = infoY + 8;
        for (String line : infoLines) {
            g.method_25303(this.field_22793, line, infoX + 8, lineY, 0xFFFFFFFF);
            lineY += 11;
        }

        // Current status
        String status = autoSaveManager.getStatusString();
        // The status string is fetched from the manager on every frame and drawn 30 px above the
        // bottom edge.
        g.method_25300(this.field_22793,
                "§7Current Status: §f" + status,
                this.field_22789 / 2, this.field_22790 - 30, 0xFFFFFFFF);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Used by Cancel and by save() after success; the parent is shown only when field_22787 is
     * non-null.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
