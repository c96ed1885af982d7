/*
 * Provides the team-settings tab of the quest editor, kept in private fields that mirror a set of
 * widgets. loadFromQuest copies a quest's TeamQuestSettings (or the defaults) into the fields and
 * the two size text fields, then refreshes labels. Each toggle or cycle callback changes one
 * field, relabels every widget, and asks the editor to save the current tab right away.
 * saveToQuest parses the size text, builds a fresh TeamQuestSettings from the fields and replaces
 * the quest's settings. render and mouseClicked must use the same layout offsets that initWidgets
 * uses.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.team.TeamProgressMode;
import org.braretec.questory.team.TeamQuestSettings;
import org.braretec.questory.team.TeamRewardMode;

/**
 * Team settings tab for quest editor.
 * Configures multi-player team quest behavior.
 */
public class TeamTabPanel extends TabPanel {

    /**
     * Working copy of the settings; the initial values equal the defaults that loadFromQuest
     * applies when a quest has no team settings.
     */
    private boolean teamEnabled = false;
    private TeamProgressMode progressMode = TeamProgressMode.SHARED;
    private TeamRewardMode rewardMode = TeamRewardMode.SHARED;
    private int minTeamSize = 1;
    private int maxTeamSize = 10;
    private boolean requireAllOnline = false;
    private boolean allowSoloCompletion = true;
    
    // Widgets
    private class_4185 teamEnabledBtn;
    private class_4185 progressModeBtn;
    private class_4185 rewardModeBtn;
    private class_342 minSizeField;
    private class_342 maxSizeField;
    private class_4185 requireOnlineBtn;
    private class_4185 allowSoloBtn;

    /**
     * The widgets exist from construction on, so loadFromQuest and updateButtonLabels can be
     * called at any time after this.
     */
    public TeamTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    /**
     * Each widget is placed at a fixed column 180 pixels right of the label column. Rows step down
     * by 30, 40, 40, 30, 30 and 30, so the rows start at y+12, 42, 82, 122, 152, 182 and 212.
     */
    private void initWidgets() {
        int fieldX = x + 12;
        int fieldY = y + 12;
        int labelW = 180;
        int btnW = 120;

        // Enable team toggle
        teamEnabledBtn = class_4185.method_46430(class_2561.method_43470("Team Enabled: No"), b -> {
            teamEnabled = !teamEnabled;
            updateButtonLabels();
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX + labelW, fieldY, btnW, 20).method_46431();

        fieldY += 30;

        // Progress mode
        progressModeBtn = class_4185.method_46430(class_2561.method_43470("Progress: SHARED"), b -> {
            // Cycles SHARED, INDIVIDUAL, COMBINED, PARALLEL, then back to SHARED. Because this is
            // a switch expression with no default, adding a constant to the enum stops compilation
            // until it is placed here.
            progressMode = switch (progressMode) {
                case SHARED -> TeamProgressMode.INDIVIDUAL;
                case INDIVIDUAL -> TeamProgressMode.COMBINED;
                case COMBINED -> TeamProgressMode.PARALLEL;
                case PARALLEL -> TeamProgressMode.SHARED;
            };
            updateButtonLabels();
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX + labelW, fieldY, btnW + 30, 20).method_46431();

        fieldY += 40;

        // Reward mode
        rewardModeBtn = class_4185.method_46430(class_2561.method_43470("Reward: SHARED"), b -> {
            // Cycles SHARED, COMPLETER_ONLY, DISTRIBUTED, ALL_MEMBERS, then back to SHARED.
            rewardMode = switch (rewardMode) {
                case SHARED -> TeamRewardMode.COMPLETER_ONLY;
                case COMPLETER_ONLY -> TeamRewardMode.DISTRIBUTED;
                case DISTRIBUTED -> TeamRewardMode.ALL_MEMBERS;
                case ALL_MEMBERS -> TeamRewardMode.SHARED;
            };
            updateButtonLabels();
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX + labelW, fieldY, btnW + 30, 20).method_46431();

        fieldY += 40;

        // Min team size
        minSizeField = createField(fieldX + labelW, fieldY, 60, "1");
        minSizeField.method_1880(2);
        fieldY += 30;

        // Max team size
        maxSizeField = createField(fieldX + labelW, fieldY, 60, "10");
        maxSizeField.method_1880(2);
        fieldY += 30;

        // Require all online
        requireOnlineBtn = class_4185.method_46430(class_2561.method_43470("Require All Online: No"), b -> {
            requireAllOnline = !requireAllOnline;
            updateButtonLabels();
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX + labelW, fieldY, btnW + 30, 20).method_46431();

        fieldY += 30;

        // Allow solo completion
        allowSoloBtn = class_4185.method_46430(class_2561.method_43470("Allow Solo: Yes"), b -> {
            allowSoloCompletion = !allowSoloCompletion;
            updateButtonLabels();
            editor.saveCurrentTabToQuest();
        }).method_46434(fieldX + labelW, fieldY, btnW + 30, 20).method_46431();
    }

    /**
     * Rebuilds every label from the current fields, so it must run after any field change, or a
     * label shows a stale value.
     */
    private void updateButtonLabels() {
        teamEnabledBtn.method_25355(class_2561.method_43470("Team Enabled: " + (teamEnabled ? "Yes" : "No")));
        progressModeBtn.method_25355(class_2561.method_43470("Progress: " + progressMode.name()));
        rewardModeBtn.method_25355(class_2561.method_43470("Reward: " + rewardMode.name()));
        requireOnlineBtn.method_25355(class_2561.method_43470("Require All Online: " + (requireAllOnline ? "Yes" : "No")));
        allowSoloBtn.method_25355(class_2561.method_43470("Allow Solo: " + (allowSoloCompletion ? "Yes" : "No")));
        
        // Enable/disable dependent fields
        progressModeBtn.field_22763 = teamEnabled;
        rewardModeBtn.field_22763 = teamEnabled;
        minSizeField.method_1888(teamEnabled);
        maxSizeField.method_1888(teamEnabled);
        requireOnlineBtn.field_22763 = teamEnabled;
        allowSoloBtn.field_22763 = teamEnabled;
    }

    @Override
    public void loadFromQuest(Quest quest) {
        TeamQuestSettings settings = quest.getTeamSettings();
        // A quest without team settings is shown with the same defaults as the field initializers.
        // The size text is rewritten in both branches, so leftover text from a previous quest
        // never survives.
        if (settings != null) {
            teamEnabled = settings.isTeamEnabled();
            progressMode = settings.getProgressMode();
            rewardMode = settings.getRewardMode();
            minTeamSize = settings.getMinTeamSize();
            maxTeamSize = settings.getMaxTeamSize();
            requireAllOnline = settings.isRequireAllOnline();
            allowSoloCompletion = settings.isAllowSoloCompletion();

            minSizeField.method_1852(String.valueOf(minTeamSize));
            maxSizeField.method_1852(String.valueOf(maxTeamSize));
        } else {
            // Defaults
            teamEnabled = false;
            progressMode = TeamProgressMode.SHARED;
            rewardMode = TeamRewardMode.SHARED;
            minTeamSize = 1;
            maxTeamSize = 10;
            requireAllOnline = false;
            allowSoloCompletion = true;

            minSizeField.method_1852("1");
            maxSizeField.method_1852("10");
        }

        updateButtonLabels();
    }

    @Override
    public void saveToQuest(Quest quest) {
        // Parse sizes
        try { minTeamSize = Integer.parseInt(minSizeField.method_1882()); } catch (NumberFormatException e) { minTeamSize = 1; }
        try { maxTeamSize = Integer.parseInt(maxSizeField.method_1882()); } catch (NumberFormatException e) { maxTeamSize = 10; }

        // A new settings object is built every time, so the quest never shares an instance with
        // this panel.
        TeamQuestSettings settings = new TeamQuestSettings();
        settings.setTeamEnabled(teamEnabled);
        settings.setProgressMode(progressMode);
        settings.setRewardMode(rewardMode);
        settings.setMinTeamSize(minTeamSize);
        settings.setMaxTeamSize(maxTeamSize);
        settings.setRequireAllOnline(requireAllOnline);
        settings.setAllowSoloCompletion(allowSoloCompletion);

        quest.setTeamSettings(settings);
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Row positions must match initWidgets. For example, progress is at y+42, and 25 plus 15
        // pixels later the reward row is at y+82, the same 40-pixel step used when it was placed.
        int fieldX = x + 12;
        int fieldY = y + 12;
        int labelW = 180;

        // Labels
        g.method_25303(getFont(), "§e§lTeam Quest Settings", fieldX, fieldY - 10, 0xFFFFFF);

        g.method_25303(getFont(), "Enable Team Quest:", fieldX, fieldY, 0xFFFFFF);
        teamEnabledBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 30;

        // When team mode is off, the dependent widgets are not drawn; the hint lines take their
        // place below the toggle, at y+52 and y+64.
        if (teamEnabled) {
            g.method_25303(getFont(), "Progress Mode:", fieldX, fieldY, 0xFFFFFF);
            progressModeBtn.method_25394(g, mouseX, mouseY, partialTick);
            fieldY += 25;

            // Progress mode explanation
            g.method_25303(getFont(), "  §7" + getProgressModeHelp(), fieldX + 4, fieldY, 0x888888);
            fieldY += 15;

            g.method_25303(getFont(), "Reward Mode:", fieldX, fieldY, 0xFFFFFF);
            rewardModeBtn.method_25394(g, mouseX, mouseY, partialTick);
            fieldY += 25;

            // Reward mode explanation
            g.method_25303(getFont(), "  §7" + getRewardModeHelp(), fieldX + 4, fieldY, 0x888888);
            fieldY += 15;

            g.method_25303(getFont(), "Min Team Size:", fieldX, fieldY, 0xFFFFFF);
            minSizeField.method_25394(g, mouseX, mouseY, partialTick);
            fieldY += 30;

            g.method_25303(getFont(), "Max Team Size:", fieldX, fieldY, 0xFFFFFF);
            maxSizeField.method_25394(g, mouseX, mouseY, partialTick);
            fieldY += 30;

            g.method_25303(getFont(), "Require All Members Online:", fieldX, fieldY, 0xFFFFFF);
            requireOnlineBtn.method_25394(g, mouseX, mouseY, partialTick);
            fieldY += 30;

            g.method_25303(getFont(), "Allow Solo Completion:", fieldX, fieldY, 0xFFFFFF);
            allowSoloBtn.method_25394(g, mouseX, mouseY, partialTick);
        } else {
            g.method_25303(getFont(), "§7Enable team settings to configure", fieldX, fieldY + 10, 0x888888);
            g.method_25303(getFont(), "§7team-specific quest behavior.", fieldX, fieldY + 22, 0x888888);
        }
    }

    /**
     * Returns the description for the mode currently selected, so it changes as soon as the cycle
     * callback updates progressMode.
     */
    private String getProgressModeHelp() {
        return switch (progressMode) {
            case SHARED -> "All members share progress";
            case INDIVIDUAL -> "Each tracks own progress";
            case COMBINED -> "Sum of all contributions";
            case PARALLEL -> "All must complete individually";
        };
    }

    /**
     * Same mapping as above for the reward cycle.
     */
    private String getRewardModeHelp() {
        return switch (rewardMode) {
            case SHARED -> "All online members get rewards";
            case COMPLETER_ONLY -> "Only completer gets rewards";
            case DISTRIBUTED -> "Rewards split among all";
            case ALL_MEMBERS -> "All members (including offline)";
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the five toggle and cycle widgets are tried here, in order, and the first that
        // reports the click handled ends the search; the size text fields are left to the
        // superclass.
        if (teamEnabledBtn.method_25402(mouseX, mouseY, button)) return true;
        if (progressModeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (rewardModeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (requireOnlineBtn.method_25402(mouseX, mouseY, button)) return true;
        if (allowSoloBtn.method_25402(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
