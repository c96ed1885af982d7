/*
 * Chapter editing screen with a searchable, title-sorted chapter list in a left sidebar and five
 * tab panels on the right that edit one working copy of a chapter. The shared state is
 * workingChapter, which is also held by stateManager, and unsavedCache, which holds dirty copies
 * of chapters the user switched away from. Switching tabs or chapters copies the open panel into
 * workingChapter first, then loads the next one. A chapter taken from the list is a cached copy or
 * a fresh clone, so the manager's own instances are not edited in place. Saving serialises the
 * chapter to JSON and sends it in a ChapterDataUpdateRequestPacket, and closing with anything
 * unsaved opens a confirmation dialog with save-all and discard actions.
 */
package org.braretec.questory.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.UiScaleUtil;
import org.braretec.questory.client.gui.editor.AutoSaveManager;
import org.braretec.questory.client.gui.editor.CloseConfirmationDialog;
import org.braretec.questory.client.gui.editor.EditorNotification;
import org.braretec.questory.client.gui.editor.EditorSettingsScreen;
import org.braretec.questory.client.gui.editor.EditorStateManager;
import org.braretec.questory.client.gui.editor.EditorStatusBar;
import org.braretec.questory.client.gui.editor.ManagedEditor;
import org.braretec.questory.client.gui.editor.UnsavedChangesCache;
import org.braretec.questory.network.ChapterDataUpdateRequestPacket;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.quest.ChapterData;
import org.lwjgl.glfw.GLFW;

/**
 * Editor for ChapterData — metadata, defaults, images, quests, and visual preview.
 * Uses ManagedEditor interface for unified state management and auto-save.
 */
public class ChapterArtEditorScreen extends class_437 implements ManagedEditor<ChapterData> {

    /**
     * Shared by saveEntity, for the packet payload, and cloneChapter, for the JSON round trip;
     * pretty printing only changes the payload's text layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The search box and chapter list sit inside this width; content, tabs and footer buttons
     * start at SIDEBAR_W + PAD (248).
     */
    private static final int SIDEBAR_W = 240;
    private static final int TAB_H = 24;
    private static final int HEADER_H = 32;
    private static final int FOOTER_H = 36;
    private static final int PAD = 8;

    private final class_437 parent;
    /**
     * The object the tab panels read from and write into; selectChapter and createNew also load it
     * into stateManager, and saveCurrentTabToChapter passes it back as the working copy after each
     * write.
     */
    private ChapterData workingChapter;
    private String originalId;
    private final EditorStateManager<ChapterData> stateManager;
    /**
     * Dirty copies keyed by chapter id; entries are added on chapter switch or auto-save and
     * removed when saveEntity succeeds for that id.
     */
    private final UnsavedChangesCache<ChapterData> unsavedCache;
    private final AutoSaveManager autoSaveManager;

    private enum Tab { GENERAL, DEFAULTS, IMAGES, QUEST_LINKS, PREVIEW }
    /**
     * Decides which panel is drawn and gets input, and which panel saveCurrentTabToChapter copies
     * from, so it must still name the old tab when that runs.
     */
    private Tab activeTab = Tab.GENERAL;

    private class_342 searchBox;
    /**
     * Rebuilt from ClientQuestManager on every frame; click row indices from the list index into
     * it.
     */
    private List<ChapterData> filtered = new ArrayList<>();
    /**
     * Index of the first visible row; the scroll handler only keeps it at zero or above, and
     * renderChapterList clamps the upper end.
     */
    private int listScroll = 0;

    private ChapterGeneralTabPanel generalTab;
    private ChapterDefaultsTabPanel defaultsTab;
    private ChapterImagesTabPanel imagesTab;
    private ChapterLinksTabPanel linksTab;
    private ChapterPreviewTabPanel previewTab;

    private class_4185 tabGeneralBtn, tabDefaultsBtn, tabImagesBtn, tabLinksBtn, tabPreviewBtn;
    private class_4185 newBtn, saveBtn, closeBtn, settingsBtn;
    private EditorStatusBar statusBar;

    public ChapterArtEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Chapter Art Editor"));
        this.parent = parent;
        // Chapters are copied through cloneChapter and tracked by their id.
        this.stateManager = new EditorStateManager<>(
            this::cloneChapter,
            ChapterData::getId
        );
        this.unsavedCache = new UnsavedChangesCache<>(50);
        this.autoSaveManager = AutoSaveManager.getInstance();
    }

    /**
     * Getters for the panels, which are constructed with this screen as their first argument.
     */
    public class_327 getFont() {
        return this.field_22793;
    }

    public class_310 getMinecraft() {
        return this.field_22787;
    }

    @Override
    public EditorStateManager<ChapterData> getStateManager() {
        return stateManager;
    }

    @Override
    public void saveEntity(ChapterData chapter) {
        if (chapter == null) return;
        try {
            JsonObject json = chapter.toJson();
            String payload = GSON.toJson(json);
            NetworkManager.sendToServer(new ChapterDataUpdateRequestPacket(payload));

            if (statusBar != null) {
                statusBar.setSuccess("Chapter saved successfully: " + chapter.getId());
            }
            EditorNotification.success("Chapter saved: " + chapter.getId());

            originalId = chapter.getId();
            stateManager.markClean();
            unsavedCache.remove(chapter.getId());
        } catch (Exception e) {
            // Error details hold the exception message plus the cause's message when there is a
            // cause.
            List<String> errorDetails = new ArrayList<>();
            errorDetails.add(e.getMessage());
            if (e.getCause() != null) {
                errorDetails.add("Cause: " + e.getCause().getMessage());
            }
            if (statusBar != null) {
                statusBar.setError("Save failed: " + e.getMessage(), errorDetails);
            }
            EditorNotification.error("Save failed: " + e.getMessage());
        }
    }

    @Override
    public void autoSaveEntity(ChapterData chapter) {
        // Nothing is sent to the server here; the dirty working copy is only stored in
        // unsavedCache, so it shows in the list and the close dialog like a chapter switched away
        // from.
        if (chapter == null || !stateManager.hasUnsavedChanges()) return;
        unsavedCache.put(chapter.getId(), chapter, getEntityDisplayName(chapter));
    }

    @Override
    public String getEntityDisplayName(ChapterData chapter) {
        if (chapter == null) return "Unknown Chapter";
        String title = chapter.getTitle();
        return (title != null && !title.isEmpty()) ? title : chapter.getId();
    }

    /**
     * Builds a separate ChapterData by writing the chapter to JSON text and parsing it back. If
     * any step throws, the input object itself is returned, so the caller then edits that instance
     * rather than a copy.
     */
    private ChapterData cloneChapter(ChapterData chapter) {
        if (chapter == null) return null;
        try {
            JsonObject json = chapter.toJson();
            String jsonStr = GSON.toJson(json);
            JsonObject clonedJson = GSON.fromJson(jsonStr, JsonObject.class);
            return ChapterData.fromJson(clonedJson);
        } catch (Exception e) {
            System.err.println("[ChapterEditor] Failed to clone chapter: " + e.getMessage());
            return chapter;
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        UiScaleUtil.warnIfEditorScaleNotOne(this, "chapter_editor");

        // The callback checks loaded and dirty itself, so a tick with nothing changed puts nothing
        // in the cache; it stays registered until a clean close in method_25419.
        autoSaveManager.register(getEditorId(), () -> {
            if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
                autoSaveEntity(stateManager.getWorkingCopy());
            }
        });

        // The list reads this box's text on every frame in reloadChapterList, so typing filters
        // without any listener.
        searchBox = new class_342(
            this.field_22793, PAD, PAD, SIDEBAR_W - PAD * 2, 18,
            class_2561.method_43470("Search")
        );
        searchBox.method_47404(class_2561.method_43470("Search chapters..."));
        this.method_37063(searchBox);

        // Tabs run left to right with a 2-pixel gap: General at 248, Defaults at 335, Images at
        // 422, Quest Links at 509 (20 pixels wider) and Preview at 616.
        int tabX = SIDEBAR_W + PAD;
        int tabY = PAD;
        int tabW = 85;

        tabGeneralBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("General"),
            b -> switchTab(Tab.GENERAL)
        ).method_46434(tabX, tabY, tabW, TAB_H - 2).method_46431());
        tabX += tabW + 2;

        tabDefaultsBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Defaults"),
            b -> switchTab(Tab.DEFAULTS)
        ).method_46434(tabX, tabY, tabW, TAB_H - 2).method_46431());
        tabX += tabW + 2;

        tabImagesBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Images"),
            b -> switchTab(Tab.IMAGES)
        ).method_46434(tabX, tabY, tabW, TAB_H - 2).method_46431());
        tabX += tabW + 2;

        tabLinksBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Quest Links"),
            b -> switchTab(Tab.QUEST_LINKS)
        ).method_46434(tabX, tabY, tabW + 20, TAB_H - 2).method_46431());
        // The step includes the extra 20 pixels of the wider Quest Links button so Preview does
        // not overlap it.
        tabX += tabW + 20 + 2;

        tabPreviewBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Preview"),
            b -> switchTab(Tab.PREVIEW)
        ).method_46434(tabX, tabY, tabW, TAB_H - 2).method_46431());

        // Footer buttons are 20 high, so with footerY = height - 28 they end 8 pixels above the
        // bottom edge.
        int footerY = this.field_22790 - FOOTER_H + PAD;
        int btnX = SIDEBAR_W + PAD;

        newBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("New"),
            b -> createNew()
        ).method_46434(btnX, footerY, 60, 20).method_46431());
        // New sits at 248 and Save at 312, then the 20-wide settings button at 376, each step
        // being a 60-wide button plus 4 pixels.
        btnX += 64;

        saveBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Save"),
            b -> save()
        ).method_46434(btnX, footerY, 60, 20).method_46431());
        btnX += 64;

        settingsBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("\u2699"),
            b -> openSettings()
        ).method_46434(btnX, footerY, 20, 20).method_46431());

        // Close is right-aligned: its right edge is PAD from the screen edge.
        int closeX = this.field_22789 - PAD - 60;
        closeBtn = this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Close"),
            b -> method_25419()
        ).method_46434(closeX, footerY, 60, 20).method_46431());

        // The status bar sits 30 pixels above the footer band and spans the content width.
        int statusY = this.field_22790 - FOOTER_H - 30;
        int statusX = SIDEBAR_W + PAD;
        int statusW = this.field_22789 - statusX - PAD;
        statusBar = new EditorStatusBar(statusX, statusY, statusW);

        // The panels are rebuilt below: what the open tab holds (an image or link added in its dialog) goes into
        // the chapter first
        if (generalTab != null) saveCurrentTabToChapter();
        // The panels are recreated so they match the new size; the null check above skips the copy
        // on the first init, when no panels exist yet.
        initTabPanels();

        // Must run before the block below, which reads filtered to pick a default chapter.
        reloadChapterList();

        // Keep the current chapter across re-inits, otherwise pick the first one or start a new one
        if (workingChapter != null && stateManager.isLoaded()) {
            // The new panels start empty, so they are refilled from workingChapter, which already
            // holds the edits copied in above.
            loadTabFromChapter();
        } else if (workingChapter != null) {
            stateManager.load(workingChapter);
            originalId = workingChapter.getId();
            loadTabFromChapter();
        } else if (!filtered.isEmpty()) {
            // filtered is already sorted by title, so this opens the alphabetically first chapter;
            // with no chapters at all a new one is created.
            selectChapter(filtered.get(0));
        } else {
            createNew();
        }
    }

    private void initTabPanels() {
        // Same rectangle as the content box drawn in method_25394: y = 40 and height = screen
        // height - 84, e.g. 156 for a 240-high screen.
        int contentX = SIDEBAR_W + 8;
        int contentY = HEADER_H + 8;
        int contentW = this.field_22789 - contentX - PAD;
        int contentH = this.field_22790 - contentY - FOOTER_H - PAD;

        generalTab = new ChapterGeneralTabPanel(this, contentX, contentY, contentW, contentH);
        defaultsTab = new ChapterDefaultsTabPanel(this, contentX, contentY, contentW, contentH);
        imagesTab = new ChapterImagesTabPanel(this, contentX, contentY, contentW, contentH);
        linksTab = new ChapterLinksTabPanel(this, contentX, contentY, contentW, contentH);
        previewTab = new ChapterPreviewTabPanel(this, contentX, contentY, contentW, contentH);
    }

    private void switchTab(Tab tab) {
        // Re-clicking the open tab returns early; otherwise the old panel is copied out before
        // activeTab changes, because saveCurrentTabToChapter picks its panel from activeTab.
        if (activeTab == tab) return;
        saveCurrentTabToChapter();
        activeTab = tab;
        loadTabFromChapter();
    }

    private void saveCurrentTabToChapter() {
        // Every call that gets past this check marks the chapter dirty, including from Preview,
        // which copies nothing.
        if (workingChapter == null || !stateManager.isLoaded()) return;

        switch (activeTab) {
            case GENERAL -> generalTab.saveToChapter(workingChapter);
            case DEFAULTS -> defaultsTab.saveToChapter(workingChapter);
            case IMAGES -> imagesTab.saveToChapter(workingChapter);
            case QUEST_LINKS -> linksTab.saveToChapter(workingChapter);
            default -> {}
        }

        stateManager.markDirty();
        stateManager.setWorkingCopy(workingChapter);
    }

    private void loadTabFromChapter() {
        // Only the active panel is filled; the others are filled when switchTab makes them active.
        if (workingChapter == null) return;

        switch (activeTab) {
            case GENERAL -> generalTab.loadFromChapter(workingChapter);
            case DEFAULTS -> defaultsTab.loadFromChapter(workingChapter);
            case IMAGES -> imagesTab.loadFromChapter(workingChapter);
            case QUEST_LINKS -> linksTab.loadFromChapter(workingChapter);
            case PREVIEW -> previewTab.loadFromChapter(workingChapter);
        }
    }

    private void reloadChapterList() {
        // The query is trimmed and lower-cased and matched as a substring of the lower-cased id or
        // title; an empty query keeps the full title-sorted list.
        String query = searchBox.method_1882().trim().toLowerCase();
        List<ChapterData> all = new ArrayList<>(ClientQuestManager.getInstance().getAllChapters());
        all.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));

        if (query.isEmpty()) {
            filtered = all;
        } else {
            filtered = all.stream()
                    .filter(ch -> ch.getId().toLowerCase().contains(query) || ch.getTitle().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
    }

    private void selectChapter(ChapterData chapter) {
        // The current chapter, if dirty, is copied from its panel and cached with its changed
        // fields before being replaced. The target then comes from the cache if it has an entry,
        // marked dirty again because it is still unsaved, or else from a fresh clone. Clicking the
        // dirty current chapter caches it and then reloads that same cached copy.
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
            saveCurrentTabToChapter();
            unsavedCache.put(stateManager.getEntityId(),
                stateManager.getWorkingCopy(),
                stateManager.getChangedFields(),
                getEntityDisplayName(stateManager.getWorkingCopy()));
        }

        Optional<org.braretec.questory.client.gui.editor.UnsavedChangesCache.CacheEntry<ChapterData>> cachedEntry =
            unsavedCache.get(chapter.getId());
        if (cachedEntry.isPresent()) {
            workingChapter = cachedEntry.get().getEntity();
            stateManager.load(workingChapter);
            stateManager.markDirty();
        } else {
            workingChapter = cloneChapter(chapter);
            stateManager.load(workingChapter);
        }

        originalId = chapter.getId();
        loadTabFromChapter();
    }

    private void createNew() {
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
            saveCurrentTabToChapter();
            unsavedCache.put(stateManager.getEntityId(),
                stateManager.getWorkingCopy(),
                stateManager.getChangedFields(),
                getEntityDisplayName(stateManager.getWorkingCopy()));
        }

        // The id is "chapter_" followed by the current millisecond clock value; the chapter is
        // marked dirty at once, so it counts as unsaved until saved, and the General tab is opened
        // for it.
        ChapterData newChapter = new ChapterData("chapter_" + System.currentTimeMillis(), "New Chapter");
        workingChapter = newChapter;
        stateManager.load(newChapter);
        stateManager.markDirty();
        originalId = null;
        activeTab = Tab.GENERAL;
        loadTabFromChapter();
    }

    private void save() {
        // The open panel is copied into workingChapter before sending, so edits not yet moved
        // there by a tab switch are included.
        if (workingChapter == null || !stateManager.isLoaded()) return;

        saveCurrentTabToChapter();
        saveEntity(stateManager.getWorkingCopy());
        method_25395(null);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        // Sidebar background
        g.method_25294(0, 0, SIDEBAR_W, this.field_22790, 0xD0101010);

        // Unsaved count, including the current chapter if it is not cached yet
        int unsavedCount = unsavedCache.size();
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges() &&
            !unsavedCache.contains(stateManager.getEntityId())) {
            unsavedCount++;
        }
        if (unsavedCount > 0) {
            String unsavedText = "(" + unsavedCount + " unsaved)";
            int textX = PAD + 2;
            int textY = HEADER_H + 4;
            g.method_25303(this.field_22793, unsavedText, textX, textY, 0xFFFFAA00);
        }

        // Auto-save status
        if (autoSaveManager.isEnabled()) {
            String status = autoSaveManager.getStatusString();
            int statusW = this.field_22793.method_1727(status);
            // Right-aligned inside the sidebar by subtracting the measured text width.
            int statusX = SIDEBAR_W - PAD - statusW;
            int statusY = HEADER_H + 18;
            g.method_25303(this.field_22793, status, statusX, statusY, 0xFF888888);
        }

        // Chapter list
        int listTop = HEADER_H;
        int listBottom = this.field_22790 - PAD;
        g.method_25294(PAD, listTop, SIDEBAR_W - PAD, listBottom, 0xE0202020);
        renderChapterList(g, mouseX, mouseY);

        // Content area
        int contentX = SIDEBAR_W + 8;
        int contentY = HEADER_H + 8;
        int contentW = this.field_22789 - contentX - PAD;
        int contentH = this.field_22790 - contentY - FOOTER_H - PAD;
        g.method_25294(contentX, contentY, contentX + contentW, contentY + contentH, 0xE0181818);

        renderActiveTab(g, mouseX, mouseY, partialTick);

        super.method_25394(g, mouseX, mouseY, partialTick);

        if (statusBar != null) {
            statusBar.render(g, this.field_22793, mouseX, mouseY);
        }

        EditorNotification.render(g, this.field_22789, this.field_22790);

        // Title
        g.method_27535(this.field_22793, this.field_22785, SIDEBAR_W + PAD, -4, 0xFFFFFFFF);
    }

    private void renderChapterList(class_332 g, int mouseX, int mouseY) {
        // The list is rebuilt on every frame, so chapters added to ClientQuestManager and search
        // text apply without a refresh.
        reloadChapterList();
        int listX = PAD;
        int listTop = HEADER_H;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;
        int lineH = 16;

        g.method_44379(listX, listTop, listX + listW, listBottom);

        // Rows are 16 high, so a 240-high screen fits (232 - 32) / 16 = 12 rows; with 20 chapters
        // listScroll is capped at 8, and with fewer chapters than rows it is 0.
        int maxLines = Math.max(1, (listBottom - listTop) / lineH);
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, filtered.size() - maxLines)));

        for (int i = 0; i < Math.min(maxLines, filtered.size() - listScroll); i++) {
            ChapterData ch = filtered.get(listScroll + i);
            int y = listTop + 2 + i * lineH;
            // Matched by id rather than identity, since workingChapter is a clone or cached copy,
            // not the listed instance.
            boolean selected = workingChapter != null && workingChapter.getId().equals(ch.getId());
            boolean hover = mouseX >= listX && mouseX <= listX + listW && mouseY >= y && mouseY < y + lineH;
            // A chapter is marked with "* " and orange if it has a cache entry or is the open
            // chapter with unsaved changes.
            boolean hasUnsavedChanges = unsavedCache.contains(ch.getId()) ||
                (selected && stateManager.hasUnsavedChanges());

            if (selected) {
                g.method_25294(listX, y - 1, listX + listW, y + lineH - 1, 0xFF3A5A7A);
            } else if (hover) {
                g.method_25294(listX, y - 1, listX + listW, y + lineH - 1, 0xFF2A2A2A);
            }

            String label = ch.getTitle();
            if (hasUnsavedChanges) {
                label = "* " + label;
            }
            // Labels wider than listW - 4 (220 pixels) are cut to listW - 10 and given "...".
            if (this.field_22793.method_1727(label) > listW - 4) {
                label = this.field_22793.method_27523(label, listW - 10) + "...";
            }
            int color = hasUnsavedChanges ? 0xFFFFAA00 : 0xFFFFFFFF;
            g.method_25303(this.field_22793, label, listX + 2, y, color);
        }

        g.method_44380();
    }

    private void renderActiveTab(class_332 g, int mouseX, int mouseY, float partialTick) {
        switch (activeTab) {
            case GENERAL -> generalTab.render(g, mouseX, mouseY, partialTick);
            case DEFAULTS -> defaultsTab.render(g, mouseX, mouseY, partialTick);
            case IMAGES -> imagesTab.render(g, mouseX, mouseY, partialTick);
            case QUEST_LINKS -> linksTab.render(g, mouseX, mouseY, partialTick);
            case PREVIEW -> previewTab.render(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;

        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.mouseClicked(mouseX, mouseY, button);
            case DEFAULTS -> defaultsTab.mouseClicked(mouseX, mouseY, button);
            case IMAGES -> imagesTab.mouseClicked(mouseX, mouseY, button);
            case QUEST_LINKS -> linksTab.mouseClicked(mouseX, mouseY, button);
            case PREVIEW -> previewTab.mouseClicked(mouseX, mouseY, button);
        };

        if (tabHandled) {
            method_25395(null);
            return true;
        }

        if (statusBar != null && statusBar.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        int listX = PAD;
        int listTop = HEADER_H;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;
        int lineH = 16;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listTop && mouseY < listBottom) {
            // Rows start 2 pixels below listTop, so y = 70 gives relY 36 and row 2 past
            // listScroll; in the top 2 pixels relY is -1 or -2, which integer division turns into
            // row 0.
            int relY = (int) mouseY - listTop - 2;
            int index = listScroll + (relY / lineH);
            if (index >= 0 && index < filtered.size()) {
                selectChapter(filtered.get(index));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        int listX = PAD;
        int listTop = HEADER_H;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listTop && mouseY < listBottom) {
            // Each notch moves 3 rows, its sign taken from delta; the top end is clamped on the
            // next frame in renderChapterList.
            listScroll = (int) Math.max(0, listScroll - Math.signum(delta) * 3);
            return true;
        }

        // Outside the list, scrolling goes to the active panel, then to super.
        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.mouseScrolled(mouseX, mouseY, delta);
            case DEFAULTS -> defaultsTab.mouseScrolled(mouseX, mouseY, delta);
            case IMAGES -> imagesTab.mouseScrolled(mouseX, mouseY, delta);
            case QUEST_LINKS -> linksTab.mouseScrolled(mouseX, mouseY, delta);
            case PREVIEW -> previewTab.mouseScrolled(mouseX, mouseY, delta);
        };

        if (tabHandled) return true;

        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape: clear notifications and status
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            EditorNotification.clear();
            if (statusBar != null) {
                statusBar.clear();
            }
        }

        // Enter: swallowed while a field is focused
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            boolean anyFieldFocused = switch (activeTab) {
                case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25370());
                case DEFAULTS -> defaultsTab.getFields().stream().anyMatch(f -> f.method_25370());
                case IMAGES -> imagesTab.getFields().stream().anyMatch(f -> f.method_25370());
                case QUEST_LINKS -> linksTab.getFields().stream().anyMatch(f -> f.method_25370());
                case PREVIEW -> false;
            };

            // Enter is consumed while any field of the active panel is focused, so neither the
            // fields nor super get it.
            if (anyFieldFocused) {
                return true;
            }
        }

        // Space: handled by the screen while a field is focused
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            boolean anyFieldFocused = switch (activeTab) {
                case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25370());
                case DEFAULTS -> defaultsTab.getFields().stream().anyMatch(f -> f.method_25370());
                case IMAGES -> imagesTab.getFields().stream().anyMatch(f -> f.method_25370());
                case QUEST_LINKS -> linksTab.getFields().stream().anyMatch(f -> f.method_25370());
                case PREVIEW -> false;
            };

            if (anyFieldFocused) {
                // Space with a focused field goes straight to super and skips the per-field
                // dispatch below.
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        }

        // Each field of the active panel is offered the key in order; anyMatch stops at the first
        // that reports it handled. Preview has no fields here.
        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case DEFAULTS -> defaultsTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case IMAGES -> imagesTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case QUEST_LINKS -> linksTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case PREVIEW -> false;
        };

        if (tabHandled) return true;

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Typed characters follow the same per-field order and stop at the first field that
        // handles them.
        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case DEFAULTS -> defaultsTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case IMAGES -> imagesTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case QUEST_LINKS -> linksTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case PREVIEW -> false;
        };

        if (tabHandled) return true;

        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void openSettings() {
        if (this.field_22787 != null) {
            // The settings screen is given this screen as its parent.
            this.field_22787.method_1507(new EditorSettingsScreen(this));
        }
    }

    @Override
    public void method_25419() {
        // Leaves directly only when the current chapter is clean and the cache is empty; only this
        // path unregisters the auto-save callback.
        if (!stateManager.hasUnsavedChanges() && unsavedCache.isEmpty()) {
            autoSaveManager.unregister(getEditorId());
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        } else {
            showCloseConfirmationDialog();
        }
    }

    private void showCloseConfirmationDialog() {
        // The dialog lists one entry per cached chapter with its cache timestamp, plus the current
        // chapter with its last-modified time if it is dirty but not yet cached.
        List<CloseConfirmationDialog.UnsavedEntity> unsavedEntities = new ArrayList<>();

        for (Map.Entry<String, org.braretec.questory.client.gui.editor.UnsavedChangesCache.CacheEntry<ChapterData>> entry : unsavedCache.getAllEntries()) {
            unsavedEntities.add(new CloseConfirmationDialog.UnsavedEntity(
                entry.getValue().getDisplayName(),
                "Chapter",
                entry.getValue().getTimestamp()
            ));
        }

        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges() &&
            !unsavedCache.contains(stateManager.getEntityId())) {
            unsavedEntities.add(new CloseConfirmationDialog.UnsavedEntity(
                getEntityDisplayName(stateManager.getWorkingCopy()),
                "Chapter",
                stateManager.getLastModifiedTime()
            ));
        }

        if (this.field_22787 != null) {
            this.field_22787.method_1507(new CloseConfirmationDialog(
                this,
                parent,
                unsavedEntities,
                () -> {
                    // Save all sends every cached chapter, then the current one if it was
                    // dirty before; a save that throws leaves its entry in the cache.
                    boolean currentDirty = stateManager.hasUnsavedChanges();
                    for (Map.Entry<String, org.braretec.questory.client.gui.editor.UnsavedChangesCache.CacheEntry<ChapterData>> entry : unsavedCache.getAllEntries()) {
                        saveEntity(entry.getValue().getEntity());
                    }
                    if (currentDirty) {
                        save();
                    }
                },
                () -> {
                    // Drops every cached chapter and the loaded state without sending anything.
                    unsavedCache.clear();
                    stateManager.clear();
                },
                () -> {}
            ));
        }
    }
}
