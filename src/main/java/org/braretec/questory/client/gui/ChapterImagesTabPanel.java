/*
 * Keeps a working copy of a chapter's image list and shows it as a scrollable, selectable list
 * with add, edit, remove and reorder buttons. loadFromChapter fills the copy and resets selection
 * and scroll. The button callbacks and list clicks change only that copy and selectedIndex, and
 * saveToChapter writes it back. Each frame, render clamps listScroll, draws the rows and sets
 * every button's enabled flag from selectedIndex. Adding and editing open a
 * ChapterImageEditorScreen whose callback updates the list and returns to the editor.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.ChapterImage;

public class ChapterImagesTabPanel extends ChapterTabPanel {
    
    /**
     * Separate list from the chapter's own, so removals and reordering reach the chapter only
     * through saveToChapter. The element objects are shared references.
     */
    private List<ChapterImage> images = new ArrayList<>();
    private int selectedIndex = -1;
    /**
     * First visible row. mouseScrolled only keeps it at zero or above; render clamps the upper
     * end.
     */
    private int listScroll = 0;
    
    private class_4185 addBtn;
    private class_4185 editBtn;
    private class_4185 removeBtn;
    private class_4185 moveUpBtn;
    private class_4185 moveDownBtn;
    
    public ChapterImagesTabPanel(ChapterArtEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }
    
    private void initWidgets() {
        // Buttons sit in one row 32 pixels above the bottom edge. Each x offset is the previous
        // offset plus that button's width plus a 4-pixel gap, e.g. 12 + 90 + 4 = 106 for Edit.
        int btnY = y + h - 32;
        
        addBtn = class_4185.method_46430(class_2561.method_43470("+ Add Image"), b -> openAddDialog())
            .method_46434(x + 12, btnY, 90, 20).method_46431();
        
        editBtn = class_4185.method_46430(class_2561.method_43470("Edit"), b -> openEditDialog())
            .method_46434(x + 106, btnY, 60, 20).method_46431();
        
        removeBtn = class_4185.method_46430(class_2561.method_43470("Remove"), b -> removeSelected())
            .method_46434(x + 170, btnY, 70, 20).method_46431();
        
        moveUpBtn = class_4185.method_46430(class_2561.method_43470("↑"), b -> moveUp())
            .method_46434(x + 244, btnY, 30, 20).method_46431();
        
        moveDownBtn = class_4185.method_46430(class_2561.method_43470("↓"), b -> moveDown())
            .method_46434(x + 278, btnY, 30, 20).method_46431();
    }
    
    private void openAddDialog() {
        ChapterImage newImage = new ChapterImage(0, 0, 128.0, 128.0, "textures/chapter/image.png");
        getMinecraft().method_1507(new ChapterImageEditorScreen(editor, newImage, updated -> {
            images.add(updated);
            getMinecraft().method_1507(editor);
        }));
    }
    
    private void openEditDialog() {
        if (selectedIndex >= 0 && selectedIndex < images.size()) {
            ChapterImage img = images.get(selectedIndex);
            getMinecraft().method_1507(new ChapterImageEditorScreen(editor, img, updated -> {
                // selectedIndex is read when the callback runs, not when the dialog opened, so the
                // result replaces whichever row is selected at that moment.
                images.set(selectedIndex, updated);
                getMinecraft().method_1507(editor);
            }));
        }
    }
    
    private void removeSelected() {
        if (selectedIndex >= 0 && selectedIndex < images.size()) {
            images.remove(selectedIndex);
            // The selection is cleared rather than moved to a neighbour, so Edit, Remove and both
            // move buttons are disabled on the next frame.
            selectedIndex = -1;
        }
    }
    
    private void moveUp() {
        if (selectedIndex > 0) {
            ChapterImage temp = images.get(selectedIndex);
            images.set(selectedIndex, images.get(selectedIndex - 1));
            images.set(selectedIndex - 1, temp);
            selectedIndex--;
        }
    }
    
    private void moveDown() {
        if (selectedIndex >= 0 && selectedIndex < images.size() - 1) {
            ChapterImage temp = images.get(selectedIndex);
            images.set(selectedIndex, images.get(selectedIndex + 1));
            images.set(selectedIndex + 1, temp);
            selectedIndex++;
        }
    }
    
    @Override
    public void loadFromChapter(ChapterData chapter) {
        // Clears and refills instead of reassigning, so this panel keeps its own list and the
        // chapter's list is untouched until saveToChapter.
        images.clear();
        images.addAll(chapter.getImages());
        selectedIndex = -1;
        listScroll = 0;
    }
    
    @Override
    public void saveToChapter(ChapterData chapter) {
        chapter.getImages().clear();
        chapter.getImages().addAll(images);
    }
    
    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // List area
        int listX = x + 12;
        int listY = y + 12;
        int listW = w - 24;
        int listH = h - 60;
        
        // Header
        g.method_25303(getFont(), "§lChapter Images (" + images.size() + ")", listX, listY, 0xFFFFFFAA);
        // After the 20-pixel header, rows start at y + 32 and the list is h - 80 tall.
        // mouseClicked and mouseScrolled hard-code these values, so they must change together.
        listY += 20;
        listH -= 20;
        
        // List background
        g.method_25294(listX, listY, listX + listW, listY + listH, 0xD0202020);
        g.method_44379(listX, listY, listX + listW, listY + listH);
        
        // Render items
        int lineH = 40;
        int maxVisible = Math.max(1, listH / lineH);
        // Clamps listScroll to 0..size - maxVisible, undoing overscroll. With h = 300, listH is
        // 220 and 220 / 40 gives 5 rows, so 8 images allow a scroll of at most 3.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, images.size() - maxVisible)));
        
        for (int i = 0; i < Math.min(maxVisible, images.size() - listScroll); i++) {
            int index = listScroll + i;
            ChapterImage img = images.get(index);
            int itemY = listY + 4 + i * lineH;
            
            boolean selected = (index == selectedIndex);
            boolean hover = mouseX >= listX && mouseX <= listX + listW &&
                           mouseY >= itemY && mouseY < itemY + lineH;
            
            // Highlight selected/hover
            if (selected) {
                g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + lineH - 2, 0xFF3A5A7A);
            } else if (hover) {
                g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + lineH - 2, 0xFF2A2A2A);
            }
            
            // Item text
            String summary = (index + 1) + ". [IMAGE] " + img.getImageUrl();
            // A line wider than listW - 20 is cut to listW - 30 before "..." is appended, which
            // leaves 10 pixels for the ellipsis.
            if (getFont().method_1727(summary) > listW - 20) {
                summary = getFont().method_27523(summary, listW - 30) + "...";
            }
            g.method_25303(getFont(), summary, listX + 8, itemY + 4, 0xFFFFFFFF);
            
            // Details
            String details = String.format("  └─ Pos: (%d, %d) | Size: %.0f×%.0f | Order: %d | Alpha: %d",
                img.getX(), img.getY(),
                img.getWidth(), img.getHeight(),
                img.getOrder(), img.getAlpha());
            g.method_25303(getFont(), details, listX + 12, itemY + 18, 0xFFCCCCCC);
        }
        
        // Pairs with the call on the list rectangle before the loop, so it has to come after the
        // last row and before the buttons.
        g.method_44380();
        
        // Update button enabled states
        addBtn.method_25394(g, mouseX, mouseY, partialTick);
        
        // Each flag is recomputed from selectedIndex right before its button is drawn, so the
        // buttons follow every selection change.
        editBtn.field_22763 = (selectedIndex >= 0);
        editBtn.method_25394(g, mouseX, mouseY, partialTick);
        
        removeBtn.field_22763 = (selectedIndex >= 0);
        removeBtn.method_25394(g, mouseX, mouseY, partialTick);
        
        moveUpBtn.field_22763 = (selectedIndex > 0);
        moveUpBtn.method_25394(g, mouseX, mouseY, partialTick);
        
        moveDownBtn.field_22763 = (selectedIndex >= 0 && selectedIndex < images.size() - 1);
        moveDownBtn.method_25394(g, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (addBtn.method_25402(mouseX, mouseY, button)) return true;
        if (editBtn.method_25402(mouseX, mouseY, button)) return true;
        if (removeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveUpBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveDownBtn.method_25402(mouseX, mouseY, button)) return true;
        
        int listX = x + 12;
        int listY = y + 32;
        int listW = w - 24;
        int listH = h - 80;
        
        if (mouseX >= listX && mouseX <= listX + listW && 
            mouseY >= listY && mouseY < listY + listH) {
            int lineH = 40;
            // Example: with listScroll 2, a click 85 pixels below listY + 4 gives 85 / 40 = 2, so
            // index 4.
            int index = listScroll + ((int)mouseY - listY - 4) / lineH;
            if (index >= 0 && index < images.size()) {
                selectedIndex = index;
            }
            // A click inside the list is consumed even below the last row, where the selection
            // stays unchanged.
            return true;
        }
        
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listX = x + 12;
        int listY = y + 32;
        int listW = w - 24;
        int listH = h - 80;
        
        if (mouseX >= listX && mouseX <= listX + listW && 
            mouseY >= listY && mouseY < listY + listH) {
            // Scrolls one row per event whatever the delta's size. A positive delta moves toward
            // the top.
            listScroll = (int)Math.max(0, listScroll - Math.signum(delta));
            return true;
        }
        
        return false;
    }
}
