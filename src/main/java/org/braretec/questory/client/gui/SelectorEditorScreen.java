/*
 * Edits a list of selector entries, each a selector string plus a key-to-value map, using three
 * panels: an entry list on the left, a filterable key list on the right and the selected entry's
 * properties in the centre. Clicks set selectedIndex or selectedKey. A right-click outside both
 * lists stores the value box text under the selected key of the selected entry. While drawing, the
 * selected entry is loaded into the selector box through shownEntry, and the box's responder
 * writes typed text back to that entry. The click and scroll handlers repeat the drawing method's
 * panel geometry, scroll clamp and key filter, so all of them must change together.
 */
package org.braretec.questory.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

class SelectorEditorScreen extends Screen {
    private final Screen parent;
    /**
     * The caller's list, kept without a copy. Add, Remove and right-click change it in place, so
     * the parent sees each edit.
     */
    private final java.util.List<NewThemeEditorScreen.SelectorEntry> entries;
    private final java.util.List<String> keys;
    private final java.util.function.Function<String,String> keyToLabel;
    /**
     * Raw wheel offset in rows. It is floored at 0 but has no upper bound here; the top row
     * actually shown is clamped wherever it is used.
     */
    private int listScroll = 0;
    private EditBox selectorBox;
    private EditBox valueBox;
    private String selectedKey = null;
    /**
     * -1 means no entry is selected. Every reader checks the index against entries.size() before
     * using it.
     */
    private int selectedIndex = -1;
    private int keyListScroll = 0;
    private EditBox keySearch;
    // entry whose selector is currently loaded into selectorBox
    private NewThemeEditorScreen.SelectorEntry shownEntry = null;

    protected SelectorEditorScreen(Screen parent, java.util.List<NewThemeEditorScreen.SelectorEntry> entries, java.util.List<String> keys, java.util.function.Function<String,String> keyToLabel) {
        super(Component.m_237113_("Selectors"));
        this.parent = parent;
        this.entries = entries;
        this.keys = keys;
        this.keyToLabel = keyToLabel;
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        int by = this.f_96544_ - 28;
        // A new entry starts as "type:quest" with an empty map and becomes the selection at once,
        // so the next draw loads it into the selector box.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Add"), b -> { NewThemeEditorScreen.SelectorEntry se = new NewThemeEditorScreen.SelectorEntry(); se.selector = "type:quest"; se.values = new java.util.HashMap<>(); entries.add(se); selectedIndex = entries.size()-1; }).m_252987_(8, by, 40, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Remove"), b -> { if (selectedIndex >= 0 && selectedIndex < entries.size()) { entries.remove(selectedIndex); selectedIndex = -1; } }).m_252987_(52, by, 60, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.f_96541_.m_91152_(parent)).m_252987_(this.f_96543_ - 70, by, 60, 20).m_253136_());

        // widgets
        selectorBox = new EditBox(this.f_96547_, this.f_96543_/2 - 140, 8, 280, 18, Component.m_237113_("selector"));
        selectorBox.m_257771_(Component.m_237113_("e.g., type:quest or #tag or chapter:id"));
        // Typing edits whichever entry was last shown, not whatever selectedIndex points at.
        selectorBox.m_94151_(s -> { if (shownEntry != null) shownEntry.selector = s; });
        this.m_142416_(selectorBox);
        valueBox = new EditBox(this.f_96547_, this.f_96543_/2 - 140, 30, 280, 18, Component.m_237113_("value"));
        valueBox.m_257771_(Component.m_237113_("Select key, enter value, right-click to add"));
        this.m_142416_(valueBox);
        keySearch = new EditBox(this.f_96547_, this.f_96543_ - 230, 8, 220, 18, Component.m_237113_("Search keys"));
        keySearch.m_257771_(Component.m_237113_("Filter property keys..."));
        this.m_142416_(keySearch);
    }

    @Override public void m_88315_(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // left list of entries
        int listX = 8, listY = 8, listW = this.f_96543_/2 - 160, listH = this.f_96544_ - 40;
        g.m_280509_(listX, listY, listX+listW, listY+listH, 0xD0202020);
        int lineH = 16;
        // Rows that fit in the panel, never fewer than 1. With a screen height of 240, listH is
        // 200 and max is (200-8)/16 = 12.
        int max = Math.max(1, (listH-8)/lineH);
        // Clamps the scroll so the last page stays full. With 20 entries, max 12 and listScroll
        // 15, start is min(15, 8) = 8.
        int start = Math.max(0, Math.min(listScroll, Math.max(0, entries.size()-max)));
        for (int i=0;i<Math.min(max, entries.size()-start); i++) {
            int y = listY + 4 + i*lineH; int idx = start+i;
            NewThemeEditorScreen.SelectorEntry e = entries.get(idx);
            int col = idx==selectedIndex? 0xFF5A80FF : 0xFFFFFFFF;
            g.m_280488_(this.f_96547_, e.selector==null?"":e.selector, listX+4, y, col);
        }

        // right keys list
        int keyX = this.f_96543_ - 230; int keyY = 30; int keyW = 220; int keyH = this.f_96544_ - 60;
        g.m_280509_(keyX, keyY, keyX+keyW, keyY+keyH, 0xD0202020);
        java.util.List<String> filtered = new java.util.ArrayList<>();
        String q = keySearch.m_94155_().trim().toLowerCase();
        for (String k : keys) {
            // The match ignores case and checks both the raw key and its label. The filter is
            // rebuilt on every draw, so a click maps to the same list as long as the search text
            // is unchanged.
            if (q.isEmpty() || k.toLowerCase().contains(q) || keyToLabel.apply(k).toLowerCase().contains(q)) filtered.add(k);
        }
        int kmax = Math.max(1, (keyH-8)/lineH);
        int kstart = Math.max(0, Math.min(keyListScroll, Math.max(0, filtered.size()-kmax)));
        for (int i=0;i<Math.min(kmax, filtered.size()-kstart); i++) {
            int y = keyY + 4 + i*lineH; String k = filtered.get(kstart+i);
            int col = k.equals(selectedKey)? 0xFF5A80FF : 0xFFFFFFFF;
            g.m_280488_(this.f_96547_, keyToLabel.apply(k), keyX+4, y, col);
        }

        // center values editor table
        int cx = this.f_96543_/2 - 140; int cy = 56; int cw = 280; int ch = this.f_96544_ - 88;
        g.m_280509_(cx, cy, cx+cw, cy+ch, 0xD0121212);
        g.m_280488_(this.f_96547_, "Selected Entry", cx+4, cy-12, 0xFFFFFFAA);
        final NewThemeEditorScreen.SelectorEntry e = (selectedIndex>=0 && selectedIndex<entries.size()) ? entries.get(selectedIndex) : null;
        if (e != null) {
            // populate selector box for editing when the selection changes
            if (shownEntry != e) { shownEntry = e; selectorBox.m_94144_(e.selector == null ? "" : e.selector); }
            int vy = cy + 4;
            g.m_280488_(this.f_96547_, "Properties:", cx+4, vy, 0xFFFFFFFF); vy += 12;
            int count = 0;
            for (java.util.Map.Entry<String,String> kv : e.values.entrySet()) {
                // The count is incremented before the test, so the loop breaks after the 21st line
                // and at most 21 properties are listed.
                g.m_280488_(this.f_96547_, kv.getKey()+": "+kv.getValue(), cx+6, vy, 0xFFDDDDDD); vy += 12; if (++count>20) break;
            }
        }
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        int listX = 8, listY = 8, listW = this.f_96543_/2 - 160, listH = this.f_96544_ - 40; int lineH=16;
        if (mouseX>=listX && mouseX<=listX+listW && mouseY>=listY && mouseY<=listY+listH) {
            int max = Math.max(1, (listH-8)/lineH);
            int start = Math.max(0, Math.min(listScroll, Math.max(0, entries.size()-max)));
            // Integer division truncates toward zero, so clicks in the 4 pixels between listY and
            // the first line still give row 0.
            int row = ((int)mouseY - (listY+4))/lineH; int idx = start + row;
            if (row>=0 && idx>=0 && idx<entries.size()) { selectedIndex = idx; return true; }
        }
        int keyX = this.f_96543_ - 230; int keyY = 30; int keyW = 220; int keyH = this.f_96544_ - 60;
        // This is reached only when the click missed an entry row, because a hit on a row returns
        // earlier.
        if (mouseX>=keyX && mouseX<=keyX+keyW && mouseY>=keyY && mouseY<=keyY+keyH) {
            java.util.List<String> filtered = new java.util.ArrayList<>();
            String q = keySearch.m_94155_().trim().toLowerCase();
            for (String k : keys) if (q.isEmpty() || k.toLowerCase().contains(q) || keyToLabel.apply(k).toLowerCase().contains(q)) filtered.add(k);
            int kmax = Math.max(1, (keyH-8)/lineH);
            int kstart = Math.max(0, Math.min(keyListScroll, Math.max(0, filtered.size()-kmax)));
            int row = ((int)mouseY - (keyY+4))/lineH; int idx = kstart + row;
            if (row>=0 && idx>=0 && idx<filtered.size()) { selectedKey = filtered.get(idx); return true; }
        }
        // This runs only for clicks that neither list consumed.
        if (button==1) {
            // right-click adds key into selected entry editor area
            if (selectedIndex>=0 && selectedIndex<entries.size() && selectedKey!=null) {
                NewThemeEditorScreen.SelectorEntry e = entries.get(selectedIndex);
                // The selector box text is also written back to the entry as it is typed, so this
                // assignment keeps the same value.
                e.selector = selectorBox.m_94155_();
                String v = valueBox.m_94155_();
                // put replaces any earlier value for the same key, so adding an existing key
                // overwrites it instead of making a duplicate.
                if (v!=null) e.values.put(selectedKey, v);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        int listX = 8, listY = 8, listW = this.f_96543_/2 - 160, listH = this.f_96544_ - 40; int lineH=16;
        if (mouseX>=listX && mouseX<=listX+listW && mouseY>=listY && mouseY<=listY+listH) {
            // signum moves exactly one row per wheel event whatever the delta size. A positive
            // delta scrolls up and stops at 0.
            this.listScroll = (int)Math.max(0, this.listScroll - Math.signum(scrollDelta)); return true;
        }
        int keyX = this.f_96543_ - 230; int keyY = 30; int keyW = 220; int keyH = this.f_96544_ - 60;
        if (mouseX>=keyX && mouseX<=keyX+keyW && mouseY>=keyY && mouseY<=keyY+keyH) {
            // The key list scrolls by the same rule, but against the filtered list length once
            // clamped during drawing.
            this.keyListScroll = (int)Math.max(0, this.keyListScroll - Math.signum(scrollDelta)); return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override public boolean m_7043_() { return false; }
}
