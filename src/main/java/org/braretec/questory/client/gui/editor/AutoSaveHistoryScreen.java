/*
 * Shows the AutoSaveManager's auto-save history as a scrollable, newest-first list. Each entry
 * shows a success mark, editor and entity ids, a timestamp with age, and any error. The list is
 * loaded in the constructor and again only by the Refresh button. method_25394 clamps the shared
 * scroll index against the current list size and screen height before drawing, and the mouse-wheel
 * handler moves it one entry at a time using the same list geometry.
 */
package org.braretec.questory.client.gui.editor;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * GUI for viewing auto-save history
 */
public class AutoSaveHistoryScreen extends class_437 {
    private final class_437 parent;
    private final AutoSaveManager autoSaveManager;

    // UI Components
    private class_4185 refreshBtn;
    private class_4185 clearBtn;
    private class_4185 closeBtn;

    // State
    private List<AutoSaveManager.AutoSaveEntry> history;
    /**
     * Index into history of the first row drawn; it can exceed the valid range after a resize or
     * Refresh and is clamped again each frame.
     */
    private int scroll = 0;

    // Layout constants
    private static final int ENTRY_HEIGHT = 40;
    /**
     * Serves as the outer margin (width - 40 caps the list width below 700) and as the inset and
     * top margin of rows inside the list.
     */
    private static final int PADDING = 10;

    public AutoSaveHistoryScreen(class_437 parent) {
        super(class_2561.method_43470("Auto-Save History"));
        this.parent = parent;
        this.autoSaveManager = AutoSaveManager.getInstance();
        this.refreshHistory();
    }

    /**
     * Collections.reverse works in place on the returned list, so index 0 becomes its former last
     * element; newest-first order holds when the manager lists entries oldest first.
     */
    private void refreshHistory() {
        history = autoSaveManager.getAutoSaveHistory();
        Collections.reverse(history); // Show newest first
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int btnY = this.field_22790 - 35;
        int btnWidth = 80;
        int btnSpacing = 10;
        // With width 80 and gap 10, the buttons span centerX - 130 to -50, -40 to 40, and 50 to
        // 130, sitting 35 above the bottom in the band below the list.
        int centerX = this.field_22789 / 2;

        // Bottom buttons
        this.refreshBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Refresh"),
                        b -> {
                            refreshHistory();
                            // Resetting to 0 shows the newest entries of the reloaded list from
                            // the top.
                            scroll = 0;
                        }
                )
                .method_46434(centerX - btnWidth - btnSpacing - btnWidth / 2, btnY, btnWidth, 20)
                .method_46431()
        );

        this.clearBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Clear All"),
                        b -> {
                            if (field_22787 != null && field_22787.field_1724 != null) {
                                field_22787.field_1724.method_43496(class_2561.method_43470("§eHistory is automatically pruned to 100 entries"));
                            }
                        }
                )
                .method_46434(centerX - btnWidth / 2, btnY, btnWidth, 20)
                .method_46431()
        );

        this.closeBtn = this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Close"),
                        b -> method_25419()
                )
                .method_46434(centerX + btnWidth / 2 + btnSpacing, btnY, btnWidth, 20)
                .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        // Title
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 15, 0xFFFFFFFF);

        // Info text
        String info = String.format("§7Showing %d entries | Auto-Save Status: %s",
                history.size(),
                autoSaveManager.getStatusString());
        g.method_25300(this.field_22793, info, this.field_22789 / 2, 30, 0xFFFFFFFF);

        // Calculate layout
        int listTop = 50;
        // Leaves 50 px above and below the list; method_25401 repeats the same 50 and height - 50
        // and must stay in step with them.
        int listBottom = this.field_22790 - 50;
        int listHeight = listBottom - listTop;
        int listWidth = Math.min(700, this.field_22789 - PADDING * 4);
        int listX = this.field_22789 / 2 - listWidth / 2;

        // Background for list
        g.method_25294(listX, listTop, listX + listWidth, listBottom, 0xDD000000);

        // Enable scissor for scrolling
        g.method_44379(listX, listTop, listX + listWidth, listBottom);

        // Calculate visible entries
        int maxVisibleEntries = listHeight / ENTRY_HEIGHT;
        // With height 300 the list is 200 tall, so 5 rows fit, and 12 entries give maxScroll 7;
        // the clamp on the next line covers a shorter list or a resized window.
        int maxScroll = Math.max(0, history.size() - maxVisibleEntries);
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));

        // Render entries
        if (history.isEmpty()) {
            g.method_25300(this.field_22793,
                    "§7No auto-save history yet",
                    this.field_22789 / 2,
                    listTop + 20,
                    0xFFFFFFFF);
        } else {
            int y = listTop + PADDING;
            // Draws one row beyond maxVisibleEntries so a partly visible row shows at the bottom,
            // and the scissor region clips it. For height 300 the rows start at 60, 100, … 260,
            // and the last one is cut off at 250.
            for (int i = scroll; i < Math.min(scroll + maxVisibleEntries + 1, history.size()); i++) {
                AutoSaveManager.AutoSaveEntry entry = history.get(i);
                renderEntry(g, entry, listX + PADDING, y, listWidth - PADDING * 2, mouseX, mouseY);
                y += ENTRY_HEIGHT;
            }
        }

        // Scissoring must end here because the scroll indicator and the buttons lie outside the
        // list box.
        g.method_44380();

        // Scroll indicator
        if (history.size() > maxVisibleEntries) {
            // For example, scroll 7 with 5 visible rows and 12 entries reads (8-12 of 12).
            String scrollInfo = String.format("§7(%d-%d of %d)",
                    scroll + 1,
                    Math.min(scroll + maxVisibleEntries, history.size()),
                    history.size());
            g.method_25303(this.field_22793, scrollInfo,
                    listX + listWidth - this.field_22793.method_1727(scrollInfo) - 5,
                    listTop - 15,
                    0xFFAAAAAA);
        }

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Each 40 px row draws a 35 px box, leaving a 5 px gap, and the hover test covers exactly that
     * box.
     */
    private void renderEntry(class_332 g, AutoSaveManager.AutoSaveEntry entry, int x, int y, int width, int mouseX, int mouseY) {
        // Entry background
        boolean hover = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + ENTRY_HEIGHT - 5;
        int bgColor = hover ? 0x33FFFFFF : 0x22FFFFFF;
        g.method_25294(x, y, x + width, y + ENTRY_HEIGHT - 5, bgColor);

        // Status icon
        String statusIcon = entry.isSuccess() ? "§a✓" : "§c✗";
        g.method_25303(this.field_22793, statusIcon, x + 5, y + 5, 0xFFFFFFFF);

        // Entry info
        String editorInfo = String.format("§f%s §7| §f%s", entry.getEditorId(), entry.getEntityId());
        g.method_25303(this.field_22793, editorInfo, x + 20, y + 5, 0xFFFFFFFF);

        // Timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm:ss");
        // SimpleDateFormat uses the default locale and time zone, and it is built anew for each
        // entry on every frame.
        String timestamp = sdf.format(new Date(entry.getTimestamp()));
        String timeInfo = String.format("§7%s (%s)", timestamp, entry.getAgeString());
        g.method_25303(this.field_22793, timeInfo, x + 20, y + 18, 0xFFFFFFFF);

        // Error message if failed
        if (!entry.isSuccess() && entry.getError() != null) {
            String error = "§c" + entry.getError();
            // An error wider than width - 25 is cut to width - 40 and gets "..." appended, so the
            // ellipsis still fits.
            if (this.field_22793.method_1727(error) > width - 25) {
                error = this.field_22793.method_27523(error, width - 40) + "...";
            }
            g.method_25303(this.field_22793, error, x + 20, y + 28, 0xFFFFFFFF);
        }
    }

    /**
     * Wheel input counts only inside the list's vertical band, and each event moves one entry.
     * Positive delta scrolls toward the top; zero or negative delta scrolls toward the end,
     * bounded by the same maxScroll as method_25394. Outside the band the event goes to the
     * superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        int listTop = 50;
        int listBottom = this.field_22790 - 50;

        if (mouseY >= listTop && mouseY <= listBottom) {
            int maxVisibleEntries = (listBottom - listTop) / ENTRY_HEIGHT;
            int maxScroll = Math.max(0, history.size() - maxVisibleEntries);

            if (delta > 0) {
                scroll = Math.max(0, scroll - 1);
            } else {
                scroll = Math.min(maxScroll, scroll + 1);
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // The parent is shown only when field_22787 is non-null; the Close button also ends up
        // here.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
