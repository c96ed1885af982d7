/*
 * Lets the user pick an entity id from class_7923.field_41177, set display modifiers, or build a
 * rotating sequence of frames, then hands one icon string to onOk and returns to parent.
 * method_25426 lays out the left list and the right option panel and creates the widgets. It also
 * loads and sorts the ids and parses initial to preselect an id and fill the modifier boxes.
 * method_25394 refilters whenever the search text changes, draws the list and a live preview
 * through QuestIconRenderer, and method_25402 and method_25401 select and scroll rows using the
 * same 18-pixel row height. applySelection produces either a rotate: string from frames or an
 * entity: string from buildIconString.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class EntityPickerScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<String> onOk;
    private final String initial;
    /**
     * Clamped to 8..128 by the constructor and used only to seed iconSizeBox; later edits in that
     * box do not change this field.
     */
    private final int suggestedIconPx; // GUI-pixel size from the node icon
    private class_342 searchBox;
    private class_342 fitBox;
    private class_342 minBox;
    private class_342 maxBox;
    private class_342 spinBox;
    private class_342 bobBox;
    private class_342 bobSpeedBox;
    // Editable icon size in GUI pixels to match graph icon sizing
    private class_342 iconSizeBox;

    // Sequence (rotate) support
    private boolean seqMode = false;
    /**
     * Flips seqMode and relabels itself; in sequence mode with at least one frame, both OK and the
     * preview use frames instead of the selected id.
     */
    private class_4185 seqToggleBtn;
    private class_342 intervalBox; // ticks
    private class_342 manualFrameBox; // optional manual frame add
    private class_4185 addCurrentBtn;
    private class_4185 addManualBtn;
    private class_4185 removeFrameBtn;
    private class_4185 upFrameBtn;
    private class_4185 downFrameBtn;
    private class_4185 clearFramesBtn;
    /**
     * Ordered frame strings: +Current adds a bare entity:<id> without modifiers, while +Add stores
     * the manual box text as typed, so any icon string can be a frame.
     */
    private List<String> frames = new ArrayList<>();
    private int framesScroll = 0;
    /**
     * -1 means no frame is selected; Del and Clear reset it to -1, and Up and Down move it along
     * with the frame they shift.
     */
    private int framesSel = -1;

    /**
     * Holds every registry id, sorted by its string form in method_25426; filtered is the subset
     * matching the search and is what list rows index into.
     */
    private List<class_2960> all = new ArrayList<>();
    private List<class_2960> filtered = new ArrayList<>();
    /**
     * May be absent from filtered when the search hides it; it then stays selected and is still
     * used by OK and the preview.
     */
    private class_2960 selected = null;
    private int listScroll = 0;
    /**
     * Starts null so the first draw always runs updateFiltered; it is compared with the search
     * text on every draw.
     */
    private String lastQuery = null;

    private static final int PAD = 12;
    /**
     * Computed in method_25426 from the screen size; the click and wheel hit tests and the row
     * drawing all rely on these bounds.
     */
    private int listX, listY, listW, listH;
    private int rightX, rightY, rightW, rightH;

    public EntityPickerScreen(class_437 parent, String initial, Consumer<String> onOk) {
        // 42 is the same fallback the preview uses when iconSizeBox holds no valid integer.
        this(parent, initial, onOk, 42); // default icon size
    }

    public EntityPickerScreen(class_437 parent, String initial, Consumer<String> onOk, int suggestedIconPx) {
        super(class_2561.method_43470("Entity Browser"));
        this.parent = parent;
        this.onOk = onOk;
        // Null becomes empty so the startsWith check in method_25426 and the fallback result in
        // applySelection need no null check.
        this.initial = initial == null ? "" : initial;
        // Clamp examples: 200 gives 128, and 4 gives 8.
        this.suggestedIconPx = Math.max(8, Math.min(128, suggestedIconPx));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        listX = PAD;
        listY = 48;
        // The list takes 55% of the width left after three paddings; e.g. a 400-wide screen gives
        // (400 - 36) * 0.55 = 200.
        listW = (int) ((this.field_22789 - PAD * 3) * 0.55);
        // 30 pixels are kept free at the bottom for the OK/Cancel row at height - 26.
        listH = this.field_22790 - listY - PAD - 30;

        rightX = listX + listW + PAD;
        rightY = 36;
        // The right panel fills what remains; e.g. at width 400: rightX = 12 + 200 + 12 = 224 and
        // rightW = 400 - 224 - 12 = 164.
        rightW = this.field_22789 - rightX - PAD;
        rightH = this.field_22790 - rightY - PAD - 30;

        // Search box
        searchBox = new class_342(this.field_22793, listX, 18, listW, 18, class_2561.method_43470("Search entities..."));
        searchBox.method_1880(200);
        searchBox.method_1852("");
        this.method_37063(searchBox);

        // OK/Cancel
        int by = this.field_22790 - 26;
        // OK spans width/2 - 60 to width/2 - 4, and Cancel starts 8 pixels to its right, so the
        // pair is centred.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("OK"), b -> applySelection()).method_46434(this.field_22789 / 2 - 60, by, 56, 20).method_46431());
        // Cancel returns to parent without calling onOk.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(parent)).method_46434(this.field_22789 / 2 + 4, by, 56, 20).method_46431());

        // Options fields
        int fy = rightY + 100;
        // Icon size box with quick presets
        iconSizeBox = new class_342(this.field_22793, rightX, fy, 60, 18, class_2561.method_43470("icon px"));
        iconSizeBox.method_1852(Integer.toString(suggestedIconPx));
        // Any failure while setting the hint text is ignored, so the box is still added.
        try { iconSizeBox.method_47404(class_2561.method_43470("icon px")); } catch (Throwable ignored) { }
        this.method_37063(iconSizeBox);
        int presetX = rightX + 66;
        // Presets only overwrite the text; the value is parsed and clamped when the preview is
        // drawn.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("32"), b -> iconSizeBox.method_1852("32"))
                .method_46434(presetX, fy, 28, 18).method_46431());
        presetX += 30;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("42"), b -> iconSizeBox.method_1852("42"))
                .method_46434(presetX, fy, 28, 18).method_46431());
        presetX += 30;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("64"), b -> iconSizeBox.method_1852("64"))
                .method_46434(presetX, fy, 28, 18).method_46431());

        fy += 22;
        // Three equal columns with 6-pixel gaps, each at least 60 wide; e.g. rightW 300 gives
        // 300/3 - 8 = 92.
        int colW = Math.max(60, rightW / 3 - 8);
        fitBox = new class_342(this.field_22793, rightX, fy, colW, 18, class_2561.method_43470("fit"));
        minBox = new class_342(this.field_22793, rightX + colW + 6, fy, colW, 18, class_2561.method_43470("min"));
        maxBox = new class_342(this.field_22793, rightX + (colW + 6) * 2, fy, colW, 18, class_2561.method_43470("max"));
        try { fitBox.method_47404(class_2561.method_43470("0.1 - 2.0")); } catch (Throwable ignored) { }
        try { minBox.method_47404(class_2561.method_43470("min scale")); } catch (Throwable ignored) { }
        try { maxBox.method_47404(class_2561.method_43470("max scale")); } catch (Throwable ignored) { }
        fy += 22;
        spinBox = new class_342(this.field_22793, rightX, fy, colW, 18, class_2561.method_43470("spin"));
        bobBox = new class_342(this.field_22793, rightX + colW + 6, fy, colW, 18, class_2561.method_43470("bob"));
        bobSpeedBox = new class_342(this.field_22793, rightX + (colW + 6) * 2, fy, colW, 18, class_2561.method_43470("bob_speed"));
        try { spinBox.method_47404(class_2561.method_43470("deg/tick")); } catch (Throwable ignored) { }
        try { bobBox.method_47404(class_2561.method_43470("px")); } catch (Throwable ignored) { }
        try { bobSpeedBox.method_47404(class_2561.method_43470("speed")); } catch (Throwable ignored) { }
        this.method_37063(fitBox);
        this.method_37063(minBox);
        this.method_37063(maxBox);
        this.method_37063(spinBox);
        this.method_37063(bobBox);
        this.method_37063(bobSpeedBox);

        // Sequence controls
        int seqY = fy + 22 + 22 + 72;
        seqToggleBtn = class_4185.method_46430(class_2561.method_43470("Sequence: Off"), b -> {
            seqMode = !seqMode;
            seqToggleBtn.method_25355(class_2561.method_43470(seqMode ? "Sequence: On" : "Sequence: Off"));
        }).method_46434(rightX, seqY, 120, 18).method_46431();
        this.method_37063(seqToggleBtn);
        intervalBox = new class_342(this.field_22793, rightX + 126, seqY, 40, 18, class_2561.method_43470("ticks"));
        // Defaults to 20 ticks, the same value used when the text cannot be parsed.
        intervalBox.method_1852("20");
        try { intervalBox.method_47404(class_2561.method_43470("ticks")); } catch (Throwable ignored) { }
        this.method_37063(intervalBox);
        // The manual box takes the rest of the row after the toggle and the interval box, but is
        // never narrower than 60.
        manualFrameBox = new class_342(this.field_22793, rightX + 126 + 44, seqY, Math.max(60, rightW - (126 + 44) - 4), 18, class_2561.method_43470("manual frame"));
        manualFrameBox.method_1852("");
        this.method_37063(manualFrameBox);

        int btnY = seqY + 22;
        addCurrentBtn = class_4185.method_46430(class_2561.method_43470("+Current"), b -> {
            // Nothing is added when no id is selected.
            if (selected != null) frames.add("entity:" + selected.toString());
        }).method_46434(rightX, btnY, 68, 18).method_46431();
        addManualBtn = class_4185.method_46430(class_2561.method_43470("+Add"), b -> {
            // Blank input is ignored; anything else is stored without validation.
            String v = manualFrameBox.method_1882().trim(); if (!v.isEmpty()) frames.add(v);
        }).method_46434(rightX + 72, btnY, 48, 18).method_46431();
        // Clearing the selection after removal keeps framesSel from pointing past the shortened
        // list.
        removeFrameBtn = class_4185.method_46430(class_2561.method_43470("-Del"), b -> { if (framesSel >= 0 && framesSel < frames.size()) { frames.remove(framesSel); framesSel = -1; } })
            .method_46434(rightX + 124, btnY, 44, 18).method_46431();
        // Moves the frame up by removing it and reinserting it one index earlier, with framesSel
        // following it; index 0 cannot move up.
        upFrameBtn = class_4185.method_46430(class_2561.method_43470("Up"), b -> { if (framesSel > 0) { String s = frames.remove(framesSel); framesSel--; frames.add(framesSel, s); } })
            .method_46434(rightX + 172, btnY, 36, 18).method_46431();
        // Moves the frame down only when another frame follows it, so the reinsert index never
        // passes the end of the list.
        downFrameBtn = class_4185.method_46430(class_2561.method_43470("Down"), b -> { if (framesSel >= 0 && framesSel < frames.size() - 1) { String s = frames.remove(framesSel); framesSel++; frames.add(framesSel, s); } })
            .method_46434(rightX + 212, btnY, 44, 18).method_46431();
        clearFramesBtn = class_4185.method_46430(class_2561.method_43470("Clear"), b -> { frames.clear(); framesSel = -1; })
            .method_46434(rightX + 260, btnY, 48, 18).method_46431();
        this.method_37063(addCurrentBtn);
        this.method_37063(addManualBtn);
        this.method_37063(removeFrameBtn);
        this.method_37063(upFrameBtn);
        this.method_37063(downFrameBtn);
        this.method_37063(clearFramesBtn);

        // Populate registry list
        all = new ArrayList<>();
        for (class_2960 id : class_7923.field_41177.method_10235()) all.add(id);
        // Sorting by the full namespace:path string groups rows by namespace.
        all.sort(Comparator.comparing(class_2960::toString));

        // Only entity: strings are parsed; any other initial value leaves the boxes empty and
        // nothing selected, and applySelection then returns initial unchanged if OK is pressed
        // with no selection.
        if (initial.startsWith("entity:")) {
            try {
                // Parser: entity:<id> ; key=val; key2=val2
                String raw = initial.substring("entity:".length()).trim();
                // E.g. "entity:minecraft:pig; fit=1.2; spin=3" gives idStr "minecraft:pig" and
                // rest " fit=1.2; spin=3", which puts 1.2 in fitBox and 3 in spinBox.
                int semi = raw.indexOf(';');
                String idStr = (semi >= 0 ? raw.substring(0, semi) : raw).trim();
                // If building the id throws, the catch below abandons the whole parse and the
                // boxes keep their defaults.
                class_2960 sel = new class_2960(idStr);
                // Ids that are not in the registry are not selected, but their modifiers are still
                // loaded.
                if (class_7923.field_41177.method_10250(sel)) selected = sel;
                if (semi >= 0) {
                    String rest = raw.substring(semi + 1);
                    Map<String,String> mods = new HashMap<>();
                    for (String p : rest.split(";")) {
                        String s = p.trim(); if (s.isEmpty()) continue;
                        int eq = s.indexOf('=');
                        // eq > 0 skips entries without '=' and entries with an empty key; keys are
                        // lowercased so FIT=1 works, and a later duplicate key overwrites an
                        // earlier one.
                        if (eq > 0) {
                            String k = s.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                            String v = s.substring(eq + 1).trim();
                            mods.put(k, v);
                        }
                    }
                    // Missing keys set the box to empty, and unknown keys are ignored.
                    fitBox.method_1852(mods.getOrDefault("fit",""));
                    minBox.method_1852(mods.getOrDefault("min",""));
                    maxBox.method_1852(mods.getOrDefault("max",""));
                    spinBox.method_1852(mods.getOrDefault("spin",""));
                    bobBox.method_1852(mods.getOrDefault("bob",""));
                    bobSpeedBox.method_1852(mods.getOrDefault("bob_speed",""));
                }
            } catch (Exception ignored) {}
        }

        // Fills filtered before the first draw; the draw method also refilters once because
        // lastQuery starts null.
        updateFiltered();
    }

    /**
     * Keeps each id whose lowercased string contains the trimmed, lowercased search text, or every
     * id when the text is empty. It then clamps the scroll so the last page stays full; e.g. 50
     * matches with 10 visible rows caps listScroll at 40.
     */
    private void updateFiltered() {
        // searchBox is null only before method_25426 has run.
        String q = searchBox == null ? "" : searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
        filtered = new ArrayList<>();
        for (class_2960 id : all) {
            if (q.isEmpty() || id.toString().toLowerCase(Locale.ROOT).contains(q)) filtered.add(id);
        }
        if (selected != null && !filtered.contains(selected)) {/* keep selection */}
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, filtered.size() - visibleRows())));
    }

    /**
     * Rows are 18 pixels high, and at least one row is reported even when listH is tiny or
     * negative.
     */
    private int visibleRows() { return Math.max(1, listH / 18); }

    /**
     * Sequence mode with frames takes priority; otherwise the result is the selected id with the
     * current modifiers, or initial when nothing is selected. Then it calls onOk and returns to
     * parent.
     */
    private void applySelection() {
    String result;
    if (seqMode && !frames.isEmpty()) {
        // Build rotate: sequence from frames
        int interval;
        // Non-numeric text falls back to 20, and values below 1 become 1.
        try { interval = Math.max(1, Integer.parseInt(intervalBox.method_1882().trim())); } catch (Exception e) { interval = 20; }
        StringBuilder sb = new StringBuilder();
        // E.g. interval 10 with frames A and B gives "rotate:10|A|B".
        sb.append("rotate:").append(interval).append('|');
        for (int i=0;i<frames.size();i++) {
            if (i>0) sb.append('|');
            sb.append(frames.get(i));
        }
        result = sb.toString();
    } else {
        result = selected != null ? buildIconString(selected) : initial;
    }
    onOk.accept(result);
    this.field_22787.method_1507(parent);
    }

    /**
     * Adds only the non-empty modifier boxes, in the fixed order fit, min, max, spin, bob,
     * bob_speed, as raw text with no numeric check; e.g. fit 1.5 and bob 2 give
     * "entity:minecraft:cow; fit=1.5; bob=2", the format method_25426 parses back.
     */
    private String buildIconString(class_2960 id) {
        List<String> mods = new ArrayList<>();
        String fit = fitBox.method_1882().trim(); if (!fit.isEmpty()) mods.add("fit=" + fit);
        String min = minBox.method_1882().trim(); if (!min.isEmpty()) mods.add("min=" + min);
        String max = maxBox.method_1882().trim(); if (!max.isEmpty()) mods.add("max=" + max);
        String spin = spinBox.method_1882().trim(); if (!spin.isEmpty()) mods.add("spin=" + spin);
        String bob = bobBox.method_1882().trim(); if (!bob.isEmpty()) mods.add("bob=" + bob);
    String bobSp = bobSpeedBox.method_1882().trim(); if (!bobSp.isEmpty()) mods.add("bob_speed=" + bobSp);
        // With no modifiers, no trailing separator is written.
        if (mods.isEmpty()) return "entity:" + id.toString();
        StringBuilder sb = new StringBuilder();
        sb.append("entity:").append(id.toString()).append("; ");
        for (int i = 0; i < mods.size(); i++) {
            if (i > 0) sb.append("; ");
            sb.append(mods.get(i));
        }
        return sb.toString();
    }

    /**
     * Widgets get the click first; only a click they do not handle, landing inside the list box,
     * selects the row under the pointer.
     */
    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (super.method_25402(mx, my, button)) return true;
        if (mx >= listX && mx <= listX + listW && my >= listY && my <= listY + listH) {
            // E.g. my = listY + 40 gives row 2, so with listScroll 5 the id at filtered index 7 is
            // selected.
            int row = (int) ((my - listY) / 18);
            int idx = listScroll + row;
            // Clicks on the empty area below the last row fall through and return false.
            if (idx >= 0 && idx < filtered.size()) {
                selected = filtered.get(idx);
                return true;
            }
        }
        return false;
    }

    /**
     * Over the list, each wheel event moves exactly one row whatever the size of delta, with a
     * positive delta scrolling up, and the result is clamped to 0..filtered.size() -
     * visibleRows(); elsewhere the event goes to the superclass.
     */
    @Override
    public boolean method_25401(double mx, double my, double delta) {
        if (mx >= listX && mx <= listX + listW && my >= listY && my <= listY + listH) {
            listScroll = Math.max(0, Math.min(listScroll - (int) Math.signum(delta), Math.max(0, filtered.size() - visibleRows())));
            return true;
        }
        return super.method_25401(mx, my, delta);
    }

    /**
     * Draw order matters: background, title, list, preview and labels come first, and
     * super.method_25394 is called last so the widgets are drawn on top.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float partialTick) {
        this.method_25420(g);
        g.method_27535(this.field_22793, this.field_22785, PAD, PAD, -1);

        // Refilter when the search query changed
        if (searchBox != null) {
            // The text is polled on every draw, and updateFiltered runs only when it differs from
            // lastQuery.
            String q = searchBox.method_1882();
            if (q != null && !q.equals(lastQuery)) {
                lastQuery = q; updateFiltered();
            }
        }

        // Left list panel background
        g.method_25294(listX, listY, listX + listW, listY + listH, 0xE0101010);
        g.method_44379(listX, listY, listX + listW, listY + listH);
        int vis = visibleRows();
        // Stops after vis rows or at the end of filtered, whichever comes first.
        for (int i = 0; i < vis && listScroll + i < filtered.size(); i++) {
            class_2960 id = filtered.get(listScroll + i);
            int y = listY + i * 18;
            boolean hover = mx >= listX && mx <= listX + listW && my >= y && my < y + 18;
            boolean sel = id.equals(selected);
            // The selection highlight takes precedence over the hover highlight.
            if (sel) g.method_25294(listX, y, listX + listW, y + 18, 0xFF3A5A7A);
            else if (hover) g.method_25294(listX, y, listX + listW, y + 18, 0xFF2A2A2A);
            g.method_25303(this.field_22793, id.toString(), listX + 6, y + 5, -1);
        }
        g.method_44380();

        // Right preview panel
        g.method_25303(this.field_22793, "Preview:", rightX, rightY, 0xFFAAAAFF);
        // The preview square is at most 96 pixels and 20 smaller than the shorter right-panel
        // side, centred horizontally; e.g. rightW 164 and rightH 300 give pv 96 at px = rightX +
        // 34.
        int pv = Math.min(96, Math.min(rightW, rightH) - 20);
        int px = rightX + (rightW - pv) / 2;
        int py = rightY + 20;
        g.method_25294(px - 2, py - 2, px + pv + 2, py + pv + 2, 0xFF404040);
        // Makes the same choice as applySelection, with the same rotate: string, so the preview
        // shows what OK would return.
        if (seqMode && !frames.isEmpty()) {
            // Build a temporary rotate: preview using current parameters (ticks) from interval + entity frames
            int iconSize;
            // Clamped to 8..128 with 42 for bad text, then centred in the square; a size larger
            // than pv gives a negative offset.
            try { iconSize = Math.max(8, Math.min(128, Integer.parseInt(iconSizeBox.method_1882().trim()))); } catch (Exception e) { iconSize = 42; }
            int ix = px + (pv - iconSize) / 2;
            int iy = py + (pv - iconSize) / 2;
            int interval;
            try { interval = Math.max(1, Integer.parseInt(intervalBox.method_1882().trim())); } catch (Exception e) { interval = 20; }
            StringBuilder sb = new StringBuilder();
            sb.append("rotate:").append(interval).append('|');
            for (int i=0;i<frames.size();i++) { if (i>0) sb.append('|'); sb.append(frames.get(i)); }
            try {
                // Render errors are swallowed so a bad frame string cannot break drawing the rest
                // of the screen.
                QuestIconRenderer.render(g, sb.toString(), ix, iy, iconSize, false, false);
            } catch (Throwable ignored) { }
        } else if (selected != null) {
            // Render preview using the same scale as the graph node by honoring the editable Icon px
            try {
                int iconSize;
                try { iconSize = Math.max(8, Math.min(128, Integer.parseInt(iconSizeBox.method_1882().trim()))); } catch (Exception e) { iconSize = 42; }
                int ix = px + (pv - iconSize) / 2;
                int iy = py + (pv - iconSize) / 2;
                // buildIconString makes the preview follow the live modifier boxes.
                QuestIconRenderer.render(g, buildIconString(selected), ix, iy, iconSize, false, false);
            } catch (Throwable ignored) {}
        }

        // Labels for options
        int row1Y = rightY + 84;
        g.method_25303(this.field_22793, "Fit  Min  Max", rightX, row1Y, 0xFFCCCCCC);
        int row2Y = row1Y + 22 + 22;
        g.method_25303(this.field_22793, "Spin  Bob  Bob Speed", rightX, row2Y, 0xFFCCCCCC);

    // Help text
    int helpY = row2Y + 26;
    g.method_25303(this.field_22793, "Help:", rightX, helpY, 0xFFAAAAFF);
    g.method_25303(this.field_22793, "- Icon px: matches graph icon size (node*0.65)", rightX, helpY + 12, 0xFF888888);

        // Widgets draw
        super.method_25394(g, mx, my, partialTick);
    }
}
