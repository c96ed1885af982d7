/*
 * Shows a searchable, scrollable list of reward type IDs and reports the one clicked to the
 * onSelect callback. The constructor merges the built-in IDs with those from RewardRegistry and
 * pairs each with a display label; updateFilter narrows the list to IDs whose ID, label or keyword
 * string contains the query. Rendering and the mouse handlers repeat the same hand-computed layout
 * and share the scroll and draggingScrollbar fields, so the rows, scrollbar and Cancel button are
 * drawn and hit-tested from identical constants. Selecting a type does not close the screen by
 * itself; Cancel returns to the parent.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.braretec.questory.api.RewardRegistry;

/**
 * Screen for searching/selecting a reward type by ID.
 */
public class RewardTypePickerScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<String> onSelect;
    /**
     * Every known type ID in display order, with typeLabels holding the label at the same index.
     */
    private final String[] types;
    private final String[] typeLabels;

    // Built-in reward types with fancy labels
    private static final String[] BUILTIN_TYPES = {
        "item", "xp", "command", "script", "loot", "choice", "random", "currency", "advancement", "stage", "title", "toast", "xp_levels"
    };
    /**
     * Paired with BUILTIN_TYPES by index, so both arrays must keep the same order, and this one
     * needs at least as many entries or the label loop in the constructor throws.
     */
    private static final String[] BUILTIN_LABELS = {
        "Item Reward", "Experience", "Command Execution", "KubeJS Script", "Loot Table", "Choice Reward",
        "Random Reward", "Currency", "Advancement", "GameStage", "Title Message", "Toast Notification", "XP Levels"
    };

    // Keywords for each type for better searching
    private static final Map<String, String> KEYWORDS = new HashMap<>();
    static {
        // Keywords are matched by substring, so parts of words match too: a query of "coin" finds
        // currency.
        KEYWORDS.put("item", "give grant reward loot");
        KEYWORDS.put("xp", "experience level levels");
        KEYWORDS.put("command", "run execute console");
        KEYWORDS.put("script", "kubejs js code javascript");
        KEYWORDS.put("loot", "table chest drop");
        KEYWORDS.put("choice", "select pick option");
        KEYWORDS.put("random", "chance luck rng");
        KEYWORDS.put("currency", "money coins cash economy");
        KEYWORDS.put("advancement", "unlock grant achievement");
        KEYWORDS.put("stage", "gamestage unlock");
        KEYWORDS.put("title", "message screen display");
        KEYWORDS.put("toast", "notification popup");
        KEYWORDS.put("xp_levels", "levels experience");
    }

    private class_342 searchBox;
    /**
     * Current matches as type IDs, in the same order as types; updateFilter clears and rebuilds
     * it.
     */
    private List<String> filteredTypes = new ArrayList<>();
    /**
     * Index of the first visible row. It can leave the valid range between frames; method_25394
     * clamps it to 0..total - maxVisible before drawing.
     */
    private int scroll = 0;
    /**
     * Set by a click on the scrollbar and cleared on mouse release; while set, drags move the list
     * and the thumb is drawn in a different colour.
     */
    private boolean draggingScrollbar = false;

    public RewardTypePickerScreen(class_437 parent, Consumer<String> onSelect) {
        super(class_2561.method_43470("Select Reward Type"));
        this.parent = parent;
        this.onSelect = onSelect;

        // Merge built-in types with registered types
        Set<String> allTypes = new LinkedHashSet<>();
        // A LinkedHashSet keeps the built-ins first in their declared order, appends registered
        // types after them and drops any registered ID that repeats one already added.
        for (String t : BUILTIN_TYPES) allTypes.add(t);
        // If the registry throws, the list holds the built-in types alone.
        try {
            allTypes.addAll(RewardRegistry.getRegisteredTypes());
        } catch (Exception ignored) {}

        this.types = allTypes.toArray(new String[0]);
        this.typeLabels = new String[types.length];

        // Generate labels
        Map<String, String> labelMap = new HashMap<>();
        for (int i = 0; i < BUILTIN_TYPES.length; i++) {
            labelMap.put(BUILTIN_TYPES[i], BUILTIN_LABELS[i]);
        }

        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            // Built-in IDs keep their fixed labels and every other ID gets one from generateLabel;
            // getOrDefault evaluates generateLabel for built-ins too, but that result is
            // discarded.
            typeLabels[i] = labelMap.getOrDefault(type, generateLabel(type));
        }

        // searchBox does not exist yet, so this fills filteredTypes with every type.
        updateFilter();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelW = 300;
        int panelH = 350;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        searchBox = new class_342(this.field_22793, panelX + 12, panelY + 32, panelW - 24, 16, class_2561.method_43470("Search"));
        searchBox.method_1880(50);
        searchBox.method_1858(true);
        searchBox.method_1862(true);
        searchBox.method_1868(0xFFFFFF);
        // Each time this fires, the list is refiltered and scroll returns to the top, since an old
        // offset could point past a shorter result.
        searchBox.method_1863(text -> {
            scroll = 0;
            updateFilter();
        });
        method_37063(searchBox);
    }

    private void updateFilter() {
        // The query is lower-cased and trimmed; an empty query lists every type.
        String q = searchBox != null ? searchBox.method_1882().toLowerCase().trim() : "";
        filteredTypes.clear();
        if (q.isEmpty()) {
            for (String s : types) {
                filteredTypes.add(s);
            }
        } else {
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                String label = typeLabels[i].toLowerCase();
                String keywords = KEYWORDS.getOrDefault(type, "").toLowerCase();

                // All three are compared lower-cased, so "level" matches xp through its keywords
                // and xp_levels through its ID.
                if (type.toLowerCase().contains(q) || label.contains(q) || keywords.contains(q)) {
                    filteredTypes.add(type);
                }
            }
        }
    }

    /**
     * For "mymod:magic_wand" the part after the colon is split on underscores and each word
     * capitalised, giving "Magic Wand ", then "(Mymod)" is appended. For "questory:bonus_xp", or
     * an ID with no colon, no namespace is added and the trailing space is trimmed, giving "Bonus
     * Xp".
     */
    private static String generateLabel(String typeId) {
        if (typeId == null || typeId.isEmpty()) return "Unknown";

        // Split by colon (namespace:id)
        String[] parts = typeId.split(":");
        String path = parts.length > 1 ? parts[1] : parts[0];
        String namespace = parts.length > 1 ? parts[0] : null;

        // Format path with spaces
        String[] words = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // Empty pieces from doubled or leading underscores are skipped, so "a__b" gives "A B".
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    // Locale.ROOT keeps the lower-casing independent of the user's locale.
                    sb.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
                sb.append(" ");
            }
        }

        // Add namespace hint unless the namespace is questory or minecraft
        if (namespace != null && !namespace.equals("questory") && !namespace.equals("minecraft")) {
            sb.append("(");
            sb.append(Character.toUpperCase(namespace.charAt(0)));
            if (namespace.length() > 1) {
                sb.append(namespace.substring(1));
            }
            sb.append(")");
        } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);
        int panelW = 300;
        int panelH = 350;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0101010);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 12, 0xFFFFFFFF);

        // The list is 262 pixels tall with 20-pixel rows, so 13 rows are visible. The same values
        // are repeated in method_25402 and method_25403 and must stay equal there.
        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;

        g.method_44379(panelX, listY, panelX + panelW, listY + listH);
        int total = filteredTypes.size();
        int maxVisible = listH / lineH;
        // Clamping here also bounds the increases from method_25401; with 20 matches and 13 rows
        // the range is 0..7.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - maxVisible)));

        // Draws at most maxVisible rows starting at scroll, row i spanning listY + 20*i to the
        // next row.
        for (int i = 0; i < Math.min(maxVisible, total - scroll); i++) {
            int idx = scroll + i;
            if (idx >= total) break;
            String typeId = filteredTypes.get(idx);

            // Find corresponding label
            int originalIdx = -1;
            // Each drawn row finds its label by a linear search over types, and shows the ID
            // itself if none matches.
            for (int k = 0; k < types.length; k++) {
                if (types[k].equals(typeId)) {
                    originalIdx = k;
                    break;
                }
            }
            String label = originalIdx >= 0 ? typeLabels[originalIdx] : typeId;

            int yLine = listY + i * lineH;
            boolean hover = mouseX >= panelX + 8 && mouseX <= panelX + panelW - 8 && mouseY >= yLine && mouseY < yLine + lineH;
            if (hover) g.method_25294(panelX + 8, yLine, panelX + panelW - 8, yLine + lineH, 0xFF3A5A7A);

            // Render label
            g.method_25303(this.field_22793, label, panelX + 12, yLine + 6, 0xFFFFFFFF);
        }
        g.method_44380();

        // Scrollbar
        if (total > maxVisible) {
            int barW = 6;
            int barX = panelX + panelW - 8 - barW;
            int barY = listY;
            int barH = listH;
            g.method_25294(barX, barY, barX + barW, barY + barH, 0x40222222);

            // Thumb height follows the visible share with a 12-pixel minimum. With 20 matches and
            // 13 visible, thumbH = 262*13/20 = 170, maxScroll 7 and thumbRange 92, so scroll 3
            // puts the thumb 3/7*92 = 39 pixels down.
            int thumbH = Math.max(12, (int)((float)barH * maxVisible / total));
            int maxScroll = total - maxVisible;
            int thumbRange = barH - thumbH;
            int thumbY = barY + (maxScroll == 0 ? 0 : (int)((float)scroll / maxScroll * thumbRange));

            g.method_25294(barX + 1, thumbY, barX + barW - 1, thumbY + thumbH, draggingScrollbar ? 0xFF6AA6D1 : 0xFF888888);
        }

        // Cancel button
        int bW = 80;
        // The button is drawn by hand rather than as a widget; method_25402 hit-tests the same 80
        // by 20 rectangle.
        int bX = this.field_22789 / 2 - bW / 2;
        int bY = panelY + panelH - 28;
        g.method_25294(bX, bY, bX + bW, bY + 20, 0xFF444444);
        g.method_25300(this.field_22793, "Cancel", this.field_22789 / 2, bY + 6, 0xFFFFFFFF);

        super.method_25394(g, mouseX, mouseY, partialTick);
        // searchBox is already rendered by super.render
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int panelW = 300;
        int panelH = 350;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;
        int maxVisible = listH / lineH;

        // The scrollbar overlaps the list rows, so it is checked first
        int barW = 6;
        // With panelW 300 the bar covers panelX+286 to panelX+292, the last six pixels of the
        // rows' span.
        int barX = panelX + panelW - 8 - barW;
        if (mouseX >= barX && mouseX <= barX + barW && mouseY >= listY && mouseY < listY + listH) {
            int total = filteredTypes.size();
            // When everything fits there is no bar, so the click falls through to row selection
            // below.
            if (total > maxVisible) {
                int barH = listH;
                int thumbH = Math.max(12, (int)((float)barH * maxVisible / total));
                int thumbRange = barH - thumbH;
                // The thumb is centred on the cursor: rel is the thumb top's share of thumbRange,
                // clamped to 0..1. With thumbH 170, thumbRange 92 and maxScroll 7, a click 131
                // pixels below listY gives (131 - 85) / 92 = 0.5 and scroll round(3.5) = 4.
                double rel = (mouseY - listY - (thumbH / 2.0)) / Math.max(1, thumbRange);
                rel = Math.max(0.0, Math.min(1.0, rel));
                int maxScroll = total - maxVisible;
                scroll = (int)Math.round(rel * maxScroll);
                draggingScrollbar = true;
                return true;
            }
        }

        if (mouseX >= panelX + 8 && mouseX <= panelX + panelW - 8 && mouseY >= listY && mouseY < listY + listH) {
            // Rows use the same 20-pixel height as rendering, offset by scroll: with scroll 4, a
            // click 45 pixels below listY picks entry 4 + 2 = 6.
            int idx = scroll + ((int) mouseY - listY) / lineH;
            if (idx >= 0 && idx < filteredTypes.size()) {
                // Only the ID is reported; whether the screen changes is left to onSelect.
                onSelect.accept(filteredTypes.get(idx));
                return true;
            }
        }

        int bW = 80;
        int bX = this.field_22789 / 2 - bW / 2;
        int bY = panelY + panelH - 28;
        if (mouseX >= bX && mouseX <= bX + bW && mouseY >= bY && mouseY < bY + 20) {
            this.field_22787.method_1507(parent);
            return true;
        }
        // Clicks outside the list and Cancel go to the superclass handler.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollDelta) {
        int panelW = 300;
        int panelX = this.field_22789 / 2 - panelW / 2;
        if (mouseX >= panelX && mouseX <= panelX + panelW) {
            // Moves one row per wheel event whatever the delta's size, Math.signum giving only the
            // direction. Only the lower bound is applied here; the upper one comes from the clamp
            // in method_25394.
            scroll = (int) Math.max(0, scroll - Math.signum(scrollDelta));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags only move the list after a scrollbar click has set draggingScrollbar.
        if (!draggingScrollbar) return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        int panelW = 300;
        int panelH = 350;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;
        // Math.max keeps maxVisible positive; with the current sizes it is 13, as in the other
        // handlers.
        int maxVisible = Math.max(1, listH / lineH);
        int total = filteredTypes.size();
        if (total > maxVisible) {
            int barH = listH;
            int thumbH = Math.max(12, (int)((float)barH * maxVisible / total));
            int thumbRange = barH - thumbH;
            // Same thumb-centred mapping as the scrollbar click, so the thumb follows the cursor
            // while dragging.
            double rel = (mouseY - listY - (thumbH / 2.0)) / Math.max(1, thumbRange);
            rel = Math.max(0.0, Math.min(1.0, rel));
            int maxScroll = total - maxVisible;
            scroll = (int)Math.round(rel * maxScroll);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Ending a drag consumes the release, so the superclass does not also handle it.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
