/*
 * Edits a quest's general properties in the quest editor: id, title, description, icon, group,
 * tags, map position, shape, size, icon scale and the hidden flag. loadFromQuest copies a quest
 * into the widgets, and saveToQuest writes their text back with trimming, defaults and clamping.
 * The widgets are built once in the constructor. render and mouseClicked call updateFieldPositions
 * first, so the layout follows the current scrollOffset. Each "..." button first calls
 * editor.saveCurrentTabToQuest, then passes a modal screen to method_1507; that screen's callback
 * updates the quest and passes editor back the same way.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.braretec.questory.quest.Quest;

/**
 * General tab with quest identity, position, and appearance.
 */
public class GeneralTabPanel extends TabPanel {
    private class_342 idField;
    private class_342 titleField;
    private class_4185 titleEditBtn;

    private class_342 descField;
    private class_4185 descEditBtn;

    private class_342 iconField;
    private class_4185 iconBrowseBtn;
    private class_4185 entityBrowseBtn;
    private class_342 groupField;
    private class_342 tagsField;
    private class_342 xField;
    private class_342 yField;
    private class_4185 positionBtn;
    private class_342 shapeField;
    private class_342 sizeField;
    private class_342 iconScaleField;
    private class_4185 hiddenBtn;
    private class_4185 shapeDesignBtn;
    private class_342 entityFitField;
    private class_342 entityMinField;
    private class_342 entityMaxField;
    private class_342 entitySpinField;
    private class_342 entityBobField;
    private class_342 entityBobSpeedField;

    /**
     * Holds the visibility choice outside any text widget. It starts false, loadFromQuest replaces
     * it, saveToQuest writes it, and every change also rewrites hiddenBtn's label so the two
     * agree.
     */
    private boolean hidden = false;

    public GeneralTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        // initWidgets reads x, y, w, h and scrollOffset from TabPanel, so it has to run after
        // super has stored them.
        initWidgets();
    }

    /**
     * Saves the tab before opening, so the quest the designer starts from already holds the values
     * typed here. The callback writes the chosen id into both shapeField and the quest, which
     * keeps them in step without another loadFromQuest.
     */
    private void openShapeDesigner() {
        // Persist current edits then open modal designer
        editor.saveCurrentTabToQuest();
        String initial = shapeField.method_1882();
        getMinecraft().method_1507(new ShapeDesignerScreen(editor, initial, shapeId -> {
            // A null or blank result falls back to the text the designer opened with. For example,
            // "  hexagon " becomes "hexagon", while "" keeps the earlier initial value.
            String val = (shapeId != null && !shapeId.isBlank()) ? shapeId.trim() : initial;
            shapeField.method_1852(val);
            editor.updateQuest(q -> q.setShape(val));
            getMinecraft().method_1507(editor);
        }));
    }

    private static Map<String, String> parseEntityMods(String icon) {
        Map<String, String> map = new HashMap<>();
        try {
            String raw = icon.substring("entity:".length()).trim();
            int semi = raw.indexOf(';');
            if (semi < 0) return map;
            String rest = raw.substring(semi + 1);
            for (String part : rest.split(";")) {
                String p = part.trim(); if (p.isEmpty()) continue;
                int eq = p.indexOf('=');
                if (eq > 0) {
                    map.put(p.substring(0, eq).trim().toLowerCase(Locale.ROOT), p.substring(eq + 1).trim());
                }
            }
        } catch (Exception ignored) {}
        return map;
    }

    private static String buildEntityIconString(String current, String fit, String min, String max, String spin, String bob, String bobSpeed) {
        try {
            String raw = current.substring("entity:".length()).trim();
            int semi = raw.indexOf(';');
            String id = semi >= 0 ? raw.substring(0, semi).trim() : raw;
            List<String> mods = new ArrayList<>();
            if (fit != null && !fit.isBlank()) mods.add("fit=" + fit.trim());
            if (min != null && !min.isBlank()) mods.add("min=" + min.trim());
            if (max != null && !max.isBlank()) mods.add("max=" + max.trim());
            if (spin != null && !spin.isBlank()) mods.add("spin=" + spin.trim());
            if (bob != null && !bob.isBlank()) mods.add("bob=" + bob.trim());
            if (bobSpeed != null && !bobSpeed.isBlank()) mods.add("bob_speed=" + bobSpeed.trim());
            if (mods.isEmpty()) return "entity:" + id;
            StringBuilder sb = new StringBuilder("entity:").append(id).append("; ");
            for (int i = 0; i < mods.size(); i++) {
                if (i > 0) sb.append("; ");
                sb.append(mods.get(i));
            }
            return sb.toString();
        } catch (Exception ignored) {
            return current;
        }
    }

    private void openEntityPicker() {
        // Persist current edits then open entity picker modal
        editor.saveCurrentTabToQuest();
        // Computed after the save above, so the size and icon scale just typed on this tab feed
        // the suggestion.
        int suggestedPx = suggestIconPx(editor.getWorkingQuest());
        getMinecraft().method_1507(new EntityPickerScreen(editor, iconField.method_1882(), result -> {
            editor.getWorkingQuest().setIcon(result);
            getMinecraft().method_1507(editor);
        }, suggestedPx));
    }

    /**
     * Multiplies 64 by size and icon scale, each floored at 0.5, clamps that to 20..96, scales it
     * by 0.65, rounds, then clamps to 64..128. For example, size 1.0 and scale 1.0 give 64, then
     * 41.6, which rounds to 42 and is raised to 64. A null quest returns 42 directly, skipping the
     * last clamp.
     */
    private int suggestIconPx(Quest q) {
        if (q == null) return 42;
        double base = 64.0 * Math.max(0.5, q.getSize()) * Math.max(0.5, q.getIconScale());
        // Map px in GUI space to a reasonable render px for the 3D entity
        double clamped = Math.max(20, Math.min(96, base));
        int iconPx = (int) Math.round(clamped * 0.65);
        return Math.max(64, Math.min(128, iconPx));
    }

    /**
     * Returns the raw, untrimmed field text, which can differ from the quest's id until
     * saveToQuest has run.
     */
    public String getIdFieldValue() {
        return idField.method_1882();
    }

    /**
     * Lays out rows top-down from y + 12 - scrollOffset, so a larger offset moves everything up.
     * Labels take 120 px, and inputs get min(400, w - 24) - 128. For example, w = 300 gives fieldW
     * 276 and inputW 148. render and updateFieldPositions repeat these constants, so change all
     * three together.
     */
    private void initWidgets() {
        int fieldX = x + 12;
        int fieldY = y + 12 - scrollOffset;
        int fieldW = Math.min(400, w - 24);
        int labelW = 120;
        int inputW = fieldW - labelW - 8;

        // Quest ID field
        idField = createField(fieldX + labelW, fieldY, inputW, "quest_id");
        idField.method_1880(200);
        // getFieldValidation is checked for null on every keystroke. The keys "questId", "title",
        // "xPos", "yPos", "size" and "iconScale" must match the keys render passes to
        // renderFieldIndicator, or the indicator shows a different field's state.
        idField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("questId", value);
            }
        });
        fieldY += 26;

        // Title field with edit button
        int titleW = inputW - 70;
        titleField = createField(fieldX + labelW, fieldY, titleW, "Quest Title");
        titleField.method_1880(500);
        titleField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("title", value);
            }
        });
        titleEditBtn = class_4185.method_46430(
            class_2561.method_43470("Edit..."),
            b -> openTitleEditor()
        ).method_46434(fieldX + labelW + titleW + 4, fieldY, 66, 18).method_46431();
        fieldY += 26;

        // Description field with edit button
        int descW = inputW - 70;
        descField = createField(fieldX + labelW, fieldY, descW, "Enter quest description...");
        descField.method_1880(500);
        descEditBtn = class_4185.method_46430(
            class_2561.method_43470("Edit..."),
            b -> openDescriptionEditor()
        ).method_46434(fieldX + labelW + descW + 4, fieldY, 66, 18).method_46431();
        fieldY += 26;

        // Icon field with browse button
        int iconW = inputW - 160;
        iconField = createField(fieldX + labelW, fieldY, iconW, "minecraft:writable_book");
        iconField.method_1880(200);
        iconBrowseBtn = class_4185.method_46430(
            class_2561.method_43470("Texture..."),
            b -> openIconPicker()
        ).method_46434(fieldX + labelW + iconW + 4, fieldY, 76, 18).method_46431();
        entityBrowseBtn = class_4185.method_46430(
            class_2561.method_43470("Entity..."),
            b -> openEntityPicker()
        ).method_46434(fieldX + labelW + iconW + 4 + 80, fieldY, 76, 18).method_46431();
        fieldY += 30;

        // Entity modifier fields (fit/min/max)
        entityFitField = createField(fieldX + labelW, fieldY, 60, "");
        entityMinField = createField(fieldX + labelW + 66, fieldY, 60, "");
        entityMaxField = createField(fieldX + labelW + 132, fieldY, 60, "");
        fieldY += 24;

        // Entity spin/bob fields
        entitySpinField = createField(fieldX + labelW, fieldY, 60, "");
        entityBobField = createField(fieldX + labelW + 66, fieldY, 60, "");
        entityBobSpeedField = createField(fieldX + labelW + 132, fieldY, 60, "");
        fieldY += 10;

        // Organization section
        fieldY += 12;
        groupField = createField(fieldX + labelW, fieldY, inputW, "default");
        groupField.method_1880(200);
        fieldY += 26;

        tagsField = createField(fieldX + labelW, fieldY, inputW, "comma, separated, tags");
        tagsField.method_1880(500);
        fieldY += 26;

        // Position
        int halfW = (inputW - 90) / 2;
        xField = createField(fieldX + labelW, fieldY, halfW, "0");
        xField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("xPos", value);
            }
        });
        yField = createField(fieldX + labelW + halfW + 4, fieldY, halfW, "0");
        yField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("yPos", value);
            }
        });
        positionBtn = class_4185.method_46430(
            class_2561.method_43470("Position..."),
            b -> openPositionPicker()
        ).method_46434(fieldX + labelW + (halfW * 2) + 8, fieldY, 82, 18).method_46431();
        fieldY += 30;

        // Appearance section
        fieldY += 12;
        // Leaves 90 px for the 84 px Design button plus a 4 px gap. updateFieldPositions
        // recomputes the same button x inline.
        int shapeW = inputW - 90;
        shapeField = createField(fieldX + labelW, fieldY, shapeW, "square (or circle, hexagon...)");
        shapeDesignBtn = class_4185.method_46430(
            class_2561.method_43470("Design..."),
            b -> openShapeDesigner()
        ).method_46434(fieldX + labelW + shapeW + 4, fieldY, 84, 18).method_46431();
        shapeField.method_1880(100);

        fieldY += 26;
        sizeField = createField(fieldX + labelW, fieldY, 80, "1.0");
        sizeField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("size", value);
            }
        });
        fieldY += 26;

        iconScaleField = createField(fieldX + labelW, fieldY, 80, "1.0");
        iconScaleField.method_1863(value -> {
            if (editor.getFieldValidation() != null) {
                editor.getFieldValidation().validate("iconScale", value);
            }
        });
        fieldY += 26;

        hiddenBtn = class_4185.method_46430(
            class_2561.method_43470("Hidden: No"),
            b -> toggleHidden()
        ).method_46434(fieldX + labelW, fieldY, 120, 20).method_46431();
    }

    /**
     * Changes only the panel's flag and the label. The quest itself is not touched until
     * saveToQuest copies hidden into it.
     */
    private void toggleHidden() {
        hidden = !hidden;
        hiddenBtn.method_25355(class_2561.method_43470("Hidden: " + (hidden ? "Yes" : "No")));
    }

    /**
     * Saves the tab first, then seeds the multiline editor with the title field's current text.
     * The result goes to the quest through updateQuest rather than into titleField.
     */
    private void openTitleEditor() {
        editor.saveCurrentTabToQuest();
        MultilineTextEditorScreen titleEditor =
            new MultilineTextEditorScreen(editor, titleField.method_1882(), result -> {
            // Writes the result as given, without trimming; saveToQuest trims later only if this
            // tab is saved again.
            editor.updateQuest(q -> q.setTitle(result));
            getMinecraft().method_1507(editor);
            });
        titleEditor.setCustomTitle(class_2561.method_43470("Edit Title (recommended: single line)"));
        getMinecraft().method_1507(titleEditor);
    }

    /**
     * Follows the same save, edit and apply sequence as the title editor, but with no custom
     * heading.
     */
    private void openDescriptionEditor() {
        editor.saveCurrentTabToQuest();
        getMinecraft().method_1507(
            new MultilineTextEditorScreen(editor, descField.method_1882(), result -> {
                editor.updateQuest(q -> q.setDescription(result));
                getMinecraft().method_1507(editor);
            })
        );
    }

    /**
     * The picker starts from iconField's text, and its result replaces the quest's icon through
     * updateQuest.
     */
    private void openIconPicker() {
        editor.saveCurrentTabToQuest();
        getMinecraft().method_1507(
            new IconPickerScreen(editor, iconField.method_1882(), result -> {
            editor.updateQuest(q -> q.setIcon(result));
            getMinecraft().method_1507(editor);
            })
        );
    }

    /**
     * The picker receives the working quest. Its callback writes both X and Y in one updateQuest
     * call, so they change together.
     */
    private void openPositionPicker() {
        editor.saveCurrentTabToQuest();
        getMinecraft().method_1507(
            new QuestPositionPickerScreen(editor, editor.getWorkingQuest(),
                (x, y) -> editor.updateQuest(q -> { q.setX(x); q.setY(y); }))
        );
    }

    /**
     * Fills every widget that render shows from the quest and prints diagnostic lines to standard
     * output. Numbers go through String.valueOf, so size 1.5 shows as "1.5" and parses back
     * unchanged in saveToQuest.
     */
    @Override
    public void loadFromQuest(Quest quest) {
        System.out.println("[GeneralTab] loadFromQuest() - Loading quest: " + quest.getId() + ", Title: " + quest.getTitle() + ", Icon: " + quest.getIcon());
        idField.method_1852(quest.getId());
        titleField.method_1852(quest.getTitle());
        descField.method_1852(quest.getDescription());
        iconField.method_1852(quest.getIcon());
        System.out.println("[GeneralTab] loadFromQuest() - Set iconField to: " + iconField.method_1882());
        groupField.method_1852(quest.getGroup());
        // Joins the tags with ", " so saveToQuest's split on commas and trim rebuilds the same
        // list, provided no tag itself contains a comma.
        tagsField.method_1852(String.join(", ", quest.getTags()));
        xField.method_1852(String.valueOf(quest.getX()));
        yField.method_1852(String.valueOf(quest.getY()));
        shapeField.method_1852(quest.getShape().isEmpty() ? "" : quest.getShape());
        sizeField.method_1852(String.valueOf(quest.getSize()));
        iconScaleField.method_1852(String.valueOf(quest.getIconScale()));
        // The hidden flag and its button label are both set here, so a freshly loaded quest never
        // shows a stale Yes/No.
        hidden = quest.isHidden();
        hiddenBtn.method_25355(class_2561.method_43470("Hidden: " + (hidden ? "Yes" : "No")));
        System.out.println("[GeneralTab] loadFromQuest() - Loaded fields - ID: " + idField.method_1882() + ", Title: " + titleField.method_1882());
    }

    /**
     * Copies the widgets back into the quest, field by field. Blank text falls back to a default,
     * and unparseable numbers leave the quest's previous value in place.
     */
    @Override
    public void saveToQuest(Quest quest) {
        System.out.println("[GeneralTab] saveToQuest() - BEFORE save - Quest ID: " + quest.getId() + ", Title: " + quest.getTitle());
        System.out.println("[GeneralTab] saveToQuest() - Field values - ID: " + idField.method_1882() + ", Title: " + titleField.method_1882());
        
        String newId = idField.method_1882().trim();
        // A blank id, or one equal to the current id, leaves the id alone, so clearing the ID
        // field never erases it.
        if (!newId.isEmpty() && !newId.equals(quest.getId())) {
            String oldId = quest.getId();
            quest.setId(newId);
            System.out.println("[GeneralTab] saveToQuest() - ID changed from '" + oldId + "' to '" + newId + "'");
        }
        // Runs after the id update, so a blank title takes the new id. For example, id
        // "gather_wood" with an empty title field stores title "gather_wood".
        quest.setTitle(titleField.method_1882().trim().isEmpty() ? quest.getId() : titleField.method_1882().trim());
        quest.setDescription(descField.method_1882());
        // A blank icon field stores "minecraft:writable_book", the same text the field shows as
        // its hint.
        String iconVal = iconField.method_1882().trim().isEmpty() ? "minecraft:writable_book" : iconField.method_1882().trim();
        quest.setIcon(iconVal);
        quest.setGroup(groupField.method_1882().trim().isEmpty() ? "default" : groupField.method_1882().trim());
        // Clears the tags and rebuilds them from the comma list, dropping empty pieces. For
        // example, "mining, , ore" stores "mining" and "ore".
        quest.getTags().clear();
        for (String tag : tagsField.method_1882().split(",")) {
            String t = tag.trim();
            if (!t.isEmpty()) quest.addTag(t);
        }
        // Positions must parse as whole numbers. Text such as "12.5" or "" throws, is ignored, and
        // keeps the quest's previous coordinate.
        try { quest.setX(Integer.parseInt(xField.method_1882().trim())); } catch (Exception ignored) {}
        try { quest.setY(Integer.parseInt(yField.method_1882().trim())); } catch (Exception ignored) {}
        quest.setShape(shapeField.method_1882().trim());
        // Clamps size into 0.1..5.0. For example, "7" stores 5.0, "0" stores 0.1, and "abc" leaves
        // the old size.
        try { 
            double size = Double.parseDouble(sizeField.method_1882().trim());
            quest.setSize(Math.max(0.1, Math.min(5.0, size)));
        } catch (Exception ignored) {}
        // Clamps icon scale into 0.1..3.0 the same way. For example, "4" stores 3.0.
        try {
            double scale = Double.parseDouble(iconScaleField.method_1882().trim());
            quest.setIconScale(Math.max(0.1, Math.min(3.0, scale)));
        } catch (Exception ignored) {}
        quest.setHidden(hidden);
        System.out.println("[GeneralTab] saveToQuest() - AFTER save - Quest ID: " + quest.getId() + ", Title: " + quest.getTitle());
    }

    /**
     * Repositions the widgets before drawing, so each widget lands beside its label at the current
     * scroll. The fieldY steps here place only the labels; the widgets draw where
     * updateFieldPositions put them.
     */
    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Update positions for scrolling before rendering
        updateFieldPositions();
        
        int fieldX = x + 12;
        int fieldY = y + 12 - scrollOffset;
        int labelW = 120;

        // Clip to visible area
        g.method_44379(x, y, x + w, y + h);

        // Identity section
        g.method_25303(getFont(), "§lIdentity", fieldX, fieldY - 8, 0xFFFFFFAA);
        fieldY += 12;

        g.method_25303(getFont(), "ID:", fieldX, fieldY, 0xFFFFFFFF);
        idField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), idField, "questId", mouseX, mouseY);
        }
        fieldY += 26;

        g.method_25303(getFont(), "Title:", fieldX, fieldY, 0xFFFFFFFF);
        titleField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), titleField, "title", mouseX, mouseY);
        }
        titleEditBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        g.method_25303(getFont(), "Description:", fieldX, fieldY, 0xFFFFFFFF);
        descField.method_25394(g, mouseX, mouseY, partialTick);
        descEditBtn.method_25394(g, mouseX, mouseY, partialTick);
        
        // Show description preview if multiline
        String desc = descField.method_1882();
        // Shows a preview only for multiline text: the first 40 characters with newlines turned
        // into spaces, followed by "...". For example, "Line one\nLine two" shows "Line one Line
        // two...".
        if (desc.contains("\n")) {
            String preview = desc.substring(0, Math.min(40, desc.length())).replace("\n", " ") + "...";
            g.method_25303(getFont(), "§7" + preview, fieldX + labelW, fieldY + 20, 0xFF888888);
        }
        fieldY += 26;

        // Separate input width for label/field splits and a narrower width for the icon browse button
        int inputW = Math.min(400, w - 24) - labelW - 8;
        int iconW = inputW - 160; // keep generous width for icon field, shorter button
        g.method_25303(getFont(), "Icon:", fieldX, fieldY, 0xFFFFFFFF);
        iconField.method_25394(g, mouseX, mouseY, partialTick);
        iconBrowseBtn.method_25394(g, mouseX, mouseY, partialTick);
        entityBrowseBtn.method_25394(g, mouseX, mouseY, partialTick);

        fieldY += 30;
        // Small gap before Organization header
        fieldY += 4;

        g.method_25303(getFont(), "§lOrganization", fieldX, fieldY, 0xFFFFFFAA);
        fieldY += 12;

        g.method_25303(getFont(), "Group/Chapter:", fieldX, fieldY, 0xFFFFFFFF);
        groupField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        g.method_25303(getFont(), "Tags:", fieldX, fieldY, 0xFFFFFFFF);
        tagsField.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        // Position
        int halfW = (inputW - 90) / 2;
        g.method_25303(getFont(), "Position:", fieldX, fieldY, 0xFFFFFFFF);
        g.method_25303(getFont(), "X:", fieldX + labelW, fieldY, 0xFFCCCCCC);
        xField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), xField, "xPos", mouseX, mouseY);
        }
        g.method_25303(getFont(), "Y:", fieldX + labelW + halfW + 4, fieldY, 0xFFCCCCCC);
        yField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), yField, "yPos", mouseX, mouseY);
        }
        positionBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 30;

        // Appearance
        fieldY += 4;
        g.method_25303(getFont(), "§lAppearance", fieldX, fieldY, 0xFFFFFFAA);
        fieldY += 12;

        g.method_25303(getFont(), "Shape:", fieldX, fieldY, 0xFFFFFFFF);
        shapeField.method_25394(g, mouseX, mouseY, partialTick);
        shapeDesignBtn.method_25394(g, mouseX, mouseY, partialTick);
        fieldY += 26;

        g.method_25303(getFont(), "Size:", fieldX, fieldY, 0xFFFFFFFF);
        sizeField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), sizeField, "size", mouseX, mouseY);
        }
        g.method_25303(getFont(), "(0.5 - 3.0)", fieldX + labelW + 88, fieldY, 0xFF888888);
        fieldY += 26;

        g.method_25303(getFont(), "Icon Scale:", fieldX, fieldY, 0xFFFFFFFF);
        iconScaleField.method_25394(g, mouseX, mouseY, partialTick);
        if (editor.getFieldValidation() != null) {
            editor.getFieldValidation().renderFieldIndicator(g, getFont(), iconScaleField, "iconScale", mouseX, mouseY);
        }
        g.method_25303(getFont(), "(0.5 - 2.0)", fieldX + labelW + 88, fieldY, 0xFF888888);
        fieldY += 26;

        g.method_25303(getFont(), "Visibility:", fieldX, fieldY, 0xFFFFFFFF);
        hiddenBtn.method_25394(g, mouseX, mouseY, partialTick);

        // Disable clipping
        g.method_44380();
    }

    /**
     * Refreshes positions so hit tests match what render drew at this scroll. Buttons are tried in
     * a fixed order and the first to accept the click ends handling; anything else goes to
     * TabPanel's mouseClicked.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        updateFieldPositions();

        if (titleEditBtn.method_25402(mouseX, mouseY, button)) return true;
        if (descEditBtn.method_25402(mouseX, mouseY, button)) return true;
        if (iconBrowseBtn.method_25402(mouseX, mouseY, button)) return true;
        if (entityBrowseBtn.method_25402(mouseX, mouseY, button)) return true;
        if (positionBtn.method_25402(mouseX, mouseY, button)) return true;
        if (shapeDesignBtn.method_25402(mouseX, mouseY, button)) return true;
        if (hiddenBtn.method_25402(mouseX, mouseY, button)) return true;

        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    /**
     * Recomputes every drawn widget's x and y from x, y, w and scrollOffset on each call.
     * Scrolling therefore needs no stored layout, only a call before render and before hit
     * testing.
     */
    private void updateFieldPositions() {
        // Recalculate positions based on current scroll offset
        int fieldX = x + 12;
        int fieldY = y + 12 - scrollOffset;
        int fieldW = Math.min(400, w - 24);
        int labelW = 120;
        int inputW = fieldW - labelW - 8;
        
        // Identity
        idField.method_46421(fieldX + labelW);
        idField.method_46419(fieldY);
        fieldY += 26;
        
        int titleW = inputW - 70;
        titleField.method_46421(fieldX + labelW);
        titleField.method_46419(fieldY);
        titleEditBtn.method_46421(fieldX + labelW + titleW + 4);
        titleEditBtn.method_46419(fieldY);
        fieldY += 26;
        
        int descW = inputW - 70;
        descField.method_46421(fieldX + labelW);
        descField.method_46419(fieldY);
        descEditBtn.method_46421(fieldX + labelW + descW + 4);
        descEditBtn.method_46419(fieldY);
        fieldY += 26;
        
    int iconW = inputW - 160;
        iconField.method_46421(fieldX + labelW);
        iconField.method_46419(fieldY);
    iconBrowseBtn.method_46421(fieldX + labelW + iconW + 4);
    iconBrowseBtn.method_46419(fieldY);
    entityBrowseBtn.method_46421(fieldX + labelW + iconW + 4 + 80);
    entityBrowseBtn.method_46419(fieldY);
        fieldY += 30;
        
        fieldY += 12; // After Identity
        
        groupField.method_46421(fieldX + labelW);
        groupField.method_46419(fieldY);
        fieldY += 26;
        
        tagsField.method_46421(fieldX + labelW);
        tagsField.method_46419(fieldY);
        fieldY += 26;
        
        int halfW = (inputW - 90) / 2;
        xField.method_46421(fieldX + labelW);
        xField.method_46419(fieldY);
        yField.method_46421(fieldX + labelW + halfW + 4);
        yField.method_46419(fieldY);
        positionBtn.method_46421(fieldX + labelW + (halfW * 2) + 8);
        positionBtn.method_46419(fieldY);
        fieldY += 30;
        
        fieldY += 12; // After Organization
        
        shapeField.method_46421(fieldX + labelW);
        shapeField.method_46419(fieldY);
        // place designer button at the right side of the shape field
        shapeDesignBtn.method_46421(fieldX + labelW + (Math.min(400, w - 24) - 120 - 8) - 90 + 4);
        shapeDesignBtn.method_46419(fieldY);
        fieldY += 26;
        
        sizeField.method_46421(fieldX + labelW);
        sizeField.method_46419(fieldY);
        fieldY += 26;
        
        iconScaleField.method_46421(fieldX + labelW);
        iconScaleField.method_46419(fieldY);
        fieldY += 26;
        
        hiddenBtn.method_46421(fieldX + labelW);
        hiddenBtn.method_46419(fieldY);
    }
}
