/*
 * Shows a filterable, scrollable list of quests next to a detail view of the selected quest. When
 * a preselected quest opens with the full-screen theme setting, the detail view takes the whole
 * screen instead. method_25426 restores the remembered group, builds the sorted list, the buttons
 * and the search box, and registers the screen as a progress listener; method_25419 unregisters it
 * and saves the group. Rendering, click hit-testing, scrolling and the checkmark-button layout all
 * share selectedQuest, visibleQuests, scrollOffset and the same row arithmetic, so they must stay
 * in step. Completing a quest or a requirement sends a packet to the server, and the view
 * refreshes when onProgressUpdated is called.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;
import org.braretec.questory.client.ClientConfig;
import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.hooks.ClientHooks;
import org.braretec.questory.client.rendering.ThemeIconRenderer;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.QuestCompleteRequestPacket;
import org.braretec.questory.network.RequirementCompletePacket;
import org.braretec.questory.quest.CheckmarkRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.panel.BindingContext;
import org.braretec.questory.theme.panel.PanelRenderer;
import org.braretec.questory.theme.panel.PanelTemplate;
import org.braretec.questory.theme.property.IconProperty;
import org.braretec.questory.theme.property.ThemeProperties;

public class QuestScreen extends class_437 implements ClientQuestManager.ProgressUpdateListener {
    private static final class_2960 BACKGROUND = new class_2960("questory", "textures/gui/quest_background.png");
    
    /**
     * List geometry in pixels, shared by the list renderer, mouse hit-testing and scroll clamping,
     * so changing one value moves all three consistently.
     */
    private static final int QUEST_LIST_X = 10;
    private static final int QUEST_LIST_Y = 30;
    private static final int QUEST_LIST_WIDTH = 200;
    private static final int QUEST_ITEM_HEIGHT = 25;
    
    /**
     * Replaced wholesale rather than mutated by filterQuests and filterByGroup; row r on screen
     * shows index r + scrollOffset.
     */
    private List<Quest> visibleQuests;
    private Quest selectedQuest;
    /**
     * Index of the first list row drawn; filter changes reset it to 0, and scrolling clamps it so
     * the last page stays full.
     */
    private int scrollOffset = 0;
    /**
     * The string "all" is the sentinel for no group filter and is compared by equals in both
     * filtering methods.
     */
    private String selectedGroup = "all";
    /**
     * When non-null, this quest is selected on open, and only then may the full-screen layout be
     * used.
     */
    private final String preselectQuestId;
    private boolean fullScreen = false;
    /**
     * Kept so that every rebuild can first remove the buttons it added for the previous quest or
     * layout.
     */
    private List<class_4185> checkmarkButtons = new ArrayList<>();
    private class_342 searchBox;
    private String searchText = "";
    private PanelRenderer panelRenderer;
    /**
     * Built lazily on first panel render and rebuilt whenever the selection or the progress
     * changes.
     */
    private BindingContext panelContext;

    public QuestScreen() {
        // Nothing is preselected, which also forces fullScreen off in method_25426.
        this(null);
    }

    public QuestScreen(String preselectQuestId) {
        super(class_2561.method_43470("Quests"));
        this.preselectQuestId = preselectQuestId;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        // A failing or blank config read leaves the group at "all" instead of breaking screen
        // setup.
        try {
            String remembered = ClientConfig.getLastSelectedGroup();
            if(remembered != null && !remembered.isBlank()) selectedGroup = remembered;
        } catch (Throwable ignored) {}
        
        // Must be created before setupPanelEventHandlers, which does nothing when the renderer is
        // null.
        panelRenderer = new PanelRenderer();
        setupPanelEventHandlers();
        
        visibleQuests = new ArrayList<>(ClientQuestManager.getInstance().getVisibleQuests());
        // Incomplete quests sort before completed ones, then by title; e.g. B (open), A (done), C
        // (open) becomes B, C, A.
        visibleQuests.sort((a, b) -> {
            boolean ac = ClientQuestManager.getInstance().isQuestCompleted(a.getId());
            boolean bc = ClientQuestManager.getInstance().isQuestCompleted(b.getId());
            if (ac != bc) {
                return ac ? 1 : -1;
            }
            return a.getTitle().compareTo(b.getTitle());
        });
        
        try {
            // Full screen needs the theme value 1 and a preselected quest; opening without one
            // always gives the list layout.
            fullScreen = ThemeProperties.FULL_SCREEN_QUEST.get() == 1;
            if (preselectQuestId == null) fullScreen = false;
        } catch (Throwable ignored) {}
        
        if (preselectQuestId != null) {
            // An unknown id leaves nothing selected, so the list layout is shown even if the theme
            // asks for full screen.
            Quest q = ClientQuestManager.getInstance().getQuest(preselectQuestId);
            if (q != null) { 
                selectedQuest = q;
                updateCheckmarkButtons();
                updateCheckmarkEventHandlers();
            }
        }
        
        // Close sits 80 px from the right edge and Complete 160 px, both 70 wide and 30 px above
        // the bottom.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> this.method_25419())
                .method_46434(this.field_22789 - 80, this.field_22790 - 30, 70, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Complete"), button -> completeSelectedQuest())
                .method_46434(this.field_22789 - 160, this.field_22790 - 30, 70, 20).method_46431());

        // Hook buttons are laid out leftwards from Complete with a 6 px gap; with width 400,
        // Complete is at 240, so the first hook button goes at 164 and the next at 88.
        try {
            final int btnW = 70;
            final int btnH = 20;
            final int gap = 6;
            int actionRightOf = this.field_22789 - 160;
            int nextX = actionRightOf - gap;
            for (ClientHooks.ButtonSpec spec : ClientHooks.getActionButtons()) {
                final Runnable action = spec.onClick;
                int x = nextX - btnW;
                // A spec with a null onClick still shows a button that does nothing when pressed.
                this.method_37063(class_4185.method_46430(class_2561.method_43470(spec.title), b -> { if (action != null) action.run(); })
                        .method_46434(x, this.field_22790 - 30, btnW, btnH).method_46431());
                nextX = x - gap;
            }
        } catch (Throwable ignored) {}

        // All is 50 wide at x=10, and each group button is 80 wide with a stride of 85, starting
        // at x=65.
        int groupX = QUEST_LIST_X;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("All"), button -> filterByGroup("all"))
                .method_46434(groupX, 5, 50, 20).method_46431());
        groupX += 55;
        
        for (String group : ClientQuestManager.getInstance().getQuestGroups()) {
            final String g = group;
            this.method_37063(class_4185.method_46430(class_2561.method_43470(group), button -> filterByGroup(g))
                    .method_46434(groupX, 5, 80, 20).method_46431());
            groupX += 85;
            // The check runs after a button is placed, so the button that pushes groupX past the
            // limit is still added; with width 400 (limit 180), buttons go at 65 and 150 and then
            // the loop stops.
            if (groupX > this.field_22789 - 220) break;
        }
        
        this.searchBox = new class_342(this.field_22793, this.field_22789 - 210, 5, 120, 20, class_2561.method_43470("Search"));
        // Every text change resets scrolling and refilters, so the list always matches the box
        // contents.
        this.searchBox.method_1863(text -> {
            this.searchText = text;
            this.scrollOffset = 0;
            this.filterQuests();
        });
        this.method_37063(this.searchBox);
        
        // Paired with the removal in method_25419; without it, onProgressUpdated would never run.
        ClientQuestManager.getInstance().addProgressListener(this);
        
        // Applies the remembered group and the current search text, replacing the unfiltered list
        // sorted above.
        try { filterQuests(); } catch (Throwable ignored) {}
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        
        // Full screen shows only the details; otherwise the list is drawn first and the details
        // beside it.
        if (fullScreen && selectedQuest != null) {
            renderQuestDetailsFullScreen(graphics);
        } else {
            renderQuestList(graphics, mouseX, mouseY);
            
            if (selectedQuest != null) {
                renderQuestDetails(graphics);
            }
        }
        
        // Called after the custom drawing so that buttons and the search box appear on top of it;
        // the centred title is drawn last at y=10.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
    }

    private void renderQuestList(class_332 graphics, int mouseX, int mouseY) {
        int x = QUEST_LIST_X;
        int y = QUEST_LIST_Y;
        // Rows that fit between the list top and 40 px above the bottom; with a height of 240,
        // (240-30-40)/25 gives 6 rows.
        int maxVisible = (this.field_22790 - QUEST_LIST_Y - 40) / QUEST_ITEM_HEIGHT;
        
        graphics.method_25294(x - 2, y - 2, x + QUEST_LIST_WIDTH + 2, this.field_22790 - 35, 0x80000000);
        
        // Stops at whichever comes first, the visible row count or the end of the list, so short
        // lists leave empty space.
        for (int i = scrollOffset; i < Math.min(scrollOffset + maxVisible, visibleQuests.size()); i++) {
            Quest quest = visibleQuests.get(i);
            int itemY = y + (i - scrollOffset) * QUEST_ITEM_HEIGHT;
            
            renderQuestListItem(graphics, quest, x, itemY, mouseX, mouseY);
        }
    }

    private void renderQuestListItem(class_332 graphics, Quest quest, int x, int y, int mouseX, int mouseY) {
        boolean isCompleted = ClientQuestManager.getInstance().isQuestCompleted(quest.getId());
        boolean canComplete = ClientQuestManager.getInstance().canCompleteQuest(quest.getId());
        boolean isHovered = mouseX >= x && mouseX <= x + QUEST_LIST_WIDTH && 
                           mouseY >= y && mouseY <= y + QUEST_ITEM_HEIGHT;
        boolean isSelected = quest.equals(selectedQuest);
        
        // Selected beats hovered, which beats completed, then ready-to-complete, then the default
        // colour.
        int bgColor;
        if (isSelected) {
            bgColor = 0xFF4444FF;
        } else if (isHovered) {
            bgColor = 0xFF333333;
        } else if (isCompleted) {
            bgColor = 0xFF00AA00;
        } else if (canComplete) {
            bgColor = 0xFFFFAA00;
        } else {
            bgColor = 0xFF222222;
        }
        
        graphics.method_25294(x, y, x + QUEST_LIST_WIDTH, y + QUEST_ITEM_HEIGHT - 1, bgColor);
        
        QuestIconRenderer.render(graphics, quest.getIcon(), x + 4, y + 4, 16);
        
        class_2561 formattedTitle = TextFormatter.parse(quest.getTitle());
        // Titles wider than 170 px lose their formatting and are cut to 160 px plus "...", leaving
        // room for the icon at the left.
        if (field_22793.method_27525(formattedTitle) > QUEST_LIST_WIDTH - 30) {
            String plainTitle = formattedTitle.getString();
            String truncated = field_22793.method_27523(plainTitle, QUEST_LIST_WIDTH - 40) + "...";
            formattedTitle = class_2561.method_43470(truncated);
        }
        graphics.method_27535(field_22793, formattedTitle, x + 25, y + 8, 0xFFFFFF);
    }

    private void renderQuestDetails(class_332 graphics) {
        // The detail area starts 20 px right of the list and fills the rest of the width; a panel
        // template, when available, replaces all of the drawing below.
        int x = QUEST_LIST_X + QUEST_LIST_WIDTH + 20;
        int y = QUEST_LIST_Y;
        int width = this.field_22789 - x - 20;
        int height = this.field_22790 - y - 40;
        
        if (tryRenderWithPanel(graphics, x, y, width, height)) {
            return;
        }
        
        IconProperty qvbg = ThemeProperties.QUEST_VIEW_BACKGROUND;
        // The theme background is used when it has a resource, a colour modifier or the texture
        // path "builtin"; otherwise a translucent rectangle is drawn.
        if (qvbg.getResourceLocation() != null || qvbg.getColorModifier() != null || "builtin".equals(qvbg.getTexturePath())) {
            ThemeIconRenderer.draw(graphics, qvbg, x - 2, y - 2, width + 4, height + 4);
        } else {
            graphics.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, 0x80000000);
        }
        
        // The vertical steps below (5, 15, 10 per line, 5, 12, 10 per requirement) are repeated in
        // updateCheckmarkButtons, so the checkbox rows only line up while both agree.
        int contentY = y + 5;
        
        class_2561 formattedTitle = TextFormatter.parse(selectedQuest.getTitle());
        graphics.method_27535(field_22793, formattedTitle, x + 5, contentY, 0xFFFFFF);
        contentY += 15;
        
        String desc = selectedQuest.getDescription();
        if (!desc.isEmpty()) {
            FormattedTextWithImages formatted = TextFormatter.parseWithImages(desc);
            
            // Wrapped to the panel width minus 10, with 10 px per line.
            List<class_5481> descLines = field_22793.method_1728(formatted.getTextComponent(), width - 10);
            int textStartY = contentY;
            for (class_5481 line : descLines) {
                graphics.method_35720(field_22793, line, x + 5, contentY, 0xFFFFFFFF);
                contentY += 10;
            }

            // Images are drawn starting from the first text line, and their total height is added
            // after the text.
            if (formatted.hasImages()) {
                int imageHeight = ImageRenderer.renderAllImages(
                    graphics, formatted, x + 5, textStartY, width - 10, 10);
                contentY += imageHeight;
            }
        }
        
        contentY += 5; 
        
        graphics.method_25303(field_22793, "Requirements:", x + 5, contentY, 0xFFFF55);
        contentY += 12;
        
        QuestProgress progress = ClientQuestManager.getInstance().getProgress();
        for (Requirement req : selectedQuest.getRequirements()) {
            String reqText = req.getProgressDisplay(progress, selectedQuest.getId());
            boolean met = req.isMet(progress, selectedQuest.getId());
            // Each requirement row is 10 px tall, with a 9 px themed icon or a text marker when
            // the theme gives no icon.
            int iconSize = 9;
            int ix = x + 5;
            int iy = contentY + 1;
            IconProperty iconProp = met ?
                    ThemeProperties.CHECKMARK_TASK_ACTIVE :
                    ThemeProperties.CHECKMARK_TASK_INACTIVE;
            if (iconProp.getResourceLocation() != null || iconProp.getColorModifier() != null || "builtin".equals(iconProp.getTexturePath())) {
                ThemeIconRenderer.draw(graphics, iconProp, ix, iy, iconSize, iconSize);
                graphics.method_25303(field_22793, "  " + reqText, ix + iconSize + 2, contentY, 0xFFFFFF);
            } else {
                graphics.method_25303(field_22793, (met ? "✓ " : "  • ") + reqText, ix, contentY, 0xFFFFFF);
            }
            contentY += 10;
        }
        
        contentY += 5; 
        
        // The header is drawn only when the quest has rewards, so quests without rewards skip the
        // whole block.
        if (!selectedQuest.getRewards().isEmpty()) {
            graphics.method_25303(field_22793, "Rewards:", x + 5, contentY, 0xFFFF55);
            contentY += 12;
            
            for (Reward reward : selectedQuest.getRewards()) {
                String rewardText = reward.getDisplayString();
                graphics.method_25303(field_22793, "  • " + rewardText, x + 5, contentY, 0x55FF55);
                contentY += 10;
            }
        }
        
        contentY += 10;
        boolean isCompleted = ClientQuestManager.getInstance().isQuestCompleted(selectedQuest.getId());
        boolean canComplete = ClientQuestManager.getInstance().canCompleteQuest(selectedQuest.getId());
        
        String status;
        int statusColor;
        // Completed takes priority over ready, so a finished quest never shows as ready.
        if (isCompleted) {
            status = "✓ Completed";
            statusColor = 0x00FF00;
        } else if (canComplete) {
            status = "Ready to complete!";
            statusColor = 0xFFAA00;
        } else {
            status = "In progress";
            statusColor = 0xFFFFFF;
        }
        
        graphics.method_25303(field_22793, "Status: " + status, x + 5, contentY, statusColor);
    }
    
    private void renderQuestDetailsFullScreen(class_332 graphics) {
        // This layout uses 8 px padding and adds a 24 px icon row taking 28 px, with no status
        // line; updateCheckmarkButtons mirrors these offsets for fullScreen.
        int x = 10;
        int y = 10;
        int width = this.field_22789 - 20;
        int height = this.field_22790 - 50;

        if (tryRenderWithPanel(graphics, x, y, width, height)) {
            return;
        }
        
        IconProperty qvbg = ThemeProperties.QUEST_VIEW_BACKGROUND;
        if (qvbg.getResourceLocation() != null || qvbg.getColorModifier() != null || "builtin".equals(qvbg.getTexturePath())) {
            ThemeIconRenderer.draw(graphics, qvbg, x, y, width, height);
        } else {
            graphics.method_25294(x, y, x + width, y + height, 0xA0000000);
        }
        
        int contentY = y + 8;
        
        class_2561 formattedTitle = TextFormatter.parse(selectedQuest.getTitle());
        graphics.method_27535(field_22793, formattedTitle, x + 8, contentY, 0xFFFFFF);
        contentY += 14;
        QuestIconRenderer.render(graphics, selectedQuest.getIcon(), x + 8, contentY, 24);
        contentY += 28;
        
        String desc = selectedQuest.getDescription();
        if (!desc.isEmpty()) {
            FormattedTextWithImages formatted = TextFormatter.parseWithImages(desc);
            
            List<class_5481> descLines = field_22793.method_1728(formatted.getTextComponent(), width - 16);
            int textStartY = contentY;
            for (class_5481 line : descLines) {
                graphics.method_35720(field_22793, line, x + 8, contentY, 0xFFFFFFFF);
                contentY += 10;
            }

            if (formatted.hasImages()) {
                int imageHeight = ImageRenderer.renderAllImages(
                    graphics, formatted, x + 8, textStartY, width - 16, 10);
                contentY += imageHeight;
            }
        }
        
        contentY += 8;
        
        graphics.method_25303(field_22793, "Requirements:", x + 8, contentY, ThemeProperties.TASKS_TEXT_COLOR.get());
        contentY += 12;
        
        QuestProgress progress = ClientQuestManager.getInstance().getProgress();
        for (Requirement req : selectedQuest.getRequirements()) {
            String reqText = req.getProgressDisplay(progress, selectedQuest.getId());
            boolean met = req.isMet(progress, selectedQuest.getId());
            int iconSize = 10;
            int ix = x + 8;
            int iy = contentY + 1;
            IconProperty iconProp = met ?
                    ThemeProperties.CHECKMARK_TASK_ACTIVE :
                    ThemeProperties.CHECKMARK_TASK_INACTIVE;
            if (iconProp.getResourceLocation() != null || iconProp.getColorModifier() != null || "builtin".equals(iconProp.getTexturePath())) {
                ThemeIconRenderer.draw(graphics, iconProp, ix, iy, iconSize, iconSize);
                graphics.method_25303(field_22793, "  " + reqText, ix + iconSize + 2, contentY, ThemeProperties.TEXT_COLOR.get());
            } else {
                graphics.method_25303(field_22793, (met ? "✓ " : "  • ") + reqText, ix, contentY, ThemeProperties.TEXT_COLOR.get());
            }
            contentY += 10;
        }
        
        if (!selectedQuest.getRewards().isEmpty()) {
            graphics.method_25303(field_22793, "Rewards:", x + 8, contentY, ThemeProperties.REWARDS_TEXT_COLOR.get());
            contentY += 12;
            for (Reward reward : selectedQuest.getRewards()) {
                graphics.method_25303(field_22793, "  • " + reward.getDisplayString(), x + 8, contentY, ThemeProperties.TEXT_COLOR.get());
                contentY += 10;
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The list only takes clicks when it is visible, and only within the rows it draws; e.g.
        // y=80 gives row (80-30)/25 = 2, which is index 5 when scrollOffset is 3.
        if (!(fullScreen && selectedQuest != null) &&
            mouseX >= QUEST_LIST_X && mouseX <= QUEST_LIST_X + QUEST_LIST_WIDTH && 
            mouseY >= QUEST_LIST_Y &&
            ((int)mouseY - QUEST_LIST_Y) / QUEST_ITEM_HEIGHT < (this.field_22790 - QUEST_LIST_Y - 40) / QUEST_ITEM_HEIGHT) {
            // The clicked row is found from the y offset; only rows the list actually shows count.
            int clickedIndex = ((int)mouseY - QUEST_LIST_Y) / QUEST_ITEM_HEIGHT + scrollOffset;
            // Clicks below the last quest on a short list fall through to the panel and widgets.
            if (clickedIndex >= 0 && clickedIndex < visibleQuests.size()) {
                selectedQuest = visibleQuests.get(clickedIndex);
                // Context, buttons and panel handlers are all rebuilt so that the next render and
                // click act on the new quest.
                updatePanelContext();
                updateCheckmarkButtons();
                updateCheckmarkEventHandlers();
                return true;
            }
        }
        
        // Panel clicks are tried before the superclass so that panel elements take precedence over
        // the widgets behind them.
        if (selectedQuest != null && panelRenderer != null) {
            if (panelRenderer.handleClick((int)mouseX, (int)mouseY)) {
                return true;
            }
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Scrolling over the list column moves by the integer part of delta, with positive delta
        // moving toward the top.
        if (mouseX >= QUEST_LIST_X && mouseX <= QUEST_LIST_X + QUEST_LIST_WIDTH) {
            scrollOffset = Math.max(0, scrollOffset - (int)delta);
            // With 10 quests and 6 visible rows, the offset is capped at 4 so the last page stays
            // full.
            int maxScroll = Math.max(0, visibleQuests.size() - (this.field_22790 - QUEST_LIST_Y - 40) / QUEST_ITEM_HEIGHT);
            scrollOffset = Math.min(scrollOffset, maxScroll);
            return true;
        }
        
        // Outside the list, scrolling goes to the panel and is consumed even when no template is
        // drawn.
        if (selectedQuest != null && panelRenderer != null) {
            panelRenderer.handleScroll(delta);
            return true;
        }
        
        return super.method_25401(mouseX, mouseY, delta);
    }
    
    private void updateCheckmarkButtons() {
        // Old buttons are removed first so that repeated calls do not stack duplicates.
        for (class_4185 btn : checkmarkButtons) {
            this.method_37066(btn);
        }
        checkmarkButtons.clear();
        
        if (selectedQuest == null) return;
        
        int x = QUEST_LIST_X + QUEST_LIST_WIDTH + 20;
        int y = QUEST_LIST_Y;
        int width = this.field_22789 - x - 20;
        int contentY;
        
        // Mirror the vertical layout used by the detail renderers
        if (fullScreen) {
            x = 10;
            y = 10;
            width = this.field_22789 - 20;
            
            contentY = y + 8;
            contentY += 14;
            contentY += 28;
        } else {
            contentY = y + 5;
            contentY += 15;            
        }
        
        String desc = selectedQuest.getDescription();
        if (!desc.isEmpty()) {
            FormattedTextWithImages formatted = TextFormatter.parseWithImages(desc);
            List<class_5481> descLines = 
                field_22793.method_1728(formatted.getTextComponent(), fullScreen ? width - 16 : width - 10);
            // Uses the same 10 px line height and the same wrap width as the renderer for the
            // current layout.
            contentY += descLines.size() * 10;

            if (formatted.hasImages()) {
                int imageHeight = 0;
                // Each image is counted as its height plus 2 px.
                for (FormattedTextWithImages.ImageElement img : formatted.getImages()) {
                    imageHeight += img.getHeight() + 2;
                }
                contentY += imageHeight;
            }
        }
        
        // Accounts for the gap and the 12 px "Requirements:" header, reaching the first
        // requirement row.
        contentY += fullScreen ? 8 : 5;
        contentY += 12;

        QuestProgress progress = ClientQuestManager.getInstance().getProgress();
        List<Requirement> requirements = selectedQuest.getRequirements();
        int iconX = fullScreen ? x + 8 : x + 5;
        
        for (int i = 0; i < requirements.size(); i++) {
            Requirement req = requirements.get(i);
            
            // Only unmet checkmark requirements get a button, but contentY advances for every
            // requirement so each button stays on its own row.
            if (req instanceof CheckmarkRequirement && !req.isMet(progress, selectedQuest.getId())) {
                // The index is the requirement's position in the list, which is what the packet
                // sends to the server.
                final int reqIndex = i;
                class_4185 checkBtn = class_4185.method_46430(class_2561.method_43470("☐"), btn -> {
                    completeCheckmarkRequirement(reqIndex);
                }).method_46434(iconX, contentY - 1, 12, 12).method_46431();
                
                this.method_37063(checkBtn);
                checkmarkButtons.add(checkBtn);
            }
            
            contentY += 10;
        }
    }
    
    private void completeCheckmarkRequirement(int requirementIndex) {
        if (selectedQuest != null) {
            // Progress is not changed locally; the server's response drives the update.
            NetworkManager.sendToServer(
                new RequirementCompletePacket(
                    selectedQuest.getId(), requirementIndex));
            
            // Waits 100 ms on a separate thread, then hands the rebuild to field_22787.execute so
            // the buttons are not touched from the sleeping thread.
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                    this.field_22787.execute(this::updateCheckmarkButtons);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }).start();
        }
    }

    private void completeSelectedQuest() {
        // Only sends when the client already sees the quest as completable; otherwise Complete and
        // Enter do nothing.
        if (selectedQuest != null && ClientQuestManager.getInstance().canCompleteQuest(selectedQuest.getId())) {
            NetworkManager.sendToServer(new QuestCompleteRequestPacket(selectedQuest.getId()));
        }
    }

    private void filterByGroup(String group) {
        this.selectedGroup = group;
        this.scrollOffset = 0;
        
        // Saved right away, not just on close, and failures are ignored.
        try { ClientConfig.setLastSelectedGroup(this.selectedGroup); } catch (Throwable ignored) {}
        
        if ("all".equals(group)) {
            visibleQuests = new ArrayList<>(ClientQuestManager.getInstance().getVisibleQuests());
        } else {
            // Group lists are filtered by visibility against the current progress, matching what
            // getVisibleQuests gives for "all".
            visibleQuests = ClientQuestManager.getInstance().getQuestsByGroup(group).stream()
                    .filter(quest -> quest.isVisible(ClientQuestManager.getInstance().getProgress()))
                    .collect(Collectors.toList());
        }
        
        visibleQuests.sort((a, b) -> {
            boolean ac = ClientQuestManager.getInstance().isQuestCompleted(a.getId());
            boolean bc = ClientQuestManager.getInstance().isQuestCompleted(b.getId());
            if (ac != bc) {
                return ac ? 1 : -1;
            }
            return a.getTitle().compareTo(b.getTitle());
        });
        // filterQuests rebuilds the list from selectedGroup and the search text, so the final list
        // and its order come from there.
        filterQuests();
    }

    private void filterQuests() {
        if ("all".equals(selectedGroup)) {
            visibleQuests = new ArrayList<>(ClientQuestManager.getInstance().getVisibleQuests());
        } else {
            visibleQuests = ClientQuestManager.getInstance().getQuestsByGroup(selectedGroup).stream()
                    .filter(quest -> quest.isVisible(ClientQuestManager.getInstance().getProgress()))
                    .collect(Collectors.toList());
        }
        
        // Case-insensitive substring match on the title or the description; e.g. "Iron" matches
        // the title "Mine iron ore". Scroll reset is left to callers.
        if (searchText != null && !searchText.isEmpty()) {
            String lowerSearch = searchText.toLowerCase();
            visibleQuests = visibleQuests.stream()
                    .filter(quest -> quest.getTitle().toLowerCase().contains(lowerSearch) ||
                                   quest.getDescription().toLowerCase().contains(lowerSearch))
                    .collect(Collectors.toList());
        }
        
        visibleQuests.sort((a, b) -> {
            boolean ac = ClientQuestManager.getInstance().isQuestCompleted(a.getId());
            boolean bc = ClientQuestManager.getInstance().isQuestCompleted(b.getId());
            if (ac != bc) {
                return ac ? 1 : -1;
            }
            return a.getTitle().compareTo(b.getTitle());
        });
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The search key focuses the box and is always consumed, even if the box does not exist.
        if (ClientInputHelper.isSearch(keyCode, scanCode)) {
            if (this.searchBox != null) {
                this.searchBox.method_25365(true);
            }
            return true;
        }
        // Enter is swallowed while the search box has focus; otherwise it completes the selected
        // quest.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (this.searchBox != null && this.searchBox.method_25370()) {
                return true;
            }
            if (selectedQuest != null) {
                completeSelectedQuest();
                return true;
            }
        }
        // Other keys reach the focused search box before the superclass handling.
        if (this.searchBox != null && this.searchBox.method_25370()) {
            if (this.searchBox.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Typed characters go only to the focused search box.
        if (this.searchBox != null && this.searchBox.method_25370() && this.searchBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Greedy word wrap measured with the font; e.g. "aa bb" with room for only "aa" gives ["aa",
     * "bb"]. A word wider than maxWidth stays whole on its own line.
     */
    private List<String> splitText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Splits on single spaces, so consecutive spaces produce empty words that are joined back
        // with a space.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (this.field_22793.method_1727(testLine) <= maxWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    lines.add(word);
                }
            }
        }
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        return lines;
    }
    
    /**
     * Returns true only when a theme is loaded, it has a "quest_details" template and the renderer
     * exists; callers then skip their fallback drawing.
     */
    private boolean tryRenderWithPanel(class_332 graphics, int x, int y, int width, int height) {
        if (selectedQuest == null || QuestTheme.instance == null) {
            return false;
        }
        
        PanelTemplate template = QuestTheme.instance.getPanel("quest_details");
        if (template == null) {
            return false;
        }
        
        if (panelContext == null) {
            updatePanelContext();
        }
        
        if (panelRenderer != null) {
            panelRenderer.render(template, panelContext, graphics, x, y, width, height);
            return true;
        }
        
        return false;
    }
    
    private void updatePanelContext() {
        // With no selection, the previous context is kept rather than cleared.
        if (selectedQuest != null) {
            panelContext = new BindingContext(selectedQuest, 
                ClientQuestManager.getInstance().getProgress());
        }
    }
    
    /**
     * Binds the panel event names completeQuest, completeRequirement_<index>, toggleTrack and
     * close to screen actions.
     */
    private void setupPanelEventHandlers() {
        if (panelRenderer == null) {
            return;
        }
        
        panelRenderer.registerEventHandler("completeQuest", this::completeSelectedQuest);
        // Registers the requirement handlers only when a quest is already selected; a later
        // selection registers them again.
        updateCheckmarkEventHandlers();
        
        panelRenderer.registerEventHandler("toggleTrack", () -> {
            if (selectedQuest != null) {
                // The tracked state is read from ClientConfig, and toggling goes through
                // QuestHudOverlay.
                boolean isTracked = ClientConfig.isQuestTracked(selectedQuest.getId());
                if (isTracked) {
                    QuestHudOverlay.untrackQuest(selectedQuest.getId());
                } else {
                    QuestHudOverlay.trackQuest(selectedQuest.getId());
                }
            }
        });
        
        panelRenderer.registerEventHandler("close", this::method_25419);
    }
    
    private void updateCheckmarkEventHandlers() {
        if (panelRenderer == null || selectedQuest == null) {
            return;
        }
        
        List<Requirement> requirements = selectedQuest.getRequirements();
        // One handler per requirement position, matching the index that
        // completeCheckmarkRequirement sends.
        for (int i = 0; i < requirements.size(); i++) {
            final int index = i;
            panelRenderer.registerEventHandler("completeRequirement_" + i, () -> {
                completeCheckmarkRequirement(index);
            });
        }
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
    
    @Override
    public void method_25419() {
        // Unregistered before the superclass call so that no progress update reaches the screen
        // after it is closed.
        ClientQuestManager.getInstance().removeProgressListener(this);
        try { ClientConfig.setLastSelectedGroup(selectedGroup); } catch (Throwable ignored) {}
        super.method_25419();
    }

    @Override
    public void onProgressUpdated() {
        // Refilters so that completion changes reorder the list and visibility changes are
        // applied.
        filterQuests();
        
        if (selectedQuest != null) {
            // The quest is looked up again by id so the selection refers to the current object; if
            // it is no longer found, the old one is kept.
            Quest updated = ClientQuestManager.getInstance().getQuest(selectedQuest.getId());
            if (updated != null) {
                selectedQuest = updated;
                updatePanelContext();
                updateCheckmarkButtons();
            }
        }
    }
}
