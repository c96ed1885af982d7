package org.braretec.questory.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Very lightweight sidebar: collapse/expand handle and a short list of chapter groups.
 */
public class SidebarPanel {
    private int x;
    private int y;
    private int width;
    private int height;

    private boolean expanded = true;
    private int scroll = 0;
    private final int handleWidth = 12;
    private final int rowHeight = 18;
    private final List<Entry> entries = new ArrayList<>();
    private String selectedGroup = "";
    private OnSelect onSelect = null;
    // Hierarchical group tree support
    private org.braretec.questory.quest.GroupNode groupTree;
    private final java.util.Map<String, Boolean> expandedMap = new java.util.HashMap<>();
    // provider returns the count shown for a given group key
    private Function<String, Integer> countProvider = g -> 0;
    // label provider: map a group key to a (possibly formatted) class_2561 label
    private Function<String, class_2561> labelProvider = null;
    private Function<String, Integer> colorProvider = null;
    private Function<String, String> groupIconProvider = null;
    private Function<String, Integer> rightBadgeProvider = null;
    private final java.util.Set<String> pinned = new java.util.HashSet<>();
    private int lastMouseX = -1;
    private int lastMouseY = -1;

    private boolean panelPinned = false;
    private final java.util.Set<String> collapsedDefault = new java.util.HashSet<>();
    // horizontal slide offset in pixels; 0 => fully visible, negative => offscreen
    private int slide = 0;
    private boolean showCounts = true;

    public static class Entry {
        public final String key;
        public final class_2561 label;
        public final int count;
        public final boolean isSection;
        public final int indent; // 0 = top-level, 1+ = nested
        public final Integer color; // nullable
        public final String icon; // optional icon
        public Entry(String key, class_2561 label, int count, boolean section, int indent, Integer color, String icon) {
            this.key = key; this.label = label; this.count = count; this.isSection = section; this.indent = indent; this.color = color; this.icon = icon;
        }
    }

    public interface OnSelect { void onSelect(String group); }

    public SidebarPanel(int x, int y, int width, int height) {
        // Width is never below 120 pixels.
        this.x = x; this.y = y; this.width = Math.max(width, 120); this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = Math.max(width, 120); this.height = height; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isExpanded() { return expanded; }
    // Occupied width as computed for the live panel position/size (used for drawing)
    public int getOccupiedWidth() { return expanded ? handleWidth + width : handleWidth; }
    // The handle is always pinned to the left visually; expose the handle width only
    public int getHandleWidth() { return handleWidth; }
    // Reserved width to use when laying out other widgets so they don't shift when panel expands.
    // When panel is pinned this returns occupied width; otherwise it's just the handle width.
    public int getReservedWidth() { return panelPinned ? (expanded ? handleWidth + width : handleWidth) : handleWidth; }
    public void setSelectedGroup(String group) { this.selectedGroup = group; }
    public void setOnSelect(OnSelect onSelect) { this.onSelect = onSelect; }
    public void setCountProvider(Function<String, Integer> f) { this.countProvider = f == null ? g -> 0 : f; }
    public void setPinned(Collection<String> groups) { pinned.clear(); if (groups != null) pinned.addAll(groups); }
    public void setPanelPinned(boolean pinned) { this.panelPinned = pinned; }
    public boolean isPanelPinned() { return this.panelPinned; }
    public void setCollapsedSections(java.util.Collection<String> secs) { collapsedDefault.clear(); if (secs != null) collapsedDefault.addAll(secs); }
    public void setGroupLabelProvider(Function<String, class_2561> resolver) { this.labelProvider = resolver; }
    public void setGroupColorProvider(Function<String, Integer> resolver) { this.colorProvider = resolver; }
    public void setGroupIconProvider(Function<String, String> resolver) { this.groupIconProvider = resolver; }
        public void setRightBadgeProvider(Function<String, Integer> resolver) { this.rightBadgeProvider = resolver; }
        // Toggle whether to show chapter counts in the entries
        public void setShowCounts(boolean show) { this.showCounts = show; }

    /**
     * Draw a background from an IconProperty. If the property has a texture (resource)
     * the texture will be repeated/tiled at the configured tile size. If it contains
     * only a solid color modifier, fill the rect with that color.
     */
    private void drawIconBackground(class_332 graphics, org.braretec.questory.theme.property.IconProperty prop, int x, int y, int w, int h) {
        if (prop == null) return;
        class_2960 rl = prop.getResourceLocation();
        Integer color = prop.getColorModifier();
        if (rl == null) {
            // With no texture, a null or fully zero color draws nothing.
            int argb = (color != null) ? color : 0x00000000;
            if (argb != 0) {
                graphics.method_25294(x, y, x + w, y + h, argb);
            }
            return;
        }
        // Apply color modifier if present
        if (color != null) {
            float a = ((color >>> 24) & 0xFF) / 255.0f;
            float r = ((color >>> 16) & 0xFF) / 255.0f;
            float gcol = ((color >>> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;
            RenderSystem.setShaderColor(r, gcol, b, a);
        }
        // without a configured tile size, tile at the smaller of the rect size and 32
        Integer tileSize = prop.getTileSize();
        // Without a positive configured tile size the tile is min(w, h, 32); a zero-size rect
        // gives tile 0, but the loops then do not run.
        int tile = tileSize != null && tileSize > 0 ? tileSize : Math.min(w, Math.min(h, 32));
        for (int yy = 0; yy < h; yy += tile) {
            for (int xx = 0; xx < w; xx += tile) {
                int bw = Math.min(tile, w - xx);
                int bh = Math.min(tile, h - yy);
                graphics.method_25290(rl, x + xx, y + yy, 0, 0, bw, bh, tile, tile);
            }
        }
        // Shader color is global render state, so it is reset to white after tinting or later
        // draws would inherit the tint.
        if (color != null) RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Draw a small icon: prefer texture resource, otherwise fill a color in the given size
     */
    private void drawSmallIcon(class_332 graphics, org.braretec.questory.theme.property.IconProperty prop, int x, int y, int w, int h) {
        if (prop == null) return;
        class_2960 rl = prop.getResourceLocation();
        Integer color = prop.getColorModifier();
        if (rl != null) {
            if (color != null) {
                float a = ((color >>> 24) & 0xFF) / 255.0f;
                float r = ((color >>> 16) & 0xFF) / 255.0f;
                float gcol = ((color >>> 8) & 0xFF) / 255.0f;
                float b = (color & 0xFF) / 255.0f;
                RenderSystem.setShaderColor(r, gcol, b, a);
            }
            graphics.method_25290(rl, x, y, 0, 0, w, h, w, h);
            if (color != null) RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        } else if (color != null) {
            graphics.method_25294(x, y, x + w, y + h, color);
        }
    }

    public void setEntries(List<Entry> list) {
        entries.clear();
        entries.addAll(list);
        // Flat lists are sorted case-insensitively by label text, unlike tree entries which keep
        // tree order.
        entries.sort(Comparator.comparing(e -> e.label.getString().toLowerCase()));
        clampScroll();
    }

    /**
     * Set a hierarchical group tree. The panel will flatten the tree into entries for rendering.
     */
    public void setGroupTree(org.braretec.questory.quest.GroupNode root) {
        this.groupTree = root;
        rebuildFromTree();
    }

    private void rebuildFromTree() {
        entries.clear();
        if (groupTree != null) {
            java.util.List<org.braretec.questory.quest.GroupNode> top = new java.util.ArrayList<>(groupTree.getChildren());
            // Children sort by order, then title; null titles sort first.
            top.sort(java.util.Comparator.comparingInt(org.braretec.questory.quest.GroupNode::getOrder).thenComparing(org.braretec.questory.quest.GroupNode::getTitle, java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())));
            for (org.braretec.questory.quest.GroupNode n : top) addNode(n, 0);
        }
        clampScroll();
    }

    private void addNode(org.braretec.questory.quest.GroupNode node, int indent) {
        // add section header first for non-root nodes (use node.getId() as stable id if present)
        String id = (node.getId() != null && !node.getId().isEmpty()) ? node.getId() : node.getTitle();
        // The expansion state is keyed by the node id, or the title when the id is null or empty,
        // matching the "section:" prefix stripped in mouseClicked and render.
        boolean exp = expandedMap.getOrDefault(id, !collapsedDefault.contains(id));
        String rawTitle = node.getTitle() == null ? "" : node.getTitle();
        // strip formatting/markup for display
        String converted = TextFormatter.convertMinecraftCodesToTags(rawTitle);
        String plainTitle = TextFormatter.stripTags(converted);
        // section header color: explicit node color, else first color code in the title
        Integer secColor = parseColor(node.getColor());
        if (secColor == null) {
            // fallback to first color found in original title
            secColor = TextFormatter.firstArgbFromMinecraftCodes(rawTitle);
        }
        // Section rows always carry count 0 and are keyed with a "section:" prefix so they never
        // collide with plain group keys.
        entries.add(new Entry("section:" + id, class_2561.method_43470(plainTitle), 0, true, indent, secColor, node.getIcon()));
        if (exp) {
            // Render group list for this node — but if node only contains a legacy single 'title' (no explicit groups), synthesize an entry from the title so legacy trees still show content
            for (String g : node.getGroups()) {
                String key = normalizeKey(g);
                int cnt = countProvider.apply(key);
                class_2561 label = labelProvider != null ? labelProvider.apply(key) : class_2561.method_43470(key);
                if (label == null) label = class_2561.method_43470(key);
                Integer col = colorProvider != null ? colorProvider.apply(key) : null;
                String icon = groupIconProvider != null ? groupIconProvider.apply(key) : null;
                entries.add(new Entry(key, label, cnt, false, indent + 1, col, icon));
            }
            // A node with no groups gets one entry keyed by its plain title so it still shows a
            // selectable row.
            if (node.getGroups().isEmpty()) {
                String synthKey = plainTitle;
                int cnt = countProvider.apply(synthKey);
                class_2561 label = labelProvider != null ? labelProvider.apply(synthKey) : class_2561.method_43470(synthKey);
                if (label == null) label = class_2561.method_43470(synthKey);
                Integer col = colorProvider != null ? colorProvider.apply(synthKey) : null;
                String icon = groupIconProvider != null ? groupIconProvider.apply(synthKey) : null;
                entries.add(new Entry(synthKey, label, cnt, false, indent + 1, col, icon));
            }
            java.util.List<org.braretec.questory.quest.GroupNode> kids = new java.util.ArrayList<>(node.getChildren());
            kids.sort(java.util.Comparator.comparingInt(org.braretec.questory.quest.GroupNode::getOrder).thenComparing(org.braretec.questory.quest.GroupNode::getTitle, java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())));
            for (org.braretec.questory.quest.GroupNode c : kids) addNode(c, indent + 1);
        }
    }

    private Integer parseColor(String c) {
        if (c == null || c.isEmpty()) return null;
        try {
            if (c.startsWith("#")) {
                int rgb = (int) Long.parseLong(c.substring(1), 16);
                // Six-digit hex "#RRGGBB" gets an opaque alpha added; longer forms like
                // "#AARRGGBB" keep their own alpha. The "0x" form is used as given, so "0xFF0000"
                // has zero alpha.
                if (c.length() <= 7) return 0xFF000000 | rgb;
                return rgb;
            } else if (c.startsWith("0x") || c.startsWith("0X")) {
                return (int) Long.parseLong(c.substring(2), 16);
            }
        } catch (Exception ignored) {}
        return null;
    }

    private void clampScroll() {
        // Max scroll leaves 24px of the height unused, e.g. 20 entries * 18 = 360 with height 224
        // gives 160; empty or short lists clamp to 0.
        int maxScroll = Math.max(0, entries.size() * rowHeight - (height - 24));
        if (scroll < 0) scroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
    }

    private boolean isInside(int mx, int my) {
        return mx >= x && mx <= x + getOccupiedWidth() && my >= y && my <= y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks use the occupied width, so when collapsed only the handle strip counts as inside.
        if (!isInside((int) mouseX, (int) mouseY)) return false;
        // left handle toggles collapse/expand (always visible)
        if (mouseX >= x && mouseX <= x + handleWidth) {
            // Right-click on the handle toggles pinning both locally and in client config; any
            // other button toggles expansion.
            if (button == 1) { // right-click toggles panel pin state
                panelPinned = !panelPinned;
                org.braretec.questory.client.ClientConfig.toggleChapterPanelPinned();
            } else {
                expanded = !expanded;
            }
            return true;
        }
        // If panel is collapsed, don't handle item clicks
        if (!expanded) return true;
        // click in list
        int listX = x + handleWidth + 6;
        int listY = y + 4;
        // Click rows are measured from y + 4, matching where render lays out rows.
        int localY = (int) mouseY - listY + scroll;
        int index = localY / rowHeight;
        if (index >= 0 && index < entries.size()) {
            Entry e = entries.get(index);
            if (e.isSection) {
                // toggle expansion for this section
                String id = e.key.substring("section:".length());
                // Same default as addNode: a section is expanded unless listed in
                // collapsedDefault, until a toggle records an explicit state in expandedMap.
                boolean newState = !expandedMap.getOrDefault(id, !collapsedDefault.contains(id));
                expandedMap.put(id, newState);
                // persist collapsed state
                org.braretec.questory.client.ClientConfig.toggleSectionCollapsed(id);
                // Rebuilding is required because collapsed sections omit their groups and children
                // from entries; indexes of rows below change afterwards.
                rebuildFromTree();
            } else {
                if (button == 1) {
                    // Right-click toggles the pin locally and in config together so both stay in
                    // step.
                    if (pinned.contains(e.key)) { pinned.remove(e.key); } else { pinned.add(e.key); }
                    org.braretec.questory.client.ClientConfig.togglePinned(e.key);
                } else {
                    if (onSelect != null) onSelect.onSelect(e.key);
                }
            }
            return true;
        }
        return false;
    }

    // Normalize a group key to a stable token: prefer plain text (no formatting/escapes)
    private String normalizeKey(String k) {
        if (k == null) return null;
        String conv = TextFormatter.convertMinecraftCodesToTags(k);
        String plain = TextFormatter.stripTags(conv);
        // If stripping formatting leaves nothing, the raw key is kept so the entry still has a
        // key.
        return plain == null || plain.isEmpty() ? k : plain;
    }

    private org.braretec.questory.quest.GroupNode findNodeById(String id) {
        if (groupTree == null) return null;
        return findNodeByIdRec(id, groupTree);
    }

    private org.braretec.questory.quest.GroupNode findNodeByIdRec(String id, org.braretec.questory.quest.GroupNode node) {
        if (node == null) return null;
        String nid = (node.getId() != null && !node.getId().isEmpty()) ? node.getId() : node.getTitle();
        if (id.equals(nid)) return node;
        for (org.braretec.questory.quest.GroupNode c : node.getChildren()) {
            org.braretec.questory.quest.GroupNode r = findNodeByIdRec(id, c);
            if (r != null) return r;
        }
        return null;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!isInside((int) mouseX, (int) mouseY)) return false;
        // Wheel input is not consumed while collapsed, so the screen behind can use it.
        if (!expanded) return false; // ignore wheel when collapsed
        scroll -= (int) (delta * 12);
        clampScroll();
        return true;
    }

    public void render(class_332 graphics, class_327 font, int screenHeight, int mouseX, int mouseY) {
        // cache mouse for rendering decisions elsewhere
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // compute desired panel height (leave 30px margin)
        this.height = screenHeight - (y + 30);
        // recompute width each frame based on content so the panel can shrink/grow responsively
        if (expanded || panelPinned) {
            // Width is measured content clamped to 120..260 pixels.
            int target = Math.max(120, Math.min(260, measurePreferredWidth(font)));
            this.width = target;
        }
        // Determine whether expanded should react to hover when not pinned
        // If not pinned, compute whether the mouse is over the panel (handle + list) and auto-expand/collapse.
        if (!panelPinned) {
            // When not pinned, hover alone decides expansion, so handle clicks toggling expanded
            // are overridden on the next frame.
            boolean over = mouseX >= x && mouseX <= x + getOccupiedWidth() && mouseY >= y && mouseY <= y + height;
            expanded = over;
        }

        // animate horizontal slide: target slide is 0 when expanded, otherwise -width (so handle remains visible)
        int targetSlide = expanded ? 0 : -width;
        if (slide < targetSlide) slide = Math.min(slide + 40, targetSlide);
        else if (slide > targetSlide) slide = Math.max(slide - 40, targetSlide);

        // left handle
        int handleRight = x + handleWidth;
        // Draw the small handle using a theme widget color
        int handleColor = org.braretec.questory.theme.property.ThemeProperties.WIDGET_BORDER.get();
        graphics.method_25294(x, y, handleRight, y + height, handleColor);

        // background of sliding content area (content starts after handle and animates via slide offset)
        int contentLeft = handleRight + slide;
        int contentWidth = width;
        if (contentLeft <= handleRight) {
            // prefer themed background for chapter panel; if it has a texture, drawIconBackground will tile; otherwise fill color
            org.braretec.questory.theme.property.IconProperty bgProp = org.braretec.questory.theme.property.ThemeProperties.CHAPTER_PANEL_BACKGROUND;
            if (bgProp.getResourceLocation() == null && bgProp.getColorModifier() == null) {
                // fallback to a themed solid color
                int panelBg = org.braretec.questory.theme.property.ThemeProperties.WIDGET_BACKGROUND.get();
                // A zero or fully transparent widget background is replaced by a fixed translucent
                // fill so the panel stays readable.
                if (panelBg == 0 || (panelBg >>> 24) == 0) panelBg = 0xDD102840;
                graphics.method_25294(contentLeft, y, contentLeft + contentWidth, y + height, panelBg);
            } else {
                drawIconBackground(graphics, bgProp, contentLeft, y, contentWidth, height);
            }
        }

        // handle chevron and panel-pin icon
        int cx = x + handleWidth / 2, cy = y + 12;
        // small chevron (filled) - centered in the handle area so it remains visible regardless of pin
        graphics.method_25294(cx - 3, cy - 3, cx - 1, cy + 3, 0xFFFFFFFF);
        graphics.method_25294(cx + 1, cy - 3, cx + 3, cy + 3, 0xFFFFFFFF);
        // pin icon at top-left of handle
        try {
            var pinProp = panelPinned ? org.braretec.questory.theme.property.ThemeProperties.PIN_ICON_ON : org.braretec.questory.theme.property.ThemeProperties.PIN_ICON_OFF;
            drawSmallIcon(graphics, pinProp, x + 2, y + 18, 8, 8);
        } catch (Throwable ignored) {}

        // content is rendered by list only when width has visible content
        if (slide <= -width + 2) return;

        // list rendering (content coordinates depend on handleRight + slide)
        int listLeft = handleRight + 2 + slide;
        int listRight = handleRight + width - 4 + slide;
        int listTop = y + 4;
        int listBottom = y + height - 4;
        int yOff = listTop - scroll;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int rowTop = yOff + i * rowHeight;
            int rowBottom = rowTop + rowHeight - 2;
            // Rows wholly outside the list area are skipped, but partly visible rows are drawn
            // unclipped.
            if (rowBottom < listTop || rowTop > listBottom) continue;
            boolean over = mouseX >= listLeft && mouseX <= listRight && mouseY >= rowTop && mouseY <= rowBottom;
            // selection / hover backgrounds using theme properties
            if (!e.isSection && e.key.equals(selectedGroup)) {
                drawIconBackground(graphics, org.braretec.questory.theme.property.ThemeProperties.CHAPTER_ROW_SELECTED, listLeft, rowTop, listRight - listLeft, rowBottom - rowTop);
            } else if (over) {
                // hover may be color or texture; use hover property if available
                if (org.braretec.questory.theme.property.ThemeProperties.CHAPTER_ROW_HOVER.getResourceLocation() == null && org.braretec.questory.theme.property.ThemeProperties.CHAPTER_ROW_HOVER.getColorModifier() == null) {
                    graphics.method_25294(listLeft, rowTop, listRight, rowBottom, 0x28FFFFFF);
                } else {
                    drawIconBackground(graphics, org.braretec.questory.theme.property.ThemeProperties.CHAPTER_ROW_HOVER, listLeft, rowTop, listRight - listLeft, rowBottom - rowTop);
                }
            }
            int color = org.braretec.questory.theme.property.ThemeProperties.TEXT_COLOR.get(); if (over) color = org.braretec.questory.theme.property.ThemeProperties.HOVER_TEXT_COLOR.get();
            int textX = listLeft + (6) + e.indent * 10;
            // section collapse arrow (prefer collapsed icon when collapsed)
            if (e.isSection) {
                var arr = expandedMap.getOrDefault(e.key.substring("section:".length()), !collapsedDefault.contains(e.key.substring("section:".length()))) ? org.braretec.questory.theme.property.ThemeProperties.SIDEBAR_ARROW_EXPANDED : org.braretec.questory.theme.property.ThemeProperties.SIDEBAR_ARROW_COLLAPSED;
                drawSmallIcon(graphics, arr, textX, rowTop + 4, 10, 10);
                textX += 12;
            }
            // For section headers, prefer to draw an item or texture icon at the inline position
            if (e.isSection && e.icon != null && !e.icon.isEmpty()) {
                boolean sectionIconDrawn = false;
                try {
                    String iconStr = e.icon;
                    // A string without "textures/" and not ending in ".png" is first tried as an
                    // item id; if the registry lookup yields the air item, it falls through to the
                    // texture path below.
                    boolean isItemIcon = !iconStr.contains("textures/") && !iconStr.endsWith(".png");
                    if (isItemIcon) {
                        class_2960 itemId = new class_2960(iconStr);
                        net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(itemId);
                        if (item != net.minecraft.class_1802.field_8162) {
                            net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
                            // stable 16x16 icon margin for sections
                            int isz = 16;
                            int ix = textX;
                            int iy = rowTop + 1;
                            graphics.method_51427(stack, ix, iy);
                            textX += isz + 4;
                            sectionIconDrawn = true;
                        }
                    }
                    if (!sectionIconDrawn) {
                        String ns = "minecraft"; String path = iconStr;
                        // Split only on the first colon so "ns:path" keeps any later colons in the
                        // path; a bare name defaults to the "minecraft" namespace, e.g. "gui/star"
                        // becomes minecraft:textures/gui/star.png.
                        if (path.contains(":")) { String[] parts = path.split(":", 2); ns = parts[0]; path = parts[1]; }
                        if (!path.startsWith("textures/")) path = "textures/" + path;
                        if (!path.endsWith(".png")) path = path + ".png";
                        class_2960 rl = new class_2960(ns, path);
                        var rm = net.minecraft.class_310.method_1551().method_1478();
                        // The texture is drawn only when the resource manager finds the file, so a
                        // bad icon string leaves no gap and no missing-texture square; the 20px
                        // advance is skipped too.
                        if (rm.method_14486(rl).isPresent()) {
                            int ix = textX;
                            int iy = rowTop + 1;
                            int isz = 16;
                            graphics.method_25290(rl, ix, iy, 0, 0, isz, isz, isz, isz);
                            textX += isz + 4;
                            sectionIconDrawn = true;
                        }
                    }
                } catch (Throwable ignored) {}
            }
            // draw entry icon if present and not a section
            if (!e.isSection && e.icon != null && !e.icon.isEmpty()) {
                boolean iconDrawn = false;
                try {
                    String iconStr = e.icon;
                    // If looks like an item id (no .png or textures), try to render an ItemStack
                    boolean isItemIcon = !iconStr.contains("textures/") && !iconStr.endsWith(".png");
                    if (isItemIcon) {
                        class_2960 itemId = new class_2960(iconStr);
                        net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(itemId);
                        if (item != net.minecraft.class_1802.field_8162) {
                            net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
                            int isz = 12; // stable smaller icon size
                            int ix = textX;
                            int iy = rowTop + 2;
                            // scale the 16x16 icon down to isz to avoid overlapping text
                            graphics.method_51448().method_22903();
                            graphics.method_51448().method_46416(ix, iy, 0);
                            graphics.method_51448().method_22905(isz / 16f, isz / 16f, 1f);
                            graphics.method_51427(stack, 0, 0);
                            graphics.method_51448().method_22909();
                            textX += isz + 4;
                            iconDrawn = true;
                        }
                    }

                    if (!iconDrawn) {
                        // texture path as before
                        String ns = "minecraft"; String path = iconStr;
                        if (path.contains(":")) {
                            String[] parts = path.split(":", 2);
                            ns = parts[0]; path = parts[1];
                        }
                        if (!path.startsWith("textures/")) path = "textures/" + path;
                        if (!path.endsWith(".png")) path = path + ".png";
                        class_2960 rl = new class_2960(ns, path);
                        var rm = net.minecraft.class_310.method_1551().method_1478();
                        if (rm.method_14486(rl).isPresent()) {
                            int isz = 12; // stable small icon size
                            int ix = textX;
                            int iy = rowTop + 3;
                            graphics.method_25290(rl, ix, iy, 0, 0, isz, isz, isz, isz);
                            textX += isz + 4;
                            iconDrawn = true;
                        }
                    }
                } catch (Throwable ignored) {}
            }
            if (e.color != null) color = e.color;
            // draw pin marker
            if (!e.isSection) {
                if (pinned.contains(e.key)) {
                    // small pin filled icon to the left of text
                    try { drawSmallIcon(graphics, org.braretec.questory.theme.property.ThemeProperties.PIN_ICON_ON, textX, rowTop + 3, 10, 10); textX += 12; } catch (Throwable ignored) {}
                }
            }
            String txt;
            if (e.isSection) {
                txt = e.label.getString();
            } else {
                if (e.key.equals(selectedGroup)) {
                    txt = e.label.getString() + " ◀";
                } else {
                    txt = e.label.getString();
                }
                if (this.showCounts) txt = txt + " (" + e.count + ")";
            }
            graphics.method_51433(font, txt, textX, rowTop + 4, color, false);

            // right-side badge (alert/close) for group entries (not section headers)
            if (!e.isSection && rightBadgeProvider != null) {
                int badge = 0;
                // Provider errors and negative values count as no badge; only 1 and 2 draw an
                // icon.
                try { badge = Math.max(0, rightBadgeProvider.apply(e.key)); } catch (Throwable ignored) {}
                int iconSize = 10;
                int ix = listRight - iconSize - 2;
                if (badge == 1) {
                    drawSmallIcon(graphics, org.braretec.questory.theme.property.ThemeProperties.ALERT_ICON, ix, rowTop + 3, iconSize, iconSize);
                } else if (badge == 2) {
                    drawSmallIcon(graphics, org.braretec.questory.theme.property.ThemeProperties.CLOSE_ICON, ix, rowTop + 3, iconSize, iconSize);
                }
            }
        }

        // draw simple scrollbar on the right edge of list when content is scrollable
        int contentHeight = entries.size() * rowHeight;
        int visible = listBottom - listTop;
        if (contentHeight > visible) {
            int sbW = 6;
            int sbLeft = listRight - sbW;
            // background
            drawIconBackground(graphics, org.braretec.questory.theme.property.ThemeProperties.SCROLL_BAR_BACKGROUND, sbLeft, listTop, sbW, visible);
            // thumb height proportional to visible fraction
            int thumbH = Math.max(8, (visible * visible) / contentHeight);
            int maxScroll = contentHeight - visible;
            // The thumb travels over visible minus thumbH pixels in proportion to
            // scroll/maxScroll; maxScroll is positive here because content exceeds visible, the
            // guard only avoids division by zero.
            int thumbY = listTop + (maxScroll > 0 ? (scroll * (visible - thumbH) / maxScroll) : 0);
            drawIconBackground(graphics, org.braretec.questory.theme.property.ThemeProperties.SCROLL_BAR, sbLeft, thumbY, sbW, thumbH);
            // drag to scroll while the mouse button is held over the scroll bar
            if (mouseX >= sbLeft && mouseX <= sbLeft + sbW && mouseY >= listTop && mouseY <= listBottom) {
                // Dragging is polled from the mouse button state each frame, not from click
                // events, so it works only while render is called with the cursor over the bar.
                if (net.minecraft.class_310.method_1551().field_1729.method_1608()) {
                    int relY = mouseY - listTop;
                    // Maps cursor offset linearly onto 0..maxScroll; the long cast keeps
                    // relY*maxScroll from overflowing int on very long lists.
                    int newScroll = (int)((long)relY * maxScroll / Math.max(1, visible));
                    scroll = Math.max(0, Math.min(maxScroll, newScroll));
                }
            }
        }
    }

    // Measure preferred width for current entries using provided font; padded a bit
    private int measurePreferredWidth(class_327 font) {
        int max = 0;
        for (Entry e : entries) {
            String text = e.label.getString();
            // Width measurement mirrors render: counts only for groups and only when showCounts is
            // set.
            if (!e.isSection && this.showCounts) text += " (" + e.count + ")";
            int base = font.method_1727(text);
            // add indentation padding
            int extra = 6 + e.indent * 10;
            // add icon space for sections and group entries
            if (e.isSection) {
                // arrow icon + a little space
                extra += 12;
            } else {
                // pinned marker reserves a bit
                if (pinned.contains(e.key)) extra += 12;
                // If the group has an icon, reserve additional space (draw icon before text)
                if (e.icon != null && !e.icon.isEmpty()) extra += 16;
                // reserve space for right badge
                if (rightBadgeProvider != null) extra += 12;
            }
            max = Math.max(max, base + extra);
        }
        // Padding for handle and list margins/scrollbar
        return max + 18;
    }

}
