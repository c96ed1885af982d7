package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.braretec.questory.quest.ChapterData;

/**
 * Base class for tab panels in the chapter editor.
 */
public abstract class ChapterTabPanel {
    
    protected final ChapterArtEditorScreen editor;
    protected final int x, y, w, h;
    /**
     * Every field made through createField is registered here, so the default click handling can
     * move focus between them.
     */
    protected final List<class_342> fields = new ArrayList<>();
    /**
     * Separate from the list scroll that subclasses keep; only the default mouseScrolled changes
     * it.
     */
    protected int scrollOffset = 0;
    
    public ChapterTabPanel(ChapterArtEditorScreen editor, int x, int y, int w, int h) {
        this.editor = editor;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
    
    /**
     * Load data from chapter into this panel's widgets
     */
    public abstract void loadFromChapter(ChapterData chapter);
    
    /**
     * Save data from this panel's widgets back to chapter
     */
    public abstract void saveToChapter(ChapterData chapter);
    
    /**
     * Render this panel's content
     */
    public abstract void render(class_332 g, int mouseX, int mouseY, float partialTick);
    
    /**
     * Handle mouse clicks in this panel
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unfocus all fields
        for (class_342 field : fields) {
            // Clears focus first so that at most one field holds focus after a click.
            field.method_25365(false);
        }
        
        // Find which field was clicked
        for (class_342 field : fields) {
            if (field.method_25402(mouseX, mouseY, button)) {
                field.method_25365(true);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Handle mouse scrolling
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h) {
            // Moves 20 px per wheel notch and never goes below 0; there is no upper bound here.
            scrollOffset = (int) Math.max(0, scrollOffset - Math.signum(delta) * 20);
            return true;
        }
        return false;
    }
    
    /**
     * Create a text field widget
     */
    protected class_342 createField(int fx, int fy, int fw, String hint) {
        class_342 box = new class_342(editor.getFont(), fx, fy, fw, 18, class_2561.method_43470(hint));
        box.method_47404(class_2561.method_43470(hint));
        // Must be true for the field to take typing.
        box.method_1888(true);
        fields.add(box);
        return box;
    }
    
    /**
     * Get font renderer
     */
    protected class_327 getFont() {
        return editor.getFont();
    }
    
    /**
     * Get Minecraft instance
     */
    protected class_310 getMinecraft() {
        return editor.getMinecraft();
    }
    
    /**
     * Get all editable fields
     */
    public List<class_342> getFields() {
        // Returns the live list, so callers' changes affect focus handling.
        return fields;
    }
}
