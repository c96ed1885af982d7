/*
 * A modal form for editing a quest link's target quest id, x and y position, shape and size, with
 * fields prefilled from the given link. Save builds a new QuestLink from the field text and hands
 * it to the callback, and the link passed in is only read. Cancel switches back to the parent
 * screen. The render method draws the panel and labels at offsets that line up with the fields
 * laid out in init.
 */
package org.braretec.questory.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.quest.QuestLink;

public class QuestLinkEditorScreen extends class_437 {

    /**
     * Screen shown again when Cancel is pressed.
     */
    private final class_437 parent;
    private final QuestLink link;
    /**
     * Receives the edited link; it is called only when every numeric field parses.
     */
    private final Consumer<QuestLink> onSave;

    private class_342 questIdField;
    private class_342 xField;
    private class_342 yField;
    private class_342 shapeField;
    private class_342 sizeField;

    private class_4185 saveBtn;
    private class_4185 cancelBtn;

    public QuestLinkEditorScreen(class_437 parent, QuestLink link, Consumer<QuestLink> onSave) {
        super(class_2561.method_43470("Edit Quest Link"));
        this.parent = parent;
        this.link = link;
        this.onSave = onSave;
    }

    @Override
    protected void method_25426() {
        // Field positions come from the current screen size, so they are recomputed each time init
        // runs. The first field sits at height / 2 - 80, which matches where render draws its
        // labels: panelY + 40 + 5 = (height - 250) / 2 + 45.
        super.method_25426();
        int panelW = 400;
        int panelX = (this.field_22789 - panelW) / 2;
        int fieldY = this.field_22790 / 2 - 80;
        // Wide fields fill the panel after the 120-pixel label column, minus a 20-pixel right
        // margin.
        int fieldW = panelW - 140;

        questIdField = new class_342(this.field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("quest_id"));
        questIdField.method_1852(link.getLinkedQuestId());
        questIdField.method_47404(class_2561.method_43470("quest_id"));
        this.method_37063(questIdField);
        fieldY += 30;

        xField = new class_342(this.field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("x"));
        xField.method_1852(String.valueOf(link.getX()));
        this.method_37063(xField);

        yField = new class_342(this.field_22793, panelX + 220, fieldY, 80, 18, class_2561.method_43470("y"));
        yField.method_1852(String.valueOf(link.getY()));
        this.method_37063(yField);
        fieldY += 30;

        shapeField = new class_342(this.field_22793, panelX + 120, fieldY, fieldW, 18, class_2561.method_43470("shape"));
        shapeField.method_1852(link.getShape());
        shapeField.method_47404(class_2561.method_43470("square, circle, hexagon..."));
        this.method_37063(shapeField);
        // The size row follows the shape row with a 24-pixel step instead of 30, because both rows
        // share the single "Appearance" heading.
        fieldY += 24;

        sizeField = new class_342(this.field_22793, panelX + 120, fieldY, 80, 18, class_2561.method_43470("size"));
        sizeField.method_1852(String.valueOf(link.getSize()));
        sizeField.method_47404(class_2561.method_43470("1.0"));
        this.method_37063(sizeField);

        int btnY = this.field_22790 / 2 + 100;
        saveBtn = class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(panelX + panelW - 130, btnY, 60, 20).method_46431();
        this.method_37063(saveBtn);

        cancelBtn = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(parent))
                .method_46434(panelX + panelW - 65, btnY, 60, 20).method_46431();
        this.method_37063(cancelBtn);
    }

    /**
     * x and y must parse as integers and size as a double. On any failure the exception is caught,
     * the callback is not called and the screen stays open with its text unchanged.
     */
    private void save() {
        try {
            QuestLink updated = new QuestLink(
                    questIdField.method_1882().trim(),
                    Integer.parseInt(xField.method_1882().trim()),
                    Integer.parseInt(yField.method_1882().trim()));
            updated.setShape(shapeField.method_1882().trim());
            updated.setSize(Double.parseDouble(sizeField.method_1882().trim()));
            onSave.accept(updated);
            // On success only the focus is cleared; this method does not switch screens.
            this.method_25395(null);
        } catch (Exception e) {
            // Silently ignore on invalid input
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the panel and labels, and the widgets last, so the
        // fields and buttons appear on top of the dark panel.
        this.method_25420(g);

        int panelW = 400;
        int panelH = 250;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        // The panel is 400 by 250 and centered. It only spans height / 2 ± 125, while the buttons
        // sit at height / 2 + 100 and stay inside it.
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0101010);

        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 12, 0xFFFFFFFF);

        int labelX = panelX + 12;
        int fieldY = panelY + 40;

        g.method_25303(this.field_22793, "§lLinked Quest", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(this.field_22793, "Quest ID:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 30;

        g.method_25303(this.field_22793, "§lPosition", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(this.field_22793, "X:", labelX, fieldY + 5, 0xFFFFFFFF);
        g.method_25303(this.field_22793, "Y:", labelX + 100, fieldY + 5, 0xFFFFFFFF);
        fieldY += 30;

        g.method_25303(this.field_22793, "§lAppearance", labelX, fieldY - 8, 0xFFFFFFAA);
        g.method_25303(this.field_22793, "Shape:", labelX, fieldY + 5, 0xFFFFFFFF);
        fieldY += 24;
        g.method_25303(this.field_22793, "Size:", labelX, fieldY + 5, 0xFFFFFFFF);
        g.method_25303(this.field_22793, "(0.5 - 3.0)", labelX + 210, fieldY + 5, 0xFF888888);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
