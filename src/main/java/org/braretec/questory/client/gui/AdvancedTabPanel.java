/*
 * Editor tab for a quest's behaviour, visibility, progression, display and notification settings.
 * Toggle and cycle buttons keep their value in a field here, relabel themselves and ask the editor
 * to save the current tab right away. loadFromQuest copies a quest into these fields and widgets,
 * and saveToQuest writes them back, parsing the numeric text fields. Widget positions are
 * recomputed from the panel's x and y before every draw and click, so render and
 * updateFieldPositions must walk the same vertical steps.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.quest.Quest;

public class AdvancedTabPanel extends TabPanel {

    private class_4185 optionalBtn;
    private class_4185 canRepeatBtn;
    private class_4185 ignoreRewardBlockingBtn;
    private boolean optional = false;
    /**
     * One of "default", "true" or "false", written to the quest unchanged.
     */
    private String canRepeat = "default";
    private boolean ignoreRewardBlocking = false;

    private class_4185 hideUntilDepsVisibleBtn;
    private class_4185 hideUntilDepsCompleteBtn;
    private class_4185 invisibleUntilCompletedBtn;
    private class_4185 hideLockIconBtn;
    /**
     * Kept as booleans here but stored on the quest as strings; loadFromQuest and saveToQuest
     * convert between the two.
     */
    private boolean hideUntilDepsVisible = false;
    private boolean hideUntilDepsComplete = false;
    private boolean invisibleUntilCompleted = false;
    private boolean hideLockIcon = false;

    private class_342 minRequiredDepsField;
    private class_342 maxCompletableDepsField;
    private class_4185 progressionModeBtn;
    /**
     * One of "default", "linear" or "flexible", written to the quest unchanged.
     */
    private String progressionMode = "default";

    private class_342 minWidthField;
    private class_4185 hideDependentLinesBtn;
    private boolean hideDependentLines = false;

    private class_4185 disableToastBtn;
    private boolean disableToast = false;

    private class_342 subtitleField;

    public AdvancedTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        // loadFromQuest, render and mouseClicked all dereference the widgets, so they are built
        // here in the constructor.
        initWidgets();
    }

    private void initWidgets() {
        // Positions set here are only starting values, because updateFieldPositions overwrites x
        // and y before each render and click. Widths are 120, 160 or 200 to fit each label.
        int fieldX = x + 160;
        int fieldY = y + 32;
        int btnW = 120;

        optionalBtn = class_4185.method_46430(class_2561.method_43470("Optional: No"), b -> {
            optional = !optional;
            optionalBtn.method_25355(class_2561.method_43470("Optional: " + (optional ? "Yes" : "No")));
            // Every toggle and cycle button follows the same steps: flip its field, rebuild its
            // own label from that field, then ask the editor to save the current tab.
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW, 18).method_46431();
        fieldY += 22;

        canRepeatBtn = class_4185.method_46430(class_2561.method_43470("Can Repeat: Default"), b -> {
            // Cycles default -> true -> false -> default, and any other value also falls back to
            // default.
            canRepeat = switch (canRepeat) {
                case "default" -> "true";
                case "true" -> "false";
                default -> "default";
            };
            // The label shows "default" as Default, "true" as Yes and any other value as No.
            canRepeatBtn.method_25355(class_2561.method_43470("Can Repeat: " + (canRepeat.equals("default") ? "Default" : canRepeat.equals("true") ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 40, 18).method_46431();
        fieldY += 22;

        ignoreRewardBlockingBtn = class_4185.method_46430(class_2561.method_43470("Ignore Reward Blocking: No"), b -> {
            ignoreRewardBlocking = !ignoreRewardBlocking;
            ignoreRewardBlockingBtn.method_25355(class_2561.method_43470("Ignore Reward Blocking: " + (ignoreRewardBlocking ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 80, 18).method_46431();
        fieldY += 40;

        hideUntilDepsVisibleBtn = class_4185.method_46430(class_2561.method_43470("Hide Until Deps Visible: No"), b -> {
            hideUntilDepsVisible = !hideUntilDepsVisible;
            hideUntilDepsVisibleBtn.method_25355(class_2561.method_43470("Hide Until Deps Visible: " + (hideUntilDepsVisible ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 80, 18).method_46431();
        fieldY += 22;

        hideUntilDepsCompleteBtn = class_4185.method_46430(class_2561.method_43470("Hide Until Deps Complete: No"), b -> {
            hideUntilDepsComplete = !hideUntilDepsComplete;
            hideUntilDepsCompleteBtn.method_25355(class_2561.method_43470("Hide Until Deps Complete: " + (hideUntilDepsComplete ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 80, 18).method_46431();
        fieldY += 22;

        invisibleUntilCompletedBtn = class_4185.method_46430(class_2561.method_43470("Invisible Until Completed: No"), b -> {
            invisibleUntilCompleted = !invisibleUntilCompleted;
            invisibleUntilCompletedBtn.method_25355(class_2561.method_43470("Invisible Until Completed: " + (invisibleUntilCompleted ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 80, 18).method_46431();
        fieldY += 22;

        hideLockIconBtn = class_4185.method_46430(class_2561.method_43470("Hide Lock Icon: No"), b -> {
            hideLockIcon = !hideLockIcon;
            hideLockIconBtn.method_25355(class_2561.method_43470("Hide Lock Icon: " + (hideLockIcon ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 40, 18).method_46431();
        fieldY += 40;

        // Numeric fields start at "0" and are read back as integers in saveToQuest.
        minRequiredDepsField = createField(fieldX, fieldY, 80, "0");
        fieldY += 26;
        maxCompletableDepsField = createField(fieldX, fieldY, 80, "0");
        fieldY += 26;

        progressionModeBtn = class_4185.method_46430(class_2561.method_43470("Progression: Default"), b -> {
            // Cycles default -> linear -> flexible -> default, and unrecognised values restart at
            // default.
            progressionMode = switch (progressionMode) {
                case "default" -> "linear";
                case "linear" -> "flexible";
                default -> "default";
            };
            // Non-default modes are shown with the first letter capitalised, for example "linear"
            // becomes "Linear".
            String display = progressionMode.equals("default") ? "Default" :
                    Character.toUpperCase(progressionMode.charAt(0)) + progressionMode.substring(1);
            progressionModeBtn.method_25355(class_2561.method_43470("Progression: " + display));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 40, 18).method_46431();
        fieldY += 40;

        minWidthField = createField(fieldX, fieldY, 80, "0");
        fieldY += 26;

        hideDependentLinesBtn = class_4185.method_46430(class_2561.method_43470("Hide Dependent Lines: No"), b -> {
            hideDependentLines = !hideDependentLines;
            hideDependentLinesBtn.method_25355(class_2561.method_43470("Hide Dependent Lines: " + (hideDependentLines ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 80, 18).method_46431();
        fieldY += 40;

        disableToastBtn = class_4185.method_46430(class_2561.method_43470("Disable Toast: No"), b -> {
            disableToast = !disableToast;
            disableToastBtn.method_25355(class_2561.method_43470("Disable Toast: " + (disableToast ? "Yes" : "No")));
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX, fieldY, btnW + 40, 18).method_46431();
        fieldY += 26;

        subtitleField = createField(fieldX, fieldY, 200, "");
    }

    @Override
    public void loadFromQuest(Quest quest) {
        // Each value is copied into its field and the matching label is rebuilt with the same
        // wording the click handlers use, so loading and toggling show identical text.
        optional = quest.isOptional();
        optionalBtn.method_25355(class_2561.method_43470("Optional: " + (optional ? "Yes" : "No")));

        // Any canRepeat string is kept as it is. One that is neither "default" nor "true" shows as
        // No but is saved back unchanged.
        canRepeat = quest.getCanRepeat();
        canRepeatBtn.method_25355(class_2561.method_43470("Can Repeat: " + (canRepeat.equals("default") ? "Default" : canRepeat.equals("true") ? "Yes" : "No")));

        ignoreRewardBlocking = quest.isIgnoreRewardBlocking();
        ignoreRewardBlockingBtn.method_25355(class_2561.method_43470("Ignore Reward Blocking: " + (ignoreRewardBlocking ? "Yes" : "No")));

        // Only the exact string "true" turns these on. Because saveToQuest writes only "true" or
        // "default", a stored value such as "false" becomes "default" after the next save.
        hideUntilDepsVisible = "true".equals(quest.getHideUntilDepsVisible());
        hideUntilDepsVisibleBtn.method_25355(class_2561.method_43470("Hide Until Deps Visible: " + (hideUntilDepsVisible ? "Yes" : "No")));

        hideUntilDepsComplete = "true".equals(quest.getHideUntilDepsComplete());
        hideUntilDepsCompleteBtn.method_25355(class_2561.method_43470("Hide Until Deps Complete: " + (hideUntilDepsComplete ? "Yes" : "No")));

        invisibleUntilCompleted = quest.isInvisibleUntilCompleted();
        invisibleUntilCompletedBtn.method_25355(class_2561.method_43470("Invisible Until Completed: " + (invisibleUntilCompleted ? "Yes" : "No")));

        hideLockIcon = quest.isHideLockIcon();
        hideLockIconBtn.method_25355(class_2561.method_43470("Hide Lock Icon: " + (hideLockIcon ? "Yes" : "No")));

        // Numbers are shown as decimal text so saveToQuest can parse them back.
        minRequiredDepsField.method_1852(String.valueOf(quest.getMinRequiredDependencies()));
        maxCompletableDepsField.method_1852(String.valueOf(quest.getMaxCompletableDeps()));

        progressionMode = quest.getProgressionMode();
        String pmDisplay = progressionMode.equals("default") ? "Default" :
                Character.toUpperCase(progressionMode.charAt(0)) + progressionMode.substring(1);
        progressionModeBtn.method_25355(class_2561.method_43470("Progression: " + pmDisplay));

        minWidthField.method_1852(String.valueOf(quest.getMinWidth()));

        hideDependentLines = quest.isHideDependentLines();
        hideDependentLinesBtn.method_25355(class_2561.method_43470("Hide Dependent Lines: " + (hideDependentLines ? "Yes" : "No")));

        disableToast = quest.isDisableToast();
        disableToastBtn.method_25355(class_2561.method_43470("Disable Toast: " + (disableToast ? "Yes" : "No")));

        // A null subtitle shows as an empty field, and saving afterwards writes an empty string
        // rather than null.
        subtitleField.method_1852(quest.getSubtitle() != null ? quest.getSubtitle() : "");
    }

    @Override
    public void saveToQuest(Quest quest) {
        quest.setOptional(optional);
        quest.setCanRepeat(canRepeat);
        quest.setIgnoreRewardBlocking(ignoreRewardBlocking);
        // The booleans go back to the quest's string form: on becomes "true" and off becomes
        // "default".
        quest.setHideUntilDepsVisible(hideUntilDepsVisible ? "true" : "default");
        quest.setHideUntilDepsComplete(hideUntilDepsComplete ? "true" : "default");
        quest.setInvisibleUntilCompleted(invisibleUntilCompleted);
        quest.setHideLockIcon(hideLockIcon);
        // Each numeric field is trimmed and then parsed, so " 3 " gives 3. Empty or non-numeric
        // text throws, the exception is dropped and the quest keeps its previous value for that
        // one setting, while the remaining setters still run.
        try {
            quest.setMinRequiredDependencies(Integer.parseInt(minRequiredDepsField.method_1882().trim()));
        } catch (Exception ignored) {}
        try {
            quest.setMaxCompletableDeps(Integer.parseInt(maxCompletableDepsField.method_1882().trim()));
        } catch (Exception ignored) {}
        quest.setProgressionMode(progressionMode);
        try {
            quest.setMinWidth(Integer.parseInt(minWidthField.method_1882().trim()));
        } catch (Exception ignored) {}
        quest.setHideDependentLines(hideDependentLines);
        quest.setDisableToast(disableToast);
        // The trimmed subtitle is stored even when it is empty.
        quest.setSubtitle(subtitleField.method_1882().trim());
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Widgets are moved before drawing so they follow the panel if its x or y has changed.
        updateFieldPositions();
        int labelX = x + 12;
        int fieldX = x + 160;
        // fieldY here only places labels and headers; widget y comes from updateFieldPositions.
        // Both must use the same steps: 20 after a header, 22 between toggles, 26 after a text
        // field or the toast button, and 28 before the next header.
        int fieldY = y + 12;

        // Clips everything drawn to the panel rectangle, so rows below its height are cut off. The
        // matching call at the end removes the clip and must stay paired with this one.
        g.method_44379(x, y, x + w, y + h);

        // The § code makes the header bold. Headers use the ARGB colour 0xFFFFFFAA, while plain
        // labels are opaque white.
        g.method_25303(getFont(), "§lQuest Behavior", labelX, fieldY, 0xFFFFFFAA);
        fieldY += 20;
        optionalBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 22;
        canRepeatBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 22;
        ignoreRewardBlockingBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 28;

        g.method_25303(getFont(), "§lVisibility & Unlocking", labelX, fieldY, 0xFFFFFFAA);
        fieldY += 20;
        hideUntilDepsVisibleBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 22;
        hideUntilDepsCompleteBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 22;
        invisibleUntilCompletedBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 22;
        hideLockIconBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 28;

        g.method_25303(getFont(), "§lProgression Control", labelX, fieldY, 0xFFFFFFAA);
        fieldY += 20;
        // Each label shares the row y of the widget beside it; for example, Min Required Deps is
        // drawn at y + 238, the same y as its field.
        g.method_25303(getFont(), "Min Required Deps:", labelX, fieldY, 0xFFFFFFFF);
        minRequiredDepsField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;
        g.method_25303(getFont(), "Max Completable Deps:", labelX, fieldY, 0xFFFFFFFF);
        maxCompletableDepsField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;
        g.method_25303(getFont(), "Progression Mode:", labelX, fieldY, 0xFFFFFFFF);
        progressionModeBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 28;

        g.method_25303(getFont(), "§lDisplay", labelX, fieldY, 0xFFFFFFAA);
        fieldY += 20;
        g.method_25303(getFont(), "Min Width:", labelX, fieldY, 0xFFFFFFFF);
        minWidthField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;
        hideDependentLinesBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 28;

        g.method_25303(getFont(), "§lNotifications", labelX, fieldY, 0xFFFFFFAA);
        fieldY += 20;
        disableToastBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;
        g.method_25303(getFont(), "Subtitle:", labelX, fieldY, 0xFFFFFFFF);
        subtitleField.method_25394(g, mouseX, mouseY, partialTick);

        g.method_44380();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Positions are refreshed first so hit tests use the same places as the last draw.
        updateFieldPositions();
        // Only the ten buttons are tested, top to bottom, and the first that accepts the click
        // consumes it. Clicks on the text fields, or anywhere else, are passed on to TabPanel.
        if (optionalBtn.method_25402(mouseX, mouseY, button)) return true;
        if (canRepeatBtn.method_25402(mouseX, mouseY, button)) return true;
        if (ignoreRewardBlockingBtn.method_25402(mouseX, mouseY, button)) return true;
        if (hideUntilDepsVisibleBtn.method_25402(mouseX, mouseY, button)) return true;
        if (hideUntilDepsCompleteBtn.method_25402(mouseX, mouseY, button)) return true;
        if (invisibleUntilCompletedBtn.method_25402(mouseX, mouseY, button)) return true;
        if (hideLockIconBtn.method_25402(mouseX, mouseY, button)) return true;
        if (progressionModeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (hideDependentLinesBtn.method_25402(mouseX, mouseY, button)) return true;
        if (disableToastBtn.method_25402(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Recomputes every widget's x and y from the panel origin. With the panel at y, the rows land
     * at: optional y+32, can repeat y+54, ignore reward blocking y+76, the four visibility toggles
     * y+124 to y+190, min and max deps y+238 and y+264, progression y+290, min width y+338,
     * dependent lines y+364, toast y+412 and subtitle y+438.
     */
    private void updateFieldPositions() {
        int fieldX = x + 160;
        int fieldY = y + 12;
        fieldY += 20;
        optionalBtn.method_46421(fieldX);
        optionalBtn.method_46419(fieldY);
        fieldY += 22;
        canRepeatBtn.method_46421(fieldX);
        canRepeatBtn.method_46419(fieldY);
        fieldY += 22;
        ignoreRewardBlockingBtn.method_46421(fieldX);
        ignoreRewardBlockingBtn.method_46419(fieldY);
        fieldY += 28;

        // This 20, and each one like it below, skips the header row that render draws at this
        // point.
        fieldY += 20;
        hideUntilDepsVisibleBtn.method_46421(fieldX);
        hideUntilDepsVisibleBtn.method_46419(fieldY);
        fieldY += 22;
        hideUntilDepsCompleteBtn.method_46421(fieldX);
        hideUntilDepsCompleteBtn.method_46419(fieldY);
        fieldY += 22;
        invisibleUntilCompletedBtn.method_46421(fieldX);
        invisibleUntilCompletedBtn.method_46419(fieldY);
        fieldY += 22;
        hideLockIconBtn.method_46421(fieldX);
        hideLockIconBtn.method_46419(fieldY);
        fieldY += 28;

        fieldY += 20;
        minRequiredDepsField.method_46421(fieldX);
        minRequiredDepsField.method_46419(fieldY);
        fieldY += 26;
        maxCompletableDepsField.method_46421(fieldX);
        maxCompletableDepsField.method_46419(fieldY);
        fieldY += 26;
        progressionModeBtn.method_46421(fieldX);
        progressionModeBtn.method_46419(fieldY);
        fieldY += 28;

        fieldY += 20;
        minWidthField.method_46421(fieldX);
        minWidthField.method_46419(fieldY);
        fieldY += 26;
        hideDependentLinesBtn.method_46421(fieldX);
        hideDependentLinesBtn.method_46419(fieldY);
        fieldY += 28;

        fieldY += 20;
        disableToastBtn.method_46421(fieldX);
        disableToastBtn.method_46419(fieldY);
        fieldY += 26;
        subtitleField.method_46421(fieldX);
        subtitleField.method_46419(fieldY);
    }
}
