/*
 * Lets the user pick a requirement type id from a filterable, scrollable list and passes the
 * chosen id to a callback. The constructor merges the built-in ids with ids from
 * RequirementRegistry, builds a display label for each, and fills filteredTypes. The search box's
 * responder refilters on every edit. Drawing and the mouse handlers each recompute the same panel
 * geometry from the current width and height, so rows, scrollbar track and Cancel button line up
 * only while those constants match across methods. The wheel, a track click and a drag all write
 * scroll, and drawing clamps it into range each frame.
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

import org.braretec.questory.api.RequirementRegistry;

/**
 * Type picker screen for requirements with a scrollable list and search field.
 */
public class RequirementTypePickerScreen extends class_437 {
    /**
     * Passed to method_1507 when Cancel is clicked; choosing a type does not use it.
     */
    private final class_437 parent;
    /**
     * Receives the chosen type id; any screen change after a selection is left to this callback.
     */
    private final Consumer<String> onSelect;

    /**
     * Parallel to typeLabels: typeLabels[i] is the label for types[i].
     */
    private final String[] types;
    private final String[] typeLabels;

    /**
     * Must stay index-aligned with BUILTIN_LABELS, because the constructor pairs them by position.
     */
    private static final String[] BUILTIN_TYPES = {"item", "kill", "checkmark", "location", "xp", "advancement", "biome", "dimension", "crafting", "fluid", "energy", "currency", "statistic", "custom", "command", "time", "weather", "structure", "stage", "region", "observation", "item_tag", "generic_trigger", "equip_item"};
    private static final String[] BUILTIN_LABELS = {"Item Collection", "Kill Entity", "Checkmark", "Location", "Experience", "Advancement", "Biome Visit", "Dimension", "Crafting", "Fluid Collection", "Energy", "Currency", "Statistic", "Custom", "Command Trigger", "Time of Day", "Weather", "Structure", "GameStage", "Region", "Observation", "Item Tag", "Generic Trigger", "Equipment Check"};
    
    // Search metadata
    private static final Map<String, String> KEYWORDS = new HashMap<>();
    static {
        // Matched by substring, so a partial word works: "arm" finds equip_item through "armor",
        // and "visit" finds both location and biome.
        KEYWORDS.put("item", "collect gather obtain give have");
        KEYWORDS.put("kill", "slay mob entity hunt pve");
        KEYWORDS.put("checkmark", "click button manual free");
        KEYWORDS.put("location", "visit go travel explore position");
        KEYWORDS.put("xp", "experience level levels grind");
        KEYWORDS.put("advancement", "achievement progress toast");
        KEYWORDS.put("biome", "visit explore nature environment");
        KEYWORDS.put("dimension", "world nether end travel portal");
        KEYWORDS.put("crafting", "make create recipe workbench table");
        KEYWORDS.put("fluid", "liquid bucket tank collect");
        KEYWORDS.put("energy", "power fe rf forge tesla flux");
        KEYWORDS.put("currency", "money coins cash economy buy sell");
        KEYWORDS.put("statistic", "track count number stat");
        KEYWORDS.put("custom", "other special modded");
        KEYWORDS.put("command", "run execute trigger chat");
        KEYWORDS.put("time", "day night sleep clock");
        KEYWORDS.put("weather", "rain thunder storm clear sun");
        KEYWORDS.put("structure", "village temple fortress bastion find");
        KEYWORDS.put("stage", "gamestage progression unlock lock");
        KEYWORDS.put("region", "area zone territory wg worldguard");
        KEYWORDS.put("observation", "look see stare watch");
        KEYWORDS.put("item_tag", "dictionary ore oredict group category");
        KEYWORDS.put("generic_trigger", "event hook api complex advanced");
        KEYWORDS.put("equip_item", "wear armor equipped slot hand head chest legs feet boots helmet chestplate leggings set");
    }

    private class_342 searchBox;
    /**
     * Holds type ids, not indexes, in the same order as types.
     */
    private List<String> filteredTypes = new ArrayList<>();
    
    // Scrolling logic
    private int scroll = 0;
    /**
     * Set by a press on the track and cleared on release; it gates drag handling and picks the
     * thumb colour.
     */
    private boolean draggingScrollbar = false;

    public RequirementTypePickerScreen(class_437 parent, Consumer<String> onSelect) {
        super(class_2561.method_43470("Select Requirement Type"));
        this.parent = parent;
        this.onSelect = onSelect;
        
        // Build type list
        Set<String> allTypes = new LinkedHashSet<>();
        // The LinkedHashSet keeps built-ins first and in declared order, and drops any registry id
        // that repeats a built-in.
        for (String t : BUILTIN_TYPES) allTypes.add(t);
        // If the registry lookup throws, the list falls back to built-ins only.
        try {
            allTypes.addAll(RequirementRegistry.getRegisteredTypes());
        } catch (Exception ignored) {}
        
        this.types = allTypes.toArray(new String[0]);
        this.typeLabels = new String[types.length];
        
        Map<String, String> labelMap = new HashMap<>();
        for (int i = 0; i < BUILTIN_TYPES.length; i++) {
            labelMap.put(BUILTIN_TYPES[i], BUILTIN_LABELS[i]);
        }
        
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            // Built-ins use their fixed label; any other id gets a generated one, e.g.
            // "mymod:ore_block" becomes "Ore Block (Mymod)".
            String label = labelMap.getOrDefault(type, generateLabel(type));
            typeLabels[i] = label;
        }
        
        // searchBox is still null here, so this fills filteredTypes with every type.
        updateFilter();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        // Search Box
        this.searchBox = new class_342(this.field_22793, panelX + 12, panelY + 32, panelW - 24, 16, class_2561.method_43470("Search"));
        // Caps the query at 50 characters.
        this.searchBox.method_1880(50);
        this.searchBox.method_1858(true);
        this.searchBox.method_1862(true);
        this.searchBox.method_1868(0xFFFFFF);
        // Resets scroll to the top before refiltering, so the new results are shown from their
        // first entry.
        this.searchBox.method_1863(s -> {
            this.scroll = 0;
            updateFilter();
        });
        this.method_37063(searchBox);
    }
    
    private void updateFilter() {
        // Lowercases with the default locale and trims, so a query of only spaces counts as empty
        // and shows everything.
        String query = searchBox != null ? searchBox.method_1882().toLowerCase().trim() : "";
        filteredTypes.clear();
        
        if (query.isEmpty()) {
            for (String type : types) filteredTypes.add(type);
        } else {
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                String label = typeLabels[i].toLowerCase();
                String keywords = KEYWORDS.getOrDefault(type, "").toLowerCase();
                
                // Matches the query as a substring of the id, the label or the keyword string.
                if (type.toLowerCase().contains(query) || label.contains(query) || keywords.contains(query)) {
                    filteredTypes.add(type);
                }
            }
        }
    }
    
    private static String generateLabel(String typeId) {
        if (typeId == null || typeId.isEmpty()) return "Unknown";
        String[] parts = typeId.split(":");
        // Splits on ":" only. With more than two parts, only the first two are used: "a:b:c" gives
        // namespace "a" and name "b".
        String name = parts.length > 1 ? parts[1] : parts[0];
        String namespace = parts.length > 1 ? parts[0] : null;
        String[] words = name.split("_");
        StringBuilder label = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                label.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    // The rest of each word is lowercased, so "ORE_BLOCK" becomes "Ore Block"; the
                    // namespace below keeps its original case after the first letter.
                    label.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
                label.append(" ");
            }
        }
        // Ids in the questory or minecraft namespace, or with no namespace, get no suffix and lose
        // the trailing space instead.
        if (namespace != null && !namespace.equals("questory") && !namespace.equals("minecraft")) {
            label.append("(");
            label.append(Character.toUpperCase(namespace.charAt(0)));
            if (namespace.length() > 1) label.append(namespace.substring(1));
            label.append(")");
        } else if (label.length() > 0 && label.charAt(label.length() - 1) == ' ') {
            label.setLength(label.length() - 1);
        }
        return label.toString();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0101010);

        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 12, 0xFFFFFFFF);

        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;

        g.method_44379(panelX, listY, panelX + panelW, listY + listH);

        int total = filteredTypes.size();
        // With listH 312 and lineH 20, this is 15 rows; the extra 12 pixels are left blank.
        int maxVisible = listH / lineH;
        // Clamps into [0, total - maxVisible]. This is the only upper bound on scroll, since the
        // wheel handler only stops it at zero.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - maxVisible)));

        for (int i = 0; i < Math.min(maxVisible, total - scroll); i++) {
            int index = scroll + i;
            if (index >= total) break;
            
            String typeId = filteredTypes.get(index);
            
            // Need to find original index in `types` to get label, but `filteredTypes` preserves type IDs
            int originalIndex = -1;
            for (int k=0; k<types.length; k++) {
                if (types[k].equals(typeId)) {
                    originalIndex = k;
                    break;
                }
            }
            String label = originalIndex >= 0 ? typeLabels[originalIndex] : typeId;

            int itemY = listY + i * lineH;
            // The hover band stops 8 pixels short of each panel edge, the same horizontal range
            // the click handler accepts.
            boolean hover = mouseX >= panelX + 8 && mouseX <= panelX + panelW - 8
                    && mouseY >= itemY && mouseY < itemY + lineH;

            if (hover) {
                g.method_25294(panelX + 8, itemY, panelX + panelW - 8, itemY + lineH, 0xFF3A5A7A);
            }

            g.method_25303(this.field_22793, label, panelX + 12, itemY + 6, 0xFFFFFFFF);
        }

        // Ends the clipping set before the rows, so the scrollbar and button below are drawn
        // unclipped.
        g.method_44380();

        if (total > maxVisible) {
            int barW = 6;
            int trackX = panelX + panelW - 8 - barW;
            int trackY = listY;
            int trackH = listH;
            g.method_25294(trackX, trackY, trackX + barW, trackY + trackH, 0x40222222);

            // The thumb is proportional to the visible fraction, with a 12-pixel minimum. For the
            // 24 built-ins: 312 * 15 / 24 = 195, thumbMax = 117, maxScroll = 9.
            int thumbH = Math.max(12, (int) ((float) trackH * maxVisible / total));
            int maxScroll = total - maxVisible;
            int thumbMax = trackH - thumbH;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) (((float) scroll / maxScroll) * thumbMax));
            g.method_25294(trackX + 1, thumbY, trackX + barW - 1, thumbY + thumbH, draggingScrollbar ? 0xFF6AA6D1 : 0xFF888888);
        }

        int btnW = 80;
        int btnX = this.field_22789 / 2 - btnW / 2;
        int btnY = panelY + panelH - 28;
        g.method_25294(btnX, btnY, btnX + btnW, btnY + 20, 0xFF444444);
        g.method_25300(this.field_22793, "Cancel", this.field_22789 / 2, btnY + 6, 0xFFFFFFFF);

        // Runs last, so whatever the inherited drawing adds is drawn over the panel fill.
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;
        int maxVisible = listH / lineH;

        // Clicks on a visible scrollbar go to the scrollbar, not the item below it
        boolean overScrollbar = filteredTypes.size() > maxVisible && mouseX >= panelX + panelW - 8 - 6;

        // Check item clicks
        if (!overScrollbar && mouseX >= panelX + 8 && mouseX <= panelX + panelW - 8 && mouseY >= listY && mouseY < listY + listH) {
            // Converts the pixel offset to a row, e.g. 45 pixels below listY with scroll 3 gives
            // index 3 + 2 = 5.
            int index = scroll + ((int) mouseY - listY) / lineH;
            if (index >= 0 && index < filteredTypes.size()) {
                String type = filteredTypes.get(index);
                // Returns right after the callback; this screen neither closes itself nor returns
                // to parent here.
                onSelect.accept(type);
                return true;
            }
        }

        // Scrollbar drag
        int barW = 6;
        int trackX = panelX + panelW - 8 - barW;
        if (mouseX >= trackX && mouseX <= trackX + barW && mouseY >= listY && mouseY < listY + listH) {
            int total = filteredTypes.size();
            if (total > maxVisible) {
                int thumbH = Math.max(12, (int) ((float) listH * maxVisible / total));
                int thumbMax = listH - thumbH;
                // Centres the thumb on the cursor. With thumbH 195 and thumbMax 117, a click 156
                // pixels down gives (156 - 97.5) / 117 = 0.5, and scroll = round(4.5) = 5.
                double rel = (mouseY - listY - thumbH / 2.0) / Math.max(1, thumbMax);
                rel = Math.max(0.0, Math.min(1.0, rel));
                int maxScroll = total - maxVisible;
                scroll = (int) Math.round(rel * maxScroll);
                // A track click jumps scroll immediately and also starts a drag, so later movement
                // continues from here.
                draggingScrollbar = true;
                return true;
            }
        }

        // Cancel button
        int btnW = 80;
        int btnX = this.field_22789 / 2 - btnW / 2;
        int btnY = panelY + panelH - 28;
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY < btnY + 20) {
            // Leaves without calling onSelect.
            this.field_22787.method_1507(parent);
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        int panelW = 300;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - 200;
        if (mouseX >= panelX && mouseX <= panelX + panelW) {
            // Positive delta moves toward the top. Only the horizontal range is checked, and the
            // upper limit is applied at the next draw.
            scroll = (int) Math.max(0.0, scroll - Math.signum(delta));
            return true;
        }
        return false;
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only drags that began with a press on the scrollbar track are handled here; all others
        // go to the inherited handler.
        if (!draggingScrollbar) return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 56;
        int listH = panelH - 88;
        int lineH = 20;
        int maxVisible = Math.max(1, listH / lineH);
        int total = filteredTypes.size();
        
        // Repeats the click handler's mapping, so dragging and clicking put the thumb at the same
        // place under the cursor.
        if (total > maxVisible) {
            int thumbH = Math.max(12, (int) ((float) listH * maxVisible / total));
            int thumbMax = listH - thumbH;
            double rel = (mouseY - listY - thumbH / 2.0) / Math.max(1, thumbMax);
            rel = Math.max(0.0, Math.min(1.0, rel));
            int maxScroll = total - maxVisible;
            scroll = (int) Math.round(rel * maxScroll);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends the drag and is consumed, whichever button started it.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        // Always returns false for this override.
        return false;
    }
}
