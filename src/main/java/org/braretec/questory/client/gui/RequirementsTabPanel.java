/*
 * Edits a quest's requirement list inside the quest editor. The panel keeps its own copy of the
 * requirements and a sequential flag, and draws them as a scrollable, selectable list above a row
 * of action widgets. Clicks and scroll events are routed to selection, scrolling and those
 * actions. loadFromQuest fills the copy and resets selection and scroll. Each change made here
 * (add through a type picker screen, edit through a requirement editor screen, remove, reorder,
 * toggle sequential) updates the copy and then calls editor.saveCurrentTabToQuest, while
 * saveToQuest writes the copy back. New entries come from a table of default instances keyed by
 * type id, and the nested RequirementFormatter builds the two text lines shown for each row.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.braretec.questory.quest.AdvancementRequirement;
import org.braretec.questory.quest.BiomeRequirement;
import org.braretec.questory.quest.CheckmarkRequirement;
import org.braretec.questory.quest.CommandRequirement;
import org.braretec.questory.quest.CraftingRequirement;
import org.braretec.questory.quest.CurrencyRequirement;
import org.braretec.questory.quest.CustomRequirement;
import org.braretec.questory.quest.DimensionRequirement;
import org.braretec.questory.quest.EnergyRequirement;
import org.braretec.questory.quest.EntityKillRequirement;
import org.braretec.questory.quest.EquipItemRequirement;
import org.braretec.questory.quest.FluidRequirement;
import org.braretec.questory.quest.GenericTriggerRequirement;
import org.braretec.questory.quest.ItemRequirement;
import org.braretec.questory.quest.ItemTagRequirement;
import org.braretec.questory.quest.LocationRequirement;
import org.braretec.questory.quest.ObservationRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.RegionRequirement;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.StageRequirement;
import org.braretec.questory.quest.StatisticRequirement;
import org.braretec.questory.quest.StructureRequirement;
import org.braretec.questory.quest.TimeRequirement;
import org.braretec.questory.quest.WeatherRequirement;
import org.braretec.questory.quest.XpRequirement;

/**
 * Quest editor tab listing the quest's requirements, with buttons to add, edit, remove and reorder them.
 */
public class RequirementsTabPanel extends TabPanel {
    // Layout constants
    private static final int LINE_HEIGHT = 40;
    /**
     * Height in pixels of every action widget created by createButton. All of them sit on the same
     * row, 32 pixels above the panel's bottom edge.
     */
    private static final int BUTTON_HEIGHT = 20;
    private static final int PADDING = 12;

    // Requirement type id to default instance factory
    @FunctionalInterface
    private interface RequirementFactory extends Supplier<Requirement> {}

    /**
     * Map.ofEntries builds an immutable map and throws at class initialisation if two entries
     * share a key. A type id missing here makes createRequirement return null, so adding the same
     * id to the picker without an entry here silently adds nothing. Each lambda builds a fresh
     * object per call, so two requirements of the same type never share state. The checkmark and
     * command ids append the current millisecond time, so two of them added in different
     * milliseconds get distinct ids.
     */
    private static final Map<String, RequirementFactory> REQUIREMENT_FACTORIES = Map.ofEntries(
            Map.entry("item", (RequirementFactory) () -> new ItemRequirement("minecraft:dirt", 1)),
            Map.entry("kill", (RequirementFactory) () -> new EntityKillRequirement("minecraft:zombie", 10)),
            Map.entry("checkmark", (RequirementFactory) () -> new CheckmarkRequirement("check_" + System.currentTimeMillis(), "Click to complete")),
            Map.entry("location", (RequirementFactory) () -> new LocationRequirement(0, 64, 0, 10, "minecraft:overworld")),
            Map.entry("xp", (RequirementFactory) () -> new XpRequirement(100L, false)),
            Map.entry("advancement", (RequirementFactory) () -> new AdvancementRequirement("minecraft:story/mine_stone")),
            Map.entry("biome", (RequirementFactory) () -> new BiomeRequirement("minecraft:plains")),
            Map.entry("dimension", (RequirementFactory) () -> new DimensionRequirement("minecraft:the_nether")),
            Map.entry("crafting", (RequirementFactory) () -> new CraftingRequirement("minecraft:crafting_table", 1)),
            Map.entry("fluid", (RequirementFactory) () -> new FluidRequirement("minecraft:water", 1000L)),
            Map.entry("energy", (RequirementFactory) () -> new EnergyRequirement(10000L)),
            Map.entry("currency", (RequirementFactory) () -> new CurrencyRequirement("coins", 100L)),
            Map.entry("statistic", (RequirementFactory) () -> new StatisticRequirement("minecraft:walk_one_cm", 100000)),
            Map.entry("custom", (RequirementFactory) () -> new CustomRequirement("custom_task", "Complete custom task", 1L)),
            Map.entry("command", (RequirementFactory) () -> new CommandRequirement("cmd_" + System.currentTimeMillis(), "Triggered by command")),
            Map.entry("time", (RequirementFactory) () -> new TimeRequirement(0L, 12000L)),
            Map.entry("weather", (RequirementFactory) () -> new WeatherRequirement(WeatherRequirement.Mode.CLEAR)),
            Map.entry("structure", (RequirementFactory) () -> new StructureRequirement("minecraft:village")),
            Map.entry("stage", (RequirementFactory) () -> new StageRequirement("stage_name")),
            Map.entry("region", (RequirementFactory) () -> new RegionRequirement("minecraft:overworld", 0, 0, 0, 100, 100, 100)),
            Map.entry("observation", (RequirementFactory) () -> new ObservationRequirement("minecraft:cow", "entity", 100)),
            Map.entry("item_tag", (RequirementFactory) () -> new ItemTagRequirement("#minecraft:logs", 64)),
            Map.entry("generic_trigger", (RequirementFactory) () -> new GenericTriggerRequirement("minecraft:placed_block")),
            Map.entry("equip_item", (RequirementFactory) () -> new EquipItemRequirement())
    );

    // State
    private final List<Requirement> requirements = new ArrayList<>();
    /**
     * Index into requirements, or -1 for no selection. Remove and loadFromQuest reset it to -1,
     * and the move actions shift it so it follows the moved entry.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first drawn row. Scrolling only bounds it below zero; renderList clamps the
     * upper end on the next frame.
     */
    private int listScroll = 0;
    /**
     * Stored in the quest as the string "true" or "default", not as a boolean.
     */
    private boolean sequential = false;

    // Buttons
    private class_4185 addBtn;
    private class_4185 editBtn;
    private class_4185 removeBtn;
    private class_4185 moveUpBtn;
    private class_4185 moveDownBtn;
    private class_4185 sequentialBtn;

    /**
     * initWidgets runs after super so that x, y, w and h, set by the superclass, are already in
     * place when widget positions are computed.
     */
    public RequirementsTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    // ==================== Initialization ====================

    private void initWidgets() {
        // Lays the widgets out left to right with 4 pixel gaps: +Add at 0, Edit at 64, Remove at
        // 128 (70 wide, ending at 198), ↑ at 202 and ↓ at 236. The sequential toggle is anchored
        // 150 pixels from the right edge instead.
        int btnY = y + h - 32;
        addBtn = createButton("+ Add", btnY, x + PADDING, 60, this::openAddDialog);
        editBtn = createButton("Edit", btnY, x + PADDING + 64, 60, this::openEditDialog);
        removeBtn = createButton("Remove", btnY, x + PADDING + 128, 70, this::removeSelected);
        moveUpBtn = createButton("↑", btnY, x + PADDING + 202, 30, this::moveUp);
        moveDownBtn = createButton("↓", btnY, x + PADDING + 236, 30, this::moveDown);
        sequentialBtn = createButton("Sequential: No", btnY, x + w - 150, 140, this::toggleSequential);
    }

    /**
     * The parameter order is y before x, unlike the usual convention; callers pass the shared row
     * y first. The widget's press callback discards its argument and just runs the given action.
     */
    private class_4185 createButton(String label, int y, int x, int width, Runnable action) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> action.run())
                .method_46434(x, y, width, BUTTON_HEIGHT)
                .method_46431();
    }

    // ==================== Dialog Operations ====================

    private void toggleSequential() {
        // Flips the flag, relabels the toggle so it matches, and saves at once so the quest never
        // holds a stale value.
        sequential = !sequential;
        sequentialBtn.method_25355(class_2561.method_43470("Sequential: " + (sequential ? "Yes" : "No")));
        editor.saveCurrentTabToQuest();
    }

    /**
     * Replaces the current screen with the type picker. The callback receives the chosen type id
     * and always returns to the editor screen, whether or not a requirement was created.
     */
    private void openAddDialog() {
        getMinecraft().method_1507(new RequirementTypePickerScreen(editor, type -> {
            Requirement req = createRequirement(type);
            // A null result means the type id had no factory, so nothing is added or saved in that
            // case.
            if (req != null) {
                requirements.add(req);
                editor.saveCurrentTabToQuest();
            }
            getMinecraft().method_1507(editor);
        }));
    }

    /**
     * Returns a new default instance for the type id, or null when the id has no entry in
     * REQUIREMENT_FACTORIES.
     */
    private Requirement createRequirement(String type) {
        RequirementFactory factory = REQUIREMENT_FACTORIES.get(type);
        return factory != null ? factory.get() : null;
    }

    /**
     * Does nothing without a valid selection. Otherwise it opens the editor on the selected
     * requirement, and the callback writes the returned object back at selectedIndex as read when
     * the callback runs, then saves and returns to the editor.
     */
    private void openEditDialog() {
        if (!isValidSelection()) return;

        Requirement req = requirements.get(selectedIndex);
        getMinecraft().method_1507(new RequirementEditorScreen(editor, req, updated -> {
            requirements.set(selectedIndex, updated);
            editor.saveCurrentTabToQuest();
            getMinecraft().method_1507(editor);
        }));
    }

    /**
     * Removing shifts the following entries down by one. The selection is cleared instead of
     * moved, so no index can point past the shortened list.
     */
    private void removeSelected() {
        if (isValidSelection()) {
            requirements.remove(selectedIndex);
            selectedIndex = -1;
            editor.saveCurrentTabToQuest();
        }
    }

    /**
     * Swaps the selected entry with the one above and moves the selection along, so repeated
     * presses keep moving the same requirement. With index 0 or -1 nothing happens.
     */
    private void moveUp() {
        if (selectedIndex > 0) {
            swapRequirements(selectedIndex, selectedIndex - 1);
            selectedIndex--;
            editor.saveCurrentTabToQuest();
        }
    }

    private void moveDown() {
        // The upper bound is size minus one, so the last entry cannot move further down. For
        // example, with 3 entries only indices 0 and 1 pass.
        if (selectedIndex >= 0 && selectedIndex < requirements.size() - 1) {
            swapRequirements(selectedIndex, selectedIndex + 1);
            selectedIndex++;
            editor.saveCurrentTabToQuest();
        }
    }

    /**
     * Both indices must be in range; the callers' guards ensure this before calling.
     */
    private void swapRequirements(int idx1, int idx2) {
        Requirement temp = requirements.get(idx1);
        requirements.set(idx1, requirements.get(idx2));
        requirements.set(idx2, temp);
    }

    /**
     * True only when selectedIndex points at an existing entry. It is shared by the edit and
     * remove actions and by the per-frame widget state in renderButtons.
     */
    private boolean isValidSelection() {
        return selectedIndex >= 0 && selectedIndex < requirements.size();
    }

    // ==================== Data Synchronization ====================

    @Override
    public void loadFromQuest(Quest quest) {
        // Copies the quest's entries into the panel's own list. Later edits here change only this
        // list until saveToQuest runs, although the requirement objects themselves are the same
        // references.
        requirements.clear();
        requirements.addAll(quest.getRequirements());
        // Any value other than "true", including null, is read as not sequential.
        sequential = "true".equals(quest.getRequireSequentialTasks());
        sequentialBtn.method_25355(class_2561.method_43470("Sequential: " + (sequential ? "Yes" : "No")));
        // Selection and scroll are reset because the old indices refer to the previous quest's
        // list.
        selectedIndex = -1;
        listScroll = 0;
    }

    /**
     * Replaces the quest's list contents with the panel's list and writes the flag back as "true"
     * or "default".
     */
    @Override
    public void saveToQuest(Quest quest) {
        quest.getRequirements().clear();
        quest.getRequirements().addAll(requirements);
        quest.setRequireSequentialTasks(sequential ? "true" : "default");
    }

    // ==================== Rendering ====================

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The list area starts one PADDING in from the top-left and leaves 60 pixels at the bottom
        // for the widget row. The header takes the first 20 pixels of it, so rows start at y +
        // PADDING + 20 with height h - 80. handleListClick and mouseScrolled repeat that same
        // rectangle.
        final int listX = x + PADDING;
        final int listY = y + PADDING;
        final int listW = w - PADDING * 2;
        final int listH = h - 60;

        renderHeader(g, listX, listY);
        // The header comes first and the widgets last, so the widgets are drawn over anything the
        // list draws.
        renderList(g, listX, listY + 20, listW, listH - 20, mouseX, mouseY);
        renderButtons(g, mouseX, mouseY, partialTick);
    }

    private void renderHeader(class_332 g, int x, int y) {
        g.method_25303(getFont(), "§lRequirements (" + requirements.size() + ")", x, y, 0xFFFFFFAA);
    }

    private void renderList(class_332 g, int listX, int listY, int listW, int listH, int mouseX, int mouseY) {
        // Draw background
        g.method_25294(listX, listY, listX + listW, listY + listH, 0xD0202020);
        // method_44379 receives the same rectangle as the background fill. It is paired with
        // method_44380 after the row loop, so both calls must stay together around the rows.
        g.method_44379(listX, listY, listX + listW, listY + listH);

        final int itemHeight = LINE_HEIGHT;
        // The number of whole 40-pixel rows that fit, never below 1. For example, a list height of
        // 140 gives 3 visible rows.
        final int maxVisible = Math.max(1, listH / itemHeight);
        // Clamping here also repairs any over-scroll left by mouseScrolled, which bounds only the
        // lower end.
        listScroll = clampScroll(listScroll, requirements.size(), maxVisible);

        // This draws at most maxVisible rows, and fewer near the end. For example, with 7 entries,
        // 3 visible rows and a scroll of 4, rows 4 to 6 are drawn. With an empty list the bound is
        // 0 and no row is drawn.
        for (int i = 0; i < Math.min(maxVisible, requirements.size() - listScroll); i++) {
            renderRequirementLine(g, listX, listY, listW, i, mouseX, mouseY);
        }

        g.method_44380();
    }

    private void renderRequirementLine(class_332 g, int listX, int listY, int listW, int offset, int mouseX, int mouseY) {
        // offset is the visible row number, and adding listScroll turns it into the list index.
        final int index = listScroll + offset;
        Requirement req = requirements.get(index);
        // Rows start 4 pixels below the list top and are LINE_HEIGHT apart. handleListClick
        // subtracts the same 4 when mapping a click to a row.
        int itemY = listY + 4 + offset * LINE_HEIGHT;

        boolean selected = (index == selectedIndex);
        // The hover test spans the full row height, while the highlight drawn below stops 2 pixels
        // short, which leaves a gap between rows.
        boolean hover = isHovering(mouseX, mouseY, listX, itemY, listW, LINE_HEIGHT);

        // Draw background highlight
        if (selected) {
            // The selected colour takes precedence over hover, so a hovered selected row keeps the
            // selection colour.
            g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + LINE_HEIGHT - 2, 0xFF3A5A7A);
        } else if (hover) {
            g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + LINE_HEIGHT - 2, 0xFF2A2A2A);
        }

        // Draw requirement information
        String typeLabel = "[" + req.getType().toUpperCase() + "]";
        String summary = RequirementFormatter.getSummary(req);
        // The shown number is one-based, so index 0 appears as "1.". The summary line sits 4
        // pixels into the row and the details line at 18.
        g.method_25303(getFont(), (index + 1) + ". " + typeLabel + " " + summary, listX + 8, itemY + 4, 0xFFFFFFFF);

        String details = RequirementFormatter.getDetails(req);
        g.method_25303(getFont(), "  └─ " + details, listX + 12, itemY + 18, 0xFFCCCCCC);
    }

    /**
     * The right edge is inclusive and the bottom edge exclusive, so the last row of pixels of one
     * row never counts as the next row.
     */
    private boolean isHovering(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width &&
                mouseY >= y && mouseY < y + height;
    }

    /**
     * Keeps scroll within 0 to totalItems minus maxVisible. For example, 7 items with 3 visible
     * gives a maximum of 4, so 10 becomes 4. When all items fit, the maximum is 0.
     */
    private int clampScroll(int scroll, int totalItems, int maxVisible) {
        return Math.max(0, Math.min(scroll, Math.max(0, totalItems - maxVisible)));
    }

    private void renderButtons(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Render add button (always enabled)
        addBtn.method_25394(g, mouseX, mouseY, partialTick);

        // Render other buttons with state
        editBtn.field_22763 = isValidSelection();
        editBtn.method_25394(g, mouseX, mouseY, partialTick);

        removeBtn.field_22763 = isValidSelection();
        removeBtn.method_25394(g, mouseX, mouseY, partialTick);

        // These per-frame conditions match the guards in moveUp and moveDown, so the state shown
        // for each widget agrees with whether its action would do anything.
        moveUpBtn.field_22763 = selectedIndex > 0;
        moveUpBtn.method_25394(g, mouseX, mouseY, partialTick);

        moveDownBtn.field_22763 = selectedIndex >= 0 && selectedIndex < requirements.size() - 1;
        moveDownBtn.method_25394(g, mouseX, mouseY, partialTick);

        sequentialBtn.method_25394(g, mouseX, mouseY, partialTick);
    }

    // ==================== Event Handling ====================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets are tested before the list, so a click on a widget never changes the selection.
        // The first widget that accepts the click ends the handling.
        if (addBtn.method_25402(mouseX, mouseY, button)) return true;
        if (editBtn.method_25402(mouseX, mouseY, button)) return true;
        if (removeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveUpBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveDownBtn.method_25402(mouseX, mouseY, button)) return true;
        if (sequentialBtn.method_25402(mouseX, mouseY, button)) return true;

        // Handle list clicks
        return handleListClick(mouseX, mouseY) || super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Maps a click inside the list rectangle to a row using the same top offset and row height as
     * the rendering.
     */
    private boolean handleListClick(double mouseX, double mouseY) {
        final int listX = x + PADDING;
        final int listY = y + PADDING + 20;
        final int listW = w - PADDING * 2;
        final int listH = h - 80;

        // The right edge is inclusive and the bottom edge exclusive, matching isHovering.
        if (mouseX >= listX && mouseX <= listX + listW &&
                mouseY >= listY && mouseY < listY + listH) {
            // For example, with listScroll 2 and a click 50 pixels below listY, (50 - 4) / 40 = 1,
            // so index 3 is selected. A click past the last entry leaves the selection unchanged.
            int index = listScroll + ((int) mouseY - listY - 4) / LINE_HEIGHT;
            if (index >= 0 && index < requirements.size()) {
                selectedIndex = index;
            }
            // Any click inside the list is consumed, even on empty space, so super.mouseClicked
            // only sees clicks outside it.
            return true;
        }
        return false;
    }

    /**
     * Scrolls one row per wheel event in the direction of delta's sign, and only while the pointer
     * is over the list. Large deltas do not skip more rows.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        final int listX = x + PADDING;
        final int listY = y + PADDING + 20;
        final int listW = w - PADDING * 2;
        final int listH = h - 80;

        if (mouseX >= listX && mouseX <= listX + listW &&
                mouseY >= listY && mouseY < listY + listH) {
            // Only the lower bound is applied here. Scrolling past the end is pulled back by
            // clampScroll in the next renderList call.
            listScroll = (int) Math.max(0, listScroll - Math.signum(delta));
            return true;
        }
        return false;
    }

    // ==================== Requirement Formatting ====================

    /**
     * Helper class for formatting requirement information consistently.
     */
    private static class RequirementFormatter {
        /**
         * Builds the first line of a row, picking the text by the first instanceof test that
         * matches. Item and crafting summaries include the resolved item name; the other summaries
         * are fixed phrases.
         */
        static String getSummary(Requirement req) {
            if (req instanceof ItemRequirement ir) {
                return "Collect " + ir.getCount() + " " + Requirement.resolveItemName(ir.getItem(), ir.getNbt());
            } else if (req instanceof EntityKillRequirement kr) {
                return "Kill " + kr.getCount() + " " + kr.getEntity();
            } else if (req instanceof LocationRequirement) {
                return "Reach location";
            } else if (req instanceof XpRequirement xr) {
                return "Collect " + xr.getAmount() + " " + (xr.isLevels() ? "levels" : "XP");
            } else if (req instanceof AdvancementRequirement) {
                return "Complete advancement";
            } else if (req instanceof BiomeRequirement) {
                return "Visit biome";
            } else if (req instanceof DimensionRequirement) {
                return "Enter dimension";
            } else if (req instanceof CraftingRequirement cr) {
                return "Craft " + cr.getCount() + " " + Requirement.resolveItemName(cr.getItem());
            } else if (req instanceof ObservationRequirement) {
                return getObservationSummary((ObservationRequirement) req);
            } else if (req instanceof StructureRequirement) {
                return "Find structure";
            } else if (req instanceof RegionRequirement) {
                return "Enter region";
            } else if (req instanceof ItemTagRequirement) {
                return "Collect items by tag";
            } else if (req instanceof WeatherRequirement) {
                return "Weather state";
            } else if (req instanceof TimeRequirement) {
                return "Time window";
            } else if (req instanceof CommandRequirement) {
                return "Triggered by command";
            } else if (req instanceof CustomRequirement) {
                return "Custom task";
            } else if (req instanceof StatisticRequirement) {
                return "Statistic";
            } else if (req instanceof EnergyRequirement) {
                return "Energy";
            } else if (req instanceof FluidRequirement) {
                return "Fluid";
            } else if (req instanceof CurrencyRequirement) {
                return "Currency";
            } else if (req instanceof GenericTriggerRequirement) {
                return "Generic Trigger";
            } else if (req instanceof EquipItemRequirement) {
                return "Equip Items";
            }
            // Fallback for any requirement type not tested above, so new types still show a line.
            return req.getType() + " requirement";
        }

        /**
         * The observe type is compared case-insensitively here, while formatObservation shows it
         * as stored. Unknown types fall back to "Observation".
         */
        private static String getObservationSummary(ObservationRequirement or) {
            return switch (or.getObserveType().toLowerCase()) {
                case "entity" -> "Observe entity";
                case "block" -> "Observe block";
                case "item_hand" -> "Observe item in hand";
                case "item_entity" -> "Observe dropped item";
                default -> "Observation";
            };
        }

        /**
         * Builds the second line of a row with the fields of the matched type. Most types go
         * through a private helper, and a few single-field types are written inline.
         */
        static String getDetails(Requirement req) {
            if (req instanceof ItemRequirement) {
                return formatItem((ItemRequirement) req);
            } else if (req instanceof EntityKillRequirement) {
                return formatEntityKill((EntityKillRequirement) req);
            } else if (req instanceof LocationRequirement) {
                return formatLocation((LocationRequirement) req);
            } else if (req instanceof XpRequirement) {
                return formatXp((XpRequirement) req);
            } else if (req instanceof AdvancementRequirement ar) {
                return "Advancement: " + ar.getAdvancement();
            } else if (req instanceof BiomeRequirement) {
                return formatBiome((BiomeRequirement) req);
            } else if (req instanceof DimensionRequirement dr) {
                return "Dimension: " + dr.getDimensionId();
            } else if (req instanceof CraftingRequirement) {
                return formatCrafting((CraftingRequirement) req);
            } else if (req instanceof ObservationRequirement) {
                return formatObservation((ObservationRequirement) req);
            } else if (req instanceof StructureRequirement sr) {
                return "Structure: " + sr.getStructureId();
            } else if (req instanceof RegionRequirement) {
                return formatRegion((RegionRequirement) req);
            } else if (req instanceof ItemTagRequirement) {
                return formatItemTag((ItemTagRequirement) req);
            } else if (req instanceof WeatherRequirement wr) {
                return "Mode: " + wr.getMode();
            } else if (req instanceof TimeRequirement) {
                return formatTime((TimeRequirement) req);
            } else if (req instanceof CommandRequirement) {
                return formatCommand((CommandRequirement) req);
            } else if (req instanceof CustomRequirement) {
                return formatCustom((CustomRequirement) req);
            } else if (req instanceof StatisticRequirement) {
                return formatStatistic((StatisticRequirement) req);
            } else if (req instanceof EnergyRequirement er) {
                return "Amount: " + er.getAmount() + " FE";
            } else if (req instanceof FluidRequirement) {
                return formatFluid((FluidRequirement) req);
            } else if (req instanceof CurrencyRequirement) {
                return formatCurrency((CurrencyRequirement) req);
            } else if (req instanceof GenericTriggerRequirement) {
                return formatGenericTrigger((GenericTriggerRequirement) req);
            } else if (req instanceof EquipItemRequirement) {
                return formatEquipItem((EquipItemRequirement) req);
            }
            // Fallback for types not tested above, showing only the type id.
            return "Type: " + req.getType();
        }

        /**
         * Uses the NBT-aware resolved name, unlike formatCrafting, which shows the raw item id.
         */
        private static String formatItem(ItemRequirement ir) {
            return String.format("Item: %s | Count: %d | Consume: %s",
                    Requirement.resolveItemName(ir.getItem(), ir.getNbt()),
                    ir.getCount(),
                    ir.shouldConsume() ? "Yes" : "No"
            );
        }

        private static String formatEntityKill(EntityKillRequirement kr) {
            return String.format("Entity: %s | Count: %d", kr.getEntity(), kr.getCount());
        }

        private static String formatLocation(LocationRequirement lr) {
            return String.format("X: %d, Y: %d, Z: %d | Range: %d | Dim: %s",
                    lr.getX(), lr.getY(), lr.getZ(), lr.getRange(), lr.getDimension()
            );
        }

        private static String formatXp(XpRequirement xr) {
            return String.format("Amount: %d | Type: %s",
                    xr.getAmount(), xr.isLevels() ? "Levels" : "Points"
            );
        }

        private static String formatBiome(BiomeRequirement br) {
            return "Biome: " + br.getBiomeId() + (br.isTag() ? " (tag)" : "");
        }

        private static String formatCrafting(CraftingRequirement cr) {
            return String.format("Item: %s | Count: %d", cr.getItem(), cr.getCount());
        }

        private static String formatObservation(ObservationRequirement or) {
            return String.format("Type: %s | Target: %s | Timer: %d ticks",
                    or.getObserveType(), or.getTargetId(), or.getTimer()
            );
        }

        private static String formatRegion(RegionRequirement rr) {
            return String.format("Dim: %s | [%d,%d,%d]-[%d,%d,%d]",
                    rr.getDimension(),
                    rr.getMinX(), rr.getMinY(), rr.getMinZ(),
                    rr.getMaxX(), rr.getMaxY(), rr.getMaxZ()
            );
        }

        /**
         * Prepends "#" to whatever getTag returns.
         */
        private static String formatItemTag(ItemTagRequirement tr) {
            return String.format("Tag: #%s | Count: %d | Consume: %s",
                    tr.getTag(),
                    tr.getCount(),
                    tr.shouldConsume() ? "Yes" : "No"
            );
        }

        private static String formatTime(TimeRequirement tr) {
            return String.format("Start: %d | End: %d", tr.getStart(), tr.getEnd());
        }

        private static String formatCommand(CommandRequirement cr) {
            return String.format("ID: %s | %s", cr.getRequirementId(), cr.getDescription());
        }

        private static String formatCustom(CustomRequirement cu) {
            return String.format("Task: %s | Max: %d", cu.getTaskId(), cu.getMaxProgress());
        }

        private static String formatStatistic(StatisticRequirement sr) {
            return String.format("Stat: %s | Target: %d", sr.getStatistic(), sr.getTargetValue());
        }

        private static String formatFluid(FluidRequirement fr) {
            return String.format("Fluid: %s | Amount: %d mB", fr.getFluidId(), fr.getAmount());
        }

        private static String formatCurrency(CurrencyRequirement cr) {
            return String.format("Currency: %s | Amount: %d", cr.getCurrencyId(), cr.getAmount());
        }

        private static String formatGenericTrigger(GenericTriggerRequirement gtr) {
            return String.format("Trigger: %s", gtr.getTriggerId());
        }

        /**
         * A single entry is spelled out with its item and slot. Any other count, including 0, is
         * shown only as a number of pieces.
         */
        private static String formatEquipItem(EquipItemRequirement eir) {
            int count = eir.getEntries().size();
            if (count == 1) {
                EquipItemRequirement.EquipmentEntry entry = eir.getEntries().get(0);
                return String.format("Equip %s in %s", entry.getItemId(), entry.getSlotName());
            }
            return String.format("Equip %d pieces of gear", count);
        }
    }
}
