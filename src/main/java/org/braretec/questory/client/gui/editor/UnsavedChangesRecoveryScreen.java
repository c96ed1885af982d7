/*
 * Lists the entries of an UnsavedChangesCache and lets the user pick one to recover or discard.
 * The constructor snapshots the cache into CacheEntryDisplay rows through loadEntries, sorted
 * newest first. method_25426 builds the three buttons, method_25394 draws the rows from the scroll
 * offset, and method_25402 and method_25401 turn clicks and wheel moves into selectedIndex and
 * scroll. Recover and Discard pass the selected entry key to the RecoveryCallback, then reload the
 * snapshot and clear the selection, so the list shows what the cache holds afterwards.
 */
package org.braretec.questory.client.gui.editor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * GUI screen for recovering unsaved changes from cache.
 * Displays list of cached entries and provides recovery/discard actions.
 */
public class UnsavedChangesRecoveryScreen extends class_437 {

    private final class_437 parent;
    private final UnsavedChangesCache<?> cache;
    /**
     * Appears both in the title and in the subtitle count, after the number and before "(s)".
     */
    private final String editorType; // Shown in the title and subtitle
    private final RecoveryCallback callback;

    /**
     * Snapshot rows rebuilt by loadEntries; selectedIndex and scroll are positions in this list,
     * not cache keys.
     */
    private List<CacheEntryDisplay> entries;
    /**
     * -1 means nothing is selected; updateButtons enables Recover and Discard only while this
     * indexes an existing row.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first row drawn; each render clamps it to the range 0 up to entries.size()
     * minus the rows that fit.
     */
    private int scroll = 0;

    // Buttons
    private class_4185 recoverBtn;
    private class_4185 discardBtn;
    private class_4185 closeBtn;

    // Layout
    private static final int ENTRY_HEIGHT = 50;
    /**
     * Inset of the rows from the list box sides, of the first row from the box top, and of the
     * text inside each row.
     */
    private static final int PADDING = 10;

    /**
     * Callback interface for recovery actions
     */
    public interface RecoveryCallback {
        /**
         * Called when user wants to recover an entity
         * @param entityId The entity/cache key
         */
        void onRecover(String entityId);

        /**
         * Called when user wants to discard cached changes
         * @param entityId The entity/cache key
         */
        void onDiscard(String entityId);
    }

    /**
     * Cache entry for display purposes
     */
    private static class CacheEntryDisplay {
        final String entityId;
        final String displayName;
        final long timestamp;
        /**
         * Only the keys of the entry's changed-field map are kept, and the row shows just their
         * count.
         */
        final Set<String> changedFields;

        CacheEntryDisplay(String entityId, String displayName, long timestamp, Set<String> changedFields) {
            this.entityId = entityId;
            this.displayName = displayName;
            this.timestamp = timestamp;
            this.changedFields = changedFields;
        }

        /**
         * Truncating division picks the largest nonzero unit: 90,000 ms gives 90 s, 1 min and 0 h,
         * so the result is "1m ago"; an age of 2 days 5 hours shows "2d ago".
         */
        String getAgeString() {
            long ageMs = System.currentTimeMillis() - timestamp;
            long seconds = ageMs / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            if (days > 0) {
                return days + "d ago";
            } else if (hours > 0) {
                return hours + "h ago";
            } else if (minutes > 0) {
                return minutes + "m ago";
            } else {
                return seconds + "s ago";
            }
        }
    }

    /**
     * Create a new recovery screen
     * @param parent Parent screen to return to
     * @param cache The cache to display
     * @param editorType Type of editor shown in the title
     * @param callback Callback for recovery actions
     */
    public UnsavedChangesRecoveryScreen(class_437 parent, UnsavedChangesCache<?> cache,
                                         String editorType, RecoveryCallback callback) {
        super(class_2561.method_43470("Recover Unsaved Changes - " + editorType));
        this.parent = parent;
        this.cache = cache;
        this.editorType = editorType;
        this.callback = callback;

        // Loading here gives render and click handling a list before the first frame, since both
        // read entries.size() unguarded.
        loadEntries();
    }

    /**
     * Load cache entries for display
     */
    private void loadEntries() {
        this.entries = new ArrayList<>();

        // getAllEntries yields least recently used first; the timestamp sort below replaces that
        // order.
        for (Map.Entry<String, ? extends UnsavedChangesCache.CacheEntry<?>> entry : cache.getAllEntries()) {
            entries.add(new CacheEntryDisplay(
                entry.getKey(),
                entry.getValue().getDisplayName(),
                entry.getValue().getTimestamp(),
                entry.getValue().getChangedFields().keySet()
            ));
        }

        // Sort by timestamp (newest first)
        entries.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Button layout
        int btnY = field_22790 - 35;
        int btnWidth = 90;
        int btnSpacing = 10;
        int centerX = field_22789 / 2;

        // At width 400, centerX is 200: Recover spans x 55-145, Discard 155-245 and Close 255-345,
        // each 90 wide with 10-pixel gaps around a centered Discard.
        recoverBtn = method_37063(class_4185.method_46430(
                class_2561.method_43470("§aRecover"),
                button -> {
                    // Re-checks the index because the list may have been reloaded since the row
                    // was selected.
                    if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                        CacheEntryDisplay entry = entries.get(selectedIndex);
                        if (callback != null) {
                            callback.onRecover(entry.entityId);
                        }
                        // The confirmation text is sent only when both field_22787 and its
                        // field_1724 are non-null.
                        if (field_22787 != null && field_22787.field_1724 != null) {
                            field_22787.field_1724.method_43496(class_2561.method_43470("§aRecovered: " + entry.displayName));
                        }

                        // Refresh the list
                        loadEntries();
                        // Reset because reloading can shift or drop rows, which would leave the
                        // old index pointing at a different entry.
                        selectedIndex = -1;
                        updateButtons();
                    }
                })
                .method_46434(centerX - btnWidth - btnSpacing - btnWidth / 2, btnY, btnWidth, 20)
                .method_46431());

        discardBtn = method_37063(class_4185.method_46430(
                class_2561.method_43470("§cDiscard"),
                button -> {
                    if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                        CacheEntryDisplay entry = entries.get(selectedIndex);
                        if (callback != null) {
                            callback.onDiscard(entry.entityId);
                        }
                        if (field_22787 != null && field_22787.field_1724 != null) {
                            field_22787.field_1724.method_43496(class_2561.method_43470("§cDiscarded: " + entry.displayName));
                        }

                        // Remove from cache and refresh
                        cache.remove(entry.entityId);
                        loadEntries();
                        selectedIndex = -1;
                        updateButtons();
                    }
                })
                .method_46434(centerX - btnWidth / 2, btnY, btnWidth, 20)
                .method_46431());

        closeBtn = method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                button -> method_25419())
                .method_46434(centerX + btnWidth / 2 + btnSpacing, btnY, btnWidth, 20)
                .method_46431());

        // Sets the initial enabled state; a selectedIndex kept from an earlier init stays
        // effective.
        updateButtons();
    }

    private void updateButtons() {
        // Also false once a reload has shrunk entries below the selected index.
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < entries.size();
        if (recoverBtn != null) recoverBtn.field_22763 = hasSelection;
        if (discardBtn != null) discardBtn.field_22763 = hasSelection;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        method_25420(graphics);

        // Title
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFFFF);

        // Subtitle with count
        String subtitle = entries.isEmpty()
                ? "§7No unsaved changes to recover"
                : String.format("§7%d %s(s) with unsaved changes", entries.size(), editorType);
        graphics.method_25300(field_22793, subtitle, field_22789 / 2, 30, 0xFFFFFFFF);

        // Instructions
        if (!entries.isEmpty()) {
            graphics.method_25300(field_22793, "§7Click an entry to select it, then use Recover or Discard",
                            field_22789 / 2, 42, 0xFFAAAAAA);
        }

        // Entry list area
        int listTop = 60;
        // With height 250 the list box spans y 60-200, which is 140 tall, so maxVisibleEntries is
        // 2.
        int listBottom = field_22790 - 50;
        int listHeight = listBottom - listTop;
        // Width is capped at 750 and otherwise leaves 20 pixels on each side; at screen width 500
        // the box is 460 wide and starts at x 20.
        int listWidth = Math.min(750, field_22789 - 40);
        int listX = field_22789 / 2 - listWidth / 2;

        graphics.method_25294(listX, listTop, listX + listWidth, listBottom, 0xDD000000);
        graphics.method_44379(listX, listTop, listX + listWidth, listBottom);

        int maxVisibleEntries = listHeight / ENTRY_HEIGHT;
        // Keeps scroll valid after entries shrink or the window resizes: 5 entries with 2 visible
        // allow 0 to 3, and fewer entries than fit force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - maxVisibleEntries)));

        if (entries.isEmpty()) {
            graphics.method_25300(field_22793, "§7All changes are saved!",
                            field_22789 / 2, listTop + listHeight / 2, 0xFFFFFFFF);
        } else {
            int y = listTop + PADDING;
            // One row beyond maxVisibleEntries is drawn so a partly visible last row still
            // appears; the bound stops at entries.size().
            for (int i = scroll; i < Math.min(scroll + maxVisibleEntries + 1, entries.size()); i++) {
                CacheEntryDisplay entry = entries.get(i);
                boolean selected = (i == selectedIndex);
                // Hover uses the same 45-pixel band as the drawn background, ENTRY_HEIGHT minus
                // the 5-pixel gap between rows.
                boolean hovered = (mouseX >= listX + PADDING && mouseX <= listX + listWidth - PADDING &&
                                  mouseY >= y && mouseY <= y + ENTRY_HEIGHT - 5);

                renderEntry(graphics, entry, listX + PADDING, y, listWidth - PADDING * 2, selected, hovered);
                y += ENTRY_HEIGHT;
            }
        }

        graphics.method_44380();

        // Scroll indicator
        if (entries.size() > maxVisibleEntries) {
            // At scroll 0 with 2 of 5 visible this reads "(1-2 of 5)", right-aligned 5 pixels
            // inside the box and 15 pixels above it.
            String scrollInfo = String.format("§7(%d-%d of %d)",
                scroll + 1,
                Math.min(scroll + maxVisibleEntries, entries.size()),
                entries.size());
            graphics.method_25303(field_22793, scrollInfo,
                            listX + listWidth - field_22793.method_1727(scrollInfo) - 5,
                            listTop - 15, 0xFFAAAAAA);
        }

        super.method_25394(graphics, mouseX, mouseY, tickDelta);
    }

    /**
     * Draws one row 45 pixels tall with the name, the ID and the change metadata on text lines at
     * y+5, y+17 and y+30; a 2-pixel bar on the left marks the selection.
     */
    private void renderEntry(class_332 graphics, CacheEntryDisplay entry, int x, int y, int width, boolean selected, boolean hovered) {
        // Background
        int bgColor = selected ? 0x664A90E2 : (hovered ? 0x33FFFFFF : 0x22FFFFFF);
        graphics.method_25294(x, y, x + width, y + ENTRY_HEIGHT - 5, bgColor);

        // Selection indicator
        if (selected) {
            graphics.method_25294(x, y, x + 2, y + ENTRY_HEIGHT - 5, 0xFF4A90E2);
        }

        // Display name
        String name = entry.displayName;
        // Text wider than width-100 is cut to width-120 before "..." is appended, so the ellipsis
        // fits in the margin this frees.
        if (field_22793.method_1727(name) > width - 100) {
            name = field_22793.method_27523(name, width - 120) + "...";
        }
        graphics.method_25303(field_22793, "§f" + name, x + PADDING, y + 5, 0xFFFFFFFF);

        // Entity ID
        String id = "§7ID: " + entry.entityId;
        if (field_22793.method_1727(id) > width - 100) {
            id = field_22793.method_27523(id, width - 120) + "...";
        }
        graphics.method_25303(field_22793, id, x + PADDING, y + 17, 0xFFFFFFFF);

        // Metadata
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm");
        // Uses the JVM's default time zone and locale; a new formatter is built for each row on
        // each frame.
        String timestamp = sdf.format(new Date(entry.timestamp));
        String meta = String.format("§e%d field(s) changed §7| %s (%s)",
                                   entry.changedFields.size(),
                                   timestamp,
                                   entry.getAgeString());
        graphics.method_25303(field_22793, meta, x + PADDING, y + 30, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Handle entry selection
        int listTop = 60;
        int listBottom = field_22790 - 50;
        int listWidth = Math.min(750, field_22789 - 40);
        int listX = field_22789 / 2 - listWidth / 2;

        // Same horizontal bounds and top as the render loop, so a click maps to the row drawn
        // under it.
        if (mouseX >= listX + PADDING && mouseX <= listX + listWidth - PADDING &&
            mouseY >= listTop && mouseY <= listBottom) {

            // At scroll 1, a click at y 175 gives relativeY 105, and 105 / 50 = 2 gives
            // clickedIndex 3, matching the render stride of 50 pixels from listTop + PADDING.
            int relativeY = (int)mouseY - listTop - PADDING;
            int clickedIndex = scroll + (relativeY / ENTRY_HEIGHT);

            // Clicks below the last row fall through to the superclass and leave the selection
            // unchanged.
            if (clickedIndex >= 0 && clickedIndex < entries.size()) {
                selectedIndex = clickedIndex;
                updateButtons();
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Handle scrolling
        int listTop = 60;
        int listBottom = field_22790 - 50;

        // Only the vertical position is checked; each wheel event moves exactly one row, whatever
        // the size of amount.
        if (mouseY >= listTop && mouseY <= listBottom) {
            int maxVisibleEntries = (listBottom - listTop) / ENTRY_HEIGHT;
            int maxScroll = Math.max(0, entries.size() - maxVisibleEntries);

            // A positive amount moves toward the top of the list, and any other value moves down,
            // stopping at maxScroll.
            if (amount > 0) {
                scroll = Math.max(0, scroll - 1);
            } else {
                scroll = Math.min(maxScroll, scroll + 1);
            }
            return true;
        }

        return super.method_25401(mouseX, mouseY, amount);
    }

    @Override
    public void method_25419() {
        // Shows the parent screen passed to the constructor; nothing happens while field_22787 is
        // null.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
