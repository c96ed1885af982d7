/*
 * Renders a fixed, scrollable page of help text about advancement-trigger IDs and how to fill in
 * their conditions in simple or JSON form, and returns to the screen that opened it when closed.
 * Initialisation places a centred Close button and derives maxScroll from a fixed content height.
 * The scroll handler keeps scrollOffset within 0..maxScroll, and rendering shifts every line up by
 * that offset and clips it to the panel. Each draw helper paints one line and returns the y for
 * the next, so the content is laid out by threading y through consecutive calls.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Help screen for generic trigger quest builder.
 * Teaches users how to set up location, placed_block, and other triggers.
 */
public class GenericTriggerHelpScreen extends class_437 {

    /**
     * The panel width is at most this value and shrinks to fit windows narrower than 600
     * pixels, so the panel stays on screen.
     */
    private static final int PANEL_WIDTH = 600;
    /**
     * Vertical advance in pixels for each line; every draw helper adds it to y, and section titles
     * add 4 more.
     */
    private static final int LINE_HEIGHT = 12;
    /**
     * Extra gap added to y after each block of content.
     */
    private static final int SECTION_SPACING = 16;

    /**
     * Screen shown again when Close is pressed.
     */
    private final class_437 parent;
    /**
     * Pixels the whole content is shifted upward.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset; it is recomputed on every init, so a change of window height
     * updates it.
     */
    private int maxScroll = 0;

    public GenericTriggerHelpScreen(class_437 parent) {
        super(class_2561.method_43470("Generic Trigger Help"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int panelX = (field_22789 - PANEL_WIDTH) / 2;
        // The Close button is 80 wide, centred, 30 pixels above the bottom edge. With the fixed
        // content height of 850 and a 480-pixel-tall window, maxScroll below is 850 - (480 - 100)
        // = 470; windows taller than 950 get 0, which also hides the scroll hint.
        int btnY = field_22790 - 30;

        // Close button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> {
            field_22787.method_1507(parent);
        }).method_46434((field_22789 / 2) - 40, btnY, 80, 20).method_46431());

        // Calculate max scroll
        maxScroll = Math.max(0, getContentHeight() - (field_22790 - 100));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each wheel notch (delta 1.0) moves the content 20 pixels, and a positive delta lowers
        // the offset; e.g. offset 30 with delta -2 becomes 70, then the min/max pair holds it
        // within 0..maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(delta * 20)));
        // Every scroll event is consumed, wherever the mouse is.
        return true;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so the panel and text paint over it.
        method_25420(g);

        // A 400-pixel-wide window yields 380, leaving 10 pixels on each side; Math.max keeps the
        // width non-negative for windows narrower than 20.
        int panelWidth = Math.max(0, Math.min(PANEL_WIDTH, field_22789 - 20));
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = 20;
        // The panel spans from y=20 to 40 pixels above the bottom, leaving room for the Close
        // button.
        int panelHeight = field_22790 - 60;

        // Background panel
        g.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0101010);

        // Title
        g.method_27534(field_22793, field_22785, field_22789 / 2, panelY + 8, 0xFFFFFF);

        // Scrollable content area
        int contentX = panelX + 15;
        // Subtracting scrollOffset moves all lines up together; those pushed outside the clip
        // rectangle below are cut off.
        int contentY = panelY + 30 - scrollOffset;

        // Enable scissor test for scrolling
        g.method_44379(panelX + 10, panelY + 25, panelX + panelWidth - 10, panelY + panelHeight - 5);

        // y is passed through every helper call that follows; each call returns the top of the
        // next line.
        int y = contentY;

        // Introduction
        y = drawSectionTitle(g, "What are Generic Triggers?", contentX, y);
        y = drawText(g, "Generic Triggers let you create quest requirements based on Minecraft's", contentX, y);
        y = drawText(g, "advancement trigger system. Any trigger that can be used in advancements", contentX, y);
        y = drawText(g, "can be used here, including custom triggers from mods!", contentX, y);
        y += SECTION_SPACING;

        // Common Vanilla Triggers
        y = drawSectionTitle(g, "Common Vanilla Triggers", contentX, y);
        y = drawTrigger(g, "minecraft:placed_block", "When a player places a block", contentX, y);
        y = drawTrigger(g, "minecraft:item_used_on_block", "When a player uses an item on a block", contentX, y);
        y = drawTrigger(g, "minecraft:player_killed_entity", "When a player kills an entity", contentX, y);
        y = drawTrigger(g, "minecraft:entity_killed_player", "When an entity kills the player", contentX, y);
        y = drawTrigger(g, "minecraft:location", "When a player enters a location/structure", contentX, y);
        y = drawTrigger(g, "minecraft:inventory_changed", "When the player's inventory changes", contentX, y);
        y = drawTrigger(g, "minecraft:tame_animal", "When a player tames an animal", contentX, y);
        y = drawTrigger(g, "minecraft:bred_animals", "When a player breeds animals", contentX, y);
        y = drawTrigger(g, "minecraft:consume_item", "When a player consumes an item", contentX, y);
        y = drawTrigger(g, "minecraft:fishing_rod_hooked", "When a fishing rod catches something", contentX, y);
        y = drawTrigger(g, "minecraft:enchanted_item", "When a player enchants an item", contentX, y);
        y = drawTrigger(g, "minecraft:brewed_potion", "When a player brews a potion", contentX, y);
        y += SECTION_SPACING;

        // Example: Place specific block
        y = drawSectionTitle(g, "Example 1: Place Stone Block", contentX, y);
        y = drawText(g, "Trigger ID: minecraft:placed_block", contentX, y);
        y = drawText(g, "Simple Mode:", contentX, y);
        y = drawExample(g, "  Property: block  →  Value: minecraft:stone", contentX, y);
        y = drawText(g, "JSON Mode:", contentX, y);
        y = drawExample(g, "  {\"block\": \"minecraft:stone\"}", contentX, y);
        y += SECTION_SPACING;

        // Example: Kill specific mob
        y = drawSectionTitle(g, "Example 2: Kill Zombie", contentX, y);
        y = drawText(g, "Trigger ID: minecraft:player_killed_entity", contentX, y);
        y = drawText(g, "Simple Mode:", contentX, y);
        y = drawExample(g, "  Property: entity  →  Value: minecraft:zombie", contentX, y);
        y = drawText(g, "JSON Mode:", contentX, y);
        y = drawExample(g, "  {\"entity\": {\"type\": \"minecraft:zombie\"}}", contentX, y);
        y += SECTION_SPACING;

        // Example: Enter a village
        y = drawSectionTitle(g, "Example 3: Find Village", contentX, y);
        y = drawText(g, "Trigger ID: minecraft:location", contentX, y);
        y = drawText(g, "Simple Mode:", contentX, y);
        y = drawExample(g, "  Property: location.structure  →  Value: minecraft:village", contentX, y);
        y = drawText(g, "JSON Mode:", contentX, y);
        y = drawExample(g, "  {\"location\": {\"structure\": \"minecraft:village\"}}", contentX, y);
        y += SECTION_SPACING;

        // Example: Place waterlogged block
        y = drawSectionTitle(g, "Example 4: Place Waterlogged Block", contentX, y);
        y = drawText(g, "Trigger ID: minecraft:placed_block", contentX, y);
        y = drawText(g, "Simple Mode:", contentX, y);
        y = drawExample(g, "  Property: block  →  Value: minecraft:oak_stairs", contentX, y);
        y = drawExample(g, "  Property: state.waterlogged  →  Value: true", contentX, y);
        y = drawText(g, "JSON Mode:", contentX, y);
        y = drawExample(g, "  {\"block\": \"minecraft:oak_stairs\",", contentX, y);
        y = drawExample(g, "   \"state\": {\"waterlogged\": \"true\"}}", contentX, y);
        y += SECTION_SPACING;

        // Tips and Tricks
        y = drawSectionTitle(g, "Tips & Tricks", contentX, y);
        y = drawBullet(g, "Leave conditions empty to trigger on ANY occurrence", contentX, y);
        y = drawBullet(g, "Use Simple mode for basic key-value pairs", contentX, y);
        y = drawBullet(g, "Use JSON mode for nested objects (like entity:{type:...})", contentX, y);
        y = drawBullet(g, "Find more triggers in .minecraft/data/.../advancements/", contentX, y);
        y = drawBullet(g, "Test in creative mode with /advancement grant @s only", contentX, y);
        y = drawBullet(g, "Use datapacks to see how vanilla uses triggers", contentX, y);
        y += SECTION_SPACING;

        // Custom triggers
        y = drawSectionTitle(g, "Finding Custom Triggers", contentX, y);
        y = drawText(g, "Many mods add their own triggers! Check:", contentX, y);
        y = drawBullet(g, "Mod datapacks in .minecraft/data/modid/advancements/", contentX, y);
        y = drawBullet(g, "Mod documentation and wikis", contentX, y);
        y = drawBullet(g, "The 'Pick' button shows all registered triggers", contentX, y);
        y += SECTION_SPACING;

        // Ends the clipping begun above; it must come before the scroll hint and the widgets so
        // those are not confined to the content area.
        g.method_44380();

        // Draw scroll indicator if needed
        if (maxScroll > 0) {
            // Shown only when the content overflows, near the panel's bottom-right corner and
            // outside the clip region.
            String scrollHint = "↑↓ Scroll for more";
            g.method_25303(field_22793, scrollHint, panelX + panelWidth - 100, panelY + panelHeight - 15, 0x888888);
        }

        // super draws the Close button last, so it sits on top of the panel.
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * A section title advances LINE_HEIGHT plus 4, i.e. 16 pixels, to set it apart from the text
     * under it.
     */
    private int drawSectionTitle(class_332 g, String text, int x, int y) {
        g.method_25303(field_22793, text, x, y, 0xFFFF55);
        return y + LINE_HEIGHT + 4;
    }

    private int drawText(class_332 g, String text, int x, int y) {
        g.method_25303(field_22793, text, x, y, 0xCCCCCC);
        return y + LINE_HEIGHT;
    }

    /**
     * The description column starts a fixed 200 pixels right of the ID, whatever the ID's drawn
     * width.
     */
    private int drawTrigger(class_332 g, String id, String desc, int x, int y) {
        g.method_25303(field_22793, "• " + id, x, y, 0x55FF55);
        g.method_25303(field_22793, desc, x + 200, y, 0x999999);
        return y + LINE_HEIGHT;
    }

    /**
     * Example lines are indented 10 pixels.
     */
    private int drawExample(class_332 g, String text, int x, int y) {
        g.method_25303(field_22793, text, x + 10, y, 0x88AAFF);
        return y + LINE_HEIGHT;
    }

    /**
     * Bullets are indented 5 pixels and prefixed with a bullet character.
     */
    private int drawBullet(class_332 g, String text, int x, int y) {
        g.method_25303(field_22793, "• " + text, x + 5, y, 0xAAAAAA);
        return y + LINE_HEIGHT;
    }

    /**
     * Returns a constant rather than measuring what the render pass draws; maxScroll depends only
     * on this number, so lines added to the render pass can be scrolled into view only if this
     * value covers them.
     */
    private int getContentHeight() {
        // Total height of all content
        return 850; // Approximate height in pixels
    }

    /**
     * Returning false keeps the game running while the help is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
