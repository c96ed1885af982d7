/*
 * Builds an editing panel for one quest requirement: widgets are laid out according to the
 * requirement's runtime type, and on Save their contents are turned back into a requirement handed
 * to the onSave callback. method_25426 runs on every build and rebuild. It empties `fields`, calls
 * the per-type init method, then adds Save and Cancel, so the order of createField calls fixes the
 * index that buildUpdatedRequirement later reads through getFieldValue, parseInt and parseLong.
 * Button choices live in screen fields such as toggleState, tempCycleValue, the two item flags and
 * customNameValue. The equipment and trigger-condition editors keep their rows in lists that
 * outlive a rebuild, so scrolling, adding, removing and switching modes can redraw the layout
 * without losing typed text. method_25394 draws the panel, the title and the per-type labels, then
 * the widgets on top.
 */
package org.braretec.questory.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.manager.TriggerListenerManager;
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
import org.braretec.questory.quest.RegionRequirement;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.StageRequirement;
import org.braretec.questory.quest.StatisticRequirement;
import org.braretec.questory.quest.StructureRequirement;
import org.braretec.questory.quest.TimeRequirement;
import org.braretec.questory.quest.WeatherRequirement;
import org.braretec.questory.quest.XpRequirement;

/**
 * The requirement passed in supplies the starting values; on Save some types write back into that
 * same object while others are rebuilt as a new instance.
 */
public class RequirementEditorScreen extends class_437 {
    /**
     * The panel is 500 by 250 pixels and centred; rows step by FIELD_SPACING (24) with widgets
     * FIELD_HEIGHT (18) tall, leaving a 6-pixel gap between rows.
     */
    private static final int PANEL_WIDTH = 500;
    private static final int PANEL_HEIGHT = 250;
    private static final int FIELD_HEIGHT = 18;
    private static final int FIELD_SPACING = 24;
    private static final int LABEL_OFFSET = 12;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Screen shown again by Cancel.
     */
    private final class_437 parent;
    /**
     * Its runtime type selects the widgets in initFieldsForRequirement, the save branch in
     * buildUpdatedRequirement and the labels in renderLabels, each through its own instanceof
     * chain.
     */
    private final Requirement requirement;
    /**
     * Receives the rebuilt requirement from save; it is not called on Cancel or when a numeric
     * field fails to parse.
     */
    private final Consumer<Requirement> onSave;
    /**
     * Text fields from createField in creation order, so index 0 is the first field the active
     * type created; equipment rows and condition rows are kept in their own lists, not here.
     */
    private final List<class_342> fields = new ArrayList<>();
    private class_4185 saveBtn;
    private class_4185 cancelBtn;

    /**
     * Holds whichever toggle or cycle button the type created; the saved value is read from
     * toggleState or tempCycleValue, not from this button.
     */
    private class_4185 toggleBtn;
    /**
     * One shared flag flipped by every button from createToggleButton; each type creates at most
     * one such button, so the flag always belongs to that button.
     */
    private boolean toggleState = false;
    /**
     * Last value picked on a cycle button; Observation and Weather seed it when built, while for
     * Item it stays null until the Match button is clicked.
     */
    private String tempCycleValue = null;

    /**
     * Item flags set by the Crafting and Screen Only buttons and copied into the new
     * ItemRequirement on save.
     */
    private boolean onlyFromCraftingState = false;
    private boolean taskScreenOnlyState = false;
    /**
     * Match setting loaded from the ItemRequirement; save uses it only when the Match button was
     * never clicked and tempCycleValue is still null.
     */
    private String matchComponentsValue = "none";
    /**
     * Kept in step with the entity name filter field by a listener; an empty value means save sets
     * no custom name.
     */
    private String customNameValue = "";

    private String hoveredTooltip = null;
    private int tooltipX = 0;
    private int tooltipY = 0;

    /**
     * Only stores its arguments and the title; for a type string "item" the title reads "Edit ITEM
     * Requirement". All widgets are created later in method_25426.
     */
    public RequirementEditorScreen(class_437 parent, Requirement requirement, Consumer<Requirement> onSave) {
        super(class_2561.method_43470("Edit " + requirement.getType().toUpperCase() + " Requirement"));
        this.parent = parent;
        this.requirement = requirement;
        this.onSave = onSave;
    }

    /**
     * Runs on each build of the screen; the callbacks that call method_25423 rely on it running
     * again so the per-type init methods lay the widgets out anew from the state held in this
     * screen's fields.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Indexes must restart at 0 on every build; without this a rebuild would append a second
        // set and getFieldValue(0) would read a widget from the previous layout.
        this.fields.clear();

        // Example: a screen 854 wide and 480 high gives panelX 177 and startY 155 (115 plus 40),
        // the same row where renderLabels draws the first label.
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int startY = (this.field_22790 - PANEL_HEIGHT) / 2 + 40;

        initFieldsForRequirement(panelX, startY);
        // Save and Cancel do not go through createField, so they take no index in fields.
        initControlButtons(panelX);
    }

    /**
     * Takes the first matching branch; a type not listed here gets no fields at all, only Save and
     * Cancel, and buildUpdatedRequirement then returns it unchanged.
     */
    private void initFieldsForRequirement(int x, int y) {
        if (requirement instanceof ItemRequirement ir) {
            initItemRequirement(ir, x, y);
        } else if (requirement instanceof EntityKillRequirement kr) {
            initEntityKillRequirement(kr, x, y);
        } else if (requirement instanceof LocationRequirement lr) {
            initLocationRequirement(lr, x, y);
        } else if (requirement instanceof XpRequirement xr) {
            initXpRequirement(xr, x, y);
        } else if (requirement instanceof CraftingRequirement cr) {
            initCraftingRequirement(cr, x, y);
        } else if (requirement instanceof StageRequirement sr) {
            initStageRequirement(sr, x, y);
        } else if (requirement instanceof ObservationRequirement or) {
            initObservationRequirement(or, x, y);
        } else if (requirement instanceof StructureRequirement sr2) {
            initStructureRequirement(sr2, x, y);
        } else if (requirement instanceof RegionRequirement rr) {
            initRegionRequirement(rr, x, y);
        } else if (requirement instanceof ItemTagRequirement tr) {
            initItemTagRequirement(tr, x, y);
        } else if (requirement instanceof AdvancementRequirement ar) {
            initAdvancementRequirement(ar, x, y);
        } else if (requirement instanceof BiomeRequirement br) {
            initBiomeRequirement(br, x, y);
        } else if (requirement instanceof DimensionRequirement dr) {
            initDimensionRequirement(dr, x, y);
        } else if (requirement instanceof WeatherRequirement wr) {
            initWeatherRequirement(wr, x, y);
        } else if (requirement instanceof TimeRequirement tr2) {
            initTimeRequirement(tr2, x, y);
        } else if (requirement instanceof CommandRequirement cr2) {
            initCommandRequirement(cr2, x, y);
        } else if (requirement instanceof CheckmarkRequirement ckr) {
            initCheckmarkRequirement(ckr, x, y);
        } else if (requirement instanceof CustomRequirement cur) {
            initCustomRequirement(cur, x, y);
        } else if (requirement instanceof StatisticRequirement statr) {
            initStatisticRequirement(statr, x, y);
        } else if (requirement instanceof EnergyRequirement er) {
            initEnergyRequirement(er, x, y);
        } else if (requirement instanceof FluidRequirement fr) {
            initFluidRequirement(fr, x, y);
        } else if (requirement instanceof CurrencyRequirement cr3) {
            initCurrencyRequirement(cr3, x, y);
        } else if (requirement instanceof GenericTriggerRequirement gtr) {
            initGenericTriggerRequirement(gtr, x, y);
        } else if (requirement instanceof EquipItemRequirement eir) {
            initEquipItemRequirement(eir, x, y);
        }
    }

    /**
     * Creates an 18-pixel-high text field, fills it with initialValue, uses hint both as its
     * message and as the placeholder from method_47404, lifts its length limit to 500 with
     * method_1880, registers it with the screen and appends it to fields, so each call's position
     * in the sequence becomes its index.
     */
    private class_342 createField(int x, int y, int width, String initialValue, String hint) {
        class_342 field = new class_342(this.field_22793, x, y, width, FIELD_HEIGHT, class_2561.method_43470(hint));
        field.method_1852(initialValue);
        field.method_47404(class_2561.method_43470(hint));
        field.method_1880(500);
        this.method_37063(field);
        fields.add(field);
        return field;
    }

    /**
     * Field 0 is the item id and field 1 the count; the four buttons keep their state in
     * toggleState, onlyFromCraftingState, taskScreenOnlyState and tempCycleValue, arranged two per
     * row on the third (y+48) and fourth (y+72) rows.
     */
    private void initItemRequirement(ItemRequirement ir, int x, int y) {
        createField(x + 100, y, 380, ir.getItem(), "minecraft:item_id");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(ir.getCount()), "Amount");

        // Consume starts from the loaded value and sits at x+100 on the third row, beside the
        // Crafting button at x+230.
        toggleState = ir.shouldConsume();
        toggleBtn = createToggleButton("Consume", toggleState, x + 100, y + FIELD_SPACING * 2);

        onlyFromCraftingState = ir.isOnlyFromCrafting();
        // Each click flips onlyFromCraftingState and relabels the button between "Crafting: Yes"
        // and "Crafting: No"; the flag is only read again on save.
        class_4185 craftingBtn = class_4185.method_46430(
                        class_2561.method_43470("Crafting: " + (onlyFromCraftingState ? "Yes" : "No")),
                        b -> {
                            onlyFromCraftingState = !onlyFromCraftingState;
                            b.method_25355(class_2561.method_43470("Crafting: " + (onlyFromCraftingState ? "Yes" : "No")));
                        })
                .method_46434(x + 230, y + FIELD_SPACING * 2, 120, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(craftingBtn);

        taskScreenOnlyState = ir.isTaskScreenOnly();
        // Same pattern as Crafting, one row lower, for taskScreenOnlyState.
        class_4185 screenOnlyBtn = class_4185.method_46430(
                        class_2561.method_43470("Screen Only: " + (taskScreenOnlyState ? "Yes" : "No")),
                        b -> {
                            taskScreenOnlyState = !taskScreenOnlyState;
                            b.method_25355(class_2561.method_43470("Screen Only: " + (taskScreenOnlyState ? "Yes" : "No")));
                        })
                .method_46434(x + 100, y + FIELD_SPACING * 3, 120, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(screenOnlyBtn);

        // The cycle starts at the loaded value, or at "none" when that value is not one of the
        // three options; for example "strict" advances to "none" on one click, and each click
        // writes tempCycleValue, which save prefers over this field.
        matchComponentsValue = ir.getMatchComponents();
        createCycleButton("Match", matchComponentsValue, new String[]{"none", "fuzzy", "strict"},
                x + 230, y + FIELD_SPACING * 3);
    }

    /**
     * Field 0 is the entity id or tag, field 1 the count and field 2 the name filter; a null
     * loaded name is shown as empty.
     */
    private void initEntityKillRequirement(EntityKillRequirement kr, int x, int y) {
        createField(x + 100, y, 380, kr.getEntity(), "minecraft:entity_id or #tag");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(kr.getCount()),
                "Amount to kill");

        customNameValue = kr.getCustomName() != null ? kr.getCustomName() : "";
        class_342 nameField = createField(x + 100, y + FIELD_SPACING * 2, 200, customNameValue,
                "Custom name filter (optional)");
        // Save reads the filter through customNameValue rather than by index, so this listener is
        // what carries the typed text into the result.
        nameField.method_1863(val -> customNameValue = val);
    }

    /**
     * Four int fields in index order X, Y, Z, radius; X, Y and Z share one row at columns x+100,
     * x+210 and x+320.
     */
    private void initLocationRequirement(LocationRequirement lr, int x, int y) {
        createField(x + 100, y, 100, String.valueOf(lr.getX()), "X");
        createField(x + 210, y, 100, String.valueOf(lr.getY()), "Y");
        createField(x + 320, y, 100, String.valueOf(lr.getZ()), "Z");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(lr.getRange()), "Radius");
    }

    /**
     * Field 0 is parsed as a long on save; the toggle reads "Type: Levels" when toggleState is
     * true and "Type: Points" when false.
     */
    private void initXpRequirement(XpRequirement xr, int x, int y) {
        createField(x + 100, y, 150, String.valueOf(xr.getAmount()), "XP amount");

        toggleState = xr.isLevels();
        toggleBtn = createToggleButton("Type", toggleState, "Levels", "Points", x + 260, y);
    }

    /**
     * Field 0 is the item id and field 1 the count; save always builds a new CraftingRequirement
     * from them.
     */
    private void initCraftingRequirement(CraftingRequirement cr, int x, int y) {
        createField(x + 100, y, 380, cr.getItem(), "minecraft:item_id");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(cr.getCount()), "Amount to craft");
    }

    /**
     * One field, written back into the existing StageRequirement on save.
     */
    private void initStageRequirement(StageRequirement sr, int x, int y) {
        createField(x + 100, y, 380, sr.getStage(), "stage_name");
    }

    /**
     * Field 0 is the target id and field 1 the timer in ticks, parsed as an int; the Type cycle
     * sits to the right of the timer field.
     */
    private void initObservationRequirement(ObservationRequirement or, int x, int y) {
        createField(x + 100, y, 380, or.getTargetId(), "minecraft:entity_id | minecraft:block_id | minecraft:item_id");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(or.getTimer()), "Ticks");

        tempCycleValue = or.getObserveType();
        // A null or blank type starts as "entity"; seeding tempCycleValue here means an unclicked
        // button still saves the shown value.
        if (tempCycleValue == null || tempCycleValue.isBlank()) tempCycleValue = "entity";
        toggleBtn = createCycleButton("Type", tempCycleValue,
                new String[]{"entity", "block", "item_hand", "item_entity"},
                x + 210, y + FIELD_SPACING);
    }

    /**
     * One field, written back into the existing StructureRequirement on save.
     */
    private void initStructureRequirement(StructureRequirement sr, int x, int y) {
        createField(x + 100, y, 380, sr.getStructureId(), "minecraft:structure_id or #namespace:tag");
    }

    /**
     * Seven fields: dimension at index 0, then x1, y1, z1 at 1 to 3 and x2, y2, z2 at 4 to 6,
     * which is the argument order of the RegionRequirement constructor on save; the 60-wide
     * columns start 64 pixels apart.
     */
    private void initRegionRequirement(RegionRequirement rr, int x, int y) {
        createField(x + 100, y, 200, rr.getDimension(), "minecraft:overworld");
        createField(x + 100, y + FIELD_SPACING, 60, String.valueOf(rr.getMinX()), "x1");
        createField(x + 164, y + FIELD_SPACING, 60, String.valueOf(rr.getMinY()), "y1");
        createField(x + 228, y + FIELD_SPACING, 60, String.valueOf(rr.getMinZ()), "z1");
        createField(x + 100, y + FIELD_SPACING * 2, 60, String.valueOf(rr.getMaxX()), "x2");
        createField(x + 164, y + FIELD_SPACING * 2, 60, String.valueOf(rr.getMaxY()), "y2");
        createField(x + 228, y + FIELD_SPACING * 2, 60, String.valueOf(rr.getMaxZ()), "z2");
    }

    private void initItemTagRequirement(ItemTagRequirement tr, int x, int y) {
        // The tag is shown with a leading "#", so "minecraft:logs" appears as "#minecraft:logs",
        // and the field text, "#" included, is what save passes to the new ItemTagRequirement.
        createField(x + 100, y, 380, "#" + tr.getTag(), "#namespace:path");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(tr.getCount()), "Amount");

        toggleState = tr.shouldConsume();
        toggleBtn = createToggleButton("Consume", toggleState, x + 100, y + FIELD_SPACING * 2);
    }

    /**
     * One field; save builds a new AdvancementRequirement from it.
     */
    private void initAdvancementRequirement(AdvancementRequirement ar, int x, int y) {
        createField(x + 100, y, 380, ar.getAdvancement(), "minecraft:story/mine_stone");
    }

    /**
     * One field, written back into the existing BiomeRequirement on save.
     */
    private void initBiomeRequirement(BiomeRequirement br, int x, int y) {
        createField(x + 100, y, 380, br.getBiomeId(), "minecraft:plains or #namespace:tag");
    }

    /**
     * One field, written back into the existing DimensionRequirement on save.
     */
    private void initDimensionRequirement(DimensionRequirement dr, int x, int y) {
        createField(x + 100, y, 380, dr.getDimensionId(), "minecraft:the_nether");
    }

    private void initWeatherRequirement(WeatherRequirement wr, int x, int y) {
        // The option strings must match the WeatherRequirement.Mode constant names exactly,
        // because save passes the chosen text to Mode.valueOf, which is case-sensitive.
        String[] modes = {"CLEAR", "RAIN", "THUNDER"};
        String initial = wr.getMode().name();
        // Seeding tempCycleValue with the loaded mode lets an unclicked button save that mode
        // rather than the "CLEAR" fallback.
        tempCycleValue = initial;
        toggleBtn = createCycleButton("Mode", initial, modes, x + 100, y);
    }

    /**
     * Start and end are parsed as longs on save; the hint shows 0..23999 but nothing here checks
     * the range.
     */
    private void initTimeRequirement(TimeRequirement tr, int x, int y) {
        createField(x + 100, y, 100, String.valueOf(tr.getStart()), "0..23999");
        createField(x + 210, y, 100, String.valueOf(tr.getEnd()), "0..23999");
    }

    /**
     * Field 0 is the id and field 1 the description, both saved as trimmed text in a new
     * CommandRequirement.
     */
    private void initCommandRequirement(CommandRequirement cr, int x, int y) {
        createField(x + 100, y, 260, cr.getRequirementId(), "unique_id");
        createField(x + 100, y + FIELD_SPACING, 380, cr.getDescription(), "Shown in UI");
    }

    /**
     * Same two-field layout as the command editor, saved into a new CheckmarkRequirement.
     */
    private void initCheckmarkRequirement(CheckmarkRequirement ckr, int x, int y) {
        createField(x + 100, y, 260, ckr.getRequirementId(), "unique_id");
        createField(x + 100, y + FIELD_SPACING, 380, ckr.getDescription(), "Shown in UI");
    }

    /**
     * Returns true only for text that begins with "{" or "[" and parses as a JSON object or array;
     * the prefix test skips the parse for plain values. For example "{\"type\":\"x\"}" is true,
     * "[1,2" is false, and " {}" is false because of its leading space.
     */
    private boolean isJsonContainer(String text) {
        if (!text.startsWith("{") && !text.startsWith("[")) return false;
        try {
            JsonElement el = JsonParser.parseString(text);
            return el.isJsonObject() || el.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Field 0 is the task key, field 1 the description and field 2 the maximum progress, parsed as
     * a long on save.
     */
    private void initCustomRequirement(CustomRequirement cur, int x, int y) {
        createField(x + 100, y, 260, cur.getTaskId(), "task_key");
        // A missing description is shown as an empty field.
        createField(x + 100, y + FIELD_SPACING, 380, cur.getDescription() != null ? cur.getDescription() : "", "Description");
        createField(x + 100, y + FIELD_SPACING * 2, 100, String.valueOf(cur.getMaxProgress()), "Max progress");
    }

    /**
     * Field 0 is the statistic id and field 1 the target, parsed as an int on save.
     */
    private void initStatisticRequirement(StatisticRequirement sr, int x, int y) {
        createField(x + 100, y, 380, sr.getStatistic(), "minecraft:walk_one_cm");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(sr.getTargetValue()), "Target value");
    }

    /**
     * One field parsed as a long on save.
     */
    private void initEnergyRequirement(EnergyRequirement er, int x, int y) {
        createField(x + 100, y, 150, String.valueOf(er.getAmount()), "FE");
    }

    /**
     * Field 0 is the fluid id, field 1 the amount as a long and field 2 the NBT text; save leaves
     * NBT unset when that text is blank or when class_2522.method_10718 throws on it.
     */
    private void initFluidRequirement(FluidRequirement fr, int x, int y) {
        createField(x + 100, y, 280, fr.getFluidId(), "minecraft:water");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(fr.getAmount()), "1000 = 1 bucket");
        createField(x + 100, y + FIELD_SPACING * 2, 380, fr.getNbt() != null ? fr.getNbt().toString() : "", "NBT (optional)");
    }

    /**
     * Field 0 is the currency id and field 1 the amount, parsed as a long on save.
     */
    private void initCurrencyRequirement(CurrencyRequirement cr, int x, int y) {
        createField(x + 100, y, 200, cr.getCurrencyId(), "coins");
        createField(x + 100, y + FIELD_SPACING, 100, String.valueOf(cr.getAmount()), "Amount");
    }

    // Equipment tracking
    private final List<EquipmentSlotEntry> equipmentEntries = new ArrayList<>();
    /**
     * Rebuilt on every build and placed below the visible rows.
     */
    private class_4185 addEquipmentBtn;
    /**
     * Scroll position as a fraction from 0 to 1 of the entries that do not fit;
     * initEquipItemRequirement turns it into the index of the first visible row.
     */
    private float equipmentScrollOffset = 0;
    /**
     * Entry count from the last build; the scroll handler uses it to decide whether scrolling
     * applies and how far one step moves.
     */
    private int totalEquipmentEntries = 0;
    /**
     * At most three entries are built as widgets at a time; the rest are held as plain data.
     */
    private static final int MAX_VISIBLE_EQUIPMENT_ENTRIES = 3;
    /**
     * Entries scrolled off above the visible rows, kept in order; save puts them before the
     * visible rows.
     */
    private final List<TempEquipmentData> equipmentBefore = new ArrayList<>();
    /**
     * Entries scrolled off below the visible rows, kept in order; save puts them after the visible
     * rows.
     */
    private final List<TempEquipmentData> equipmentAfter = new ArrayList<>();

    /**
     * One visible equipment row: its widgets plus currentSlot, the slot name that is saved, and
     * showNbt, which carries the NBT field's visibility into the next build.
     */
    private static class EquipmentSlotEntry {
        class_342 itemField;
        class_342 nbtField;
        class_342 customSlotField;
        class_4185 slotBtn;
        class_4185 removeBtn;
        class_4185 toggleNbtBtn;
        String currentSlot;
        boolean showNbt;
        boolean isCustomSlot;

        /**
         * showNbt always starts false here; addEquipmentSlotEntry sets it from its own argument
         * right after construction.
         */
        EquipmentSlotEntry(class_342 item, class_342 nbt, class_342 customSlot, class_4185 slot, class_4185 remove, class_4185 toggleNbt, String initialSlot, boolean isCustom) {
            this.itemField = item;
            this.nbtField = nbt;
            this.customSlotField = customSlot;
            this.slotBtn = slot;
            this.removeBtn = remove;
            this.toggleNbtBtn = toggleNbt;
            this.currentSlot = initialSlot;
            this.showNbt = false;
            this.isCustomSlot = isCustom;
        }
    }

    /**
     * Runs on every build. It first collects all entries in display order (before, the visible
     * rows read back from their widgets, after) into tempData so unsaved text survives scrolling
     * and rebuilds, then clears the lists and recreates widgets only for the window of up to three
     * rows, sending the others back into equipmentBefore or equipmentAfter. When nothing is held,
     * as on the first build, it reads the requirement's own entries instead.
     */
    private void initEquipItemRequirement(EquipItemRequirement eir, int x, int y) {
        // Store existing data as temporary data (not real entries)
        List<TempEquipmentData> tempData = new ArrayList<>(equipmentBefore);
        for (EquipmentSlotEntry entry : equipmentEntries) {
            tempData.add(new TempEquipmentData(
                    entry.currentSlot,
                    entry.itemField.method_1882(),
                    entry.nbtField.method_1882(),
                    entry.showNbt
            ));
        }
        // Appending in this order keeps entries in the order they were listed, whatever the scroll
        // position.
        tempData.addAll(equipmentAfter);

        // Clear current entries
        equipmentEntries.clear();
        // The lists are cleared only after the snapshot, because the loops below refill them and
        // addEquipmentSlotEntry appends new rows to equipmentEntries.
        equipmentBefore.clear();
        equipmentAfter.clear();

        // Calculate slot layout with fixed positions
        int startY = y + FIELD_SPACING;

        // Determine how many slots to render
        totalEquipmentEntries = tempData.isEmpty() ? eir.getEntries().size() : tempData.size();

        // Calculate scroll offset (start rendering from this entry)
        int scrollStartEntry = Math.round(equipmentScrollOffset * Math.max(0, totalEquipmentEntries - MAX_VISIBLE_EQUIPMENT_ENTRIES));

        // Render only visible slots based on scroll
        if (!tempData.isEmpty()) {
            // Use temp data (preserves unsaved changes)
            int currentY = startY;
            // Counts position across every entry, visible or not, so it can be compared with the
            // window start.
            int entryIndex = 0;
            for (TempEquipmentData data : tempData) {
                // Example: 5 entries with offset 0.5 give a window start of round(0.5 × 2) = 1, so
                // entries 1 to 3 get widgets, entry 0 goes to equipmentBefore and entry 4 to
                // equipmentAfter.
                if (entryIndex >= scrollStartEntry && entryIndex < scrollStartEntry + MAX_VISIBLE_EQUIPMENT_ENTRIES) {
                    addEquipmentSlotEntry(x, currentY,
                            data.slot,
                            data.itemId,
                            data.nbt,
                            data.showNbt);
                    // Calculate spacing for this entry (2 lines base, 3 for a custom slot with NBT shown)
                    boolean isCustom = !Arrays.asList("HEAD", "CHEST", "LEGS", "FEET", "MAINHAND", "OFFHAND").contains(data.slot.toUpperCase());
                    // A custom slot with NBT shown needs a third row because its NBT field sits
                    // below the custom slot field; for example such a row advances currentY by 72
                    // pixels instead of 48.
                    int linesNeeded = (isCustom && data.showNbt) ? 3 : 2;
                    currentY += FIELD_SPACING * linesNeeded;
                } else {
                    (entryIndex < scrollStartEntry ? equipmentBefore : equipmentAfter).add(data);
                }
                entryIndex++;
            }
        } else {
            // Use original requirement entries
            int currentY = startY;
            int entryIndex = 0;
            // First build: entries come straight from the requirement, with NBT converted to its
            // text form and every NBT field starting hidden.
            for (EquipItemRequirement.EquipmentEntry entry : eir.getEntries()) {
                if (entryIndex >= scrollStartEntry && entryIndex < scrollStartEntry + MAX_VISIBLE_EQUIPMENT_ENTRIES) {
                    addEquipmentSlotEntry(x, currentY,
                            entry.getSlotName(),
                            entry.getItemId(),
                            entry.getNbt() != null ? entry.getNbt().toString() : "",
                            false);
                    // Calculate spacing for this entry (2 lines base, 3 for a custom slot with NBT)
                    boolean isCustom = !Arrays.asList("HEAD", "CHEST", "LEGS", "FEET", "MAINHAND", "OFFHAND").contains(entry.getSlotName().toUpperCase());
                    // No showNbt exists yet for loaded entries, so the spacing counts three rows
                    // whenever a custom slot carries NBT.
                    int linesNeeded = (isCustom && entry.getNbt() != null) ? 3 : 2;
                    currentY += FIELD_SPACING * linesNeeded;
                } else {
                    // Entries outside the window are kept as plain data with NBT as text, so save
                    // can rebuild them without widgets.
                    TempEquipmentData data = new TempEquipmentData(entry.getSlotName(), entry.getItemId(),
                            entry.getNbt() != null ? entry.getNbt().toString() : "", false);
                    (entryIndex < scrollStartEntry ? equipmentBefore : equipmentAfter).add(data);
                }
                entryIndex++;
            }
        }

        // Add default slot if empty
        if (equipmentEntries.isEmpty() && scrollStartEntry == 0) {
            // A HEAD row with "minecraft:" is added when nothing would be shown on the first page;
            // it is a real row, so save includes it like any other.
            addEquipmentSlotEntry(x, startY, "HEAD", "minecraft:", "", false);
        }

        // Add button at fixed position (below all visible entries)
        int btnY = startY + (Math.min(MAX_VISIBLE_EQUIPMENT_ENTRIES, equipmentEntries.size()) * FIELD_SPACING * 2);
        // The button goes below the visible rows at startY plus min(3, rows) × 48; with two rows
        // that is startY + 96.
        addEquipmentBtn = class_4185.method_46430(
                        class_2561.method_43470("+ Add Slot"),
                        b -> {
                            // Add temporarily, will be committed on save
                            String newSlot = equipmentEntries.isEmpty() ? "HEAD" : "CHEST";
                            // The row is added directly, and the rebuild that follows snapshots it
                            // into tempData and lays it out again, so the y given here only
                            // matters until then.
                            addEquipmentSlotEntry(x, startY + (equipmentEntries.size() * FIELD_SPACING * 2), newSlot, "minecraft:", "", false);
                            // Refresh to show the new entry
                            method_25423(field_22787, field_22789, field_22790);
                        })
                .method_46434(x + 100, btnY, 80, 18)
                .method_46431();
        this.method_37063(addEquipmentBtn);
    }

    // Helper class to preserve unsaved equipment data
    private static class TempEquipmentData {
        /**
         * Plain copy of one entry: slot name, item id, NBT as text ("" when there is none) and
         * whether its NBT field is shown.
         */
        String slot;
        String itemId;
        String nbt;
        boolean showNbt;

        TempEquipmentData(String slot, String itemId, String nbt, boolean showNbt) {
            this.slot = slot;
            this.itemId = itemId;
            this.nbt = nbt;
            this.showNbt = showNbt;
        }
    }

    /**
     * Slot name and item id are passed as given, so a custom slot such as "curios:ring" is stored
     * under the typed name.
     */
    private EquipItemRequirement.EquipmentEntry toEquipmentEntry(TempEquipmentData data) {
        EquipItemRequirement.EquipmentEntry equipEntry = new EquipItemRequirement.EquipmentEntry(data.slot, data.itemId);
        // Invalid NBT is dropped for that entry only.
        String nbt = data.nbt.trim();
        if (!nbt.isBlank()) {
            try {
                equipEntry.setNbt(class_2522.method_10718(nbt));
            } catch (Exception ignored) {
            }
        }
        return equipEntry;
    }

    /**
     * Creates the seven widgets of one row in fixed columns (slot button at x+100, item field at
     * x+185, browse at x+365, NBT toggle at x+390, remove at x+430, with the custom slot field and
     * NBT field on the rows below), records the row in equipmentEntries and registers the widgets
     * with the screen.
     */
    private void addEquipmentSlotEntry(int x, int y, String initialSlot, String itemId, String nbtStr, boolean initialShowNbt) {
        String[] slots = {"HEAD", "CHEST", "LEGS", "FEET", "MAINHAND", "OFFHAND", "CUSTOM"};
        // Any name other than the six fixed slots after upper-casing counts as custom, including
        // "CUSTOM" itself; for example "head" maps to index 0 while "curios:ring" maps to index 6.
        boolean isCustom = !Arrays.asList("HEAD", "CHEST", "LEGS", "FEET", "MAINHAND", "OFFHAND").contains(initialSlot.toUpperCase());
        int slotIndex = isCustom ? 6 : Arrays.asList(slots).indexOf(initialSlot.toUpperCase());
        if (slotIndex == -1) slotIndex = 0;

        // Single-element arrays let the click and change listeners update values that live on
        // after this call returns.
        final int[] currentIndex = {slotIndex};
        final String[] customSlotValue = {isCustom ? initialSlot : ""};

        // Slot selector button
        class_4185 slotBtn = class_4185.method_46430(
                        class_2561.method_43470(formatSlotLabel(slots[currentIndex[0]])),
                        b -> {
                            // Each click moves one slot forward and wraps: OFFHAND (5) goes to
                            // CUSTOM (6), and CUSTOM goes back to HEAD (0).
                            currentIndex[0] = (currentIndex[0] + 1) % slots.length;
                            b.method_25355(class_2561.method_43470(formatSlotLabel(slots[currentIndex[0]])));

                            // Update entry for persistence, then rebuild the layout
                            for (EquipmentSlotEntry e : equipmentEntries) {
                                if (e.slotBtn == b) {
                                    if (currentIndex[0] == 6) { // CUSTOM
                                        e.isCustomSlot = true;
                                        // Initialize currentSlot from custom field if empty
                                        e.currentSlot = e.customSlotField.method_1882().isEmpty() ? "CUSTOM" : e.customSlotField.method_1882();
                                    } else {
                                        e.isCustomSlot = false;
                                        e.currentSlot = slots[currentIndex[0]];
                                    }
                                    // The rebuild moves the custom slot field and the NBT field to
                                    // match the new slot kind; break stops at the first matching
                                    // row.
                                    method_25423(field_22787, field_22789, field_22790);
                                    break;
                                }
                            }
                        })
                .method_46434(x + 100, y, 80, 18)
                .method_46431();

        // Custom slot field (shown when CUSTOM is selected) - positioned below the slot button
        class_342 customSlotField = new class_342(this.field_22793, x + 100, y + FIELD_SPACING, 80, 18, class_2561.method_43470("Slot ID"));
        // Shows the custom name only for custom slots and accepts up to 100 characters.
        customSlotField.method_1852(isCustom ? initialSlot : "");
        customSlotField.method_47404(class_2561.method_43470("curios:ring"));
        customSlotField.method_1880(100);
        // The field is shown only for custom slots; a change of slot kind takes effect through the
        // rebuild.
        customSlotField.method_1862(isCustom);
        // Keeps the row's currentSlot equal to the typed name, with empty text becoming "CUSTOM";
        // save reads currentSlot, not this field.
        customSlotField.method_1863(val -> {
            for (EquipmentSlotEntry e : equipmentEntries) {
                if (e.customSlotField == customSlotField) {
                    e.currentSlot = val.isEmpty() ? "CUSTOM" : val;
                    customSlotValue[0] = val;
                    break;
                }
            }
        });

        // Item ID field
        class_342 itemField = new class_342(this.field_22793, x + 185, y, 175, 18, class_2561.method_43470("Item ID"));
        itemField.method_1852(itemId);
        itemField.method_47404(class_2561.method_43470("minecraft:diamond_helmet"));
        itemField.method_1880(500);

        // Browse button for item field
        class_4185 browseBtn = class_4185.method_46430(
                        class_2561.method_43470("\ud83d\udd0d"),
                        b -> {
                            // The picker opens with the current text, or "minecraft:" when it is
                            // empty; its callback writes the chosen value into the item field and
                            // shows this screen again.
                            String currentValue = itemField.method_1882();
                            field_22787.method_1507(new IconPickerScreen(
                                    this,
                                    currentValue.isEmpty() ? "minecraft:" : currentValue,
                                    newValue -> {
                                        itemField.method_1852(newValue);
                                        field_22787.method_1507(this);
                                    }
                            ));
                        })
                .method_46434(x + 365, y, 20, 18)
                .method_46431();

        // NBT field - always created, visible only when initialShowNbt is set
        // Placed below the custom slot field for custom slots
        int nbtY = isCustom ? y + FIELD_SPACING * 2 : y + FIELD_SPACING;
        // NBT sits on the third row for custom slots, below the custom slot field, and on the
        // second row otherwise.
        class_342 nbtField = new class_342(this.field_22793, x + 185, nbtY, 200, 18, class_2561.method_43470("NBT"));
        nbtField.method_1852(nbtStr);
        nbtField.method_47404(class_2561.method_43470("{Enchantments:[...]} (optional)"));
        nbtField.method_1880(500);
        // Visibility is set only from the argument; the NBT toggle changes showNbt and rebuilds
        // instead of flipping the field here.
        nbtField.method_1862(initialShowNbt);

        // Toggle NBT button
        class_4185 toggleNbtBtn = class_4185.method_46430(
                        class_2561.method_43470("NBT"),
                        b -> {
                            // Update entry for persistence, then rebuild the layout
                            for (EquipmentSlotEntry e : equipmentEntries) {
                                if (e.toggleNbtBtn == b) {
                                    // The flipped showNbt reaches the next build through tempData
                                    // and becomes initialShowNbt there.
                                    e.showNbt = !e.showNbt;
                                    method_25423(field_22787, field_22789, field_22790);
                                    break;
                                }
                            }
                        })
                .method_46434(x + 390, y, 35, 18)
                .method_46431();

        // Remove button
        class_4185 removeBtn = class_4185.method_46430(
                        class_2561.method_43470("X"),
                        b -> {
                            // Remove from entries, then rebuild the layout
                            for (int i = 0; i < equipmentEntries.size(); i++) {
                                // Matching by identity removes exactly this row; since the rebuild
                                // snapshots only the remaining rows, its data is gone, and hidden
                                // entries in equipmentBefore and equipmentAfter are untouched.
                                if (equipmentEntries.get(i).removeBtn == b) {
                                    equipmentEntries.remove(i);
                                    method_25423(field_22787, field_22789, field_22790);
                                    break;
                                }
                            }
                        })
                .method_46434(x + 430, y, 20, 18)
                .method_46431();

        // currentSlot starts as the custom name as typed or as the upper-case fixed name, so a
        // loaded "head" is saved as "HEAD".
        EquipmentSlotEntry entry = new EquipmentSlotEntry(itemField, nbtField, customSlotField, slotBtn, removeBtn, toggleNbtBtn, isCustom ? initialSlot : slots[currentIndex[0]], isCustom);
        entry.showNbt = initialShowNbt;
        equipmentEntries.add(entry);

        this.method_37063(slotBtn);
        this.method_37063(customSlotField);
        this.method_37063(itemField);
        this.method_37063(browseBtn);
        this.method_37063(nbtField);
        this.method_37063(toggleNbtBtn);
        this.method_37063(removeBtn);
    }

    /**
     * Maps each of the seven slot names to a label with a symbol and returns any other name
     * unchanged; labels are display only, since save uses currentSlot.
     */
    private String formatSlotLabel(String slot) {
        return switch (slot) {
            case "HEAD" -> "\u26d1 Head";
            case "CHEST" -> "\ud83d\udee1 Chest";
            case "LEGS" -> "\ud83d\udc56 Legs";
            case "FEET" -> "\ud83d\udc62 Feet";
            case "MAINHAND" -> "\u2694 Main";
            case "OFFHAND" -> "\ud83d\udee1 Off";
            case "CUSTOM" -> "\u270f Custom";
            default -> slot;
        };
    }

    // Generic trigger requirement tracking
    private boolean isAdvancedMode = false;
    /**
     * Simple-mode condition rows; together with isAdvancedMode they outlive rebuilds, and each
     * build repositions and re-registers the rows rather than recreating them.
     */
    private final List<ConditionEntry> conditionEntries = new ArrayList<>();
    /**
     * Kept so addConditionEntry can move it below a row added without a rebuild.
     */
    private class_4185 addConditionBtn;
    /**
     * Text typed into the trigger field, kept across rebuilds; null means the field shows the
     * trigger id from the requirement.
     */
    private String triggerIdValue = null;

    /**
     * One key and value pair plus its remove button.
     */
    private static class ConditionEntry {
        class_342 keyField;
        class_342 valueField;
        class_4185 removeBtn;

        ConditionEntry(class_342 key, class_342 value, class_4185 remove) {
            this.keyField = key;
            this.valueField = value;
            this.removeBtn = remove;
        }
    }

    /**
     * Field 0 is the trigger id; in JSON mode field 1 holds the conditions, while in simple mode
     * the conditions are the rows in conditionEntries. Help and Examples sit at the panel's top
     * right, and Pick beside the trigger field when triggers are known.
     */
    private void initGenericTriggerRequirement(GenericTriggerRequirement gtr, int x, int y) {
        // The panel top is recomputed from the screen height because only the first field row's y
        // is passed in.
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

        // Help button
        class_4185 helpBtn = class_4185.method_46430(
                        class_2561.method_43470("?"),
                        b -> this.field_22787.method_1507(new GenericTriggerHelpScreen(this)))
                .method_46434(x + PANEL_WIDTH - 25, panelY + 10, 20, 20)
                .method_46431();
        this.method_37063(helpBtn);

        // Examples button
        class_4185 loadExampleBtn = class_4185.method_46430(
                        class_2561.method_43470("Examples"),
                        b -> this.field_22787.method_1507(new ExamplePickerScreen(
                                this,
                                example -> {
                                    // applyExample changes the requirement and clears the rows, so
                                    // the rebuild shows the example's trigger and conditions.
                                    applyExample(gtr, example);
                                    method_25423(field_22787, field_22789, field_22790); // refresh
                                })
                        ))
                .method_46434(x + PANEL_WIDTH - 105, panelY + 10, 75, 20)
                .method_46431();
        this.method_37063(loadExampleBtn);

        // Shows the typed text when there is any, so a rebuild does not reset the field to the
        // stored trigger id.
        class_342 triggerField = createField(x + 100, y, 260, triggerIdValue != null ? triggerIdValue : gtr.getTriggerId(), "e.g., minecraft:placed_block");
        triggerField.method_1863(val -> triggerIdValue = val);

        // Trigger picker button
        List<class_2960> knownTriggers = TriggerListenerManager.getInstance().getKnownTriggerIds();
        if (!knownTriggers.isEmpty()) {
            class_4185 pickBtn = class_4185.method_46430(
                            class_2561.method_43470("Pick"),
                            b -> this.field_22787.method_1507(new TriggerPickerScreen(
                                    this,
                                    selected -> {
                                        // The choice is written straight into the requirement's
                                        // private triggerId field by reflection, and
                                        // triggerIdValue is cleared so the next build shows it; if
                                        // reflection fails the stack trace is printed and the
                                        // choice is dropped.
                                        try {
                                            Field triggerIdField = GenericTriggerRequirement.class.getDeclaredField("triggerId");
                                            triggerIdField.setAccessible(true);
                                            triggerIdField.set(gtr, selected);
                                            triggerIdValue = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                            )))
                    .method_46434(x + 370, y, 50, 20)
                    .method_46431();
            this.method_37063(pickBtn);
        }

        // Switching modes moves the conditions through the requirement's private conditions field,
        // so the incoming mode always builds its widgets from the requirement.
        class_4185 modeBtn = class_4185.method_46430(
                        class_2561.method_43470("Mode: " + (isAdvancedMode ? "JSON" : "Simple")),
                        b -> {
                            isAdvancedMode = !isAdvancedMode;

                            if (isAdvancedMode) {
                                // Entering JSON mode serializes the current rows and stores them
                                // on the requirement, so the JSON field created by the rebuild
                                // shows them.
                                String json = buildJsonFromEntries();
                                try {
                                    Field conditionsField = GenericTriggerRequirement.class.getDeclaredField("conditions");
                                    conditionsField.setAccessible(true);

                                    conditionsField.set(gtr, JsonParser.parseString(json).getAsJsonObject());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                method_25423(field_22787, field_22789, field_22790);
                            } else {
                                // Leaving JSON mode reads field 1; when it holds a JSON object it
                                // is stored and the rows are cleared so the next build parses
                                // fresh rows from it.
                                String jsonStr = getFieldValue(1);
                                if (canParseToSimple(jsonStr)) {
                                    try {
                                        Field conditionsField = GenericTriggerRequirement.class.getDeclaredField("conditions");
                                        conditionsField.setAccessible(true);
                                        conditionsField.set(gtr, JsonParser.parseString(jsonStr).getAsJsonObject());
                                        conditionEntries.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    method_25423(field_22787, field_22789, field_22790);
                                } else {
                                    // Text that is not a JSON object keeps the screen in JSON mode
                                    // with no rebuild, so the typed text stays in place.
                                    isAdvancedMode = true;
                                }
                            }
                        })
                .method_46434(x + 100, y + FIELD_SPACING, 120, 20)
                .method_46431();
        this.method_37063(modeBtn);

        if (isAdvancedMode) {
            // Always filled from the requirement's stored conditions, which the mode switch
            // updates before rebuilding.
            createField(x + 100, y + FIELD_SPACING, 380, gtr.getConditions().toString(), "{\"block\": \"minecraft:stone\"}");
        } else {
            // Rows are parsed from the stored conditions only when none exist, so a rebuild never
            // replaces rows holding unsaved edits.
            if (conditionEntries.isEmpty() && !gtr.getConditions().entrySet().isEmpty()) {
                parseJsonToEntries(gtr.getConditions(), x, y);
            }

            int startY = y + FIELD_SPACING * 2;
            int currentY = startY;

            if (conditionEntries.isEmpty()) {}

            // Each row goes at key x+100, value x+230 and remove x+360, one row per 24 pixels from
            // startY (y+48); for example the third row sits at y+96.
            for (ConditionEntry entry : conditionEntries) {
                entry.keyField.method_47404(class_2561.method_43470("property (e.g., block, item)"));
                entry.valueField.method_47404(class_2561.method_43470("expected value"));
                this.method_37063(entry.keyField);
                this.method_37063(entry.valueField);
                this.method_37063(entry.removeBtn);

                entry.keyField.method_46421(x + 100);
                entry.keyField.method_46419(currentY);
                entry.valueField.method_46421(x + 230);
                entry.valueField.method_46419(currentY);
                entry.removeBtn.method_46421(x + 360);
                entry.removeBtn.method_46419(currentY);

                currentY += FIELD_SPACING;
            }

            // Placed just below the last row; with no rows it takes the first row's place at y+48.
            addConditionBtn = class_4185.method_46430(
                            class_2561.method_43470("+ Add"),
                            b -> {
                                // The new row is added without a rebuild; with two rows it goes to
                                // y+96, and addConditionEntry then moves this button to y+120.
                                int newY = startY + conditionEntries.size() * FIELD_SPACING;
                                addConditionEntry(x, newY);
                            })
                    .method_46434(x + 100, currentY, 60, BUTTON_HEIGHT)
                    .method_46431();
            this.method_37063(addConditionBtn);
        }
    }

    /**
     * Sets the trigger id and conditions for a named example by reflection and clears
     * triggerIdValue so the field shows the new id. "Clear", and any name not listed, keeps the
     * trigger id and stores empty conditions. For example "Kill Entity" stores the trigger
     * "minecraft:player_killed_entity" with conditions {"entity":{"type":"minecraft:zombie"}}.
     */
    private void applyExample(GenericTriggerRequirement gtr, String exampleType) {
        try {
            Field triggerField = GenericTriggerRequirement.class.getDeclaredField("triggerId");
            Field conditionsField = GenericTriggerRequirement.class.getDeclaredField("conditions");
            triggerField.setAccessible(true);
            conditionsField.setAccessible(true);

            JsonObject conditions = new JsonObject();

            switch (exampleType) {
                case "Place Block":
                    triggerField.set(gtr, "minecraft:placed_block");
                    triggerIdValue = null;
                    conditions.addProperty("block", "minecraft:stone");
                    break;
                case "Use Item":
                    triggerField.set(gtr, "minecraft:item_used_on_block");
                    triggerIdValue = null;
                    conditions.addProperty("item", "minecraft:diamond_pickaxe");
                    break;
                case "Kill Entity":
                    triggerField.set(gtr, "minecraft:player_killed_entity");
                    triggerIdValue = null;
                    JsonObject entity = new JsonObject();
                    entity.addProperty("type", "minecraft:zombie");
                    conditions.add("entity", entity);
                    break;
                case "Enter Structure":
                    triggerField.set(gtr, "minecraft:location");
                    triggerIdValue = null;
                    JsonObject location = new JsonObject();
                    location.addProperty("structure", "minecraft:village");
                    conditions.add("location", location);
                    break;
                case "Clear":
                    conditions = new JsonObject();
                    break;
            }

            // Runs for every name, so the conditions are always replaced.
            conditionsField.set(gtr, conditions);
            // Clearing the rows makes the next build parse them from the new conditions, because
            // rows are only parsed when none exist.
            conditionEntries.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty row at the given position, appends it to conditionEntries and registers its
     * widgets at once, since no rebuild follows.
     */
    private void addConditionEntry(int x, int y) {
        class_342 key = new class_342(this.field_22793, x + 100, y, 120, FIELD_HEIGHT, class_2561.method_43470("Property"));
        key.method_47404(class_2561.method_43470("block, item, entity..."));

        class_342 value = new class_342(this.field_22793, x + 230, y, 120, FIELD_HEIGHT, class_2561.method_43470("Value"));
        value.method_47404(class_2561.method_43470("expected value"));

        class_4185 remove = class_4185.method_46430(class_2561.method_43470("X"), b -> {
                    // Removal is by button identity; the rebuild then packs the remaining rows
                    // upward.
                    conditionEntries.removeIf(e -> e.removeBtn == b);
                    method_25423(field_22787, field_22789, field_22790);
                })
                .method_46434(x + 360, y, 20, FIELD_HEIGHT)
                .method_46431();

        conditionEntries.add(new ConditionEntry(key, value, remove));
        this.method_37063(key);
        this.method_37063(value);
        this.method_37063(remove);

        // Keeps + Add one row below the newest row.
        if (addConditionBtn != null) {
            addConditionBtn.method_46419(y + FIELD_SPACING);
        }
    }

    /**
     * Builds one unplaced row per top-level key in the object's key order; build positions them
     * later. Primitives are shown through getAsString, so 3 becomes "3" and true becomes "true",
     * while objects and arrays are shown as JSON text, such as {"type":"minecraft:zombie"}, which
     * buildJsonFromEntries parses back into nested JSON through isJsonContainer.
     */
    private void parseJsonToEntries(JsonObject json, int x, int y) {
        conditionEntries.clear();
        for (String key : json.keySet()) {
            JsonElement el = json.get(key);

            if (el.isJsonPrimitive()) {
                class_342 k = new class_342(this.field_22793, 0, 0, 120, FIELD_HEIGHT, class_2561.method_43470("Property"));
                k.method_1852(key);
                k.method_47404(class_2561.method_43470("block, item, entity..."));

                class_342 v = new class_342(this.field_22793, 0, 0, 120, FIELD_HEIGHT, class_2561.method_43470("Value"));
                v.method_1852(el.getAsString());
                v.method_47404(class_2561.method_43470("expected value"));

                class_4185 r = class_4185.method_46430(class_2561.method_43470("X"), b -> {
                            conditionEntries.removeIf(e -> e.removeBtn == b);
                            method_25423(field_22787, field_22789, field_22790);
                        })
                        .method_46434(0, 0, 20, FIELD_HEIGHT)
                        .method_46431();

                conditionEntries.add(new ConditionEntry(k, v, r));
            } else {
                class_342 k = new class_342(this.field_22793, 0, 0, 120, FIELD_HEIGHT, class_2561.method_43470("Property"));
                k.method_1852(key);
                k.method_47404(class_2561.method_43470("block, item, entity..."));
                class_342 v = new class_342(this.field_22793, 0, 0, 120, FIELD_HEIGHT, class_2561.method_43470("Value"));
                v.method_1852(el.toString());
                v.method_47404(class_2561.method_43470("expected value"));

                class_4185 r = class_4185.method_46430(class_2561.method_43470("X"), b -> {
                            conditionEntries.removeIf(e -> e.removeBtn == b);
                            method_25423(field_22787, field_22789, field_22790);
                        })
                        .method_46434(0, 0, 20, FIELD_HEIGHT)
                        .method_46431();
                conditionEntries.add(new ConditionEntry(k, v, r));
            }
        }
    }

    /**
     * Serializes the rows as one JSON object; rows with a blank key are skipped and a repeated key
     * keeps the value of the last such row.
     */
    private String buildJsonFromEntries() {
        JsonObject json = new JsonObject();
        for (ConditionEntry entry : conditionEntries) {
            String k = entry.keyField.method_1882();
            String v = entry.valueField.method_1882();

            if (k.isBlank()) continue;

            // Values are typed by their text. "true" and "false" in any case become booleans, JSON
            // object or array text is kept as nested JSON, text containing a dot is parsed as a
            // double, and anything else is tried as a long.
            // Whatever fails to parse stays a string. For example, "3" becomes 3, "1.5" becomes
            // 1.5 and "stone" stays "stone".
            if (v.equalsIgnoreCase("true")) {
                json.addProperty(k, true);
            } else if (v.equalsIgnoreCase("false")) {
                json.addProperty(k, false);
            } else if (isJsonContainer(v)) {
                json.add(k, JsonParser.parseString(v));
            } else {
                try {
                    // Example: "-2" becomes the long -2, "2.0" the double 2.0, and "1e3" has no
                    // dot, fails Long.parseLong and is stored as the string "1e3".
                    if (v.contains(".")) {
                        json.addProperty(k, Double.parseDouble(v));
                    } else {
                        json.addProperty(k, Long.parseLong(v));
                    }
                } catch (NumberFormatException e) {
                    json.addProperty(k, v);
                }
            }
        }
        return json.toString();
    }

    /**
     * True only when the text parses as a JSON object; arrays, primitives and malformed text give
     * false.
     */
    private boolean canParseToSimple(String jsonStr) {
        try {
            JsonParser.parseString(jsonStr).getAsJsonObject();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Yes and No variant of the toggle button.
     */
    private class_4185 createToggleButton(String label, boolean initialState, int x, int y) {
        return createToggleButton(label, initialState, "Yes", "No", x, y);
    }

    /**
     * A 120-wide button labelled such as "Consume: Yes"; each click flips the shared toggleState
     * and relabels it, and save reads toggleState.
     */
    private class_4185 createToggleButton(String label, boolean initialState, String trueText, String falseText, int x, int y) {
        class_4185 btn = class_4185.method_46430(
                        class_2561.method_43470(label + ": " + (initialState ? trueText : falseText)),
                        b -> {
                            toggleState = !toggleState;
                            b.method_25355(class_2561.method_43470(label + ": " + (toggleState ? trueText : falseText)));
                        })
                .method_46434(x, y, 120, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(btn);
        return btn;
    }

    /**
     * A 130-wide button that keeps its position in a one-element array; each click advances and
     * wraps, writes the new option into tempCycleValue and relabels. For example with the weather
     * modes, RAIN goes to THUNDER and THUNDER to CLEAR.
     */
    private class_4185 createCycleButton(String label, String initialValue, String[] options, int x, int y) {
        int[] indexRef = {findIndex(options, initialValue)};

        class_4185 btn = class_4185.method_46430(
                        class_2561.method_43470(label + ": " + options[indexRef[0]]),
                        b -> {
                            indexRef[0] = (indexRef[0] + 1) % options.length;
                            tempCycleValue = options[indexRef[0]];
                            b.method_25355(class_2561.method_43470(label + ": " + tempCycleValue));
                        })
                .method_46434(x, y, 130, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(btn);
        return btn;
    }

    /**
     * Case-insensitive; a value not in the array, null included, yields 0, so the button starts on
     * its first option.
     */
    private int findIndex(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(value)) return i;
        }
        return 0;
    }

    /**
     * Both buttons are 60 wide, Save at panelX+360 and Cancel at panelX+430; with a screen height
     * of 480 they sit at y 340, inside a panel spanning 115 to 365.
     */
    private void initControlButtons(int panelX) {
        int btnY = this.field_22790 / 2 + 100;

        saveBtn = class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(panelX + PANEL_WIDTH - 140, btnY, 60, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(saveBtn);

        // Cancel shows the parent screen without calling onSave, dropping all edits.
        cancelBtn = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(parent))
                .method_46434(panelX + PANEL_WIDTH - 70, btnY, 60, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(cancelBtn);
    }

    /**
     * A NumberFormatException from any numeric field ends the attempt quietly: nothing is passed
     * to onSave and the screen stays open, as it does when buildUpdatedRequirement returns null
     * for unparseable JSON.
     */
    private void save() {
        try {
            Requirement updated = buildUpdatedRequirement();
            if (updated != null) {
                this.onSave.accept(updated);
                // Called only after the callback accepts the result.
                this.method_25395(null);
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Turns the widgets back into a requirement using the same type chain as
     * initFieldsForRequirement. The Location, Xp, Stage, Observation, Structure, Biome and
     * Dimension branches update the existing object in place, while the others build a new one. It
     * returns null only when the generic trigger's JSON text cannot be parsed as an object.
     */
    private Requirement buildUpdatedRequirement() {
        if (requirement instanceof ItemRequirement) {
            ItemRequirement ir = new ItemRequirement(getFieldValue(0), parseInt(1));
            ir.setConsume(toggleState);
            ir.setOnlyFromCrafting(onlyFromCraftingState);
            ir.setTaskScreenOnly(taskScreenOnlyState);
            // The Match cycle button stores its selection in tempCycleValue
            ir.setMatchComponents(tempCycleValue != null ? tempCycleValue : matchComponentsValue);
            return ir;
        } else if (requirement instanceof EntityKillRequirement) {
            EntityKillRequirement kr = new EntityKillRequirement(getFieldValue(0), parseInt(1));
            // An empty filter leaves the custom name unset on the new requirement.
            if (!customNameValue.isEmpty()) {
                kr.setCustomName(customNameValue);
            }
            return kr;
        } else if (requirement instanceof LocationRequirement lr) {
            lr.setX(parseInt(0));
            lr.setY(parseInt(1));
            lr.setZ(parseInt(2));
            lr.setRange(parseInt(3));
            return lr;
        } else if (requirement instanceof XpRequirement xr) {
            xr.setAmount(parseLong(0));
            xr.setLevels(toggleState);
            return xr;
        } else if (requirement instanceof CraftingRequirement) {
            return new CraftingRequirement(getFieldValue(0), parseInt(1));
        } else if (requirement instanceof StageRequirement sr) {
            sr.setStage(getFieldValue(0));
            return sr;
        } else if (requirement instanceof ObservationRequirement or) {
            or.setTargetId(getFieldValue(0));
            or.setTimer(parseInt(1));
            // Falls back to "entity" only when no cycle value was ever set.
            or.setObserveType(tempCycleValue != null ? tempCycleValue : "entity");
            return or;
        } else if (requirement instanceof StructureRequirement sr) {
            sr.setStructureId(getFieldValue(0));
            return sr;
        } else if (requirement instanceof RegionRequirement) {
            return new RegionRequirement(
                    getFieldValue(0),
                    parseInt(1), parseInt(2), parseInt(3),
                    parseInt(4), parseInt(5), parseInt(6)
            );
        } else if (requirement instanceof ItemTagRequirement) {
            ItemTagRequirement tr = new ItemTagRequirement(getFieldValue(0), parseInt(1));
            tr.setConsume(toggleState);
            return tr;
        } else if (requirement instanceof AdvancementRequirement) {
            return new AdvancementRequirement(getFieldValue(0));
        } else if (requirement instanceof BiomeRequirement br) {
            br.setBiomeId(getFieldValue(0));
            return br;
        } else if (requirement instanceof DimensionRequirement dr) {
            dr.setDimensionId(getFieldValue(0));
            return dr;
        } else if (requirement instanceof WeatherRequirement) {
            // The cycle options are exactly the Mode constant names, so valueOf receives a valid
            // name.
            String modeStr = tempCycleValue != null ? tempCycleValue : "CLEAR";
            WeatherRequirement.Mode mode = WeatherRequirement.Mode.valueOf(modeStr);
            return new WeatherRequirement(mode);
        } else if (requirement instanceof TimeRequirement) {
            return new TimeRequirement(parseLong(0), parseLong(1));
        } else if (requirement instanceof CommandRequirement) {
            return new CommandRequirement(getFieldValue(0), getFieldValue(1));
        } else if (requirement instanceof CheckmarkRequirement) {
            return new CheckmarkRequirement(getFieldValue(0), getFieldValue(1));
        } else if (requirement instanceof CustomRequirement) {
            return new CustomRequirement(getFieldValue(0), getFieldValue(1), parseLong(2));
        } else if (requirement instanceof StatisticRequirement) {
            return new StatisticRequirement(getFieldValue(0), parseInt(1));
        } else if (requirement instanceof EnergyRequirement) {
            return new EnergyRequirement(parseLong(0));
        } else if (requirement instanceof FluidRequirement) {
            FluidRequirement fr = new FluidRequirement(getFieldValue(0), parseLong(1));
            String nbt = getFieldValue(2);
            if (!nbt.isBlank()) {
                try {
                    fr.setNbt(class_2522.method_10718(nbt));
                } catch (Exception ignored) {
                }
            }
            return fr;
        } else if (requirement instanceof CurrencyRequirement) {
            return new CurrencyRequirement(getFieldValue(0), parseLong(1));
        } else if (requirement instanceof GenericTriggerRequirement) {
            // Field 0 holds the same text as triggerIdValue when that is set, so the typed id is
            // what gets saved.
            String triggerId = getFieldValue(0);
            JsonObject conditions;

            if (isAdvancedMode) {
                // Field 1 exists only in JSON mode; text that is not a JSON object makes the
                // branch return null, so save passes nothing on.
                String jsonStr = getFieldValue(1);
                try {
                    conditions = JsonParser.parseString(jsonStr).getAsJsonObject();
                } catch (Exception e) {
                    return null;
                }
            } else {
                // Rows are typed the same way as in buildJsonFromEntries: booleans, nested JSON,
                // numbers, otherwise strings.
                conditions = new JsonObject();
                for (ConditionEntry entry : conditionEntries) {
                    String k = entry.keyField.method_1882();
                    String v = entry.valueField.method_1882();

                    if (k.isBlank()) continue;

                    // Try to parse as number or boolean
                    if (v.equalsIgnoreCase("true")) {
                        conditions.addProperty(k, true);
                    } else if (v.equalsIgnoreCase("false")) {
                        conditions.addProperty(k, false);
                    } else if (isJsonContainer(v)) {
                        conditions.add(k, JsonParser.parseString(v));
                    } else {
                        try {
                            if (v.contains(".")) {
                                conditions.addProperty(k, Double.parseDouble(v));
                            } else {
                                conditions.addProperty(k, Long.parseLong(v));
                            }
                        } catch (NumberFormatException e) {
                            // Keep as string
                            conditions.addProperty(k, v);
                        }
                    }
                }
            }

            return new GenericTriggerRequirement(triggerId, conditions);
        } else if (requirement instanceof EquipItemRequirement) {
            // Entries are added as before, the visible rows, then after, matching the order shown
            // while scrolling.
            EquipItemRequirement eir = new EquipItemRequirement();
            for (TempEquipmentData data : equipmentBefore) {
                eir.addEntry(toEquipmentEntry(data));
            }
            for (EquipmentSlotEntry entry : equipmentEntries) {
                // Each row becomes one entry using the slot tracked on the entry, not the button
                // label, and the item from the field.
                eir.addEntry(toEquipmentEntry(new TempEquipmentData(entry.currentSlot,
                        entry.itemField.method_1882(), entry.nbtField.method_1882(), false)));
            }
            for (TempEquipmentData data : equipmentAfter) {
                eir.addEntry(toEquipmentEntry(data));
            }
            return eir;
        }

        return requirement;
    }

    /**
     * Reads the trimmed text of the field created at that position for the current type.
     */
    private String getFieldValue(int index) {
        return fields.get(index).method_1882().trim();
    }

    /**
     * Text such as "", "1.5" or anything above 2147483647 throws NumberFormatException, which save
     * catches.
     */
    private int parseInt(int index) {
        return Integer.parseInt(getFieldValue(index));
    }

    /**
     * Same as parseInt but for long values.
     */
    private long parseLong(int index) {
        return Long.parseLong(getFieldValue(index));
    }

    /**
     * Draws the background, the panel rectangle, the centred title and the labels, then calls
     * super last so the widgets are drawn over them.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

        g.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE0101010);

        // The title is centred on the screen's horizontal middle, 12 pixels below the panel top.
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 12, 0xFFFFFFFF);

        // Labels start at panelY+40, the same y that method_25426 gives to the first field row.
        renderLabels(g, panelX, panelY + 40);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the left-hand labels for the active type at x+12 on each field row, with fields
     * starting at x+100; the generic trigger also shows a live JSON check or an empty-conditions
     * note.
     */
    private void renderLabels(class_332 g, int x, int y) {
        if (requirement instanceof ItemRequirement) {
            drawLabel(g, "Item ID:", x, y);
            drawLabel(g, "Count:", x, y + FIELD_SPACING);
            drawLabel(g, "Consume:", x, y + FIELD_SPACING * 2);
        } else if (requirement instanceof EntityKillRequirement) {
            drawLabel(g, "Entity ID:", x, y);
            drawLabel(g, "Count:", x, y + FIELD_SPACING);
            drawLabel(g, "Name Filter:", x, y + FIELD_SPACING * 2);
        } else if (requirement instanceof LocationRequirement) {
            drawLabel(g, "X:", x, y);
            drawLabel(g, "Y:", x + 110, y);
            drawLabel(g, "Z:", x + 220, y);
            drawLabel(g, "Radius:", x, y + FIELD_SPACING);
        } else if (requirement instanceof XpRequirement) {
            drawLabel(g, "Amount:", x, y);
        } else if (requirement instanceof CraftingRequirement) {
            drawLabel(g, "Item ID:", x, y);
            drawLabel(g, "Count:", x, y + FIELD_SPACING);
        } else if (requirement instanceof StageRequirement) {
            drawLabel(g, "Stage Name:", x, y);
        } else if (requirement instanceof ObservationRequirement) {
            drawLabel(g, "Target ID:", x, y);
            drawLabel(g, "Timer (ticks):", x, y + FIELD_SPACING);
        } else if (requirement instanceof StructureRequirement) {
            drawLabel(g, "Structure:", x, y);
        } else if (requirement instanceof RegionRequirement) {
            drawLabel(g, "Dimension:", x, y);
            drawLabel(g, "x1:", x, y + FIELD_SPACING);
            drawLabel(g, "y1:", x + 134, y + FIELD_SPACING);
            drawLabel(g, "z1:", x + 198, y + FIELD_SPACING);
            drawLabel(g, "x2:", x, y + FIELD_SPACING * 2);
            drawLabel(g, "y2:", x + 134, y + FIELD_SPACING * 2);
            drawLabel(g, "z2:", x + 198, y + FIELD_SPACING * 2);
        } else if (requirement instanceof ItemTagRequirement) {
            drawLabel(g, "Tag:", x, y);
            drawLabel(g, "Count:", x, y + FIELD_SPACING);
            drawLabel(g, "Consume:", x, y + FIELD_SPACING * 2);
        } else if (requirement instanceof AdvancementRequirement) {
            drawLabel(g, "Advancement ID:", x, y);
        } else if (requirement instanceof BiomeRequirement) {
            drawLabel(g, "Biome or Tag:", x, y);
        } else if (requirement instanceof DimensionRequirement) {
            drawLabel(g, "Dimension ID:", x, y);
        } else if (requirement instanceof WeatherRequirement) {
            drawLabel(g, "Weather Mode:", x, y);
        } else if (requirement instanceof TimeRequirement) {
            drawLabel(g, "Start:", x, y);
            drawLabel(g, "End:", x + 200, y);
        } else if (requirement instanceof CommandRequirement) {
            drawLabel(g, "Command ID:", x, y);
            drawLabel(g, "Description:", x, y + FIELD_SPACING);
        } else if (requirement instanceof CustomRequirement) {
            drawLabel(g, "Task ID:", x, y);
            drawLabel(g, "Description:", x, y + FIELD_SPACING);
            drawLabel(g, "Max:", x, y + FIELD_SPACING * 2);
        } else if (requirement instanceof StatisticRequirement) {
            drawLabel(g, "Statistic:", x, y);
            drawLabel(g, "Target:", x, y + FIELD_SPACING);
        } else if (requirement instanceof EnergyRequirement) {
            drawLabel(g, "Amount (FE):", x, y);
        } else if (requirement instanceof FluidRequirement) {
            drawLabel(g, "Fluid ID:", x, y);
            drawLabel(g, "Amount (mB):", x, y + FIELD_SPACING);
            drawLabel(g, "NBT:", x, y + FIELD_SPACING * 2);
        } else if (requirement instanceof CurrencyRequirement) {
            drawLabel(g, "Currency ID:", x, y);
            drawLabel(g, "Amount:", x, y + FIELD_SPACING);
        } else if (requirement instanceof GenericTriggerRequirement) {
            drawLabel(g, "Trigger ID:", x, y);
            // A grey "(?)" is drawn next to the trigger label.
            g.method_25303(this.field_22793, "(?)", x + 70, y + 5, 0x888888);

            if (isAdvancedMode) {
                drawLabel(g, "Conditions (JSON):", x, y + FIELD_SPACING);
                // Field 1 exists only once the JSON field has been built, so the check is skipped
                // before then.
                if (fields.size() > 1) {
                    String jsonStr = fields.get(1).method_1882();
                    // Runs every frame, so the indicator follows typing; empty text counts as
                    // valid.
                    boolean valid = isValidJson(jsonStr);
                    String indicator = valid ? "\u2713 Valid" : "\u2717 Invalid JSON";
                    int color = valid ? 0x55FF55 : 0xFF5555;
                    g.method_25303(this.field_22793, indicator, x + 400, y + FIELD_SPACING + 5, color);
                }
            } else {
                drawLabel(g, "Conditions:", x, y + FIELD_SPACING);
                // Shown only while there are no rows, on the row where the first row would go.
                if (conditionEntries.isEmpty()) {
                    g.method_25303(this.field_22793, "(empty = triggers on any occurrence)", x + 100, y + FIELD_SPACING * 2 + 5, 0x888888);
                }
            }
        } else if (requirement instanceof EquipItemRequirement) {
            drawLabel(g, "Equipment Slots:", x, y);
        }
    }

    /**
     * Shifts text 12 pixels right and 5 down so it lines up with the text inside an 18-pixel field
     * on the same row.
     */
    private void drawLabel(class_332 g, String text, int x, int y) {
        g.method_25303(this.field_22793, text, x + LABEL_OFFSET, y + 5, 0xFFFFFFFF);
    }

    /**
     * Accepts any JSON value, arrays and primitives included; null or whitespace-only text also
     * counts as valid.
     */
    private boolean isValidJson(String jsonStr) {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return true;
        }
        try {
            JsonParser.parseString(jsonStr);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Scrolls the equipment rows only when there are more than three entries, moving one entry per
     * wheel step and rebuilding; other cases get the default handling. Example: 5 entries give
     * maxScroll 2 and a step of 0.5, so a delta of 1 lowers the offset by 0.5, clamped to 0..1,
     * and a positive delta moves toward earlier entries.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (requirement instanceof EquipItemRequirement && totalEquipmentEntries > MAX_VISIBLE_EQUIPMENT_ENTRIES) {
            int maxScroll = totalEquipmentEntries - MAX_VISIBLE_EQUIPMENT_ENTRIES;
            float scrollStep = 1.0f / maxScroll;
            equipmentScrollOffset = Math.max(0, Math.min(1, equipmentScrollOffset - (float) delta * scrollStep));
            method_25423(field_22787, field_22789, field_22790); // Refresh to show scrolled entries
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
