/*
 * Edits a quest's dependency settings inside the quest editor. loadFromQuest copies the dependency
 * ids, requirement mode, min/max counts, line visibility and line style into this panel's fields,
 * clicks and buttons change those fields, and saveToQuest writes them back to a quest. render
 * draws a left list of candidate quests, narrowed by the search box, and a right list of the
 * selected ids. Both render and mouseClicked rebuild the same filtered list, so a clicked row
 * index points at the row that was drawn. The advanced search filter is parsed once per distinct
 * query and then reused.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.gui.search.AdvancedSearchFilter;
import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;

/**
 * Render logic for the "Dependencies" tab: list of available quests (left),
 * list of selected dependencies (right), and movement buttons + completion
 * settings.
 */
public class DependenciesTabPanel extends TabPanel {
    // References to editor state required for rendering
    private List<Quest> availableQuests = new ArrayList<>();
    /**
     * Holds quest ids, not Quest objects. As a HashSet it has no defined iteration order, so the
     * right-hand list and the saved dependency list do not keep the order in which quests were
     * picked.
     */
    private Set<String> selectedDeps = new HashSet<>();
    private int availableScroll = 0;
    /**
     * Lowercased copy of the search text, kept by the box's responder; getFilteredAvailableQuests
     * reads it only when searchBox is null.
     */
    private String searchQuery = "";
    private class_342 searchBox;
    // Cache parse of advanced search to avoid re-parsing every render
    private String lastSearchQueryCache = null;
    private AdvancedSearchFilter cachedSearchFilter = null;

    // Widgets for this tab
    private class_4185 addBtn;
    private class_4185 removeBtn;
    private class_4185 clearBtn;
    private class_4185 modeAllBtn;
    private class_4185 modeOneBtn;
    private class_4185 modeStartedBtn;

    /**
     * Stored as a plain mode string; loadFromQuest overwrites this default and the mode buttons
     * replace it.
     */
    private String depMode = "all_completed";
    /**
     * These four values are only copied in by loadFromQuest and out by saveToQuest; no control in
     * this panel changes them.
     */
    private int minRequired = 0;
    private int maxCompletable = 0;
    private boolean hideLines = false;
    private String lineStyle = "solid";

    public DependenciesTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    private void initWidgets() {
        // Same width rule as the list columns less 8; for w = 600 this is 600/2 - 28 = 272.
        int searchW = w / 2 - 20 - 8;
        searchBox = new class_342(editor.getMinecraft().field_1772, x + 16, y + 32, searchW, 16, class_2561.method_43470("Search"));
    searchBox.method_47404(class_2561.method_43470("Search: !not, term1|term2, wild*, /regex/, field:value, #tag"));
        // Clearing the cached query makes the next filter call parse the new text even if it
        // happens to equal the old one.
        searchBox.method_1863(text -> {
            this.searchQuery = text.toLowerCase();
            this.lastSearchQueryCache = null;
        });
        // Only the search box goes into the inherited fields collection; the buttons are drawn in
        // render and hit-tested in mouseClicked by hand.
        fields.add(searchBox);

        // The lists end at y + h - 50, so the action row sits 18 px below their bottom edge.
        int btnY = y + h - 32;
        addBtn = class_4185.method_46430(class_2561.method_43470("Add Selected →"), b -> addSelectedDeps())
            .method_46434(x + 12, btnY, 120, 20).method_46431();
        removeBtn = class_4185.method_46430(class_2561.method_43470("← Remove"), b -> removeSelectedDeps())
            .method_46434(x + 140, btnY, 100, 20).method_46431();
        clearBtn = class_4185.method_46430(class_2561.method_43470("Clear All"), b -> clearAllDeps())
            .method_46434(x + 248, btnY, 80, 20).method_46431();

        // Mode buttons (top-right of this tab)
        int modeX = x + w - 400;
        // The mode buttons start 400 px left of the right edge and cover 298 px (100 + 4 + 100 + 4
        // + 90). render uses the same position to place its label.
        int modeY = y + 12;
        modeAllBtn = class_4185.method_46430(class_2561.method_43470("All Complete"), b -> setDepMode("all_completed"))
            .method_46434(modeX, modeY, 100, 18).method_46431();
        modeOneBtn = class_4185.method_46430(class_2561.method_43470("One Complete"), b -> setDepMode("one_completed"))
            .method_46434(modeX + 104, modeY, 100, 18).method_46431();
        modeStartedBtn = class_4185.method_46430(class_2561.method_43470("All Started"), b -> setDepMode("all_started"))
            .method_46434(modeX + 208, modeY, 90, 18).method_46431();
    }

    /**
     * The string is stored verbatim and reaches the quest only through saveToQuest.
     */
    private void setDepMode(String mode) { depMode = mode; }

    private void addSelectedDeps() { /* no-op: clicks in the available list toggle selection directly */ }

    private void removeSelectedDeps() { /* no-op: clicks in the available list toggle selection directly */ }

    /**
     * Empties only the panel's copy; the quest keeps its dependencies until saveToQuest runs.
     */
    private void clearAllDeps() { selectedDeps.clear(); }

    @Override
    public void loadFromQuest(Quest quest) {
        // Populate available quests excluding current and hidden ones
        this.availableQuests = new ArrayList<>(ClientQuestManager.getInstance().getAllQuests());
        // Ids are compared, so the edited quest can never be offered as its own dependency.
        this.availableQuests.removeIf(q -> q.getId().equals(quest.getId()));
        // Hidden quests are left out of the left list. A hidden quest that is already a dependency
        // stays in selectedDeps and still shows on the right.
        this.availableQuests.removeIf(q -> q.isHidden());
        // Clearing first stops a previous quest's selection from merging into this one.
        this.selectedDeps.clear();
        this.selectedDeps.addAll(quest.getDependencies());
        this.depMode = quest.getDependencyRequirement();
        this.minRequired = quest.getMinRequiredDependencies();
        this.maxCompletable = quest.getMaxCompletableDeps();
        this.hideLines = quest.isHideDependencyLines();
        this.lineStyle = quest.getLineStyle();
    }

    @Override
    public void saveToQuest(Quest quest) {
        // The quest's own list is cleared and refilled in place, so it ends up holding exactly the
        // selected ids.
        quest.getDependencies().clear();
        quest.getDependencies().addAll(this.selectedDeps);
        quest.setDependencyRequirement(this.depMode);
        quest.setMinRequiredDependencies(this.minRequired);
        quest.setMaxCompletableDeps(this.maxCompletable);
        quest.setHideDependencyLines(this.hideLines);
        quest.setLineStyle(this.lineStyle);
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Layout: split into left available list and right selected list
        int leftW = w / 2 - 20;
        int rightW = w / 2 - 20;
    int leftX = x + 12;
    int rightX = x + w / 2 + 8;
        int listY = y + 54;
        int listH = h - 104;

    // Left: filter box + available list
    g.method_25294(leftX, listY, leftX + leftW, listY + listH, 0xD0202020);
        g.method_25303(getFont(), "§lAvailable Quests", leftX, y + 12, 0xFFFFFFAA);
        int searchW = w / 2 - 20 - 8;
        // Moved every frame to the same spot initWidgets used, so its drawn position matches where
        // mouseClicked tests it.
        searchBox.method_48229(x + 16, y + 32);
        searchBox.method_25394(g, mouseX, mouseY, partialTick);
    renderAvailableList(g, leftX, listY, leftW, listH, mouseX, mouseY);

        // Right: selected list
    g.method_25294(rightX, listY, rightX + rightW, listY + listH, 0xD0202020);
        g.method_25303(getFont(), "§lSelected Dependencies", rightX, y + 12, 0xFFFFFFAA);
    renderSelectedList(g, rightX, listY, rightW, listH, mouseX, mouseY);

        // Mode buttons and action buttons
        int modeX = x + w - 400;
        int modeY = y + 12;
        // The label is drawn 120 px left of the mode buttons, on their text baseline.
        g.method_25303(getFont(), "Dependency Mode:", modeX - 120, modeY + 5, 0xFFFFFFFF);
        modeAllBtn.method_25394(g, mouseX, mouseY, partialTick);
        modeOneBtn.method_25394(g, mouseX, mouseY, partialTick);
        modeStartedBtn.method_25394(g, mouseX, mouseY, partialTick);
        addBtn.method_25394(g, mouseX, mouseY, partialTick);
        removeBtn.method_25394(g, mouseX, mouseY, partialTick);
        clearBtn.method_25394(g, mouseX, mouseY, partialTick);
    }

    private void renderAvailableList(class_332 g, int lx, int ly, int lw, int lh, int mx, int my) {
        g.method_44379(lx, ly, lx + lw, ly + lh);
        int lineH = 16;
        int y = ly + 4;
        List<Quest> filteredQuests = getFilteredAvailableQuests();
        for (Quest q : filteredQuests) {
            // There is no scrolling, so rows stop once their top passes the bottom. With lh = 196,
            // rows start at offsets 4, 20, … 196, giving 13 rows, and any later quests cannot be
            // reached.
            if (y > ly + lh) break;
            boolean inDeps = selectedDeps.contains(q.getId());
            // The title x is shifted by the measured width of whichever prefix is used, so titles
            // line up only as closely as the two prefixes' widths do.
            String prefix = inDeps ? "✓ " : "  ";
            g.method_25303(getFont(), prefix, lx + 4, y, inDeps ? 0xFF88FF88 : 0xFFFFFFFF);
            // Render title with color formatting
            class_2561 titleComponent = TextFormatter.parse(q.getTitle());
            int titleX = lx + 4 + getFont().method_1727(prefix);
            g.method_27535(getFont(), titleComponent, titleX, y, 0xFFFFFFFF);
            y += lineH;
        }
        g.method_44380();
    }

    private void renderSelectedList(class_332 g, int rx, int ry, int rw, int rh, int mx, int my) {
        g.method_44379(rx, ry, rx + rw, ry + rh);
        int lineH = 16;
        int y = ry + 4;
        for (String depId : selectedDeps) {
            if (y > ry + rh) break;
            // The id may not resolve, for example when that quest no longer exists; such entries
            // show the raw id in grey.
            Quest dep = ClientQuestManager.getInstance().getQuest(depId);
            g.method_25303(getFont(), "→ ", rx + 4, y, 0xFFFFFFFF);
            if (dep != null) {
                // Render title with color formatting
                class_2561 titleComponent = TextFormatter.parse(dep.getTitle());
                int titleX = rx + 4 + getFont().method_1727("→ ");
                g.method_27535(getFont(), titleComponent, titleX, y, 0xFFFFFFFF);
            } else {
                g.method_25303(getFont(), depId, rx + 4 + getFont().method_1727("→ "), y, 0xFF888888);
            }
            y += lineH;
        }
        g.method_44380();
    }

    // Mouse handling - parent handles delegating to widgets; here we handle clicks inside lists
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Parent's mouse handling will route widget clicks. Here handle list clicks.
        int searchW = w / 2 - 20 - 8;
        // The box is positioned before super.mouseClicked so the hit test uses the same place
        // render draws it.
        searchBox.method_48229(x + 16, y + 32);
        // Registered fields get the click first; the buttons are tried next, and the list is tried
        // last.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // If search/filter widget consumed click, parent handles it.
        if (addBtn.method_25402(mouseX, mouseY, button)) return true;
        if (removeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (clearBtn.method_25402(mouseX, mouseY, button)) return true;
        if (modeAllBtn.method_25402(mouseX, mouseY, button)) return true;
        if (modeOneBtn.method_25402(mouseX, mouseY, button)) return true;
        if (modeStartedBtn.method_25402(mouseX, mouseY, button)) return true;

        // Left list click toggles selection
        int leftX = x + 12; int leftW = w / 2 - 20; int listY = y + 54; int listH = h - 104;
        // Both x edges count as hits, but the bottom y edge does not.
        if (mouseX >= leftX && mouseX <= leftX + leftW && mouseY >= listY && mouseY < listY + listH) {
            // Compute index using filtered list (search-aware)
            List<Quest> filteredQuests = getFilteredAvailableQuests();
            // Example: mouseY = listY + 37 gives 33 / 16 = 2, the third row. A click in the 4 px
            // top margin gives a small negative value, which integer division rounds to 0, so it
            // selects the first row.
            int index = ((int) mouseY - listY - 4) / 16;
            if (index >= 0 && index < filteredQuests.size()) {
                Quest q = filteredQuests.get(index);
                // A click toggles the id: a selected quest is removed and any other quest is
                // added.
                if (selectedDeps.contains(q.getId())) selectedDeps.remove(q.getId()); else selectedDeps.add(q.getId());
                return true;
            }
        }

        // Clicks outside every widget and row, or below the last filtered row, are not consumed.
        return false;
    }

    /**
     * Get filtered list of available quests based on advanced search.
     * When search is empty, return all; otherwise apply AdvancedSearchFilter.
     */
    private List<Quest> getFilteredAvailableQuests() {
        // The live box text is used in preference to searchQuery, so filtering does not depend on
        // the responder having run.
        String raw = (searchBox != null) ? searchBox.method_1882() : searchQuery;
        String query = raw == null ? "" : raw.trim().toLowerCase();
        if (query.isEmpty()) {
            // An empty query returns the availableQuests list itself rather than a copy.
            return availableQuests;
        }
        
        // Build map of chapter IDs to titles
        Map<String, String> chapterIdToTitle = new HashMap<>();
        for (ChapterData cd : ClientQuestManager.getInstance().getAllChapters()) {
            if (cd != null && cd.getId() != null) {
                // Chapter ids are lowercased to match the lowercased query, and a null title
                // becomes an empty string.
                chapterIdToTitle.put(cd.getId().toLowerCase(), cd.getTitle() == null ? "" : cd.getTitle());
            }
        }

        // Parse search filter only when query changed
        if (!query.equals(lastSearchQueryCache)) {
            // Parsing happens only when the trimmed, lowercased query differs from the last parsed
            // one; every other render and click reuses the filter.
            cachedSearchFilter = AdvancedSearchFilter.parse(query);
            lastSearchQueryCache = query;
        }
        QuestProgress progress = ClientQuestManager.getInstance().getProgress();
        // Each call builds a new list, so callers can hold the result without seeing later edits
        // to availableQuests.
        return availableQuests.stream()
                .filter(q -> cachedSearchFilter.matchesQuest(q, chapterIdToTitle, progress))
                .collect(Collectors.toList());
    }
}
