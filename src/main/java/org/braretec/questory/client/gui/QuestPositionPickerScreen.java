/*
 * Lets the user drag one quest to new coordinates on a pannable, zoomable map of its chapter, and
 * optionally move its neighbours as well. World coordinates map to screen pixels as world * zoom -
 * scroll. Rendering, hit tests, drags and the grid all repeat that formula, so they must change
 * together. The main quest's edits live only in questX/questY and go back through the callback.
 * Moves of other quests collect in modifiedPositions until Apply writes them onto the client quest
 * objects and sends each one to the server as a JSON update packet. Alt mode, held or latched by a
 * double tap, decides whether quests other than the main one can be picked up.
 */
package org.braretec.questory.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.QuestoryKeybindings;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.QuestUpdateRequestPacket;
import org.braretec.questory.quest.Quest;

public class QuestPositionPickerScreen extends class_437 {
    /**
     * Pretty printing only affects the whitespace of the JSON payload sent for each repositioned
     * quest on Apply.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final class_437 parent;
    private final Quest questBeingPositioned;
    /**
     * Receives the main quest's final X and Y when Apply is pressed; this screen never writes them
     * onto the quest object itself.
     */
    private final BiConsumer<Integer, Integer> onPositionSelected;

    /**
     * Working position of the main quest in world units, seeded from the quest in the constructor
     * and changed only by dragging or Reset.
     */
    private int questX;
    private int questY;
    /**
     * Recomputed from isAltActive at the start of every render, so between frames it can lag the
     * real state; click handling calls isAltActive directly for that reason.
     */
    private boolean altMode = false; // Allow repositioning all quests in group
    // Track modified positions for each quest (questId -> {x, y})
    private final Map<String, int[]> modifiedPositions = new HashMap<>();
    // Currently dragged quest in alt mode
    private Quest currentlyDraggingQuest = null;
    /**
     * Latched by a double tap and cleared by the next press, so while set, alt mode stays on
     * without holding the key.
     */
    private boolean altLock = false;
    /**
     * True from press to release, so repeated press events while the key is held are not counted
     * as extra taps.
     */
    private boolean altHeld = false;
    /**
     * Time of a pending first tap; 0 means no tap is waiting for a partner.
     */
    private long lastAltPressMs = 0L;

    /**
     * With presses at t=1000 and t=1250 the second press latches altLock; at t=1000 and t=1400 it
     * only records 1400 as a new first tap.
     */
    private static final long ALT_DOUBLE_TAP_MS = 300L;

    // Pan and zoom state
    private double zoom = 1.0;
    /**
     * Scroll offsets are in screen pixels, already scaled by zoom, and are subtracted after
     * multiplying world coordinates by zoom.
     */
    private double scrollX = 0.0;
    private double scrollY = 0.0;

    // Drag state
    private boolean draggingQuest = false;
    private boolean panning = false;
    private int prevMouseX = 0;
    private int prevMouseY = 0;
    /**
     * Offset in world units from the mouse to the grabbed node's centre, captured on click and
     * added to the mouse's world position on every drag event.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private static final int QUEST_SIZE = 32;
    /**
     * Spacing of grid lines in world units; on screen it is multiplied by zoom.
     */
    private static final int GRID_SIZE = 100; // Grid line spacing for alignment

    public QuestPositionPickerScreen(class_437 parent, Quest quest, BiConsumer<Integer, Integer> onPositionSelected) {
        super(class_2561.method_43470("Position Quest: " + quest.getTitle()));
        this.parent = parent;
        this.questBeingPositioned = quest;
        // Reset later rereads these same getters, which is valid because Apply only writes to
        // quests other than the main one.
        this.questX = quest.getX();
        this.questY = quest.getY();
        this.onPositionSelected = onPositionSelected;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Bottom buttons
        int btnY = this.field_22790 - 30;
        // Three 60-pixel buttons 5 pixels apart span 190 pixels from 110 left of centre, placed
        // inside the bottom 40-pixel strip that the grid and nodes leave free.
        int btnX = this.field_22789 / 2 - 110;

        // Apply hands the main position to the callback, then pushes every alt-mode move to the
        // server before returning to the parent screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), b -> {
                    // Apply changes
                    onPositionSelected.accept(questX, questY);

                    // Save all repositioned quests to server
                    int savedCount = 0;
                    int errorCount = 0;
                    // Each entry is a quest other than the main one; the main quest is never put
                    // into this map.
                    for (var entry : modifiedPositions.entrySet()) {
                        String questId = entry.getKey();
                        int[] pos = entry.getValue();

                        // Find the quest in the quest manager
                        Quest q = ClientQuestManager.getInstance().getAllQuests().stream()
                                .filter(quest -> quest.getId().equals(questId))
                                .findFirst()
                                .orElse(null);

                        // Ids that the manager no longer knows are skipped and counted as neither
                        // saved nor failed.
                        if (q != null) {
                            // Any exception here is logged and counted, and the loop continues
                            // with the next quest; the setters may already have changed the client
                            // object before a later step threw.
                            try {
                                // Update quest coordinates
                                q.setX(pos[0]);
                                q.setY(pos[1]);

                                // Serialize to JSON and send to server
                                JsonObject json = q.toJson();
                                String payload = GSON.toJson(json);
                                NetworkManager.sendToServer(new QuestUpdateRequestPacket(questId, payload));
                                savedCount++;
                            } catch (Exception e) {
                                System.err.println("[QuestPositionPicker] Failed to save quest " + questId + ": " + e.getMessage());
                                errorCount++;
                            }
                        }
                    }

                    if (savedCount > 0) {
                        System.out.println("[QuestPositionPicker] Saved " + savedCount + " repositioned quest(s) to server");
                    }
                    if (errorCount > 0) {
                        System.err.println("[QuestPositionPicker] Failed to save " + errorCount + " quest(s)");
                    }

                    // Return to the parent screen
                    this.field_22787.method_1507(parent);
                })
                .method_46434(btnX, btnY, 60, 20)
                .method_46431());

        // Reset restores the main quest's original coordinates and drops all alt-mode moves; the
        // view's pan and zoom are left unchanged.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
                    questX = questBeingPositioned.getX();
                    questY = questBeingPositioned.getY();
                    modifiedPositions.clear();
                })
                .method_46434(btnX + 65, btnY, 60, 20)
                .method_46431());

        // Cancel discards everything, because edits exist only in this screen's fields until
        // Apply.
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> {
                    this.field_22787.method_1507(parent);
                })
                .method_46434(btnX + 130, btnY, 60, 20)
                .method_46431());

        // Center view on quest
        centerOnQuest();
    }

    private void centerOnQuest() {
        // With questX=200, zoom 1 and width 400, scrollX becomes 0, so the node's top-left corner,
        // not its centre, lands at the middle of the screen.
        scrollX = questX * zoom - this.field_22789 / 2.0;
        scrollY = questY * zoom - this.field_22790 / 2.0;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Background
        this.method_25420(g);
        // Drawing order is grid, other quests, dependency lines, the main quest, the widgets and
        // then the labels, so later items draw over earlier ones.
        altMode = isAltActive();

        // Render in the pan/zoom space
        // Grid lines
        renderGrid(g);

        // Render all quests
        List<Quest> allQuests = getQuestsInSameChapter();
        for (Quest q : allQuests) {
            // The main quest is drawn later from questX/questY instead of its stored coordinates,
            // so it stays on top and shows the live position.
            if (q.getId().equals(questBeingPositioned.getId())) continue; // Handle this separately

            int[] pos = getQuestPosition(q);
            boolean modified = modifiedPositions.containsKey(q.getId());
            // Moved quests are highlighted only while alt mode is active; otherwise they are drawn
            // in normal colours at their moved positions.
            renderQuestNode(g, q, pos[0], pos[1], modified && altMode);
        }

        // Render dependency lines
        renderDependencyLines(g);

        // Highlight the quest being positioned
        renderQuestNode(g, questBeingPositioned, questX, questY, true);

        // Widgets are drawn after the map so the buttons stay visible over nodes and lines.
        super.method_25394(g, mouseX, mouseY, partialTick);

        // UI Labels
        String modeTip = altMode
                ? (altLock ? "§eALT LOCK: Drag ANY quest to reposition (press Alt to unlock)" : "§eALT MODE: Drag ANY quest to reposition")
                : "Hold ALT to reposition other quests (double-tap to lock)";
        g.method_25303(this.field_22793, "Drag the highlighted quest to position it", 10, 10, 0xFFFFFFFF);
        g.method_25303(this.field_22793, modeTip, 10, 22, altMode ? 0xFFFFFF00 : 0xFFAAAAAA);
        g.method_25303(this.field_22793, "Pan (" + QuestoryKeybindings.getPanViewDisplayName() + ") to move view, scroll to zoom", 10, 34, 0xFFAAAAAA);
        g.method_25303(this.field_22793, String.format("Position: X=%d, Y=%d | Modified: %d", questX, questY, modifiedPositions.size()), 10, 46, 0xFFFFFF00);
    }

    /**
     * Builds a fresh list on every call, and it is called more than once per frame and on clicks;
     * the order of preference is chapter, then group, then every quest.
     */
    private List<Quest> getQuestsInSameChapter() {
        ClientQuestManager manager = ClientQuestManager.getInstance();
        String chapterId = questBeingPositioned.getChapterId();

        if (chapterId != null && !chapterId.isBlank()) {
            List<Quest> result = new ArrayList<>();
            for (Quest quest : manager.getAllQuests()) {
                if (chapterId.equals(quest.getChapterId())) {
                    result.add(quest);
                }
            }
            // A chapter id that matches no quest falls through to the group lookup instead of
            // returning an empty map.
            if (!result.isEmpty()) {
                return result;
            }
        }

        // Fall back to the quest's group, then to all quests, if no chapter match is found.
        String group = questBeingPositioned.getGroup();
        if (group != null && !group.isBlank()) {
            List<Quest> byGroup = manager.getQuestsByGroup(group);
            if (byGroup != null && !byGroup.isEmpty()) {
                // Copied so later use of the list cannot touch the manager's own list.
                return new ArrayList<>(byGroup);
            }
        }
        return new ArrayList<>(manager.getAllQuests());
    }

    private int[] getQuestPosition(Quest quest) {
        // Return modified position if we've moved this quest, otherwise return current position
        if (modifiedPositions.containsKey(quest.getId())) {
            // Returns the stored array itself, so callers must not write into it.
            return modifiedPositions.get(quest.getId());
        }
        return new int[] { quest.getX(), quest.getY() };
    }

    private boolean isAltActive() {
        // While altLock is set the inherited check is not consulted.
        return altLock || method_25443();
    }

    private void renderGrid(class_332 g) {
        // At zoom 1 with scrollX=250, spacing is 100 and startX is (int)(-250 % 100) = -50, giving
        // lines at -50, 50, 150 that line up with world x 200, 300 and 400.
        int gridSpacing = (int) (GRID_SIZE * zoom);
        if (gridSpacing < 10) return; // Don't render grid if too zoomed out

        // Grid offsets from the current scroll position
        int startX = (int) (-scrollX % gridSpacing);
        int startY = (int) (-scrollY % gridSpacing);

        for (int x = startX; x < this.field_22789; x += gridSpacing) {
            // Lines stop 40 pixels above the bottom, leaving the button strip clear.
            g.method_25294(x, 0, x + 1, this.field_22790 - 40, 0x20FFFFFF);
        }

        for (int y = startY; y < this.field_22790 - 40; y += gridSpacing) {
            g.method_25294(0, y, this.field_22789, y + 1, 0x20FFFFFF);
        }
    }

    private void renderQuestNode(class_332 g, Quest quest, int qx, int qy, boolean highlighted) {
        int screenX = (int) (qx * zoom - scrollX);
        int screenY = (int) (qy * zoom - scrollY);
        int size = (int) (QUEST_SIZE * zoom);

        // Nodes fully outside the map area are skipped; the bottom 40 pixels count as outside.
        if (screenX + size < 0 || screenX > this.field_22789 || screenY + size < 0 || screenY > this.field_22790 - 40) {
            return;
        }

        boolean completed = ClientQuestManager.getInstance().isQuestCompleted(quest.getId());
        int color = highlighted ? 0xFFFFFF00 : (completed ? 0xFF00FF00 : 0xFF888888);
        int alpha = highlighted ? 0xFF : 0x80;

        // The colour's own alpha is replaced, so nodes that are not highlighted are drawn half
        // transparent whatever colour they get.
        g.method_25294(screenX, screenY, screenX + size, screenY + size, (alpha << 24) | (color & 0xFFFFFF));

        int borderColor = highlighted ? 0xFFFFFFFF : 0xFF444444;
        g.method_25294(screenX, screenY, screenX + size, screenY + 1, borderColor);
        g.method_25294(screenX, screenY + size - 1, screenX + size, screenY + size, borderColor);
        g.method_25294(screenX, screenY, screenX + 1, screenY + size, borderColor);
        g.method_25294(screenX + size - 1, screenY, screenX + size, screenY + size, borderColor);

        // Titles are drawn only above zoom 0.5, where nodes are at least 16 pixels wide.
        if (zoom > 0.5) {
            String title = quest.getTitle();
            // A title wider than the node is cut to size minus 4 pixels before the ellipsis is
            // added, so the label stays near the node's width.
            if (this.field_22793.method_1727(title) > size) {
                title = this.field_22793.method_27523(title, size - 4) + "...";
            }
            g.method_25303(this.field_22793, title, screenX + 2, screenY + size + 2,
                    highlighted ? 0xFFFFFFFF : 0xFFAAAAAA);
        }
    }

    private void renderDependencyLines(class_332 g) {
        List<Quest> allQuests = getQuestsInSameChapter();

        // Alt mode draws every dependency in the list in translucent cyan; normal mode draws only
        // the main quest's links, cyan for incoming and orange for outgoing.
        if (altMode) {
            // In alt mode, show dependencies between all quests in view
            for (Quest quest : allQuests) {
                // The main quest must use questX/questY, because its stored coordinates do not
                // follow the drag.
                int[] qPos = quest.getId().equals(questBeingPositioned.getId())
                        ? new int[]{questX, questY}
                        : getQuestPosition(quest);

                for (String depId : quest.getDependencies()) {
                    Quest dep = allQuests.stream()
                            .filter(q -> q.getId().equals(depId))
                            .findFirst()
                            .orElse(null);

                    // Dependencies outside the current list are not drawn.
                    if (dep != null) {
                        int[] depPos = dep.getId().equals(questBeingPositioned.getId())
                                ? new int[]{questX, questY}
                                : getQuestPosition(dep);
                        renderLine(g, depPos[0], depPos[1], qPos[0], qPos[1], 0x8000FFFF, "→");
                    }
                }
            }
        } else {
            // In normal mode, show only the quest being positioned
            // Lines from dependencies to this quest
            for (String depId : questBeingPositioned.getDependencies()) {
                Quest dep = allQuests.stream()
                        .filter(q -> q.getId().equals(depId))
                        .findFirst()
                        .orElse(null);

                if (dep != null) {
                    int[] depPos = getQuestPosition(dep);
                    renderLine(g, depPos[0], depPos[1], questX, questY, 0xFF00FFFF, "→");
                }
            }

            // Lines from this quest to dependent quests
            for (Quest q : allQuests) {
                if (q.getDependencies().contains(questBeingPositioned.getId())) {
                    int[] qPos = getQuestPosition(q);
                    renderLine(g, questX, questY, qPos[0], qPos[1], 0xFFFFAA00, "→");
                }
            }
        }
    }

    private void renderLine(class_332 g, int x1, int y1, int x2, int y2, int color, String arrow) {
        // The offset added here does not scale with zoom, unlike the node size in renderQuestNode.
        int screenX1 = (int) (x1 * zoom - scrollX) + QUEST_SIZE / 2;
        int screenY1 = (int) (y1 * zoom - scrollY) + QUEST_SIZE / 2;
        int screenX2 = (int) (x2 * zoom - scrollX) + QUEST_SIZE / 2;
        int screenY2 = (int) (y2 * zoom - scrollY) + QUEST_SIZE / 2;

        drawLine(g, screenX1, screenY1, screenX2, screenY2, color);
    }

    /**
     * Walks integer steps from start to end using an error term: (0,0) to (3,1) gives dx=3, dy=1,
     * err=2 and plots (0,0), (1,0), (2,1), (3,1).
     */
    private void drawLine(class_332 g, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            // Each step fills a 2 by 2 block, which makes the line two pixels thick.
            g.method_25294(x1, y1, x1 + 2, y1 + 2, color);

            // The loop ends only when both coordinates reach the end point exactly; each step
            // moves x, y or both one pixel closer.
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Handle button clicks first
        if (super.method_25402(mouseX, mouseY, button)) return true;

        if (button == 0) {
            // Check if clicking on any quest (this one or in alt mode, any one)
            int size = (int) (QUEST_SIZE * zoom);
            // The hit tests include the node's edges, and the main quest is tested before the
            // others, so it wins where nodes overlap.
            int screenX = (int) (questX * zoom - scrollX);
            int screenY = (int) (questY * zoom - scrollY);

            // First check if clicking on the quest being positioned
            if (mouseX >= screenX && mouseX <= screenX + size &&
                mouseY >= screenY && mouseY <= screenY + size) {
                draggingQuest = true;
                currentlyDraggingQuest = questBeingPositioned;
                // Calculate offset from quest center to mouse click point
                int questScreenCenterX = screenX + size / 2;
                int questScreenCenterY = screenY + size / 2;
                // At zoom 2, a click 6 pixels right of the centre gives (−6)/2 = −3 world units,
                // which keeps the grab point under the cursor while dragging.
                dragOffsetX = (int) ((questScreenCenterX - mouseX) / zoom);
                dragOffsetY = (int) ((questScreenCenterY - mouseY) / zoom);
                return true;
            }

            // In alt mode, check if clicking on any other quest
            if (isAltActive()) {
                List<Quest> allQuests = getQuestsInSameChapter();
                for (Quest q : allQuests) {
                    if (q.getId().equals(questBeingPositioned.getId())) continue; // Already checked above

                    int[] pos = getQuestPosition(q);
                    int qScreenX = (int) (pos[0] * zoom - scrollX);
                    int qScreenY = (int) (pos[1] * zoom - scrollY);

                    if (mouseX >= qScreenX && mouseX <= qScreenX + size &&
                        mouseY >= qScreenY && mouseY <= qScreenY + size) {
                        draggingQuest = true;
                        currentlyDraggingQuest = q;
                        // Calculate offset from quest center to mouse click point
                        int questScreenCenterX = qScreenX + size / 2;
                        int questScreenCenterY = qScreenY + size / 2;
                        dragOffsetX = (int) ((questScreenCenterX - mouseX) / zoom);
                        dragOffsetY = (int) ((questScreenCenterY - mouseY) / zoom);
                        return true;
                    }
                }
            }
        } else if (QuestoryKeybindings.isPanButton(button)) {
            // The mouse position is truncated to whole pixels, and each drag event measures its
            // movement from this point.
            panning = true;
            prevMouseX = (int) mouseX;
            prevMouseY = (int) mouseY;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT_ALT || keyCode == GLFW.GLFW_KEY_RIGHT_ALT) {
            // A press toggles the lock off, a quick second press locks alt mode on
            if (!altHeld) {
                // Lock state changes only on the first press of a hold; see ALT_DOUBLE_TAP_MS for
                // the timing.
                long now = System.currentTimeMillis();
                // Any press while locked unlocks and clears the pending tap, so the release that
                // follows does not start a new double tap.
                if (altLock) {
                    altLock = false;
                    lastAltPressMs = 0L;
                } else if (now - lastAltPressMs <= ALT_DOUBLE_TAP_MS) {
                    altLock = true;
                    lastAltPressMs = 0L;
                } else {
                    lastAltPressMs = now;
                }
                altHeld = true;
            }
            // Alt presses are consumed here and never reach the parent's key handling.
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT_ALT || keyCode == GLFW.GLFW_KEY_RIGHT_ALT) {
            // Only clears the hold flag; a latched altLock survives the release.
            altHeld = false;
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A quest drag takes precedence over panning when both flags are set.
        if (draggingQuest && currentlyDraggingQuest != null) {
            // Convert screen coordinates back to world coordinates
            int worldMouseX = (int) ((mouseX + scrollX) / zoom);
            int worldMouseY = (int) ((mouseY + scrollY) / zoom);

            // Apply the offset recorded when the drag started
            int newX = worldMouseX + dragOffsetX;
            int newY = worldMouseY + dragOffsetY;

            // Snap to steps of 10
            newX = Math.round(newX / 10.0F) * 10;
            // Math.round on the float quotient rounds half up: 134 becomes 130, 135 becomes 140
            // and -135 becomes -130.
            newY = Math.round(newY / 10.0F) * 10;

            // Update position based on which quest is being dragged
            if (currentlyDraggingQuest.getId().equals(questBeingPositioned.getId())) {
                // Dragging the main quest
                questX = newX;
                questY = newY;
            } else {
                // Dragging another quest in alt mode
                modifiedPositions.put(currentlyDraggingQuest.getId(), new int[]{newX, newY});
            }
            return true;
        } else if (panning) {
            // Subtracting the mouse movement makes the map follow the cursor: moving right by 10
            // lowers scrollX by 10.
            scrollX -= (mouseX - prevMouseX);
            scrollY -= (mouseY - prevMouseY);
            prevMouseX = (int) mouseX;
            prevMouseY = (int) mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends both a drag and a pan.
        draggingQuest = false;
        currentlyDraggingQuest = null;
        panning = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        double oldZoom = zoom;
        zoom *= (1.0 + delta * 0.1);
        // Each scroll step changes zoom by 10 percent of the current value, clamped to 0.1 to 3.0;
        // at the limits zoomChange is 1, and scroll is unchanged.
        zoom = Math.max(0.1, Math.min(3.0, zoom));

        // Keep the point under the cursor fixed while zooming
        double zoomChange = zoom / oldZoom;
        // With scrollX 0 and the mouse at 100, zooming from 1 to 1.1 gives scrollX 10, and world
        // (100+10)/1.1 = 100 stays under the cursor.
        scrollX = (scrollX + mouseX) * zoomChange - mouseX;
        scrollY = (scrollY + mouseY) * zoomChange - mouseY;

        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
