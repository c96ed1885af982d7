/*
 * Lets the user pick an icon string either from a grid of every registered item except air or from
 * a list of PNG resources under the textures folder, then passes the chosen string to a callback.
 * The manual text box holds the result: clicking a grid cell or list row writes the item ID or a
 * "texture:namespace:path" string into it, and typing into it updates selectedId for highlighting.
 * Both views share one scrollOffset, a fraction from 0 to 1 of the scrollable range, which the
 * wheel, the scrollbar drag, rendering and click hit-testing each turn into a first visible row.
 * Textures are scanned only on the first switch to that tab, and each filter change or tab switch
 * returns scrolling to the top.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class IconPickerScreen extends class_437 {
    /**
     * Screen restored on close or cancel; when it is null, the inherited close behaviour runs
     * instead.
     */
    private final class_437 parent;
    /**
     * Starting value with null replaced by an empty string; a "texture:" prefix makes init open on
     * the Textures tab.
     */
    private final String initialValue;
    /**
     * Receives the manual box's text on Select; when it is null, Select only closes the screen.
     */
    private final Consumer<String> callback;

    private enum Tab {
        ITEMS, TEXTURES
    }

    private Tab currentTab = Tab.ITEMS;

    /**
     * Item IDs sorted by string form; filled only while empty, so later inits keep the same list.
     */
    private final List<class_2960> allItems = new ArrayList<>();
    /**
     * Entries of allItems whose ID contains the search text, rebuilt in place by updateFilter.
     */
    private List<class_2960> filteredItems = new ArrayList<>();
    
    private final List<class_2960> allTextures = new ArrayList<>();
    private List<class_2960> filteredTextures = new ArrayList<>();
    /**
     * Set before the scan, so a failed scan is not retried and the tab then stays empty.
     */
    private boolean texturesLoaded = false;

    /**
     * Highlighted entry, compared with list entries by equals in both tabs.
     */
    private class_2960 selectedId = null;
    /**
     * Copy of the manual box's text, put back into the box when init rebuilds it.
     */
    private String manualValue = "";
    
    private class_342 searchBox;
    private class_342 manualInputBox;
    private class_4185 itemsTabBtn;
    private class_4185 texturesTabBtn;

    // Grid/List state
    private float scrollOffset = 0;
    /**
     * Set by a click on the scrollbar strip and cleared on any mouse release; while set, vertical
     * drags move scrollOffset.
     */
    private boolean isDraggingScroll = false;
    private static final int PAD = 10;
    /**
     * Grid cell size in pixels; icons are drawn 1 pixel in from the cell corner.
     */
    private static final int ITEM_SIZE = 18;
    /**
     * Fixed number of grid columns, 162 pixels wide at 18 each, independent of listW.
     */
    private static final int COLS = 9;
    /**
     * Row height in pixels for the texture list.
     */
    private static final int TEXTURE_ROW_H = 14;
    
    // Layout
    private int listX, listY, listW, listH;
    /**
     * Preview column, sized in init to the space right of the list.
     */
    private int previewX, previewY, previewW, previewH;

    public IconPickerScreen(class_437 parent, String currentValue, Consumer<String> callback) {
        super(class_2561.method_43470("Icon Picker"));
        this.parent = parent;
        this.initialValue = currentValue == null ? "" : currentValue;
        this.manualValue = initialValue;
        this.callback = callback;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Populate Items Once
        if (allItems.isEmpty()) {
            // Walks every registered item ID, skipping the one that belongs to the air item.
            for (class_2960 id : class_7923.field_41178.method_10235()) {
                // Skip air
                 if (id.equals(class_7923.field_41178.method_10221(class_1802.field_8162))) continue; 
                allItems.add(id);
            }
            // Sorting here keeps filtered results in alphabetical order, since filtering preserves
            // order.
            allItems.sort(Comparator.comparing(class_2960::toString));
            // On this first pass currentTab is still ITEMS, so this fills filteredItems.
            updateFilter("");
        }
        
        // Content is at most 420 wide with a 10-pixel margin each side; e.g. a 300-wide window
        // gives totalW 280 and startX 10.
        int totalW = Math.min(420, this.field_22789 - PAD * 2);
        int totalH = this.field_22790 - 40;
        int startX = (this.field_22789 - totalW) / 2;
        int startY = 20;

        // Tabs
        itemsTabBtn = class_4185.method_46430(class_2561.method_43470("Items"), b -> setTab(Tab.ITEMS))
                .method_46434(startX, startY, 60, 20)
                .method_46431();
        texturesTabBtn = class_4185.method_46430(class_2561.method_43470("Textures"), b -> setTab(Tab.TEXTURES))
                .method_46434(startX + 65, startY, 70, 20)
                .method_46431();
        
        this.method_37063(itemsTabBtn);
        this.method_37063(texturesTabBtn);

        // Must run after both tab buttons exist, since it writes their active flags.
        updateTabButtons();

        // Top Bar: Search
        this.searchBox = new class_342(this.field_22793, startX + 140, startY + 1, totalW - 140, 18, class_2561.method_43470("Search..."));
        // Every edit re-filters the active tab's list and returns scrolling to the top.
        this.searchBox.method_1863(this::updateFilter);
        this.method_37063(this.searchBox);

        // Layout Splits
        // Grid on Left, Preview on Right
        this.listX = startX;
        this.listY = startY + 25;
        // The list takes 65% of the width, and the preview the rest minus a 10-pixel gap; with
        // totalW 420, listW is 273 and previewW 137.
        this.listW = (int)(totalW * 0.65);
        // E.g. a 300-tall window gives totalH 260 and listH 200, room for 11 item rows (200 / 18)
        // or 14 texture rows (200 / 14).
        this.listH = totalH - 60; // Leave room for bottom
        
        this.previewX = listX + listW + 10;
        this.previewY = listY;
        this.previewW = totalW - listW - 10;
        this.previewH = listH;

        // Bottom Bar: Manual Input & Buttons
        int btnY = listY + listH + 5;
        
        this.manualInputBox = new class_342(this.field_22793, startX, btnY, totalW - 130, 18, class_2561.method_43470("Icon path"));
        // Allows up to 256 characters in the manual box.
        this.manualInputBox.method_1880(256);
        this.manualInputBox.method_1852(manualValue);
        this.manualInputBox.method_1863(val -> {
            manualValue = val;
            // Text is parsed as an ID only in the Items tab; an ID that is registered as an item
            // becomes the highlight, otherwise the highlight is unchanged.
            class_2960 parsed = currentTab == Tab.ITEMS ? class_2960.method_12829(val) : null;
            if (parsed != null && class_7923.field_41178.method_10250(parsed)) {
                selectedId = parsed;
            } else if (currentTab == Tab.TEXTURES && val.startsWith("texture:")) {
                 try {
                    String path = val.substring("texture:".length());
                    if (path.contains(":")) {
                        String[] p = path.split(":", 2);
                        selectedId = new class_2960(p[0], p[1]);
                    }
                } catch(Exception ignored) {}
            }
        });
        this.method_37063(this.manualInputBox);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Select"), b -> confirm())
                .method_46434(startX + totalW - 125, btnY, 60, 18).method_46431());
                
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(startX + totalW - 60, btnY, 60, 18).method_46431());
        
        // Initial State check
        if (initialValue.startsWith("texture:")) {
            setTab(Tab.TEXTURES);
        }
    }
    
    /**
     * Returns scrolling to the top, scans textures on the first visit, and reapplies the current
     * search text to the newly active list.
     */
    private void setTab(Tab tab) {
        this.currentTab = tab;
        updateTabButtons();
        scrollOffset = 0;
        
        if (tab == Tab.TEXTURES && !texturesLoaded) {
            loadTextures();
        }
        
        updateFilter(searchBox.method_1882());
    }
    
    /**
     * The active tab's button is disabled, so only the other tab can be clicked.
     */
    private void updateTabButtons() {
        itemsTabBtn.field_22763 = currentTab != Tab.ITEMS;
        texturesTabBtn.field_22763 = currentTab != Tab.TEXTURES;
    }
    
    /**
     * Collects every resource under textures whose path ends in .png and sorts them by string
     * form. A failure is only reported to standard error; texturesLoaded is already true, so the
     * tab then shows an empty list.
     */
    private void loadTextures() {
        this.texturesLoaded = true;
        this.allTextures.clear();
        
        try {
            class_3300 rm = class_310.method_1551().method_1478();
            // Scan for png in textures folder
            Map<class_2960, class_3298> resources = rm.method_14488("textures", path -> path.method_12832().endsWith(".png"));
            
            this.allTextures.addAll(resources.keySet());
            
            // Sort
            this.allTextures.sort(Comparator.comparing(class_2960::toString));
            
        } catch (Exception e) {
            System.err.println("Failed to list textures: " + e.getMessage());
        }
    }

    /**
     * Lowercases and trims the query, then keeps entries of the active tab whose full ID string
     * contains it, so a namespace such as 'create' matches all of its entries. Only the active
     * tab's list is rebuilt; the other keeps its last result until setTab refilters it.
     */
    private void updateFilter(String query) {
        query = query.toLowerCase(Locale.ROOT).trim();
        
        if (currentTab == Tab.ITEMS) {
            filteredItems.clear();
            if (query.isEmpty()) {
                filteredItems.addAll(allItems);
            } else {
                for (class_2960 id : allItems) {
                    String name = id.toString();
                    if (name.contains(query)) {
                        filteredItems.add(id);
                    }
                }
            }
        } else {
            filteredTextures.clear();
            if (query.isEmpty()) {
                filteredTextures.addAll(allTextures);
            } else {
                for (class_2960 id : allTextures) {
                    String name = id.toString();
                    if (name.contains(query)) {
                        filteredTextures.add(id);
                    }
                }
            }
        }
        scrollOffset = 0;
    }

    /**
     * The result is read from the manual box, not from selectedId, so typed text is returned even
     * if it matches no list entry.
     */
    private void confirm() {
        // The manual input box always holds the current value
        if (callback != null) callback.accept(manualInputBox.method_1882());
        method_25419();
    }

    @Override
    public void method_25419() {
        // Returns to the opening screen when there is one; Cancel and Select both end here.
        if (parent != null) {
            field_22787.method_1507(parent);
        } else {
            super.method_25419();
        }
    }

    /**
     * Returning false keeps the game running while the picker is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Widgets draw before the list, so item tooltips painted later appear over them.
        this.method_25420(g);
        super.method_25394(g, mouseX, mouseY, partialTick); // Renders widgets
        
        // Draw List Background
        g.method_25294(listX, listY, listX + listW, listY + listH, 0x80000000);
        // Outline drawn 1 pixel outside the list background.
        g.method_49601(listX - 1, listY - 1, listW + 2, listH + 2, 0xFFFFFFFF);
        
        if (currentTab == Tab.ITEMS) {
            renderItems(g, mouseX, mouseY);
        } else {
            renderTextures(g, mouseX, mouseY);
        }

        // Preview
        g.method_25303(field_22793, "Preview", previewX, previewY, 0xFFFFFFFF);
        // The preview square is at most 128 pixels and no wider than its column; e.g. previewW 137
        // gives 128, centred with a 4-pixel offset.
        int pvSize = Math.min(128, previewW);
        int px = previewX + (previewW - pvSize) / 2;
        int py = previewY + 20;
        g.method_25294(px - 2, py - 2, px + pvSize + 2, py + pvSize + 2, 0xFF000000);
        g.method_49601(px - 2, py - 2, pvSize + 4, pvSize + 4, 0xFF888888);

        // Render preview using Unified Renderer
        String val = manualInputBox.method_1882();
        // The preview follows the manual box's text, not selectedId, so a typed value is shown
        // even with no highlight; exceptions thrown by QuestIconRenderer.render are swallowed so
        // drawing continues.
        if (!val.isEmpty()) {
            try {
                QuestIconRenderer.render(g, val, px, py, pvSize);
            } catch (Exception e) {
                // ignore
            }
        }
        
        // Suggestion hint
        if (currentTab == Tab.TEXTURES) {
             // The hint is wrapped to the preview column's width below the preview square.
             g.method_51440(field_22793, class_2561.method_43470("Showing all loaded textures. Use search to filter by mod ID (e.g. 'create') or name."), 
                previewX, py + pvSize + 10, previewW, 0xFFAAAAAA);
        }
    }

    private void renderItems(class_332 g, int mouseX, int mouseY) {
        // Grid Rendering
        int visibleRows = listH / ITEM_SIZE;
        int totalRows = (int) Math.ceil(filteredItems.size() / (double) COLS);
        // scrollOffset scales over the rows that do not fit; e.g. 100 items make 12 rows, with 11
        // visible one row can scroll, so offset 0.5 truncates to row 0 and only 1.0 reaches row 1,
        // whose first index is 1 * COLS = 9.
        int startIndex = (int) (scrollOffset * Math.max(0, totalRows - visibleRows)) * COLS;
        
        // Clipping stops 8 pixels short of the right edge, where the scrollbar is drawn.
        g.method_44379(listX, listY, listX + listW - 8, listY + listH);
        
        int x = listX + 2;
        int y = listY + 2;
        
        for (int i = startIndex; i < filteredItems.size(); i++) {
            class_2960 id = filteredItems.get(i);
            int row = (i - startIndex) / COLS;
            int col = (i - startIndex) % COLS;
            
            // Stops after the last visible row, so entries below it are never drawn.
            if (row >= visibleRows) break;
            
            int itemX = x + col * ITEM_SIZE;
            int itemY = y + row * ITEM_SIZE;
            
            boolean hovered = mouseX >= itemX && mouseX < itemX + ITEM_SIZE && mouseY >= itemY && mouseY < itemY + ITEM_SIZE;
            
            // Selection takes precedence over hover highlighting.
            if (id.equals(selectedId)) {
                g.method_25294(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE, 0xFF5050A0);
                g.method_49601(itemX, itemY, ITEM_SIZE, ITEM_SIZE, 0xFFFFFFFF);
            } else if (hovered) {
                g.method_25294(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE, 0xFF404040);
            }
            
            // A new stack is built for each cell each frame from the registry entry of the ID.
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id));
            g.method_51427(stack, itemX + 1, itemY + 1);
            
            if (hovered) {
                g.method_51438(field_22793, class_2561.method_43470(id.toString()), mouseX, mouseY);
            }
        }
        
        g.method_44380();
        
        renderScrollbar(g, totalRows, visibleRows);
    }
    
    private void renderTextures(class_332 g, int mouseX, int mouseY) {
        // List Rendering
        int visibleCount = listH / TEXTURE_ROW_H;
        int totalCount = filteredTextures.size();
        // Here scrollOffset maps to single entries rather than grid rows; e.g. 50 textures with 14
        // visible give a range of 36, so offset 0.5 starts at entry 18.
        int startIndex = (int) (scrollOffset * Math.max(0, totalCount - visibleCount));
        
        g.method_44379(listX, listY, listX + listW - 8, listY + listH);
        
        for (int i = 0; i < visibleCount && (startIndex + i) < totalCount; i++) {
            class_2960 id = filteredTextures.get(startIndex + i);
            int y = listY + 2 + i * TEXTURE_ROW_H;
            boolean hovered = mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= y && mouseY < y + TEXTURE_ROW_H;
            boolean selected = id.equals(selectedId);
            
            if (selected) {
                g.method_25294(listX + 1, y, listX + listW - 9, y + TEXTURE_ROW_H, 0xFF3A5A7A);
            } else if (hovered) {
                g.method_25294(listX + 1, y, listX + listW - 9, y + TEXTURE_ROW_H, 0xFF2A2A2A);
            }
            
            String name = id.toString();
            // Names wider than the row are trimmed to listW - 20 pixels and given "...", leaving
            // room for the dots.
            if (field_22793.method_1727(name) > listW - 12) {
                name = field_22793.method_1714(class_2561.method_43470(name), listW - 20).getString() + "...";
            }
            
            g.method_25303(field_22793, name, listX + 4, y + 3, 0xFFDDDDDD);
        }
        
        g.method_44380();
        renderScrollbar(g, totalCount, visibleCount);
    }
    
    /**
     * The thumb's height is the visible share of the track, at least 20 pixels, and scrollOffset
     * moves it over the rest of the track; e.g. 14 of 50 on a 200-pixel track gives thumbH 56, and
     * offset 0.5 puts it 72 pixels down. Without overflow only the dark track is drawn.
     */
    private void renderScrollbar(class_332 g, int total, int visible) {
        int scrollBarH = listH;
        int scrollBarW = 6;
        int scrollBarX = listX + listW - 8;
        int scrollBarY = listY;
        
        g.method_25294(scrollBarX, scrollBarY, scrollBarX + scrollBarW, scrollBarY + scrollBarH, 0xFF202020);
        if (total > visible) {
            int thumbH = Math.max(20, (int)((float)visible / total * scrollBarH));
            int thumbY = scrollBarY + (int)(scrollOffset * (scrollBarH - thumbH));
            g.method_25294(scrollBarX, thumbY, scrollBarX + scrollBarW, thumbY + thumbH, 0xFF808080);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Handle widgets first (Buttons, EditBoxes)
        if (super.method_25402(mouseX, mouseY, button)) return true;
        
        // Inside List Area?
        if (mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= listY && mouseY < listY + listH) {
            // The click area excludes the rightmost 10 pixels, which the scrollbar check below
            // handles.
            if (currentTab == Tab.ITEMS) {
                int visibleRows = listH / ITEM_SIZE;
                int totalRows = (int) Math.ceil(filteredItems.size() / (double) COLS);
                // Finds the first visible row the same way renderItems does, so the clicked cell
                // matches the drawn one.
                int startRow = (int) (scrollOffset * Math.max(0, totalRows - visibleRows));
                
                // The 2-pixel drawing inset is subtracted; e.g. a click 40 right and 25 down from
                // the list corner gives column (40 - 2) / 18 = 2 and row (25 - 2) / 18 = 1.
                int col = (int) ((mouseX - listX - 2) / ITEM_SIZE);
                int row = (int) ((mouseY - listY - 2) / ITEM_SIZE);
                
                if (col >= 0 && col < COLS && row >= 0 && row < visibleRows) {
                    // Blank cells after the last item in a partial row fail the bounds check and
                    // do nothing.
                    int index = (startRow + row) * COLS + col;
                    if (index >= 0 && index < filteredItems.size()) {
                        selectedId = filteredItems.get(index);
                        // Update manual box
                        manualInputBox.method_1852(selectedId.toString());
                        manualValue = selectedId.toString();
                        return true;
                    }
                }
            } else {
                int visibleCount = listH / TEXTURE_ROW_H;
                int totalCount = filteredTextures.size();
                // Same first-entry calculation as renderTextures, so the clicked row matches the
                // drawn one.
                int startIndex = (int) (scrollOffset * Math.max(0, totalCount - visibleCount));
                
                int row = (int) ((mouseY - listY - 2) / TEXTURE_ROW_H);
                if (row >= 0 && row < visibleCount) {
                    int index = startIndex + row;
                    if (index >= 0 && index < filteredTextures.size()) {
                        selectedId = filteredTextures.get(index);
                        // Builds the "texture:namespace:path" form that the manual box listener
                        // and the initial-tab check recognise.
                        String val = "texture:" + selectedId.method_12836() + ":" + selectedId.method_12832();
                        manualInputBox.method_1852(val);
                        manualValue = val;
                        return true;
                    }
                }
            }
        }
        
        // Scrollbar check
        if (mouseX >= listX + listW - 10 && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // Start dragging the scrollbar
             isDraggingScroll = true;
             // The click only starts a drag; scrollOffset changes in the drag events that follow.
             return true;
        }
        
        // Clicks anywhere else are left unconsumed.
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends a scrollbar drag before the default handling runs.
        isDraggingScroll = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Unlike clicks, the wheel region includes the scrollbar strip.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int visible, total;
            if (currentTab == Tab.ITEMS) {
                visible = listH / ITEM_SIZE;
                total = (int) Math.ceil(filteredItems.size() / (double) COLS);
            } else {
                visible = listH / TEXTURE_ROW_H;
                total = filteredTextures.size();
            }
            
            if (total > visible) {
                // One notch moves exactly one row or entry, since the step is 1 over the number of
                // scrollable positions; e.g. 36 positions give about 0.028 per notch. When
                // everything fits, scrollOffset is left as it is.
                float scrollStep = 1.0f / (total - visible);
                scrollOffset = Math.max(0, Math.min(1, scrollOffset - (float)delta * scrollStep));
            }
            // Wheel events over the list are consumed even when nothing can scroll.
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScroll) {
             int visible, total;
            if (currentTab == Tab.ITEMS) {
                visible = listH / ITEM_SIZE;
                total = (int) Math.ceil(filteredItems.size() / (double) COLS);
            } else {
                visible = listH / TEXTURE_ROW_H;
                total = filteredTextures.size();
            }
             if (total > visible) {
                int scrollBarH = listH;
                // Uses the same thumb height as renderScrollbar, so dragging the length of the
                // free track spans the whole range; e.g. trackH 144 and dragY 36 add 0.25.
                int thumbH = Math.max(20, (int)((float)visible / total * scrollBarH));
                float trackH = scrollBarH - thumbH;
                scrollOffset = Math.max(0, Math.min(1, scrollOffset + (float)dragY / trackH));
             }
             // While dragging, every drag event is consumed, whichever button or position.
             return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
}
