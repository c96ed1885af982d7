/*
 * A full-screen form for one chapter image: it fills text fields and toggles from the image, and
 * on Save it parses them into a new ChapterImage that is passed to the onSave callback, without
 * changing the image it was given. Browsing for an image or picking a colour switches to another
 * screen and back, which rebuilds the widgets. The typed texts, the two toggle flags and the
 * scroll offset live in state that lasts through the rebuild, so the user's edits survive. Layout
 * is one running y coordinate, stepped row by row in method_25426 and again for the labels in
 * method_25394, so both must use the same spacing, and the scroll handler moves the widgets to
 * match.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.UiScaleUtil;
import org.braretec.questory.quest.ChapterImage;

/**
 * Editor for individual ChapterImage properties
 */
public class ChapterImageEditorScreen extends class_437 {

    private final class_437 parent;
    private final ChapterImage image;
    /**
     * Receives the rebuilt image after a successful parse; save does not switch screens itself.
     */
    private final Consumer<ChapterImage> onSave;

    // Fields
    private class_342 xField, yField, widthField, heightField, rotationField;
    private class_342 imageUrlField, colorField, alphaField;
    private class_342 orderField;
    private class_4185 browseBtn, colorPickerBtn;
    private class_342 clickUrlField;
    private class_342 depQuestIdField;
    /**
     * Holds the hover-line fields in display order; save reads hover text only from here, and
     * textFields appends them after the fixed fields.
     */
    private List<class_342> hoverTextFields = new ArrayList<>();
    private class_4185 addHoverBtn, removeHoverBtn;
    private class_4185 editorsOnlyBtn;
    private class_4185 alignCornerBtn;

    private boolean editorsOnly = false;
    private boolean alignCorner = false;

    private class_4185 saveBtn;
    private class_4185 cancelBtn;

    /**
     * Pixels the content is shifted up; it survives rebuilds because the same screen instance is
     * shown again on return from a picker.
     */
    private int scrollOffset = 0;

    public ChapterImageEditorScreen(class_437 parent, ChapterImage image, Consumer<ChapterImage> onSave) {
        super(class_2561.method_43470("Edit Chapter Image"));
        this.parent = parent;
        this.image = image;
        this.onSave = onSave;
        // Read once here, so the toggles set in this editor outlast the rebuilds after the pickers.
        this.editorsOnly = image.isEditorsOnly();
        this.alignCorner = image.isAlignToCorner();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Warn if GUI scale is not 1
        UiScaleUtil.warnIfEditorScaleNotOne(this, "chapter_image_editor");
        // A reopened editor (back from the colour picker or the image browser) is rebuilt from the
        // image, so the texts typed so far are put back once the fields exist again.
        List<String> typed = xField == null ? List.of() : textFields().stream().map(class_342::method_1882).toList();

        // A 500 px wide screen gives panelW 460, panelX 20 and fieldW 320; at 640 px and wider the
        // panel stays 600.
        int panelW = Math.min(600, field_22789 - 40);
        int panelX = (field_22789 - panelW) / 2;
        // A rebuilt editor keeps the current scroll, as its labels do.
        int fieldY = 60 - scrollOffset;
        int fieldW = panelW - 140;

        // Position & Size
        xField = new class_342(field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("x"));
        xField.method_1852(String.valueOf(image.getX()));
        method_37063(xField);

        yField = new class_342(field_22793, panelX + 220, fieldY, 80, 18, class_2561.method_43470("y"));
        yField.method_1852(String.valueOf(image.getY()));
        method_37063(yField);
        fieldY += 24;

        widthField = new class_342(field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("width"));
        widthField.method_1852(String.valueOf(image.getWidth()));
        method_37063(widthField);

        heightField = new class_342(field_22793, panelX + 220, fieldY, 80, 18, class_2561.method_43470("height"));
        heightField.method_1852(String.valueOf(image.getHeight()));
        method_37063(heightField);
        fieldY += 24;

        // Rotation is parsed as a decimal on save; the 0-360 text is only placeholder text, and no
        // range is enforced here.
        rotationField = new class_342(field_22793, panelX + 120, fieldY, 100, 18, class_2561.method_43470("rotation"));
        rotationField.method_1852(String.valueOf(image.getRotation()));
        rotationField.method_47404(class_2561.method_43470("0-360 degrees"));
        method_37063(rotationField);
        fieldY += 30;

        // Appearance
        imageUrlField = new class_342(field_22793, panelX + 120, fieldY, fieldW - 90, 18, class_2561.method_43470("image"));
        imageUrlField.method_1880(256);
        imageUrlField.method_1852(image.getImageUrl());
        imageUrlField.method_47404(class_2561.method_43470("textures/chapter/image.png"));
        method_37063(imageUrlField);

        // The browse button fills the end of the text column: the URL field is fieldW - 90 wide,
        // which leaves a 5 px gap before the button.
        browseBtn = class_4185.method_46430(class_2561.method_43470("Browse..."), btn -> openImageBrowser())
                .method_46434(panelX + 120 + fieldW - 85, fieldY, 80, 18).method_46431();
        method_37063(browseBtn);
        fieldY += 24;

        colorField = new class_342(field_22793, panelX + 120, fieldY, 100, 18, class_2561.method_43470("color"));
        colorField.method_1852(image.getColor());
        colorField.method_47404(class_2561.method_43470("#FFFFFF"));
        method_37063(colorField);

        colorPickerBtn = class_4185.method_46430(class_2561.method_43470("Pick..."), btn -> openColorPicker())
                .method_46434(panelX + 230, fieldY, 70, 18).method_46431();
        method_37063(colorPickerBtn);
        fieldY += 24;

        alphaField = new class_342(field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("alpha"));
        alphaField.method_1852(String.valueOf(image.getAlpha()));
        alphaField.method_47404(class_2561.method_43470("0-255"));
        method_37063(alphaField);
        fieldY += 24;

        orderField = new class_342(field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("order"));
        orderField.method_1852(String.valueOf(image.getOrder()));
        orderField.method_47404(class_2561.method_43470("z-index/layer"));
        method_37063(orderField);
        fieldY += 30;

        // Interactivity (a reopened editor builds its hover fields anew)
        hoverTextFields.clear();
        if (!image.getHoverText().isEmpty()) {
            // Every stored hover line gets a field, because save rebuilds hover text only from these
            // fields.
            for (int i = 0; i < image.getHoverText().size(); i++) {
                class_342 hoverField = new class_342(field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("hover" + i));
                hoverField.method_1880(500);
                hoverField.method_1852(image.getHoverText().get(i));
                hoverField.method_47404(class_2561.method_43470("Hover text line " + (i + 1)));
                method_37063(hoverField);
                hoverTextFields.add(hoverField);
                fieldY += 20;
            }
        } else {
            // With no stored lines, one empty field is still made, so there is always a row to
            // type in and for the + button to sit beside.
            class_342 hoverField = new class_342(field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("hover"));
            hoverField.method_1880(500);
            hoverField.method_47404(class_2561.method_43470("Hover text (optional)"));
            method_37063(hoverField);
            hoverTextFields.add(hoverField);
            fieldY += 20;
        }

        // Placed at fieldY - 20, the row of the last hover field, because the loop has already
        // moved fieldY past it.
        addHoverBtn = class_4185.method_46430(class_2561.method_43470("+"), btn -> addHoverLine())
                .method_46434(panelX + 120 + fieldW + 4, fieldY - 20, 20, 18).method_46431();
        method_37063(addHoverBtn);
        fieldY += 10;

        clickUrlField = new class_342(field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("click"));
        clickUrlField.method_1880(500);
        clickUrlField.method_1852(image.getClickUrl());
        clickUrlField.method_47404(class_2561.method_43470("http://example.com (optional)"));
        method_37063(clickUrlField);
        fieldY += 30;

        // Options
        editorsOnlyBtn = class_4185.method_46430(class_2561.method_43470("Editors Only: " + (editorsOnly ? "Yes" : "No")),
                btn -> {
                    editorsOnly = !editorsOnly;
                    editorsOnlyBtn.method_25355(class_2561.method_43470("Editors Only: " + (editorsOnly ? "Yes" : "No")));
                })
                .method_46434(panelX + 120, fieldY, 140, 18).method_46431();
        method_37063(editorsOnlyBtn);
        fieldY += 22;

        alignCornerBtn = class_4185.method_46430(class_2561.method_43470("Align To Corner: " + (alignCorner ? "Yes" : "No")),
                btn -> {
                    alignCorner = !alignCorner;
                    alignCornerBtn.method_25355(class_2561.method_43470("Align To Corner: " + (alignCorner ? "Yes" : "No")));
                })
                .method_46434(panelX + 120, fieldY, 140, 18).method_46431();
        method_37063(alignCornerBtn);
        fieldY += 22;

        depQuestIdField = new class_342(field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("dependency"));
        depQuestIdField.method_1880(200);
        // A null dependency is shown as an empty field, and save treats an empty field as no
        // dependency.
        depQuestIdField.method_1852(image.getDependencyQuestId() == null ? "" : image.getDependencyQuestId());
        depQuestIdField.method_47404(class_2561.method_43470("quest_id (optional)"));
        method_37063(depQuestIdField);

        // Control buttons
        int btnY = field_22790 - 32;
        saveBtn = class_4185.method_46430(class_2561.method_43470("Save"), btn -> save())
                .method_46434(panelX + panelW - 130, btnY, 60, 20).method_46431();
        method_37063(saveBtn);

        // Returns to the parent without calling onSave, so the edits are dropped.
        cancelBtn = class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> field_22787.method_1507(parent))
                .method_46434(panelX + panelW - 65, btnY, 60, 20).method_46431();
        method_37063(cancelBtn);

        // Restores by position, which works because textFields lists the fields in the same order
        // on every build; on the first build the list is empty and the image's values stay.
        List<class_342> fields = textFields();
        for (int i = 0; i < typed.size(); i++) fields.get(i).method_1852(typed.get(i));
    }

    private List<class_342> textFields() {
        List<class_342> fields = new ArrayList<>(List.of(xField, yField, widthField, heightField, rotationField,
                imageUrlField, colorField, alphaField, orderField, clickUrlField, depQuestIdField));
        fields.addAll(hoverTextFields);
        return fields;
    }

    private void addHoverLine() {
        // At five hover fields this button does nothing.
        if (hoverTextFields.size() < 5) {
            // Lines are not added in place; the current state is saved instead
            save();
        }
    }

    private void openImageBrowser() {
        field_22787.method_1507(new IconPickerScreen(this, imageUrlField.method_1882(), result -> {
            // Reopening rebuilds the fields from the image, so the result is set after it.
            field_22787.method_1507(this);
            imageUrlField.method_1852(result);
        }));
    }

    private void openColorPicker() {
        // The field's current text seeds the picker, through parseColor's fallback when it is not
        // valid hex.
        int currentColor = parseColor(colorField.method_1882());
        field_22787.method_1507(new ColorPickerScreen(this, currentColor, color -> {
            // Only the RGB part is kept in the field; alpha is edited separately in the alpha
            // field. Reopening rebuilds the fields from the image, so the colour is set after it.
            field_22787.method_1507(this);
            // A picked 0xFF12AB34 is written as #12AB34, always as six upper-case hex digits.
            colorField.method_1852(String.format("#%06X", color & 0xFFFFFF));
        }));
    }

    /**
     * Accepts hex with or without a leading #. Parsing as a long lets 8-digit text fit; the result
     * is cut to 32 bits and forced opaque, so "#FF8800" gives 0xFFFF8800 and "80FF0000" gives
     * 0xFFFF0000. Anything unparsable gives opaque white.
     */
    private int parseColor(String hex) {
        try {
            String clean = hex.trim();
            if (clean.startsWith("#")) clean = clean.substring(1);
            return (int)Long.parseLong(clean, 16) | 0xFF000000;
        } catch (Exception e) {
            return 0xFFFFFFFF;
        }
    }

    /**
     * Any field that fails to parse throws before onSave runs, so nothing is passed on and the
     * form keeps its text; x, y, alpha and order must be integers, while width, height and
     * rotation are decimals.
     */
    private void save() {
        try {
            ChapterImage updated = new ChapterImage(
                    Integer.parseInt(xField.method_1882().trim()),
                    Integer.parseInt(yField.method_1882().trim()),
                    Double.parseDouble(widthField.method_1882().trim()),
                    Double.parseDouble(heightField.method_1882().trim()),
                    imageUrlField.method_1882().trim()
            );

            updated.setRotation(Double.parseDouble(rotationField.method_1882().trim()));
            updated.setColor(colorField.method_1882().trim());
            updated.setAlpha(Integer.parseInt(alphaField.method_1882().trim()));
            updated.setOrder(Integer.parseInt(orderField.method_1882().trim()));
            updated.setClickUrl(clickUrlField.method_1882().trim());
            updated.setEditorsOnly(editorsOnly);
            updated.setAlignToCorner(alignCorner);

            // Empty text leaves the dependency unset on the new image instead of storing an empty
            // ID.
            String depId = depQuestIdField.method_1882().trim();
            if (!depId.isEmpty()) {
                updated.setDependencyQuestId(depId);
            }

            // Blank hover lines are dropped, so three fields with the middle one empty give two
            // lines.
            for (class_342 hoverField : hoverTextFields) {
                String text = hoverField.method_1882().trim();
                if (!text.isEmpty()) {
                    updated.addHoverText(text);
                }
            }

            onSave.accept(updated);
            method_25395(null);
        } catch (Exception e) {
            // Invalid input, stay on screen
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g);

        int panelW = Math.min(600, field_22789 - 40);
        int panelX = (field_22789 - panelW) / 2;
        // The scroll offset moves the labels here and the widgets in method_25401.
        int fieldY = 60 - scrollOffset;

        g.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFFFF);

        // Labels
        int labelX = panelX + 12;
        // Each label row steps by the same amounts as method_25426 (24, 24, 30, then 24, 24, 24,
        // 30), so the labels line up with their widgets; changing one spacing needs the same
        // change in both places.
        g.method_25303(field_22793, "§lPosition & Size", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(field_22793, "X:", labelX, fieldY + 5, 0xFFFFFFFF);
        g.method_25303(field_22793, "Y:", labelX + 100, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(field_22793, "Width:", labelX, fieldY + 5, 0xFFFFFFFF);
        g.method_25303(field_22793, "Height:", labelX + 100, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(field_22793, "Rotation:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 30;

        g.method_25303(field_22793, "§lAppearance", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(field_22793, "Image URL:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(field_22793, "Color Tint:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(field_22793, "Alpha:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(field_22793, "Order:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 30;

        g.method_25303(field_22793, "§lInteractivity", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(field_22793, "Hover Text:", labelX, fieldY + 5, 0xFFFFFFFF);
        // Matches the 20 px per hover field plus 10 in method_25426; three fields advance 70 px.
        fieldY += 20 * hoverTextFields.size() + 10;
        g.method_25303(field_22793, "Click URL:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 30;

        g.method_25303(field_22793, "§lOptions", labelX, fieldY - 8, 0xFFFFFFAA);

        // Skip the toggle button rows
        fieldY += 22;
        fieldY += 22;

        g.method_25303(field_22793, "Dependency:", labelX, fieldY + 5, 0xFFFFFFFF);

        // Widgets are drawn after the labels and so appear on top of them.
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each wheel notch scrolls 20 px regardless of delta size; the offset never goes below 0
        // nor past the point where the dependency field, the last row, sits above Save and Cancel.
        int old = scrollOffset;
        // max is how far the form must rise for the dependency field's bottom (its unscrolled y
        // plus 18) to sit 40 px above the screen's bottom edge; an unscrolled y of 400 on a 300 px
        // screen gives 400 + 18 - 260 = 158.
        int max = Math.max(0, depQuestIdField.method_46427() + old + 18 - (field_22790 - 40));
        // A positive delta (wheel up) lowers the offset; scrolling down from 150 with max 158
        // stops at 158, not 170.
        scrollOffset = (int)Math.max(0, Math.min(max, scrollOffset - Math.signum(delta) * 20));
        List<class_339> moved = new ArrayList<>(textFields());
        moved.addAll(List.of(browseBtn, colorPickerBtn, addHoverBtn, editorsOnlyBtn, alignCornerBtn));
        // Each listed widget moves by the old offset minus the new one, so a step from 0 to 20
        // lifts each by 20 px; widgets not in the list, such as Save and Cancel, keep their place.
        for (class_339 w : moved) w.method_46419(w.method_46427() + old - scrollOffset);
        return true;
    }
}
