/*
 * Lets a user build and edit a tree of PanelNode objects. A central canvas previews rootNode
 * through PanelRenderer against mock quest data. A left column lists the tree and selects a node
 * on click, and a right column builds text boxes and buttons for the selected node, grouped by
 * RightTab. Each box writes straight into the node through its change callback, so the preview
 * shows the edit on the next frame. rebuildPropertyWidgets must run whenever selectedNode,
 * activeRightTab or the tree shape changes, because it discards and recreates every property
 * widget. Two overlays, one for loading a panel and one for adding a node, take over mouse input
 * while open, and savePanel writes the tree as JSON and registers a deepCopy with QuestTheme.
 */
package org.braretec.questory.client.gui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.panel.BindingContext;
import org.braretec.questory.theme.panel.ButtonNode;
import org.braretec.questory.theme.panel.ConditionalNode;
import org.braretec.questory.theme.panel.DividerNode;
import org.braretec.questory.theme.panel.GradientParser;
import org.braretec.questory.theme.panel.GridNode;
import org.braretec.questory.theme.panel.HStackNode;
import org.braretec.questory.theme.panel.IconNode;
import org.braretec.questory.theme.panel.ImageListNode;
import org.braretec.questory.theme.panel.ImageNode;
import org.braretec.questory.theme.panel.ListNode;
import org.braretec.questory.theme.panel.PanelNode;
import org.braretec.questory.theme.panel.PanelRenderer;
import org.braretec.questory.theme.panel.PanelTemplate;
import org.braretec.questory.theme.panel.ProgressBarNode;
import org.braretec.questory.theme.panel.RichTextNode;
import org.braretec.questory.theme.panel.ScrollNode;
import org.braretec.questory.theme.panel.SliderNode;
import org.braretec.questory.theme.panel.SpacerNode;
import org.braretec.questory.theme.panel.StackNode;
import org.braretec.questory.theme.panel.TabContainerNode;
import org.braretec.questory.theme.panel.TextNode;
import org.braretec.questory.theme.panel.VStackNode;

/**
 * Extends class_437 and keeps all editor state in fields. The tree, the selection, scroll offsets
 * and overlay flags persist across redraws and change only in the methods that deliberately update
 * them, so any new action should update the matching fields and then rebuild the property column.
 */
public class BasicThemeEditorScreen extends class_437 {

    /**
     * Height of the title strip. The canvas, both sidebars and the hierarchy hit test all start
     * their content below this offset, so changing it also shifts the hard-coded row start in
     * findNodeInHierarchy.
     */
    private static final int TOP_BAR_HEIGHT = 30;
    /**
     * Width of the hierarchy column. renderCanvas starts at this x, and clicks or wheel events
     * with x below it go to the hierarchy. findNodeInHierarchy hard-codes a row width of 240,
     * which equals this width minus 20, so the two must change together.
     */
    private static final int LEFT_SIDEBAR_WIDTH = 260;
    /**
     * Width of the property column on the right edge. Tab buttons, property widgets and the
     * right-hand scroll test are all placed from field_22789 minus this value. Together with the
     * left column, 580 pixels are reserved, so the canvas is field_22789 minus 580 wide.
     */
    private static final int RIGHT_SIDEBAR_WIDTH = 320;

    /* --- Docking helpers (top/bottom rows, no overlap) --- */
    private static final int RIGHT_TAB_H = 20;
    /**
     * Pixels between neighbouring tab buttons. initRightTabButtons subtracts three gaps for the
     * four-button row and two for the three-button row before dividing the remaining width, and
     * also uses it as the vertical gap between the two rows.
     */
    private static final int RIGHT_TAB_GAP = 2;
    /**
     * Width of the label gutter to the left of each field. addField and addRowButton shift the
     * widget right by this much and narrow it by the same amount, keeping at least 20 pixels. With
     * the 300-pixel content span, a widget is 190 wide and starts 110 pixels in.
     */
    private static final int RIGHT_LABEL_W = 110;

    /**
     * Screen handed to method_1507 when method_25419 runs, so closing the editor returns here
     * without saving anything.
     */
    private final class_437 parent;
    /**
     * Single renderer reused for the canvas preview on every frame. renderCanvas also passes the
     * selected node to it through setHoveredNode before each render call.
     */
    private final PanelRenderer panelRenderer;
    /**
     * Holds the sample quest, chapter and global values filled in by populateMockContext. Bindings
     * in the previewed panel resolve against it, and deriveBgFromNode passes it to GradientParser
     * when reading a gradient background.
     */
    private final BindingContext editorContext;

    /**
     * Root of the tree being edited. loadPanel replaces it, and so do applyNodeJson and
     * duplicateSelected when the root itself is selected. savePanel writes it out, and the canvas
     * and hierarchy read it every frame.
     */
    private PanelNode rootNode;
    /**
     * Node whose properties the right column shows. The Layout, Box, Look and Hover callbacks read
     * this field when they fire. Hierarchy clicks, Edit buttons and the action buttons change it
     * and then call rebuildPropertyWidgets.
     */
    private PanelNode selectedNode;
    /**
     * File base name used by savePanel and shown in the top bar. It is replaced when a panel is
     * loaded, and the constructor keeps this default when given a null or empty name.
     */
    private String currentPanelName = "custom_panel";

    // Right Sidebar Components
    private final List<class_339> propertyWidgets = new ArrayList<>();
    /**
     * Y each property widget was created at, before any scrolling. renderRightSidebar subtracts
     * rightSidebarScrollY from it every frame, so positions are always recomputed from the base
     * and repeated scrolling never drifts.
     */
    private final Map<class_339, Integer> propertyWidgetBaseY = new HashMap<>();
    /**
     * Gutter text for buttons made by addRowButton. Edit boxes carry their label in their own
     * message instead. renderRightSidebar uses this map both to draw the label and to pick the
     * tooltip.
     */
    private final Map<class_339, String> propertyWidgetRowLabels = new HashMap<>();
    /**
     * Downward scroll of the property list in pixels. method_25401 and rebuildPropertyWidgets keep
     * it between 0 and maxRightSidebarScrollY, and every tab button resets it to 0.
     */
    private int rightSidebarScrollY = 0;
    /**
     * Largest allowed rightSidebarScrollY. It is zeroed at the start of rebuildPropertyWidgets and
     * recomputed at the end from the height of the widgets just laid out.
     */
    private int maxRightSidebarScrollY = 0;

    /* Right sidebar tabs (top row = most important) */
    private enum RightTab { LAYOUT, BOX, APPEARANCE, HOVER, TYPE, ACTIONS, JSON }
    /**
     * Tab whose group of widgets rebuildPropertyWidgets builds. Only one group is shown at a time,
     * and updateRightTabButtonStates finds the matching button by its label.
     */
    private RightTab activeRightTab = RightTab.LAYOUT;
    /**
     * Current tab buttons. initRightTabButtons uses this list to remove the previous set before
     * placing new ones, and updateRightTabButtonStates uses it to find the active one.
     */
    private final List<class_4185> rightTabButtons = new ArrayList<>();

    // Accordion State
    private boolean sectionLayout = true;
    private boolean sectionBoxModel = true;
    private boolean sectionAppearance = true;
    private boolean sectionHover = true;
    private boolean sectionType = true;
    private boolean sectionActions = true;

    // Left Sidebar State
    private float hierarchyScrollY = 0;
    /**
     * Set each frame by renderLeftSidebar from the height of the drawn tree. hierarchyScrollY
     * stays between minus this value and 0 and is added to the Y of the first row, so a negative
     * offset pulls the tree upward.
     */
    private float maxHierarchyScroll = 0;

    // Dialog State
    private boolean isSelectingPanel = false;
    /**
     * Vertical offset of the panel list in the load overlay. Wheel input keeps it at or below 0,
     * and it is added to each row's Y when drawing and subtracted again when mapping a click to a
     * row.
     */
    private double panelPickerScrollY = 0;

    // Node Picker State for adding nodes under the selected container
    private boolean isPickingNodeType = false;
    /**
     * Vertical offset of the type list in the Add Node overlay. It is reset to 0 each time the
     * overlay opens and is used in the same way as panelPickerScrollY.
     */
    private double nodePickerScrollY = 0;
    /**
     * Container that the next picked node is attached to. pickAddTarget chooses it when Add is
     * pressed, and it is cleared whenever the picker closes, whether or not a node was added.
     */
    private PanelNode nodePickerTargetParent = null;
    /**
     * Type keys offered by the node picker, in display order. handleNodePickerClick turns a row
     * index into an entry here, and createNode must recognise every entry, or that row closes the
     * picker without adding anything.
     */
    private static final String[] NODE_TYPES = {
            "vstack", "hstack", "stack", "grid", "scroll",
            "text", "richtext", "icon",
            "image", "image_list",
            "list", "button", "spacer",
            "conditional", "progress", "slider", "divider",
            "tabs"
    };

    // Background helper state (writes into a single background string)
    private enum BackgroundMode { AUTO, SOLID, LINEAR, RADIAL, RAW }
    /**
     * Helper mode recovered from the selected node's background by deriveBgFromNode on every
     * rebuild. AUTO stands for no background and is shown as None, and RAW means the background
     * text is left exactly as typed.
     */
    private BackgroundMode bgMode = BackgroundMode.RAW;
    /**
     * Solid colour text written back by applyBgToNode in SOLID mode. deriveBgFromNode refreshes it
     * from the node only when the background starts with # or 0x, and otherwise leaves the
     * previous value.
     */
    private String bgSolid = "#FF202020";
    /**
     * First gradient colour. When recovered from a parsed gradient it is formatted as # followed
     * by eight uppercase hex digits, and in LINEAR or RADIAL mode a blank value falls back to
     * #FF202020.
     */
    private String bgA = "#FF202020";
    /**
     * Second gradient colour, formatted like bgA. A blank value falls back to #FF000000 when
     * applyBgToNode writes a gradient.
     */
    private String bgB = "#FF000000";
    /**
     * Linear angle in degrees, kept as text. deriveBgFromNode truncates the parsed angle to an
     * int, so 45.9 becomes 45, and a blank value falls back to 90 on write.
     */
    private String bgAngle = "90";

    /**
     * Opens with a fresh default tree and the default panel name, for callers that have no
     * existing panel to edit.
     */
    public BasicThemeEditorScreen(class_437 parent) {
        this(parent, null, null);
    }

    /**
     * A null rootNode creates a full-size VStackNode with id root, padding 10 and background
     * #202020. A null or empty name keeps custom_panel. A non-null tree is used by reference
     * rather than copied, so edits here change the caller's nodes. The mock data is filled in
     * before anything can render, and the root starts out selected.
     */
    public BasicThemeEditorScreen(class_437 parent, PanelNode rootNode, String currentPanelName) {
        super(class_2561.method_43470("Theme Editor"));
        this.parent = parent;
        this.panelRenderer = new PanelRenderer();
        this.editorContext = new BindingContext(null, null);

        // Setup mock data
        populateMockContext();

        if (rootNode != null) {
            this.rootNode = rootNode;
        } else {
            VStackNode root = new VStackNode();
            root.setId("root");
            root.setWidth("100%");
            root.setHeight("100%");
            root.setPadding(10);
            root.setBackground("#202020");
            this.rootNode = root;
        }

        if (currentPanelName != null && !currentPanelName.isEmpty()) {
            this.currentPanelName = currentPanelName;
        }

        // Default selection
        this.selectedNode = this.rootNode;
    }

    /**
     * Fills editorContext with sample values, so bound expressions in the preview have something
     * to show. The quest gets a title, an icon, progress 0.5, flags, three tasks and two rewards.
     * There is also a chapter, and a global map whose inventory and quests lists are empty.
     * createNode's image_list and list defaults bind to those two global lists, so new nodes of
     * those types start with no items.
     */
    private void populateMockContext() {
        Map<String, Object> quest = new HashMap<>();
        quest.put("title", "Example Quest Title");
        quest.put("description", "This is an example description for the quest.");
        quest.put("icon", "minecraft:diamond_sword");
        quest.put("id", "example_quest");
        quest.put("progress", 0.5);
        quest.put("isCompleted", false);
        quest.put("canComplete", true);

        List<Map<String, Object>> tasks = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> task = new HashMap<>();
            task.put("title", "Task " + i);
            task.put("icon", "minecraft:iron_ingot");
            // Task progress is i times 0.3, giving about 0.3, 0.6 and 0.9 (doubles, so not exact)
            // against a maxProgress of 1.0, which lets progress bars in the preview show three
            // different fill levels.
            task.put("progress", i * 0.3);
            task.put("maxProgress", 1.0);
            tasks.add(task);
        }
        quest.put("tasks", tasks);

        List<Map<String, Object>> rewards = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> reward = new HashMap<>();
            reward.put("title", "Reward " + i);
            reward.put("icon", "minecraft:gold_nugget");
            rewards.add(reward);
        }
        quest.put("rewards", rewards);
        editorContext.put("quest", quest);

        Map<String, Object> chapter = new HashMap<>();
        chapter.put("title", "Example Chapter");
        chapter.put("description", "Chapter description goes here.");
        editorContext.put("chapter", chapter);

        Map<String, Object> global = new HashMap<>();
        // Empty lists, so list-style nodes bound to global.inventory or global.quests render no
        // entries in the preview.
        global.put("inventory", Collections.emptyList());
        global.put("quests", Collections.emptyList());
        editorContext.put("global", global);
    }

    /**
     * Builds the fixed top-bar buttons, then the tab buttons and the property widgets. The three
     * right-hand buttons are placed relative to field_22789, so they follow the screen width
     * whenever this runs. initRightTabButtons and rebuildPropertyWidgets first remove their own
     * earlier widgets, so running them again does not leave duplicates behind.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Top Bar Buttons
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Save"), b -> savePanel())
                        .method_46434(10, 5, 60, 20).method_46431()
        );
        // Only sets the flag. From then on method_25394 draws the panel overlay and method_25402
        // sends every click to handlePanelSelectionClick.
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Load Panel"), b -> isSelectingPanel = true)
                        .method_46434(80, 5, 80, 20).method_46431()
        );
        // Basic/Adv/Close buttons at the top right.
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Basic"), b -> {
                    // Already in basic editor; no-op.
                }).method_46434(this.field_22789 - 160, 5, 45, 20).method_46431()
        );
        // Right-hand buttons end at field_22789 - 115 for Basic, field_22789 - 65 for Adv and
        // field_22789 - 10 for Close, which leaves 5-pixel gaps between them and a 10-pixel margin
        // at the edge.
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Adv"), b -> {
                    if (this.field_22787 != null) {
                        // Opens the property theme editor over this one, so panel edits carry over
                        // without saving when it returns here.
                        this.field_22787.method_1507(new ThemeEditorScreen(this));
                    }
                }).method_46434(this.field_22789 - 110, 5, 45, 20).method_46431()
        );
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
                        .method_46434(this.field_22789 - 60, 5, 50, 20).method_46431()
        );

        // Tabs are placed first, so the property list can start below both tab rows. The rows span
        // 70 to 90 and 92 to 112, and rebuildPropertyWidgets lays out widgets from y 122.
        initRightTabButtons();
        rebuildPropertyWidgets();
    }

    /**
     * Places seven tab buttons in two rows inside the right column. Each press sets
     * activeRightTab, scrolls the property list back to the top and rebuilds it. With the
     * 320-pixel column the content span w0 is 300. The first-row tabs are (300 - 6) / 4 = 73 wide
     * at offsets 0, 75, 150 and 225. The second-row tabs are (300 - 4) / 3 = 98 wide at offsets 0,
     * 100 and 200.
     */
    private void initRightTabButtons() {
        // Rebuild tab buttons to match current screen size.
        for (class_4185 b : rightTabButtons) this.method_37066(b);
        // Earlier tab buttons go to method_37066 and the list is emptied before new ones are
        // added, so repeated calls leave exactly one set of seven.
        rightTabButtons.clear();

        // Tabs start 10 pixels inside the column's left edge and 70 pixels from the top. That is
        // below the Basic header and Selected line that renderRightSidebar draws at 10 and 24
        // pixels below the top bar.
        int x0 = this.field_22789 - RIGHT_SIDEBAR_WIDTH + 10;
        int y0 = 70;
        int w0 = RIGHT_SIDEBAR_WIDTH - 20;

        // Row 1: four primary tabs across full width.
        int tabW = (w0 - RIGHT_TAB_GAP * 3) / 4;
        class_4185 bLayout = class_4185.method_46430(class_2561.method_43470("Layout"), b -> {
            activeRightTab = RightTab.LAYOUT;
            // The scroll is reset so the new tab's list starts at its first row.
            // rebuildPropertyWidgets alone would only clamp the old offset to the new limit.
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0, y0, tabW, RIGHT_TAB_H).method_46431();
        this.method_37063(bLayout); rightTabButtons.add(bLayout);

        class_4185 bBox = class_4185.method_46430(class_2561.method_43470("Box"), b -> {
            activeRightTab = RightTab.BOX;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0 + (tabW + RIGHT_TAB_GAP), y0, tabW, RIGHT_TAB_H).method_46431();
        this.method_37063(bBox); rightTabButtons.add(bBox);

        class_4185 bApp = class_4185.method_46430(class_2561.method_43470("Look"), b -> {
            activeRightTab = RightTab.APPEARANCE;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0 + (tabW + RIGHT_TAB_GAP) * 2, y0, tabW, RIGHT_TAB_H).method_46431();
        this.method_37063(bApp); rightTabButtons.add(bApp);

        class_4185 bHover = class_4185.method_46430(class_2561.method_43470("Hover"), b -> {
            activeRightTab = RightTab.HOVER;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0 + (tabW + RIGHT_TAB_GAP) * 3, y0, tabW, RIGHT_TAB_H).method_46431();
        this.method_37063(bHover); rightTabButtons.add(bHover);

        // Row 2: three utility tabs (keeps width healthy).
        int y1 = y0 + RIGHT_TAB_H + RIGHT_TAB_GAP;
        // The second row sits 22 pixels below the first (tab height plus gap) and divides the same
        // 300-pixel span into three instead of four.
        int tabW2 = (w0 - RIGHT_TAB_GAP * 2) / 3;

        class_4185 bType = class_4185.method_46430(class_2561.method_43470("Type"), b -> {
            activeRightTab = RightTab.TYPE;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0, y1, tabW2, RIGHT_TAB_H).method_46431();
        this.method_37063(bType); rightTabButtons.add(bType);

        class_4185 bActions = class_4185.method_46430(class_2561.method_43470("Actions"), b -> {
            activeRightTab = RightTab.ACTIONS;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0 + (tabW2 + RIGHT_TAB_GAP), y1, tabW2, RIGHT_TAB_H).method_46431();
        this.method_37063(bActions); rightTabButtons.add(bActions);

        class_4185 bJson = class_4185.method_46430(class_2561.method_43470("JSON"), b -> {
            activeRightTab = RightTab.JSON;
            rightSidebarScrollY = 0;
            rebuildPropertyWidgets();
        }).method_46434(x0 + (tabW2 + RIGHT_TAB_GAP) * 2, y1, tabW2, RIGHT_TAB_H).method_46431();
        this.method_37063(bJson); rightTabButtons.add(bJson);

        // Marks the active tab straight away, since the buttons were just created and none of them
        // has been disabled yet.
        updateRightTabButtonStates();
    }

    /**
     * Finds the active tab button by comparing each button's message text with the label of
     * activeRightTab. These labels must therefore match the strings passed in initRightTabButtons
     * exactly, or no button is marked. Only the matching button gets field_22763 set to false, and
     * all the others get true.
     */
    private void updateRightTabButtonStates() {
        String activeName = switch (activeRightTab) {
            case LAYOUT -> "Layout";
            case BOX -> "Box";
            case APPEARANCE -> "Look";
            case HOVER -> "Hover";
            case TYPE -> "Type";
            case ACTIONS -> "Actions";
            case JSON -> "JSON";
        };

        for (class_4185 b : rightTabButtons) {
            boolean isActive = activeName.equals(b.method_25369().getString());
            // Prevent clicking the active tab, and make active state visually obvious.
            b.field_22763 = !isActive;
        }
    }

    /**
     * Hands parent to method_1507 without saving, so edits not written by savePanel stay only in
     * this screen's rootNode. When field_22787 is null nothing happens.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Draws the background, top bar, canvas, hierarchy and property column, then
     * super.method_25394 for the registered widgets, and last whichever overlays are open.
     * renderRightSidebar must run before the super call, because it moves each property widget to
     * its scrolled position and sets its flags for this frame. The overlays come last so they are
     * painted over the widgets.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);

        // 1. Top Bar
        renderTopBar(graphics);

        // 2. Canvas (Center)
        renderCanvas(graphics, mouseX, mouseY);

        // 3. Left Sidebar (Hierarchy)
        renderLeftSidebar(graphics, mouseX, mouseY);

        // 4. Right Sidebar (Inspector)
        renderRightSidebar(graphics, mouseX, mouseY);

        // 5. Widgets (Property Editor)
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // 6. Overlays
        if (isSelectingPanel) {
            renderPanelSelection(graphics, mouseX, mouseY);
        }
        if (isPickingNodeType) {
            renderNodePicker(graphics, mouseX, mouseY);
        }
    }

    /**
     * Fills a 30-pixel strip with a black line on its last row and centres the title on
     * field_22789 / 2, adding the panel name after a dash when one is set.
     */
    private void renderTopBar(class_332 g) {
        g.method_25294(0, 0, this.field_22789, TOP_BAR_HEIGHT, 0xFF202020);
        g.method_25292(0, this.field_22789, TOP_BAR_HEIGHT - 1, 0xFF000000);
        String t = "Theme Editor";
        if (currentPanelName != null && !currentPanelName.isEmpty()) {
            t += " — " + currentPanelName;
        }
        g.method_25300(this.field_22793, t, this.field_22789 / 2, 10, 0xFFFFFFFF);
    }

    /**
     * Previews rootNode in the area between the sidebars with a 10-pixel inset. With field_22789 =
     * 1000 and field_22790 = 600, the canvas is 420 by 570 at (260, 30), and the panel is rendered
     * into 400 by 550 at (270, 40). A new PanelTemplate wraps the current rootNode every frame, so
     * tree edits show up without any extra refresh.
     */
    private void renderCanvas(class_332 g, int mouseX, int mouseY) {
        int x0 = LEFT_SIDEBAR_WIDTH;
        int y0 = TOP_BAR_HEIGHT;
        int w = this.field_22789 - LEFT_SIDEBAR_WIDTH - RIGHT_SIDEBAR_WIDTH;
        int h = this.field_22790 - TOP_BAR_HEIGHT;

        g.method_25294(x0, y0, x0 + w, y0 + h, 0xFF141414);

        if (rootNode != null) {
            PanelTemplate template = new PanelTemplate("preview", rootNode);

            // The selection is passed through setHoveredNode on every frame, so a change of
            // selectedNode reaches the preview on the next draw.
            panelRenderer.setHoveredNode(selectedNode);
            panelRenderer.render(template, editorContext, g, x0 + 10, y0 + 10, w - 20, h - 20, mouseX, mouseY);
        }
    }

    /**
     * Paints the hierarchy column, draws the tree inside a clip starting 25 pixels below the
     * column top, then updates the scroll limit. contentHeight is the Y returned by
     * renderHierarchyNode minus the start Y, which is 20 pixels per node. For example, 12 nodes
     * give 240. With field_22790 = 600 the column is 570 tall, so the limit is max(0, 240 - 540) =
     * 0 and the tree cannot scroll.
     */
    private void renderLeftSidebar(class_332 g, int mouseX, int mouseY) {
        int x = 0;
        int y = TOP_BAR_HEIGHT;
        int w = LEFT_SIDEBAR_WIDTH;
        int h = this.field_22790 - TOP_BAR_HEIGHT;

        g.method_25294(x, y, x + w, y + h, 0xFF2A2A2A);
        g.method_25301(x + w - 1, y, y + h, 0xFF000000); // Border

        g.method_25303(this.field_22793, "Hierarchy", x + 10, y + 10, 0xFFE0E0E0);

        // Hierarchy List
        g.method_44379(x, y + 25, x + w, y + h);
        // Rows start at x + 10 and 30 pixels below the top bar plus the scroll offset, so the
        // first row sits at Y 60 when unscrolled. findNodeInHierarchy relies on that same 60.
        int contentHeight = 0;
        if (rootNode != null) {
            contentHeight = renderHierarchyNode(g, rootNode, x + 10, y + 30 + (int)hierarchyScrollY, w - 20, 0, mouseX, mouseY) - (y + 30 + (int)hierarchyScrollY);
        }
        g.method_44380();

        // Calculate max scroll for hierarchy
        // This is rough estimation since we just rendered
        maxHierarchyScroll = Math.max(0, contentHeight - (h - 30));
    }

    /**
     * Draws one 20-pixel row for node, then recurses depth-first into the children from
     * getChildren. It returns the Y just below the last row drawn, which the caller uses as the
     * next row's Y. Indentation is 10 pixels per depth and applies only to the text, while the
     * highlight spans the full row width. A selected row keeps its blue fill even under the mouse.
     */
    private int renderHierarchyNode(class_332 g, PanelNode node, int x, int y, int w, int depth, int mouseX, int mouseY) {
        int h = 20;
        int indent = depth * 10;

        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        if (node == selectedNode) {
            g.method_25294(x, y, x + w, y + h, 0xFF3A5A9A);
        } else if (hovered) {
            g.method_25294(x, y, x + w, y + h, 0xFF353535);
        }

        g.method_25303(this.field_22793, node.getType(), x + indent + 5, y + 6, 0xFFDDDDDD);
        if (node.getId() != null && !node.getId().isEmpty()) {
            // The id is placed 5 pixels after the type text, measured with method_1727 on the same
            // font, so a longer type name pushes the grey id further right.
            g.method_25303(this.field_22793, "#" + node.getId(), x + indent + 5 + this.field_22793.method_1727(node.getType()) + 5, y + 6, 0xFF888888);
        }

        int currentY = y + h;

        List<PanelNode> children = getChildren(node);
        if (children != null) {
            for (PanelNode child : children) {
                currentY = renderHierarchyNode(g, child, x, currentY, w, depth + 1, mouseX, mouseY);
            }
        }
        return currentY;
    }

    /**
     * Draws the column background and header, then handles each property widget. It moves the
     * widget to its base Y minus the scroll and decides whether it overlaps the band from 116 to
     * field_22790 - 6. For visible widgets it draws labels, and it takes the tooltip from the
     * first visible widget under the mouse. Visibility is a partial-overlap test, so a widget
     * counts as visible if any part of it lies in the band.
     */
    private void renderRightSidebar(class_332 g, int mouseX, int mouseY) {
        int x = this.field_22789 - RIGHT_SIDEBAR_WIDTH;
        int y = TOP_BAR_HEIGHT;
        int w = RIGHT_SIDEBAR_WIDTH;
        int h = this.field_22790 - TOP_BAR_HEIGHT;

        g.method_25294(x, y, x + w, y + h, 0xFF1E1E1E);
        g.method_25301(x, y, y + h, 0xFF000000);

        g.method_25303(this.field_22793, "Basic", x + 10, y + 10, 0xFFE0E0E0);
        if (selectedNode != null) {
            g.method_25303(this.field_22793, "Selected: " + selectedNode.getType(), x + 10, y + 24, 0xFFAAAAAA);
        }

        // 116 is 4 pixels below the second tab row, which ends at 112. method_25401 and
        // rebuildPropertyWidgets use the same value, so all three must change together.
        int contentTop = 116; // leave room for the fixed docking tab buttons
        int contentBottom = this.field_22790 - 6;

        String tooltip = null;

        for (class_339 w0 : propertyWidgets) {
            Integer baseY = propertyWidgetBaseY.get(w0);
            if (baseY != null) {
                w0.method_46419(baseY - rightSidebarScrollY);
            }

            // For example, an 18-pixel box at Y 100 has its bottom at 118. That is at least 116,
            // so it stays shown and enabled while mostly behind the tab area. Both flags are set
            // from this one result.
            boolean visible = (w0.method_46427() + w0.method_25364() >= contentTop) && (w0.method_46427() <= contentBottom);
            w0.field_22764 = visible;
            w0.field_22763 = visible;

            // Only the first visible widget under the mouse supplies the tooltip. Once tooltip is
            // set, later matches in the list are skipped.
            if (visible && tooltip == null) {
                if (mouseX >= w0.method_46426() && mouseX < w0.method_46426() + w0.method_25368() && mouseY >= w0.method_46427() && mouseY < w0.method_46427() + w0.method_25364()) {
                    String label = null;
                    // Edit boxes carry their label as their message. Row buttons are looked up in
                    // propertyWidgetRowLabels, because their own message is button text such as
                    // Edit. Any other button falls back to its own message text.
                    if (w0 instanceof class_342 editBox) {
                        label = (editBox.method_25369() == null) ? null : editBox.method_25369().getString();
                    } else if (propertyWidgetRowLabels.containsKey(w0)) {
                        label = propertyWidgetRowLabels.get(w0);
                    } else if (w0.method_25369() != null) {
                        label = w0.method_25369().getString();
                    }
                    tooltip = tooltipForLabel(label);
                }
            }

            // Boxes from addField start 110 pixels right of the gutter, which is more than 55, so
            // their label is drawn beside them 5 pixels below the box top. The tab-container boxes
            // are built at the gutter itself, so their label is drawn 10 pixels above the box
            // instead.
            if (visible && w0 instanceof class_342 editBox) {
                String label = (editBox.method_25369() == null) ? "" : editBox.method_25369().getString();
                if (!label.isEmpty()) {
                    int labelX = x + 10;
                    // Only draw inline label when space allows.
                    if (editBox.method_46426() > labelX + 55) {
                        g.method_25303(this.field_22793, label, labelX, editBox.method_46427() + 5, 0xFFB8B8B8);
                    } else {
                        g.method_25303(this.field_22793, label, editBox.method_46426(), editBox.method_46427() - 10, 0xFFB8B8B8);
                    }
                }
            }

            // Row-style widgets (buttons) use propertyWidgetRowLabels to draw their label in the gutter.
            if (visible && !(w0 instanceof class_342)) {
                // Row labels are drawn at the gutter start, 6 pixels below the button's top edge,
                // and only for buttons registered through addRowButton.
                if (propertyWidgetRowLabels.containsKey(w0)) {
                    String label = propertyWidgetRowLabels.get(w0);
                    if (label != null && !label.isEmpty()) {
                        g.method_25303(this.field_22793, label, x + 10, w0.method_46427() + 6, 0xFFB8B8B8);
                    }
                }
            }
        }

        // tooltipForLabel returns an empty string for unknown labels, so those widgets show no
        // tooltip at all.
        if (tooltip != null && !tooltip.isEmpty()) {
            g.method_51438(this.field_22793, class_2561.method_43470(tooltip), mouseX, mouseY);
        }
    }

    /**
     * Maps a widget label to help text. Prefix and suffix checks come first, so numbered labels
     * such as Tab 2 Label or Edit Tab 3 Content match. The remaining labels must match exactly in
     * the switch. Null, empty or unknown labels give an empty string. Matching is case-sensitive,
     * so a new field gets a tooltip only when its exact label is added here.
     */
    private String tooltipForLabel(String label) {
        if (label == null || label.isEmpty()) return "";
        // The startsWith form covers labels that carry a value after a colon. Buttons from
        // addRowButton register the bare label BG Mode, which the equals check on the next line
        // covers.
        if (label.startsWith("BG Mode:")) return "Switch background helper mode (raw/solid/linear/radial/none).";
        if (label.equals("BG Mode")) return "Switch background helper mode (raw/solid/linear/radial/none).";
        if (label.startsWith("Border:")) return "Toggle border settings for this node.";
        if (label.equals("Border")) return "Toggle border settings for this node.";

        if (label.equals("Add Child")) return "Add a new child node to the selected container (or nearest valid parent).";
        if (label.equals("JSON")) return "Edit the selected node as raw JSON (escape hatch).";
        if (label.equals("To Root")) return "Jump selection back to the root node.";

        if (label.equals("Duplicate")) return "Duplicate the selected node.";
        if (label.equals("Remove")) return "Remove the selected node from its parent.";
        if (label.equals("Up") || label.equals("Down")) return "Move the selected node within its parent.";

        // Content editors
        if (label.equals("Text")) return "Text contents. Use Edit to open a multiline editor.";
        if (label.equals("Rich Text")) return "Rich text contents. Use Edit to open the formatted editor.";
        if (label.equals("Child")) return "Navigate into and edit this node's child.";
        if (label.equals("Item Template")) return "Navigate into and edit the list's item template.";

        if (label.equals("Edit Text")) return "Open a multiline editor for this text node.";
        if (label.equals("Edit Rich Text")) return "Open a formatted multiline editor for this rich text node.";
        if (label.equals("Edit Child")) return "Navigate into and edit this node's child.";
        if (label.equals("Edit Item Template")) return "Navigate into and edit the list's item template.";
        if (label.startsWith("Edit Tab ") && label.endsWith(" Content")) return "Navigate into and edit this tab's content.";

        // Tabs
        if (label.startsWith("Tab ") && label.endsWith(" Id")) return "Tab identifier used by selectedTab or styling.";
        if (label.startsWith("Tab ") && label.endsWith(" Label")) return "Text shown on the tab button.";
        if (label.startsWith("Tab ") && label.endsWith(" Icon")) return "Optional icon for the tab (resource path or binding).";
        if (label.startsWith("Tab ") && label.endsWith(" Style")) return "Optional style hint for the tab (e.g. primary/danger).";

        // Core layout
        return switch (label) {
            // Each case string must equal the label passed to addField, addRowButton or a
            // tab-container box for that field to get a tooltip.
            case "Id" -> "Optional unique id for this node.";
            case "Align" -> "Child alignment within parent (e.g. left/center/right/top/bottom).";
            case "Justify" -> "Child distribution within parent (e.g. start/center/end/space-between).";

            case "Width" -> "Node width (px like 120, or percent like 100%).";
            case "Height" -> "Node height (px like 120, or percent like 100%).";
            case "Min Width" -> "Minimum width constraint.";
            case "Max Width" -> "Maximum width constraint.";
            case "Min Height" -> "Minimum height constraint.";
            case "Max Height" -> "Maximum height constraint.";

            case "Padding" -> "Inner spacing on all sides (overridden by per-side padding if set).";
            case "Padding Top" -> "Inner spacing on top side.";
            case "Padding Right" -> "Inner spacing on right side.";
            case "Padding Bottom" -> "Inner spacing on bottom side.";
            case "Padding Left" -> "Inner spacing on left side.";
            case "Margin" -> "Outer spacing on all sides (overridden by per-side margin if set).";
            case "Margin Top" -> "Outer spacing on top side.";
            case "Margin Right" -> "Outer spacing on right side.";
            case "Margin Bottom" -> "Outer spacing on bottom side.";
            case "Margin Left" -> "Outer spacing on left side.";

            // Background / helper
            case "Background" -> "Background fill. Supports colors (#AARRGGBB), bindings, and gradients.";
            case "Color" -> "Color value (#AARRGGBB) or binding.";
            case "A" -> "Gradient start color.";
            case "B" -> "Gradient end color.";
            case "Angle" -> "Linear gradient angle in degrees.";

            // Border / box details
            case "Border Color" -> "Border color (#AARRGGBB) or binding.";
            case "Border Width" -> "Border thickness in pixels.";
            case "Border Radius" -> "Corner radius in pixels.";
            case "Shadow" -> "Shadow string (e.g. '2 2 #80000000').";
            case "Opacity" -> "Opacity 0..1.";
            case "Rotation" -> "Rotation (degrees).";
            case "Scale" -> "Scale multiplier (1.0 = normal).";
            case "Visible" -> "Visibility expression/binding (empty = visible).";

            // Hover
            case "Hover Background" -> "Hover-style background override.";
            case "Hover Border Color" -> "Hover-style border color override.";
            case "Hover Border Width" -> "Hover-style border width override.";
            case "Hover Border Radius" -> "Hover-style border radius override.";
            case "Hover Shadow" -> "Hover-style shadow override.";
            case "Hover Opacity" -> "Hover-style opacity override.";
            case "Hover Rotation" -> "Hover-style rotation override.";
            case "Hover Scale" -> "Hover-style scale override.";

            // Layout-specific
            case "Spacing" -> "Spacing between children in vstack/hstack.";
            case "Columns" -> "Grid columns.";
            case "Rows" -> "Grid rows (blank = auto).";
            case "Gap" -> "Grid gap between cells.";

            // Text
            case "Text Align" -> "Text alignment within its box (left/center/right).";
            case "Text Shadow" -> "Text shadow (e.g. '1 1 #80000000').";
            case "Font" -> "Font id (resource) or empty for default.";
            case "Font Size" -> "Text scale factor (1.0 = normal).";
            // The boolean field labels include the (true/false) hint, so the case keys include it
            // too.
            case "Bold (true/false)" -> "Set bold text.";
            case "Italic (true/false)" -> "Set italic text.";
            case "Line Height" -> "Line height (pixels or percent).";
            case "Wrap (true/false)" -> "Wrap text in its box.";

            // Icon/image/list/button
            case "Value" -> "Binding or literal value for this node.";
            case "Size" -> "Size in pixels.";
            case "Src" -> "Image resource path or binding.";
            case "Fit" -> "Image fit mode (contain/cover/fill/none).";
            case "Image Width" -> "Override drawn image width.";
            case "Image Height" -> "Override drawn image height.";
            case "Items" -> "Binding/expression that evaluates to a list.";
            case "When" -> "Expression deciding whether to render child.";
            case "Enabled" -> "Expression deciding whether button is enabled.";
            case "On Click" -> "Action string/function call for click.";
            case "Max" -> "Maximum value.";
            case "Background Color" -> "Background track color.";
            case "Direction" -> "Direction (horizontal/vertical).";
            case "Bar Height" -> "Progress bar thickness.";
            case "Min" -> "Minimum value.";
            case "Step" -> "Step increment (double).";
            case "On Change" -> "Action string/function call for change.";
            case "Track Color" -> "Slider track color.";
            case "Thumb Color" -> "Slider thumb color.";
            case "Track Height" -> "Slider track thickness.";
            case "Orientation" -> "Divider orientation (horizontal/vertical).";
            case "Thickness" -> "Divider thickness.";
            case "Style" -> "Divider style (solid/dashed/dotted).";

            // Tab container (top-level)
            case "Selected Tab" -> "Binding/literal id of selected tab.";
            case "Tab Position" -> "Tab bar position (top/bottom/left/right).";
            case "Tab Spacing" -> "Spacing between tab buttons.";
            case "Tab Background" -> "Tab background color.";
            case "Active Tab Background" -> "Active tab background color.";
            case "Tab Color" -> "Tab text/icon color.";
            case "Active Tab Color" -> "Active tab text/icon color.";

            default -> "";
        };
    }

    /**
     * Routes clicks in priority order. An open node picker takes every click, then the panel
     * overlay does, then the hierarchy column tries a row hit. Anything else goes to super, so
     * property widgets and buttons receive it. While an overlay is open, no click reaches the
     * widgets underneath, and a click outside the overlay box closes it.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (isPickingNodeType) {
            handleNodePickerClick(mouseX, mouseY);
            return true;
        }
        if (isSelectingPanel) {
            handlePanelSelectionClick(mouseX, mouseY);
            return true;
        }

        // Left Sidebar Hierarchy Interaction
        if (mouseY >= TOP_BAR_HEIGHT && mouseX < LEFT_SIDEBAR_WIDTH) {
            // Check if clicked on a node
            // We need to replicate the tree traversal to find which node was clicked
            // This is a simplified check; in a real app we'd store bounds during render
            PanelNode n = findNodeInHierarchy(rootNode, (int)mouseX, (int)mouseY);
            // A click on empty hierarchy space gets null from findNodeInHierarchy and falls
            // through to super. Top-bar clicks never get here because Y must be at least 30.
            if (n != null) {
                selectedNode = n;
                rebuildPropertyWidgets();
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Starts the hit test at Y 60 plus the scroll, matching the first row drawn by
     * renderLeftSidebar at TOP_BAR_HEIGHT + 30, and uses x 10 and width 240 to match the drawn row
     * span. If TOP_BAR_HEIGHT, the column width or the row offsets change, these constants must
     * follow or clicks select the wrong row.
     */
    private PanelNode findNodeInHierarchy(PanelNode node, int mouseX, int mouseY) {
        if (node == null) return null;
        int startY = 60 + (int)hierarchyScrollY; // offset for title
        return findNodeAtRecursive(node, 10, startY, 240, 0, mouseX, mouseY);
    }

    /**
     * Walks the tree in the same depth-first order as renderHierarchyNode, giving each node a
     * 20-pixel row, and returns the first row containing the point. After a child's subtree
     * misses, getSubTreeHeight moves currentY past all of that subtree's rows. For example, with
     * the root at 60 and a first child at 80 that has two children at 100 and 120, the root's
     * second child starts at 140. Depth does not narrow the hit box, which matches the full-width
     * highlight.
     */
    private PanelNode findNodeAtRecursive(PanelNode node, int x, int y, int w, int depth, int mouseX, int mouseY) {
        int h = 20;
        if (mouseY >= y && mouseY < y + h && mouseX >= x && mouseX < x + w) {
            return node;
        }

        int currentY = y + h;

        List<PanelNode> children = getChildren(node);
        if (children != null) {
            for (PanelNode child : children) {
                PanelNode found = findNodeAtRecursive(child, x, currentY, w, depth + 1, mouseX, mouseY);
                if (found != null) return found;
                currentY = getSubTreeHeight(child, currentY, w, depth + 1);
            }
        }
        return null;
    }

    /**
     * Returns the Y just below the last row of node's subtree when it starts at y. It repeats the
     * 20-pixel row rule of renderHierarchyNode without drawing anything, and the w and depth
     * arguments do not affect the result.
     */
    private int getSubTreeHeight(PanelNode node, int y, int w, int depth) {
        // Simplified height calc logic mirroring render
        int h = 20;
        int currentY = y + h;
        List<PanelNode> children = getChildren(node);
        if (children != null) {
            for (PanelNode child : children) {
                currentY = getSubTreeHeight(child, currentY, w, depth + 1);
            }
        }
        return currentY;
    }

    /**
     * Handles the wheel: overlays first, then the hierarchy column, then the property column below
     * Y 116, and anything else goes to super. A positive delta moves overlays and the hierarchy
     * toward 0 at 12 pixels per unit. The property list uses 16 pixels per unit and the opposite
     * sign, because its offset counts downward. For example, delta -1 over the properties with a
     * limit of 40 goes from 0 to 16, then 32, then 40.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (isSelectingPanel) {
            panelPickerScrollY += delta * 12;
            if (panelPickerScrollY > 0) panelPickerScrollY = 0;
            return true;
        }
        if (isPickingNodeType) {
            nodePickerScrollY += delta * 12;
            if (nodePickerScrollY > 0) nodePickerScrollY = 0;
            return true;
        }

        // Left Sidebar Scroll
        if (mouseX < LEFT_SIDEBAR_WIDTH && mouseY >= TOP_BAR_HEIGHT) {
            // The lower clamp uses maxHierarchyScroll from the last frame drawn, so minus that
            // value is the furthest the tree can be pulled up.
            hierarchyScrollY += (float) (delta * 12);
            if (hierarchyScrollY > 0) hierarchyScrollY = 0;
            if (-hierarchyScrollY > maxHierarchyScroll) hierarchyScrollY = -maxHierarchyScroll;
            return true;
        }

        // Right sidebar property panel scrolling
        int rightContentTop = 116;
        // Uses the same 116 as renderRightSidebar, so the wheel over the tab buttons or the header
        // falls through instead of scrolling the properties.
        if (mouseX >= this.field_22789 - RIGHT_SIDEBAR_WIDTH && mouseY >= rightContentTop) {
            rightSidebarScrollY -= (int) (delta * 16);
            if (rightSidebarScrollY < 0) rightSidebarScrollY = 0;
            if (rightSidebarScrollY > maxRightSidebarScrollY) rightSidebarScrollY = maxRightSidebarScrollY;
            return true;
        }

        return super.method_25401(mouseX, mouseY, delta);
    }

    /**
     * Replaces every property widget for the selected node and active tab. It removes the old
     * widgets, clears both maps, reloads the background helper state, lays out new rows from Y 122
     * and recomputes the scroll limit. Each box is filled from the node and given a callback that
     * writes back on every change. Numeric boxes store null when blank and ignore text that does
     * not parse. Type-tab callbacks hold the node matched by instanceof, so a rebuild after every
     * selection change keeps all callbacks aimed at the shown node.
     */
    private void rebuildPropertyWidgets() {
        updateRightTabButtonStates();

        // Remove old widgets
        for (class_339 w : propertyWidgets) this.method_37066(w);
        propertyWidgets.clear();
        propertyWidgetBaseY.clear();
        propertyWidgetRowLabels.clear();
        maxRightSidebarScrollY = 0;
        if (rightSidebarScrollY < 0) rightSidebarScrollY = 0;

        // With no selection nothing is built and the limit stays 0. This check must stay before
        // deriveBgFromNode, which reads selectedNode without testing it for null.
        if (selectedNode == null) return;

        // Sync helper fields from the currently selected node.
        deriveBgFromNode();

        // Each text row advances 22 pixels (an 18-pixel box plus a 4-pixel gap) and each button
        // row advances 24 (20 plus 4). The x and w here are the full 300-pixel span, which
        // addField and addRowButton narrow by the label gutter.
        int x = this.field_22789 - RIGHT_SIDEBAR_WIDTH + 10;
        int y = 122;
        int w = RIGHT_SIDEBAR_WIDTH - 20;

        if (activeRightTab == RightTab.LAYOUT) {
            class_342 idBox = addField(x, y, w, "Id");
            idBox.method_1852(selectedNode.getId() == null ? "" : selectedNode.getId());
            // Clearing the box stores null rather than an empty string. Every string property
            // below follows the same rule, so a field left blank is never kept as "".
            idBox.method_1863(s -> selectedNode.setId(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 alignBox = addField(x, y, w, "Align");
            alignBox.method_1852(selectedNode.getAlign() == null ? "" : selectedNode.getAlign());
            alignBox.method_1863(s -> selectedNode.setAlign(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 justifyBox = addField(x, y, w, "Justify");
            justifyBox.method_1852(selectedNode.getJustify() == null ? "" : selectedNode.getJustify());
            justifyBox.method_1863(s -> selectedNode.setJustify(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 widthBox = addField(x, y, w, "Width");
            widthBox.method_1852(selectedNode.getWidth() == null ? "" : selectedNode.getWidth());
            widthBox.method_1863(s -> selectedNode.setWidth(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 heightBox = addField(x, y, w, "Height");
            heightBox.method_1852(selectedNode.getHeight() == null ? "" : selectedNode.getHeight());
            heightBox.method_1863(s -> selectedNode.setHeight(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 minWBox = addField(x, y, w, "Min Width");
            minWBox.method_1852(selectedNode.getMinWidth() == null ? "" : selectedNode.getMinWidth());
            minWBox.method_1863(s -> selectedNode.setMinWidth(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 maxWBox = addField(x, y, w, "Max Width");
            maxWBox.method_1852(selectedNode.getMaxWidth() == null ? "" : selectedNode.getMaxWidth());
            maxWBox.method_1863(s -> selectedNode.setMaxWidth(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 minHBox = addField(x, y, w, "Min Height");
            minHBox.method_1852(selectedNode.getMinHeight() == null ? "" : selectedNode.getMinHeight());
            minHBox.method_1863(s -> selectedNode.setMinHeight(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 maxHBox = addField(x, y, w, "Max Height");
            maxHBox.method_1852(selectedNode.getMaxHeight() == null ? "" : selectedNode.getMaxHeight());
            maxHBox.method_1863(s -> selectedNode.setMaxHeight(s == null || s.isEmpty() ? null : s));
            y += 22;

        } else if (activeRightTab == RightTab.BOX) {
            class_342 paddingBox = addField(x, y, w, "Padding");
            paddingBox.method_1852(selectedNode.getPadding() == null ? "" : String.valueOf(selectedNode.getPadding()));
            // Blank text clears padding to null. Text that does not parse as an int, such as 1.5
            // or a lone minus sign typed on the way to -3, leaves the previous value in place.
            // tryParseInt runs before the blank test but returns null for blank input anyway, so
            // the order of the checks does not change the result.
            paddingBox.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) {
                    selectedNode.setPadding(null);
                } else if (v != null) {
                    selectedNode.setPadding(v);
                }
            });
            y += 22;

            // The per-side padding and margin boxes follow the same blank-or-int rule as Padding.
            // Their starting text comes from the getters whose names end in Raw.
            class_342 padT = addField(x, y, w, "Padding Top");
            padT.method_1852(selectedNode.getPaddingTopRaw() == null ? "" : String.valueOf(selectedNode.getPaddingTopRaw()));
            padT.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setPaddingTop(null);
                else if (v != null) selectedNode.setPaddingTop(v);
            });
            y += 22;

            class_342 padR = addField(x, y, w, "Padding Right");
            padR.method_1852(selectedNode.getPaddingRightRaw() == null ? "" : String.valueOf(selectedNode.getPaddingRightRaw()));
            padR.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setPaddingRight(null);
                else if (v != null) selectedNode.setPaddingRight(v);
            });
            y += 22;

            class_342 padB = addField(x, y, w, "Padding Bottom");
            padB.method_1852(selectedNode.getPaddingBottomRaw() == null ? "" : String.valueOf(selectedNode.getPaddingBottomRaw()));
            padB.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setPaddingBottom(null);
                else if (v != null) selectedNode.setPaddingBottom(v);
            });
            y += 22;

            class_342 padL = addField(x, y, w, "Padding Left");
            padL.method_1852(selectedNode.getPaddingLeftRaw() == null ? "" : String.valueOf(selectedNode.getPaddingLeftRaw()));
            padL.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setPaddingLeft(null);
                else if (v != null) selectedNode.setPaddingLeft(v);
            });
            y += 22;

            class_342 marginBox = addField(x, y, w, "Margin");
            marginBox.method_1852(selectedNode.getMargin() == null ? "" : String.valueOf(selectedNode.getMargin()));
            marginBox.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setMargin(null);
                else if (v != null) selectedNode.setMargin(v);
            });
            y += 22;

            class_342 marT = addField(x, y, w, "Margin Top");
            marT.method_1852(selectedNode.getMarginTopRaw() == null ? "" : String.valueOf(selectedNode.getMarginTopRaw()));
            marT.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setMarginTop(null);
                else if (v != null) selectedNode.setMarginTop(v);
            });
            y += 22;

            class_342 marR = addField(x, y, w, "Margin Right");
            marR.method_1852(selectedNode.getMarginRightRaw() == null ? "" : String.valueOf(selectedNode.getMarginRightRaw()));
            marR.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setMarginRight(null);
                else if (v != null) selectedNode.setMarginRight(v);
            });
            y += 22;

            class_342 marB = addField(x, y, w, "Margin Bottom");
            marB.method_1852(selectedNode.getMarginBottomRaw() == null ? "" : String.valueOf(selectedNode.getMarginBottomRaw()));
            marB.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setMarginBottom(null);
                else if (v != null) selectedNode.setMarginBottom(v);
            });
            y += 22;

            class_342 marL = addField(x, y, w, "Margin Left");
            marL.method_1852(selectedNode.getMarginLeftRaw() == null ? "" : String.valueOf(selectedNode.getMarginLeftRaw()));
            marL.method_1863(s -> {
                Integer v = tryParseInt(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setMarginLeft(null);
                else if (v != null) selectedNode.setMarginLeft(v);
            });
            y += 22;

        } else if (activeRightTab == RightTab.APPEARANCE) {
            // Backgrounds/borders/etc. (non-collapsible)
            class_342 shadowBox = addField(x, y, w, "Shadow");
            shadowBox.method_1852(selectedNode.getShadow() == null ? "" : selectedNode.getShadow());
            shadowBox.method_1863(s -> selectedNode.setShadow(s == null || s.isEmpty() ? null : s));
            y += 22;

            class_342 opacityBox = addField(x, y, w, "Opacity");
            opacityBox.method_1852(selectedNode.getOpacity() == null ? "" : String.valueOf(selectedNode.getOpacity()));
            opacityBox.method_1863(s -> {
                // Float fields parse through Float.parseFloat, so 0.5 and .5 both store 0.5, while
                // text such as abc leaves the stored value unchanged until it becomes parseable.
                Float f = tryParseFloat(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setOpacity(null);
                else if (f != null) selectedNode.setOpacity(f);
            });
            y += 22;

            class_342 rotationBox = addField(x, y, w, "Rotation");
            rotationBox.method_1852(selectedNode.getRotation() == null ? "" : String.valueOf(selectedNode.getRotation()));
            rotationBox.method_1863(s -> {
                Float f = tryParseFloat(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setRotation(null);
                else if (f != null) selectedNode.setRotation(f);
            });
            y += 22;

            class_342 scaleBox = addField(x, y, w, "Scale");
            scaleBox.method_1852(selectedNode.getScale() == null ? "" : String.valueOf(selectedNode.getScale()));
            scaleBox.method_1863(s -> {
                Float f = tryParseFloat(s);
                if (s == null || s.trim().isEmpty()) selectedNode.setScale(null);
                else if (f != null) selectedNode.setScale(f);
            });
            y += 22;

            class_342 visibleBox = addField(x, y, w, "Visible");
            visibleBox.method_1852(selectedNode.getVisible() == null ? "" : selectedNode.getVisible());
            visibleBox.method_1863(s -> selectedNode.setVisible(s == null || s.isEmpty() ? null : s));
            y += 22;

            // Background raw + helper button
            class_342 bgRaw = addField(x, y, w, "Background");
            bgRaw.method_1852(selectedNode.getBackground() == null ? "" : selectedNode.getBackground());
            // Typing raw background text stores it and immediately re-derives the helper mode and
            // colours from it. The BG Mode button and helper boxes on screen are rebuilt only by
            // the next rebuildPropertyWidgets.
            bgRaw.method_1863(s -> {
                selectedNode.setBackground(s == null || s.isEmpty() ? null : s);
                deriveBgFromNode();
            });
            y += 22;

            // Each press cycles Raw or None to Solid, then to Linear, Radial and back to None. It
            // writes the matching background through applyBgToNode, then rebuilds so the right
            // helper boxes appear. For example, going from Solid to Linear with the default bgA,
            // bgB and bgAngle stores linear-gradient(90deg, #FF202020, #FF000000).
            addRowButton(x, y, w, "BG Mode", bgModeLabel(bgMode), b -> {
                bgMode = nextBgMode(bgMode);
                applyBgToNode();
                rebuildPropertyWidgets();
            });
            y += 24;

            if (bgMode == BackgroundMode.SOLID) {
                class_342 solid = addField(x, y, w, "Color");
                solid.method_1852(bgSolid);
                // Every keystroke stores the text and rewrites the node background, so partial
                // input such as #FF2 is written to the node as typed, and an empty box clears the
                // background.
                solid.method_1863(s -> { bgSolid = s; applyBgToNode(); });
                y += 22;
            } else if (bgMode == BackgroundMode.LINEAR || bgMode == BackgroundMode.RADIAL) {
                class_342 a = addField(x, y, w, "A");
                a.method_1852(bgA);
                // Changing A or B rebuilds the whole gradient string from bgA, bgB and, for
                // Linear, bgAngle. Blank parts fall back to #FF202020, #FF000000 and 90.
                a.method_1863(s -> { bgA = s; applyBgToNode(); });
                y += 22;

                class_342 b = addField(x, y, w, "B");
                b.method_1852(bgB);
                b.method_1863(s -> { bgB = s; applyBgToNode(); });
                y += 22;

                if (bgMode == BackgroundMode.LINEAR) {
                    class_342 ang = addField(x, y, w, "Angle");
                    ang.method_1852(bgAngle);
                    ang.method_1863(s -> { bgAngle = s; applyBgToNode(); });
                    y += 22;
                }
            }

            y += 4;

            // Border (single toggle + fields)
            boolean borderOn = (selectedNode.getBorderColor() != null && !selectedNode.getBorderColor().isEmpty());
            // Turning off clears colour, width and radius together. Turning on sets colour
            // #FF888888 and fills width 1 and radius 0 only where they are unset. It then rebuilds
            // so the three border boxes appear or disappear.
            addRowButton(x, y, w, "Border", borderOn ? "On" : "Off", b -> {
                if (selectedNode.getBorderColor() != null && !selectedNode.getBorderColor().isEmpty()) {
                    selectedNode.setBorderColor(null);
                    selectedNode.setBorderWidth(null);
                    selectedNode.setBorderRadius(null);
                } else {
                    selectedNode.setBorderColor("#FF888888");
                    if (selectedNode.getBorderWidth() == null) selectedNode.setBorderWidth(1);
                    if (selectedNode.getBorderRadius() == null) selectedNode.setBorderRadius(0);
                }
                rebuildPropertyWidgets();
            });
            y += 24;

            if (selectedNode.getBorderColor() != null && !selectedNode.getBorderColor().isEmpty()) {
                class_342 bc = addField(x, y, w, "Border Color");
                bc.method_1852(selectedNode.getBorderColor());
                bc.method_1863(s -> selectedNode.setBorderColor(s == null || s.isEmpty() ? null : s));
                y += 22;

                class_342 bw = addField(x, y, w, "Border Width");
                bw.method_1852(selectedNode.getBorderWidth() == null ? "" : String.valueOf(selectedNode.getBorderWidth()));
                bw.method_1863(s -> {
                    Integer v = tryParseInt(s);
                    if (s == null || s.trim().isEmpty()) selectedNode.setBorderWidth(null);
                    else if (v != null) selectedNode.setBorderWidth(v);
                });
                y += 22;

                class_342 br = addField(x, y, w, "Border Radius");
                br.method_1852(selectedNode.getBorderRadius() == null ? "" : String.valueOf(selectedNode.getBorderRadius()));
                br.method_1863(s -> {
                    Integer v = tryParseInt(s);
                    if (s == null || s.trim().isEmpty()) selectedNode.setBorderRadius(null);
                    else if (v != null) selectedNode.setBorderRadius(v);
                });
                y += 22;
            }

        } else if (activeRightTab == RightTab.HOVER) {
            // Hover values live in the node's hover JsonObject under the keys background,
            // borderColor, borderWidth, borderRadius, shadow, opacity, rotation and scale.
            // getHoverValue and setHoverValue convert between box text and JSON values.
            class_342 hoverBg = addField(x, y, w, "Hover Background");
            hoverBg.method_1852(getHoverValue("background"));
            hoverBg.method_1863(s -> setHoverValue("background", s));
            y += 22;

            class_342 hoverBorder = addField(x, y, w, "Hover Border Color");
            hoverBorder.method_1852(getHoverValue("borderColor"));
            hoverBorder.method_1863(s -> setHoverValue("borderColor", s));
            y += 22;

            class_342 hoverBorderWidth = addField(x, y, w, "Hover Border Width");
            hoverBorderWidth.method_1852(getHoverValue("borderWidth"));
            hoverBorderWidth.method_1863(s -> setHoverValue("borderWidth", s));
            y += 22;

            class_342 hoverBorderRadius = addField(x, y, w, "Hover Border Radius");
            hoverBorderRadius.method_1852(getHoverValue("borderRadius"));
            hoverBorderRadius.method_1863(s -> setHoverValue("borderRadius", s));
            y += 22;

            class_342 hoverShadow = addField(x, y, w, "Hover Shadow");
            hoverShadow.method_1852(getHoverValue("shadow"));
            hoverShadow.method_1863(s -> setHoverValue("shadow", s));
            y += 22;

            class_342 hoverOpacity = addField(x, y, w, "Hover Opacity");
            hoverOpacity.method_1852(getHoverValue("opacity"));
            hoverOpacity.method_1863(s -> setHoverValue("opacity", s));
            y += 22;

            class_342 hoverRotation = addField(x, y, w, "Hover Rotation");
            hoverRotation.method_1852(getHoverValue("rotation"));
            hoverRotation.method_1863(s -> setHoverValue("rotation", s));
            y += 22;

            class_342 hoverScale = addField(x, y, w, "Hover Scale");
            hoverScale.method_1852(getHoverValue("scale"));
            hoverScale.method_1863(s -> setHoverValue("scale", s));
            y += 22;

            y += 4;
        } else if (activeRightTab == RightTab.TYPE) {
            // Type-specific (non-collapsible)
            if (selectedNode instanceof VStackNode v) {
                class_342 spacing = addField(x, y, w, "Spacing");
                spacing.method_1852(v.getSpacing() == null ? "" : String.valueOf(v.getSpacing()));
                // Spacing follows the rule that blank text clears and bad text is ignored. The
                // lambda captures v from the pattern match, so it always edits this node, whatever
                // selectedNode later becomes.
                spacing.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) v.setSpacing(null); else if (i != null) v.setSpacing(i); });
                y += 22;
            } else if (selectedNode instanceof HStackNode h) {
                class_342 spacing = addField(x, y, w, "Spacing");
                spacing.method_1852(h.getSpacing() == null ? "" : String.valueOf(h.getSpacing()));
                spacing.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) h.setSpacing(null); else if (i != null) h.setSpacing(i); });
                y += 22;
            } else if (selectedNode instanceof GridNode g) {
                class_342 cols = addField(x, y, w, "Columns");
                cols.method_1852(g.getColumns() == null ? "" : String.valueOf(g.getColumns()));
                cols.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) g.setColumns(null); else if (i != null) g.setColumns(i); });
                y += 22;
                class_342 rows = addField(x, y, w, "Rows");
                rows.method_1852(g.getRows() == null ? "" : String.valueOf(g.getRows()));
                rows.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) g.setRows(null); else if (i != null) g.setRows(i); });
                y += 22;
                class_342 gap = addField(x, y, w, "Gap");
                gap.method_1852(g.getGap() == null ? "" : String.valueOf(g.getGap()));
                gap.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) g.setGap(null); else if (i != null) g.setGap(i); });
                y += 22;
            } else if (selectedNode instanceof TextNode t) {
                // Multiline text editor button
                addRowButton(x, y, w, "Text", "Edit", b -> {
                    if (this.field_22787 != null) {
                        MultilineTextEditorScreen ed = new MultilineTextEditorScreen(this, t.getText(), out -> {
                            t.setText(out);
                            if (this.field_22787 != null) this.field_22787.method_1507(this);
                        });
                        ed.setMode(MultilineTextEditorScreen.EditorMode.TEXT);
                        this.field_22787.method_1507(ed);
                    }
                });
                y += 24;

                class_342 color = addField(x, y, w, "Color");
                color.method_1852(t.getColor() == null ? "" : t.getColor());
                color.method_1863(val -> t.setColor(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 font = addField(x, y, w, "Font");
                font.method_1852(t.getFont() == null ? "" : t.getFont());
                font.method_1863(val -> t.setFont(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 textAlign = addField(x, y, w, "Text Align");
                textAlign.method_1852(t.getTextAlign() == null ? "" : t.getTextAlign());
                textAlign.method_1863(val -> t.setTextAlign(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 textShadow = addField(x, y, w, "Text Shadow");
                textShadow.method_1852(t.getTextShadow() == null ? "" : t.getTextShadow());
                textShadow.method_1863(val -> t.setTextShadow(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 fontSize = addField(x, y, w, "Font Size");
                fontSize.method_1852(t.getFontSize() == null ? "" : String.valueOf(t.getFontSize()));
                fontSize.method_1863(val -> {
                    Float f = tryParseFloat(val);
                    if (val == null || val.trim().isEmpty()) t.setFontSize(null);
                    else if (f != null) t.setFontSize(f);
                });
                y += 22;

                // Boolean.parseBoolean gives true only for true in any letter case. Any other
                // non-blank text, including yes or 1, stores false, and blank text stores null.
                class_342 bold = addField(x, y, w, "Bold (true/false)");
                bold.method_1852(t.getBold() == null ? "" : String.valueOf(t.getBold()));
                bold.method_1863(val -> {
                    if (val == null || val.trim().isEmpty()) t.setBold(null);
                    else t.setBold(Boolean.parseBoolean(val.trim()));
                });
                y += 22;

                class_342 italic = addField(x, y, w, "Italic (true/false)");
                italic.method_1852(t.getItalic() == null ? "" : String.valueOf(t.getItalic()));
                italic.method_1863(val -> {
                    if (val == null || val.trim().isEmpty()) t.setItalic(null);
                    else t.setItalic(Boolean.parseBoolean(val.trim()));
                });
                y += 22;

                class_342 lineHeight = addField(x, y, w, "Line Height");
                lineHeight.method_1852(t.getLineHeight() == null ? "" : t.getLineHeight());
                lineHeight.method_1863(val -> t.setLineHeight(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 wrap = addField(x, y, w, "Wrap (true/false)");
                wrap.method_1852(t.getWrap() == null ? "" : String.valueOf(t.getWrap()));
                wrap.method_1863(val -> {
                    if (val == null || val.trim().isEmpty()) t.setWrap(null);
                    else t.setWrap(Boolean.parseBoolean(val.trim()));
                });
                y += 22;
            } else if (selectedNode instanceof RichTextNode rt) {
                addRowButton(x, y, w, "Rich Text", "Edit", b -> {
                    if (this.field_22787 != null) {
                        MultilineTextEditorScreen ed = new MultilineTextEditorScreen(this, rt.getText(), out -> {
                            rt.setText(out);
                            if (this.field_22787 != null) this.field_22787.method_1507(this);
                        });
                        ed.setMode(MultilineTextEditorScreen.EditorMode.FORMATTED);
                        this.field_22787.method_1507(ed);
                    }
                });
                y += 24;

                class_342 color = addField(x, y, w, "Color");
                color.method_1852(rt.getColor() == null ? "" : rt.getColor());
                color.method_1863(val -> rt.setColor(val == null || val.isEmpty() ? null : val));
                y += 22;

            } else if (selectedNode instanceof IconNode ic) {
                class_342 valBox = addField(x, y, w, "Value");
                valBox.method_1852(ic.getValue() == null ? "" : ic.getValue());
                valBox.method_1863(val -> ic.setValue(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 size = addField(x, y, w, "Size");
                size.method_1852(ic.getSize() == null ? "" : String.valueOf(ic.getSize()));
                size.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) ic.setSize(null); else if (i != null) ic.setSize(i); });
                y += 22;
            } else if (selectedNode instanceof ImageNode im) {
                class_342 src = addField(x, y, w, "Src");
                src.method_1852(im.getSrc() == null ? "" : im.getSrc());
                src.method_1863(val -> im.setSrc(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 fit = addField(x, y, w, "Fit");
                fit.method_1852(im.getFit() == null ? "" : im.getFit());
                fit.method_1863(val -> im.setFit(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 iw = addField(x, y, w, "Image Width");
                iw.method_1852(im.getImageWidth() == null ? "" : String.valueOf(im.getImageWidth()));
                iw.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) im.setImageWidth(null); else if (i != null) im.setImageWidth(i); });
                y += 22;

                class_342 ih = addField(x, y, w, "Image Height");
                ih.method_1852(im.getImageHeight() == null ? "" : String.valueOf(im.getImageHeight()));
                ih.method_1863(val -> { Integer i = tryParseInt(val); if (val == null || val.trim().isEmpty()) im.setImageHeight(null); else if (i != null) im.setImageHeight(i); });
                y += 22;
            } else if (selectedNode instanceof ImageListNode il) {
                class_342 items = addField(x, y, w, "Items");
                items.method_1852(il.getItems() == null ? "" : il.getItems());
                items.method_1863(val -> il.setItems(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 maxW = addField(x, y, w, "Max Width");
                maxW.method_1852(il.getMaxWidth() == null ? "" : il.getMaxWidth());
                maxW.method_1863(val -> il.setMaxWidth(val == null || val.isEmpty() ? null : val));
                y += 22;
            } else if (selectedNode instanceof ListNode ln) {
                class_342 items = addField(x, y, w, "Items");
                items.method_1852(ln.getItems() == null ? "" : ln.getItems());
                items.method_1863(val -> ln.setItems(val == null || val.isEmpty() ? null : val));
                y += 22;

                // Navigates into the list's item template, first creating a VStackNode with id
                // item when there is none. The selection moves to the template and the widgets are
                // rebuilt for it.
                addRowButton(x, y, w, "Item Template", "Edit", b -> {
                    if (ln.getItemTemplate() == null) {
                        VStackNode root = new VStackNode();
                        root.setId("item");
                        ln.setItemTemplate(root);
                    }
                    selectedNode = ln.getItemTemplate();
                    rebuildPropertyWidgets();
                });
                y += 24;
            } else if (selectedNode instanceof ScrollNode sc) {
                // Scroll node: navigate into its single child (created on demand).
                addRowButton(x, y, w, "Child", "Edit", b -> {
                    if (sc.getChild() == null) {
                        VStackNode root = new VStackNode();
                        root.setId("scroll_child");
                        sc.setChild(root);
                    }
                    selectedNode = sc.getChild();
                    rebuildPropertyWidgets();
                });
                y += 24;
            } else if (selectedNode instanceof ConditionalNode cn) {
                class_342 when = addField(x, y, w, "When");
                when.method_1852(cn.getWhen() == null ? "" : cn.getWhen());
                when.method_1863(val -> cn.setWhen(val == null || val.isEmpty() ? null : val));
                y += 22;

                // Creates a VStackNode with id cond_child when the branch is empty, as the scroll
                // case does with scroll_child, then moves the selection into it.
                addRowButton(x, y, w, "Child", "Edit", b -> {
                    if (cn.getChild() == null) {
                        VStackNode root = new VStackNode();
                        root.setId("cond_child");
                        cn.setChild(root);
                    }
                    selectedNode = cn.getChild();
                    rebuildPropertyWidgets();
                });
                y += 24;
            } else if (selectedNode instanceof ButtonNode bn) {
                class_342 text = addField(x, y, w, "Text");
                text.method_1852(bn.getText() == null ? "" : bn.getText());
                text.method_1863(val -> bn.setText(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 enabled = addField(x, y, w, "Enabled");
                enabled.method_1852(bn.getEnabled() == null ? "" : bn.getEnabled());
                enabled.method_1863(val -> bn.setEnabled(val == null || val.isEmpty() ? null : val));
                y += 22;

                class_342 onClick = addField(x, y, w, "On Click");
                onClick.method_1852(bn.getOnClick() == null ? "" : bn.getOnClick());
                onClick.method_1863(val -> bn.setOnClick(val == null || val.isEmpty() ? null : val));
                y += 22;
            } else if (selectedNode instanceof SpacerNode sp) {
                class_342 size = addField(x, y, w, "Size");
                size.method_1852(sp.getSize() == null ? "" : String.valueOf(sp.getSize()));
                size.method_1863(val -> { Integer v = tryParseInt(val); if (val == null || val.trim().isEmpty()) sp.setSize(null); else if (v != null) sp.setSize(v); });
                y += 22;
            } else if (selectedNode instanceof ProgressBarNode pb) {
                class_342 value = addField(x, y, w, "Value");
                value.method_1852(pb.getValue() == null ? "" : pb.getValue());
                value.method_1863(val -> pb.setValue(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 max = addField(x, y, w, "Max");
                max.method_1852(pb.getMax() == null ? "" : pb.getMax());
                max.method_1863(val -> pb.setMax(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 color = addField(x, y, w, "Color");
                color.method_1852(pb.getColor() == null ? "" : pb.getColor());
                color.method_1863(val -> pb.setColor(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 bg = addField(x, y, w, "Background Color");
                bg.method_1852(pb.getBackgroundColor() == null ? "" : pb.getBackgroundColor());
                bg.method_1863(val -> pb.setBackgroundColor(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 dir = addField(x, y, w, "Direction");
                dir.method_1852(pb.getDirection() == null ? "" : pb.getDirection());
                dir.method_1863(val -> pb.setDirection(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 barH = addField(x, y, w, "Bar Height");
                barH.method_1852(pb.getBarHeight() == null ? "" : String.valueOf(pb.getBarHeight()));
                barH.method_1863(val -> { Integer v = tryParseInt(val); if (val == null || val.trim().isEmpty()) pb.setBarHeight(null); else if (v != null) pb.setBarHeight(v); });
                y += 22;
            } else if (selectedNode instanceof SliderNode sl) {
                class_342 min = addField(x, y, w, "Min");
                min.method_1852(sl.getMin() == null ? "" : sl.getMin());
                min.method_1863(val -> sl.setMin(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 max = addField(x, y, w, "Max");
                max.method_1852(sl.getMax() == null ? "" : sl.getMax());
                max.method_1863(val -> sl.setMax(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 value = addField(x, y, w, "Value");
                value.method_1852(sl.getValue() == null ? "" : sl.getValue());
                value.method_1863(val -> sl.setValue(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 step = addField(x, y, w, "Step");
                step.method_1852(sl.getStep() == null ? "" : String.valueOf(sl.getStep()));
                // Step is parsed as a double, unlike the other numeric fields here, which use int
                // or float.
                step.method_1863(val -> { Double v = tryParseDouble(val); if (val == null || val.trim().isEmpty()) sl.setStep(null); else if (v != null) sl.setStep(v); });
                y += 22;
                class_342 onChange = addField(x, y, w, "On Change");
                onChange.method_1852(sl.getOnChange() == null ? "" : sl.getOnChange());
                onChange.method_1863(val -> sl.setOnChange(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 trackColor = addField(x, y, w, "Track Color");
                trackColor.method_1852(sl.getTrackColor() == null ? "" : sl.getTrackColor());
                trackColor.method_1863(val -> sl.setTrackColor(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 thumbColor = addField(x, y, w, "Thumb Color");
                thumbColor.method_1852(sl.getThumbColor() == null ? "" : sl.getThumbColor());
                thumbColor.method_1863(val -> sl.setThumbColor(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 trackH = addField(x, y, w, "Track Height");
                trackH.method_1852(sl.getTrackHeight() == null ? "" : String.valueOf(sl.getTrackHeight()));
                trackH.method_1863(val -> { Integer v = tryParseInt(val); if (val == null || val.trim().isEmpty()) sl.setTrackHeight(null); else if (v != null) sl.setTrackHeight(v); });
                y += 22;
            } else if (selectedNode instanceof DividerNode dv) {
                class_342 orientation = addField(x, y, w, "Orientation");
                orientation.method_1852(dv.getOrientation() == null ? "" : dv.getOrientation());
                orientation.method_1863(val -> dv.setOrientation(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 thickness = addField(x, y, w, "Thickness");
                thickness.method_1852(dv.getThickness() == null ? "" : String.valueOf(dv.getThickness()));
                thickness.method_1863(val -> { Integer v = tryParseInt(val); if (val == null || val.trim().isEmpty()) dv.setThickness(null); else if (v != null) dv.setThickness(v); });
                y += 22;
                class_342 color = addField(x, y, w, "Color");
                color.method_1852(dv.getColor() == null ? "" : dv.getColor());
                color.method_1863(val -> dv.setColor(val == null || val.isEmpty() ? null : val));
                y += 22;
                class_342 style = addField(x, y, w, "Style");
                style.method_1852(dv.getStyle() == null ? "" : dv.getStyle());
                style.method_1863(val -> dv.setStyle(val == null || val.isEmpty() ? null : val));
                y += 22;
            } else if (selectedNode instanceof TabContainerNode tc) {
                // Top-level tab container fields
                class_342 selectedTab = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Selected Tab"));
                selectedTab.method_1852(tc.getSelectedTab() == null ? "" : tc.getSelectedTab());
                selectedTab.method_1863(val -> tc.setSelectedTab(val == null || val.isEmpty() ? null : val));
                addProp(selectedTab);
                y += 22;

                class_342 tabPosition = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab Position"));
                tabPosition.method_1852(tc.getTabPosition() == null ? "" : tc.getTabPosition());
                tabPosition.method_1863(val -> tc.setTabPosition(val == null || val.isEmpty() ? null : val));
                addProp(tabPosition);
                y += 22;

                class_342 tabSpacing = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab Spacing"));
                tabSpacing.method_1852(tc.getTabSpacing() == null ? "" : String.valueOf(tc.getTabSpacing()));
                tabSpacing.method_1863(val -> { Integer v = tryParseInt(val); if (val == null || val.trim().isEmpty()) tc.setTabSpacing(null); else if (v != null) tc.setTabSpacing(v); });
                addProp(tabSpacing);
                y += 22;

                class_342 tabBg = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab Background"));
                tabBg.method_1852(tc.getTabBackground() == null ? "" : tc.getTabBackground());
                tabBg.method_1863(val -> tc.setTabBackground(val == null || val.isEmpty() ? null : val));
                addProp(tabBg);
                y += 22;

                class_342 activeTabBg = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Active Tab Background"));
                activeTabBg.method_1852(tc.getActiveTabBackground() == null ? "" : tc.getActiveTabBackground());
                activeTabBg.method_1863(val -> tc.setActiveTabBackground(val == null || val.isEmpty() ? null : val));
                addProp(activeTabBg);
                y += 22;

                class_342 tabColor = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab Color"));
                tabColor.method_1852(tc.getTabColor() == null ? "" : tc.getTabColor());
                tabColor.method_1863(val -> tc.setTabColor(val == null || val.isEmpty() ? null : val));
                addProp(tabColor);
                y += 22;

                class_342 activeTabColor = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Active Tab Color"));
                activeTabColor.method_1852(tc.getActiveTabColor() == null ? "" : tc.getActiveTabColor());
                activeTabColor.method_1863(val -> tc.setActiveTabColor(val == null || val.isEmpty() ? null : val));
                addProp(activeTabColor);
                y += 22;

                // Per-tab fields
                if (tc.getTabs() != null) {
                    for (int ti = 0; ti < tc.getTabs().size(); ti++) {
                        TabContainerNode.Tab tab = tc.getTabs().get(ti);
                        // Null entries in the tab list are skipped but still count toward the
                        // numbering, so each label keeps the tab's list position plus one.
                        if (tab == null) continue;

                        class_342 tabId = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab " + (ti + 1) + " Id"));
                        tabId.method_1852(tab.id == null ? "" : tab.id);
                        // The callback captures this Tab object rather than its index, so it keeps
                        // editing the same tab if other tabs are reordered before the next
                        // rebuild.
                        tabId.method_1863(val -> tab.id = (val == null || val.isEmpty() ? null : val));
                        addProp(tabId);
                        y += 22;

                        class_342 tabLabel = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab " + (ti + 1) + " Label"));
                        tabLabel.method_1852(tab.label == null ? "" : tab.label);
                        tabLabel.method_1863(val -> tab.label = (val == null || val.isEmpty() ? null : val));
                        addProp(tabLabel);
                        y += 22;

                        class_342 tabIcon = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab " + (ti + 1) + " Icon"));
                        tabIcon.method_1852(tab.icon == null ? "" : tab.icon);
                        tabIcon.method_1863(val -> tab.icon = (val == null || val.isEmpty() ? null : val));
                        addProp(tabIcon);
                        y += 22;

                        class_342 tabStyle = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470("Tab " + (ti + 1) + " Style"));
                        tabStyle.method_1852(tab.style == null ? "" : tab.style);
                        tabStyle.method_1863(val -> tab.style = (val == null || val.isEmpty() ? null : val));
                        addProp(tabStyle);
                        y += 22;

                        // Edit content
                        class_4185 editContent = class_4185.method_46430(class_2561.method_43470("Edit Tab " + (ti + 1) + " Content"), b -> {
                            // Missing content becomes a VStackNode whose id comes from the tab id.
                            // For example, tab id info gives info_content and a null id gives
                            // tab_content. The selection then moves into that content.
                            if (tab.content == null) {
                                VStackNode root = new VStackNode();
                                root.setId((tab.id == null ? "tab" : tab.id) + "_content");
                                tab.content = root;
                            }
                            selectedNode = tab.content;
                            rebuildPropertyWidgets();
                        }).method_46434(x, y, w, 20).method_46431();
                        addProp(editContent);
                        y += 24;

                        // Reorder/remove
                        class_4185 tabUp = class_4185.method_46430(class_2561.method_43470("Up"), b -> {
                            // The tab's current index is looked up when the button is pressed.
                            // Pressing Up on the first tab, where idx is 0, does nothing.
                            int idx = tc.getTabs().indexOf(tab);
                            if (idx > 0) {
                                Collections.swap(tc.getTabs(), idx, idx - 1);
                                rebuildPropertyWidgets();
                            }
                        }).method_46434(x, y, 50, 20).method_46431();
                        addProp(tabUp);

                        // Up, Down and Remove share one 20-pixel row at offsets 0, 55 and 120,
                        // with widths 50, 60 and the rest. With the 300-pixel span, Remove is 180
                        // wide.
                        class_4185 tabDown = class_4185.method_46430(class_2561.method_43470("Down"), b -> {
                            int idx = tc.getTabs().indexOf(tab);
                            if (idx >= 0 && idx < tc.getTabs().size() - 1) {
                                Collections.swap(tc.getTabs(), idx, idx + 1);
                                rebuildPropertyWidgets();
                            }
                        }).method_46434(x + 55, y, 60, 20).method_46431();
                        addProp(tabDown);

                        class_4185 tabRemove = class_4185.method_46430(class_2561.method_43470("Remove"), b -> {
                            // Removing drops the Tab and its content subtree from the list, and
                            // the rebuild renumbers the remaining tab fields.
                            tc.getTabs().remove(tab);
                            rebuildPropertyWidgets();
                        }).method_46434(x + 120, y, w - 120, 20).method_46431();
                        addProp(tabRemove);
                        y += 24;
                    }
                }

                // Add Tab button
                class_4185 addTab = class_4185.method_46430(class_2561.method_43470("Add Tab"), b -> {
                    // The number is the list size plus one. For example, three existing tabs give
                    // id tab4 and label Tab 4, with a new empty VStackNode as content.
                    TabContainerNode.Tab tab = new TabContainerNode.Tab();
                    int n = (tc.getTabs() == null ? 0 : tc.getTabs().size()) + 1;
                    tab.id = "tab" + n;
                    tab.label = "Tab " + n;
                    tab.content = new VStackNode();
                    // When getTabs returns null, the new tab is built but not stored, and the
                    // rebuild shows the same fields as before.
                    if (tc.getTabs() != null) {
                        tc.getTabs().add(tab);
                    }
                    rebuildPropertyWidgets();
                }).method_46434(x, y, w, 20).method_46431();
                addProp(addTab);
                y += 24;

            }
        } else if (activeRightTab == RightTab.ACTIONS) {
            // Chooses the target container now and opens the picker with its scroll reset. The
            // node itself is created and attached later in handleNodePickerClick.
            addRowButton(x, y, w, "Add Child", "Add", b -> {
                nodePickerTargetParent = pickAddTarget();
                isPickingNodeType = true;
                nodePickerScrollY = 0;
            });
            y += 24;

            // Moving, removing and duplicating change the tree and may change selectedNode, so
            // each action is followed by a rebuild.
            addRowButton(x, y, w, "Up", "Move Up", b -> { moveSelected(-1); rebuildPropertyWidgets(); });
            y += 24;
            addRowButton(x, y, w, "Down", "Move Down", b -> { moveSelected(1); rebuildPropertyWidgets(); });
            y += 24;
            addRowButton(x, y, w, "Remove", "Remove", b -> { removeSelected(); rebuildPropertyWidgets(); });
            y += 24;
            addRowButton(x, y, w, "Duplicate", "Duplicate", b -> { duplicateSelected(); rebuildPropertyWidgets(); });
            y += 24;
            addRowButton(x, y, w, "To Root", "To Root", b -> { selectedNode = rootNode; rebuildPropertyWidgets(); });
            y += 24;
        } else if (activeRightTab == RightTab.JSON) {
            // Opens the selected node as pretty-printed JSON. The edited text is applied by
            // applyNodeJson when the editor returns.
            class_4185 jsonBtn = class_4185.method_46430(class_2561.method_43470("Edit JSON"), b -> openJsonEditor())
                    .method_46434(x, y, w, 20).method_46431();
            addProp(jsonBtn);
            y += 24;
        }

        // The content runs from 122 to the last row's Y plus 24, and the visible band from 116 to
        // the bottom edge. For example, ten 22-pixel rows end at Y 342, so the content is 244
        // tall. With field_22790 = 300 the band is 184, giving a limit of 60.
        int bottomY = y + 24;
        int contentTop = 116;
        int visibleH = this.field_22790 - contentTop;
        int contentH = bottomY - 122;
        maxRightSidebarScrollY = Math.max(0, contentH - visibleH);
        if (rightSidebarScrollY > maxRightSidebarScrollY) rightSidebarScrollY = maxRightSidebarScrollY;
    }

    /**
     * Returns the trimmed text as an Integer, or null for null, blank or unparsable text,
     * including numbers outside the int range. Callers tell blank input from bad input with their
     * own blank check.
     */
    private Integer tryParseInt(String s) {
        try {
            if (s == null) return null;
            s = s.trim();
            if (s.isEmpty()) return null;
            return Integer.parseInt(s);
        } catch (Exception e) { return null; }
    }

    /**
     * Same contract as tryParseInt, but for floats. Float.parseFloat also accepts forms such as
     * 1e3, NaN and Infinity, and those are returned as parsed.
     */
    private Float tryParseFloat(String s) {
        try {
            if (s == null) return null;
            s = s.trim();
            if (s.isEmpty()) return null;
            return Float.parseFloat(s);
        } catch (Exception e) { return null; }
    }

    /**
     * Double version of the same contract, used only by the slider Step field.
     */
    private Double tryParseDouble(String s) {
        try {
            if (s == null) return null;
            s = s.trim();
            if (s.isEmpty()) return null;
            return Double.parseDouble(s);
        } catch (Exception e) { return null; }
    }

    /**
     * Passes the widget to method_37063 and records it with its creation Y, so
     * rebuildPropertyWidgets can later remove it and renderRightSidebar can scroll it. Every
     * property widget must go through here, or it neither scrolls nor gets removed on rebuild.
     */
    private void addProp(class_339 w) {
        this.method_37063(w);
        this.propertyWidgets.add(w);
        this.propertyWidgetBaseY.put(w, w.method_46427());
    }

    /**
     * Creates an 18-pixel text box in the slot right of the label gutter, with the label as its
     * message, and registers it. That message is what renderRightSidebar draws as the label and
     * what tooltipForLabel keys on.
     */
    private class_342 addField(int x, int y, int w, String label) {
        int fx = x + RIGHT_LABEL_W;
        int fw = Math.max(20, w - RIGHT_LABEL_W);
        class_342 box = new class_342(this.field_22793, fx, y, fw, 18, class_2561.method_43470(label));
        box.method_1880(256);
        addProp(box);
        return box;
    }

    /**
     * Creates a 20-pixel button in the same slot as a text field, showing buttonText, and stores
     * label separately in propertyWidgetRowLabels for the gutter text and tooltip. Rows built with
     * this advance 24 pixels rather than 22.
     */
    private class_4185 addRowButton(int x, int y, int w, String label, String buttonText, class_4185.class_4241 onPress) {
        int fx = x + RIGHT_LABEL_W;
        int fw = Math.max(20, w - RIGHT_LABEL_W);
        class_4185 btn = class_4185.method_46430(class_2561.method_43470(buttonText), onPress)
                .method_46434(fx, y, fw, 20)
                .method_46431();
        addProp(btn);
        propertyWidgetRowLabels.put(btn, label);
        return btn;
    }

    /**
     * Reads one hover property as text for an edit box. Primitive values come back through
     * getAsString. Values for which that throws, such as nested objects, fall back to their JSON
     * text. A missing key, a missing hover object or no selection gives an empty string.
     */
    private String getHoverValue(String key) {
        if (selectedNode == null || key == null) return "";
        JsonObject hover = selectedNode.getHoverStyle();
        if (hover != null && hover.has(key)) {
            try {
                return hover.get(key).getAsString();
            } catch (Exception e) {
                return hover.get(key).toString();
            }
        }
        return "";
    }

    /**
     * Writes one hover property and creates the hover object on first use. Blank text removes the
     * key and drops the whole object once it is empty, leaving null on the node. borderWidth and
     * borderRadius are stored as ints, and opacity, rotation and scale as floats, when they parse.
     * Otherwise, and for every other key, the text is stored as a string. For example, 0.8 for
     * opacity stores the number 0.8, while 0.8x stores the string.
     */
    private void setHoverValue(String key, String value) {
        if (selectedNode == null || key == null) return;
        JsonObject hover = selectedNode.getHoverStyle();
        if (hover == null) {
            hover = new JsonObject();
            selectedNode.setHoverStyle(hover);
        }

        if (value == null || value.isEmpty()) {
            hover.remove(key);
            if (hover.size() == 0) selectedNode.setHoverStyle(null);
            return;
        }

        // Preserve numeric types where known
        try {
            if ((key.equals("borderWidth") || key.equals("borderRadius"))) {
                hover.addProperty(key, Integer.parseInt(value.trim()));
                return;
            }
            if (key.equals("opacity") || key.equals("rotation") || key.equals("scale")) {
                hover.addProperty(key, Float.parseFloat(value.trim()));
                return;
            }
        } catch (Exception ignored) {}

        hover.addProperty(key, value);
    }

    /**
     * Chooses where Add Child puts a new node: the selection itself if it can hold children, else
     * its parent from findParent, else rootNode. For example, with a text node inside an hstack
     * selected, the hstack is returned.
     */
    private PanelNode pickAddTarget() {
        if (selectedNode == null) return rootNode;
        if (canContainChildren(selectedNode)) return selectedNode;
        PanelNode parent = findParent(rootNode, selectedNode);
        return parent == null ? rootNode : parent;
    }

    /**
     * Lists the eight container types that addNodeToTarget can fill. For ScrollNode,
     * ConditionalNode and ListNode, the single slot is replaced rather than appended to.
     */
    private boolean canContainChildren(PanelNode node) {
        return node instanceof VStackNode
            || node instanceof HStackNode
            || node instanceof StackNode
            || node instanceof GridNode
            || node instanceof ScrollNode
            || node instanceof ConditionalNode
            || node instanceof ListNode
            || node instanceof TabContainerNode;
    }

    /**
     * Swaps the selection with the sibling delta positions away in its parent's child list. It
     * does nothing for the root, for parents that are not list containers, or when the move would
     * leave the list, as when moving the first child up.
     */
    private void moveSelected(int delta) {
        if (selectedNode == null || selectedNode == rootNode) return;
        PanelNode parent = findParent(rootNode, selectedNode);
        if (parent == null) return;

        List<PanelNode> list = getMutableChildrenList(parent);
        if (list == null) return;

        int idx = list.indexOf(selectedNode);
        if (idx < 0) return;

        int j = idx + delta;
        if (j < 0 || j >= list.size()) return;

        Collections.swap(list, idx, j);
    }

    /**
     * Returns getChildren from the four list-based containers and null for every other type.
     * moveSelected and replaceNode edit the returned list in place.
     */
    private List<PanelNode> getMutableChildrenList(PanelNode node) {
        if (node instanceof VStackNode v) return v.getChildren();
        if (node instanceof HStackNode h) return h.getChildren();
        if (node instanceof StackNode s) return s.getChildren();
        if (node instanceof GridNode g) return g.getChildren();
        return null;
    }

    /**
     * Converts the selected node with toJson to pretty-printed JSON and opens
     * MultilineTextEditorScreen in JSON mode, titled Node JSON. Its callback passes the edited
     * text to applyNodeJson and returns to this screen. Nothing opens when there is no selection
     * or field_22787 is null.
     */
    private void openJsonEditor() {
        if (selectedNode == null || this.field_22787 == null) return;

        String json = new GsonBuilder().setPrettyPrinting().create().toJson(selectedNode.toJson());
        MultilineTextEditorScreen editor = new MultilineTextEditorScreen(this, json, updated -> {
            applyNodeJson(updated);
            if (this.field_22787 != null) this.field_22787.method_1507(this);
        });
        editor.setMode(MultilineTextEditorScreen.EditorMode.JSON);
        editor.setCustomTitle(class_2561.method_43470("Node JSON"));

        this.field_22787.method_1507(editor);
    }

    /**
     * Parses the text as a JSON object, builds a node with PanelNode.fromJson, puts it in the tree
     * where the selection was and selects it. Text that is not a JSON object, any exception while
     * building, or a null result from fromJson leaves the tree unchanged.
     */
    private void applyNodeJson(String updated) {
        try {
            JsonObject obj = JsonParser.parseString(updated).getAsJsonObject();
            PanelNode parsed = PanelNode.fromJson(obj);
            if (parsed == null) return;

            // replaceNode runs while selectedNode still refers to the old node, because it needs
            // that node to find the slot. The selection moves to the new node afterwards.
            replaceNode(selectedNode, parsed);
            selectedNode = parsed;
            rebuildPropertyWidgets();
        } catch (Exception ignored) {
            // If invalid JSON, ignore for safety.
        }
    }

    /**
     * Puts replacement where target sits: as the new root, at the same index in a list container,
     * in the only slot of a single-child container, or as the content of the tab that holds
     * target. If no parent is found, nothing changes.
     */
    private void replaceNode(PanelNode target, PanelNode replacement) {
        if (target == null || replacement == null) return;
        if (target == rootNode) {
            rootNode = replacement;
            return;
        }
        PanelNode parent = findParent(rootNode, target);
        if (parent == null) return;

        // Containers with a list
        List<PanelNode> list = getMutableChildrenList(parent);
        if (list != null) {
            int idx = list.indexOf(target);
            if (idx >= 0) {
                list.set(idx, replacement);
                return;
            }
        }

        // Single-child containers
        if (parent instanceof ScrollNode sc) {
            if (sc.getChild() == target) sc.setChild(replacement);
            return;
        }
        if (parent instanceof ConditionalNode cn) {
            if (cn.getChild() == target) cn.setChild(replacement);
            return;
        }
        if (parent instanceof ListNode ln) {
            if (ln.getItemTemplate() == target) ln.setItemTemplate(replacement);
            return;
        }
        if (parent instanceof TabContainerNode tc) {
            for (TabContainerNode.Tab tab : tc.getTabs()) {
                if (tab != null && tab.content == target) {
                    tab.content = replacement;
                    return;
                }
            }
        }
    }

    /**
     * Draws the Add Node overlay after everything else. method_22903 and method_22909 bracket the
     * drawing, with an offset of 850 on the third axis passed to method_46416. The box is 260 by
     * 280 and centred. Rows are 24 pixels apart, clipped to a 240-pixel area and shifted by
     * nodePickerScrollY. The 18 types take 432 pixels, so later types come into view only by
     * scrolling.
     */
    private void renderNodePicker(class_332 g, int mouseX, int mouseY) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0.0f, 0.0f, 850.0f);

        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);

        int w = 260;
        int listH = 240;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - (listH + 40)) / 2;

        g.method_25294(x, y, x + w, y + listH + 40, 0xFF202020);
        g.method_49601(x, y, w, listH + 40, 0xFFFFFFFF);
        g.method_25303(this.field_22793, "Add Node", x + 10, y + 10, 0xFFFFFFFF);

        int listX = x + 10;
        int listY = y + 28;
        int listW = w - 20;
        int itemH = 22;

        g.method_44379(listX, listY, listX + listW, listY + listH);
        int itemY = listY + (int) nodePickerScrollY;
        for (String type : NODE_TYPES) {
            boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + itemH;
            g.method_25294(listX, itemY, listX + listW, itemY + itemH, hovered ? 0xFF404040 : 0xFF303030);
            g.method_25303(this.field_22793, type, listX + 6, itemY + 6, 0xFFCCCCCC);
            itemY += itemH + 2;
        }
        g.method_44380();

        g.method_25303(this.field_22793, "Click outside to close", x + 10, y + listH + 20, 0xFFAAAAAA);

        g.method_51448().method_22909();
    }

    /**
     * Repeats the overlay geometry of renderNodePicker, so the two must change together. A click
     * in the list becomes a row index: with listY 200 and scroll -48, a click at Y 230 gives (230
     * - 200 + 48) / 24 = 3, the grid type. A row click adds that node and closes the picker. A
     * click outside the box closes it, and a click inside the box but off the rows does nothing.
     */
    private void handleNodePickerClick(double mouseX, double mouseY) {
        int w = 260;
        int listH = 240;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - (listH + 40)) / 2;

        int listX = x + 10;
        int listY = y + 28;
        int listW = w - 20;
        int itemH = 22;

        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int idx = (int) ((mouseY - listY - nodePickerScrollY) / (itemH + 2));
            if (idx >= 0 && idx < NODE_TYPES.length) {
                PanelNode newNode = createNode(NODE_TYPES[idx]);
                if (newNode != null) {
                    addNodeToTarget(nodePickerTargetParent, newNode);
                    // The new node becomes the selection, so the property column switches to it
                    // straight away.
                    selectedNode = newNode;
                    rebuildPropertyWidgets();
                }
                isPickingNodeType = false;
                nodePickerTargetParent = null;
                return;
            }
        }

        if (mouseX < x || mouseX > x + w || mouseY < y || mouseY > y + listH + 40) {
            isPickingNodeType = false;
            nodePickerTargetParent = null;
        }
    }

    /**
     * Maps a picker key to a new node and gives some types starting values so they show up at
     * once. Text gets Label, rich text gets Rich Text, the icon is an apple at size 16, the image
     * an apple texture, the spacer gets size 10, and the two list types bind to the global lists.
     * Unknown keys return null.
     */
    private PanelNode createNode(String type) {
        return switch (type) {
            case "vstack" -> new VStackNode();
            case "hstack" -> new HStackNode();
            case "stack" -> new StackNode();
            case "grid" -> new GridNode();
            case "scroll" -> new ScrollNode();
            case "text" -> { TextNode t = new TextNode(); t.setText("Label"); yield t; }
            case "richtext" -> { RichTextNode t = new RichTextNode(); t.setText("Rich Text"); yield t; }
            case "icon" -> { IconNode n = new IconNode(); n.setValue("minecraft:apple"); n.setSize(16); yield n; }
            case "image" -> { ImageNode n = new ImageNode(); n.setSrc("minecraft:textures/item/apple.png"); yield n; }
            case "image_list" -> { ImageListNode n = new ImageListNode(); n.setItems("global.inventory"); yield n; }
            case "list" -> { ListNode n = new ListNode(); n.setItems("global.quests"); yield n; }
            case "button" -> { ButtonNode n = new ButtonNode(); n.setText("Button"); yield n; }
            case "spacer" -> { SpacerNode n = new SpacerNode(); n.setSize(10); yield n; }
            case "conditional" -> new ConditionalNode();
            case "progress" -> new ProgressBarNode();
            case "slider" -> new SliderNode();
            case "divider" -> new DividerNode();
            case "tabs" -> new TabContainerNode();
            default -> null;
        };
    }

    /**
     * Attaches child to parent. List containers append it. Scroll, conditional and list nodes
     * place it in their only slot, replacing what was there. Tab containers put it into the first
     * tab, creating tab1 with a VStackNode when there are no tabs. A null argument or any other
     * parent type leaves the tree unchanged.
     */
    private void addNodeToTarget(PanelNode parent, PanelNode child) {
        if (parent == null || child == null) return;

        if (parent instanceof VStackNode v) {
            v.getChildren().add(child);
        } else if (parent instanceof HStackNode h) {
            h.getChildren().add(child);
        } else if (parent instanceof StackNode s) {
            s.getChildren().add(child);
        } else if (parent instanceof GridNode g) {
            g.getChildren().add(child);
        } else if (parent instanceof ScrollNode sc) {
            sc.setChild(child);
        } else if (parent instanceof ConditionalNode cn) {
            cn.setChild(child);
        } else if (parent instanceof ListNode ln) {
            ln.setItemTemplate(child);
        } else if (parent instanceof TabContainerNode tc) {
            // Add into the first tab content if available, otherwise create one.
            if (tc.getTabs().isEmpty()) {
                TabContainerNode.Tab tab = new TabContainerNode.Tab();
                tab.id = "tab1";
                tab.label = "Tab 1";
                tab.content = new VStackNode();
                tc.getTabs().add(tab);
            }
            // When the first tab's content is a list container, the child is appended to it. Null
            // content, or content of any other type, is replaced by the child.
            TabContainerNode.Tab tab = tc.getTabs().get(0);
            if (tab.content == null) {
                tab.content = child;
            } else if (tab.content instanceof VStackNode vv) {
                vv.getChildren().add(child);
            } else if (tab.content instanceof HStackNode hh) {
                hh.getChildren().add(child);
            } else if (tab.content instanceof StackNode ss) {
                ss.getChildren().add(child);
            } else if (tab.content instanceof GridNode gg) {
                gg.getChildren().add(child);
            } else {
                tab.content = child;
            }
        }
    }

    /**
     * Button text for each mode. AUTO reads None because applyBgToNode clears the background in
     * that mode.
     */
    private static String bgModeLabel(BackgroundMode m) {
        return switch (m) {
            case AUTO -> "None";
            case SOLID -> "Solid";
            case LINEAR -> "Linear";
            case RADIAL -> "Radial";
            case RAW -> "Raw";
        };
    }

    /**
     * Cycle order for the BG Mode button. RAW is never returned, so Raw is reached only through
     * deriveBgFromNode when the background text fits no other mode.
     */
    private static BackgroundMode nextBgMode(BackgroundMode m) {
        return switch (m) {
            case AUTO -> BackgroundMode.SOLID;
            case RAW -> BackgroundMode.SOLID;
            case SOLID -> BackgroundMode.LINEAR;
            case LINEAR -> BackgroundMode.RADIAL;
            case RADIAL -> BackgroundMode.AUTO;
        };
    }

    /**
     * Reads the selected node's background and sets bgMode plus whatever helper strings it can
     * recover. Empty text gives AUTO. A linear or radial gradient that GradientParser resolves to
     * exactly two colours gives LINEAR or RADIAL, and text starting with # or 0x gives SOLID.
     * Anything else, including gradients with other colour counts or a parse failure, is RAW.
     * Helper strings not set here keep their previous values. It expects a non-null selection.
     */
    private void deriveBgFromNode() {
        String bg = selectedNode.getBackground();
        if (bg == null || bg.isEmpty()) {
            bgMode = BackgroundMode.AUTO;
            return;
        }
        String s = bg.trim();

        // Parse simple linear/radial gradients via GradientParser when possible
        if (s.startsWith("linear-gradient")) {
            try {
                GradientParser.GradientData data = GradientParser.parse(s, editorContext);
                if (data != null && data.colors().length == 2) {
                    bgMode = BackgroundMode.LINEAR;
                    // %08X pads to eight uppercase hex digits, so a colour 0xFF00FF00 is written
                    // #FF00FF00 and 0x80 is written #00000080.
                    bgA = String.format(Locale.ROOT, "#%08X", data.colors()[0]);
                    bgB = String.format(Locale.ROOT, "#%08X", data.colors()[1]);
                    bgAngle = String.valueOf((int) data.angle());
                    return;
                }
            } catch (Throwable ignored) {}
            // Unsupported gradient formats stay Raw.
            bgMode = BackgroundMode.RAW;
            return;
        }
        if (s.startsWith("radial-gradient")) {
            try {
                GradientParser.GradientData data = GradientParser.parse(s, editorContext);
                if (data != null && data.colors().length == 2) {
                    bgMode = BackgroundMode.RADIAL;
                    bgA = String.format(Locale.ROOT, "#%08X", data.colors()[0]);
                    bgB = String.format(Locale.ROOT, "#%08X", data.colors()[1]);
                    return;
                }
            } catch (Throwable ignored) {}
            bgMode = BackgroundMode.RAW;
            return;
        }

        // Solid color is allowed, but anything else non-empty stays Raw.
        if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) {
            // Only the prefix is checked, so any text starting with # or 0x is treated as solid,
            // and bgSolid keeps the trimmed text.
            bgMode = BackgroundMode.SOLID;
            bgSolid = s;
            return;
        }

        bgMode = BackgroundMode.RAW;
    }

    /**
     * Writes the helper state back as a single background string. For example, LINEAR with A
     * #FFFF0000, B #FF0000FF and angle 45 stores linear-gradient(45deg, #FFFF0000, #FF0000FF),
     * while RADIAL leaves the angle out. Blank helper values fall back to #FF202020, #FF000000 and
     * 90, and RAW leaves the node as typed. It expects a non-null selection.
     */
    private void applyBgToNode() {
        switch (bgMode) {
            case AUTO -> selectedNode.setBackground(null);
            case SOLID -> selectedNode.setBackground((bgSolid == null || bgSolid.isEmpty()) ? null : bgSolid);
            case LINEAR -> {
                String a = (bgA == null || bgA.isEmpty()) ? "#FF202020" : bgA.trim();
                String b = (bgB == null || bgB.isEmpty()) ? "#FF000000" : bgB.trim();
                String ang = (bgAngle == null || bgAngle.isEmpty()) ? "90" : bgAngle.trim();
                selectedNode.setBackground("linear-gradient(" + ang + "deg, " + a + ", " + b + ")");
            }
            case RADIAL -> {
                String a = (bgA == null || bgA.isEmpty()) ? "#FF202020" : bgA.trim();
                String b = (bgB == null || bgB.isEmpty()) ? "#FF000000" : bgB.trim();
                selectedNode.setBackground("radial-gradient(" + a + ", " + b + ")");
            }
            case RAW -> {
                // leave field as typed
            }
        }
    }

    private void addDefaultChild() {
        if (selectedNode instanceof VStackNode v) {
            TextNode t = new TextNode();
            t.setText("Label");
            v.getChildren().add(t);
        } else if (selectedNode instanceof HStackNode h) {
            TextNode t = new TextNode();
            t.setText("Label");
            h.getChildren().add(t);
        } else if (selectedNode instanceof StackNode s) {
            TextNode t = new TextNode();
            t.setText("Label");
            s.getChildren().add(t);
        }
    }

    /**
     * Detaches the selection from its parent and then selects the root, which itself cannot be
     * removed. List parents drop the node from their list. Single-child parents clear the slot
     * only if it still holds the node. Tab containers clear the content of the first tab holding
     * it, and that tab stays with null content.
     */
    private void removeSelected() {
        if (selectedNode == null || selectedNode == rootNode) return;
        PanelNode parent = findParent(rootNode, selectedNode);
        if (parent instanceof VStackNode v) v.getChildren().remove(selectedNode);
        else if (parent instanceof HStackNode h) h.getChildren().remove(selectedNode);
        else if (parent instanceof StackNode s) s.getChildren().remove(selectedNode);
        else if (parent instanceof GridNode g) g.getChildren().remove(selectedNode);
        else if (parent instanceof ScrollNode sc) { if (sc.getChild() == selectedNode) sc.setChild(null); }
        else if (parent instanceof ConditionalNode cn) { if (cn.getChild() == selectedNode) cn.setChild(null); }
        else if (parent instanceof ListNode ln) { if (ln.getItemTemplate() == selectedNode) ln.setItemTemplate(null); }
        else if (parent instanceof TabContainerNode tc) {
            // Remove from any tab content slot.
            for (TabContainerNode.Tab tab : tc.getTabs()) {
                if (tab != null && tab.content == selectedNode) {
                    tab.content = null;
                    break;
                }
            }
        }
        selectedNode = rootNode;
    }

    /**
     * Deep-copies the selection with deepCopy and selects the copy. VStack, HStack and Grid
     * parents insert the copy right after the original, and StackNode appends it at the end. In
     * single-child slots and tab contents the copy replaces the original, so the node count stays
     * the same. If the root is selected, the copy becomes the new root.
     */
    private void duplicateSelected() {
        if (selectedNode == null) return;
        PanelNode copy = selectedNode.deepCopy();

        if (selectedNode == rootNode) {
            rootNode = copy;
            selectedNode = rootNode;
            return;
        }

        PanelNode parent = findParent(rootNode, selectedNode);
        if (parent instanceof VStackNode v) {
            int idx = v.getChildren().indexOf(selectedNode);
            if (idx >= 0) { v.getChildren().add(idx + 1, copy); selectedNode = copy; }
        } else if (parent instanceof HStackNode h) {
            int idx = h.getChildren().indexOf(selectedNode);
            if (idx >= 0) { h.getChildren().add(idx + 1, copy); selectedNode = copy; }
        } else if (parent instanceof StackNode s) {
            s.getChildren().add(copy); selectedNode = copy;
        } else if (parent instanceof GridNode g) {
            int idx = g.getChildren().indexOf(selectedNode);
            if (idx >= 0) { g.getChildren().add(idx + 1, copy); selectedNode = copy; }
        } else if (parent instanceof ScrollNode sc) {
            if (sc.getChild() == selectedNode) { sc.setChild(copy); selectedNode = copy; }
        } else if (parent instanceof ConditionalNode cn) {
            if (cn.getChild() == selectedNode) { cn.setChild(copy); selectedNode = copy; }
        } else if (parent instanceof ListNode ln) {
            if (ln.getItemTemplate() == selectedNode) { ln.setItemTemplate(copy); selectedNode = copy; }
        } else if (parent instanceof TabContainerNode tc) {
            for (TabContainerNode.Tab tab : tc.getTabs()) {
                if (tab != null && tab.content == selectedNode) {
                    tab.content = copy;
                    selectedNode = copy;
                    return;
                }
            }
        }
    }

    /**
     * Gives the nodes shown under node in the hierarchy. That is the list of a list container, an
     * empty or one-element list for scroll, conditional and list nodes, or every non-null tab
     * content for a tab container. Other types return null, which callers treat as a leaf. The
     * List.of results are immutable, so edits must go through getMutableChildrenList or the node
     * setters.
     */
    private List<PanelNode> getChildren(PanelNode node) {
        if (node instanceof VStackNode v) return v.getChildren();
        if (node instanceof HStackNode h) return h.getChildren();
        if (node instanceof StackNode s) return s.getChildren();
        if (node instanceof GridNode g) return g.getChildren();
        if (node instanceof ScrollNode sc) return sc.getChild() == null ? List.of() : List.of(sc.getChild());
        if (node instanceof ConditionalNode c) return c.getChild() == null ? List.of() : List.of(c.getChild());
        if (node instanceof ListNode l) return l.getItemTemplate() == null ? List.of() : List.of(l.getItemTemplate());
        if (node instanceof TabContainerNode t) {
            List<PanelNode> out = new ArrayList<>();
            if (t.getTabs() != null) {
                for (TabContainerNode.Tab tab : t.getTabs()) {
                    if (tab != null && tab.content != null) out.add(tab.content);
                }
            }
            return out;
        }
        return null;
    }

    /**
     * Searches depth-first, comparing by identity, for the node whose children include target. It
     * returns null when target is the root or is not in the tree. Move, remove, duplicate, JSON
     * replace and pickAddTarget all call it, and each call walks the tree from the top.
     */
    private PanelNode findParent(PanelNode root, PanelNode target) {
        if (root == null || target == null) return null;
        List<PanelNode> children = getChildren(root);
        if (children == null) return null;
        for (PanelNode child : children) {
            if (child == target) return root;
            PanelNode p = findParent(child, target);
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Writes rootNode as pretty-printed JSON to config/questory/themes/default/panels under the
     * panel name plus .json, relative to the working directory, creating the folders if needed.
     * When QuestTheme.instance exists, it also registers a deepCopy under the same name, so later
     * edits here do not alter that template. Any exception is printed with its stack trace.
     */
    private void savePanel() {
        if (rootNode == null || currentPanelName == null) return;

        try {
            Path configDir = Paths.get("config", "questory", "themes", "default", "panels");
            Files.createDirectories(configDir);
            Path file = configDir.resolve(currentPanelName + ".json");

            JsonObject json = rootNode.toJson();
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));

            // Update runtime theme if available
            if (QuestTheme.instance != null) {
                QuestTheme.instance.addPanel(currentPanelName, new PanelTemplate(currentPanelName, rootNode.deepCopy()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the Panels overlay, 280 by 260 and centred, listing the keys of the theme's panel map
     * in iteration order. Rows are 24 pixels apart within a 220-pixel clipped area and shifted by
     * panelPickerScrollY. handlePanelSelectionClick walks the same key set to map a row back to a
     * name.
     */
    private void renderPanelSelection(class_332 g, int mouseX, int mouseY) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0f, 0f, 800f);

        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);

        int w = 280;
        int listH = 220;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - (listH + 40)) / 2;

        g.method_25294(x, y, x + w, y + listH + 40, 0xFF202020);
        g.method_49601(x, y, w, listH + 40, 0xFFFFFFFF);

        g.method_25303(this.field_22793, "Panels", x + 10, y + 10, 0xFFFFFFFF);

        int listX = x + 10;
        int listY = y + 28;
        int listW = w - 20;
        int itemH = 22;

        g.method_44379(listX, listY, listX + listW, listY + listH);
        int itemY = listY + (int) panelPickerScrollY;

        QuestTheme theme = QuestTheme.instance;
        if (theme != null && theme.getPanels() != null) {
            for (String name : theme.getPanels().keySet()) {
                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + itemH;
                g.method_25294(listX, itemY, listX + listW, itemY + itemH, hovered ? 0xFF404040 : 0xFF303030);
                g.method_25303(this.field_22793, name, listX + 6, itemY + 6, 0xFFCCCCCC);
                itemY += itemH + 2;
            }
        }
        g.method_44380();

        g.method_25303(this.field_22793, "Click outside to close", x + 10, y + listH + 20, 0xFFAAAAAA);

        g.method_51448().method_22909();
    }

    /**
     * Mirrors the geometry of renderPanelSelection and finds the row index as the node picker
     * does, then counts through the key set to reach it. For example, with listY 150 and no
     * scroll, a click at Y 200 gives index 2, the third key. A click on a name loads it and closes
     * the overlay, and a click outside the box closes it without loading.
     */
    private void handlePanelSelectionClick(double mouseX, double mouseY) {
        int w = 280;
        int listH = 220;
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - (listH + 40)) / 2;

        int listX = x + 10;
        int listY = y + 28;
        int listW = w - 20;
        int itemH = 22;

        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int idx = (int) ((mouseY - listY - panelPickerScrollY) / (itemH + 2));
            int i = 0;
            QuestTheme theme = QuestTheme.instance;
            if (theme != null && theme.getPanels() != null) {
                for (String name : theme.getPanels().keySet()) {
                    if (i == idx) {
                        loadPanel(name);
                        isSelectingPanel = false;
                        return;
                    }
                    i++;
                }
            }
        }

        if (mouseX < x || mouseX > x + w || mouseY < y || mouseY > y + listH + 40) {
            isSelectingPanel = false;
        }
    }

    /**
     * Replaces the edited tree with a deepCopy of the named template's root, so edits here do not
     * reach the theme until savePanel runs. It then switches the save name, selects the root and
     * rebuilds. A missing theme, template or root leaves everything as it was.
     */
    private void loadPanel(String name) {
        QuestTheme theme = QuestTheme.instance;
        if (theme == null) return;
        PanelTemplate template = theme.getPanel(name);
        if (template != null && template.getRoot() != null) {
            rootNode = template.getRoot().deepCopy();
            currentPanelName = name;
            selectedNode = rootNode;
            rebuildPropertyWidgets();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
