/*
 * Lets the user pick one trigger id from a searchable, scrollable list and passes it to the
 * onSelect callback. The full list is taken once at construction from TriggerListenerManager's
 * known trigger ids as sorted strings, and the search box narrows it into filteredTriggers, which
 * drawing, clicks, wheel and drag all read. The shared scroll field gets only a lower bound from
 * the wheel, and the draw pass clamps it to the valid range each frame. Every handler recomputes
 * the same fixed panel geometry, so a size changed in one place must change in all.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.manager.TriggerListenerManager;

public class TriggerPickerScreen extends class_437 {
    private final class_437 parent;
    /**
     * Called once with the chosen trigger string, before the parent is restored; Cancel returns
     * without calling it.
     */
    private final Consumer<String> onSelect;
    /**
     * Fixed after construction, so triggers known only later do not appear until a new picker is
     * built.
     */
    private final List<String> allTriggers;
    private List<String> filteredTriggers;

    private class_342 searchBox;
    private int scroll = 0;
    /**
     * True from a press on the scrollbar track until the next mouse release; it routes drag events
     * to the thumb and tints the thumb while set.
     */
    private boolean draggingScrollbar = false;

    public TriggerPickerScreen(class_437 parent, Consumer<String> onSelect) {
        super(class_2561.method_43470("Select Trigger"));
        this.parent = parent;
        this.onSelect = onSelect;
        this.allTriggers = TriggerListenerManager.getInstance().getKnownTriggerIds().stream()
            .map(class_2960::toString)
            .sorted()
            .collect(Collectors.toList());
        this.filteredTriggers = new ArrayList<>(allTriggers);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        // Search box
        searchBox = new class_342(this.field_22793, panelX + 10, panelY + 30, panelW - 20, 20, class_2561.method_43470("Search"));
        // Runs on each change of the box's text, so the list filters as the user types.
        searchBox.method_1863(this::updateFilter);
        this.method_37063(searchBox);

        // Cancel button
        int btnW = 80;
        int btnX = this.field_22789 / 2 - btnW / 2;
        int btnY = panelY + panelH - 28;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Cancel"),
            button -> this.field_22787.method_1507(parent)
        ).method_46434(btnX, btnY, btnW, 20).method_46431());
    }

    private void updateFilter(String query) {
        // A blank query, including one of only spaces, restores every trigger; otherwise matching
        // is a case-insensitive substring test, so "Kill" keeps any id containing "kill".
        if (query.isBlank()) {
            filteredTriggers = new ArrayList<>(allTriggers);
        } else {
            String lower = query.toLowerCase();
            filteredTriggers = allTriggers.stream()
                .filter(trigger -> trigger.toLowerCase().contains(lower))
                .collect(Collectors.toList());
        }
        // Scroll restarts at the top because the old offset may lie past the end of the shorter
        // list.
        scroll = 0;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);

        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        // Background panel
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0101010);

        // Title
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 10, 0xFFFFFFFF);

        // List area
        int listY = panelY + 60;
        int listH = panelH - 100;
        int lineH = 15;

        // method_44379 receives the list rectangle and is paired with method_44380 after the rows,
        // so the two calls must stay around the row loop together.
        g.method_44379(panelX, listY, panelX + panelW, listY + listH);

        // 300 pixels of 15-pixel rows gives 20 visible rows; the clamp keeps scroll within 0 to
        // size - 20, e.g. 0 to 5 for 25 triggers, correcting any overshoot left by the wheel
        // handler.
        int maxVisible = listH / lineH;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, filteredTriggers.size() - maxVisible)));

        for (int i = 0; i < Math.min(maxVisible, filteredTriggers.size() - scroll); i++) {
            int index = scroll + i;
            String trigger = filteredTriggers.get(index);
            int itemY = listY + i * lineH;

            // Hover highlight
            boolean hover = mouseX >= panelX + 8 && mouseX <= panelX + panelW - 8 &&
                           mouseY >= itemY && mouseY < itemY + lineH;
            // The hover band spans the same x range, 8 pixels in from each panel edge, that the
            // click handler accepts when no scrollbar is shown.
            if (hover) {
                g.method_25294(panelX + 8, itemY, panelX + panelW - 8, itemY + lineH, 0xFF3A5A7A);
            }

            g.method_25303(this.field_22793, trigger, panelX + 12, itemY + 4, 0xFFFFFFFF);
        }

        g.method_44380();

        // Scrollbar
        int total = filteredTriggers.size();
        if (total > maxVisible) {
            int barW = 6;
            int trackX = panelX + panelW - 8 - barW;
            int trackY = listY;
            int trackH = listH;
            g.method_25294(trackX, trackY, trackX + barW, trackY + trackH, 0x40222222);
            // Thumb height follows the visible share, at least 12 pixels: 60 triggers give 300 *
            // 20 / 60 = 100, maxScroll 40 and thumbMax 200, so scroll 20 puts the thumb 100 pixels
            // down the track.
            int thumbH = Math.max(12, (int) ((float) trackH * maxVisible / total));
            int maxScroll = total - maxVisible;
            int thumbMax = trackH - thumbH;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) (((float) scroll / maxScroll) * thumbMax));
            g.method_25294(trackX + 1, thumbY, trackX + barW - 1, thumbY + thumbH, draggingScrollbar ? 0xFF6AA6D1 : 0xFF888888);
        }

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 60;
        int listH = panelH - 100;
        int lineH = 15;
        int total = filteredTriggers.size();
        int maxVisible = listH / lineH;
        int barW = 6;
        int trackX = panelX + panelW - 8 - barW;
        // While the scrollbar is shown, its track is not part of the clickable list
        boolean inListX = total > maxVisible ? mouseX < trackX : mouseX <= panelX + panelW - 8;

        if (mouseX >= panelX + 8 && inListX &&
            mouseY >= listY && mouseY < listY + listH) {

            // Row index comes from the vertical offset, e.g. scroll 3 and a click 40 pixels below
            // listY gives 3 + 40 / 15 = 5; the bounds check ignores clicks on empty space below
            // the last row.
            int index = scroll + ((int)mouseY - listY) / lineH;
            if (index >= 0 && index < filteredTriggers.size()) {
                String trigger = filteredTriggers.get(index);
                onSelect.accept(trigger);
                this.field_22787.method_1507(parent);
                return true;
            }
        }

        // Scrollbar drag start
        if (mouseX >= trackX && mouseX <= trackX + barW && mouseY >= listY && mouseY < listY + listH) {
            if (total > maxVisible) {
                int thumbH = Math.max(12, (int) ((float) listH * maxVisible / total));
                int thumbMax = listH - thumbH;
                // Centres the thumb on the pointer: with thumbH 100 and thumbMax 200, a press 150
                // pixels below listY gives rel (150 - 50) / 200 = 0.5 and scroll 20 of 40; rel is
                // clamped to 0..1 at the track ends.
                double rel = (mouseY - listY - thumbH / 2.0) / Math.max(1, thumbMax);
                rel = Math.max(0.0, Math.min(1.0, rel));
                int maxScroll = total - maxVisible;
                scroll = (int) Math.round(rel * maxScroll);
                draggingScrollbar = true;
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        if (mouseX >= panelX && mouseX <= panelX + panelW &&
            mouseY >= panelY && mouseY <= panelY + panelH) {
            // Moves one row per wheel event whatever its size, a positive delta moving up; outside
            // the panel the event is neither used nor passed to the superclass.
            scroll = (int) Math.max(0, scroll - Math.signum(delta));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!draggingScrollbar) return super.method_25403(mouseX, mouseY, button, dragX, dragY);

        int panelW = 300;
        int panelH = 400;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;
        int listY = panelY + 60;
        int listH = panelH - 100;
        int lineH = 15;
        int maxVisible = Math.max(1, listH / lineH);
        int total = filteredTriggers.size();

        if (total > maxVisible) {
            int thumbH = Math.max(12, (int) ((float) listH * maxVisible / total));
            int thumbMax = listH - thumbH;
            // Same formula as the press handler, so dragging continues from where the press placed
            // the thumb.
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
        // Consumes the release that ends a drag instead of passing it to the superclass.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() { return false; }
}
