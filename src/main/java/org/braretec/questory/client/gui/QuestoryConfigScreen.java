/*
 * Builds a tabbed settings screen. It copies client settings from ClientConfig and shared settings
 * from the QuestoryConfig singleton into its own fields, and lets the user change those copies
 * with toggle buttons, cycle buttons, snapped sliders and text boxes until Save writes them back.
 * Each tab switch or reset re-runs method_25426, which rebuilds the scrollable tab bar, the bottom
 * buttons and only the current tab's widgets from the fields, so the fields, not the widgets, hold
 * the edited state. Server-side settings depend on canEditServer: without permission their
 * controls are disabled or replaced by a notice, and saveAllConfig skips them. The HUD tab
 * previews edits by swapping them into ClientConfig around one overlay render, and lets the user
 * drag the preview to set the offsets.
 */
package org.braretec.questory.client.gui;

import dev.architectury.platform.Platform;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientConfig;
import org.braretec.questory.client.ClientRuntimeConfig;
import org.braretec.questory.client.gui.editor.AutoSaveManager;
import org.braretec.questory.config.QuestoryConfig;

/**
 * Unified configuration screen for Questory.
 * Provides tabs for HUD, Notifications, Display, General, Server, Environment, Teams, Daily and Scripting settings.
 */
public class QuestoryConfigScreen extends class_437 {
    /**
     * Screen passed to field_22787.method_1507 by Save, Cancel and method_25419, so every way out
     * of this screen hands over the same screen it was opened from.
     */
    private final class_437 parent;
    
    // Tab management
    private enum ConfigTab {
        /**
         * Declaration order matters: method_25426 creates tab buttons in values() order,
         * reflowTabs pairs tabButtons with values() by the same index, and centerOnCurrentTab uses
         * ordinal() as the slot number. Each added constant widens the bar by one 84 px slot (80
         * wide plus a 4 px gap), so with nine tabs the bar is 9 × 84 − 4 = 752 px.
         */
        HUD("HUD"),
        NOTIFICATIONS("Notifications"),
        DISPLAY("Display"),
        GENERAL("General"),
        SERVER("Server"),
        ENVIRONMENT("Environment"),
        TEAMS("Teams"),
        DAILY("Daily"),
        SCRIPTING("Scripting");
        /**
         * Plain text for the tab button; reflowTabs wraps the current tab's label in » and «
         * markers and rebuilds it from this value on every reflow.
         */
        final String label;
        ConfigTab(String label) {
            this.label = label;
        }
    }

    // Slider for a double value, snapped to a fixed step
    private static class DoubleSlider extends class_357 {
        /**
         * The slider keeps only a 0..1 fraction in field_22753. min and max map it to a value as
         * min + fraction × (max − min), and step is the grid, counted from min, that both
         * setDouble and method_25344 snap to.
         */
        private final double min;
        private final double max;
        private final double step;
        private final String prefix;
        private final DoubleConsumer onChange;

        /**
         * Passes an empty label and a fraction of 0.0 to the base, then fixes range and step and
         * calls setDouble so the knob and label reflect initial. For a positive step, max is
         * raised to at least min + step, so max − min is positive and the fraction division has a
         * non-zero divisor. A step of zero or less is stored as 0.1.
         */
        public DoubleSlider(int x, int y, int w, int h, String prefix, double min, double max, double step,
                            double initial, DoubleConsumer onChange) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.prefix = prefix;
            this.min = min;
            this.max = Math.max(min + step, max);
            this.step = step <= 0.0 ? 0.1 : step;
            this.onChange = onChange;
            // Must come after every assignment above, because setDouble reads min, max and step
            // and then refreshes the label.
            setDouble(initial);
        }

        private void setDouble(double v) {
            // Clamps, then rounds to the nearest grid point. Example with the Max Look Distance
            // slider (1.0..64.0, step 0.5): 5.2 stays in range, (5.2 − 1.0) / 0.5 = 8.4 rounds to
            // 8, so snapped = 5.0 and the fraction becomes 4.0 / 63.0 ≈ 0.063. A value of 70 is
            // first clamped to 64.0, giving fraction 1.0. Like setInt, this never calls onChange,
            // so building a slider leaves the bound field as it was.
            v = Math.max(min, Math.min(max, v));
            double snapped = min + Math.round((v - min) / step) * step;
            this.field_22753 = (snapped - min) / (max - min);
            method_25346();
        }

        private double getDouble() {
            // Returns the unsnapped value for the current fraction. After method_25344 has stored
            // the snapped fraction back, the result is the snapped value.
            return min + this.field_22753 * (max - min);
        }

        @Override
        protected void method_25346() {
            // Locale.ROOT fixes the decimal separator to a dot on every system. A step finer than
            // 0.1 would still be applied but would show rounded to one decimal.
            method_25355(class_2561.method_43470(prefix + String.format(Locale.ROOT, "%.1f", getDouble())));
        }

        @Override
        protected void method_25344() {
            // Snaps the current fraction to the step grid and stores the snapped fraction back, so
            // the knob, getDouble and the label agree, and then reports the snapped value. Example
            // on 1.0..64.0 with step 0.5: fraction 0.3 gives raw 19.9, and 18.9 / 0.5 = 37.8
            // rounds to 38, so the snapped value is 20.0. When onChange is null, nothing is
            // reported.
            double raw = getDouble();
            double snapped = min + Math.round((raw - min) / step) * step;
            this.field_22753 = (snapped - min) / (max - min);
            if (onChange != null) onChange.accept(snapped);
        }
    }

    // Slider for an int value, snapped to a fixed step
    private static class IntSlider extends class_357 {
        /**
         * Same fraction scheme as DoubleSlider, but with integer values. Snapping here floors
         * instead of rounding, because (v − min) / step * step uses integer division.
         */
        private final int min;
        private final int max;
        private final int step;
        private final String prefix;
        private final IntConsumer onChange;
        private int current;

        /**
         * max is raised to at least min + step before step is clamped to at least 1, and then
         * setInt places the knob. For the Admin Permission Level slider (0..4, step 1), max stays
         * 4 and an initial 2 gives fraction 0.5.
         */
        public IntSlider(int x, int y, int w, int h, String prefix, int min, int max, int step, int initial,
                         IntConsumer onChange) {
            super(x, y, w, h, class_2561.method_43473(), 0.0);
            this.prefix = prefix;
            this.min = min;
            this.max = Math.max(min + step, max);
            this.step = Math.max(1, step);
            this.onChange = onChange;
            setInt(initial);
        }

        /**
         * Sets the knob from a value without calling onChange, so building a slider never writes
         * the bound field. A stored value off the grid keeps its exact value in the field, while
         * the slider shows the snapped one until the user moves it.
         */
        private void setInt(int v) {
            v = Math.max(min, Math.min(max, v));
            // Floor snap counted from min. On the AutoSave slider (600..24000, step 600), an
            // initial 6100 gives 5500 / 600 = 9, so snapped = 600 + 5400 = 6000 and the fraction
            // is 5400 / 23400 ≈ 0.231. A stored value above 24000 is clamped to 24000 first.
            int snapped = min + (v - min) / step * step;
            current = snapped;
            // The cast comes before the division so the fraction is not cut down to 0 or 1 by
            // integer division.
            this.field_22753 = (double) (snapped - min) / (max - min);
            method_25346();
        }

        private int getInt() {
            // Rounds the fraction to the nearest whole number inside the range. method_25344 then
            // floors that result onto the step grid, so the displayed value can differ from the
            // grid between drags.
            return min + (int) Math.round(this.field_22753 * (max - min));
        }

        @Override
        protected void method_25346() {
            // The label shows the value derived from the fraction. It matches the snapped value
            // once method_25344 has stored the snapped fraction.
            method_25355(class_2561.method_43470(prefix + getInt()));
        }

        @Override
        protected void method_25344() {
            // Example on 600..24000 with step 600: fraction 0.5 gives 600 + round(11700) = 12300,
            // and 11700 / 600 = 19 floors to a snapped value of 12000. The stored fraction becomes
            // 11400 / 23400 ≈ 0.487, so the knob moves slightly left onto the grid point before
            // the value is reported.
            int raw = getInt();
            int snapped = min + (raw - min) / step * step;
            current = snapped;
            this.field_22753 = (double) (snapped - min) / (max - min);
            if (onChange != null) onChange.accept(snapped);
        }
    }
    
    /**
     * Selected tab, and the only view state kept across rebuilds. switchTab and resetCurrentTab
     * change it and the setting fields before re-running method_25426, which then builds just this
     * tab's widgets. A new screen opens on HUD.
     */
    private ConfigTab currentTab = ConfigTab.HUD;
    private class_4185 hudTabButton;
    private class_4185 notificationsTabButton;
    private class_4185 displayTabButton;
    private class_4185 generalTabButton;
    private class_4185 serverTabButton;
    private class_4185 environmentTabButton;
    private class_4185 teamsTabButton;
    private class_4185 dailyTabButton;
    private class_4185 scriptingTabButton;

    // Dynamic tab bar scrolling
    private final List<class_4185> tabButtons = new ArrayList<>();
    /**
     * Arrow buttons at the two ends of the bar. reflowTabs sets their field_22763 to false at the
     * ends of the scroll range: the left one at offset 0 and the right one at the maximum.
     */
    private class_4185 leftTabScrollBtn;
    private class_4185 rightTabScrollBtn;
    /**
     * reflowTabs keeps this between 0 and the bar's maximum scroll. The arrows and the mouse wheel
     * move it by whole tab slots of 84 px, while centerOnCurrentTab can set any value in range.
     */
    private int tabsScrollPx = 0; // horizontal scroll offset in pixels
    /**
     * Left edge and width of the strip between the arrows, both recomputed by method_25426 from
     * field_22789. A tab button is shown only when it lies wholly inside this strip.
     */
    private int tabsViewportX = 0;
    private int tabsViewportW = 0;
    /**
     * Top of the tab bar and of the band in which method_25401 treats the mouse wheel as tab
     * scrolling. method_25426 resets it to 10 on each rebuild.
     */
    private int tabsBarY = 10;
    /**
     * Geometry shared by method_25426, reflowTabs, centerOnCurrentTab and method_25401. Changing
     * the width or the gap changes the scroll unit, the total bar width and how many tabs fit in
     * the viewport.
     */
    private int tabButtonW = 80;
    private int tabButtonH = 16;
    private int tabSpacingBar = 4;

    // HUD Configuration
    private String hudPosition;
    /**
     * The HUD fields are edited copies of ClientConfig values. They reach ClientConfig permanently
     * only in saveAllConfig, and briefly during each renderHudPreview call.
     */
    private float hudScale;
    private int hudOpacity;
    private boolean hudCompactMode;
    private boolean hudShowIcons;
    private boolean hudShowProgressBars;
    /**
     * Pixel distances from the corner named by hudPosition. Dragging the preview in method_25403
     * changes them and clamps them to half of field_22789 or field_22790; Reset sets both to 10.
     */
    private int hudOffsetX;
    private int hudOffsetY;
    
    // Notifications Configuration
    private boolean enableNotifications;
    /**
     * The notification and display fields are copies from QuestoryConfig. saveAllConfig writes
     * them back only when canEditServer returns true at save time.
     */
    private boolean enableSounds;
    private boolean enableTitles;
    private boolean enableChatMessages;
    private boolean notifyOnUnlock;
    private boolean notifyOnReady;
    private boolean notifyOnComplete;
    
    // Display Configuration
    private boolean showProgressPercentage;
    private boolean useColoredMessages;
    private boolean showQuestIDInList;
    
    // General Configuration
    private boolean mapIntegrationEnabled;
    /**
     * Client-only toggles. saveAllConfig writes them to ClientConfig whatever canEditServer
     * returns, so every user can change them.
     */
    private boolean journeyMapEnabled;
    private boolean clientEnableAdvancedEditor;
    // Server Configuration (common)
    private int autoSaveIntervalTicks;
    /**
     * The server, environment, teams, daily and scripting fields are copies from QuestoryConfig.
     * They can be edited only on their tabs when permitted, and are written back under the same
     * check in saveAllConfig.
     */
    private boolean saveOnEveryProgress;
    private boolean trackCompletionTime;
    private boolean allowQuestReset;
    private boolean allowQuestReload;
    private boolean requireOPForAdmin;
    private int adminPermissionLevel;
    private int maxQuestsPerPlayer;
    private int maxRequirementsPerQuest;
    private int maxRewardsPerQuest;
    /**
     * Mirrors config.enableAdvancedEditor. It is separate from clientEnableAdvancedEditor, the
     * local ClientConfig toggle on the General tab.
     */
    private boolean enableAdvancedEditorServer;
    private boolean advancedEditorRequiresOp;
    private boolean enableEditorAutoSave;
    private boolean debugMode;
    private boolean logQuestProgress;
    private boolean logQuestCompletion;
    // Environment Configuration
    private boolean observationEnabled;
    private int observationScanIntervalTicks;
    /**
     * Edited through a DoubleSlider, so values picked by the user land on the 0.5 grid between 1.0
     * and 64.0.
     */
    private double observationMaxLookDistance;
    private boolean environmentOnlyVisibleQuests;
    private boolean autoCompleteWhenRequirementsMet;
    // Teams Configuration
    private boolean teamSystemEnabled;
    private boolean teamUseExternalProvider;
    /**
     * The cycle buttons produce values only from their fixed lists. A loaded value outside the
     * list is shown and kept unchanged until its button is clicked.
     */
    private String teamPreferredProvider;
    private boolean teamFallbackToBuiltIn;
    private String teamDefaultProgressMode;
    private String teamDefaultRewardMode;
    private int teamMaxSize;
    private boolean teamAllowCreation;
    private boolean teamRequireAllOnlineDefault;
    private int teamSyncProgressDelay;
    
    // Daily Quests Configuration
    private boolean dailyEnable;
    private boolean dailyFetchOnWorldLoad;
    private int dailyFetchIntervalMinutes;
    private int dailyCacheTtlMinutes;
    private String dailyOfflineFallback; // use_cache | keep_previous | disable
    private int dailyRolloverHour; // 0-23
    private String dailyTimeZone; // IANA TZ
    private String dailyGroupName;
    private String dailyTagKey;
    private String dailyPrefixQuestIds;
    private int dailyMaxActiveQuests;
    private String dailyCompletionMode; // ALL | ANY
    private int dailyMinQuestsToComplete;
    private boolean dailyStoreHistory;
    private String dailyRemoteUrl;
    /**
     * Comma-joined form of config.dailyBackupUrls, so one text box can edit the whole list;
     * saveAllConfig splits it back on commas.
     */
    private String dailyBackupUrlsCsv;
    
    // Input boxes for daily tab
    private class_342 dailyRemoteUrlBox;
    /**
     * Kept in fields, but their text reaches the daily settings through the change callbacks set
     * in initDailyTab, not by reading these boxes later.
     */
    private class_342 dailyBackupUrlsBox;
    private class_342 dailyTimeZoneBox;
    private class_342 dailyGroupNameBox;
    private class_342 dailyTagKeyBox;
    private class_342 dailyPrefixBox;
    
    // Scripting Configuration
    private boolean scriptIntegrationEnabled;
    private boolean scriptAllowExternalHttp;
    private boolean scriptEmitOnUnlock;
    private boolean scriptEmitOnStarted;
    private boolean scriptEmitOnProgress;
    private boolean scriptEmitOnCompleted;
    private boolean scriptEmitOnRewardClaimed;
    /**
     * Not null after loadConfig. saveAllConfig copies the webhook URL and the command templates
     * back exactly as typed.
     */
    private String scriptWebhookUrl;
    /**
     * Edited on a 1000..30000 slider with a step of 1000. A loaded 5500 is shown as 5000, while
     * this field keeps 5500 until the slider is moved.
     */
    private int scriptHttpTimeoutMs;
    private String scriptCommandOnUnlock;
    private String scriptCommandOnStarted;
    private String scriptCommandOnProgress;
    private String scriptCommandOnComplete;
    private String scriptCommandOnRewardClaimed;

    // Scripting input controls
    private class_342 scriptWebhookUrlBox;
    private class_342 scriptCmdUnlockBox;
    private class_342 scriptCmdStartedBox;
    private class_342 scriptCmdProgressBox;
    private class_342 scriptCmdCompleteBox;
    private class_342 scriptCmdRewardBox;
    
    // UI Components
    private class_4185 saveButton;
    private class_4185 cancelButton;
    private class_4185 resetButton;
    
    // HUD position dragging
    private boolean draggingHud = false;
    /**
     * Mouse position and offsets captured when the drag starts. method_25403 computes the offsets
     * from these on every move, so the total distance since the press is applied rather than a sum
     * of per-event steps.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    private int originalOffsetX = 0;
    private int originalOffsetY = 0;

    // Simple tooltip model for hover hints (render last)
    private record TooltipArea(int x, int y, int w, int h, List<String> lines) {}
    /**
     * Replaced with an empty list at the start of each method_25426 call, so areas from the
     * previous tab do not survive a rebuild. addTooltipArea fills it while a tab is built, and
     * method_25394 hit-tests it every frame.
     */
    private List<TooltipArea> tooltipAreas = new ArrayList<>();

    /**
     * Reads the settings at once, so the fields are filled before method_25426 first builds
     * widgets from them.
     */
    public QuestoryConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Questify Configuration"));
        this.parent = parent;
        loadConfig();
    }

    /**
     * Asks ClientRuntimeConfig whether the player is permitted, and treats any Throwable from that
     * call as false. Each server-side tab and saveAllConfig calls it again, so the answer when a
     * tab is built and the answer at save time can differ.
     */
    private boolean canEditServer() {
        try {
            return ClientRuntimeConfig.isPlayerPermitted();
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Copies every setting into fields in one pass. It runs from the constructor, so Reset
     * restores the fixed defaults in resetCurrentTab rather than these loaded values.
     */
    private void loadConfig() {
        // Load HUD config
        hudPosition = ClientConfig.getHudPosition();
        hudScale = ClientConfig.getHudScale();
        hudOpacity = ClientConfig.getHudOpacity();
        hudCompactMode = ClientConfig.isHudCompactMode();
        hudShowIcons = ClientConfig.isHudShowIcons();
        hudShowProgressBars = ClientConfig.isHudShowProgressBars();
        hudOffsetX = ClientConfig.getHudOffsetX();
        hudOffsetY = ClientConfig.getHudOffsetY();
        
        // Load server/common config
        QuestoryConfig config = QuestoryConfig.getInstance();
        // Notification and display values come from the shared QuestoryConfig instance, not from
        // ClientConfig, so they follow the same permission rule as the server tabs.
        enableNotifications = config.enableQuestNotifications;
        enableSounds = config.enableQuestSounds;
        enableTitles = config.enableQuestTitles;
        enableChatMessages = config.enableQuestChatMessages;
        notifyOnUnlock = config.notifyOnQuestUnlock;
        notifyOnReady = config.notifyOnQuestReady;
        notifyOnComplete = config.notifyOnQuestComplete;
        showProgressPercentage = config.showProgressPercentage;
        useColoredMessages = config.useColoredMessages;
        showQuestIDInList = config.showQuestIDInList;
        
        // Client-only toggles
        mapIntegrationEnabled = ClientConfig.isMapIntegrationEnabled();
        journeyMapEnabled = ClientConfig.isJourneyMapEnabled();
        clientEnableAdvancedEditor = ClientConfig.isClientEnableAdvancedEditor();

        // Server config
        autoSaveIntervalTicks = config.autoSaveIntervalTicks;
        saveOnEveryProgress = config.saveOnEveryProgress;
        trackCompletionTime = config.trackCompletionTime;
        allowQuestReset = config.allowQuestReset;
        allowQuestReload = config.allowQuestReload;
        requireOPForAdmin = config.requireOPForAdmin;
        adminPermissionLevel = config.adminPermissionLevel;
        maxQuestsPerPlayer = config.maxQuestsPerPlayer;
        maxRequirementsPerQuest = config.maxRequirementsPerQuest;
        maxRewardsPerQuest = config.maxRewardsPerQuest;
        enableAdvancedEditorServer = config.enableAdvancedEditor;
        advancedEditorRequiresOp = config.advancedEditorRequiresOp;
        enableEditorAutoSave = config.enableEditorAutoSave;
        debugMode = config.debugMode;
        logQuestProgress = config.logQuestProgress;
        logQuestCompletion = config.logQuestCompletion;

        // Environment config
        observationEnabled = config.observationEnabled;
        observationScanIntervalTicks = config.observationScanIntervalTicks;
        observationMaxLookDistance = config.observationMaxLookDistance;
        environmentOnlyVisibleQuests = config.environmentOnlyVisibleQuests;
        autoCompleteWhenRequirementsMet = config.autoCompleteWhenRequirementsMet;
        // Teams config
        teamSystemEnabled = config.teamSystemEnabled;
        teamUseExternalProvider = config.teamUseExternalProvider;
        teamPreferredProvider = config.teamPreferredProvider;
        teamFallbackToBuiltIn = config.teamFallbackToBuiltIn;
        teamDefaultProgressMode = config.teamDefaultProgressMode;
        teamDefaultRewardMode = config.teamDefaultRewardMode;
        teamMaxSize = config.teamMaxSize;
        teamAllowCreation = config.teamAllowCreation;
        teamRequireAllOnlineDefault = config.teamRequireAllOnlineDefault;
        teamSyncProgressDelay = config.teamSyncProgressDelay;
        // Daily config
        dailyEnable = config.dailyEnable;
        dailyFetchOnWorldLoad = config.dailyFetchOnWorldLoad;
        dailyFetchIntervalMinutes = config.dailyFetchIntervalMinutes;
        dailyCacheTtlMinutes = config.dailyCacheTtlMinutes;
        dailyOfflineFallback = config.dailyOfflineFallback;
        dailyRolloverHour = config.dailyRolloverHour;
        dailyTimeZone = config.dailyTimeZone;
        dailyGroupName = config.dailyGroupName;
        dailyTagKey = config.dailyTagKey;
        dailyPrefixQuestIds = config.dailyPrefixQuestIds;
        dailyMaxActiveQuests = config.dailyMaxActiveQuests;
        dailyCompletionMode = config.dailyCompletionMode;
        dailyMinQuestsToComplete = config.dailyMinQuestsToComplete;
        dailyStoreHistory = config.dailyStoreHistory;
        // Nulls become empty strings, so the text boxes built in initDailyTab and initScriptingTab
        // receive text and saveAllConfig's URL check gets a string.
        dailyRemoteUrl = config.dailyRemoteUrl != null ? config.dailyRemoteUrl : "";
        // Joins the backup list with ", ": entries A and B become "A, B", and a null list gives an
        // empty string. saveAllConfig splits on commas and trims each piece, so the round trip
        // keeps the same entries.
        List<String> backupUrls = config.dailyBackupUrls != null ? config.dailyBackupUrls : new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<backupUrls.size();i++) { if (i>0) sb.append(", "); sb.append(backupUrls.get(i)); }
        dailyBackupUrlsCsv = sb.toString();
        // Scripting config
        scriptIntegrationEnabled = config.scriptIntegrationEnabled;
        scriptAllowExternalHttp = config.scriptAllowExternalHttp;
        scriptEmitOnUnlock = config.scriptEmitOnUnlock;
        scriptEmitOnStarted = config.scriptEmitOnStarted;
        scriptEmitOnProgress = config.scriptEmitOnProgress;
        scriptEmitOnCompleted = config.scriptEmitOnCompleted;
        scriptEmitOnRewardClaimed = config.scriptEmitOnRewardClaimed;
        scriptWebhookUrl = config.scriptWebhookUrl != null ? config.scriptWebhookUrl : "";
        scriptHttpTimeoutMs = config.scriptHttpTimeoutMs;
        scriptCommandOnUnlock = config.scriptCommandOnUnlock != null ? config.scriptCommandOnUnlock : "";
        scriptCommandOnStarted = config.scriptCommandOnStarted != null ? config.scriptCommandOnStarted : "";
        scriptCommandOnProgress = config.scriptCommandOnProgress != null ? config.scriptCommandOnProgress : "";
        scriptCommandOnComplete = config.scriptCommandOnComplete != null ? config.scriptCommandOnComplete : "";
        // Each script command is null-checked on its own, so one missing template does not blank
        // the others.
        scriptCommandOnRewardClaimed = config.scriptCommandOnRewardClaimed != null ? config.scriptCommandOnRewardClaimed : "";
    }

    /**
     * Rebuilds everything from scratch. It clears the tooltip areas, resets the bar position,
     * computes the bar geometry, creates the arrows and one button per tab, scrolls the current
     * tab into view, adds the bottom buttons and finally adds the current tab's widgets. switchTab
     * and resetCurrentTab call method_37067 before running it again.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        tooltipAreas = new ArrayList<>();
        tabsBarY = 10;
        
        int margin = 12;
        int arrowW = 14;
        // The viewport is field_22789 − 120, capped at 520. With field_22789 = 640: viewport 520,
        // barTotalW = 14 + 4 + 520 + 4 + 14 = 556, leftX = (640 − 556) / 2 = 42, and the viewport
        // starts at 42 + 14 + 4 = 60.
        int desiredViewportW = Math.min(this.field_22789 - 120, 520);
        int barTotalW = arrowW + 4 + desiredViewportW + 4 + arrowW;
        int leftX = (this.field_22789 - barTotalW) / 2;
        tabsViewportX = leftX + arrowW + 4;
        tabsViewportW = desiredViewportW;

        // Create scroll arrows
        tabButtons.clear();
        
        // Moves one 84 px slot to the left. Math.max keeps the offset at 0 or above, and
        // reflowTabs then repositions the buttons and updates both arrows.
        leftTabScrollBtn = method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> {
            tabsScrollPx = Math.max(0, tabsScrollPx - (tabButtonW + tabSpacingBar));
            reflowTabs();
        }).method_46434(leftX, tabsBarY, arrowW, tabButtonH).method_46431());
        
        // Moves one slot to the right with no limit here. reflowTabs clamps the offset to the
        // maximum scroll, for example 752 − 520 = 232 px with a 520 px viewport.
        rightTabScrollBtn = method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> {
            tabsScrollPx += (tabButtonW + tabSpacingBar);
            reflowTabs();
        }).method_46434(leftX + barTotalW - arrowW, tabsBarY, arrowW, tabButtonH).method_46431());

        // Create tabs
        int idx = 0;
        // Buttons are created at x = 0 and placed only by reflowTabs. Their order in tabButtons
        // must follow ConfigTab.values(), because reflowTabs pairs them by index. tabRef is
        // captured on each pass for the click handler, which ignores clicks on the tab already
        // shown.
        for (ConfigTab t : ConfigTab.values()) {
            ConfigTab tabRef = t;
            class_4185 btn = class_4185.method_46430(class_2561.method_43470(t.label), b -> {
                if (currentTab != tabRef) switchTab(tabRef);
            }).method_46434(0, tabsBarY, tabButtonW, tabButtonH).method_46431();
            method_37063(btn);
            tabButtons.add(btn);
            idx++;
        }

        // Must run before reflowTabs, so the first placement already uses the scroll that brings
        // the current tab into view. After a tab switch, it also overrides any offset set earlier
        // by the arrows or the wheel.
        centerOnCurrentTab();
        reflowTabs();
        
        // Bottom buttons
        int bottomY = this.field_22790 - 30;
        int bottomButtonWidth = 70;
        int centerX = this.field_22789 / 2;
        
        // Resets only the current tab's fields to fixed defaults and rebuilds the screen. Nothing
        // is written to ClientConfig or QuestoryConfig until Save.
        resetButton = method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> resetCurrentTab())
            .method_46434(centerX - bottomButtonWidth * 2 - 10, bottomY, bottomButtonWidth, 20)
            .method_46431());
            
        // Writes the edited copies with saveAllConfig, then hands parent to
        // field_22787.method_1507. A failed file write is only logged inside saveAllConfig, so
        // this second step still runs.
        saveButton = method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> {
            saveAllConfig();
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(centerX - bottomButtonWidth / 2, bottomY, bottomButtonWidth, 20)
        .method_46431());
        
        // Hands parent over without calling saveAllConfig, so the edits exist only in this
        // screen's fields.
        cancelButton = method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(centerX + bottomButtonWidth + 10, bottomY, bottomButtonWidth, 20)
        .method_46431());
        
        // Initialize content for current tab
        switch (currentTab) {
            // Tab widgets are added after the bar and the bottom buttons, so those exist whichever
            // tab is shown, including the notice-only server tabs.
            case HUD -> initHudTab();
            case NOTIFICATIONS -> initNotificationsTab();
            case DISPLAY -> initDisplayTab();
            case GENERAL -> initGeneralTab();
            case SERVER -> initServerTab();
            case ENVIRONMENT -> initEnvironmentTab();
            case TEAMS -> initTeamsTab();
            case DAILY -> initDailyTab();
            case SCRIPTING -> initScriptingTab();
        }
    }

    private void reflowTabs() {
        // The total bar width counts a gap between tabs but none after the last: 9 × 84 − 4 = 752.
        // maxScroll is how far the strip can move before its right end meets the viewport's right
        // edge, and it is zero when all tabs fit.
        int total = ConfigTab.values().length * (tabButtonW + tabSpacingBar) - tabSpacingBar;
        int maxScroll = Math.max(0, total - tabsViewportW);
        if (tabsScrollPx < 0) tabsScrollPx = 0;
        if (tabsScrollPx > maxScroll) tabsScrollPx = maxScroll;

        // Each button is placed at its slot minus the scroll offset. With the viewport at x 60,
        // width 520 and offset 0, tab i spans 60 + 84i to 140 + 84i. Tabs 0 to 5 are shown, and
        // tab 6, which would end at 644, past the viewport's right edge at 580, is hidden rather
        // than clipped.
        int x = tabsViewportX - tabsScrollPx;
        for (int i = 0; i < tabButtons.size(); i++) {
            class_4185 btn = tabButtons.get(i);
            int bx = x + i * (tabButtonW + tabSpacingBar);
            btn.method_46421(bx);
            btn.method_46419(tabsBarY);
            btn.method_25358(tabButtonW);
            boolean visible = bx >= tabsViewportX && (bx + tabButtonW) <= (tabsViewportX + tabsViewportW);
            btn.field_22764 = visible;

            // Highlight selected tab
            boolean isCurrent = (currentTab == ConfigTab.values()[i]);
            btn.field_22763 = !isCurrent; // Disable current tab button

            // The label is reset on every reflow, so a tab that loses selection drops its » «
            // markers without separate bookkeeping.
            String base = ConfigTab.values()[i].label;
            btn.method_25355(class_2561.method_43470(isCurrent ? "» " + base + " «" : base));
        }
        
        // When every tab fits, maxScroll is 0, so both checks fail and both arrows are disabled.
        if (leftTabScrollBtn != null) leftTabScrollBtn.field_22763 = tabsScrollPx > 0;
        if (rightTabScrollBtn != null) rightTabScrollBtn.field_22763 = tabsScrollPx < maxScroll;
    }

    /**
     * Wheel movement over the band from tabsBarY to 2 px below the tab buttons scrolls the bar one
     * slot per event, against the sign of delta, so a positive delta moves toward the first tab.
     * Only mouseY is tested, so the whole width counts, arrows included. The event is consumed
     * even at the ends, because reflowTabs clamps the offset. Elsewhere the event goes to the
     * base.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (mouseY >= tabsBarY && mouseY <= (tabsBarY + tabButtonH + 2)) {
            tabsScrollPx -= (int) Math.signum(delta) * (tabButtonW + tabSpacingBar);
            reflowTabs();
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    /**
     * currentTab is set first so that centerOnCurrentTab and the rebuilt tab content both use the
     * new tab. method_37067 and method_25426 then rebuild the widgets, which keeps the setting
     * fields but drops unsaved text-box focus and slider positions not yet reported.
     */
    private void switchTab(ConfigTab tab) {
        this.currentTab = tab;
        centerOnCurrentTab();
        this.method_37067();
        this.method_25426();
    }

    private void centerOnCurrentTab() {
        // Aims the middle of the current tab at the middle of the viewport, clamped to the scroll
        // range. With a 520 px viewport, HUD (ordinal 0) centres at 40, and 40 − 260 < 0 gives 0.
        // DAILY (ordinal 7) centres at 7 × 84 + 40 = 628, and 628 − 260 = 368 is clamped to 232.
        int total = ConfigTab.values().length * (tabButtonW + tabSpacingBar) - tabSpacingBar;
        int maxScroll = Math.max(0, total - tabsViewportW);
        int idx = currentTab.ordinal();
        int tabCenterPx = idx * (tabButtonW + tabSpacingBar) + (tabButtonW / 2);
        int desiredScroll = tabCenterPx - (tabsViewportW / 2);
        if (desiredScroll < 0) desiredScroll = 0;
        if (desiredScroll > maxScroll) desiredScroll = maxScroll;
        tabsScrollPx = desiredScroll;
    }

    /**
     * Rows start at y 50 and are 25 apart. Scale and opacity have only − and + buttons, 20 wide,
     * at centerX − 60 and centerX + 40. The 60 px gap between them is where renderHudTabContent
     * draws the current values each frame, since these buttons keep fixed labels.
     */
    private void initHudTab() {
        int centerX = this.field_22789 / 2;
        int startY = 50;
        int buttonWidth = 120;
        int buttonHeight = 20;
        int spacing = 25;
        
        // HUD Position
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Position: " + hudPosition),
            button -> {
                // Cycles TOP_LEFT → TOP_RIGHT → BOTTOM_RIGHT → BOTTOM_LEFT → TOP_LEFT, so the
                // preview moves clockwise around the corners. The match is case-sensitive, and any
                // other value becomes TOP_LEFT.
                hudPosition = switch (hudPosition) {
                    case "TOP_LEFT" -> "TOP_RIGHT";
                    case "TOP_RIGHT" -> "BOTTOM_RIGHT";
                    case "BOTTOM_RIGHT" -> "BOTTOM_LEFT";
                    default -> "TOP_LEFT";
                };
                button.method_25355(class_2561.method_43470("Position: " + hudPosition));
            })
            .method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight)
            .method_46431());
        
        // HUD Scale
        int scaleY = startY + spacing;
        // Scale moves by 0.1 between 0.5 and 2.0. Float addition can leave small errors in the
        // stored value, which the one-decimal display hides.
        method_37063(class_4185.method_46430(class_2561.method_43470("-"),
            button -> hudScale = Math.max(0.5f, hudScale - 0.1f))
            .method_46434(centerX - 60, scaleY, 20, buttonHeight)
            .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+"),
            button -> hudScale = Math.min(2.0f, hudScale + 0.1f))
            .method_46434(centerX + 40, scaleY, 20, buttonHeight)
            .method_46431());
        
        // HUD Opacity
        int opacityY = startY + spacing * 2;
        // Opacity moves by 10 between 0 and 100. A loaded value off the 10 grid stays off it: 85
        // becomes 95, then is capped at 100.
        method_37063(class_4185.method_46430(class_2561.method_43470("-"),
            button -> hudOpacity = Math.max(0, hudOpacity - 10))
            .method_46434(centerX - 60, opacityY, 20, buttonHeight)
            .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+"),
            button -> hudOpacity = Math.min(100, hudOpacity + 10))
            .method_46434(centerX + 40, opacityY, 20, buttonHeight)
            .method_46431());
        
        // Compact Mode
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Compact: " + (hudCompactMode ? "ON" : "OFF")),
            button -> {
                // Each toggle flips its field and rewrites only its own label from the new value.
                // No other widget is rebuilt.
                hudCompactMode = !hudCompactMode;
                button.method_25355(class_2561.method_43470("Compact: " + (hudCompactMode ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight)
            .method_46431());
        
        // Show Icons
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Icons: " + (hudShowIcons ? "ON" : "OFF")),
            button -> {
                hudShowIcons = !hudShowIcons;
                button.method_25355(class_2561.method_43470("Icons: " + (hudShowIcons ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight)
            .method_46431());
        
        // Show Progress Bars
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Progress Bars: " + (hudShowProgressBars ? "ON" : "OFF")),
            button -> {
                hudShowProgressBars = !hudShowProgressBars;
                button.method_25355(class_2561.method_43470("Progress Bars: " + (hudShowProgressBars ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 5, buttonWidth, buttonHeight)
            .method_46431());
    }

    private void initNotificationsTab() {
        int centerX = this.field_22789 / 2;
        int startY = 50;
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 25;

        // These settings live in QuestoryConfig. Without permission the buttons are still built
        // and show the current values, but each gets field_22763 set to false, and saveAllConfig
        // also skips these fields.
        boolean permitted = canEditServer();

        var b1 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Enable Notifications: " + (enableNotifications ? "ON" : "OFF")),
            button -> {
                enableNotifications = !enableNotifications;
                button.method_25355(class_2561.method_43470("Enable Notifications: " + (enableNotifications ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight)
            .method_46431());
        b1.field_22763 = permitted;
        var b2 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Sounds: " + (enableSounds ? "ON" : "OFF")),
            button -> {
                enableSounds = !enableSounds;
                button.method_25355(class_2561.method_43470("Sounds: " + (enableSounds ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight)
            .method_46431());
        b2.field_22763 = permitted;
        var b3 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Title Popups: " + (enableTitles ? "ON" : "OFF")),
            button -> {
                enableTitles = !enableTitles;
                button.method_25355(class_2561.method_43470("Title Popups: " + (enableTitles ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight)
            .method_46431());
        b3.field_22763 = permitted;
        var b4 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Chat Messages: " + (enableChatMessages ? "ON" : "OFF")),
            button -> {
                enableChatMessages = !enableChatMessages;
                button.method_25355(class_2561.method_43470("Chat Messages: " + (enableChatMessages ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight)
            .method_46431());
        b4.field_22763 = permitted;

        var b5 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Notify on Unlock: " + (notifyOnUnlock ? "ON" : "OFF")),
            button -> {
                notifyOnUnlock = !notifyOnUnlock;
                button.method_25355(class_2561.method_43470("Notify on Unlock: " + (notifyOnUnlock ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight)
            .method_46431());
        b5.field_22763 = permitted;
        var b6 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Notify on Ready: " + (notifyOnReady ? "ON" : "OFF")),
            button -> {
                notifyOnReady = !notifyOnReady;
                button.method_25355(class_2561.method_43470("Notify on Ready: " + (notifyOnReady ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 5, buttonWidth, buttonHeight)
            .method_46431());
        b6.field_22763 = permitted;
        var b7 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Notify on Complete: " + (notifyOnComplete ? "ON" : "OFF")),
            button -> {
                notifyOnComplete = !notifyOnComplete;
                button.method_25355(class_2561.method_43470("Notify on Complete: " + (notifyOnComplete ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 6, buttonWidth, buttonHeight)
            .method_46431());
        b7.field_22763 = permitted;
    }

    private void initDisplayTab() {
        int centerX = this.field_22789 / 2;
        int startY = 50;
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 25;
        // Same permission handling as the Notifications tab: the controls stay visible but get
        // field_22763 set to false when canEditServer returns false.
        boolean permitted = canEditServer();

        var d1 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Show Progress Percentage: " + (showProgressPercentage ? "ON" : "OFF")),
            button -> {
                showProgressPercentage = !showProgressPercentage;
                button.method_25355(class_2561.method_43470("Show Progress Percentage: " + (showProgressPercentage ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight)
            .method_46431());
        d1.field_22763 = permitted;
        var d2 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Colored Messages: " + (useColoredMessages ? "ON" : "OFF")),
            button -> {
                useColoredMessages = !useColoredMessages;
                button.method_25355(class_2561.method_43470("Colored Messages: " + (useColoredMessages ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight)
            .method_46431());
        d2.field_22763 = permitted;
        var d3 = method_37063(class_4185.method_46430(
            class_2561.method_43470("Show Quest IDs: " + (showQuestIDInList ? "ON" : "OFF")),
            button -> {
                showQuestIDInList = !showQuestIDInList;
                button.method_25355(class_2561.method_43470("Show Quest IDs: " + (showQuestIDInList ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight)
            .method_46431());
        d3.field_22763 = permitted;
    }

    private void initGeneralTab() {
        int centerX = this.field_22789 / 2;
        // Starts at y 60, lower than the HUD and notification tabs. renderGeneralTabContent draws
        // fixed text from y 200, below these three rows.
        int startY = 60;
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 25;
        
        var mapBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470("Map Integration: " + (mapIntegrationEnabled ? "ON" : "OFF")),
            button -> {
                mapIntegrationEnabled = !mapIntegrationEnabled;
                button.method_25355(class_2561.method_43470("Map Integration: " + (mapIntegrationEnabled ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight)
            .method_46431());
        // The tooltip rectangle takes the button's coordinates from method_46426 and method_46427
        // with the same width and height, so it covers the button's box.
        addTooltipArea(mapBtn.method_46426(), mapBtn.method_46427(), buttonWidth, buttonHeight,
            "Enable Questory's client map integration layer.", "When ON, supported map mods (e.g., JourneyMap) get waypoints for tracked quests.");

        // JourneyMap toggle is only enabled if the mod is present
        boolean jmPresent = false;
        // Architectury's Platform.isModLoaded decides whether the JourneyMap toggle is active, and
        // any Throwable leaves it inactive. The toggle still keeps, and Save still writes, its
        // current value either way.
        try {
            jmPresent = Platform.isModLoaded("journeymap");
        } catch (Throwable ignored) {}
        var jmBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470("JourneyMap Support: " + (journeyMapEnabled ? "ON" : "OFF")),
            button -> {
                journeyMapEnabled = !journeyMapEnabled;
                button.method_25355(class_2561.method_43470("JourneyMap Support: " + (journeyMapEnabled ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight)
            .method_46431());
        jmBtn.field_22763 = jmPresent;
        // The tooltip text depends on detection, so the toggle still explains itself on hover when
        // it is disabled.
        addTooltipArea(jmBtn.method_46426(), jmBtn.method_46427(), buttonWidth, buttonHeight,
            jmPresent ? "Toggle per-client export of waypoints to JourneyMap." : "JourneyMap not detected. This toggle is disabled.");
        var edBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470("Advanced Editor: " + (clientEnableAdvancedEditor ? "ON" : "OFF")),
            button -> {
                clientEnableAdvancedEditor = !clientEnableAdvancedEditor;
                button.method_25355(class_2561.method_43470("Advanced Editor: " + (clientEnableAdvancedEditor ? "ON" : "OFF")));
            })
            .method_46434(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight)
            .method_46431());
        addTooltipArea(edBtn.method_46426(), edBtn.method_46427(), buttonWidth, buttonHeight,
            "Locally show/hide Advanced Editor entry points on this client.");
    }

    private void initServerTab() {
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int buttonWidth = 220;
        int buttonHeight = 20;
        int spacing = 22;

        // Without permission, the tab shows one disabled 280 px button as a notice and returns
        // before any control is built, so no slider or toggle can change these fields. The
        // Environment, Teams, Daily and Scripting tabs use the same guard.
        boolean permitted = canEditServer();
        if (!permitted) {
            class_4185 info = class_4185.method_46430(class_2561.method_43470("Server settings require OP"), b -> {})
                .method_46434(centerX - 140, startY, 280, buttonHeight)
                .method_46431();
            info.field_22763 = false;
            method_37063(info);
            return;
        }

        // AutoSave Interval (ticks): 600..24000
        var autoSaveSlider = new IntSlider(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight,
            "AutoSave Interval: ", 600, 24000, 600, autoSaveIntervalTicks,
            value -> autoSaveIntervalTicks = value);
        // Sliders are built from the current field and report snapped values back through their
        // lambda. A stored value off the grid, such as 6100 ticks, is kept as loaded until the
        // slider is moved.
        method_37063(autoSaveSlider);
        // The tooltip area repeats the slider's own rectangle, because the slider is built
        // directly rather than read back from a button.
        addTooltipArea(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight,
            "How often to auto-save progress (in ticks).", "20 ticks = 1 second.");

        // Rows are 22 apart from y 60, sixteen rows in all, so the last row starts at 60 + 15 × 22
        // = 390.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save On Every Progress: " + (saveOnEveryProgress ? "ON" : "OFF")), b -> {
            saveOnEveryProgress = !saveOnEveryProgress;
            b.method_25355(class_2561.method_43470("Save On Every Progress: " + (saveOnEveryProgress ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Track Completion Time: " + (trackCompletionTime ? "ON" : "OFF")), b -> {
            trackCompletionTime = !trackCompletionTime;
            b.method_25355(class_2561.method_43470("Track Completion Time: " + (trackCompletionTime ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Allow Quest Reset: " + (allowQuestReset ? "ON" : "OFF")), b -> {
            allowQuestReset = !allowQuestReset;
            b.method_25355(class_2561.method_43470("Allow Quest Reset: " + (allowQuestReset ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Allow Quest Reload: " + (allowQuestReload ? "ON" : "OFF")), b -> {
            allowQuestReload = !allowQuestReload;
            b.method_25355(class_2561.method_43470("Allow Quest Reload: " + (allowQuestReload ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Require OP For Admin: " + (requireOPForAdmin ? "YES" : "NO")), b -> {
            requireOPForAdmin = !requireOPForAdmin;
            b.method_25355(class_2561.method_43470("Require OP For Admin: " + (requireOPForAdmin ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 5, buttonWidth, buttonHeight).method_46431());

        // Admin Permission Level: 0..4
        var permSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 6, buttonWidth, buttonHeight,
            "Admin Permission Level: ", 0, 4, 1, adminPermissionLevel,
            value -> adminPermissionLevel = value);
        // With step 1 over 0..4, each of the five knob positions is one level, and getInt's
        // rounding picks the nearest one.
        method_37063(permSlider);

        // Max Quests Per Player: 100..5000
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing * 7, buttonWidth, buttonHeight,
            "Max Quests Per Player: ", 100, 5000, 100, maxQuestsPerPlayer,
            value -> maxQuestsPerPlayer = value));

        // Max Requirements Per Quest: 10..200
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing * 8, buttonWidth, buttonHeight,
            "Max Requirements Per Quest: ", 10, 200, 5, maxRequirementsPerQuest,
            value -> maxRequirementsPerQuest = value));

        // Max Rewards Per Quest: 5..100
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing * 9, buttonWidth, buttonHeight,
            "Max Rewards Per Quest: ", 5, 100, 5, maxRewardsPerQuest,
            value -> maxRewardsPerQuest = value));

        method_37063(class_4185.method_46430(class_2561.method_43470("Advanced Editor (Server): " + (enableAdvancedEditorServer ? "ON" : "OFF")), b -> {
            enableAdvancedEditorServer = !enableAdvancedEditorServer;
            b.method_25355(class_2561.method_43470("Advanced Editor (Server): " + (enableAdvancedEditorServer ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 10, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Editor Requires OP: " + (advancedEditorRequiresOp ? "YES" : "NO")), b -> {
            advancedEditorRequiresOp = !advancedEditorRequiresOp;
            b.method_25355(class_2561.method_43470("Editor Requires OP: " + (advancedEditorRequiresOp ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 11, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Editor Auto-Save: " + (enableEditorAutoSave ? "ON" : "OFF")), b -> {
            enableEditorAutoSave = !enableEditorAutoSave;
            b.method_25355(class_2561.method_43470("Editor Auto-Save: " + (enableEditorAutoSave ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 12, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Debug Mode: " + (debugMode ? "ON" : "OFF")), b -> {
            debugMode = !debugMode;
            b.method_25355(class_2561.method_43470("Debug Mode: " + (debugMode ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 13, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Log Quest Progress: " + (logQuestProgress ? "ON" : "OFF")), b -> {
            logQuestProgress = !logQuestProgress;
            b.method_25355(class_2561.method_43470("Log Quest Progress: " + (logQuestProgress ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 14, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Log Quest Completion: " + (logQuestCompletion ? "ON" : "OFF")), b -> {
            logQuestCompletion = !logQuestCompletion;
            b.method_25355(class_2561.method_43470("Log Quest Completion: " + (logQuestCompletion ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 15, buttonWidth, buttonHeight).method_46431());
    }

    private void initEnvironmentTab() {
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int buttonWidth = 260;
        int buttonHeight = 20;
        int spacing = 22;
        boolean permitted = canEditServer();
        if (!permitted) {
            class_4185 info = class_4185.method_46430(class_2561.method_43470("Server settings require OP"), b -> {}).method_46434(centerX - 140, startY, 280, buttonHeight).method_46431();
            info.field_22763 = false;
            method_37063(info);
            return;
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Observation Enabled: " + (observationEnabled ? "ON" : "OFF")), b -> {
            observationEnabled = !observationEnabled;
            b.method_25355(class_2561.method_43470("Observation Enabled: " + (observationEnabled ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).method_46431());

        // Range 1..60 with step 1, so every whole tick count in range can be reached. The tooltip
        // area matches the slider's rectangle.
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight,
            "Scan Interval: ", 1, 60, 1, observationScanIntervalTicks, v -> observationScanIntervalTicks = v));
        addTooltipArea(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight,
            "Environment scan cadence in ticks (1-60).", "Lower = more frequent checks.");

        // The only DoubleSlider here: 0.5 steps from 1.0 to 64.0, with a one-decimal label such as
        // 32.5.
        method_37063(new DoubleSlider(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight,
            "Max Look Distance: ", 1.0, 64.0, 0.5, observationMaxLookDistance, v -> observationMaxLookDistance = v));

        method_37063(class_4185.method_46430(class_2561.method_43470("Only Visible Quests: " + (environmentOnlyVisibleQuests ? "YES" : "NO")), b -> {
            environmentOnlyVisibleQuests = !environmentOnlyVisibleQuests;
            b.method_25355(class_2561.method_43470("Only Visible Quests: " + (environmentOnlyVisibleQuests ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Auto-Complete On Requirements Met: " + (autoCompleteWhenRequirementsMet ? "ON" : "OFF")), b -> {
            autoCompleteWhenRequirementsMet = !autoCompleteWhenRequirementsMet;
            b.method_25355(class_2561.method_43470("Auto-Complete On Requirements Met: " + (autoCompleteWhenRequirementsMet ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight).method_46431());
    }

    private void initTeamsTab() {
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int buttonWidth = 280;
        int buttonHeight = 20;
        int spacing = 22;
        boolean permitted = canEditServer();
        if (!permitted) {
            class_4185 info = class_4185.method_46430(class_2561.method_43470("Server settings require OP"), b -> {}).method_46434(centerX - 140, startY, 280, buttonHeight).method_46431();
            info.field_22763 = false;
            method_37063(info);
            return;
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Team System Enabled: " + (teamSystemEnabled ? "ON" : "OFF")), b -> {
            teamSystemEnabled = !teamSystemEnabled;
            b.method_25355(class_2561.method_43470("Team System Enabled: " + (teamSystemEnabled ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Use External Provider: " + (teamUseExternalProvider ? "YES" : "NO")), b -> {
            teamUseExternalProvider = !teamUseExternalProvider;
            b.method_25355(class_2561.method_43470("Use External Provider: " + (teamUseExternalProvider ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight).method_46431());

        // Finds the current value in the list ignoring case and moves to the next, wrapping, so
        // ftbteams and simpleteams alternate. An unmatched value, including null since
        // equalsIgnoreCase(null) is false, leaves i at 0 and so becomes simpleteams. The stored
        // spelling is replaced by the list's lower-case form.
        method_37063(class_4185.method_46430(class_2561.method_43470("Preferred Provider: " + teamPreferredProvider), b -> {
            String[] opts = {"ftbteams", "simpleteams"};
            int i = 0; for (int k=0;k<opts.length;k++) if (opts[k].equalsIgnoreCase(teamPreferredProvider)) {i=k;break;}
            teamPreferredProvider = opts[(i+1)%opts.length];
            b.method_25355(class_2561.method_43470("Preferred Provider: " + teamPreferredProvider));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Fallback To Built-In: " + (teamFallbackToBuiltIn ? "YES" : "NO")), b -> {
            teamFallbackToBuiltIn = !teamFallbackToBuiltIn;
            b.method_25355(class_2561.method_43470("Fallback To Built-In: " + (teamFallbackToBuiltIn ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight).method_46431());

        // Same wrap-around cycle: SHARED → INDIVIDUAL → COMBINED → PARALLEL → SHARED. An unknown
        // value leaves i at 0 and becomes INDIVIDUAL.
        method_37063(class_4185.method_46430(class_2561.method_43470("Default Progress Mode: " + teamDefaultProgressMode), b -> {
            String[] opts = {"SHARED","INDIVIDUAL","COMBINED","PARALLEL"};
            int i=0; for (int k=0;k<opts.length;k++) if (opts[k].equalsIgnoreCase(teamDefaultProgressMode)) {i=k;break;}
            teamDefaultProgressMode = opts[(i+1)%opts.length];
            b.method_25355(class_2561.method_43470("Default Progress Mode: " + teamDefaultProgressMode));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight).method_46431());

        // Cycles SHARED → COMPLETER_ONLY → DISTRIBUTED → ALL_MEMBERS → SHARED. An unknown value
        // becomes COMPLETER_ONLY.
        method_37063(class_4185.method_46430(class_2561.method_43470("Default Reward Mode: " + teamDefaultRewardMode), b -> {
            String[] opts = {"SHARED","COMPLETER_ONLY","DISTRIBUTED","ALL_MEMBERS"};
            int i=0; for (int k=0;k<opts.length;k++) if (opts[k].equalsIgnoreCase(teamDefaultRewardMode)) {i=k;break;}
            teamDefaultRewardMode = opts[(i+1)%opts.length];
            b.method_25355(class_2561.method_43470("Default Reward Mode: " + teamDefaultRewardMode));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 5, buttonWidth, buttonHeight).method_46431());

        // Team size runs from 2 to 100, so the Reset default of 10 is on the grid and shows
        // exactly.
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing * 6, buttonWidth, buttonHeight,
            "Team Max Size: ", 2, 100, 1, teamMaxSize, v -> teamMaxSize = v));

        method_37063(class_4185.method_46430(class_2561.method_43470("Allow Team Creation: " + (teamAllowCreation ? "YES" : "NO")), b -> {
            teamAllowCreation = !teamAllowCreation;
            b.method_25355(class_2561.method_43470("Allow Team Creation: " + (teamAllowCreation ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 7, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Require All Online: " + (teamRequireAllOnlineDefault ? "YES" : "NO")), b -> {
            teamRequireAllOnlineDefault = !teamRequireAllOnlineDefault;
            b.method_25355(class_2561.method_43470("Require All Online: " + (teamRequireAllOnlineDefault ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 8, buttonWidth, buttonHeight).method_46431());

        // Delay runs from 1 to 120 with step 1. The Reset default of 20 lands on the grid.
        method_37063(new IntSlider(centerX - buttonWidth / 2, startY + spacing * 9, buttonWidth, buttonHeight,
            "Progress Sync Delay: ", 1, 120, 1, teamSyncProgressDelay, v -> teamSyncProgressDelay = v));
    }

    private void initDailyTab() {
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int buttonWidth = 280;
        int buttonHeight = 20;
        int spacing = 22;
        boolean permitted = canEditServer();
        if (!permitted) {
            class_4185 info = class_4185.method_46430(class_2561.method_43470("Server settings require OP"), b -> {}).method_46434(centerX - 140, startY, 280, buttonHeight).method_46431();
            info.field_22763 = false;
            method_37063(info);
            return;
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Daily System: " + (dailyEnable ? "ON" : "OFF")), b -> {
            dailyEnable = !dailyEnable;
            b.method_25355(class_2561.method_43470("Daily System: " + (dailyEnable ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Fetch On World Load: " + (dailyFetchOnWorldLoad ? "ON" : "OFF")), b -> {
            dailyFetchOnWorldLoad = !dailyFetchOnWorldLoad;
            b.method_25355(class_2561.method_43470("Fetch On World Load: " + (dailyFetchOnWorldLoad ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight).method_46431());

        // Fetch interval slider: 0..1440 minutes
        IntSlider fetchIntSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight,
            "Fetch Interval (min): ", 0, 1440, 15, dailyFetchIntervalMinutes,
            value -> dailyFetchIntervalMinutes = value);
        // 0..1440 in 15-minute steps, 97 positions in all. Reset sets 0, which this slider shows
        // at the far left.
        method_37063(fetchIntSlider);

        // Cache TTL slider: 60..4320 minutes
        IntSlider ttlSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight,
            "Cache TTL (min): ", 60, 4320, 60, dailyCacheTtlMinutes,
            value -> dailyCacheTtlMinutes = value);
        // 60..4320 in 60-minute steps. The Reset default of 1440 is 60 + 23 × 60, so it shows
        // exactly.
        method_37063(ttlSlider);

        // Cycles use_cache → keep_previous → disable → use_cache. An unknown value becomes
        // keep_previous.
        method_37063(class_4185.method_46430(class_2561.method_43470("Offline Fallback: " + dailyOfflineFallback), b -> {
            String[] opts = {"use_cache", "keep_previous", "disable"};
            int i = 0; for (int k=0;k<opts.length;k++) if (opts[k].equalsIgnoreCase(dailyOfflineFallback)) { i=k; break; }
            dailyOfflineFallback = opts[(i+1)%opts.length];
            b.method_25355(class_2561.method_43470("Offline Fallback: " + dailyOfflineFallback));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 4, buttonWidth, buttonHeight).method_46431());

        // Rollover hour slider: 0..23
        IntSlider hourSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 5, buttonWidth, buttonHeight,
            "Rollover Hour: ", 0, 23, 1, dailyRolloverHour, v -> dailyRolloverHour = v);
        // One position per hour from 0 to 23. The range matches the inline note on
        // dailyRolloverHour.
        method_37063(hourSlider);

        // Max active quests slider: 0..50
        IntSlider maxActiveSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 6, buttonWidth, buttonHeight,
            "Max Active Quests: ", 0, 50, 1, dailyMaxActiveQuests, v -> dailyMaxActiveQuests = v);
        method_37063(maxActiveSlider);

        // ALL and ANY alternate. An unknown value leaves i at 0 and becomes ANY.
        method_37063(class_4185.method_46430(class_2561.method_43470("Completion Mode: " + dailyCompletionMode), b -> {
            String[] opts = {"ALL", "ANY"};
            int i=0; for (int k=0;k<opts.length;k++) if (opts[k].equalsIgnoreCase(dailyCompletionMode)) { i=k; break; }
            dailyCompletionMode = opts[(i+1)%opts.length];
            b.method_25355(class_2561.method_43470("Completion Mode: " + dailyCompletionMode));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 7, buttonWidth, buttonHeight).method_46431());

        // Min quests to complete slider: 0..10
        IntSlider minCompSlider = new IntSlider(centerX - buttonWidth / 2, startY + spacing * 8, buttonWidth, buttonHeight,
            "Min Quests To Complete: ", 0, 10, 1, dailyMinQuestsToComplete, v -> dailyMinQuestsToComplete = v);
        // 0..10 with step 1. Reset sets 0, the far-left position.
        method_37063(minCompSlider);

        method_37063(class_4185.method_46430(class_2561.method_43470("Store History: " + (dailyStoreHistory ? "YES" : "NO")), b -> {
            dailyStoreHistory = !dailyStoreHistory;
            b.method_25355(class_2561.method_43470("Store History: " + (dailyStoreHistory ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth / 2, startY + spacing * 9, buttonWidth, buttonHeight).method_46431());

        // Text fields for URLs and text options
        int fieldW = buttonWidth;
        int fieldX = centerX - fieldW/2;
        // The text boxes follow the ten button and slider rows. The first sits at 60 + 10 × 22 =
        // 280 and the rest follow 22 apart down to 390, each 18 high within its 22 px row.
        int fy = startY + spacing * 10;
        // Each box gets its initial text from the field through method_1852. Its method_1863
        // callback copies every new text into the matching field, so Save sees what was typed
        // without reading the box.
        dailyRemoteUrlBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Remote URL"));
        dailyRemoteUrlBox.method_1852(dailyRemoteUrl);
        dailyRemoteUrlBox.method_47404(class_2561.method_43470("dailyRemoteUrl (http/https)"));
        dailyRemoteUrlBox.method_1888(true);
        dailyRemoteUrlBox.method_1863(v -> dailyRemoteUrl = v);
        method_37063(dailyRemoteUrlBox);
        // Tooltip rectangle at the box's own 18 px height rather than the 20 used for buttons.
        addTooltipArea(fieldX, fy, fieldW, 18, "Primary source for Daily payload JSON (http/https).", "Leave blank to disable remote fetching.");
        fy += spacing;
        // Edits the comma-joined string, not the list. Splitting and scheme checks happen only in
        // saveAllConfig, so entries that fail the check are accepted here and dropped there.
        dailyBackupUrlsBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Backup URLs (CSV)"));
        dailyBackupUrlsBox.method_1852(dailyBackupUrlsCsv);
        dailyBackupUrlsBox.method_47404(class_2561.method_43470("url1, url2, ..."));
        dailyBackupUrlsBox.method_1863(v -> dailyBackupUrlsCsv = v);
        method_37063(dailyBackupUrlsBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Comma-separated fallback URLs if primary fails.");
        fy += spacing;
        // Any text is accepted here. saveAllConfig trims it and stores UTC when ZoneId.of rejects
        // it.
        dailyTimeZoneBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Time Zone"));
        dailyTimeZoneBox.method_1852(dailyTimeZone);
        dailyTimeZoneBox.method_47404(class_2561.method_43470("IANA TZ, e.g. UTC"));
        dailyTimeZoneBox.method_1863(v -> dailyTimeZone = v);
        method_37063(dailyTimeZoneBox);
        fy += spacing;
        dailyGroupNameBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Group Name"));
        dailyGroupNameBox.method_1852(dailyGroupName);
        dailyGroupNameBox.method_1863(v -> dailyGroupName = v);
        method_37063(dailyGroupNameBox);
        fy += spacing;
        dailyTagKeyBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Tag Key"));
        dailyTagKeyBox.method_1852(dailyTagKey);
        dailyTagKeyBox.method_1863(v -> dailyTagKey = v);
        method_37063(dailyTagKeyBox);
        fy += spacing;
        dailyPrefixBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("ID Prefix"));
        dailyPrefixBox.method_1852(dailyPrefixQuestIds);
        dailyPrefixBox.method_1863(v -> dailyPrefixQuestIds = v);
        method_37063(dailyPrefixBox);
    }

    private void initScriptingTab() {
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int buttonWidth = 280;
        int buttonHeight = 20;
        int spacing = 22;
        // Same permission guard as the other server tabs. When it passes, rows run from y 60 in
        // steps of 22: the two switches, five emit toggles, the webhook box, the timeout slider
        // and five command boxes.
        boolean permitted = canEditServer();
        if (!permitted) {
            class_4185 info = class_4185.method_46430(class_2561.method_43470("Server settings require OP"), b -> {}).method_46434(centerX - 140, startY, 280, buttonHeight).method_46431();
            info.field_22763 = false;
            method_37063(info);
            return;
        }

        // Enable/disable scripting bridge
        method_37063(class_4185.method_46430(class_2561.method_43470("Scripting Bridge: " + (scriptIntegrationEnabled ? "ON" : "OFF")), b -> {
            scriptIntegrationEnabled = !scriptIntegrationEnabled;
            b.method_25355(class_2561.method_43470("Scripting Bridge: " + (scriptIntegrationEnabled ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY, buttonWidth, buttonHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Allow External HTTP: " + (scriptAllowExternalHttp ? "YES" : "NO")), b -> {
            scriptAllowExternalHttp = !scriptAllowExternalHttp;
            b.method_25355(class_2561.method_43470("Allow External HTTP: " + (scriptAllowExternalHttp ? "YES" : "NO")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing, buttonWidth, buttonHeight).method_46431());

        // Event emit toggles
        method_37063(class_4185.method_46430(class_2561.method_43470("Emit On Unlock: " + (scriptEmitOnUnlock ? "ON" : "OFF")), b -> {
            scriptEmitOnUnlock = !scriptEmitOnUnlock;
            b.method_25355(class_2561.method_43470("Emit On Unlock: " + (scriptEmitOnUnlock ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing * 2, buttonWidth, buttonHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Emit On Started: " + (scriptEmitOnStarted ? "ON" : "OFF")), b -> {
            scriptEmitOnStarted = !scriptEmitOnStarted;
            b.method_25355(class_2561.method_43470("Emit On Started: " + (scriptEmitOnStarted ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing * 3, buttonWidth, buttonHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Emit On Progress: " + (scriptEmitOnProgress ? "ON" : "OFF")), b -> {
            scriptEmitOnProgress = !scriptEmitOnProgress;
            b.method_25355(class_2561.method_43470("Emit On Progress: " + (scriptEmitOnProgress ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing * 4, buttonWidth, buttonHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Emit On Completed: " + (scriptEmitOnCompleted ? "ON" : "OFF")), b -> {
            scriptEmitOnCompleted = !scriptEmitOnCompleted;
            b.method_25355(class_2561.method_43470("Emit On Completed: " + (scriptEmitOnCompleted ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing * 5, buttonWidth, buttonHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Emit On Reward Claimed: " + (scriptEmitOnRewardClaimed ? "ON" : "OFF")), b -> {
            scriptEmitOnRewardClaimed = !scriptEmitOnRewardClaimed;
            b.method_25355(class_2561.method_43470("Emit On Reward Claimed: " + (scriptEmitOnRewardClaimed ? "ON" : "OFF")));
        }).method_46434(centerX - buttonWidth/2, startY + spacing * 6, buttonWidth, buttonHeight).method_46431());

        // Webhook URL & timeout
        int fieldW = buttonWidth;
        int fieldX = centerX - fieldW/2;
        // The text column starts below the seven toggle rows, at 60 + 7 × 22 = 214.
        int fy = startY + spacing * 7;
        scriptWebhookUrlBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Webhook URL"));
        scriptWebhookUrlBox.method_1852(scriptWebhookUrl);
        scriptWebhookUrlBox.method_47404(class_2561.method_43470("http/https webhook URL"));
        scriptWebhookUrlBox.method_1863(v -> scriptWebhookUrl = v);
        method_37063(scriptWebhookUrlBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "HTTP endpoint to receive quest events as JSON.", "Use http/https. Leave blank to disable webhooks.");
        fy += spacing;
        // http timeout slider (1000..30000 ms step 1000)
        IntSlider httpTimeoutSlider = new IntSlider(fieldX, fy, fieldW, buttonHeight,
            "HTTP Timeout: ", 1000, 30000, 1000, scriptHttpTimeoutMs, val -> scriptHttpTimeoutMs = val);
        // Placed in the text-box column but 20 high, like the buttons. The range is 1000..30000 in
        // steps of 1000, and the Reset default of 5000 lands on the grid.
        method_37063(httpTimeoutSlider);
        addTooltipArea(fieldX, fy, fieldW, buttonHeight, "Request timeout for webhook POST/commands (milliseconds).", "Typical: 5000–10000 ms");
        fy += spacing;

        // Command templates (server-side) — text fields and per-field hovers
        scriptCmdUnlockBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Command On Unlock"));
        scriptCmdUnlockBox.method_1852(scriptCommandOnUnlock);
        scriptCmdUnlockBox.method_47404(class_2561.method_43470("/cmd {player} {quest_title}"));
        scriptCmdUnlockBox.method_1863(v -> scriptCommandOnUnlock = v);
        method_37063(scriptCmdUnlockBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Server command executed when a quest is unlocked.", "Placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp}");
        fy += spacing;

        scriptCmdStartedBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Command On Started"));
        scriptCmdStartedBox.method_1852(scriptCommandOnStarted);
        scriptCmdStartedBox.method_47404(class_2561.method_43470("/cmd {player} {quest_id}"));
        scriptCmdStartedBox.method_1863(v -> scriptCommandOnStarted = v);
        method_37063(scriptCmdStartedBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Command when a quest is first started.", "Placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp}");
        fy += spacing;

        scriptCmdProgressBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Command On Progress"));
        scriptCmdProgressBox.method_1852(scriptCommandOnProgress);
        scriptCmdProgressBox.method_47404(class_2561.method_43470("/cmd {player} {quest_id} progress"));
        scriptCmdProgressBox.method_1863(v -> scriptCommandOnProgress = v);
        method_37063(scriptCmdProgressBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Command on progress updates (can be noisy).", "Placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp}");
        fy += spacing;

        scriptCmdCompleteBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Command On Complete"));
        scriptCmdCompleteBox.method_1852(scriptCommandOnComplete);
        scriptCmdCompleteBox.method_47404(class_2561.method_43470("/cmd {player} completed {quest_title}"));
        scriptCmdCompleteBox.method_1863(v -> scriptCommandOnComplete = v);
        method_37063(scriptCmdCompleteBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Command when a quest is completed.", "Placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp}");
        fy += spacing;

        scriptCmdRewardBox = new class_342(this.field_22793, fieldX, fy, fieldW, 18, class_2561.method_43470("Command On Reward Claimed"));
        scriptCmdRewardBox.method_1852(scriptCommandOnRewardClaimed);
        scriptCmdRewardBox.method_47404(class_2561.method_43470("/cmd {player} reward {quest_id}"));
        scriptCmdRewardBox.method_1863(v -> scriptCommandOnRewardClaimed = v);
        method_37063(scriptCmdRewardBox);
        addTooltipArea(fieldX, fy, fieldW, 18, "Command when a reward is claimed.", "Placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp}");
    }

    /**
     * Only the shown tab's fields change: the other tabs keep their edits, and nothing is
     * persisted until Save. The screen is rebuilt afterwards so toggles, cycle labels, sliders and
     * text boxes all show the new values.
     */
    private void resetCurrentTab() {
        switch (currentTab) {
            case HUD -> {
                hudPosition = "TOP_LEFT";
                hudScale = 1.0f;
                hudOpacity = 80;
                hudCompactMode = false;
                hudShowIcons = true;
                hudShowProgressBars = true;
                // Both offsets go back to 10 px from the TOP_LEFT corner that hudPosition is reset
                // to.
                hudOffsetX = 10;
                hudOffsetY = 10;
            }
            case NOTIFICATIONS -> {
                enableNotifications = true;
                enableSounds = true;
                enableTitles = true;
                enableChatMessages = true;
                notifyOnUnlock = true;
                notifyOnReady = true;
                notifyOnComplete = true;
            }
            case DISPLAY -> {
                showProgressPercentage = true;
                useColoredMessages = true;
                showQuestIDInList = false;
            }
            case GENERAL -> {
                mapIntegrationEnabled = true;
                journeyMapEnabled = true;
                clientEnableAdvancedEditor = true;
            }
            case SERVER -> {
                // 6000 ticks is exactly 600 + 9 × 600, and 1000, 50 and 20 also land on their
                // slider grids, so the rebuilt sliders show these exact values.
                autoSaveIntervalTicks = 6000;
                saveOnEveryProgress = false;
                trackCompletionTime = true;
                allowQuestReset = true;
                allowQuestReload = true;
                requireOPForAdmin = true;
                adminPermissionLevel = 2;
                maxQuestsPerPlayer = 1000;
                maxRequirementsPerQuest = 50;
                maxRewardsPerQuest = 20;
                enableAdvancedEditorServer = false;
                advancedEditorRequiresOp = true;
                debugMode = false;
                logQuestProgress = false;
                logQuestCompletion = true;
            }
            case ENVIRONMENT -> {
                observationEnabled = true;
                observationScanIntervalTicks = 10;
                // 5.0 is on the 0.5 grid of the Max Look Distance slider, so it shows as 5.0.
                observationMaxLookDistance = 5.0;
                environmentOnlyVisibleQuests = false;
                autoCompleteWhenRequirementsMet = false;
            }
            case TEAMS -> {
                teamSystemEnabled = true;
                teamUseExternalProvider = true;
                teamPreferredProvider = "ftbteams";
                teamFallbackToBuiltIn = true;
                teamDefaultProgressMode = "SHARED";
                teamDefaultRewardMode = "SHARED";
                teamMaxSize = 10;
                teamAllowCreation = true;
                teamRequireAllOnlineDefault = false;
                teamSyncProgressDelay = 20;
            }
            case DAILY -> {
                dailyEnable = false;
                dailyFetchOnWorldLoad = true;
                dailyFetchIntervalMinutes = 0;
                dailyCacheTtlMinutes = 1440;
                dailyOfflineFallback = "use_cache";
                dailyRolloverHour = 0;
                dailyTimeZone = "UTC";
                dailyGroupName = "Daily";
                dailyTagKey = "daily";
                dailyPrefixQuestIds = "daily_";
                dailyMaxActiveQuests = 0;
                dailyCompletionMode = "ALL";
                dailyMinQuestsToComplete = 0;
                dailyStoreHistory = true;
                // Empty URLs give blank text boxes after the rebuild. On save, the blank remote
                // URL fails urlOk and is stored as an empty string.
                dailyRemoteUrl = "";
                dailyBackupUrlsCsv = "";
            }
            case SCRIPTING -> {
                scriptIntegrationEnabled = false;
                scriptAllowExternalHttp = false;
                scriptEmitOnUnlock = true;
                scriptEmitOnStarted = true;
                scriptEmitOnProgress = false;
                scriptEmitOnCompleted = true;
                scriptEmitOnRewardClaimed = true;
                scriptWebhookUrl = "";
                scriptHttpTimeoutMs = 5000;
                scriptCommandOnUnlock = "";
                scriptCommandOnStarted = "";
                scriptCommandOnProgress = "";
                scriptCommandOnComplete = "";
                scriptCommandOnRewardClaimed = "";
            }
        }
        // Rebuilds the widgets from the reset fields. Without it, the existing labels, slider
        // knobs and box texts would keep showing the old values.
        this.method_37067();
        this.method_25426();
    }
    
    /**
     * Client HUD and General values are written to ClientConfig unconditionally. Each block of
     * QuestoryConfig fields is written only when canEditServer is true. The whole QuestoryConfig
     * is then saved to disk, even without permission, and AutoSaveManager is asked to refresh from
     * it.
     */
    private void saveAllConfig() {
        // Save HUD config
        ClientConfig.setHudPosition(hudPosition);
        ClientConfig.setHudScale(hudScale);
        ClientConfig.setHudOpacity(hudOpacity);
        ClientConfig.setHudCompactMode(hudCompactMode);
        ClientConfig.setHudShowIcons(hudShowIcons);
        ClientConfig.setHudShowProgressBars(hudShowProgressBars);
        ClientConfig.setHudOffsetX(hudOffsetX);
        ClientConfig.setHudOffsetY(hudOffsetY);
        
        // Save server/common config
    QuestoryConfig config = QuestoryConfig.getInstance();
    // Checked once, so every permitted block below uses the same answer even if permission changes
    // during the save.
    boolean permitted = canEditServer();
    if (permitted) {
        config.enableQuestNotifications = enableNotifications;
        config.enableQuestSounds = enableSounds;
        config.enableQuestTitles = enableTitles;
        config.enableQuestChatMessages = enableChatMessages;
        config.notifyOnQuestUnlock = notifyOnUnlock;
        config.notifyOnQuestReady = notifyOnReady;
        config.notifyOnQuestComplete = notifyOnComplete;
        config.showProgressPercentage = showProgressPercentage;
        config.useColoredMessages = useColoredMessages;
        config.showQuestIDInList = showQuestIDInList;
    }
    // Client-only toggles
    ClientConfig.setMapIntegrationEnabled(mapIntegrationEnabled);
    ClientConfig.setJourneyMapEnabled(journeyMapEnabled);
    ClientConfig.setClientEnableAdvancedEditor(clientEnableAdvancedEditor);
    
    // Server config (apply if permitted)
    if (permitted) {
        config.autoSaveIntervalTicks = autoSaveIntervalTicks;
        config.saveOnEveryProgress = saveOnEveryProgress;
        config.trackCompletionTime = trackCompletionTime;
        config.allowQuestReset = allowQuestReset;
        config.allowQuestReload = allowQuestReload;
        config.requireOPForAdmin = requireOPForAdmin;
        config.adminPermissionLevel = adminPermissionLevel;
        config.maxQuestsPerPlayer = maxQuestsPerPlayer;
        config.maxRequirementsPerQuest = maxRequirementsPerQuest;
        config.maxRewardsPerQuest = maxRewardsPerQuest;
        config.enableAdvancedEditor = enableAdvancedEditorServer;
        config.advancedEditorRequiresOp = advancedEditorRequiresOp;
        config.enableEditorAutoSave = enableEditorAutoSave;
        config.debugMode = debugMode;
        config.logQuestProgress = logQuestProgress;
        config.logQuestCompletion = logQuestCompletion;
    }

    // Environment config (apply if permitted)
    if (permitted) {
        config.observationEnabled = observationEnabled;
        config.observationScanIntervalTicks = observationScanIntervalTicks;
        config.observationMaxLookDistance = observationMaxLookDistance;
        config.environmentOnlyVisibleQuests = environmentOnlyVisibleQuests;
        config.autoCompleteWhenRequirementsMet = autoCompleteWhenRequirementsMet;
    }

    // Teams config (apply if permitted)
    if (permitted) {
        config.teamSystemEnabled = teamSystemEnabled;
        config.teamUseExternalProvider = teamUseExternalProvider;
        config.teamPreferredProvider = teamPreferredProvider;
        config.teamFallbackToBuiltIn = teamFallbackToBuiltIn;
        config.teamDefaultProgressMode = teamDefaultProgressMode;
        config.teamDefaultRewardMode = teamDefaultRewardMode;
        config.teamMaxSize = teamMaxSize;
        config.teamAllowCreation = teamAllowCreation;
        config.teamRequireAllOnlineDefault = teamRequireAllOnlineDefault;
        config.teamSyncProgressDelay = teamSyncProgressDelay;
    }

    // Daily config (apply if permitted)
    if (permitted) {
        config.dailyEnable = dailyEnable;
        config.dailyFetchOnWorldLoad = dailyFetchOnWorldLoad;
        config.dailyFetchIntervalMinutes = dailyFetchIntervalMinutes;
        config.dailyCacheTtlMinutes = dailyCacheTtlMinutes;
        config.dailyOfflineFallback = dailyOfflineFallback;
        config.dailyRolloverHour = dailyRolloverHour;
        // Normalize and validate TZ
        String tz = dailyTimeZone == null ? "" : dailyTimeZone.trim();
        try { ZoneId.of(tz); } catch (Throwable ignored) { tz = "UTC"; }
        config.dailyTimeZone = tz;
        config.dailyGroupName = dailyGroupName;
        config.dailyTagKey = dailyTagKey;
        config.dailyPrefixQuestIds = dailyPrefixQuestIds;
        config.dailyMaxActiveQuests = dailyMaxActiveQuests;
        config.dailyCompletionMode = dailyCompletionMode;
        config.dailyMinQuestsToComplete = dailyMinQuestsToComplete;
        config.dailyStoreHistory = dailyStoreHistory;
        // URL sanitation: accept http/https only; blank allowed to disable
        Predicate<String> urlOk = (u) -> {
            if (u == null) return false;
            String s = u.trim().toLowerCase(Locale.ROOT);
            return s.startsWith("http://") || s.startsWith("https://");
        };
    config.dailyRemoteUrl = (urlOk.test(dailyRemoteUrl) ? dailyRemoteUrl.trim() : "");
    List<String> list = new ArrayList<>();
        if (dailyBackupUrlsCsv != null && !dailyBackupUrlsCsv.isBlank()) {
            for (String s : dailyBackupUrlsCsv.split(",")) {
                String t = s.trim();
                if (!t.isEmpty() && urlOk.test(t)) list.add(t);
            }
        }
    config.dailyBackupUrls = list;
    }

        // Scripting config (apply if permitted)
        if (permitted) {
            config.scriptIntegrationEnabled = scriptIntegrationEnabled;
            config.scriptAllowExternalHttp = scriptAllowExternalHttp;
            config.scriptEmitOnUnlock = scriptEmitOnUnlock;
            config.scriptEmitOnStarted = scriptEmitOnStarted;
            config.scriptEmitOnProgress = scriptEmitOnProgress;
            config.scriptEmitOnCompleted = scriptEmitOnCompleted;
            config.scriptEmitOnRewardClaimed = scriptEmitOnRewardClaimed;
            config.scriptWebhookUrl = scriptWebhookUrl;
            config.scriptHttpTimeoutMs = scriptHttpTimeoutMs;
            config.scriptCommandOnUnlock = scriptCommandOnUnlock;
            config.scriptCommandOnStarted = scriptCommandOnStarted;
            config.scriptCommandOnProgress = scriptCommandOnProgress;
            config.scriptCommandOnComplete = scriptCommandOnComplete;
            config.scriptCommandOnRewardClaimed = scriptCommandOnRewardClaimed;
        }
        
        // Save to file
        try {
            // The path is the "config" folder resolved against field_22787.field_1697. Any
            // exception from building it, saving or refreshing is caught and printed to standard
            // error. The AutoSaveManager refresh runs only after a save that did not throw.
            Path configPath = this.field_22787.field_1697.toPath().resolve("config");
            QuestoryConfig.save(configPath);
            // Refresh AutoSaveManager with latest config values (client utility)
            AutoSaveManager.getInstance().refreshConfigFromQuestoryConfig();
        } catch (Exception e) {
            System.err.println("[Questory] Failed to save config: " + e.getMessage());
        }
    }

    /**
     * Draws in this order: a translucent full-screen fill, the title at y 40, the tab-specific
     * text and preview, the widgets through the base class, and finally the tooltips. Each step
     * covers the ones before it.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Render background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
        
        // Title
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 40, 0xFFFFFF);
        
        // Render tab-specific content
        if (currentTab == ConfigTab.HUD) {
            // The HUD text and preview are drawn before the widgets, so buttons drawn later appear
            // on top where the preview overlaps them.
            renderHudTabContent(graphics, mouseX, mouseY, partialTick);
        } else if (currentTab == ConfigTab.GENERAL) {
            renderGeneralTabContent(graphics);
        }
        
        // Render widgets
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Draw tooltips last so they appear above other UI
        if (tooltipAreas != null) {
            // Every area that contains the mouse, edges included, draws its tooltip 12 px down and
            // to the right of the cursor. Areas are added only for separate rows, so at most one
            // matches in the layouts built here.
            for (TooltipArea ta : tooltipAreas) {
                if (mouseX >= ta.x() && mouseX <= ta.x() + ta.w() && mouseY >= ta.y() && mouseY <= ta.y() + ta.h()) {
                    drawSimpleTooltip(graphics, mouseX + 12, mouseY + 12, ta.lines());
                }
            }
        }
    }

    /**
     * Ignores calls with no lines. Otherwise it records the rectangle together with a fixed-size
     * list view of the lines.
     */
    private void addTooltipArea(int x, int y, int w, int h, String... lines) {
        if (lines == null || lines.length == 0) return;
        tooltipAreas.add(new TooltipArea(x, y, w, h, Arrays.asList(lines)));
    }

    /**
     * The box size comes from the widest line, measured with field_22793.method_1727, plus 5 px
     * padding on each side, and from 10 px per line. Two lines with the widest at 150 px give a
     * 160 × 30 box. The box is filled, a 1 px border is drawn inside each edge, and the lines are
     * drawn 10 px apart.
     */
    private void drawSimpleTooltip(class_332 graphics, int x, int y, List<String> lines) {
        if (lines == null || lines.isEmpty()) return;
        int maxW = 0;
        for (String line : lines) maxW = Math.max(maxW, this.field_22793.method_1727(line));
        int pad = 5;
        int w = maxW + pad * 2;
        int h = lines.size() * 10 + pad * 2;
        graphics.method_25294(x, y, x + w, y + h, 0xE0151515);
        // Border
        graphics.method_25294(x, y, x + w, y + 1, 0xFF404040);
        graphics.method_25294(x, y + h - 1, x + w, y + h, 0xFF404040);
        graphics.method_25294(x, y, x + 1, y + h, 0xFF404040);
        graphics.method_25294(x + w - 1, y, x + w, y + h, 0xFF404040);
        int ty = y + pad;
        for (String line : lines) {
            graphics.method_25303(this.field_22793, line, x + pad, ty, 0xFFFFFFFF);
            ty += 10;
        }
    }

    private void renderHudTabContent(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.field_22789 / 2;
        
        // Instructions
        String instruction = "Click and drag the HUD preview to reposition it";
        // Drawn at field_22790 − 50, above the bottom buttons at field_22790 − 30, so the hint
        // stays clear of them.
        graphics.method_25300(this.field_22793, instruction, centerX, this.field_22790 - 50, 0xAAAAFF);

        // Values adjusted by the -/+ buttons
        String scaleText = String.format("Scale: %.1fx", hudScale);
        // y 78 and y 103 sit within the scale row at 75 and the opacity row at 100, centred
        // between each row's − and + buttons. The text updates each frame because those buttons
        // have fixed labels.
        graphics.method_25300(this.field_22793, scaleText, centerX, 78, 0xFFFFFF);
        String opacityText = String.format("Opacity: %d%%", hudOpacity);
        graphics.method_25300(this.field_22793, opacityText, centerX, 103, 0xFFFFFF);
        
        // HUD preview
        renderHudPreview(graphics, partialTick);
    }
    
    private void renderGeneralTabContent(class_332 graphics) {
        // Fixed three-line text from y 200, drawn only while the General tab is shown and before
        // the widgets.
        int centerX = this.field_22789 / 2;
        int startY = 200;
        
        graphics.method_25300(this.field_22793, "Additional settings can be configured in:", centerX, startY, 0xCCCCCC);
        graphics.method_25300(this.field_22793, "config/questory-common.hjson", centerX, startY + 15, 0xFFAA00);
        graphics.method_25300(this.field_22793, "Use /questify reload to apply changes", centerX, startY + 35, 0x88FF88);
    }
    
    /**
     * Swaps the edited HUD values into ClientConfig, renders QuestHudOverlay once and restores the
     * previous values, all within this frame. The preview shows the unsaved edits while
     * ClientConfig holds its earlier values before and after. The restore must cover every field
     * set here, or a field left out would keep the unsaved edit.
     */
    private void renderHudPreview(class_332 graphics, float partialTick) {
        // Save current config values
        String oldPos = ClientConfig.getHudPosition();
        float oldScale = ClientConfig.getHudScale();
        int oldOpacity = ClientConfig.getHudOpacity();
        boolean oldCompact = ClientConfig.isHudCompactMode();
        boolean oldIcons = ClientConfig.isHudShowIcons();
        boolean oldBars = ClientConfig.isHudShowProgressBars();
        int oldOffsetX = ClientConfig.getHudOffsetX();
        int oldOffsetY = ClientConfig.getHudOffsetY();
        
        // Temporarily apply GUI values for preview
        ClientConfig.setHudPosition(hudPosition);
        ClientConfig.setHudScale(hudScale);
        ClientConfig.setHudOpacity(hudOpacity);
        ClientConfig.setHudCompactMode(hudCompactMode);
        ClientConfig.setHudShowIcons(hudShowIcons);
        ClientConfig.setHudShowProgressBars(hudShowProgressBars);
        ClientConfig.setHudOffsetX(hudOffsetX);
        ClientConfig.setHudOffsetY(hudOffsetY);
        
        // Render HUD preview using actual HUD overlay
        QuestHudOverlay.render(graphics, partialTick);
        
        // Restore original config values
        ClientConfig.setHudPosition(oldPos);
        ClientConfig.setHudScale(oldScale);
        ClientConfig.setHudOpacity(oldOpacity);
        ClientConfig.setHudCompactMode(oldCompact);
        ClientConfig.setHudShowIcons(oldIcons);
        ClientConfig.setHudShowProgressBars(oldBars);
        ClientConfig.setHudOffsetX(oldOffsetX);
        ClientConfig.setHudOffsetY(oldOffsetY);
        
        // Draw drag indicator while dragging the preview
        if (draggingHud) {
            drawDragIndicator(graphics);
        }
    }
    
    /**
     * Uses this screen's own panel sizes, 240 × 100, or 200 × 100 in compact mode, placed by
     * hudPosition and the offsets rather than measured from the overlay. With field_22789 = 640,
     * TOP_RIGHT and offset 10, x = 640 − 240 − 10 = 390. Four 2 px bars are drawn just outside the
     * panel edges.
     */
    private void drawDragIndicator(class_332 graphics) {
        int panelWidth = hudCompactMode ? 200 : 240;
        int panelHeight = 100;
        int hudX, hudY;
        
        switch (hudPosition) {
            case "TOP_RIGHT" -> {
                hudX = this.field_22789 - panelWidth - hudOffsetX;
                hudY = hudOffsetY;
            }
            case "BOTTOM_LEFT" -> {
                hudX = hudOffsetX;
                hudY = this.field_22790 - panelHeight - hudOffsetY;
            }
            case "BOTTOM_RIGHT" -> {
                hudX = this.field_22789 - panelWidth - hudOffsetX;
                hudY = this.field_22790 - panelHeight - hudOffsetY;
            }
            default -> {
                hudX = hudOffsetX;
                hudY = hudOffsetY;
            }
        }
        
        graphics.method_25294(hudX - 2, hudY - 2, hudX + panelWidth + 2, hudY, 0x8800FF00);
        graphics.method_25294(hudX - 2, hudY + panelHeight, hudX + panelWidth + 2, hudY + panelHeight + 2, 0x8800FF00);
        graphics.method_25294(hudX - 2, hudY, hudX, hudY + panelHeight, 0x8800FF00);
        graphics.method_25294(hudX + panelWidth, hudY, hudX + panelWidth + 2, hudY + panelHeight, 0x8800FF00);
    }
    
    /**
     * Only a left press (button 0) on the HUD tab is examined. The box computed below must match
     * drawDragIndicator, or the clickable area and the drawn frame would disagree. Other presses
     * go straight to the base.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Drag is only allowed on the HUD tab using the preview panel
        if (currentTab == ConfigTab.HUD && button == 0) {
            // The same geometry as drawDragIndicator. A press inside it that no widget takes starts
            // a drag and records the start point and offsets.
            int panelWidth = hudCompactMode ? 200 : 240;
            int panelHeight = 100;
            int hudX, hudY;
            
            switch (hudPosition) {
                case "TOP_RIGHT" -> {
                    hudX = this.field_22789 - panelWidth - hudOffsetX;
                    hudY = hudOffsetY;
                }
                case "BOTTOM_LEFT" -> {
                    hudX = hudOffsetX;
                    hudY = this.field_22790 - panelHeight - hudOffsetY;
                }
                case "BOTTOM_RIGHT" -> {
                    hudX = this.field_22789 - panelWidth - hudOffsetX;
                    hudY = this.field_22790 - panelHeight - hudOffsetY;
                }
                default -> {
                    hudX = hudOffsetX;
                    hudY = hudOffsetY;
                }
            }
            
            if (mouseX >= hudX && mouseX <= hudX + panelWidth && 
                mouseY >= hudY && mouseY <= hudY + panelHeight) {
                // For example, at offsets 10, 10 the top-left box spans y 10 to 110 and covers
                // part of the tab bar. Those tab buttons still get their clicks because the base
                // is asked first.
                if (super.method_25402(mouseX, mouseY, button)) return true;
                draggingHud = true;
                dragStartX = (int)mouseX;
                dragStartY = (int)mouseY;
                originalOffsetX = hudOffsetX;
                originalOffsetY = hudOffsetY;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Only a left release ends the drag, and that release is consumed. Other releases, and
        // releases with no active drag, go to the base.
        if (button == 0 && draggingHud) {
            draggingHud = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Offsets follow the total mouse movement since the press, mirrored for right or bottom
        // anchors so the panel moves with the cursor. Example with TOP_RIGHT and an original
        // offset of 10: moving 100 px left gives deltaX −100 and an offset of 110, while moving 50
        // px right gives −40, clamped to 0. The limits are 0 and half of field_22789 or
        // field_22790.
        if (draggingHud) {
            int deltaX = (int)(mouseX - dragStartX);
            int deltaY = (int)(mouseY - dragStartY);
            
            // A substring test, so both TOP_RIGHT and BOTTOM_RIGHT count as right-anchored, and
            // both BOTTOM_LEFT and BOTTOM_RIGHT count as bottom-anchored below.
            if (hudPosition.contains("RIGHT")) {
                hudOffsetX = Math.max(0, Math.min(this.field_22789 / 2, originalOffsetX - deltaX));
            } else {
                hudOffsetX = Math.max(0, Math.min(this.field_22789 / 2, originalOffsetX + deltaX));
            }
            
            if (hudPosition.contains("BOTTOM")) {
                hudOffsetY = Math.max(0, Math.min(this.field_22790 / 2, originalOffsetY - deltaY));
            } else {
                hudOffsetY = Math.max(0, Math.min(this.field_22790 / 2, originalOffsetY + deltaY));
            }
            
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
