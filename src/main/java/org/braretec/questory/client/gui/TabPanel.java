/*
 * Abstract base for one tab of a QuestEditorScreen: it keeps the tab's fixed bounds, the widgets
 * it creates and a scroll offset that subclasses read. Subclasses fill their widgets from a Quest
 * in loadFromQuest, write them back in saveToQuest and draw in render. This class routes clicks
 * and wheel events to those widgets.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.braretec.questory.quest.Quest;

public abstract class TabPanel {
    protected final QuestEditorScreen editor;
    protected final int x, y, w, h;
    /**
     * Every widget made through createField is appended here, and mouseClicked walks only this
     * list.
     */
    protected final List<class_342> fields = new ArrayList<>();
    protected int scrollOffset = 0;

    public TabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        this.editor = editor;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public abstract void loadFromQuest(Quest quest);
    public abstract void saveToQuest(Quest quest);
    public abstract void render(class_332 graphics, int mouseX, int mouseY, float partialTick);

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // method_25365(false) runs on every field before any hit test, so after the click at most
        // one field has had it set to true.
        for (class_342 f : fields) f.method_25365(false);
        for (class_342 f : fields) {
            if (f.method_25402(mouseX, mouseY, button)) { f.method_25365(true); return true; }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h) {
            // Each wheel notch moves 20 pixels against the sign of delta, with a floor of 0: from
            // 40, delta 1 gives 20 and delta -1 gives 60.
            scrollOffset = (int) Math.max(0, scrollOffset - Math.signum(delta) * 20);
            return true;
        }
        return false;
    }

    protected class_342 createField(int fx, int fy, int fw, String hint) {
        class_342 box = new class_342(editor.getFont(), fx, fy, fw, 18, class_2561.method_43470(hint));
        box.method_47404(class_2561.method_43470(hint));
        box.method_1888(true);
        fields.add(box);
        return box;
    }

    protected class_327 getFont() { return editor.getFont(); }
    protected class_310 getMinecraft() { return editor.getMinecraft(); }

    public List<class_342> getFields() { return fields; }
}
