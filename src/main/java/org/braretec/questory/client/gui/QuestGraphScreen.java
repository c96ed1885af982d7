package org.braretec.questory.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.ClientTeamManager;
import org.braretec.questory.client.QuestoryKeybindings;
import org.braretec.questory.client.rendering.AnimationHelper;
import org.braretec.questory.client.rendering.BackgroundRenderer;
import org.braretec.questory.client.rendering.CustomShapeRenderer;
import org.braretec.questory.client.rendering.ThemeIconRenderer;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.QuestCompleteRequestPacket;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.shape.ShapeDef;
import org.braretec.questory.shape.ShapeRegistry;
import org.braretec.questory.team.TeamQuestSettings;
import org.braretec.questory.telemetry.HeatmapData;
import org.braretec.questory.telemetry.HeatmapDataCache;
import org.braretec.questory.telemetry.SupabaseClient;
import org.braretec.questory.telemetry.TelemetryManager;
import org.braretec.questory.theme.property.IconProperty;
import org.braretec.questory.theme.property.ThemeProperties;
import org.lwjgl.glfw.GLFW;

/**
 * Main quest tree viewer with a chapter sidebar.
 * 
 * <p>Displays the quests of the selected chapter as a graph, with a details panel,
 * mini-map and heatmap overlays. Quests outside the viewport are culled while rendering.</p>
 */
public class QuestGraphScreen extends class_437 {
    
    // Details panel width (dynamic to fit screen)
    private static final int MAX_DETAILS_WIDTH = 260; // Max width when screen is large
    /**
     * Clamps field_22789 - 40 into the range 150 to MAX_DETAILS_WIDTH. For example, 400 gives 260,
     * 250 gives 210, and 150 gives 150 because the lower bound wins over 110. The panel placement,
     * the graph's right edge and the panel hit tests all call this, so they stay aligned when the
     * window size changes.
     */
    private int getDetailsPanelWidth() {
        // Dynamic width: screen width minus margins, between 150 and 260
        return Math.min(MAX_DETAILS_WIDTH, Math.max(150, field_22789 - 40));
    }
    
    // Chapter selection
    private String selectedGroup = "all";
    /**
     * Filled only by reloadVisibleQuests, which clears it first. Bounds, drawing, hover, clicks
     * and the mini-map all read this list. A dependency line is drawn only when both of its quests
     * are in it.
     */
    private List<Quest> visibleQuests = new ArrayList<>();

    // Tree sidebar with sections
    private SidebarPanel sidebar;
    
    /**
     * Read by reloadVisibleQuests and buildSidebarEntries. When getVisibleQuests holds more quests
     * than this, the flat sidebar leaves out the "all" entry and an "all" selection is redirected
     * to the first quest group.
     */
    private static final int MAX_QUESTS_PER_VIEW = 500; // Above this, the "all" view falls back to a single chapter
    /**
     * The counter is reset between the dimmed pass and the highlighted pass in method_25394, so
     * one frame can draw up to twice this many dependency lines. Mini-map lines are not counted.
     */
    private static final int MAX_SEGMENTS_PER_PASS = 1000; // Cap dependency segments per frame
    
    // Selected quest
    private Quest selectedQuest = null;

    // Bottom bar dynamic layout: action button width is computed to fit all bottom buttons
    private class_4185 completeActionButton;
    
    // UI elements
    private class_4185 closeButton;
    private class_4185 centerButton;
    private class_4185 fitButton;
    private class_4185 themeButton;
    private class_4185 animToggleButton;
    private class_4185 miniMapButton;
    private class_4185 heatmapButton;
    private class_4185 advancedButton;
    private class_4185 hudConfigButton;
    /**
     * Placed first in the bottom row by layoutBottomButtons. On click it opens the management
     * screen or the creation screen, depending on whether ClientTeamManager reports the player is
     * in a team.
     */
    private class_4185 teamButton;
    
    // Scroll & zoom with proper centering
    private int zoom = 16; // Zoom level 1-60
    /**
     * addZoom and fitToScreen both clamp zoom into MIN_ZOOM..MAX_ZOOM. getQuestButtonSize then
     * yields node sizes from 1.5 px (zoom 1) to 90 px (zoom 60) before computeQuestIconSize
     * applies its own clamp.
     */
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 60;
    /**
     * Pixel offsets of the viewport into the laid-out graph. gridToScreen subtracts them, so a
     * larger scrollX moves every node left. Most paths clamp them to 0..scrollWidth - viewport
     * width. Panning a graph smaller than the viewport sets a negative value that centres it.
     */
    private double scrollX = 0;
    private double scrollY = 0;
    /**
     * Total laid-out graph size in pixels, recomputed only by alignQuestPositions. Stale values
     * after a zoom or quest-list change would make centering and drag clamping use the old extent.
     */
    private double scrollWidth = 0;
    private double scrollHeight = 0;
    /**
     * Set when the pan button is pressed in method_25402 and cleared on its release. While it is
     * set, method_25403 moves scroll by the mouse delta since prevMouseX/prevMouseY.
     */
    private boolean dragging = false;
    private int prevMouseX = 0;
    private int prevMouseY = 0;
    
    // Quest bounds
    private double questMinX = 0, questMinY = 0, questMaxX = 0, questMaxY = 0;
    
    // ===== PERFORMANCE CACHES =====
    
    
    /**
     * Cache entry storing screen position and icon size for a quest
     */
    private static class QuestRenderCache {
        /**
         * Per-quest entry meant to hold a screen position and icon size together with the zoom,
         * scroll and viewport origin they were computed for.
         */
        int[] screenPos;
        int iconSize;
        int lastZoom;
        double lastScrollX;
        double lastScrollY;
        int lastGraphLeft;
        int lastGraphTop;
        
        /**
         * Compares exactly, including the two doubles, so any change in zoom, scroll or viewport
         * origin makes the entry invalid.
         */
        boolean isValid(int currentZoom, double scrollX, double scrollY, int graphLeft, int graphTop) {
            return lastZoom == currentZoom && 
                   lastScrollX == scrollX && 
                   lastScrollY == scrollY &&
                   lastGraphLeft == graphLeft &&
                   lastGraphTop == graphTop;
        }
        
        /**
         * Stores the pos array reference as given, so a caller that later writes into that array
         * also changes the cached position.
         */
        void update(int[] pos, int size, int z, double sx, double sy, int gl, int gt) {
            this.screenPos = pos;
            this.iconSize = size;
            this.lastZoom = z;
            this.lastScrollX = sx;
            this.lastScrollY = sy;
            this.lastGraphLeft = gl;
            this.lastGraphTop = gt;
        }
    }
    
    private Map<String, QuestRenderCache> renderCache = new HashMap<>();
    /**
     * Written on every frame by method_25394 from the viewport rectangle widened by the culling
     * margin. viewportBoundsCacheValid becomes true after the first draw.
     */
    private int cachedVisibleLeft, cachedVisibleTop, cachedVisibleRight, cachedVisibleBottom;
    private boolean viewportBoundsCacheValid = false;
    // Details panel scroll state
    private int detailsPanelScroll = 0;
    /**
     * Measured by renderDetailsPanel while drawing. method_25401 reads it to limit
     * detailsPanelScroll to content height minus panel height.
     */
    private int detailsPanelContentHeight = 0;
    // Details panel click targets
    private int[] lastDetailsTrackRect = null; // deprecated
    /**
     * Screen rectangles {x, y, w, h} recorded during drawing and tested by method_25402. The pin
     * rectangle includes the scroll offset, because it is recorded after detailsPanelScroll moves
     * the content. The close rectangle does not.
     */
    private int[] lastDetailsHudPinRect = null;
    private int[] lastDetailsCloseButtonRect = null;
    
    // Checkmark tasks - store button rectangles and corresponding requirement indices
    private java.util.List<int[]> checkmarkButtonRects = new java.util.ArrayList<>(); // Simplified: [x, y, w, h, reqIndex]
    
    // Description with formatting and images
    private FormattedTextWithImages formattedDescriptionWithImages = null; // Store formatted description with image info
    /**
     * Both are recorded by renderDetailsPanel. descriptionStartY already includes the scroll
     * offset. Click and hover code subtracts it from the mouse y and divides by the 10 px line
     * step to find the wrapped line under the cursor.
     */
    private int descriptionStartY = 0; // Y position where description starts in details panel
    private int descriptionPanelX = 0; // X position of details panel for coordinate conversion
    
    // Background (theme-driven)
    private BackgroundRenderer backgroundRenderer;
    /**
     * Colour modifier from the theme background, kept so rebuildBackgroundFromTheme can reapply it
     * to whichever renderer it creates.
     */
    private Integer backgroundTintColor;
    
    // Animation settings
    private boolean enableAnimations = true;
    /**
     * Toggled by the MiniMap button. When false, method_25394 nulls the mini-map rectangles, so
     * the click handlers skip the mini-map entirely.
     */
    private boolean showMiniMap = false;
    /**
     * Advanced only by the heatmap button in the cycle off, difficulty, progress, tags, analytics,
     * off. Any value other than "off" turns on node tinting in drawNode and the legend panel.
     */
    private String heatmapMode = "off"; // off, difficulty, progress, tags, analytics
    /**
     * Assigned by the task started in fetchAnalyticsHeatmapData, which runs off the render thread.
     * Until that task finishes, the field keeps its previous value, which is null on first use.
     */
    private HeatmapData currentHeatmapData = null; // Analytics heatmap data
    /**
     * Rectangles for the mini-map body, header strip and resize grip, rebuilt each frame from
     * ClientConfig. They are null while the mini-map is hidden.
     */
    private int[] lastMiniMapRect = null; // {x, y, w, h}
    /**
     * Interaction modes started in method_25402 and ended in method_25406. Dragging pans the
     * graph, moving relocates the panel, and resizing changes its size. method_25403 checks them
     * in that order.
     */
    private boolean miniMapDragging = false;
    private boolean miniMapMoving = false;
    private boolean miniMapResizing = false;
    private int[] lastMiniMapHeaderRect = null; // {x, y, w, h}
    private int[] lastMiniMapResizeRect = null; // {x, y, w, h}
    /**
     * Mouse position minus the panel's top-left corner at the start of a header drag, so the panel
     * keeps its grab point while moving.
     */
    private int miniMapMoveOffsetX = 0, miniMapMoveOffsetY = 0;
    // Mini-map settings UI
    private int[] lastMiniMapGearRect = null; // {x, y, w, h}
    /**
     * Opened and closed by the header gear. While open, renderMiniMap fills the option rectangle
     * arrays, and clicks outside the menu close it.
     */
    private boolean miniMapSettingsOpen = false;
    /**
     * Three size options and four opacity options, in the order the click handler maps them to
     * sizes and percentages. Reset to null every frame before the menu is drawn.
     */
    private int[][] miniMapSizeOptionRects = null; // [ [x,y,w,h], ... ]
    private int[][] miniMapOpacityOptionRects = null; // [ [x,y,w,h], ... ]
    /**
     * Time of the last single header click. A second click within 300 ms snaps the mini-map to a
     * corner instead of starting a move.
     */
    private long lastHeaderClickMs = 0L;

    // Heatmap legend
    private int[] lastHeatRect = null; // {x, y, w, h}
    /**
     * Same roles as the mini-map rectangles, but for the heatmap legend. They are present only
     * while heatmapMode is not "off".
     */
    private int[] lastHeatHeaderRect = null; // {x, y, w, h}
    private int[] lastHeatResizeRect = null; // {x, y, w, h}
    /**
     * Legend move and resize modes. heatMoveOffsetX/Y store the grab point, as with the mini-map.
     */
    private boolean heatMoving = false, heatResizing = false;
    private int heatMoveOffsetX = 0, heatMoveOffsetY = 0;

    // Perf logging (rate-limited)
    private long lastPerfLogMs = 0L;
    /**
     * Throttle timestamps so the cull statistics and the first image's placement are each logged
     * at most once every 2 seconds in debug mode.
     */
    private long lastChapterImageLogMs = 0L;
    /**
     * Remembers, per texture id, whether the resource manager found it, negative results included.
     * A missing texture therefore stays on the fallback rectangle until method_25426 clears this
     * map.
     */
    private final Map<class_2960, Boolean> chapterImageResourceExists = new HashMap<>();
    /**
     * Image count per group at the time of the last sort. renderChapterImages re-sorts a group's
     * list only when this count changes.
     */
    private final Map<String, Integer> chapterImagesSortedSize = new HashMap<>();

    /**
     * Starts with the dark gradient background. method_25426 later replaces it through
     * rebuildBackgroundFromTheme once the theme is read.
     */
    public QuestGraphScreen() {
        super(class_2561.method_43470("Quests"));
        this.backgroundRenderer = BackgroundRenderer.darkGradient();
    }
    
    // ===== OVERLAY CONTROL PUBLIC METHODS =====
    
    /**
     * Toggle track status for the currently selected quest
     */
    public void toggleTrackSelected() {
        // Without a selection there is nothing to toggle, so the call does nothing.
        if (selectedQuest == null) {
            return;
        }
        
        // Uses the same ClientConfig tracking flag that the details panel's pin button reads, so
        // both paths toggle the same state.
        boolean isPinned = org.braretec.questory.client.ClientConfig.isQuestTracked(selectedQuest.getId());
        if (isPinned) {
            org.braretec.questory.client.gui.QuestHudOverlay.untrackQuest(selectedQuest.getId());
        } else {
            org.braretec.questory.client.gui.QuestHudOverlay.trackQuest(selectedQuest.getId());
        }
        
        // Notify map compatibility
        try {
            // Any Throwable from the map integration is swallowed, so a failing integration never
            // stops the toggle itself.
            org.braretec.questory.client.compat.map.MapCompatManager.onClientDataChanged();
        } catch (Throwable ignored) {}
    }
    
    /**
     * Auto-fit all visible quests to screen
     */
    public void doFitToScreen() {
        fitToScreen();
    }
    
    /**
     * Center the view
     */
    public void doCenterView() {
        resetScroll();
    }
    
    /**
     * Zoom in
     */
    public void doZoomIn() {
        // addZoom multiplies its delta by 4, so this step is 20 zoom levels, anchored on the point
        // at the centre of the screen.
        addZoom(5, field_22789 / 2.0, field_22790 / 2.0);
    }
    
    /**
     * Zoom out
     */
    public void doZoomOut() {
        // Mirror of doZoomIn: 20 levels down, clamped at MIN_ZOOM.
        addZoom(-5, field_22789 / 2.0, field_22790 / 2.0);
    }

    /**
     * Compute widths for bottom-row buttons so they always fit in the window width.
     * Shrinks buttons towards their minimum widths, then the spacing, if needed.
     */
    private void layoutBottomButtons() {
        // Collects the bottom-row buttons into three index-aligned lists (button, desired width,
        // minimum width) in left-to-right order: team, mini-map, heatmap, theme, advanced,
        // complete action, close. A null button is skipped by addButtonForLayout, so an absent
        // advanced button leaves no gap. hudConfigButton is not in this row.
        java.util.List<class_4185> buttons = new java.util.ArrayList<>();
        java.util.List<Integer> desired = new java.util.ArrayList<>();
        java.util.List<Integer> minimum = new java.util.ArrayList<>();

        addButtonForLayout(teamButton, buttons, desired, minimum, 55, 50);
        addButtonForLayout(miniMapButton, buttons, desired, minimum, 80, 60);
        addButtonForLayout(heatmapButton, buttons, desired, minimum, 90, 60);
        addButtonForLayout(themeButton, buttons, desired, minimum, 60, 50);
        addButtonForLayout(advancedButton, buttons, desired, minimum, 90, 70);
        if (completeActionButton != null) {
            // The desired width follows the current label, which method_25394 switches each frame.
            // It is the label's pixel width plus 24, but never below 90.
            int comp = Math.max(90, this.field_22793.method_1727(completeActionButton.method_25369().getString()) + 24);
            addButtonForLayout(completeActionButton, buttons, desired, minimum, comp, 70);
        }
        addButtonForLayout(closeButton, buttons, desired, minimum, 70, 60);

        // With no buttons created yet there is nothing to place. This also keeps count - 1 from
        // going negative below.
        int count = buttons.size();
        if (count == 0) return;

        // Row width starts as the sum of desired widths plus one gap between each pair. For
        // example, 7 buttons at spacing 6 add 36 px of gaps.
        int spacing = 6;
        int available = field_22789 - 20; // 10px margins
        int totalWidth = spacing * (count - 1);
        int[] widths = new int[count];
        for (int i = 0; i < count; i++) {
            widths[i] = desired.get(i);
            totalWidth += widths[i];
        }

        // Overflow is removed first by shrinking buttons toward their minimums, then by shrinking
        // gaps toward 2 px. Each shrinking pass repeats while something was reduced, so it stops
        // when all buttons are at minimum.
        if (totalWidth > available) {
            int deficit = totalWidth - available;
            boolean reduced;
            do {
                reduced = false;
                for (int i = 0; i < count && deficit > 0; i++) {
                    int reducible = widths[i] - minimum.get(i);
                    if (reducible > 0) {
                        // Spreads the remaining deficit evenly over the buttons still ahead, at
                        // least 1 px so each pass makes progress. For example, a 91 px deficit
                        // over 7 buttons asks 13 px of the first, capped by how far that button
                        // can shrink.
                        int amount = Math.min(reducible, Math.max(1, deficit / (count - i)));
                        widths[i] -= amount;
                        deficit -= amount;
                        reduced = true;
                    }
                }
            } while (deficit > 0 && reduced);

            // If still deficit, try reducing spacing
            if (deficit > 0 && count > 1) {
                // Gaps can shrink to 2 px each. For example, 7 buttons with spacing 6 have 36 px
                // of gaps, 12 px of which are the minimum, so up to 24 px can be reclaimed.
                int totalSpacing = spacing * (count - 1);
                int minSpacingTotal = 2 * (count - 1);
                int spacingReducible = totalSpacing - minSpacingTotal;
                if (spacingReducible > 0) {
                    int spacingReduction = Math.min(deficit, spacingReducible);
                    deficit -= spacingReduction;
                    totalSpacing -= spacingReduction;
                    // Spacing becomes the average of what remains, rounded down and never below 2.
                    // For example, 20 px left over 6 gaps gives 3 px each.
                    spacing = count > 1 ? Math.max(2, totalSpacing / (count - 1)) : 0;
                }
            }

            // Recompute total
            totalWidth = spacing * (count - 1);
            for (int w : widths) totalWidth += w;
        }

        // The row is centred. If even the minimum widths and gaps are too wide, it starts at the
        // 10 px left margin and runs past the right edge.
        int startX = Math.max(10, (field_22789 - totalWidth) / 2);
        // The whole row sits 30 px above the bottom edge, matching the y every bottom button was
        // created with in method_25426.
        int y = field_22790 - 30;
        int x = startX;
        for (int i = 0; i < count; i++) {
            class_4185 btn = buttons.get(i);
            if (btn != null) {
                btn.method_25358(widths[i]);
                btn.method_46421(x);
                btn.method_46419(y);
                x += widths[i] + spacing;
            }
        }
    }

    /**
     * Desired width is the larger of the given width and the label width plus 20. The minimum is
     * never below 40. All three lists grow together, so their indices stay aligned.
     */
    private void addButtonForLayout(class_4185 btn, java.util.List<class_4185> buttons, java.util.List<Integer> desired, java.util.List<Integer> minimum, int desiredWidth, int minWidth) {
        if (btn == null) return;
        int msgWidth = this.field_22793.method_1727(btn.method_25369().getString()) + 20;
        desired.add(Math.max(desiredWidth, msgWidth));
        minimum.add(Math.max(40, minWidth));
        buttons.add(btn);
    }

    /**
     * Build hierarchical tree sidebar with sections, or a flat chapter list if there are no sections.
     */
    private void buildSidebarEntries() {
        // Builds the flat list when getGroupTree returns null or has no children. Otherwise it
        // installs per-key providers and hands the tree to the sidebar. In both paths the
        // sidebar's selection is re-synced to selectedGroup at the end.
        if (sidebar == null) return;
        ClientQuestManager cqm = ClientQuestManager.getInstance();

        org.braretec.questory.quest.GroupNode tree = cqm.getGroupTree();
        if (tree == null || tree.getChildren().isEmpty()) {
            // fallback to flat list if no sections
            java.util.List<SidebarPanel.Entry> entries = new java.util.ArrayList<>();
            // Uses the size of getVisibleQuests, the same list and limit that reloadVisibleQuests
            // checks, so "all" is offered only when that view would not be redirected.
            int total = cqm.getVisibleQuests().size();
            sidebar.setShowCounts(false);
            if (total <= MAX_QUESTS_PER_VIEW) {
                entries.add(new SidebarPanel.Entry("all", class_2561.method_43470("All"), total, false, 0, null, null));
            }
            QuestProgress progress = cqm.getProgress();
            for (String g : cqm.getQuestGroups()) {
                int count = cqm.getQuestsByGroup(g).size();
                // The label is the chapter title when one exists, otherwise the key prettified.
                // For example, "iron_age" becomes "Iron age". If any lookup throws, the raw key
                // stays as the label.
                class_2561 label = class_2561.method_43470(g);
                try {
                    org.braretec.questory.quest.ChapterData cd = cqm.getChapterByTitle(g);
                    if (cd != null && cd.getTitle() != null && !cd.getTitle().isBlank()) {
                        label = class_2561.method_43470(cd.getTitle());
                    } else {
                        String pretty = g.replace('_', ' ');
                        if (!pretty.isEmpty()) pretty = Character.toUpperCase(pretty.charAt(0)) + pretty.substring(1);
                        label = class_2561.method_43470(pretty);
                    }
                } catch (Throwable ignored) {}

                // The icon falls back from the chapter's own icon to the first quest's icon in
                // that group. A blank string counts as missing at both levels.
                String icon = null;
                try {
                    org.braretec.questory.quest.ChapterData cd = cqm.getChapterByTitle(g);
                    if (cd != null && cd.getIcon() != null && !cd.getIcon().isBlank()) icon = cd.getIcon();
                    if (icon == null) {
                        java.util.List<org.braretec.questory.quest.Quest> qs = cqm.getQuestsByGroup(g);
                        if (!qs.isEmpty() && qs.get(0).getIcon() != null && !qs.get(0).getIcon().isBlank()) icon = qs.get(0).getIcon();
                    }
                } catch (Throwable ignored) {}

                Integer color = null;
                try {
                    if (progress != null) {
                        java.util.List<org.braretec.questory.quest.Quest> qs = cqm.getQuestsByGroup(g);
                        // Starts false for an empty group, so an empty chapter gets the
                        // not-started colour. With no progress data the colour stays null.
                        boolean allCompleted = !qs.isEmpty();
                        boolean anyStarted = false;
                        for (org.braretec.questory.quest.Quest q : qs) {
                            // A quest counts as started when any requirement of a
                            // not-yet-completed quest reports progress above zero. Completed
                            // quests are not inspected further.
                            if (!progress.isQuestCompleted(q.getId())) {
                                allCompleted = false;
                                for (org.braretec.questory.quest.Requirement req : q.getRequirements()) {
                                    if (progress.getRequirementProgress(q.getId(), req) > 0) { anyStarted = true; break; }
                                }
                            }
                            // Once one quest is incomplete and another has progress, the outcome
                            // is fixed (the started colour), so the rest of the group is skipped.
                            if (!allCompleted && anyStarted) break;
                        }
                        if (allCompleted) color = org.braretec.questory.theme.property.ThemeProperties.QUEST_COMPLETED_COLOR.get();
                        else if (anyStarted) color = org.braretec.questory.theme.property.ThemeProperties.QUEST_STARTED_COLOR.get();
                        else color = org.braretec.questory.theme.property.ThemeProperties.QUEST_NOT_STARTED_COLOR.get();
                    }
                } catch (Throwable ignored) {}
                entries.add(new SidebarPanel.Entry(g, label, count, false, 0, color, icon));
            }
            sidebar.setEntries(entries);
            sidebar.setSelectedGroup(selectedGroup);
            return;
        }
        
        // Add quest count providers for display
        sidebar.setCountProvider(cqm::getQuestCountForGroup);
        // The key may be a chapter title or a chapter id. Lookups are tried in this order: by
        // title, then by id ignoring case, then by the title with formatting codes converted and
        // tags stripped. Titles are shown as plain text, so colour codes never appear literally in
        // the sidebar.
        sidebar.setGroupLabelProvider(key -> {
            try {
                // key may be chapter title (preferred) or chapter id; try multiple lookups
                org.braretec.questory.quest.ChapterData chapter = cqm.getChapterByTitle(key);
                if (chapter != null && chapter.getTitle() != null && !chapter.getTitle().isBlank()) {
                    String title = chapter.getTitle();
                    String converted = org.braretec.questory.client.gui.TextFormatter.convertMinecraftCodesToTags(title);
                    String plain = org.braretec.questory.client.gui.TextFormatter.stripTags(converted);
                    return class_2561.method_43470(plain);
                }
                java.util.List<org.braretec.questory.quest.ChapterData> all = cqm.getAllChapters();
                for (org.braretec.questory.quest.ChapterData ch : all) {
                    // An id match whose chapter has a blank title does not return. The loop goes
                    // on to the title comparison for the same chapter and then to the following
                    // chapters.
                    if (key.equalsIgnoreCase(ch.getId())) {
                        String title = ch.getTitle();
                        if (title != null && !title.isBlank()) {
                            String converted = org.braretec.questory.client.gui.TextFormatter.convertMinecraftCodesToTags(title);
                            String plain = org.braretec.questory.client.gui.TextFormatter.stripTags(converted);
                            return class_2561.method_43470(plain);
                        }
                    }
                    String t = ch.getTitle();
                    if (t != null && !t.isBlank()) {
                        String conv = org.braretec.questory.client.gui.TextFormatter.convertMinecraftCodesToTags(t);
                        String plain = org.braretec.questory.client.gui.TextFormatter.stripTags(conv);
                        if (plain.equalsIgnoreCase(key)) return class_2561.method_43470(plain);
                    }
                }
            } catch (Throwable ignored) {}

            // Fallback: prettify the key
            String pretty = key == null ? "" : key.replace('_', ' ');
            // Reached when no chapter matches or any lookup throws. A null key gives an empty
            // label instead of failing.
            if (!pretty.isEmpty()) pretty = Character.toUpperCase(pretty.charAt(0)) + pretty.substring(1);
            return class_2561.method_43470(pretty);
        });
        // Same completed/started/not-started rule as the flat list, with one difference: a null or
        // empty group returns null (no colour) here, while the flat path gives it the not-started
        // colour.
        sidebar.setGroupColorProvider(key -> {
            try {
                QuestProgress progress = cqm.getProgress();
                if (progress == null) return null;
                java.util.List<org.braretec.questory.quest.Quest> qs = cqm.getQuestsByGroup(key);
                if (qs == null || qs.isEmpty()) return null;
                boolean allCompleted = true;
                boolean anyStarted = false;
                for (org.braretec.questory.quest.Quest q : qs) {
                    if (!progress.isQuestCompleted(q.getId())) {
                        allCompleted = false;
                        for (org.braretec.questory.quest.Requirement req : q.getRequirements()) {
                            if (progress.getRequirementProgress(q.getId(), req) > 0) { anyStarted = true; break; }
                        }
                    }
                    if (!allCompleted && anyStarted) break;
                }
                if (allCompleted) return org.braretec.questory.theme.property.ThemeProperties.QUEST_COMPLETED_COLOR.get();
                if (anyStarted) return org.braretec.questory.theme.property.ThemeProperties.QUEST_STARTED_COLOR.get();
                return org.braretec.questory.theme.property.ThemeProperties.QUEST_NOT_STARTED_COLOR.get();
            } catch (Throwable ignored) {
                return null;
            }
        });
        // Badge codes: 0 means nothing to show, 1 means some completed quest has unclaimed
        // rewards, and 2 means no quest in the group is visible. A completed quest with no rewards
        // counts as fully claimed. Missing progress or any exception gives 0.
        sidebar.setRightBadgeProvider(key -> {
            try {
                QuestProgress progress = cqm.getProgress();
                if (progress == null) return 0;
                java.util.List<org.braretec.questory.quest.Quest> qs = cqm.getQuestsByGroup(key);
                // An empty or missing group is reported as hidden (2), the same as a group whose
                // quests all fail isVisible.
                if (qs == null || qs.isEmpty()) return 2; // hidden -> treat as empty
                boolean anyVisible = false;
                boolean hasUnclaimed = false;
                for (org.braretec.questory.quest.Quest q : qs) {
                    if (q == null) continue;
                    if (q.isVisible(progress)) anyVisible = true;
                    // consider a quest with unclaimed rewards only when it's completed and some rewards remain unclaimed
                    if (progress.isQuestCompleted(q.getId())) {
                        boolean allClaimed = true;
                        for (org.braretec.questory.quest.Reward r : q.getRewards()) {
                            if (!progress.isRewardClaimed(q.getId(), r.getId())) { allClaimed = false; break; }
                        }
                        if (!allClaimed) hasUnclaimed = true;
                    }
                    // Stops scanning once both facts are known. For a group with unclaimed
                    // rewards, visibility still decides first, since hidden (2) is checked before
                    // the reward badge.
                    if (hasUnclaimed && anyVisible) break;
                }
                if (!anyVisible) return 2; // hidden
                if (hasUnclaimed) return 1; // reward indicator
                return 0;
            } catch (Throwable ignored) { return 0; }
        });
        // Resolves the chapter by title, then by id ignoring case, and uses its icon. Otherwise it
        // uses the first quest's non-blank icon, else null.
        sidebar.setGroupIconProvider(key -> {
            try {
                org.braretec.questory.quest.ChapterData chapter = cqm.getChapterByTitle(key);
                if (chapter == null) {
                    java.util.List<org.braretec.questory.quest.ChapterData> all = cqm.getAllChapters();
                    for (org.braretec.questory.quest.ChapterData ch : all) if (key.equalsIgnoreCase(ch.getId())) { chapter = ch; break; }
                }
                if (chapter != null && chapter.getIcon() != null && !chapter.getIcon().isBlank()) return chapter.getIcon();

                java.util.List<org.braretec.questory.quest.Quest> qs = cqm.getQuestsByGroup(key);
                if (qs != null && !qs.isEmpty()) {
                    String icon = qs.get(0).getIcon();
                    if (icon != null && !icon.isBlank()) return icon;
                }
            } catch (Throwable ignored) {}
            return null;
        });
        
        // Reuse SidebarPanel for hierarchical sections (counts hidden)
        sidebar.setShowCounts(false);
        // The tree path sets counts off as well, so the count provider installed above does not
        // show numbers while showCounts is false.
        sidebar.setGroupTree(tree);
        sidebar.setSelectedGroup(selectedGroup);
    }
    
    /**
     * Static, so each group's image count is logged at most once per class lifetime, across all
     * instances of this screen. The set is never cleared.
     */
    private static final Set<String> loggedImageGroups = new HashSet<>();

    /**
     * Render the selected chapter's images as background decorations.
     * Images are placed at their grid coordinates; zoom and pan are applied to both images and quests.
     * Large images are scaled to cover the graph viewport instead.
     */
    private void renderChapterImages(class_332 g, int graphLeft, int graphTop, int graphW, int graphH) {
        // Draws nothing for a blank selection, and nothing for a group without images.
        // getChapterImages must not return null, since isEmpty is called on its result directly.
        if (selectedGroup == null || selectedGroup.isEmpty()) return;
        ClientQuestManager cqm = ClientQuestManager.getInstance();
        List<org.braretec.questory.quest.ChapterImage> images = cqm.getChapterImages(selectedGroup);
        if (images.isEmpty()) return;
        
        // Log image count on first render per group
        if (!loggedImageGroups.contains(selectedGroup)) {
            if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                org.braretec.questory.Questory.LOGGER.debug("[Questory Client] Rendering chapter images for '{}' : {}", selectedGroup, images.size());
                if (!images.isEmpty()) {
                    org.braretec.questory.Questory.LOGGER.debug("  First image url= {}", images.get(0).getImageUrl());
                }
            }
            loggedImageGroups.add(selectedGroup);
        }
        double bs = getQuestButtonSize();
        double bp = getQuestButtonSpacing();
        
        // Sort by order once per selected group (cache on the group string)
        Integer prevSize = chapterImagesSortedSize.get(selectedGroup);
        // Sorts the list object returned by getChapterImages in place, by getOrder. Lower orders
        // are drawn first and so end up underneath. A list that changes content but keeps its size
        // is not re-sorted.
        if (prevSize == null || prevSize.intValue() != images.size()) {
            images.sort(Comparator.comparingInt(org.braretec.questory.quest.ChapterImage::getOrder));
            chapterImagesSortedSize.put(selectedGroup, images.size());
        }
        
        for (org.braretec.questory.quest.ChapterImage img : images) {
            // If this image is gated by a dependency quest, require that quest to be completed
            if (img.getDependencyQuestId() != null && !img.getDependencyQuestId().isBlank()) {
                // Images tied to a quest stay hidden until the client sees that quest as
                // completed. A blank id means no gate.
                if (!cqm.isQuestCompleted(img.getDependencyQuestId())) {
                    continue; // skip rendering until dependency quest is complete
                }
            }
            // Calculate base screen position and size in internal units
            double gridX = img.getX() / 45.0; // Grid size is 45px
            double gridY = img.getY() / 45.0;
            double gridW = img.getWidth();
            double gridH = img.getHeight();

            int x, y, iw, ih;
            
            // Special case: if image is large (likely background), scale to the viewport
            boolean isBackgroundImage = gridW >= 8 && gridH >= 4; // Determines if image is a background
            
            // Images at least 8 grid units wide and 4 tall ignore zoom and scroll. They are scaled
            // to cover the whole graph area and centred, so parts may fall outside it.
            if (isBackgroundImage) {
                // Scale to cover viewport while preserving aspect ratio
                double imgAspect = gridW / gridH;
                double viewAspect = (double) graphW / graphH;
                
                // Cover fit: the side that would leave a gap is matched. For example, a 16x4 image
                // (aspect 4) on a 400x200 viewport (aspect 2) gets height 200 and width 800, and
                // is centred at graphLeft - 200.
                if (imgAspect > viewAspect) {
                    // Image is wider than the viewport - match height
                    ih = graphH;
                    iw = (int) Math.round(ih * imgAspect);
                } else {
                    // Image is taller than the viewport - match width
                    iw = graphW;
                    ih = (int) Math.round(iw / imgAspect);
                }
                
                // Center the image
                x = graphLeft + (graphW - iw) / 2;
                y = graphTop + (graphH - ih) / 2;
            } else {
                // Normal positioning for smaller images
                // Calculate image position in screen space
                double screenX = (gridX - questMinX - gridW / 2.0) * (bs + bp) + bp / 2.0 - scrollX + graphLeft;
                double screenY = (gridY - questMinY - gridH / 2.0) * (bs + bp) + bp / 2.0 - scrollY + graphTop;

                // Calculate size in pixels
                iw = (int) Math.round(bs * gridW);
                // The size uses only the button size per grid unit, while the position steps by
                // button plus spacing. Images therefore scale with zoom but do not grow with
                // spacing.
                ih = (int) Math.round(bs * gridH);
                
                // Align to corner instead of center if requested
                x = img.isAlignToCorner() ? (int) Math.round(screenX) : (int) Math.round(screenX + (bs * gridW - iw) / 2.0);
                y = img.isAlignToCorner() ? (int) Math.round(screenY) : (int) Math.round(screenY + (bs * gridH - ih) / 2.0);
            }
            
            // Only the first image in sort order is logged, so one line describes the placement
            // per throttle window.
            if (img == images.get(0) && org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                // Throttle per-image placement logs to once every 2s
                long now = System.currentTimeMillis();
                if (now - lastChapterImageLogMs > 2000L) {
                    lastChapterImageLogMs = now;
                    org.braretec.questory.Questory.LOGGER.debug("  Image placement: x={}, y={}, w={}, h={} (bg={})", x, y, iw, ih, isBackgroundImage);
                }
            }
            
            // Skips images entirely outside the graph rectangle. Partly visible images are drawn
            // in full and may spill over the edges.
            if (x + iw < graphLeft || x > graphLeft + graphW || y + ih < graphTop || y > graphTop + graphH) continue;

            // Default tint multiplies every channel by 1.0, leaving the texture unchanged. A
            // colour is used only when it starts with "#".
            int argb = 0xFFFFFFFF;
            try {
                if (img.getColor() != null && img.getColor().startsWith("#")) {
                    // Only six hex digits fit. An eight-digit value overflows Integer.parseInt,
                    // which throws, so the default tint is kept. The alpha always comes from
                    // getAlpha, masked to 8 bits.
                    int rgb = Integer.parseInt(img.getColor().substring(1), 16) & 0xFFFFFF;
                    argb = ((img.getAlpha() & 0xFF) << 24) | rgb;
                }
            } catch (Exception ignored) {}

            // Render actual texture using vanilla helper (draw an arbitrary region texture)
                class_2960 rl = null;
                // Turns the URL into a resource id. For example, "mymod:quests/bg" becomes
                // namespace mymod with path textures/quests/bg.png. Without a colon, the namespace
                // is minecraft. The prefix and extension are added only when missing.
                String url = img.getImageUrl();
                if (url != null) {
                    String namespace = "minecraft";
                    String path = url;
                    if (url.contains(":")) {
                        java.lang.String[] parts = url.split(":", 2);
                        namespace = parts[0];
                        path = parts[1];
                    }
                    if (!path.startsWith("textures/")) path = "textures/" + path;
                    if (!path.endsWith(".png")) path = path + ".png";
                    try {
                        // An id with characters the constructor rejects ends up as null, which
                        // leads to the plain rectangle fallback below.
                        rl = new class_2960(namespace, path);
                    } catch (Exception ignored) {
                        rl = null;
                    }
                }

                boolean resourceOk = false;
                if (rl != null) {
                    // Each texture id is looked up in the resource manager once. Afterwards the
                    // cached result is reused every frame.
                    Boolean cached = chapterImageResourceExists.get(rl);
                    if (cached != null) {
                        resourceOk = cached;
                    } else {
                        try {
                            class_3300 rm = class_310.method_1551().method_1478();
                            Optional<class_3298> res = rm.method_14486(rl);
                            resourceOk = res.isPresent();
                        } catch (Throwable t) {
                            // Resource manager may not be available in some contexts; treat as not ok
                            resourceOk = false;
                        }
                        chapterImageResourceExists.put(rl, resourceOk);
                        if (!resourceOk && img == images.get(0) && org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                            org.braretec.questory.Questory.LOGGER.debug("  Missing texture: {} (from: {})", rl, img.getImageUrl());
                        }
                    }
                }

                // Translates to the image centre before rotating and back by half the size
                // afterwards, so rotation is about the centre. push/pop keep the transform from
                // reaching later draws.
                if (rl != null && resourceOk) {
                    // If rotation is requested, apply matrix transform around the image center
                    class_4587 pose = g.method_51448();
                    pose.method_22903();
                    pose.method_22904(x + iw / 2.0, y + ih / 2.0, 0.0);
                    if (img.getRotation() != 0.0) {
                        pose.method_22907(class_7833.field_40718.rotationDegrees((float) img.getRotation()));
                    }
                    // Move back to top-left corner of the image rect
                    pose.method_22904(-iw / 2.0, -ih / 2.0, 0.0);

                    // Draw the whole texture at (0,0) scaled to the image rect, tinted by the image color
                    float a = ((argb >>> 24) & 0xFF) / 255f;
                    float r = ((argb >>> 16) & 0xFF) / 255f;
                    float gch = ((argb >>> 8) & 0xFF) / 255f;
                    float b = (argb & 0xFF) / 255f;
                    // The shader colour is global render state. It is reset to 1,1,1,1 right after
                    // the draw so later textures are not tinted.
                    RenderSystem.setShaderColor(r, gch, b, a);
                    g.method_25290(rl, 0, 0, 0f, 0f, iw, ih, iw, ih);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                    pose.method_22909();
                    // Skips the fallback rectangle, which is drawn only for unresolved or missing
                    // textures.
                    continue;
                }

            // If we couldn't resolve the texture or it's missing, fall back to a colored rectangle
            g.method_25294(x, y, x + iw, y + ih, argb);
        }
    }
    
    /**
     * Runs on every open and re-init. The consent check comes before super, so when it redirects,
     * no widgets, sidebar or quest data are set up for this pass.
     */
    @Override
    protected void method_25426() {
        // Check if user has set telemetry consent
        TelemetryManager tm = TelemetryManager.getInstance();
        // A null status is treated as not yet known. This screen is handed to the loading screen,
        // and the two checks below route to it first.
        SupabaseClient.ConsentStatus consentStatus = tm.getConsentStatus();
        
        // Show loading screen while the consent status is not known yet
        if (consentStatus == null) {
            class_310.method_1551().method_1507(new ConsentLoadingScreen(null, this));
            return;
        }
        
        // Show consent screen if user hasn't made a choice yet
        if (tm.shouldShowConsentScreen()) {
            class_310.method_1551().method_1507(new ConsentScreen(this, null));
            return;
        }
        // The two caches are cleared on each init, so textures added since the last open are
        // looked up again and image lists are re-sorted.
        super.method_25426();
        // Clear chapter image resource and sort caches
        chapterImageResourceExists.clear();
        chapterImagesSortedSize.clear();
        // Restore last selected group (if available)
        try {
            // The remembered chapter is applied before reloadVisibleQuests so the first load
            // already uses it. A blank or failing read keeps the current selection.
            String remembered = org.braretec.questory.client.ClientConfig.getLastSelectedGroup();
            if (remembered != null && !remembered.isBlank()) {
                selectedGroup = remembered;
            }
        } catch (Throwable ignored) {}
        reloadVisibleQuests();
        // Theme values are read again here, so returning from the theme editor rebuilds the
        // background with any new settings.
        rebuildBackgroundFromTheme();

        // Create sidebar overlay
        if (this.sidebar == null) {
            // The sidebar is created once and kept across re-inits, so its scroll and expansion
            // survive a resize. Only its bounds are updated, using a height of field_22790 - 70.
            this.sidebar = new SidebarPanel(0, 30, 180, this.field_22790 - 70);
            this.sidebar.setOnSelect(this::filterByGroup);
        } else {
            this.sidebar.setBounds(0, 30, 180, this.field_22790 - 70);
        }
        // Entries are built after the sidebar exists. The persisted pins and collapse states are
        // applied after that, so the freshly built tree receives them.
        buildSidebarEntries();

        // Restore persisted section pins, and panel pin/collapse states
        try {
            this.sidebar.setPinned(org.braretec.questory.client.ClientConfig.getPinnedGroups());
        } catch (Throwable ignored) {}
        try {
            this.sidebar.setPanelPinned(org.braretec.questory.client.ClientConfig.isChapterPanelPinned());
            this.sidebar.setCollapsedSections(org.braretec.questory.client.ClientConfig.getCollapsedSections());
        } catch (Throwable ignored) {}

        // Dynamic extra shapes from theme
        String extraShapes = org.braretec.questory.theme.property.ThemeProperties.EXTRA_QUEST_SHAPES.get();
        // Extra shape aliases come from the theme and are registered before any node is drawn or
        // hit-tested.
        if (extraShapes != null && !extraShapes.isEmpty()) {
            QuestShape.registerExtraAliases(extraShapes);
        }

        // If no chapter pre-selected (either from remembered session or explicit selection), pick the first non-empty chapter
        if (selectedGroup == null || selectedGroup.isEmpty() || "all".equals(selectedGroup)) {
            // When the selection is blank or "all", the first group with quests is chosen.
            // Sections are searched in tree order first, then the flat group list. If none has
            // quests, the selection stays as it was.
            ClientQuestManager cqm = ClientQuestManager.getInstance();
            String candidate = null;
            org.braretec.questory.quest.GroupNode tree = cqm.getGroupTree();
            if (tree != null && !tree.getChildren().isEmpty()) {
                for (org.braretec.questory.quest.GroupNode sec : tree.getChildren()) {
                    for (String g : sec.getGroups()) {
                        if (cqm.getQuestCountForGroup(g) > 0) { candidate = g; break; }
                    }
                    if (candidate != null) break;
                }
            }
            if (candidate == null) {
                for (String g : cqm.getQuestGroups()) {
                    if (cqm.getQuestsByGroup(g).size() > 0) { candidate = g; break; }
                }
            }
            if (candidate != null) {
                selectedGroup = candidate;
                if (sidebar != null) sidebar.setSelectedGroup(selectedGroup);
                reloadVisibleQuests();
                // The chosen chapter is saved right away, so the next open restores it even if
                // this screen is never closed normally.
                try { org.braretec.questory.client.ClientConfig.setLastSelectedGroup(selectedGroup); } catch (Throwable ignored) {}
            }
        }

        // Fitting needs at least one quest. Otherwise the bounds are still computed, from the
        // padded empty box, and the view is centred on them.
        if (!visibleQuests.isEmpty()) {
            fitToScreen();
        } else {
            alignQuestPositions();
            resetScroll();
        }
        
        // Every bottom-row button is created at x 0 with a placeholder width. layoutBottomButtons,
        // called at the end, sets its real position and width.
        this.closeButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Close"),
            btn -> this.method_25419()
        ).method_46434(0, this.field_22790 - 30, 70, 20).method_46431());

        // Action button starts small; layoutBottomButtons will resize to fit edges if needed
        this.completeActionButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Complete All"),
            btn -> {
                // Completes the selected quest only when it is completable. Otherwise the button
                // acts as "Complete All", including when a selected quest cannot be completed.
                if (selectedQuest != null && ClientQuestManager.getInstance().canCompleteQuest(selectedQuest.getId())) {
                    completeSelectedQuest();
                } else {
                    completeAllCompletableQuests();
                }
            }
        ).method_46434(0, this.field_22790 - 30, 90, 20).method_46431());

        // MiniMap toggle
        this.miniMapButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("MiniMap"),
            btn -> this.showMiniMap = !this.showMiniMap
        ).method_46434(0, this.field_22790 - 30, 80, 20).method_46431());

        // Heatmap cycle: off -> difficulty -> progress -> tags -> analytics -> off
        this.heatmapButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Heat: " + switch (this.heatmapMode) {
                // The label is derived from heatmapMode at creation, so a re-init shows the mode
                // the screen already had.
                case "difficulty" -> "Diff"; case "progress" -> "Prog"; case "tags" -> "Tags"; case "analytics" -> "Analytics"; default -> "Off"; }),
            btn -> {
                // Each press moves one step through the cycle and updates the label to match. An
                // unknown mode falls into default and resets to off.
                switch (this.heatmapMode) {
                    case "off":
                        this.heatmapMode = "difficulty"; btn.method_25355(class_2561.method_43470("Heat: Diff")); break;
                    case "difficulty":
                        this.heatmapMode = "progress"; btn.method_25355(class_2561.method_43470("Heat: Prog")); break;
                    case "progress":
                        this.heatmapMode = "tags"; btn.method_25355(class_2561.method_43470("Heat: Tags")); break;
                    case "tags":
                        // Only entering analytics mode starts a fetch. Leaving the mode keeps
                        // currentHeatmapData, so the next visit shows the old data while a new
                        // fetch runs.
                        this.heatmapMode = "analytics"; btn.method_25355(class_2561.method_43470("Heat: Analytics")); 
                        // Fetch analytics data when switching to analytics mode
                        fetchAnalyticsHeatmapData();
                        break;
                    default:
                        this.heatmapMode = "off"; btn.method_25355(class_2561.method_43470("Heat: Off")); break;
                }
            }
        ).method_46434(0, this.field_22790 - 30, 90, 20).method_46431());

        // Advanced editor button (only when enabled)
        try {
            // Any Throwable while checking or creating the button leaves advancedButton null, and
            // layoutBottomButtons then leaves it out of the row.
            if (org.braretec.questory.client.ClientRuntimeConfig.shouldShowAdvancedEditor()) {
                this.advancedButton = this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("Advanced"),
                btn -> {
                    if (this.field_22787 != null) this.field_22787.method_1507(new AdvancedEditorMenuScreen(this));
                }).method_46434(0, this.field_22790 - 30, 90, 20).method_46431());
            } else {
                this.advancedButton = null;
            }
        } catch (Throwable t) {
            this.advancedButton = null;
        }

        // Gear button to open the config screen
        this.hudConfigButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("\u2699"), // Gear icon
            btn -> {
                // Opens the config screen with this screen as parent. field_22787 is checked for
                // null before use.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new QuestoryConfigScreen(this));
                }
            }
        ).method_46434(this.field_22789 - 30, 5, 25, 20).method_46431());
        
        // Team management button
        this.teamButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Team"),
            btn -> {
                if (this.field_22787 != null) {
                    ClientTeamManager teamMgr = ClientTeamManager.getInstance();
                    // Team membership is checked at click time, not when the button is created.
                    if (teamMgr.isInTeam()) {
                        this.field_22787.method_1507(new TeamManagementScreen(this));
                    } else {
                        this.field_22787.method_1507(new TeamCreationScreen(this));
                    }
                }
            }
        ).method_46434(0, this.field_22790 - 30, 50, 20).method_46431());
        
        // Theme editor button
        this.themeButton = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Theme"), btn -> this.openThemeEditor()
        ).method_46434(0, this.field_22790 - 30, 60, 20).method_46431());

        // Lay out all bottom-row buttons so they always fit on screen
        layoutBottomButtons();
    }

    /**
     * Fetch analytics heatmap data for the detected modpack
     */
    private void fetchAnalyticsHeatmapData() {
        // Any failure before the async task starts stores an empty HeatmapData, so the legend
        // shows its loading text instead of staying null.
        try {
            // Get modpack info
            org.braretec.questory.modpack.ModpackInfo modpackInfo = org.braretec.questory.modpack.ModpackDetector.detect();
            // Modpack id and version are read once here and captured by the task below.
            String modpackId = modpackInfo.getId();
            String modpackVersion = modpackInfo.getVersion();
            
            // Without an id there is nothing to look up, so empty data is stored immediately and
            // no task is started.
            if (modpackId == null || modpackId.isBlank()) {
                org.braretec.questory.Questory.LOGGER.warn("Cannot fetch heatmap data: modpack ID not set");
                this.currentHeatmapData = new HeatmapData();
                return;
            }
            
            // Fetch from the heatmap cache asynchronously to avoid blocking the UI
            CompletableFuture.runAsync(() -> {
                // Runs on the common pool, so method_25394 keeps drawing with whatever
                // currentHeatmapData held until this assignment happens.
                try {
                    this.currentHeatmapData = HeatmapDataCache.getInstance().getHeatmapData(modpackId, modpackVersion);
                    // If getHeatmapData returns null, this log line throws, and the catch below
                    // replaces the null with an empty HeatmapData.
                    org.braretec.questory.Questory.LOGGER.info("Loaded heatmap data for {} quests", currentHeatmapData.getQuestCount());
                } catch (Exception e) {
                    org.braretec.questory.Questory.LOGGER.error("Failed to fetch analytics heatmap data", e);
                    this.currentHeatmapData = new HeatmapData();
                }
            });
        } catch (Exception e) {
            org.braretec.questory.Questory.LOGGER.error("Failed to initialize analytics heatmap data fetch", e);
            this.currentHeatmapData = new HeatmapData();
        }
    }

    
    /**
     * Reload visible quests from the selected group; an oversized "all" view falls back to the first chapter.
     */
    private void reloadVisibleQuests() {
        // Rebuilds visibleQuests from selectedGroup. "all" takes the manager's visible list as is.
        // A named group is filtered with Quest.isVisible against the current progress.
        ClientQuestManager cqm = ClientQuestManager.getInstance();
        visibleQuests.clear();
        
        if ("all".equals(selectedGroup)) {
            List<Quest> allQuests = cqm.getVisibleQuests();
            // Above MAX_QUESTS_PER_VIEW, the "all" selection is replaced by the first quest group
            // and the method runs again. The new selection is not persisted here; init and
            // filterByGroup do that themselves.
            if (allQuests.size() > MAX_QUESTS_PER_VIEW) {
                // Fallback: pick first chapter group automatically to avoid flooding
                List<String> groups = new ArrayList<>(cqm.getQuestGroups());
                if (!groups.isEmpty()) {
                    selectedGroup = groups.get(0);
                    reloadVisibleQuests(); // Retry with specific chapter
                    return;
                }
            }
            visibleQuests.addAll(allQuests);
        } else {
            QuestProgress progress = cqm.getProgress();
            for (Quest q : cqm.getQuestsByGroup(selectedGroup)) {
                if (q.isVisible(progress)) {
                    visibleQuests.add(q);
                }
            }
        }
    }
    
    /**
     * Get quest button size based on zoom
     */
    private double getQuestButtonSize() {
        // Node base size in pixels is 1.5 × zoom. For example, zoom 16 gives 24 and zoom 60 gives
        // 90.
        return zoom * 3.0 / 2.0;
    }
    
    /**
     * Get spacing between quests
     */
    private double getQuestButtonSpacing() {
        // Spacing scales with zoom and the theme's QUEST_SPACING. For example, zoom 16 with a
        // value of 2 gives 8 px, so one grid step is 24 + 8 = 32 px.
        double s = ThemeProperties.QUEST_SPACING.get().doubleValue();
        return zoom * s / 4.0;
    }
    
    /**
     * Update quest coordinate bounds
     */
    private void updateMinMax() {
        // Scans visibleQuests for the extreme grid coordinates. With no quests the infinities are
        // replaced by 0, so the box is well defined.
        questMinX = Double.POSITIVE_INFINITY;
        questMinY = Double.POSITIVE_INFINITY;
        questMaxX = Double.NEGATIVE_INFINITY;
        questMaxY = Double.NEGATIVE_INFINITY;
        
        for (Quest q : visibleQuests) {
            double qx = q.getX();
            double qy = q.getY();
            questMinX = Math.min(questMinX, qx);
            questMinY = Math.min(questMinY, qy);
            questMaxX = Math.max(questMaxX, qx);
            questMaxY = Math.max(questMaxY, qy);
        }
        
        if (questMinX == Double.POSITIVE_INFINITY) {
            questMaxY = 0;
            questMaxX = 0;
            questMinY = 0;
            questMinX = 0;
        }
        
        // Pads the box by 40 grid units horizontally and 30 vertically. The span is therefore at
        // least 80 by 60, which keeps the divisions in addZoom and fitToScreen away from zero. At
        // a 32 px step, 40 units is 1280 px of margin.
        questMinX -= 40;
        questMinY -= 30;
        questMaxX += 40;
        questMaxY += 30;
    }
    
    /**
     * Align quests and calculate scroll bounds
     */
    private void alignQuestPositions() {
        // Recomputes bounds and the total scroll size for the current zoom. It must run after any
        // zoom or quest-list change, before scroll is clamped or centred against
        // scrollWidth/scrollHeight.
        updateMinMax();
        double bs = getQuestButtonSize();
        double bp = getQuestButtonSpacing();

        // Starts from the base button size and grows to the largest clamped icon. Nodes bigger
        // than a grid step still fit inside the scroll area.
        double maxQuestSize = bs;
        for (Quest q : visibleQuests) {
            int size = computeQuestIconSize(q, (int)Math.round(bs));
            maxQuestSize = Math.max(maxQuestSize, size);
        }

        // Example at zoom 16 with spacing 8 and quests spanning x 0..10: the padded span is 90, so
        // 90 × 32 + 8 + 36 = 2924 px. The 36 is the minimum icon size at that zoom.
        scrollWidth = (questMaxX - questMinX) * (bs + bp) + bp + maxQuestSize;
        scrollHeight = (questMaxY - questMinY) * (bs + bp) + bp + maxQuestSize;
    }
    
    /**
     * Reset scroll to show quests within viewport
     */
    private void resetScroll() {
        // Aligns first so the centering uses sizes for the current zoom.
        alignQuestPositions();
        // This width leaves out the sidebar and subtracts the details panel only while a quest is
        // selected. The result therefore depends on whether something is selected.
        int graphWidth = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
        int graphHeight = this.field_22790 - 70;
        
        // Center scroll if content is larger than the viewport, otherwise position at 0
        if (scrollWidth > graphWidth) {
            // Centres larger content. For example, a 2924 px graph in a 600 px viewport gives
            // scrollX 1162. Content that fits is pinned to offset 0 rather than centred.
            this.scrollX = (scrollWidth - graphWidth) / 2.0;
        } else {
            this.scrollX = 0.0;
        }
        
        if (scrollHeight > graphHeight) {
            this.scrollY = (scrollHeight - graphHeight) / 2.0;
        } else {
            this.scrollY = 0.0;
        }
        
        // Debug logging
        if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
            // Debug-only logging of the resulting view, so layout can be checked without a
            // debugger.
            org.braretec.questory.Questory.LOGGER.debug("[QuestUI] Centered view: zoom={}, scrollX={}, scrollY={}, visible={}",
                zoom, scrollX, scrollY, visibleQuests.size());
            org.braretec.questory.Questory.LOGGER.debug("[QuestUI] Bounds: minX={}, maxX={}, minY={}, maxY={}",
                questMinX, questMaxX, questMinY, questMaxY);
            org.braretec.questory.Questory.LOGGER.debug("[QuestUI] Scroll size: width={}, height={}",
                scrollWidth, scrollHeight);
        }
    }
    
    /**
     * Add/remove zoom and adjust scroll to center on mouse position
     */
    private void addZoom(double delta, double mouseX, double mouseY) {
        // Each delta unit is 4 zoom levels, and the result is clamped to 1..60 and truncated to
        // int. A wheel notch of 1 moves 16 to 20, and a fractional delta of 0.5 moves 2 levels.
        int oldZoom = zoom;
        this.zoom = (int) net.minecraft.class_3532.method_15350(zoom + delta * 4, MIN_ZOOM, MAX_ZOOM);
        
        // Nothing is recomputed when the clamp leaves the zoom unchanged, for example when already
        // at MAX_ZOOM.
        if (zoom != oldZoom) {
            // Compute the old and new scroll positions in terms of grid coordinates
            final int graphLeft = 8;
            // The anchor math uses a fixed left edge of 8, without the sidebar's width. The
            // graphWidth and graphHeight here are used only for the final clamp.
            final int graphTop = 30;
            final int graphWidth = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
            final int graphHeight = this.field_22790 - 70;
            
            // Get world position of the point under the mouse cursor (before zoom)
            double oldBs = (oldZoom * 3.0 / 2.0);
            // The old sizes are recomputed from oldZoom before alignQuestPositions overwrites
            // scrollWidth, so the point under the cursor can be found in the old layout.
            double oldBp = (oldZoom * ThemeProperties.QUEST_SPACING.get().doubleValue() / 4.0);
            double oldScrollWidth = (questMaxX - questMinX) * (oldBs + oldBp);
            double oldScrollHeight = (questMaxY - questMinY) * (oldBs + oldBp);
            
            // Mouse position inside the scrolled content in old pixels. Dividing by the old width
            // below turns it into a grid coordinate.
            double relMouseX = mouseX - graphLeft + scrollX;
            double relMouseY = mouseY - graphTop + scrollY;
            
            // Grid position under the mouse
            double questPosX = (relMouseX / oldScrollWidth) * (questMaxX - questMinX) + questMinX;
            // Linear map from old pixels to grid units. For example, a cursor 25% of the way
            // across the old width maps to the grid point 25% of the way from questMinX to
            // questMaxX.
            double questPosY = (relMouseY / oldScrollHeight) * (questMaxY - questMinY) + questMinY;
            
            // Recalculate quest positions with new zoom
            alignQuestPositions();
            
            // Convert the quest position back to scroll coordinates
            double newRelMouseX = ((questPosX - questMinX) / (questMaxX - questMinX)) * scrollWidth;
            // The same fraction of the new scrollWidth gives the new pixel offset of that grid
            // point. Subtracting the cursor's viewport offset below keeps the point under the
            // cursor.
            double newRelMouseY = ((questPosY - questMinY) / (questMaxY - questMinY)) * scrollHeight;
            
            // Adjust scroll so the point under the mouse stays under the mouse
            this.scrollX = newRelMouseX - (mouseX - graphLeft);
            // Both axes are handled the same way, so zooming at a corner keeps that corner's
            // content still.
            this.scrollY = newRelMouseY - (mouseY - graphTop);
            
            // Clamp scroll to valid range
            this.scrollX = Math.max(0, Math.min(scrollWidth - graphWidth, scrollX));
            // A graph smaller than the viewport yields a negative upper bound. max(0, …) then pins
            // scroll to 0 instead of centring.
            this.scrollY = Math.max(0, Math.min(scrollHeight - graphHeight, scrollY));
        }
    }
    
    /**
     * Fit all visible quests to screen
     */
    private void fitToScreen() {
        // With no quests there is nothing to fit, and zoom is left unchanged.
        if (visibleQuests.isEmpty()) return;
        
        // Aligns first so the padded bounds are current before the spans are read.
        alignQuestPositions();
        int graphWidth = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
        int graphHeight = this.field_22790 - 70;
        
        // The spans include the 40/30 grid-unit padding from updateMinMax, so they are never below
        // 80 by 60.
        double gridWidth = questMaxX - questMinX;
        double gridHeight = questMaxY - questMinY;
        
        if (gridWidth <= 0 || gridHeight <= 0) {
            // Fallback zoom of 16, the same value the field starts with.
            zoom = MIN_ZOOM + 15;
            resetScroll();
            return;
        }
        
        // Calculate zoom to fill screen with reasonable spacing
        double zoomForWidth = graphWidth / (gridWidth * 1.5);
        // Treats each grid unit as 1.5 × zoom pixels, the button size without spacing, so the fit
        // ignores QUEST_SPACING.
        double zoomForHeight = graphHeight / (gridHeight * 1.5);
        
        // Example: a 600 x 300 viewport with quests spanning 0..10 on both axes has padded spans
        // of 90 and 70. That gives 600/135 = 4.44 and 300/105 = 2.86, truncated to 2. Multiplied
        // by 0.9 this is 1.8, which truncates to zoom 1.
        int optimalZoom = (int) Math.min(zoomForWidth, zoomForHeight);
        zoom = (int) net.minecraft.class_3532.method_15350(optimalZoom * 0.9, MIN_ZOOM, MAX_ZOOM);
        
        if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
            org.braretec.questory.Questory.LOGGER.debug("[QuestUI] Fit to screen: gridW={}, gridH={}, optimalZoom={}", 
                gridWidth, gridHeight, zoom);
        }
        
        // The new zoom changes every size, so alignQuestPositions must run before centering.
        // resetScroll repeats that alignment itself.
        alignQuestPositions();
        resetScroll();
    }
    
    /**
     * Convert grid coordinates to screen pixel position
     */
    private int[] gridToScreen(int gridX, int gridY, int viewportLeft, int viewportTop) {
        // Returns the node centre in screen pixels. Example at a 32 px step with spacing 8 and
        // questMinX -40: grid x 5 gives 45 × 32 + 4 = 1444, minus scrollX, plus the viewport's
        // left edge.
        double bs = getQuestButtonSize();
        double bp = getQuestButtonSpacing();
        
        // Position based on actual bounds (questMinX/Y to questMaxX/Y)
        double screenX = (gridX - questMinX) * (bs + bp) + bp / 2.0 - scrollX + viewportLeft;
        double screenY = (gridY - questMinY) * (bs + bp) + bp / 2.0 - scrollY + viewportTop;
        
        // Rounded, not truncated, so hit tests and drawing agree to the pixel for the same zoom
        // and scroll.
        return new int[]{(int)Math.round(screenX), (int)Math.round(screenY)};
    }
    
    
    /**
     * Per frame: background, chapter images, sidebar, dimmed lines, highlighted lines, culled
     * nodes, button state and layout, details panel, widgets, title, analytics tooltip, info text,
     * mini-map, legend and the empty message. Later draws sit on top of earlier ones. The frame
     * also records the rectangles that the input handlers test.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        this.backgroundRenderer.render(graphics, 0, 0, this.field_22789, this.field_22790);
        
        // Viewport area for graph
        final int graphLeft = 8 + (sidebar != null ? sidebar.getReservedWidth() : 0);
        final int graphTop = 30;
        // The graph area starts right of the sidebar's reserved width. While a quest is selected,
        // its right edge stops 8 px short of the details panel.
        final int graphRight = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
        final int graphBottom = this.field_22790 - 40;
        
        // Render chapter images first (background layer)
        renderChapterImages(graphics, graphLeft, graphTop, graphRight - graphLeft, graphBottom - graphTop);
        
        // Sidebar overlay (responsive resize + scroll)
        if (this.sidebar != null) {
            // The sidebar is drawn after the chapter images but before lines and nodes, so nodes
            // scrolled under it paint over it.
            this.sidebar.render(graphics, this.field_22793, this.field_22790, mouseX, mouseY);
        }
        
        // Get visible quest set
        ClientQuestManager cqm = ClientQuestManager.getInstance();
        
        // Viewport culling bounds with margin
        double bs = getQuestButtonSize();
        // Culling keeps a margin of four button sizes around the viewport (96 px at zoom 16). This
        // keeps lines whose far end is off-screen from being dropped.
        int margin = (int)(bs * 4); // Margin for offscreen quest lines

        final int visibleLeft = graphLeft - margin;
        final int visibleTop = graphTop - margin;
        final int visibleRight = graphRight + margin;
        final int visibleBottom = graphBottom + margin;
        
        // Remember the current culling bounds
        cachedVisibleLeft = visibleLeft;
        // Stores the widened viewport used for culling this frame.
        cachedVisibleTop = visibleTop;
        cachedVisibleRight = visibleRight;
        cachedVisibleBottom = visibleBottom;
        viewportBoundsCacheValid = true;
        
        // Hover detection: find hovered quest so the lines can use it
        Quest hoveredQuest = getHoveredQuest(mouseX, mouseY, graphLeft, graphTop);
        // Hover is resolved before lines are drawn, so lines touching the hovered node are moved
        // to the highlighted pass in the same frame.
        class_2960 lineTexture = ThemeProperties.DEPENDENCY_LINE_TEXTURE.getResourceLocation();
        // With a texture, the shader and texture are bound once before the pass. drawLine binds
        // them again for each line.
        if (lineTexture != null) {
            RenderSystem.setShader(class_757::method_34541);
            RenderSystem.setShaderTexture(0, lineTexture);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
        // Dependency lines (bounded by MAX_SEGMENTS_PER_PASS)
        int segCount = 0;
        // First pass: all non-focused lines, drawn semi-transparent.
        for (Quest q : visibleQuests) {
            if (q.isHideDependencyLines()) continue;
            int[] qPos = gridToScreen(q.getX(), q.getY(), graphLeft, graphTop);
            for (String depId : q.getDependencies()) {
                Quest dep = cqm.getQuest(depId);
                // A line needs both quests in visibleQuests. The dependency can also hide lines
                // that point at it, through isHideDependentLines.
                if (dep == null || !visibleQuests.contains(dep) || dep.isHideDependentLines()) continue;

                // Skip drawing global lines that are part of the highlighted set to avoid duplicating the focused draw
                boolean touchesFocus = (selectedQuest != null && (q.equals(selectedQuest) || dep.equals(selectedQuest)))
                        || (hoveredQuest != null && (q.equals(hoveredQuest) || dep.equals(hoveredQuest)));
                // Lines touching the selected or hovered node are skipped here and drawn in the
                // second pass. Each line is therefore drawn once, and the highlighted ones sit on
                // top.
                if (touchesFocus) continue;

                int[] depPos = gridToScreen(dep.getX(), dep.getY(), graphLeft, graphTop);

                // A line is culled only when both endpoints are beyond the same edge. A line
                // crossing the viewport with its endpoints on opposite sides is still drawn.
                if (qPos[0] < visibleLeft && depPos[0] < visibleLeft) continue;
                if (qPos[0] > visibleRight && depPos[0] > visibleRight) continue;
                if (qPos[1] < visibleTop && depPos[1] < visibleTop) continue;
                if (qPos[1] > visibleBottom && depPos[1] > visibleBottom) continue;

                boolean depCompleted = cqm.isQuestCompleted(dep.getId());
                boolean qCompleted = cqm.isQuestCompleted(q.getId());
                int baseColor;
                // Both done: completed colour. Only the prerequisite done: uncompleted colour.
                // Prerequisite not done: unavailable colour.
                if (qCompleted && depCompleted) {
                    baseColor = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_COMPLETED_COLOR.get(q);
                } else if (!qCompleted && depCompleted) {
                    baseColor = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_UNCOMPLETED_COLOR.get(q);
                } else {
                    baseColor = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_UNAVAILABLE_COLOR.get(q);
                }
                // Scale line thickness relative to quest size; theme value is in grid-units (0-1ish)
                double thickness = ThemeProperties.DEPENDENCY_LINE_THICKNESS.get(q).doubleValue();
                // Thickness is in grid units. The 0.17 default at zoom 16 (button 24 px) gives
                // about 4 px.
                if (thickness <= 0) thickness = 0.17; // ~2px when button size is 12px
                float thicknessPx = (float)(thickness * getQuestButtonSize());
                // The unselected speed drives the animated texture offset. When animations are
                // off, the offset is 0 and the texture stays still.
                double unselSpeed = ThemeProperties.DEPENDENCY_LINE_UNSELECTED_SPEED.get(q).doubleValue();
                float offset = enableAnimations ? AnimationHelper.DependencyLineAnimation.getLineOffset(false, unselSpeed) : 0f;
                // Make unhighlighted lines semi-transparent so highlighted lines stand out
                int color = adjustAlpha(baseColor, 90);
                // Dashed if either end asks for it.
                boolean dashed = "dashed".equalsIgnoreCase(q.getLineStyle()) || "dashed".equalsIgnoreCase(dep.getLineStyle());
                drawLine(graphics, qPos[0], qPos[1], depPos[0], depPos[1], color, dashed, thicknessPx, offset, lineTexture);
                // Breaks both loops once the pass has drawn MAX_SEGMENTS_PER_PASS lines.
                if (++segCount >= MAX_SEGMENTS_PER_PASS) break;
            }
            if (segCount >= MAX_SEGMENTS_PER_PASS) break;
        }

        // Re-binds the line shader and texture before the second pass in case drawing changed
        // them.
        if (lineTexture != null) {
            RenderSystem.setShader(class_757::method_34541);
            RenderSystem.setShaderTexture(0, lineTexture);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
        // Draw highlighted lines (if any selected/hovered)
        segCount = 0;
        // Second pass: only lines that touch the selected or hovered quest, with alpha 200 instead
        // of 90.
        for (Quest q : visibleQuests) {
            if (q.isHideDependencyLines()) continue;
            int[] qPos = gridToScreen(q.getX(), q.getY(), graphLeft, graphTop);
            for (String depId : q.getDependencies()) {
                Quest dep = cqm.getQuest(depId);
                if (dep == null || !visibleQuests.contains(dep) || dep.isHideDependentLines()) continue;
                boolean highlight = (selectedQuest != null && (q.equals(selectedQuest) || dep.equals(selectedQuest)))
                                 || (hoveredQuest != null && (q.equals(hoveredQuest) || dep.equals(hoveredQuest)));
                if (!highlight) continue;
                int[] depPos = gridToScreen(dep.getX(), dep.getY(), graphLeft, graphTop);
                // Prefer theme colors: Required By / Requires colors when highlighted
                int colorProp;
                // A quest listing itself as a dependency gets the uncompleted colour instead of a
                // direction colour.
                if (q.equals(dep)) {
                    colorProp = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_UNCOMPLETED_COLOR.get(q);
                } else {
                    // Requires color when this quest is the focused one, Required For color otherwise
                    if (q.equals(selectedQuest) || q.equals(hoveredQuest)) {
                        // When the dependent quest is the focused one, the line to its
                        // prerequisite uses the "requires" colour. When the prerequisite is
                        // focused, the line uses the "required for" colour.
                        colorProp = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_REQUIRES_COLOR.get(q);
                    } else {
                        colorProp = org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_REQUIRED_FOR_COLOR.get(q);
                    }
                }
                double thickness = ThemeProperties.DEPENDENCY_LINE_THICKNESS.get(q).doubleValue();
                if (thickness <= 0) thickness = 0.17;
                float thicknessPx = (float)(thickness * getQuestButtonSize());
                double selSpeed = ThemeProperties.DEPENDENCY_LINE_SELECTED_SPEED.get(q).doubleValue();
                float offset = enableAnimations ? AnimationHelper.DependencyLineAnimation.getLineOffset(true, selSpeed) : 0f;
                // Stronger color for highlighted lines
                int color = adjustAlpha(colorProp, 200);
                boolean dashed = "dashed".equalsIgnoreCase(q.getLineStyle()) || "dashed".equalsIgnoreCase(dep.getLineStyle());
                drawLine(graphics, qPos[0], qPos[1], depPos[0], depPos[1], color, dashed, thicknessPx, offset, lineTexture);
                if (++segCount >= MAX_SEGMENTS_PER_PASS) break;
            }
            if (segCount >= MAX_SEGMENTS_PER_PASS) break;
        }
        
        // Draw quests (with viewport culling)
        int questsRendered = 0;
        int questsCulled = 0;
        
        // Reuse margins from culling check above

        // Signed grid-space box corners for quick visibility checks
        double buttonSize = bs;
        double bp = getQuestButtonSpacing();
        // Converts the widened viewport into grid units for a cheap pre-check. At a 32 px step,
        // the 96 px margin is 3 units plus 2, and the checks below add 5 more.
        double gridUnitsPerScreenPixel = 1.0 / (buttonSize + bp);
        double gridMarginX = margin * gridUnitsPerScreenPixel + 2;
        double gridMarginY = margin * gridUnitsPerScreenPixel + 2;
        double gridVisibleLeft = questMinX + (scrollX * gridUnitsPerScreenPixel) - gridMarginX;
        double gridVisibleRight = questMinX + ((scrollX + (graphRight - graphLeft)) * gridUnitsPerScreenPixel) + gridMarginX;
        double gridVisibleTop = questMinY + (scrollY * gridUnitsPerScreenPixel) - gridMarginY;
        double gridVisibleBottom = questMinY + ((scrollY + (graphBottom - graphTop)) * gridUnitsPerScreenPixel) + gridMarginY;
        
        for (Quest q : visibleQuests) {
            // Quick grid-space coarse check
            int qx = q.getX();
            int qy = q.getY();
            // Coarse grid test. Nodes more than the margin plus 5 units outside are rejected
            // without computing a screen position.
            if (qx < gridVisibleLeft - 5 || qx > gridVisibleRight + 5) {
                questsCulled++;
                continue;
            }
            if (qy < gridVisibleTop - 5 || qy > gridVisibleBottom + 5) {
                questsCulled++;
                continue;
            }

            // Full screen space check with margins
            int[] pos = gridToScreen(qx, qy, graphLeft, graphTop);

            // Only the node centre is tested against the widened viewport. A very large node whose
            // centre lies beyond the margin is not drawn.
            if (pos[0] < visibleLeft || pos[0] > visibleRight ||
                pos[1] < visibleTop || pos[1] > visibleBottom) {
                questsCulled++;
                continue;
            }

            // Draw quest node
            drawNode(graphics, q, pos, (int)buttonSize, mouseX, mouseY);
            // Counts feed only the debug statistics below.
            questsRendered++;
        }
        
        // Show cull stats if debug mode enabled
        if (questsCulled > 0 && org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
            // Logs the share of culled quests at most every 2 seconds. For example, 30 culled of
            // 120 logs 25%.
            long now = System.currentTimeMillis();
            if (now - lastPerfLogMs > 2000L) { // rate-limit to once per 2s
                lastPerfLogMs = now;
                int total = questsRendered + questsCulled;
                int pct = total > 0 ? (100 * questsCulled) / total : 0;
                org.braretec.questory.Questory.LOGGER.debug("[Performance] Rendered: {}, Culled: {} ({}% saved)",
                    questsRendered, questsCulled, pct);
            }
        }

        // Update action button enable/state and layout at the bottom edge when selection changes
        if (completeActionButton != null) {
            // Button text and state follow the current selection: "Completed", "Complete Quest" or
            // "Complete All". For "Complete All", the flag is set only when getCompletableQuests
            // is not empty.
            org.braretec.questory.client.ClientQuestManager cqmBtn = org.braretec.questory.client.ClientQuestManager.getInstance();
            if (selectedQuest != null) {
                boolean isCompleted = cqmBtn.isQuestCompleted(selectedQuest.getId());
                boolean canComplete = cqmBtn.canCompleteQuest(selectedQuest.getId());
                if (isCompleted) {
                    this.completeActionButton.method_25355(class_2561.method_43470("Completed"));
                    this.completeActionButton.field_22763 = false;
                } else if (canComplete) {
                    this.completeActionButton.method_25355(class_2561.method_43470("Complete Quest"));
                    this.completeActionButton.field_22763 = true;
                } else {
                    // Locked: keep the Complete Quest label but disable the button
                    this.completeActionButton.method_25355(class_2561.method_43470("Complete Quest"));
                    this.completeActionButton.field_22763 = false;
                }
            } else {
                this.completeActionButton.method_25355(class_2561.method_43470("Complete All"));
                this.completeActionButton.field_22763 = !cqmBtn.getCompletableQuests().isEmpty();
            }
        }
        // Laid out every frame because the action button's label, and therefore its desired width,
        // can change from frame to frame.
        layoutBottomButtons();

        // Render details panel if quest selected
        if (selectedQuest != null) {
            // Drawn before super.method_25394, so the widgets created in method_25426 paint over
            // the panel.
            renderDetailsPanel(graphics);
        }
        
        // Render buttons
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Title
        drawShadowedStringCentered(graphics, this.field_22785.getString(), this.field_22789 / 2, 10, 0xFFFFFF);
        // Tooltip for analytics mode: show conversion/runtime info on hover
        if ("analytics".equals(this.heatmapMode) && hoveredQuest != null && this.currentHeatmapData != null) {
            // Shown only in analytics mode with data present. The formatted text is split on
            // newlines into one tooltip line each.
            String tooltip = org.braretec.questory.client.rendering.heatmap.HeatmapRenderer.formatTooltip(hoveredQuest.getId(), this.currentHeatmapData);
            if (tooltip != null && !tooltip.isEmpty()) {
                java.util.List<class_2561> tooltipLines = new java.util.ArrayList<>();
                for (String line : tooltip.split("\n")) {
                    tooltipLines.add(class_2561.method_43470(line));
                }
                graphics.method_51437(this.field_22793, tooltipLines, Optional.empty(), mouseX, mouseY);
            }
        }
        
        // Info (left side)
        String zoomInfo = "Zoom: " + zoom + "/60 (Scroll/+/-, F=Fit)";
        // The zoom readout uses the same 60 as MAX_ZOOM.
        drawShadowedString(graphics, zoomInfo, 10, this.field_22790 - 15, 0xAAAAAA);
        
        String questInfo = visibleQuests.size() + " quests";
        drawShadowedString(graphics, questInfo, 10, this.field_22790 - 25, 0xAAAAAA);

        // Daily quest indicator (shows the daily title and id)
        try {
            // The daily line turns to its completed colour only when the last completed daily id
            // equals the current one. Any exception skips the line.
            ClientQuestManager cqmDaily = ClientQuestManager.getInstance();
            String did = cqmDaily.getDailyId();
            if (did != null && !did.isBlank()) {
                String title = cqmDaily.getDailyTitle();
                String label = "Daily: " + (title != null && !title.isBlank() ? title + " (" + did + ")" : did);
                QuestProgress prog = cqmDaily.getProgress();
                boolean completedToday = prog != null && did.equals(prog.getLastCompletedDailyId());
                int color = completedToday ? 0x55FF55 : 0xFFD966; // green if completed today, accent otherwise
                drawShadowedString(graphics, label, 10, this.field_22790 - 45, color);
            }
        } catch (Exception ignored) {}

        // Mini-map overlay
        if (showMiniMap) {
            // Non-positive stored sizes fall back to 180 by 120. The rectangles are rebuilt each
            // frame, so clicks use the position last saved to ClientConfig.
            int mmW = org.braretec.questory.client.ClientConfig.getMiniMapW();
            int mmH = org.braretec.questory.client.ClientConfig.getMiniMapH();
            if (mmW <= 0) mmW = 180; if (mmH <= 0) mmH = 120;
            int mmX = org.braretec.questory.client.ClientConfig.getMiniMapX();
            int mmY = org.braretec.questory.client.ClientConfig.getMiniMapY();
            // A negative stored position means unset. The map is placed in the top-right corner,
            // below the screen's gear button, and that position is saved, so later frames reuse it.
            if (mmX < 0 || mmY < 0) { mmX = Math.max(8, this.field_22789 - mmW - 8); mmY = 30; org.braretec.questory.client.ClientConfig.setMiniMapRect(mmX, mmY, mmW, mmH); }
            // Header is a 14 px strip and the resize grip is the bottom-right 12 px square,
            // matching what renderMiniMap draws.
            lastMiniMapRect = new int[]{mmX, mmY, mmW, mmH};
            lastMiniMapHeaderRect = new int[]{mmX, mmY, mmW, 14};
            lastMiniMapResizeRect = new int[]{mmX + mmW - 12, mmY + mmH - 12, 12, 12};
            renderMiniMap(graphics, mmX, mmY, mmW, mmH, graphLeft, graphTop, graphRight, graphBottom);
        } else {
            lastMiniMapRect = null; lastMiniMapHeaderRect = null; lastMiniMapResizeRect = null;
        }

        // Heatmap legend panel (when heatmap mode active)
        if (!"off".equals(heatmapMode)) {
            // The legend is at least 140 by 50. When unset, it is placed 8 px from the
            // bottom-right corner and that spot is saved.
            int hx = org.braretec.questory.client.ClientConfig.getHeatX();
            int hy = org.braretec.questory.client.ClientConfig.getHeatY();
            int hw = Math.max(140, org.braretec.questory.client.ClientConfig.getHeatW());
            int hh = Math.max(50, org.braretec.questory.client.ClientConfig.getHeatH());
            if (hx < 0 || hy < 0) { hx = this.field_22789 - hw - 8; hy = this.field_22790 - hh - 8; org.braretec.questory.client.ClientConfig.setHeatRect(hx, hy, hw, hh); }
            lastHeatRect = new int[]{hx, hy, hw, hh};
            lastHeatHeaderRect = new int[]{hx, hy, hw, 14};
            lastHeatResizeRect = new int[]{hx + hw - 12, hy + hh - 12, 12, 12};
            renderHeatmapLegend(graphics, hx, hy, hw, hh);
        } else {
            lastHeatRect = null; lastHeatHeaderRect = null; lastHeatResizeRect = null;
        }
        
        // Draw "No quests" message if empty
        if (visibleQuests.isEmpty()) {
            // Drawn last, so the empty-chapter message sits above everything else.
            drawShadowedStringCentered(graphics, "No quests in this chapter", this.field_22789 / 2, this.field_22790 / 2 - 20, 0xFFFFFF);
            drawShadowedStringCentered(graphics, "Select a different chapter above", this.field_22789 / 2, this.field_22790 / 2, 0xAAAAAA);
        }
    }
    
    /**
     * Get hovered quest under mouse cursor considering custom shapes
     */
    private Quest getHoveredQuest(int mouseX, int mouseY, int graphLeft, int graphTop) {
        // Returns the first quest in visibleQuests whose shape contains the cursor. Where nodes
        // overlap, this can be a node drawn underneath a later one.
        double bs = getQuestButtonSize();
        for (Quest q : visibleQuests) {
            int[] p = gridToScreen(q.getX(), q.getY(), graphLeft, graphTop);
            int size = computeQuestIconSize(q, (int) Math.round(bs));
            int x = p[0] - size / 2;
            int y = p[1] - size / 2;
            
            String shapeId = q.getShape();
            ShapeDef def = ShapeRegistry.get(shapeId);
            // A shape counts as custom when ShapeRegistry knows the id but QuestShape.get resolves
            // to a different id. Custom shapes use CustomShapeRenderer's own hit test.
            boolean isCustom = def != null && !QuestShape.get(shapeId).getId().equalsIgnoreCase(shapeId);
            
            if (isCustom) {
                if (CustomShapeRenderer.contains(def, x, y, size, mouseX, mouseY)) return q;
            } else {
                QuestShape shape = QuestShape.get(shapeId);
                if (shape.contains(x, y, size, mouseX, mouseY)) return q;
            }
        }
        return null;
    }

    /**
     * Replace the alpha channel of an ARGB color (clamped to 0-255)
     */
    private static int adjustAlpha(int argb, int newAlpha) {
        // Clamps the alpha to 0..255 and keeps the RGB. For example, adjustAlpha(0xFF123456, 90)
        // gives 0x5A123456.
        if (newAlpha < 0) newAlpha = 0;
        if (newAlpha > 255) newAlpha = 255;
        return (newAlpha << 24) | (argb & 0x00FFFFFF);
    }

    // === Heatmap helpers & minimap render ===
    private int computeDifficultyHeatColor(Quest q) {
        // Checks suggested tags in priority order (hard, medium, easy, tutorial), and the first
        // match wins. 0xFF808080 is the no-match value that drawNode excludes from the glow.
        java.util.Set<String> tags = org.braretec.questory.quest.TagAutoDetector.suggestTags(q);
        if (tags.contains("hard")) return 0xFFCC4444;
        if (tags.contains("medium")) return 0xFFE6A93B;
        if (tags.contains("easy")) return 0xFF66CC66;
        if (tags.contains("tutorial")) return 0xFF66A3CC;
        return 0xFF808080;
    }

    private int computeProgressHeatColor(Quest q) {
        // Completed quests get a fixed colour. Quests without requirements get the no-match value.
        // Others get a gradient colour from the fraction met, for example 1 of 4 gives 0.25.
        QuestProgress progress = org.braretec.questory.client.ClientQuestManager.getInstance().getProgress();
        if (progress == null) return 0xFF808080;
        if (progress.isQuestCompleted(q.getId())) return 0xFF33CC33;
        java.util.List<org.braretec.questory.quest.Requirement> reqs = q.getRequirements();
        if (reqs == null || reqs.isEmpty()) return 0xFF808080;
        int total = reqs.size(); int met = 0;
        for (org.braretec.questory.quest.Requirement req : reqs) if (req.isMet(progress, q.getId())) met++;
        double frac = Math.max(0.0, Math.min(1.0, total == 0 ? 0.0 : (double)met / (double)total));
        return colorFromFraction(frac);
    }

    private int computeTagHeatColor(Quest q) {
        // Combines the quest's own tags with the suggested ones, then returns the colour of the
        // first match in the fixed priority order.
        java.util.Set<String> tags = new java.util.HashSet<>(q.getTags());
        tags.addAll(org.braretec.questory.quest.TagAutoDetector.suggestTags(q));
        if (tags.contains("combat")) return 0xFFCC4444;
        if (tags.contains("exploration")) return 0xFF66A3CC;
        if (tags.contains("crafting")) return 0xFFE6A93B;
        if (tags.contains("mining")) return 0xFF9E7B4F;
        if (tags.contains("building")) return 0xFFBBBBBB;
        if (tags.contains("trading")) return 0xFF4CAF50;
        if (tags.contains("magic")) return 0xFF9C27B0;
        if (tags.contains("technology")) return 0xFF00BCD4;
        return 0xFF808080;
    }

    private int colorFromFraction(double f) {
        // Two-segment ramp. Below 0.5, red is held at 0xCC and green rises from 0x44 to 0xE6. From
        // 0.5, green is held and red falls to 0x33. Blue is always 0x33. For example, f = 0.25
        // gives green 68 + 81 = 149, so 0xFFCC9533.
        int r,g;
        if (f < 0.5) { double t = f/0.5; r=0xCC; g=(int)Math.round(0x44 + t*(0xE6-0x44)); }
        else { double t=(f-0.5)/0.5; r=(int)Math.round(0xCC - t*(0xCC-0x33)); g=0xE6; }
        int b = 0x33; return 0xFF000000 | (r<<16) | (g<<8) | b;
    }

    /**
     * Blend source ARGB over destination ARGB using source alpha for the effective opacity.
     */
    private int blendARGB(int dst, int src) {
        // A fully transparent source returns the destination unchanged. Otherwise each channel is
        // mixed by source alpha.
        int aS = (src >>> 24) & 0xFF;
        if (aS <= 0) return dst;
        int rS = (src >>> 16) & 0xFF;
        int gS = (src >>> 8) & 0xFF;
        int bS = (src) & 0xFF;
        int aD = (dst >>> 24) & 0xFF;
        int rD = (dst >>> 16) & 0xFF;
        int gD = (dst >>> 8) & 0xFF;
        int bD = (dst) & 0xFF;
        // Simple non-premultiplied alpha blend; adequate for UI tinting
        int aO = aS + (aD * (255 - aS)) / 255;
        // Example: base 0xFF2A2A2A under a source with alpha 0x99 (153) gives output alpha 153 +
        // 255 × 102 / 255 = 255, so the tinted background stays opaque.
        int rO = (rS * aS + rD * (255 - aS)) / 255;
        int gO = (gS * aS + gD * (255 - aS)) / 255;
        int bO = (bS * aS + bD * (255 - aS)) / 255;
        return (aO << 24) | (rO << 16) | (gO << 8) | bO;
    }

    private void renderMiniMap(class_332 g, int x, int y, int w, int h, int graphLeft, int graphTop, int graphRight, int graphBottom) {
        // Base panel alpha modulated by global opacity percent
        int pct = org.braretec.questory.client.ClientConfig.getMiniMapOpacityPct();
        // Panel alpha is 192 scaled by the stored percent. For example, 50% gives 96, and 0% gives
        // a transparent panel while the border stays opaque.
        int baseA = (int)Math.round(192 * (pct/100.0));
        int panel = ((baseA & 0xFF) << 24) | (0x101010);
        g.method_25294(x, y, x+w, y+h, panel);
        // border
        g.method_25294(x, y, x+w, y+1, 0xFF404040);
        g.method_25294(x, y+h-1, x+w, y+h, 0xFF404040);
        g.method_25294(x, y, x+1, y+h, 0xFF404040);
        g.method_25294(x+w-1, y, x+w, y+h, 0xFF404040);

        // Uses the padded bounds, so dots never touch the frame. max(1, …) guards the division.
        double gw = Math.max(1.0, (questMaxX - questMinX));
        double gh = Math.max(1.0, (questMaxY - questMinY));

        // Header strip and settings gear (keep compact header so content shows)
        int headerH = 14;
        // The 14 px header must match the header rectangle method_25394 records for dragging.
        g.method_25294(x, y, x+w, y+headerH, 0x80181818);
        g.method_25303(this.field_22793, "Mini-map", x + 4, y + 3, 0xFFFFFF);
        // Gear button on header
        lastMiniMapGearRect = new int[]{x + w - 26, y + 2, 24, 10};
        // The gear rectangle is stored each frame, and method_25402 tests it to open or close the
        // settings menu.
        g.method_25294(lastMiniMapGearRect[0], lastMiniMapGearRect[1], lastMiniMapGearRect[0]+lastMiniMapGearRect[2], lastMiniMapGearRect[1]+lastMiniMapGearRect[3], 0x80333333);
        g.method_25303(this.field_22793, "⚙", lastMiniMapGearRect[0]+7, lastMiniMapGearRect[1]+1, 0xFFFFFF);

        // Draw dependency links first so dots sit above the lines
    org.braretec.questory.client.ClientQuestManager cqmLines = org.braretec.questory.client.ClientQuestManager.getInstance();
        // A null texture makes drawLine take the untextured path. The 1.25 thickness gives a
        // half-width of 1, so lines are 2 px wide.
        net.minecraft.class_2960 lineTex = null;
        for (Quest q : visibleQuests) {
            if (q.isHideDependencyLines()) continue;
            double nx1 = (q.getX() - questMinX) / gw;
            double ny1 = (q.getY() - questMinY) / gh;
            int px1 = x + 4 + (int)Math.round(nx1 * (w - 8));
            int py1 = y + headerH + 4 + (int)Math.round(ny1 * (h - headerH - 8));
            for (String depId : q.getDependencies()) {
                org.braretec.questory.quest.Quest dep = cqmLines.getQuest(depId);
                if (dep == null || !visibleQuests.contains(dep) || dep.isHideDependentLines()) continue;
                double nx2 = (dep.getX() - questMinX) / gw;
                double ny2 = (dep.getY() - questMinY) / gh;
                int px2 = x + 4 + (int)Math.round(nx2 * (w - 8));
                int py2 = y + headerH + 4 + (int)Math.round(ny2 * (h - headerH - 8));
                boolean depCompleted = cqmLines.isQuestCompleted(dep.getId());
                boolean qCompleted = cqmLines.isQuestCompleted(q.getId());
                int baseColor;
                if (qCompleted && depCompleted) baseColor = (int)org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_COMPLETED_COLOR.get(q);
                else if (!qCompleted && depCompleted) baseColor = (int)org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_UNCOMPLETED_COLOR.get(q);
                else baseColor = (int)org.braretec.questory.theme.property.ThemeProperties.DEPENDENCY_LINE_UNAVAILABLE_COLOR.get(q);
                int color = adjustAlpha(baseColor, 150);
                boolean dashed = "dashed".equalsIgnoreCase(q.getLineStyle()) || "dashed".equalsIgnoreCase(dep.getLineStyle());
                drawLine(g, px1, py1, px2, py2, color, dashed, 1.25f, 0f, lineTex);
            }
        }

        // Quests
        for (Quest q : visibleQuests) {
            // Maps the grid position into the inner area: 4 px inset, below the header. For
            // example, at 180 by 120 the inner area is 172 by 98 px, and a quest at the centre of
            // the bounds lands 86 px in from the inner left edge.
            double nx = (q.getX() - questMinX) / gw;
            double ny = (q.getY() - questMinY) / gh;
            int px = x + 4 + (int)Math.round(nx * (w - 8));
            int py = y + headerH + 4 + (int)Math.round(ny * (h - headerH - 8));
            int col = 0xFFAAAAAA; // locked/available
            if (org.braretec.questory.client.ClientQuestManager.getInstance().isQuestCompleted(q.getId())) col = 0xFF66CC66;
            g.method_25294(px-1, py-1, px+1, py+1, col);
        }

        // Viewport rect
        double bs = getQuestButtonSize();
        // Viewport rectangle. Scroll and viewport size are turned into fractions of the graph
        // width. For example, a 600 px viewport over 90 grid units at 32 px (2880 px) is about 36
        // px wide on a 172 px inner area.
        double bp = getQuestButtonSpacing();
        double vw = (graphRight - graphLeft);
        double vh = (graphBottom - graphTop);
        double vx0 = scrollX;
        double vy0 = scrollY;
        double totalW = Math.max(1.0, (questMaxX - questMinX) * (bs + bp));
        double totalH = Math.max(1.0, (questMaxY - questMinY) * (bs + bp));
        // Map to content inset area to avoid border nudging the size
        int innerX = x + 4; int innerY = y + headerH + 4; int innerW = Math.max(1, w - 8); int innerH = Math.max(1, h - headerH - 8);
        // Inner area matching the dot mapping above, so the rectangle lines up with the dots.
        int rx0 = innerX + (int)Math.round((vx0 / totalW) * innerW);
        int ry0 = innerY + (int)Math.round((vy0 / totalH) * innerH);
        int rpw = (int)Math.round((Math.min(1.0, (vw / totalW)) * innerW));
        int rph = (int)Math.round((Math.min(1.0, (vh / totalH)) * innerH));
        // Keep rect within inner bounds while preserving size
        rpw = Math.max(4, Math.min(innerW, rpw));
        // At least 4 px, so it stays visible at any zoom. Shifting below keeps it inside the inner
        // area without shrinking it.
        rph = Math.max(4, Math.min(innerH, rph));
        int rx1 = rx0 + rpw;
        int ry1 = ry0 + rph;
        if (rx0 < innerX) { rx0 = innerX; rx1 = innerX + rpw; }
        if (ry0 < innerY) { ry0 = innerY; ry1 = innerY + rph; }
        if (rx1 > innerX + innerW) { rx1 = innerX + innerW; rx0 = rx1 - rpw; }
        if (ry1 > innerY + innerH) { ry1 = innerY + innerH; ry0 = ry1 - rph; }
    // Draw as semi-transparent white outline with transparent fill
    int rc = 0x80FFFFFF; // border color
    // Draw border lines only (transparent interior)
    g.method_25294(rx0, ry0, rx1, ry0 + 1, rc); // top
    g.method_25294(rx0, ry1, rx1, ry1 + 1, rc); // bottom
    g.method_25294(rx0, ry0, rx0 + 1, ry1, rc); // left
    g.method_25294(rx1, ry0, rx1 + 1, ry1, rc); // right

        // Settings popup if open
        miniMapSizeOptionRects = null;
        // Cleared every frame, so the click handler sees option rectangles only while the menu was
        // drawn in the last frame.
        miniMapOpacityOptionRects = null;
        if (miniMapSettingsOpen) {
            int menuW = 160, menuH = 74;
            int mx = x + w - menuW - 4;
            int my = y + headerH + 4;
            g.method_25294(mx, my, mx+menuW, my+menuH, 0xE0141414);
            g.method_25294(mx, my, mx+menuW, my+1, 0xFF404040);
            g.method_25294(mx, my+menuH-1, mx+menuW, my+menuH, 0xFF404040);
            g.method_25294(mx, my, mx+1, my+menuH, 0xFF404040);
            g.method_25294(mx+menuW-1, my, mx+menuW, my+menuH, 0xFF404040);
            g.method_25303(this.field_22793, "Size", mx+6, my+4, 0xFFFFFF);
            // Size options
            int y1 = my + 18;
            // Option order here is the index method_25402 maps to sizes 140x90, 180x120 and
            // 240x160.
            miniMapSizeOptionRects = new int[][]{ {mx+6,y1,46,12}, {mx+58,y1,60,12}, {mx+124,y1,30,12} };
            drawMenuButton(g, miniMapSizeOptionRects[0], "Small");
            drawMenuButton(g, miniMapSizeOptionRects[1], "Medium");
            drawMenuButton(g, miniMapSizeOptionRects[2], "Large");
            g.method_25303(this.field_22793, "Opacity", mx+6, my+36, 0xFFFFFF);
            int y2 = my + 50;
            // Option order maps to 0, 25, 50 and 75 percent in the click handler.
            miniMapOpacityOptionRects = new int[][]{ {mx+6,y2,26,12}, {mx+38,y2,26,12}, {mx+70,y2,26,12}, {mx+102,y2,26,12} };
            drawMenuButton(g, miniMapOpacityOptionRects[0], "0%");
            drawMenuButton(g, miniMapOpacityOptionRects[1], "25%");
            drawMenuButton(g, miniMapOpacityOptionRects[2], "50%");
            drawMenuButton(g, miniMapOpacityOptionRects[3], "75%");
        }
    }

    private void drawMenuButton(class_332 g, int[] r, String label) {
        // Centres the label, but keeps at least 2 px of left padding when the label is wider than
        // the button.
        g.method_25294(r[0], r[1], r[0]+r[2], r[1]+r[3], 0x80333333);
        int tx = r[0] + Math.max(2, (r[2] - this.field_22793.method_1727(label)) / 2);
        int ty = r[1] + 2;
        g.method_25303(this.field_22793, label, tx, ty, 0xFFFFFF);
    }

    private void renderHeatmapLegend(class_332 g, int x, int y, int w, int h) {
        // background
        int pct = org.braretec.questory.client.ClientConfig.getHeatOpacityPct();
        // Same alpha rule as the mini-map: 192 scaled by the stored percent.
        int baseA = (int)Math.round(192 * (pct/100.0));
        int panel = ((baseA & 0xFF) << 24) | (0x121212);
        g.method_25294(x, y, x+w, y+h, panel);
        g.method_25294(x, y, x+w, y+1, 0xFF404040);
        g.method_25294(x, y+h-1, x+w, y+h, 0xFF404040);
        g.method_25294(x, y, x+1, y+h, 0xFF404040);
        g.method_25294(x+w-1, y, x+w, y+h, 0xFF404040);
        // header
        g.method_25294(x, y, x+w, y+14, 0x80202020);
        g.method_25303(this.field_22793, "Heatmap: " + heatmapMode, x + 6, y + 3, 0xFFFFFF);
        int cy = y + 18;
        if ("difficulty".equals(heatmapMode)) {
            // Two columns for difficulty when wide enough
            int cols = (w >= 260) ? 2 : 1;
            // Items fill column by column. With two columns and four labels, itemsPerCol is 2, so
            // Hard and Medium go left and Easy and Tutorial go right. The colours are the
            // constants computeDifficultyHeatColor returns.
            int colGap = 16;
            int colW = Math.max(60, (w - 12 - (cols - 1) * colGap) / cols);
            String[] labels = new String[]{"Hard", "Medium", "Easy", "Tutorial"};
            int[] colors = new int[]{0xFFCC4444, 0xFFE6A93B, 0xFF66CC66, 0xFF66A3CC};
            int itemsPerCol = (int)Math.ceil(labels.length / (double)cols);
            for (int i = 0; i < labels.length; i++) {
                int col = i / itemsPerCol;
                int row = i % itemsPerCol;
                int lx = x + 6 + col * (colW + colGap);
                int ly = cy + row * 14;
                drawLegendRow(g, lx, ly, colors[i], labels[i]);
            }
        } else if ("progress".equals(heatmapMode)) {
            // Draw continuous bar 0..100%
            int bx = x + 6, by = cy + 8, bw = Math.max(20, w - 12), bh = 8;
            // One 1 px column per step of the same ramp as colorFromFraction. bw is at least 20,
            // so bw - 1 is never zero.
            for (int i = 0; i < bw; i++) {
                double f = i/(double)(bw-1);
                int color = colorFromFraction(f);
                g.method_25294(bx + i, by, bx + i + 1, by + bh, color);
            }
            g.method_25303(this.field_22793, "0%", bx, cy, 0xFFFFFF);
            g.method_25303(this.field_22793, "100%", Math.max(bx, x + w - 6 - this.field_22793.method_1727("100%")), cy, 0xFFFFFF);
        } else if ("tags".equals(heatmapMode)) {
            String[] labels = new String[]{"Combat","Exploration","Crafting","Mining","Magic"};
            int[] colors = new int[]{0xFFCC4444,0xFF66A3CC,0xFFE6A93B,0xFF9E7B4F,0xFF9C27B0};
            int cols = (w >= 300) ? 2 : 1;
            int colGap = 16;
            int colW = Math.max(80, (w - 12 - (cols - 1) * colGap) / cols);
            // Five labels in two columns give three rows on the left and two on the right. Two
            // columns are used only at 300 px and wider.
            int itemsPerCol = (int)Math.ceil(labels.length / (double)cols);
            for (int i = 0; i < labels.length; i++) {
                int col = i / itemsPerCol;
                int row = i % itemsPerCol;
                int lx = x + 6 + col * (colW + colGap);
                int ly = cy + row * 14;
                drawLegendRow(g, lx, ly, colors[i], labels[i]);
            }
        } else if ("analytics".equals(heatmapMode)) {
            // Analytics mode: cold to hot gradient
            int bx = x + 6, by = cy + 8, bw = Math.max(20, w - 12), bh = 8;
            // Samples HeatmapRenderer's intensity mapping across the bar, left cold and right hot.
            for (int i = 0; i < bw; i++) {
                double intensity = i / (double)(bw - 1);
                int color = org.braretec.questory.client.rendering.heatmap.HeatmapRenderer.getColorFromIntensity(intensity);
                g.method_25294(bx + i, by, bx + i + 1, by + bh, color);
            }
            g.method_25303(this.field_22793, "Cold", bx, cy, 0xFFFFFF);
            g.method_25303(this.field_22793, "Hot", Math.max(bx, x + w - 6 - this.field_22793.method_1727("Hot")), cy, 0xFFFFFF);
            
            // Add quest count info if data is loaded
            String status = (currentHeatmapData != null && currentHeatmapData.getQuestCount() > 0) 
                ? currentHeatmapData.getQuestCount() + " quests tracked"
                : "Loading analytics...";
            // Shows the loading text while data is null or reports zero quests, which includes the
            // empty HeatmapData stored after failures.
            g.method_25303(this.field_22793, status, x + 6, cy + 24, 0xAAAAAA);
        }
        // resize grip
        g.method_25294(x + w - 12, y + h - 12, x + w, y + h, 0x60FFFFFF);
    }

    private void drawLegendRow(class_332 g, int x, int y, int color, String label) {
        g.method_25294(x, y, x + 10, y + 10, color);
        g.method_25303(this.field_22793, label, x + 14, y + 1, 0xFFFFFF);
    }
    
    /** Draw text with a simple shadow for readability. */
    private void drawShadowedString(class_332 g, String text, int x, int y, int color) {
        // Shadow in dark color, then the real text on top
        g.method_25303(this.field_22793, text, x + 1, y + 1, 0xAA000000);
        g.method_25303(this.field_22793, text, x, y, color);
    }

    /** Centered variant with shadow. */
    private void drawShadowedStringCentered(class_332 g, String text, int cx, int y, int color) {
        // Centres by subtracting half the measured width, rounded down.
        int w = this.field_22793.method_1727(text);
        drawShadowedString(g, text, cx - w / 2, y, color);
    }
    
    /**
     * Compute the final size (in pixels) to render a quest icon/shape on screen considering
     * current zoom and the quest size multiplier. Used consistently for rendering and hit-testing.
     */
    private int computeQuestIconSize(Quest q, int buttonSize) {
        // Base size in screen pixels scaled by quest size and icon scale
        double base = buttonSize * q.getSize() * q.getIconScale();
        // Clamps the scaled size to a zoom-dependent range. At zoom 16 the range is 36 to 128, so
        // a size-1 quest (24 px base) is drawn at 36. At zoom 1 the floor is 24.
        double minSize = 20 + Math.sqrt(Math.max(1, zoom)) * 4;
        double maxSize = 96 + Math.sqrt(Math.max(1, zoom)) * 8;
        double clamped = net.minecraft.class_3532.method_15350(base, minSize, maxSize);
        return (int) Math.round(clamped);
    }
    
    /**
     * Draw a quest node
     */
    private void drawNode(class_332 g, Quest q, int[] screenPos, int buttonSize, int mouseX, int mouseY) {
        // Use computed size for pixel-accurate layout (centered by button size)
        int size = computeQuestIconSize(q, buttonSize);
        // Both drawing and hit-testing place the node's top-left at centre minus half the clamped
        // size.
        int outlineWidth = Math.max(2, size / 6);
        int x = screenPos[0] - size / 2;
        int y = screenPos[1] - size / 2;
        
        ClientQuestManager cqm = ClientQuestManager.getInstance();
        boolean completed = cqm.isQuestCompleted(q.getId());
        boolean canComplete = cqm.canCompleteQuest(q.getId());
        boolean selected = q.equals(selectedQuest);
        
        String shapeId = q.getShape();
        ShapeDef customDef = ShapeRegistry.get(shapeId);
        boolean isCustomShape = (customDef != null) && !QuestShape.get(shapeId).getId().equalsIgnoreCase(shapeId);
        QuestShape shape = QuestShape.get(shapeId);
        
        // Check if hovered (custom shapes use their own hit test)
        boolean hovered = isCustomShape ? 
            CustomShapeRenderer.contains(customDef, x, y, size, mouseX, mouseY) :
            shape.contains(x, y, size, mouseX, mouseY);
        
        // Determine colors based on quest state
        int bgColor = 0xFF1A1A1A;
        // Outline priority is selected, then completed, then completable, then locked.
        int outlineColor;
        
        if (selected) {
            outlineColor = enableAnimations ? 
                AnimationHelper.QuestButtonAnimation.getOutlineColor(true, hovered) :
                ThemeProperties.QUEST_SELECTED_COLOR.get(q);
        } else if (completed) {
            outlineColor = ThemeProperties.QUEST_COMPLETED_COLOR.get(q);
        } else if (canComplete) {
            outlineColor = ThemeProperties.QUEST_STARTED_COLOR.get(q);
        } else {
            outlineColor = ThemeProperties.QUEST_LOCKED_COLOR.get(q);
        }
        
        // Optional heatmap background tint (subtle) behind shape
        int baseBg = 0xFF2A2A2A;
        // Any mode other than off tints the node. Unknown modes fall to the difficulty colour
        // through default, and analytics delegates to HeatmapRenderer using currentHeatmapData.
        if (!"off".equals(heatmapMode)) {
            int heat;
            switch (heatmapMode) {
                case "progress":
                    heat = computeProgressHeatColor(q); break;
                case "tags":
                    heat = computeTagHeatColor(q); break;
                case "analytics":
                    heat = org.braretec.questory.client.rendering.heatmap.HeatmapRenderer.getColorForQuest(q.getId(), currentHeatmapData);
                    break;
                default:
                    heat = computeDifficultyHeatColor(q); break;
            }
            // If heat has alpha, use it as a glow underlay outside the shape
            if ((heat & 0xFF000000) != 0 && heat != 0xFF808080) {
                int glowColor = (heat & 0x00FFFFFF) | 0x66000000; // 40% alpha
                int glowSize = size + 12; // Outside glow
                int glowX = x - 6; // Center the glow
                int glowY = y - 6;
                
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                
                if (isCustomShape) {
                    CustomShapeRenderer.draw(customDef, g, glowX, glowY, glowSize, glowColor);
                } else {
                    shape.drawBackground(g, glowX, glowY, glowSize, glowColor);
                }
            }
            // Tint the base background with the heat color at 0x99 alpha
            baseBg = blendARGB(baseBg, (heat & 0x00FFFFFF) | 0x99000000);
        }
        
        // Draw background fill
        if (isCustomShape) {
            // Custom shapes draw their fill through CustomShapeRenderer. The shading overlay runs
            // only when the theme sets a positive strength and a mode other than "none". Any
            // failure skips the shading.
            CustomShapeRenderer.draw(customDef, g, x, y, size, baseBg);
            // Optional shading overlay (best-effort for custom shapes)
            try {
                String shadeMode = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_MODE.get();
                String shadeDir = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_DIRECTION.get();
                double shadeStrength = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_STRENGTH.get();
                int shadeTint = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_COLOR.get();
                if (shadeStrength > 0.0 && shadeMode != null && !"none".equalsIgnoreCase(shadeMode)) {
                    CustomShapeRenderer.drawShadeOverlay(customDef, g, x, y, size, shadeMode, shadeDir, shadeStrength, shadeTint);
                }
            } catch (Throwable ignored) {}
        } else {
            // For built-in shapes, use their drawBackground method which draws the fill
            shape.drawBackground(g, x, y, size, baseBg);
            // Same shading rule as for custom shapes, applied through the built-in shape.
            try {
                String shadeMode = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_MODE.get();
                String shadeDir = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_DIRECTION.get();
                double shadeStrength = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_STRENGTH.get();
                int shadeTint = org.braretec.questory.theme.property.ThemeProperties.QUEST_SHADE_COLOR.get();
                if (shadeStrength > 0.0 && shadeMode != null && !"none".equalsIgnoreCase(shadeMode)) {
                    shape.drawShadeOverlay(g, x, y, size, shadeMode, shadeDir, shadeStrength, shadeTint);
                }
            } catch (Throwable ignored) {}
        }
        
        // Draw hover highlight
        if (hovered) {
            // The hover layer is a white overlay whose alpha pulses between 40 and 100 with
            // animations, or stays at 64 without them.
            int hoverAlpha = enableAnimations ? 
                AnimationHelper.getPulsingAlpha(40, 100, 0.005) : 64; // 25% alpha
            if (isCustomShape) {
                CustomShapeRenderer.draw(customDef, g, x, y, size, (hoverAlpha << 24) | 0xFFFFFF);
            } else {
                shape.drawBackground(g, x, y, size, (hoverAlpha << 24) | 0xFFFFFF);
            }
        }
        
        // Draw outline
        int outlineThickness = Math.max(1, size / 20);
        // Thickness is one twentieth of the size, at least 1. For example, 36 px gives 1 and 128
        // px gives 6.
        if (isCustomShape) {
            CustomShapeRenderer.drawOutline(customDef, g, x, y, size, outlineColor, outlineThickness);
        } else {
            shape.drawOutline(g, x, y, size, outlineColor, outlineThickness);
        }
        
        // Draw custom icon or fallback for this quest
        if (!q.getIcon().isEmpty()) {
            // The icon takes 65% of the node, centred. For example, a 36 px node gets a 23 px icon
            // offset by 6. Custom shapes then mask icon parts outside the shape with the base
            // colour.
            int iconSize = (int)(size * 0.65);
            int iconX = x + (size - iconSize) / 2;
            int iconY = y + (size - iconSize) / 2;
            QuestIconRenderer.render(g, q.getIcon(), iconX, iconY, iconSize, hovered, selected);
            if (isCustomShape) {
                // Mask icon to the shape outside
                CustomShapeRenderer.drawOutsideMask(customDef, g, x, y, size, iconX, iconY, iconSize, iconSize, baseBg);
            }
        }
        
        // Draw completion indicator using slice textures if available
        if (completed) {
            // Status badges sit in separate corners: check top-right, lock bottom-right, hidden
            // top-left. A quest can show several at once.
            int indicatorSize = Math.max(10, size / 4);
            int ix = x + size - indicatorSize - 2;
            int iy = y + 2;
            ThemeIconRenderer.draw(g, ThemeProperties.CHECK_ICON, ix, iy, indicatorSize, indicatorSize);
        }
        
        // Draw lock for unavailable quests
        if (!canComplete) {
            int s = Math.max(10, size / 4);
            int ix = x + size - s - 2;
            int iy = y + size - s - 2;
            ThemeIconRenderer.draw(g, ThemeProperties.LOCK_ICON, ix, iy, s, s);
        }
        
        // Only quests that report isHidden get the hidden badge.
        if (q.isHidden()) {
            int s = Math.max(10, size / 4);
            ThemeIconRenderer.draw(g, ThemeProperties.HIDDEN_ICON, x + 2, y + 2, s, s);
        }
        
        // Draw quest title beneath icon (if enabled by theme)
        if (ThemeProperties.SHOW_QUEST_TITLES.get() == 1) {
            // Titles wrap at the larger of size + 40 and 100 px, with a 10 px line step, starting
            // 2 px below the node.
            String title = q.getTitle();
            int maxTitleWidth = Math.max(size + 40, 100); // Allow wider than icon
            
            // Parse formatted title for Minecraft codes and custom tags
            net.minecraft.class_2561 formattedTitle = org.braretec.questory.client.gui.TextFormatter.parse(title);
            java.util.List<net.minecraft.class_5481> titleLines = this.field_22793.method_1728(formattedTitle, maxTitleWidth);
            
            // Pick title color based on hover state
            int titleColor = hovered ? 
                ThemeProperties.HOVER_TEXT_COLOR.get(q) : 
                ThemeProperties.TEXT_COLOR.get(q);
            
            // Draw each line with formatting
            int lineY = y + size + 2;
            int lineHeight = 10;
            for (net.minecraft.class_5481 line : titleLines) {
                int lineWidth = this.field_22793.method_30880(line);
                int titleX = x + (size - lineWidth) / 2;
                g.method_35720(this.field_22793, line, titleX, lineY, titleColor);
                lineY += lineHeight;
            }
        }
    }
    
    /**
     * Render details panel for selected quest
     */
    private void renderDetailsPanel(class_332 g) {
        // The panel's x, y and height here must match the bounds the click, hover and scroll
        // handlers compute. Those handlers test the same rectangle from getDetailsPanelWidth and
        // field_22790 - 70.
        int detailsW = getDetailsPanelWidth(); // Use dynamic width
        int x = this.field_22789 - detailsW - 8;
        int y = 30;
        int w = detailsW;
        int h = this.field_22790 - 70;
        
        int borderCol = ThemeProperties.WIDGET_BORDER.get();
        
        // Background - use texture if available via QUEST_VIEW_BACKGROUND
        IconProperty qvbg = ThemeProperties.QUEST_VIEW_BACKGROUND;
        // Uses the themed background when it defines a texture, a colour modifier or the builtin
        // path. Otherwise it uses a plain fill in the widget colour.
        if (qvbg.getResourceLocation() != null || qvbg.getColorModifier() != null || "builtin".equals(qvbg.getTexturePath())) {
            ThemeIconRenderer.draw(g, qvbg, x, y, w, h);
        } else {
            int bgCol = ThemeProperties.WIDGET_BACKGROUND.get();
            g.method_25294(x, y, x + w, y + h, bgCol);
        }
        
        // Border
        g.method_25294(x - 1, y - 1, x + w + 1, y, borderCol);
        g.method_25294(x - 1, y + h, x + w + 1, y + h + 1, borderCol);
        g.method_25294(x - 1, y, x, y + h, borderCol);
        g.method_25294(x + w, y, x + w + 1, y + h, borderCol);
        
        // Close button (X) in top-right corner
        int closeButtonSize = 16;
        // The close button is drawn before clipping and without scroll, so it stays fixed in the
        // corner while content scrolls.
        int closeButtonX = x + w - closeButtonSize - 4;
        int closeButtonY = y + 4;
        g.method_25294(closeButtonX, closeButtonY, closeButtonX + closeButtonSize, closeButtonY + closeButtonSize, 0x80FF0000); // Red close button
        g.method_25303(this.field_22793, "×", closeButtonX + 4, closeButtonY + 4, 0xFFFFFFFF); // White X
        lastDetailsCloseButtonRect = new int[]{closeButtonX, closeButtonY, closeButtonSize, closeButtonSize};
        
    // Enable scissor for details panel scrolling
    g.method_44379(x, y, x + w, y + h);
        
        // Every content row is offset by detailsPanelScroll. Rows scrolled above or below the
        // panel are clipped by the scissor.
        int cy = y + 6 - detailsPanelScroll; // Apply scroll offset
        int contentStartY = cy;
        
    // Title with formatting support
    net.minecraft.class_2561 formattedTitle = org.braretec.questory.client.gui.TextFormatter.parse(selectedQuest.getTitle());
    g.method_27535(this.field_22793, formattedTitle, x + 6, cy, 0xFFFFFF);
        cy += 14;
        
        // Icon and pin quick action
        QuestIconRenderer.render(g, selectedQuest.getIcon(), x + 6, cy, 24);

        // Pin to HUD button
        boolean isPinned = org.braretec.questory.client.ClientConfig.isQuestTracked(selectedQuest.getId());
        // The label and background follow the tracking flag, so the button shows the state that
        // clicking it will toggle.
        String pinLabel = isPinned ? "Pinned to HUD" : "Pin to HUD";
        int pbx = x + 36; // position next to icon
        int pby = cy + 6;
        int pbw = Math.max(80, this.field_22793.method_1727(pinLabel) + 12);
        int pbh = 14;
        int pinBg = isPinned ? 0x80FFD700 : 0x80555555;
        g.method_25294(pbx, pby, pbx + pbw, pby + pbh, pinBg);
        g.method_25303(this.field_22793, pinLabel, pbx + 6, pby + 3, 0xFFFFFF);
        // Recorded with the scrolled y, so the click test matches where the button is drawn.
        lastDetailsHudPinRect = new int[]{pbx, pby, pbw, pbh};
        // Track button rect is no longer used
        lastDetailsTrackRect = null;

    cy += 28; // content below the icon and pin button
        
        // Team Quest Indicator
        TeamQuestSettings teamSettings = selectedQuest.getTeamSettings();
        // The team block appears only when team mode is enabled. The team-size line is added only
        // when the range differs from 1 to 10.
        if (teamSettings != null && teamSettings.isTeamEnabled()) {
            String teamIcon = "👥";
            String progressMode = teamSettings.getProgressMode().name();
            String rewardMode = teamSettings.getRewardMode().name();
            
            // Draw team badge
            g.method_25303(this.field_22793, teamIcon + " §6Team Quest", x + 6, cy, 0xFFAA00);
            cy += 12;
            g.method_25303(this.field_22793, "  §7Progress: §e" + progressMode, x + 6, cy, 0xFFFFFF);
            cy += 10;
            g.method_25303(this.field_22793, "  §7Rewards: §e" + rewardMode, x + 6, cy, 0xFFFFFF);
            cy += 10;
            
            if (teamSettings.getMinTeamSize() > 1 || teamSettings.getMaxTeamSize() < 10) {
                String sizeInfo = "  §7Team Size: §f" + teamSettings.getMinTeamSize() + "-" + teamSettings.getMaxTeamSize();
                g.method_25303(this.field_22793, sizeInfo, x + 6, cy, 0xFFFFFF);
                cy += 10;
            }
            
            cy += 6; // Spacing
        }
        
        // Description with formatting and image support
        String desc = selectedQuest.getDescription();
        
        // Parse formatted description with images (including nested components with hover/click)
        formattedDescriptionWithImages = org.braretec.questory.client.gui.TextFormatter.parseWithImages(desc);
        // Description rows start here, with a 10 px step and wrap width w - 20.
        // getStyleAtLinePosition re-wraps at getDetailsPanelWidth() - 20, so both must use the
        // same width and step for link clicks to hit the right glyph.
        descriptionStartY = cy;
        descriptionPanelX = x;
        int textStartY = cy;
        
        // Render the main text component with formatting (including nested hover/click)
        for (net.minecraft.class_5481 line : this.field_22793.method_1728(formattedDescriptionWithImages.getTextComponent(), w - 20)) {
            g.method_35720(this.field_22793, line, x + 6, cy, 0xFFFFFF);
            cy += 10;
        }
        
        // Render images if present
        if (formattedDescriptionWithImages.hasImages()) {
            // Images are passed textStartY, the top of the text, not the y after it. cy then
            // advances by the returned height.
            int imageHeight = org.braretec.questory.client.gui.ImageRenderer.renderAllImages(
                g, formattedDescriptionWithImages, x + 6, textStartY, w - 20, 10
            );
            cy += imageHeight;
        }
        
        cy += 6;
        
        
        // Tasks/Requirements
        int tasksColor = ThemeProperties.TASKS_TEXT_COLOR.get();
        g.method_25303(this.field_22793, "Requirements:", x + 6, cy, tasksColor);
        cy += 12;
        
        QuestProgress progress = org.braretec.questory.client.ClientQuestManager.getInstance().getProgress();
        // Rebuilt each frame. Only unmet CheckmarkRequirement entries get a click rectangle,
        // holding its position in getRequirements. That index is what the server packet identifies
        // the requirement by.
        checkmarkButtonRects.clear(); // Reset checkmark button positions
        int reqIndex = 0;
        for (org.braretec.questory.quest.Requirement req : selectedQuest.getRequirements()) {
            String txt = req.getProgressDisplay(progress, selectedQuest.getId());
            boolean met = req.isMet(progress, selectedQuest.getId());
            
            // Draw requirement text
            int iconSize = 10;
            int ix = x + 6;
            int iy = cy + 1;
            
            // Render checkmark for requirements using theme properties
            // Active state for met, inactive for unmet
            IconProperty iconProp = met ? 
                ThemeProperties.CHECKMARK_TASK_ACTIVE : 
                ThemeProperties.CHECKMARK_TASK_INACTIVE;
            
            // For CheckmarkRequirement types, register their position for click detection
            if (req instanceof org.braretec.questory.quest.CheckmarkRequirement && !met) {
                checkmarkButtonRects.add(new int[]{ix, iy, iconSize, iconSize, reqIndex});
            }
            
                // Use the theme icon when one is configured (texture, color or builtin)
                if (iconProp.getResourceLocation() != null || iconProp.getColorModifier() != null || "builtin".equals(iconProp.getTexturePath())) {
                    // Use theme-provided texture or color
                    ThemeIconRenderer.draw(g, iconProp, ix, iy, iconSize, iconSize);
                    // Draw text beside icon using theme text color for visibility
                    g.method_25303(this.field_22793, "  " + txt, ix + iconSize + 2, cy, ThemeProperties.TEXT_COLOR.get());
                } else {
                    // No theme icon available — ensure text is drawn using theme color so it remains legible
                    g.method_25303(this.field_22793, (met ? "✓ " : "  • ") + txt, ix, cy, ThemeProperties.TEXT_COLOR.get());
                }
            
            // Each requirement takes exactly one 10 px row, and reqIndex advances for every
            // requirement, including non-checkmark ones.
            cy += 10;
            reqIndex++;
        }
        
        cy += 4;
        
        // Rewards
        if (!selectedQuest.getRewards().isEmpty()) {
            // The rewards block is skipped when the quest has none.
            int rewardsColor = ThemeProperties.REWARDS_TEXT_COLOR.get();
            g.method_25303(this.field_22793, "Rewards:", x + 6, cy, rewardsColor);
            cy += 12;
            
            for (org.braretec.questory.quest.Reward reward : selectedQuest.getRewards()) {
                g.method_25303(this.field_22793, "  • " + reward.getDisplayString(), x + 6, cy, ThemeProperties.TEXT_COLOR.get());
                cy += 10;
            }
        }
        
        // Calculate total content height
        detailsPanelContentHeight = cy - contentStartY + 10;
        
        // Disable scissor
        g.method_44380();
        
        // Draw scrollbar if content exceeds panel height
        if (detailsPanelContentHeight > h) {
            // The bar appears only when content is taller than the panel. Its content height
            // includes 10 px of bottom padding and does not depend on the scroll offset, since cy
            // and contentStartY are shifted alike.
            int scrollbarX = x + w - 6;
            // Thumb height is proportional to the visible share, at least 20 px. For example, a
            // 300 px panel over 600 px of content gives 150 px.
            int scrollbarHeight = Math.max(20, (h * h) / detailsPanelContentHeight);
            int maxScroll = detailsPanelContentHeight - h;
            // The thumb travels h - thumb height as scroll goes from 0 to maxScroll. For example,
            // scroll 150 of 300 puts it 75 px down.
            int scrollbarY = y + (int)((detailsPanelScroll / (double)maxScroll) * (h - scrollbarHeight));
            
            // Scrollbar background
            IconProperty trackIcon = ThemeProperties.SCROLL_BAR_BACKGROUND;
            if (trackIcon.getResourceLocation() != null) {
                ThemeIconRenderer.draw(g, trackIcon, scrollbarX, y, 4, h);
            } else {
                g.method_25294(scrollbarX, y, scrollbarX + 4, y + h, 0x80000000);
            }
            
            // Scrollbar thumb
            IconProperty thumbIcon = ThemeProperties.SCROLL_BAR;
            if (thumbIcon.getResourceLocation() != null) {
                ThemeIconRenderer.draw(g, thumbIcon, scrollbarX, scrollbarY, 4, scrollbarHeight);
            } else {
                g.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFFAAAAAA);
            }
        }
    }
    
    /**
     * Get the style at a specific x-position within a wrapped line (including URL links)
     */
    private net.minecraft.class_2583 getStyleAtLinePosition(net.minecraft.class_2561 component, int x, int lineIndex) {
        // Re-wraps the component with the panel's wrap width, then walks one wrapped line glyph by
        // glyph. It returns the style of the glyph whose horizontal span contains x, or null.
        if (component == null || this.field_22793 == null) {
            return null;
        }
        // Split component into wrapped lines so we can compute per-line x->char mapping
        java.util.List<net.minecraft.class_5481> lines = this.field_22793.method_1728(component, getDetailsPanelWidth() - 20);
        // Clicks above the first line or below the last wrapped line find nothing.
        if (lineIndex < 0 || lineIndex >= lines.size()) {
            if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Line index {} out of bounds (0-{})", 
                    lineIndex, lines.size() - 1);
            }
            return null;
        }

        net.minecraft.class_5481 line = lines.get(lineIndex);

        // Visit the line's glyphs and accumulate widths per character to find the style under x
        final net.minecraft.class_2583[] foundStyle = new net.minecraft.class_2583[1];
        final int[] currentX = { 0 };
        // Widths add up from 0, so an x left of the line or past its end matches no glyph and the
        // result stays null.
        line.accept((int index, net.minecraft.class_2583 style, int codePoint) -> {
            // Measure each code point as a single char
            String ch = String.valueOf((char) codePoint);
            int charWidth = this.field_22793.method_1727(ch);
            if (x >= currentX[0] && x < currentX[0] + charWidth) {
                foundStyle[0] = style;
                return false; // Stop iterating once found
            }
            currentX[0] += charWidth;
            return true; // Continue iterating
        });

        if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
            org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Found style at x={}: {}", x, 
                foundStyle[0] != null ? "yes" : "no");
        }

        return foundStyle[0];
    }

    /**
     * Split text into lines that fit within maxWidth
     */
    private List<String> splitText(String text, int maxWidth) {
        // Strips &-codes (lowercase only), splits on newlines and greedily packs space-separated
        // words into lines no wider than maxWidth. Blank paragraphs keep an empty line.
        List<String> lines = new ArrayList<>();
        
        // Remove formatting codes for splitting
        text = text.replaceAll("&[0-9a-fk-or]", ""); // Strip Minecraft color codes for wrapping
        
        // Split by newlines first
        String[] paragraphs = text.split("\\n");
        
        for (String paragraph : paragraphs) {
            if (paragraph.trim().isEmpty()) {
                lines.add(""); // Preserve empty lines
                continue;
            }
            
            String[] words = paragraph.split(" ");
            StringBuilder current = new StringBuilder();
            
            // A word is appended while the joined text still fits. Otherwise the current line is
            // emitted and the word starts a new one.
            for (String w : words) {
                String test = current.length() == 0 ? w : current + " " + w;
                if (this.field_22793.method_1727(test) <= maxWidth) {
                    if (current.length() > 0) {
                        current.append(" ");
                    }
                    current.append(w);
                } else {
                    if (current.length() > 0) {
                        lines.add(current.toString());
                    }
                    // A single word wider than maxWidth is not broken and becomes its own
                    // over-wide line.
                    current = new StringBuilder(w);
                }
            }
            
            if (current.length() > 0) {
                lines.add(current.toString());
            }
        }
        return lines;
    }
    
    /**
     * Draw a line with optional dashed pattern
     */
    private void drawLine(class_332 g, int x1, int y1, int x2, int y2, int argb, boolean dashed, float thickness, float offset, class_2960 texture) {
        // Draws the line as a quad rotated along the segment. A texture selects the textured
        // shader with a colour fade; without one, a flat colour quad is drawn.
        int dx = x2 - x1;
        int dy = y2 - y1;
        float len = (float)Math.hypot(dx, dy);
        // Near-zero length has no direction for the rotation, so a single pixel is drawn instead.
        if (len <= 0.5f) {
            g.method_25294(x1, y1, x1 + 1, y1 + 1, argb);
            return;
        }
        
        // Dash and gap are equal, max(6, 3 × thickness). For example, a 30 px line at thickness 2
        // draws 0–6, 12–18 and 24–30. Each dash is drawn through the solid path.
        if (dashed) {
            float dash = Math.max(6.0f, thickness * 3.0f);
            float gap = dash;
            float dist = 0f;
            while (dist < len) {
                float seg = Math.min(dash, len - dist);
                float t1 = dist / len;
                float t2 = (dist + seg) / len;
                int sx = Math.round(x1 + dx * t1);
                int sy = Math.round(y1 + dy * t1);
                int ex = Math.round(x1 + dx * t2);
                int ey = Math.round(y1 + dy * t2);
                drawLine(g, sx, sy, ex, ey, argb, false, thickness, offset, texture);
                dist += dash + gap;
            }
            return;
        }
        
        // The quad extends half the thickness each side of the segment, at least 1 px, so any line
        // is at least 2 px wide.
        float half = Math.max(1.0f, thickness / 2.0f);
        
        // If texture is provided, use it
        if (texture != null) {
            // The shader and texture are bound per line, so lines drawn outside the passes that
            // pre-bind still get the right state.
            RenderSystem.setShader(class_757::method_34541); // POSITION_TEX_COLOR
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            
            // Extract ARGB
            float a = ((argb >>> 24) & 0xFF) / 255f;
            float r = ((argb >>> 16) & 0xFF) / 255f;
            float gch = ((argb >>> 8) & 0xFF) / 255f;
            float b = (argb & 0xFF) / 255f;
            
            // Animation offset (0 to 1, repeats)
            float mu = (offset % 1.0f + 1.0f) % 1.0f;
            
            // Transform to align with line
            class_4587 pose = g.method_51448();
            // Translates to the start point and rotates by atan2(dy, dx), so the quad is built
            // along the local x axis from 0 to len.
            pose.method_22903();
            pose.method_46416(x1, y1, 0.0f);
            pose.method_22907(class_7833.field_40718.rotation((float)Math.atan2(dy, dx)));
            
            // Vertices are transformed by the current pose matrix, so the rotation applies to
            // them.
            Matrix4f m = pose.method_23760().method_23761();
            class_289 tess = class_289.method_1348();
            class_287 buf = tess.method_1349();
            // Four vertices per quad, with position, colour and texture coordinates, matching the
            // four calls below.
            buf.method_1328(class_293.class_5596.field_27382, class_290.field_20887); // QUADS
            
            // Gradient: full color at the start, slightly darker at the end
            int ai = Math.round(a * 255f);
            int ri = Math.round(r * 255f);
            int gi = Math.round(gch * 255f);
            int bi = Math.round(b * 255f);
            // The end vertices use three quarters of the start RGB, with the same alpha. This
            // gives a fade toward the end point.
            int ri2 = (ri * 3) / 4;
            int gi2 = (gi * 3) / 4;
            int bi2 = (bi * 3) / 4;
            
            // Vertices: quad from the line start to the line end
            buf.method_22918(m, 0, -half, 0).method_1336(ri, gi, bi, ai).method_22913(len/half/2f + mu, 0).method_1344();
            // u runs from len/(2·half) + mu at the start to mu at the end, so one texture unit
            // covers 2·half px. For example, a 100 px line with half 2 spans 25 units, and
            // shifting mu animates the pattern along the line.
            buf.method_22918(m, 0,  half, 0).method_1336(ri, gi, bi, ai).method_22913(len/half/2f + mu, 1).method_1344();
            buf.method_22918(m, len, half, 0).method_1336(ri2, gi2, bi2, ai).method_22913(mu, 1).method_1344();
            buf.method_22918(m, len, -half, 0).method_1336(ri2, gi2, bi2, ai).method_22913(mu, 0).method_1344();
            
            class_286.method_43433(buf.method_1326());
            pose.method_22909();
        } else {
            // Untextured fallback using the position-color shader
            RenderSystem.setShader(class_757::method_34540); // POSITION_COLOR
            // The untextured path uses the same geometry with one flat colour and no fade.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            
            // Extract ARGB
            float a = ((argb >>> 24) & 0xFF) / 255f;
            float r = ((argb >>> 16) & 0xFF) / 255f;
            float gch = ((argb >>> 8) & 0xFF) / 255f;
            float b = (argb & 0xFF) / 255f;
            
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416(x1, y1, 0.0f);
            pose.method_22907(class_7833.field_40718.rotation((float)Math.atan2(dy, dx)));
            
            Matrix4f m = pose.method_23760().method_23761();
            class_289 tess = class_289.method_1348();
            class_287 buf = tess.method_1349();
            buf.method_1328(class_293.class_5596.field_27382, class_290.field_1576); // QUADS
            
            int ai = Math.round(a * 255f);
            int ri = Math.round(r * 255f);
            int gi = Math.round(gch * 255f);
            int bi = Math.round(b * 255f);
            
            // Same quad as the textured path, without UVs and with no darker end.
            buf.method_22918(m, 0, -half, 0).method_1336(ri, gi, bi, ai).method_1344();
            buf.method_22918(m, 0,  half, 0).method_1336(ri, gi, bi, ai).method_1344();
            buf.method_22918(m, len, half, 0).method_1336(ri, gi, bi, ai).method_1344();
            buf.method_22918(m, len, -half, 0).method_1336(ri, gi, bi, ai).method_1344();
            
            class_286.method_43433(buf.method_1326());
            pose.method_22909();
        }
    }
    
    
    /**
     * Rebuild background from theme
     */
    private void rebuildBackgroundFromTheme() {
        // No texture gives the dark gradient. A positive tile size gives a tiled texture, and any
        // other tile value gives a single texture.
        IconProperty bg = ThemeProperties.BACKGROUND;
        class_2960 loc = bg.getResourceLocation();
        Integer tile = bg.getTileSize();
        this.backgroundTintColor = bg.getColorModifier();

        if (loc == null) {
            this.backgroundRenderer = BackgroundRenderer.darkGradient();
        } else if (tile != null && tile > 0) {
            this.backgroundRenderer = new BackgroundRenderer().withTiledTexture(loc, tile);
        } else {
            this.backgroundRenderer = new BackgroundRenderer().withTexture(loc);
        }

        // The tint is applied after the renderer is chosen, so it reaches all three kinds.
        if (this.backgroundTintColor != null) {
            this.backgroundRenderer.withTint(this.backgroundTintColor);
        }
    }
    
    /**
     * Complete selected quest
     */
    private void completeSelectedQuest() {
        // Checked again on the client at click time. Nothing is sent for a quest that is not
        // currently completable.
        if (selectedQuest != null && ClientQuestManager.getInstance().canCompleteQuest(selectedQuest.getId())) {
            NetworkManager.sendToServer(new QuestCompleteRequestPacket(selectedQuest.getId()));
        }
    }

    /**
     * Request completion for all quests that are currently completable
     */
    private void completeAllCompletableQuests() {
        // Sends one request per completable quest, so a long list produces that many packets in a
        // burst.
        java.util.List<Quest> list = ClientQuestManager.getInstance().getCompletableQuests();
        if (list == null || list.isEmpty()) return;
        for (Quest q : list) {
            NetworkManager.sendToServer(new QuestCompleteRequestPacket(q.getId()));
        }
    }
    
    /**
     * Open theme editor
     */
    private void openThemeEditor() {
        // This screen is passed as parent, so returning from the editor runs method_25426 again
        // and reloads theme values.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new ThemeEditorScreen(this));
        }
    }
    
    /**
     * Tick the screen and the background renderer
     */
    @Override
    public void method_25393() {
        // Forwards ticks so the background can advance its animation frames.
        super.method_25393();
        // Tick the background for animation (GIFs, etc.)
        if (this.backgroundRenderer != null) {
            this.backgroundRenderer.tick();
        }
    }
    
    /**
     * Filter by selected group - resets view to show all visible quests
     */
    private void filterByGroup(String group) {
        // Reselecting the current chapter does nothing, including no refit. A new chapter is
        // saved, reloaded and then fitted, or centred when empty.
        if (this.selectedGroup.equals(group)) return;
        this.selectedGroup = group;
        if (this.sidebar != null) this.sidebar.setSelectedGroup(group);
        try { org.braretec.questory.client.ClientConfig.setLastSelectedGroup(selectedGroup); } catch (Throwable ignored) {}
        reloadVisibleQuests();
        if (!visibleQuests.isEmpty()) {
            fitToScreen();
        } else {
            alignQuestPositions();
            resetScroll();
        }
    }
    
    /**
     * Handlers are tried in priority order, and the first that claims the click returns true:
     * widgets, sidebar, details close button, description links, checkmarks, mini-map, legend, pan
     * button, pin button, quest nodes. Anything else clears the selection when the click is
     * outside the details panel.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Let buttons handle clicks first
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        // Sidebar handling (expand/collapse and selection)
        if (this.sidebar != null && this.sidebar.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        
        // Check details panel close button click
        if (selectedQuest != null && button == 0 && lastDetailsCloseButtonRect != null) {
            // Edges are inclusive, so the rectangle accepts a click one pixel past its width and
            // height.
            int cbx = lastDetailsCloseButtonRect[0];
            int cby = lastDetailsCloseButtonRect[1];
            int cbw = lastDetailsCloseButtonRect[2];
            int cbh = lastDetailsCloseButtonRect[3];
            if (mouseX >= cbx && mouseX <= cbx + cbw && mouseY >= cby && mouseY <= cby + cbh) {
                selectedQuest = null;
                detailsPanelScroll = 0; // Reset scroll when closing
                return true;
            }
        }
        
    // Check details panel link click (clicks inside details panel)
    if (selectedQuest != null && button == 0 && formattedDescriptionWithImages != null) {
            // Link clicks are handled only inside the panel, and only with a left click while a
            // parsed description exists.
            int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
            int panelY = 30;
            int panelW = getDetailsPanelWidth();
            int panelH = this.field_22790 - 70;
            
            // Check if click is within details panel bounds
            if (mouseX >= panelX && mouseX <= panelX + panelW &&
                mouseY >= panelY && mouseY <= panelY + panelH) {
                
                // Convert to panel-relative coordinates
                int relativeX = (int)mouseX - descriptionPanelX - 6;
                int relativeY = (int)mouseY - panelY;
                
                // Calculate which line was clicked (accounts for scroll)
                int lineClicked = (relativeY - (descriptionStartY - panelY)) / 10;
                
                if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                    org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Click at screen ({},{}) relative ({},{}) line: {}", 
                        mouseX, mouseY, relativeX, relativeY, lineClicked);
                }
                
                // Get the style at this position from the formatted text
                net.minecraft.class_2583 style = getStyleAtLinePosition(formattedDescriptionWithImages.getTextComponent(), relativeX, lineClicked);
                // Only styles with a click event are passed to method_25430. Only its true result
                // ends handling. Other clicks inside the panel continue to the later checks.
                if (style != null) {
                    if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                        org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Found style, clickEvent: {}", 
                            style.method_10970() != null);
                    }
                    if (style.method_10970() != null) {
                        if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                            org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Click event action: {}, value: {}", 
                                style.method_10970().method_10845(), style.method_10970().method_10844());
                        }
                        if (this.method_25430(style)) {
                            if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                                org.braretec.questory.Questory.LOGGER.debug("[Link Debug] Successfully handled click!");
                            }
                            return true;
                        }
                    }
                }
            }
        }
        
        // Check details panel checkmark button clicks
        if (selectedQuest != null && button == 0 && !checkmarkButtonRects.isEmpty()) {
            // Checkmark rectangles come from the last drawn frame, so they already include the
            // panel's scroll offset.
            int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
            int panelY = 30;
            int panelW = getDetailsPanelWidth();
            int panelH = this.field_22790 - 70;
            
            // Check if click is within details panel bounds
            if (mouseX >= panelX && mouseX <= panelX + panelW &&
                mouseY >= panelY && mouseY <= panelY + panelH) {
                
                // The stored requirement index goes to the server unchanged. Only the first
                // matching rectangle sends a packet.
                for (int[] btnRect : checkmarkButtonRects) {
                    int bx = btnRect[0];
                    int by = btnRect[1];
                    int bw = btnRect[2];
                    int bh = btnRect[3];
                    int requirementIndex = btnRect[4];
                    
                    if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                        org.braretec.questory.Questory.LOGGER.debug("[Checkmark Debug] Click at ({},{}), Button at ({},{},{},{})", 
                            mouseX, mouseY, bx, by, bx + bw, by + bh);
                    }
                    
                    // Check if click is within button bounds
                    if (mouseX >= bx && mouseX <= bx + bw &&
                        mouseY >= by && mouseY <= by + bh) {
                        
                        if (org.braretec.questory.config.QuestoryConfig.getInstance().debugMode) {
                            org.braretec.questory.Questory.LOGGER.debug("[Checkmark] Button clicked! Sending completion for req index: {}", requirementIndex);
                        }
                        // Send requirement completion to server
                        NetworkManager.sendToServer(new org.braretec.questory.network.RequirementCompletePacket(
                            selectedQuest.getId(), requirementIndex));
                        return true;
                    }
                }
            }
        }

        // Handle click inside mini-map to navigate
        if (showMiniMap && lastMiniMapRect != null && button == 0) {
            // Handled only while the mini-map is shown and for the left button. Order: close the
            // menu if the click is outside it, toggle on the gear, pick menu options, start a
            // header move, start a resize, or pan.
            int x = lastMiniMapRect[0], y = lastMiniMapRect[1], w = lastMiniMapRect[2], h = lastMiniMapRect[3];
            // compute if click is inside the open settings menu to avoid closing it
            boolean insideMenu = false;
            // A click counts as inside the menu when it hits any drawn option. Other clicks in the
            // menu's background count as outside.
            if (miniMapSettingsOpen && (miniMapSizeOptionRects != null || miniMapOpacityOptionRects != null)) {
                if (miniMapSizeOptionRects != null) {
                    for (int[] r : miniMapSizeOptionRects) {
                        if (mouseX >= r[0] && mouseX <= r[0] + r[2] && mouseY >= r[1] && mouseY <= r[1] + r[3]) { insideMenu = true; }
                    }
                }
                if (miniMapOpacityOptionRects != null) {
                    for (int[] r : miniMapOpacityOptionRects) {
                        if (mouseX >= r[0] && mouseX <= r[0] + r[2] && mouseY >= r[1] && mouseY <= r[1] + r[3]) { insideMenu = true; }
                    }
                }
            }
            // Also consider gear area itself as inside (so clicking gear toggles instead of closing)
            if (miniMapSettingsOpen && lastMiniMapGearRect != null) {
                // The gear counts as inside, so clicking it while open is not first closed and
                // then reopened by the toggle below.
                if (mouseX >= lastMiniMapGearRect[0] && mouseX <= lastMiniMapGearRect[0] + lastMiniMapGearRect[2] &&
                    mouseY >= lastMiniMapGearRect[1] && mouseY <= lastMiniMapGearRect[1] + lastMiniMapGearRect[3]) insideMenu = true;
            }

            // If menu open but click is outside it, close the menu
            if (miniMapSettingsOpen && !insideMenu) {
                // Closing the menu does not consume the click. The same click can still start a
                // header drag, a resize or a pan below.
                miniMapSettingsOpen = false;
            }
            // Toggle on gear click
            if (lastMiniMapGearRect != null && mouseX >= lastMiniMapGearRect[0] && mouseX <= lastMiniMapGearRect[0] + lastMiniMapGearRect[2] && mouseY >= lastMiniMapGearRect[1] && mouseY <= lastMiniMapGearRect[1] + lastMiniMapGearRect[3]) {
                // Toggles and consumes the click, so the header drag below does not also start.
                miniMapSettingsOpen = !miniMapSettingsOpen;
                return true;
            }
            if (miniMapSettingsOpen) {
                // Check size options
                if (miniMapSizeOptionRects != null) {
                    for (int i=0;i<miniMapSizeOptionRects.length;i++) {
                        int[] r = miniMapSizeOptionRects[i];
                        if (mouseX >= r[0] && mouseX <= r[0]+r[2] && mouseY >= r[1] && mouseY <= r[1]+r[3]) {
                            int nw, nh;
                            // Preset sizes in option order. The top-left stays where it was,
                            // clamped so the new size leaves an 8 px margin.
                            if (i==0) { nw=140; nh=90; } else if (i==1) { nw=180; nh=120; } else { nw=240; nh=160; }
                            // Keep top-left anchored, clamp to screen
                            int nx = Math.max(0, Math.min(this.field_22789 - nw - 8, x));
                            // On a screen smaller than the panel, the upper bound goes negative
                            // and max(0, …) pins the panel to the edge.
                            int ny = Math.max(0, Math.min(this.field_22790 - nh - 8, y));
                            org.braretec.questory.client.ClientConfig.setMiniMapRect(nx, ny, nw, nh);
                            miniMapSettingsOpen = false;
                            return true;
                        }
                    }
                }
                // Check opacity options (store as percent)
                if (miniMapOpacityOptionRects != null) {
                    for (int i=0;i<miniMapOpacityOptionRects.length;i++) {
                        int[] r = miniMapOpacityOptionRects[i];

                        if (mouseX >= r[0] && mouseX <= r[0]+r[2] && mouseY >= r[1] && mouseY <= r[1]+r[3]) {
                            int pct;
                            switch (i) {
                                case 0: {
                                    pct = 0;
                                    break;
                                }
                                case 1: {
                                    pct = 25;
                                    break;
                                }
                                case 2: {
                                    pct = 50;
                                    break;
                                }
                                default: {
                                    pct = 75;
                                    break;
                                }
                            }
                            // Stores the percent. renderMiniMap turns it into panel alpha on the
                            // next frame.
                            org.braretec.questory.client.ClientConfig.setMiniMapOpacityPct(pct);
                            miniMapSettingsOpen = false;
                            return true;
                        }
                    }
                }
            }
            // Start move if clicked header
            if (lastMiniMapHeaderRect != null && mouseX >= lastMiniMapHeaderRect[0] && mouseX <= lastMiniMapHeaderRect[0]+lastMiniMapHeaderRect[2] && mouseY >= lastMiniMapHeaderRect[1] && mouseY <= lastMiniMapHeaderRect[1]+lastMiniMapHeaderRect[3]) {
                // Double-click to snap to nearest corner
                long now = System.currentTimeMillis();
                // Two header clicks within 300 ms snap the panel to the nearest of four corners
                // instead of starting a move.
                if (now - lastHeaderClickMs < 300) {
                    // Snap
                    int nw = w, nh = h;
                    // Top corners sit 8 px from the edges. Bottom corners keep 48 px clear above
                    // the bottom edge, above the button row.
                    int[][] corners = new int[][]{ {8,8}, {this.field_22789 - nw - 8, 8}, {8, this.field_22790 - nh - 48}, {this.field_22789 - nw - 8, this.field_22790 - nh - 48} };
                    int bx = (int)mouseX, by = (int)mouseY;
                    // Chooses the corner closest to the mouse by squared distance, then clamps it
                    // to the screen like the other moves.
                    double best = Double.MAX_VALUE; int sel = 0;
                    for (int i=0;i<corners.length;i++) {
                        double dx = bx - corners[i][0], dy = by - corners[i][1]; double d = dx*dx+dy*dy;
                        if (d<best) { best=d; sel=i; }
                    }
                    int nx = Math.max(0, Math.min(this.field_22789 - nw - 8, corners[sel][0]));
                    int ny = Math.max(0, Math.min(this.field_22790 - nh - 8, corners[sel][1]));
                    org.braretec.questory.client.ClientConfig.setMiniMapRect(nx, ny, nw, nh);
                    // Reset so a third quick click starts a new double-click instead of snapping
                    // again.
                    lastHeaderClickMs = 0;
                    return true;
                }
                // A single header click records its time and starts a move. The offset keeps the
                // grab point under the cursor.
                lastHeaderClickMs = now;
                miniMapMoving = true;
                miniMapMoveOffsetX = (int)mouseX - x;
                miniMapMoveOffsetY = (int)mouseY - y;
                return true;
            }
            // Start resize if clicked resize grip
            if (lastMiniMapResizeRect != null && mouseX >= lastMiniMapResizeRect[0] && mouseX <= lastMiniMapResizeRect[0]+lastMiniMapResizeRect[2] && mouseY >= lastMiniMapResizeRect[1] && mouseY <= lastMiniMapResizeRect[1]+lastMiniMapResizeRect[3]) {
                // The grip is tested after the header, so the two can never both start on one
                // click.
                miniMapResizing = true;
                return true;
            }
            // click inside the mini-map to start dragging pan
            if (mouseX >= x && mouseX <= x+w && mouseY >= y && mouseY <= y+h) {
                // Turns the click into fractions of the map, clamped to 0..1, and centres the
                // viewport on the matching graph point.
                double nx = (mouseX - x - 4.0) / Math.max(1.0, (w - 8));
                double ny = (mouseY - y - 4.0) / Math.max(1.0, (h - 8));
                nx = Math.max(0, Math.min(1, nx)); ny = Math.max(0, Math.min(1, ny));
                double bs = getQuestButtonSize();
                double bp = getQuestButtonSpacing();
                double totalW = Math.max(1.0, (questMaxX - questMinX) * (bs + bp));
                double totalH = Math.max(1.0, (questMaxY - questMinY) * (bs + bp));
                // Clamp relative to the current graph viewport size
                int graphLeft = 8 + (sidebar != null ? sidebar.getOccupiedWidth() : 0);
                int graphTop = 30;
                int graphRight = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
                int graphBottom = this.field_22790 - 40;
                double vw = (graphRight - graphLeft);
                double vh = (graphBottom - graphTop);
                // For example, clicking the map centre (0.5) over a 2880 px graph with a 600 px
                // viewport gives scrollX 1440 - 300 = 1140.
                double vx0 = nx * totalW - vw / 2.0;
                double vy0 = ny * totalH - vh / 2.0;
                // Clamped to 0..graph width - viewport width. A graph smaller than the viewport
                // pins scroll to 0.
                scrollX = Math.max(0, Math.min(totalW - vw, vx0));
                scrollY = Math.max(0, Math.min(totalH - vh, vy0));
                miniMapDragging = true;
                return true;
            }
        }

        // Heatmap legend move/resize
        if (!"off".equals(heatmapMode) && lastHeatRect != null && button == 0) {
            // Legend header starts a move and the grip starts a resize. Clicks elsewhere on the
            // legend fall through to later handlers.
            int hx = lastHeatRect[0], hy = lastHeatRect[1];
            if (lastHeatHeaderRect != null && mouseX >= lastHeatHeaderRect[0] && mouseX <= lastHeatHeaderRect[0]+lastHeatHeaderRect[2] && mouseY >= lastHeatHeaderRect[1] && mouseY <= lastHeatHeaderRect[1]+lastHeatHeaderRect[3]) {
                heatMoving = true; heatMoveOffsetX = (int)mouseX - hx; heatMoveOffsetY = (int)mouseY - hy; return true;
            }
            if (lastHeatResizeRect != null && mouseX >= lastHeatResizeRect[0] && mouseX <= lastHeatResizeRect[0]+lastHeatResizeRect[2] && mouseY >= lastHeatResizeRect[1] && mouseY <= lastHeatResizeRect[1]+lastHeatResizeRect[3]) {
                heatResizing = true; return true;
            }
        }

        // Check if pan button pressed to start drag
        if (QuestoryKeybindings.isPanButton(button)) {
            // Starts a pan from the current mouse position. This is tested before the pin button
            // and the nodes, so a pan button that is also the left button reaches neither.
            dragging = true;
            prevMouseX = (int)mouseX;
            prevMouseY = (int)mouseY;
            return true;
        }
        
        // Check details panel pin button
        if (selectedQuest != null && button == 0 && lastDetailsHudPinRect != null) {
            // The pin hit test also requires the click to be inside the panel, so a pin rectangle
            // scrolled outside the panel cannot be clicked.
            int hx = lastDetailsHudPinRect[0];
            int hy = lastDetailsHudPinRect[1];
            int hw = lastDetailsHudPinRect[2];
            int hh = lastDetailsHudPinRect[3];
            int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
            int panelY = 30;
            int panelW = getDetailsPanelWidth();
            int panelH = this.field_22790 - 70;
            if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
                if (mouseX >= hx && mouseX <= hx + hw && mouseY >= hy && mouseY <= hy + hh) {
                    boolean isPinned = org.braretec.questory.client.ClientConfig.isQuestTracked(selectedQuest.getId());
                    if (isPinned) {
                        org.braretec.questory.client.gui.QuestHudOverlay.untrackQuest(selectedQuest.getId());
                    } else {
                        org.braretec.questory.client.gui.QuestHudOverlay.trackQuest(selectedQuest.getId());
                    }
                    // Notifies the map integration after each toggle, the same as
                    // toggleTrackSelected. Failures are ignored.
                    try { org.braretec.questory.client.compat.map.MapCompatManager.onClientDataChanged(); } catch (Throwable ignored) {}
                    return true;
                }
            }
        }
        
        // Check quest node clicks to select a quest
    int graphLeft = 8 + (sidebar != null ? sidebar.getOccupiedWidth() : 0);
        // The hit test uses the sidebar's occupied width for the graph's left edge and the same
        // clamped icon size as drawing.
        int graphTop = 30;
    double bs = getQuestButtonSize();
        boolean clickedQuest = false;
        
        // The first quest in list order whose built-in shape contains the point wins.
        for (Quest q : visibleQuests) {
            int[] p = gridToScreen(q.getX(), q.getY(), graphLeft, graphTop);
            int size = computeQuestIconSize(q, (int)Math.round(bs));
            int x = p[0] - size / 2;
            int y = p[1] - size / 2;
            QuestShape shape = QuestShape.get(q.getShape());
            if (shape.contains(x, y, size, (int)mouseX, (int)mouseY)) {
                // If full-screen quest view is enabled, open the dedicated QuestScreen instead of details panel
                try {
                    // When the theme enables full-screen quests, the click opens the dedicated
                    // quest screen instead of the details panel, and the selection is left as it
                    // was.
                    if (org.braretec.questory.theme.property.ThemeProperties.FULL_SCREEN_QUEST.get() == 1 && this.field_22787 != null) {
                        this.field_22787.method_1507(new org.braretec.questory.client.gui.QuestScreen(q.getId()));
                        return true;
                    }
                } catch (Throwable ignored) {}
                
                // Default behavior: select quest and show details in right panel
                selectedQuest = q;
                // A newly selected quest starts at the top of its details.
                detailsPanelScroll = 0; // Reset scroll when selecting new quest
                clickedQuest = true;
                return true;
            }
        }
        
        // Close details panel only if click is outside both quest nodes AND details panel
        if (!clickedQuest && button == 0) {
            // Check if click is within details panel bounds
            if (selectedQuest != null) {
                // Clicks inside the details panel keep the selection. Clicks anywhere else that no
                // earlier handler claimed clear it and reset the panel scroll.
                int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
                int panelY = 30;
                int panelW = getDetailsPanelWidth();
                int panelH = this.field_22790 - 70;
                
                boolean clickInDetailsPanel = mouseX >= panelX && mouseX <= panelX + panelW &&
                                              mouseY >= panelY && mouseY <= panelY + panelH;
                
                if (!clickInDetailsPanel) {
                    // Click is outside details panel - close it
                    selectedQuest = null;
                    detailsPanelScroll = 0;
                }
            } else {
                // No details panel visible - just clear selection if any
                selectedQuest = null;
                detailsPanelScroll = 0;
            }
        }
        
        // Unclaimed clicks are offered to the superclass handler again.
        return super.method_25402(mouseX, mouseY, button);
    }
    
    /**
     * Release ends at most one mode per event, in priority order: pan, mini-map pan, mini-map
     * move, mini-map resize, legend move, legend resize. One press starts at most one mode, so one
     * release ends it.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (QuestoryKeybindings.isPanButton(button) && dragging) {
            dragging = false;
            return true;
        }
        if (button == 0 && miniMapDragging) {
            miniMapDragging = false;
            return true;
        }
        if (button == 0 && miniMapMoving) {
            miniMapMoving = false;
            return true;
        }
        if (button == 0 && miniMapResizing) {
            miniMapResizing = false;
            return true;
        }
        if (button == 0 && heatMoving) { heatMoving = false; return true; }
        if (button == 0 && heatResizing) { heatResizing = false; return true; }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    /**
     * Mode checks come first: mini-map pan, mini-map move and resize, legend move and resize, then
     * graph pan. Each consumes the drag, so only one runs per event.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {

    // Recomputes the scroll from the absolute mouse position on every event, with the same mapping
    // and clamp as the initial mini-map click.
    if (miniMapDragging && button == 0 && lastMiniMapRect != null) {
            int x = lastMiniMapRect[0], y = lastMiniMapRect[1], w = lastMiniMapRect[2], h = lastMiniMapRect[3];
            // Map click within inner area as well
            double nx = (mouseX - x - 4.0) / Math.max(1.0, (w - 8));
            double ny = (mouseY - y - 4.0) / Math.max(1.0, (h - 8));
            nx = Math.max(0, Math.min(1, nx));
            ny = Math.max(0, Math.min(1, ny));
            double bs = getQuestButtonSize();
            double bp = getQuestButtonSpacing();
            double totalW = Math.max(1.0, (questMaxX - questMinX) * (bs + bp));
            double totalH = Math.max(1.0, (questMaxY - questMinY) * (bs + bp));
            // Use current viewport size for clamping so we don't leave the map
            int graphLeft = 8 + (sidebar != null ? sidebar.getOccupiedWidth() : 0);
            int graphTop = 30;
            int graphRight = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
            int graphBottom = this.field_22790 - 40;
            double vw = (graphRight - graphLeft);
            double vh = (graphBottom - graphTop);
            double vx0 = nx * totalW - vw / 2.0;
            double vy0 = ny * totalH - vh / 2.0;
            // Clamp to [0, maxScroll]
            scrollX = Math.max(0, Math.min(totalW - vw, vx0));
            scrollY = Math.max(0, Math.min(totalH - vh, vy0));
            return true;
        }
        // Moves to mouse minus the stored grab offset, clamped to keep an 8 px margin, and saves
        // the position immediately.
        if (miniMapMoving && button == 0 && lastMiniMapRect != null) {
            int w = lastMiniMapRect[2], h = lastMiniMapRect[3];
            int nx = (int)mouseX - miniMapMoveOffsetX;
            int ny = (int)mouseY - miniMapMoveOffsetY;
            nx = Math.max(0, Math.min(this.field_22789 - w - 8, nx));
            ny = Math.max(0, Math.min(this.field_22790 - h - 8, ny));
            org.braretec.questory.client.ClientConfig.setMiniMapRect(nx, ny, w, h);
            return true;
        }
        if (miniMapResizing && button == 0 && lastMiniMapRect != null) {
            int x = lastMiniMapRect[0], y = lastMiniMapRect[1];
            // Size follows the mouse from the fixed top-left corner. The minimum is 120 by 80 and
            // the maximum reaches 8 px from the screen edge.
            int nw = Math.max(120, (int)mouseX - x);
            int nh = Math.max(80, (int)mouseY - y);
            nw = Math.min(nw, this.field_22789 - x - 8);
            nh = Math.min(nh, this.field_22790 - y - 8);
            org.braretec.questory.client.ClientConfig.setMiniMapRect(x, y, nw, nh);
            return true;
        }
        // Same move rule as the mini-map, stored through setHeatRect.
        if (heatMoving && button == 0 && lastHeatRect != null) {
            int w = lastHeatRect[2], h = lastHeatRect[3];
            int nx = (int)mouseX - heatMoveOffsetX;
            int ny = (int)mouseY - heatMoveOffsetY;
            nx = Math.max(0, Math.min(this.field_22789 - w - 8, nx));
            ny = Math.max(0, Math.min(this.field_22790 - h - 8, ny));
            org.braretec.questory.client.ClientConfig.setHeatRect(nx, ny, w, h);
            return true;
        }
        // Legend resize with a minimum of 140 by 50, mirroring the draw-time minimum in
        // method_25394.
        if (heatResizing && button == 0 && lastHeatRect != null) {
            int x = lastHeatRect[0], y = lastHeatRect[1];
            int nw = Math.max(140, (int)mouseX - x);
            int nh = Math.max(50, (int)mouseY - y);
            nw = Math.min(nw, this.field_22789 - x - 8);
            nh = Math.min(nh, this.field_22790 - y - 8);
            org.braretec.questory.client.ClientConfig.setHeatRect(x, y, nw, nh);
            return true;
        }
        if (dragging && QuestoryKeybindings.isPanButton(button)) {
            // Compute valid graph viewport bounds
            final int graphTop = 30;
            // The pan clamp uses a width that leaves out the sidebar, matching resetScroll and
            // addZoom.
            final int graphBottom = this.field_22790 - 40;
            final int graphWidth = selectedQuest == null ? this.field_22789 - 16 : (this.field_22789 - getDetailsPanelWidth() - 16);
            final int graphHeight = graphBottom - graphTop;
            
            int mx = (int)mouseX;
            int my = (int)mouseY;
            
            // Only drag if content is larger than viewport
            if (scrollWidth > graphWidth) {
                // Moving the mouse right lowers scrollX, so content follows the cursor. The result
                // is clamped to 0..scrollWidth - graphWidth.
                scrollX = Math.max(0, Math.min(scrollWidth - graphWidth, scrollX + (prevMouseX - mx)));
            } else {
                // When the graph fits, scroll is set to minus half the spare space. For example, a
                // 400 px graph in a 600 px view gets scrollX -100, shifting it 100 px right to
                // centre it.
                scrollX = (scrollWidth - graphWidth) / 2.0;
            }
            
            if (scrollHeight > graphHeight) {
                scrollY = Math.max(0, Math.min(scrollHeight - graphHeight, scrollY + (prevMouseY - my)));
            } else {
                scrollY = (scrollHeight - graphHeight) / 2.0;
            }
            
            // The reference point is updated on every event, so each drag step uses only the
            // movement since the previous event.
            prevMouseX = mx;
            prevMouseY = my;
            
            return true;
        }
        
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    
    /**
     * F refits, Escape closes through method_25419 (which saves the chapter), plus/minus zoom
     * around the screen centre, and C centres without changing zoom.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 'F' to fit all quests
        if (keyCode == GLFW.GLFW_KEY_F) {
            fitToScreen();
            return true;
        }
        
        // ESC to close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        
        // Zoom with '+' or '='
        if (keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD) {
            // A delta of 1 is 4 zoom levels after addZoom's scaling. For example, zoom 16 becomes
            // 20.
            addZoom(1, this.field_22789 / 2.0, this.field_22790 / 2.0);
            return true;
        }
        
        // Zoom with '-'
        if (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT) {
            addZoom(-1, this.field_22789 / 2.0, this.field_22790 / 2.0);
            return true;
        }
        
        // 'C' to center view
        if (keyCode == GLFW.GLFW_KEY_C) {
            resetScroll();
            return true;
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    /**
     * Shows a description hover tooltip when the cursor is over styled text in the details panel.
     * Hit-testing uses the same line step and wrap width as link clicks.
     */
    @Override
    public void method_16014(double mouseX, double mouseY) {
        super.method_16014(mouseX, mouseY);
        
        // Check if we're hovering over a link in the details panel
            if (selectedQuest != null && formattedDescriptionWithImages != null) {
            // Runs only while a quest is selected and its description has been parsed at least
            // once.
            int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
            int panelY = 30;
            int panelW = getDetailsPanelWidth();
            int panelH = this.field_22790 - 70;

            if (mouseX >= panelX && mouseX <= panelX + panelW &&
                mouseY >= panelY && mouseY <= panelY + panelH) {

                int relativeX = (int)mouseX - descriptionPanelX - 6;
                int relativeY = (int)mouseY - descriptionStartY;

                // Positions above the first description row give a negative offset and are
                // skipped.
                if (relativeY >= 0) {
                    // relativeY is already measured from the description start
                    int lineHovered = relativeY / 10;
                    // Find the style under the cursor to read its hover text
                    net.minecraft.class_2583 style = getStyleAtLinePosition(formattedDescriptionWithImages.getTextComponent(), relativeX, lineHovered);
                    // Only styles carrying a hover event are used. Only a non-null result of the
                    // lookup below is passed to method_47415.
                    if (style != null && style.method_10969() != null) {
                        // Extract the hovered text from the styled component's HoverEvent, then call method_47415 with that text
                        net.minecraft.class_2561 hoverText = style.method_10969()
                            .method_10891(net.minecraft.class_2568.class_5247.field_24342);
                        if (hoverText != null) {
                            method_47415(hoverText);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The sidebar takes the wheel first, then the details panel while the cursor is over it.
     * Otherwise the wheel zooms the graph around the cursor.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Sidebar scrolling has priority over everything
        if (this.sidebar != null && this.sidebar.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        // Check if mouse is over details panel and scroll within it
        if (selectedQuest != null) {
            int panelX = this.field_22789 - getDetailsPanelWidth() - 8;
            int panelY = 30;
            int panelW = getDetailsPanelWidth();
            int panelH = this.field_22790 - 70;
            
            // Check if mouse is within details panel bounds
            if (mouseX >= panelX && mouseX <= panelX + panelW &&
                mouseY >= panelY && mouseY <= panelY + panelH) {
                
                // Scroll the details panel
                int maxScroll = Math.max(0, detailsPanelContentHeight - panelH);
                // Each wheel unit scrolls 15 px, clamped to 0..content height - panel height.
                // Content shorter than the panel cannot scroll.
                detailsPanelScroll = (int)Math.max(0, Math.min(maxScroll, detailsPanelScroll - delta * 15));
                return true;
            }
        }
        
        // Otherwise, handle zoom of quest canvas
        addZoom(delta, mouseX, mouseY);
        // Wheel zoom always consumes the event, anchored at the cursor. A delta of 1 is 4 zoom
        // levels.
        return true;
    }
    
    @Override
    public boolean method_25421() {
        return false; // Keep the graph visible
    }
    
    /**
     * Saves the selected chapter before closing, so method_25426 can restore it on the next open.
     * A failure to save does not block closing.
     */
    @Override
    public void method_25419() {
        // Persist last selected group before closing
        try { org.braretec.questory.client.ClientConfig.setLastSelectedGroup(selectedGroup); } catch (Throwable ignored) {}
        super.method_25419();
    }

}
