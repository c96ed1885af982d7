package org.braretec.questory.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

public class MultilineTextEditorScreen extends class_437 {
    /**
     * Passed to field_22787.method_1507 when Done or Cancel is pressed; the image picker is given
     * this editor instead.
     */
    private final class_437 parent;
    /**
     * Never null after construction, and read only by the constructor to seed lines, so it does
     * not follow later edits.
     */
    private final String initialText;
    /**
     * Receives the edited text only from the Done button; Cancel does not call it.
     */
    private final Consumer<String> callback;

    /**
     * Every mode check in this class tests for JSON alone, so TEXT and FORMATTED behave the same:
     * both get the tag buttons, tag completion, Markdown conversion and tag re-indenting.
     */
    public enum EditorMode {
        TEXT,      // Simple text editing
        JSON,      // JSON editing with validation
        FORMATTED  // Formatted text with tags
    }

    /**
     * The document, one string per line, without the newline. It is never left empty: the
     * constructor and restoreFromSnapshot add a blank line when needed, and the edits only drop a
     * line after merging it into a neighbour, so lines.get(cursorLine) is called throughout
     * without a size check.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Logical line of the caret; the paths that replace the whole document clamp it to the new
     * last line.
     */
    private int cursorLine = 0;
    /**
     * Character offset of the caret in its line, from 0 to the line length; the caret sits before
     * the character at this index. Several insert paths still clamp it with Math.min before
     * slicing the line.
     */
    private int cursorCol = 0;
    /**
     * First visible row. Render and ensureCursorVisible count it in wrapped rows rather than
     * logical lines, while the wheel handler bounds it by lines.size() - 10.
     */
    private int scroll = 0;

    /**
     * Upper bound on the line count, checked only by the Enter handler; paste, templates and the
     * JSON and Markdown conversions insert lines without consulting it.
     */
    private static final int MAX_LINES = 500;
    /**
     * Typed characters are refused once the current line holds this many characters; paste,
     * completion and minify do not check it.
     */
    private static final int MAX_LINE_LENGTH = 200;
    /**
     * When set, shown in place of field_22785, the title given to the super constructor.
     */
    private class_2561 customTitle = null;
    /**
     * Read by method_25426 to choose the middle buttons, and by the key, render and Tab handlers
     * to switch between the JSON tools and the tag tools.
     */
    private EditorMode mode = EditorMode.FORMATTED;

    // JSON mode specific
    private List<String> jsonErrors = new ArrayList<>();
    private boolean jsonAutoValidate = true;
    /**
     * Offered by showJsonAutocomplete as a quoted key followed by a colon, such as "color":,
     * filtered by the typed prefix without regard to case.
     */
    private static final String[] JSON_COMMON_KEYS = {
            "type", "text", "color", "font", "size", "spacing", "padding",
            "children", "value", "items", "item", "when", "onClick",
            "enabled", "background", "width", "height", "justify", "align"
    };

    // Selection
    private int selStartLine = -1;
    /**
     * With its three neighbours this field holds the selection. The start pair is the anchor,
     * fixed when shift-movement or a drag begins, and the end pair follows the caret, so the start
     * may lie after the end. Every reader orders the two with min/max first, and -1 in the line
     * fields means no selection.
     */
    private int selStartCol = -1;
    private int selEndLine = -1;
    private int selEndCol = -1;

    // Undo/Redo
    private final java.util.Stack<String> undoStack = new java.util.Stack<>();
    private final java.util.Stack<String> redoStack = new java.util.Stack<>();
    /**
     * Text of the document as last recorded; undoStack holds older states and redoStack newer
     * ones. It starts empty, so the constructor's takeSnapshot pushes "" whenever the initial text
     * is non-empty, and undoing past every edit leaves a blank document.
     */
    private String lastSnapshot = "";

    // Mouse
    private boolean isDragging = false;

    /**
     * split with limit -1 keeps trailing empty strings, so "a\n" becomes ["a", ""] and Done's join
     * gives back the same text, trailing newline included; a null text comes back as "".
     */
    public MultilineTextEditorScreen(class_437 parent, String text, Consumer<String> callback) {
        super(class_2561.method_43470("Edit Text"));
        this.parent = parent;
        this.initialText = text == null ? "" : text;
        this.callback = callback;

        if (!initialText.isEmpty()) {
            String[] split = initialText.split("\n", -1);
            for (String line : split) lines.add(line);
        }

        // Ensures the one-line minimum that the caret and layout code rely on when the initial
        // text is empty.
        if (lines.isEmpty()) lines.add("");
        // Records the starting text as the base state for undo.
        takeSnapshot();
    }

    public void setCustomTitle(class_2561 title) {
        this.customTitle = title;
    }

    /**
     * Switching to JSON runs validateJson at once, so errors are listed before any edit. The other
     * modes keep whatever is in jsonErrors, which render shows only in JSON mode.
     */
    public void setMode(EditorMode mode) {
        this.mode = mode;
        if (mode == EditorMode.JSON) {
            validateJson();
        }
    }

    public EditorMode getMode() {
        return mode;
    }

    // Panels and autocomplete
    private boolean showFormatHelp = false;
    /**
     * True while the completion list is open. It serves both the tag list, opened by typing '<',
     * and the JSON list, opened by Tab in JSON mode, since both fill autocompleteOptions.
     */
    private boolean showAutocomplete = false;
    private List<String> autocompleteOptions = new ArrayList<>();
    private int autocompleteSelectedIndex = 0;
    /**
     * Text between the last '<' before the caret and the caret; in JSON mode it holds the
     * lower-cased partial word after the last quote instead.
     */
    private String autocompletePrefix = "";
    /**
     * Selection text removed when '<' was typed over a selection. completeAutocomplete places it
     * between the opening and closing tags, and most paths that close the list without completing
     * set it back to null, so that text is not put back.
     */
    private String textToWrap = null;
    /**
     * Most recently used tag first, trimmed to MAX_RECENT_TAGS by addRecentTag;
     * updateAutocompleteOptions lists matching entries from here ahead of ALL_TAGS.
     */
    private final List<String> recentTags = new ArrayList<>();
    private static final int MAX_RECENT_TAGS = 10;
    /**
     * Completion candidates offered after '<'. Entries carrying an empty href attribute are
     * recognised by completeAutocomplete, which closes them with only the word before the space.
     */
    private static final String[] ALL_TAGS = {
            "red", "blue", "green", "yellow", "gold", "aqua", "purple", "white",
            "gray", "black", "dark_red", "dark_blue", "dark_green", "dark_gray", "dark_aqua", "dark_purple",
            "bold", "italic", "underline", "strikethrough", "obfuscated",
            "link href=\"\"", "a href=\"\"", "reset"
    };

    // Templates: {name, content}
    private static final String[][] TEMPLATES = {
            {"Objective", "## <gold><bold>Objective</bold></gold>\n<gray>Complete the following tasks:</gray>\n\n• <green>Task 1</green>\n• <green>Task 2</green>\n• <green>Task 3</green>"},
            {"Warning", "<yellow><bold>⚠ Warning</bold></yellow>\n<red>This quest is dangerous!</red>"},
            {"Reward", "<aqua><bold>🎁 Reward</bold></aqua>\n<gold>1000 Gold</gold>\n<green>Experience Points</green>"},
            {"Lore", "<italic><gray>Long ago, in a distant land...</gray></italic>"},
            {"Tips", "<blue><bold>💡 Tip</bold></blue>\n<gray>Use the right tool for the job!</gray>"},
            {"Requirements", "<red><bold>Requirements:</bold></red>\n<gray>• Level 10+</gray>\n<gray>• Iron Pickaxe</gray>"},
            {"Story", "<dark_purple><italic>\"The ancient texts speak of...\"</italic></dark_purple>\n\n<gray>Your journey begins here.</gray>"}
    };
    /**
     * Toggled by the Templates button and closed after an insert or Escape; while true, the
     * template keys in method_25404 run before any editing keys. Each TEMPLATES row pairs a
     * display name with the text to insert, which may contain newlines.
     */
    private boolean showTemplates = false;
    /**
     * Highlighted row, moved by Up and Down and reset to 0 each time the Templates button is
     * pressed.
     */
    private int selectedTemplateIndex = 0;

    // Find & Replace
    private boolean showFindReplace = false;
    /**
     * While the Find & Replace panel is open, typed characters go into findText or replaceText
     * instead of the document; findFieldFocused chooses which.
     */
    private String findText = "";
    private String replaceText = "";
    /**
     * Set by findNext to the line of the match it selected and reset by replaceSelection. A
     * negative value makes Replace do nothing, so Replace only acts after a Find Next.
     */
    private int findResultLine = -1;
    private int findResultCol = -1;
    private boolean findFieldFocused = true;

    /**
     * When true, the text box narrows to the left half and renderLivePreview uses the right half;
     * the mouse handlers recompute the same width.
     */
    private boolean showLivePreview = false;
    private boolean showTagLibrary = false;
    /**
     * Pixel offset into the help panel, limited by the wheel handler and reset when Help opens the
     * panel.
     */
    private int tagLibraryScroll = 0;

    // Color picker
    private boolean showColorPicker = false;
    /**
     * Preset colors as 24-bit RGB without alpha. renderColorPicker ORs in 0xFF000000 before use,
     * and insertHexColor prints them with six hex digits. The sixteen entries form two rows of
     * eight swatches. Keys 1 to 9 insert indices 0 to 8 and key 0 inserts index 9, so the last six
     * are reachable only by clicking, which loads them into the picker.
     */
    private static final ColorInfo[] COMMON_COLORS = {
            new ColorInfo(0x000000, "Black"),
            new ColorInfo(0xFFFFFF, "White"),
            new ColorInfo(0xFF5555, "Red"),
            new ColorInfo(0x55FF55, "Green"),
            new ColorInfo(0x5555FF, "Blue"),
            new ColorInfo(0xFFFF55, "Yellow"),
            new ColorInfo(0xFF55FF, "Magenta"),
            new ColorInfo(0x55FFFF, "Cyan"),
            new ColorInfo(0xFFAA00, "Orange"),
            new ColorInfo(0xAA00AA, "Purple"),
            new ColorInfo(0x555555, "Gray"),
            new ColorInfo(0xAAAAAA, "Light Gray"),
            new ColorInfo(0xAA0000, "Dark Red"),
            new ColorInfo(0x00AA00, "Dark Green"),
            new ColorInfo(0x0000AA, "Dark Blue"),
            new ColorInfo(0xAAAA00, "Dark Yellow")
    };
    private int selectedColorIndex = 0;
    /**
     * Picker state as HSV components, each from 0 to 1. Hue 0 is the top of the hue strip and 1
     * the bottom; saturation grows left to right across the square and value falls from top to
     * bottom.
     */
    private float pickerHue = 0f;
    private float pickerSat = 1f;
    private float pickerVal = 1f;
    /**
     * Set when a press lands in the square or the strip and cleared on release; while set,
     * method_25403 keeps updating that component even after the pointer leaves the control.
     */
    private boolean dragPickerSV = false;
    private boolean dragPickerHue = false;
    /**
     * The picker layout fields are written by renderColorPicker and read by the mouse handlers, so
     * hit tests use the layout of the most recent render; until the picker has been rendered they
     * are all 0.
     */
    private int pickerSVX;
    private int pickerSVY;
    private int pickerSVSize;
    private int pickerHueX;
    private int pickerHueY;
    private int pickerHueW;
    private int pickerHueH;

    // Preset color entry
    private static class ColorInfo {
        /**
         * 24-bit RGB with no alpha byte.
         */
        int color;
        String name;

        ColorInfo(int color, String name) {
            this.color = color;
            this.name = name;
        }
    }

    /**
     * Adds the bottom row 32 pixels above field_22790, placed by fixed offsets from the horizontal
     * centre. The middle three buttons depend on mode at the time this runs: Validate, Format and
     * Minify in JSON mode, otherwise Templates, Colors and Images.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        int btnY = this.field_22790 - 32;
        int centerX = this.field_22789 / 2;

        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), btn -> {
            // Joins with "\n", the inverse of the constructor's split, so an unchanged document
            // returns exactly the text it was opened with.
            callback.accept(String.join("\n", lines));
            // The callback runs before the screen switch, and the switch is skipped when
            // field_22787 is null.
            if (field_22787 != null) field_22787.method_1507(parent);
        }).method_46434(centerX - 216, btnY, 45, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Preview"), btn -> {
            showLivePreview = !showLivePreview;
        }).method_46434(centerX - 165, btnY, 55, 20).method_46431());

        // Mode-specific buttons
        if (mode == EditorMode.JSON) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Validate"), btn -> {
                validateJson();
            }).method_46434(centerX - 105, btnY, 60, 20).method_46431());

            method_37063(class_4185.method_46430(class_2561.method_43470("Format"), btn -> {
                formatJson();
            }).method_46434(centerX - 40, btnY, 55, 20).method_46431());

            method_37063(class_4185.method_46430(class_2561.method_43470("Minify"), btn -> {
                minifyJson();
            }).method_46434(centerX + 20, btnY, 50, 20).method_46431());
        } else {
            method_37063(class_4185.method_46430(class_2561.method_43470("Templates"), btn -> {
                showTemplates = !showTemplates;
                // Reopening the panel starts the highlight at the first template.
                selectedTemplateIndex = 0;
            }).method_46434(centerX - 105, btnY, 65, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Colors"), btn -> {
                showColorPicker = !showColorPicker;
                selectedColorIndex = 0;
            }).method_46434(centerX - 35, btnY, 50, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Images"), btn -> {
                openImagePicker();
            }).method_46434(centerX + 20, btnY, 50, 20).method_46431());
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Help"), btn -> {
            // Help toggles the tag library and forces showFormatHelp off. renderFormatHelp also
            // calls renderTagLibrary, so this keeps the library from being laid out twice in one
            // render.
            showTagLibrary = !showTagLibrary;
            showFormatHelp = false;
            if (showTagLibrary) {
                tagLibraryScroll = 0;
            }
        }).method_46434(centerX + 75, btnY, 40, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> {
            if (field_22787 != null) field_22787.method_1507(parent);
        }).method_46434(centerX + 120, btnY, 45, 20).method_46431());
    }

    /**
     * Records the current document only if it differs from lastSnapshot: the old state goes onto
     * undoStack and the redo history is dropped, because a new edit branches away from it. Calls
     * that change nothing add no entry, so callers may invoke it freely. Past 100 entries the
     * oldest, at index 0 of the Stack, is removed. Each typed character changes the text and so
     * becomes its own undo step, which means about the last hundred keystrokes can be undone.
     */
    private void takeSnapshot() {
        String current = String.join("\n", lines);
        if (!current.equals(lastSnapshot)) {
            undoStack.push(lastSnapshot);
            lastSnapshot = current;
            redoStack.clear();
            if (undoStack.size() > 100) undoStack.remove(0);
        }
    }

    /**
     * Moves the current state onto redoStack and restores the previous one; restoreFromSnapshot
     * keeps the caret where it can and clears any selection.
     */
    private void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(lastSnapshot);
            lastSnapshot = undoStack.pop();
            restoreFromSnapshot(lastSnapshot);
        }
    }

    /**
     * Mirror of undo; redoStack keeps its entries only until the next takeSnapshot that sees a
     * change.
     */
    private void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(lastSnapshot);
            lastSnapshot = redoStack.pop();
            restoreFromSnapshot(lastSnapshot);
        }
    }

    private void restoreFromSnapshot(String snapshot) {
        lines.clear();
        if (!snapshot.isEmpty()) {
            String[] split = snapshot.split("\n", -1);
            for (String line : split) lines.add(line);
        }
        if (lines.isEmpty()) lines.add("");

        cursorLine = Math.min(cursorLine, lines.size() - 1);
        cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
        clearSelection();
    }

    /**
     * Setting all four fields to -1 is the state hasSelection treats as no selection.
     */
    private void clearSelection() {
        selStartCol = selEndCol = selStartLine = selEndLine = -1;
    }

    /**
     * Only the line fields are checked, so a selection whose start and end coincide still counts,
     * and Ctrl+B then takes the wrapping branch with empty text.
     */
    private boolean hasSelection() {
        return selStartLine >= 0 && selEndLine >= 0;
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";

        int startL = Math.min(selStartLine, selEndLine);
        int startC = selStartLine < selEndLine ? selStartCol :
                selStartLine > selEndLine ? selEndCol :
                        Math.min(selStartCol, selEndCol);

        int endL = Math.max(selStartLine, selEndLine);
        int endC = selStartLine < selEndLine ? selEndCol :
                selStartLine > selEndLine ? selStartCol :
                        Math.max(selStartCol, selEndCol);

        if (startL == endL) {
            return lines.get(startL).substring(startC, endC);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(lines.get(startL).substring(startC)).append("\n");
        for (int i = startL + 1; i < endL; i++) {
            sb.append(lines.get(i)).append("\n");
        }
        sb.append(lines.get(endL).substring(0, endC));
        return sb.toString();
    }

    /**
     * Removes the ordered range by joining the text before the start to the text after the end on
     * the start line, and leaves the caret at the start. It takes no snapshot, so each caller
     * decides whether the deletion is its own undo step.
     */
    private void deleteSelection() {
        if (!hasSelection()) return;

        int startL = Math.min(selStartLine, selEndLine);
        int startC = selStartLine < selEndLine ? selStartCol :
                selStartLine > selEndLine ? selEndCol :
                        Math.min(selStartCol, selEndCol);

        int endL = Math.max(selStartLine, selEndLine);
        int endC = selStartLine < selEndLine ? selEndCol :
                selStartLine > selEndLine ? selStartCol :
                        Math.max(selStartCol, selEndCol);

        if (startL == endL) {
            String line = lines.get(startL);
            lines.set(startL, line.substring(0, startC) + line.substring(endC));
        } else {
            String firstPart = lines.get(startL).substring(0, startC);
            String lastPart = lines.get(endL).substring(endC);
            lines.set(startL, firstPart + lastPart);

            // Removing from the highest index down keeps the indexes of the lines still to be
            // removed valid; lines endL down to startL + 1 go, and the start line stays.
            for (int i = endL; i > startL; i--) {
                lines.remove(i);
            }
        }

        cursorLine = startL;
        cursorCol = startC;
        clearSelection();
    }

    /**
     * Anchors at the document start and ends at the end of the last line without moving the caret.
     * The next arrow key clears the selection unless shift is held, and it moves from the old
     * caret.
     */
    private void selectAll() {
        selStartLine = 0;
        selStartCol = 0;
        selEndLine = lines.size() - 1;
        selEndCol = lines.get(selEndLine).length();
    }

    /**
     * Lays out the title, a mode-specific shortcut hint, the text box, a status line and the JSON
     * errors, then each open panel in a fixed order, so later panels cover earlier ones and the
     * completion list is on top. The text box geometry used here (x 20, y 44, a 30-pixel gutter,
     * rows 10 pixels high starting 4 pixels down) is repeated in the mouse handlers,
     * ensureCursorVisible and renderAutocomplete, so any change has to be made in all of them.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // customTitle takes precedence over the constructor's title when it is set.
        class_2561 displayTitle = customTitle != null ? customTitle : this.field_22785;
        graphics.method_27534(this.field_22793, displayTitle, this.field_22789 / 2, 12, 0xFFFFFFFF);

        if (mode == EditorMode.JSON) {
            graphics.method_25300(this.field_22793,
                    "§7Ctrl+S=Save | Ctrl+Shift+F=Format | Ctrl+Shift+M=Minify | Ctrl+Shift+V=Validate",
                    this.field_22789 / 2, 24, 0xFF888888);
        } else {
            graphics.method_25300(this.field_22793,
                    "§7Ctrl+B/I/U=Bold/Italic/Underline | Ctrl+F=Find | Ctrl+Shift+F=Format | Ctrl+[/]=Navigate",
                    this.field_22789 / 2, 24, 0xFF888888);
        }

        int textX = 20;
        int textY = 44;
        // With the preview on, the box takes the left half: on an 800-pixel-wide screen it is 370
        // pixels wide instead of 760, and the preview starts at x 410.
        int textW = showLivePreview ? (this.field_22789 / 2 - 30) : (this.field_22789 - 40);
        // The box leaves 44 pixels below it for the status line and the button row at field_22790
        // - 32; a 480-pixel-high screen gives a 392-pixel box.
        int textH = this.field_22790 - 88;

        graphics.method_25294(textX - 2, textY - 2, textX + textW + 2, textY + textH + 2, 0xFF000000);
        graphics.method_25294(textX, textY, textX + textW, textY + textH, 0xFF1A1A1A);

        graphics.method_44379(textX, textY, textX + textW, textY + textH);

        int lineHeight = 10;
        // Wrapping is recomputed from scratch on every call, so the cost grows with document
        // length; scroll indexes into this list of rows.
        java.util.List<WrappedLine> wrappedLines = getWrappedLines(textW);
        int startVisualLine = scroll;
        // Rows that fit: 392 / 10 = 39 for a 392-pixel box. endVisualLine stops at the last row
        // even when the box could hold more.
        int maxVisibleLines = textH / lineHeight;
        int endVisualLine = Math.min(wrappedLines.size(), startVisualLine + maxVisibleLines);

        for (int visualIdx = startVisualLine; visualIdx < endVisualLine; visualIdx++) {
            WrappedLine wrapped = wrappedLines.get(visualIdx);
            // Row y: the first visible row starts 4 pixels below the box top, and the mouse
            // handlers subtract the same 4 when mapping y back to a row.
            int ly = textY + 4 + (visualIdx - startVisualLine) * lineHeight;

            int logicalLine = wrapped.logicalLine;
            String fullLine = lines.get(logicalLine);
            String displayText = wrapped.text;

            // Determine if this is the first visual line of this logical line
            boolean isFirstSegmentOfLine = visualIdx == 0 || wrappedLines.get(visualIdx - 1).logicalLine != logicalLine;

            // Draw current line background highlight (for all visual segments of the logical line)
            if (logicalLine == cursorLine && !hasSelection() && isFirstSegmentOfLine) {
                // Find all visual segments for this logical line
                int segmentCount = 0;
                // Starting from the first row of the caret's line, this walks every following row
                // of that line so a wrapped line is highlighted as a block; rows outside the box
                // fail the bound check. Because it only starts from a first row, a caret line
                // whose first row is scrolled above the box gets no highlight on its lower rows.
                for (int k = visualIdx; k < wrappedLines.size() && wrappedLines.get(k).logicalLine == logicalLine; k++) {
                    int highlightY = textY + 4 + (k - startVisualLine) * lineHeight;
                    if (highlightY >= textY && highlightY < textY + textH) {
                        graphics.method_25294(textX, highlightY - 1, textX + textW, highlightY + lineHeight - 1, 0x40FFFFFF);
                    }
                    segmentCount++;
                }
            }

            // Draw line number only on first segment
            if (isFirstSegmentOfLine) {
                // Line numbers are 1-based and padded to three characters, and continuation rows
                // get an arrow marker instead. The text itself always begins 30 pixels right of
                // the box, whatever the width of the number.
                String lineNum = String.format("%3d ", logicalLine + 1);
                graphics.method_25303(this.field_22793, lineNum, textX + 4, ly, 0xFF666666);
            } else {
                // Continuation line indicator
                graphics.method_25303(this.field_22793, "  » ", textX + 4, ly, 0xFF444444);
            }

            // Selection
            if (hasSelection()) {
                // Ordered start and end, by the same rule getSelectedText uses.
                int startL = Math.min(selStartLine, selEndLine);
                int startC = selStartLine < selEndLine ? selStartCol :
                        selStartLine > selEndLine ? selEndCol : Math.min(selStartCol, selEndCol);
                int endL = Math.max(selStartLine, selEndLine);
                int endC = selStartLine < selEndLine ? selEndCol :
                        selStartLine > selEndLine ? selStartCol : Math.max(selStartCol, selEndCol);

                if (logicalLine >= startL && logicalLine <= endL) {
                    // Calculate selection bounds for this visual segment
                    int segmentStartCol = wrapped.startCol;
                    // endCol is exclusive, so a caret or selection edge exactly at a break matches
                    // both the row ending there and the row starting there.
                    int segmentEndCol = wrapped.endCol;

                    int selStartInSegment = 0;
                    // The defaults cover the whole row, which is what lines strictly inside a
                    // multi-line selection keep.
                    int selEndInSegment = displayText.length();

                    // Each edge is converted to an offset inside this row: an edge before the row
                    // maps to 0 and one after it to the row length. Trace: a one-line selection
                    // from column 5 to 25, on a line wrapped as [0,20) and [20,40), gives offsets
                    // 5 to 20 on the first row and 0 to 5 on the second.
                    if (logicalLine == startL && logicalLine == endL) {
                        // Selection on same line
                        if (startC >= segmentStartCol && startC <= segmentEndCol) {
                            selStartInSegment = startC - segmentStartCol;
                        } else if (startC < segmentStartCol) {
                            selStartInSegment = 0;
                        } else {
                            selStartInSegment = displayText.length();
                        }

                        if (endC >= segmentStartCol && endC <= segmentEndCol) {
                            selEndInSegment = endC - segmentStartCol;
                        } else if (endC < segmentStartCol) {
                            selEndInSegment = 0;
                        } else {
                            selEndInSegment = displayText.length();
                        }
                    } else if (logicalLine == startL) {
                        // First line of multi-line selection
                        if (startC >= segmentStartCol && startC <= segmentEndCol) {
                            selStartInSegment = startC - segmentStartCol;
                        } else if (startC < segmentStartCol) {
                            selStartInSegment = 0;
                        } else {
                            selStartInSegment = displayText.length();
                        }
                        selEndInSegment = displayText.length();
                    } else if (logicalLine == endL) {
                        // Last line of multi-line selection
                        selStartInSegment = 0;
                        if (endC >= segmentStartCol && endC <= segmentEndCol) {
                            selEndInSegment = endC - segmentStartCol;
                        } else if (endC < segmentStartCol) {
                            selEndInSegment = 0;
                        } else {
                            selEndInSegment = displayText.length();
                        }
                    }

                    // Only a non-empty span is marked. Its x range comes from the method_1727
                    // widths of the text before and inside the span, added to the 30-pixel gutter.
                    if (selStartInSegment < selEndInSegment) {
                        String beforeSel = displayText.substring(0, Math.min(selStartInSegment, displayText.length()));
                        String selText = displayText.substring(Math.min(selStartInSegment, displayText.length()),
                                Math.min(selEndInSegment, displayText.length()));
                        int selX1 = textX + 30 + this.field_22793.method_1727(beforeSel);
                        int selX2 = selX1 + this.field_22793.method_1727(selText);
                        graphics.method_25294(selX1, ly - 1, selX2, ly + lineHeight - 1, 0x803A5A9A);
                    }
                }
            }

            // Draw text
            graphics.method_25303(this.field_22793, displayText, textX + 30, ly, 0xFFFFFFFF);

            // Draw tag errors highlighting (only on first segment and for full line)
            if (isFirstSegmentOfLine) {
                // Tag checks run on the whole logical line but are positioned from the first row's
                // x and y, with offsets measured along the whole line.
                highlightTagErrors(graphics, fullLine, logicalLine, textX + 30, ly, lineHeight);
            }

            // Cursor (draw on all segments that contain the cursor position)
            if (logicalLine == cursorLine && System.currentTimeMillis() / 500 % 2 == 0) {
                // The millisecond clock divided by 500 alternates parity, so the caret shows for
                // 500 ms and hides for 500 ms.
                int cursorPosInLine = cursorCol;
                // A caret at a row boundary satisfies both rows' ranges: for rows [0,20) and
                // [20,40), a caret at column 20 is marked at the end of the first row and at the
                // start of the second.
                if (cursorPosInLine >= wrapped.startCol && cursorPosInLine <= wrapped.endCol) {
                    int cursorPosInSegment = cursorPosInLine - wrapped.startCol;
                    String textBeforeCursor = displayText.substring(0, Math.min(cursorPosInSegment, displayText.length()));
                    int cursorX = textX + 30 + this.field_22793.method_1727(textBeforeCursor);
                    graphics.method_25294(cursorX, ly - 1, cursorX + 1, ly + lineHeight - 2, 0xFFFFFFFF);
                }
            }
        }

        // Disable scissor before autocomplete popup so it can render outside text area
        graphics.method_44380();

        // Info
        String info = String.format("Line %d/%d | Col %d | %d chars",
                cursorLine + 1, lines.size(), cursorCol + 1, String.join("\n", lines).length());
        // The column is shown 1-based, and the character count is of the joined text, newlines
        // included: two lines "ab" and "c" report 4 chars.
        graphics.method_25303(this.field_22793, info, textX, textY + textH + 4, 0xFFAAAAAA);

        // JSON errors
        if (mode == EditorMode.JSON && !jsonErrors.isEmpty()) {
            // Errors start 250 pixels right of the box's left edge on the status row, one entry
            // per line, 9 pixels apart.
            int errorX = textX + 250;
            int errorY = textY + textH + 4;
            for (String error : jsonErrors) {
                graphics.method_25303(this.field_22793, error, errorX, errorY, 0xFFFF4444);
                errorY += 9;
            }
        }

        // Render panels
        if (showTagLibrary) {
            renderTagLibrary(graphics);
        }

        if (showFormatHelp) {
            renderFormatHelp(graphics);
        }

        if (showTemplates) {
            renderTemplates(graphics);
        }

        if (showColorPicker) {
            renderColorPicker(graphics);
        }

        if (showLivePreview) {
            renderLivePreview(graphics);
        }

        if (showFindReplace) {
            renderFindReplace(graphics, mouseX, mouseY);
        }

        if (showAutocomplete && !autocompleteOptions.isEmpty()) {
            renderAutocomplete(graphics);
        }
    }

    /**
     * Scans one line for <...> tags, pushing opening tags onto a stack and popping it on a
     * matching closing tag. A closing tag that does not match the top gets one mark, and every tag
     * still open at the end gets another. Only this line is considered, so a tag opened here and
     * closed on a later line is reported as unclosed. Links, resets, hex colors, images and tags
     * ending in '/' are not tracked.
     */
    private void highlightTagErrors(class_332 graphics, String line, int lineNum, int x, int y, int lineHeight) {
        // Simple tag error detection
        java.util.Stack<TagInfo> openTags = new java.util.Stack<>();
        int i = 0;

        while (i < line.length()) {
            if (line.charAt(i) == '<') {
                int closePos = line.indexOf('>', i);
                // closePos > i requires a '>' after this '<'; a lone '<' with no later '>' just
                // advances one character.
                if (closePos > i) {
                    String tag = line.substring(i + 1, closePos);
                    boolean isClosing = tag.startsWith("/");
                    String fullTag = isClosing ? tag.substring(1) : tag;
                    // The tag name is the text before the first whitespace, then before any '=':
                    // "link href=x" gives "link", "img src=a" gives "img", and "#FF0000" stays
                    // whole, so the '#' test catches it.
                    String tagName = fullTag.split("\\s+")[0].split("=")[0]; // Get tag name before space or =

                    // Self-closing tags
                    boolean isSelfClosing = fullTag.endsWith("/");

                    if (!tagName.equals("link") && !tagName.equals("a") && !tagName.equals("reset") &&
                            !tagName.startsWith("#") && !tagName.equals("img") && !isSelfClosing) {
                        if (isClosing) {
                            // Only the top of the stack is compared. In "<b><i></b>" the closing b
                            // meets i on top, so it is marked, and both b and i stay open and are
                            // marked as unclosed as well.
                            if (openTags.isEmpty() || !openTags.peek().name.equals(tagName)) {
                                // Unmatched closing tag - highlight it
                                int tagX = x + this.field_22793.method_1727(line.substring(0, i));
                                int tagW = this.field_22793.method_1727(line.substring(i, closePos + 1));
                                graphics.method_25294(tagX, y + lineHeight - 2, tagX + tagW, y + lineHeight - 1, 0xFFFF0000);
                            } else {
                                openTags.pop();
                            }
                        } else {
                            openTags.push(new TagInfo(tagName, i));
                        }
                    }
                    // Resumes after the '>' so the tag's contents are not rescanned.
                    i = closePos + 1;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }

        // Highlight unclosed tags
        for (TagInfo info : openTags) {
            // The mark spans the width of "<name>" from the tag's '<', which is narrower than the
            // real tag when the tag carries attributes.
            int tagX = x + this.field_22793.method_1727(line.substring(0, info.pos));
            int tagW = this.field_22793.method_1727("<" + info.name + ">");
            graphics.method_25294(tagX, y + lineHeight - 2, tagX + tagW, y + lineHeight - 1, 0xFFFFAA00);
        }
    }

    /**
     * An open tag's name together with the index of its '<' in the line, used to place its mark.
     */
    private static class TagInfo {
        String name;
        int pos;

        TagInfo(String name, int pos) {
            this.name = name;
            this.pos = pos;
        }
    }

    /**
     * Places the completion list under the caret and lists each option wrapped in angle brackets,
     * with the selected one marked. The y position is computed from cursorLine - scroll in logical
     * lines, and both coordinates are then clamped onto the screen.
     */
    private void renderAutocomplete(class_332 graphics) {
        int panelW = 200;
        int itemH = 14;
        // Height is one 14-pixel row per option plus 4, capped at ten rows: 3 options give 46
        // pixels, 12 give 144.
        int panelH = Math.min(autocompleteOptions.size() * itemH + 4, 10 * itemH + 4);

        int textX = 20;
        int textY = 44;
        int lineHeight = 10;

        // Position popup near cursor
        String currentLine = cursorLine < lines.size() ? lines.get(cursorLine) : "";
        String textBeforeCursor = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        int cursorPixelX = textX + 30 + this.field_22793.method_1727(textBeforeCursor);

        int panelX = cursorPixelX;
        int panelY = textY + 4 + (cursorLine - scroll) * lineHeight + lineHeight;

        // Keep on screen
        panelX = Math.max(10, Math.min(panelX, this.field_22789 - panelW - 10));
        // Clamping keeps 10 pixels free on each side horizontally, keeps the list at least 60
        // pixels above the bottom edge, and never above the box top.
        panelY = Math.max(textY, Math.min(panelY, this.field_22790 - panelH - 60));

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0000000);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF888888);

        int y = panelY + 2;
        for (int i = 0; i < autocompleteOptions.size(); i++) {
            String option = autocompleteOptions.get(i);
            boolean selected = i == autocompleteSelectedIndex;

            if (selected) {
                graphics.method_25294(panelX + 2, y, panelX + panelW - 2, y + itemH, 0xFF3A5A7A);
            }

            graphics.method_25303(this.field_22793, "<" + option + ">", panelX + 4, y + 3,
                    selected ? 0xFFFFFFFF : 0xFFCCCCCC);
            y += itemH;
        }

        // The hint line sits just below the list.
        graphics.method_25303(this.field_22793, "§7Tab/Enter to complete", panelX + 4, panelY + panelH + 2, 0xFF888888);
    }

    /**
     * Static reference panel on the right: a 380-pixel column ending 10 pixels from the right
     * edge, running from y 40 to 40 pixels above the bottom. The text is laid out in fixed 10-,
     * 12- and 14-pixel steps and shifted up by tagLibraryScroll below the 20-pixel header strip;
     * the wheel handler assumes about 600 pixels of content.
     */
    private void renderTagLibrary(class_332 graphics) {
        int panelW = 380;
        int panelH = this.field_22790 - 80;
        int panelX = this.field_22789 - panelW - 10;
        int panelY = 40;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0000000);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF888888);
        graphics.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF888888);

        graphics.method_25303(this.field_22793, "§7Scroll ▲▼", panelX + panelW - 60, panelY + 6, 0xFF888888);

        // Enable scissor for scrolling
        graphics.method_44379(panelX, panelY + 20, panelX + panelW, panelY + panelH);

        // Content starts at the header strip and moves up as tagLibraryScroll grows.
        int y = panelY + 20 - tagLibraryScroll;
        int x = panelX + 8;

        graphics.method_25303(this.field_22793, "§l§eComplete Tag Library", x, y, 0xFFFFFFFF);
        y += 16;

        graphics.method_25303(this.field_22793, "§l§6Keyboard Shortcuts:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7Ctrl+B/I/U §f- Bold/Italic/Underline", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Ctrl+F §f- Find text", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Ctrl+H §f- Find & Replace", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Ctrl+Shift+F §f- Auto-format", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Ctrl+Shift+M §f- Convert Markdown", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Ctrl+[/] §f- Navigate tags", x + 4, y, 0xFFCCCCCC);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Basic Colors:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§c<red> §9<blue> §a<green> §e<yellow>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§6<gold> §b<aqua> §d<purple> §f<white>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7<gray> §8<dark_gray> §0<black>", x + 4, y, 0xFFCCCCCC);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Dark Colors:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§4<dark_red> §1<dark_blue> §2<dark_green>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§3<dark_aqua> §5<dark_purple>", x + 4, y, 0xFFCCCCCC);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Formatting:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§l<bold> §o<italic> §n<underline>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§m<strikethrough> §k<obfuscated>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7<reset> §f- Clears all formatting", x + 4, y, 0xFFCCCCCC);
        y += 14;

        // Hex colors
        graphics.method_25303(this.field_22793, "§l§6Hex Colors:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7<#FF5733>Custom color</#FF5733>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Use Colors button for picker", x + 4, y, 0xFF888888);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Links:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§9<link href=\"url\">text</link>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§9<a href=\"url\">text</a>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Opens in browser when clicked", x + 4, y, 0xFF888888);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Images:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7<img src=\"path\" width=\"200\" height=\"15\"/>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7Supports FTB Quest format too", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7{image:path width:200 height:15}", x + 4, y, 0xFF888888);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Markdown (Ctrl+Shift+M):", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7## Header §f→ Bold gold header", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7**text** §f→ <bold>text</bold>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7*text* §f→ <italic>text</italic>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7[text](url) §f→ Link", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7- item §f→ • Bullet point", x + 4, y, 0xFFCCCCCC);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Examples:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7<red><bold>Important!</bold></red>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7<gold>Reward: <green>100 Gold</green></gold>", x + 4, y, 0xFFCCCCCC);
        y += 10;
        graphics.method_25303(this.field_22793, "§7<italic><gray>Flavor text...</gray></italic>", x + 4, y, 0xFFCCCCCC);
        y += 14;

        graphics.method_25303(this.field_22793, "§l§6Pro Tips:", x, y, 0xFFFFAA00);
        y += 12;
        graphics.method_25303(this.field_22793, "§7• Use Templates for quick start", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7• Nest tags for combinations", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7• Recent tags appear first in autocomplete", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7• Ctrl+Shift+F auto-indents tags", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7• Red/orange underlines show errors", x + 4, y, 0xFF888888);
        y += 10;
        graphics.method_25303(this.field_22793, "§7• Preview button shows live formatting", x + 4, y, 0xFF888888);
        y += 10;

        graphics.method_44380();
    }

    private void renderFormatHelp(class_332 graphics) {
        // Redirects to the tag library
        renderTagLibrary(graphics);
    }

    /**
     * Centred list of TEMPLATES names numbered from 1, with the row at selectedTemplateIndex
     * marked. Height is 16 pixels per template plus 40, which is 152 for the seven templates here.
     */
    private void renderTemplates(class_332 graphics) {
        int panelW = 350;
        int itemH = 16;
        int panelH = (TEMPLATES.length * itemH) + 40;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0000000);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF888888);
        graphics.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF888888);

        int x = panelX + 8;
        int y = panelY + 8;

        graphics.method_25303(this.field_22793, "§l§eQuest Description Templates", x, y, 0xFFFFFFFF);
        y += 16;
        graphics.method_25303(this.field_22793, "§7Select a template to insert", x, y, 0xFF888888);
        y += 16;

        for (int i = 0; i < TEMPLATES.length; i++) {
            boolean selected = i == selectedTemplateIndex;
            String name = TEMPLATES[i][0];

            if (selected) {
                graphics.method_25294(panelX + 4, y - 2, panelX + panelW - 4, y + itemH - 2, 0xFF3A5A7A);
            }

            graphics.method_25303(this.field_22793, (i + 1) + ". " + name, x, y, selected ? 0xFFFFFFFF : 0xFFCCCCCC);
            y += itemH;
        }

        y += 8;
        // The hint uses TEMPLATES.length, so it follows the array; number keys above that count
        // fall through to the editor.
        graphics.method_25303(this.field_22793, "§7Use number keys (1-" + TEMPLATES.length + ") or arrows + Enter", x, y, 0xFF888888);
    }

    /**
     * Inserts template text at the caret, replacing any selection first. Out-of-range indexes are
     * ignored, which also covers number keys beyond the template count.
     */
    private void insertTemplate(int index) {
        if (index < 0 || index >= TEMPLATES.length) return;

        String template = TEMPLATES[index][1];
        // Limit -1 keeps empty lines, including the blank lines inside a template.
        String[] templateLines = template.split("\n", -1);

        if (hasSelection()) {
            deleteSelection();
        }

        String currentLine = lines.get(cursorLine);
        String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));

        // Insert template
        if (templateLines.length == 1) {
            // A single-line template is spliced into the line and the caret moves past it.
            lines.set(cursorLine, before + templateLines[0] + after);
            cursorCol += templateLines[0].length();
        } else {
            lines.set(cursorLine, before + templateLines[0]);
            for (int i = 1; i < templateLines.length - 1; i++) {
                lines.add(cursorLine + i, templateLines[i]);
            }
            lines.add(cursorLine + templateLines.length - 1, templateLines[templateLines.length - 1] + after);
            cursorLine += templateLines.length - 1;
            cursorCol = templateLines[templateLines.length - 1].length();
        }

        // The panel closes before the snapshot, and the insertion plus any deleted selection is
        // recorded as a single undo step.
        showTemplates = false;
        takeSnapshot();
        ensureCursorVisible();
    }

    /**
     * Lays out the picker: a 180-pixel saturation/value square, a hue strip to its right, a
     * preview of the current color with hex, RGB and HSV readouts, markers for the current
     * position, and the preset swatches below. It stores the square and strip geometry in the
     * picker fields for the mouse handlers.
     */
    private void renderColorPicker(class_332 graphics) {
        int panelW = 460;
        int panelH = 340;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0000000);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF888888);
        graphics.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF888888);

        int x = panelX + 8;
        int y = panelY + 8;

        graphics.method_25303(this.field_22793, "§l§eColor Picker", x, y, 0xFFFFFFFF);
        y += 14;

        // SV square
        pickerSVSize = 180;
        pickerSVX = panelX + 12;
        pickerSVY = y;
        drawColorPickerSVSquare(graphics, pickerSVX, pickerSVY, pickerSVSize);

        // Hue slider
        pickerHueW = 18;
        pickerHueH = pickerSVSize;
        pickerHueX = pickerSVX + pickerSVSize + 12;
        pickerHueY = pickerSVY;
        drawColorPickerHueSlider(graphics, pickerHueX, pickerHueY, pickerHueW, pickerHueH);

        int previewX = pickerHueX + pickerHueW + 16;
        int previewY = pickerSVY;
        int previewSize = 60;
        int[] rgb = hsvToRgb(pickerHue, pickerSat, pickerVal);
        // Packs the rounded components as opaque ARGB; for pure red (255,0,0) this is 0xFFFF0000.
        int color = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];

        graphics.method_25294(previewX + 2, previewY + 2, previewX + previewSize + 2, previewY + previewSize + 2, 0x80000000);
        drawCheckerboard(graphics, previewX, previewY, previewSize, previewSize);
        graphics.method_25294(previewX, previewY, previewX + previewSize, previewY + previewSize, color);
        drawBorder(graphics, previewX, previewY, previewSize, previewSize);

        graphics.method_25303(this.field_22793, String.format("#%02X%02X%02X", rgb[0], rgb[1], rgb[2]),
                previewX, previewY + previewSize + 6, 0xFFFFFFFF);
        graphics.method_25303(this.field_22793, String.format("RGB: %d,%d,%d", rgb[0], rgb[1], rgb[2]),
                previewX, previewY + previewSize + 18, 0xFFCCCCCC);
        // Readouts: hue in degrees, saturation and value as percentages, each rounded by %.0f.
        graphics.method_25303(this.field_22793, String.format("HSV: %.0f°,%.0f%%,%.0f%%",
                        pickerHue * 360f, pickerSat * 100f, pickerVal * 100f),
                previewX, previewY + previewSize + 30, 0xFFCCCCCC);

        // Marker position: saturation runs along x and value is inverted along y, so saturation
        // 0.5 and value 0.25 in a 180-pixel square sit 90 pixels right and 135 pixels down.
        int svCX = (int) (pickerSVX + pickerSat * pickerSVSize);
        int svCY = (int) (pickerSVY + (1f - pickerVal) * pickerSVSize);
        graphics.method_25294(svCX - 4, svCY - 4, svCX + 5, svCY + 5, 0xFF000000);
        graphics.method_25294(svCX - 3, svCY - 3, svCX + 4, svCY + 4, 0xFFFFFFFF);
        graphics.method_25294(svCX - 1, svCY - 1, svCX + 2, svCY + 2, 0xFF000000);

        // The hue marker's y is hue times the strip height, the inverse of updatePickerHue.
        int hueCY = (int) (pickerHueY + pickerHue * pickerHueH);
        graphics.method_25294(pickerHueX - 3, hueCY - 2, pickerHueX + pickerHueW + 3, hueCY + 3, 0xFF000000);
        graphics.method_25294(pickerHueX - 2, hueCY - 1, pickerHueX + pickerHueW + 2, hueCY + 2, 0xFFFFFFFF);

        // Presets
        y = pickerSVY + pickerSVSize + 12;
        graphics.method_25303(this.field_22793, "§7Presets:", x, y, 0xFFCCCCCC);
        y += 12;

        int swatchSize = 24;

        // Swatches fill rows of eight with a 28-pixel pitch (24 plus a 4-pixel gap), so index 10
        // is column 2 of row 1. The click handler repeats this geometry, starting 24 pixels below
        // the square, which equals the 12-pixel gap plus the 12-pixel label here.
        for (int i = 0; i < Math.min(16, COMMON_COLORS.length); i++) {
            int sx = x + 4 + (i % 8) * (swatchSize + 4);
            int sy = y + (i / 8) * (swatchSize + 4);
            int presetColor = COMMON_COLORS[i].color | 0xFF000000;
            graphics.method_25294(sx, sy, sx + swatchSize, sy + swatchSize, presetColor);
            graphics.method_25294(sx, sy, sx + swatchSize, sy + 1, 0xFF666666);
            graphics.method_25294(sx, sy + swatchSize - 1, sx + swatchSize, sy + swatchSize, 0xFF666666);
            graphics.method_25294(sx, sy, sx + 1, sy + swatchSize, 0xFF666666);
            graphics.method_25294(sx + swatchSize - 1, sy, sx + swatchSize, sy + swatchSize, 0xFF666666);
        }

        // Skips past both swatch rows (2 × 24 plus 16) to reach the hint line.
        y += swatchSize * 2 + 16;
        graphics.method_25303(this.field_22793, "§7Click color wheel or presets | Enter to insert | ESC to close", x, y, 0xFF888888);
    }

    /**
     * Builds the square from 90 two-pixel columns (size / 2) of increasing saturation. Each column
     * is filled one pixel row at a time, blending its full-value color at the top into its
     * zero-value color at the bottom. At the default size that is 90 × 180 = 16,200 calls per
     * render.
     */
    private void drawColorPickerSVSquare(class_332 graphics, int x, int y, int size) {
        int stepsX = size / 2;
        for (int i = 0; i < stepsX; i++) {
            // Dividing by stepsX - 1 makes the first column saturation 0 and the last exactly 1.
            float s = (float) i / (stepsX - 1);
            int[] top = hsvToRgb(pickerHue, s, 1f);
            int[] bottom = hsvToRgb(pickerHue, s, 0f);
            int colTop = 0xFF000000 | (top[0] << 16) | (top[1] << 8) | top[2];
            int colBottom = 0xFF000000 | (bottom[0] << 16) | (bottom[1] << 8) | bottom[2];

            // Integer edges from i * size / stepsX tile the square with no gaps or overlaps, even
            // when size is odd.
            int x1 = x + (i * size / stepsX);
            int x2 = x + ((i + 1) * size / stepsX);
            for (int j = 0; j < size; j++) {
                // t is 1 on the top row and 0 on the bottom, so the top shows value 1 and the
                // bottom value 0, matching updatePickerSV.
                float t = 1f - (float) j / (size - 1);
                int red = (int) (((colTop >> 16) & 0xFF) * t + ((colBottom >> 16) & 0xFF) * (1 - t));
                int green = (int) (((colTop >> 8) & 0xFF) * t + ((colBottom >> 8) & 0xFF) * (1 - t));
                int blue = (int) ((colTop & 0xFF) * t + (colBottom & 0xFF) * (1 - t));
                graphics.method_25294(x1, y + j, x2, y + j + 1, 0xFF000000 | (red << 16) | (green << 8) | blue);
            }
        }
        drawBorder(graphics, x, y, size, size);
    }

    private void drawColorPickerHueSlider(class_332 graphics, int x, int y, int w, int h) {
        for (int j = 0; j < h; j++) {
            // Hue runs from 0 at the top to 1 at the bottom; both ends give the same red, because
            // hsvToRgb wraps hue 1 back to 0.
            float hue = (float) j / (h - 1);
            int[] rgb = hsvToRgb(hue, 1f, 1f);
            int col = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            graphics.method_25294(x, y + j, x + w, y + j + 1, col);
        }
        drawBorder(graphics, x, y, w, h);
    }

    /**
     * A one-pixel frame placed two pixels outside the given rectangle, leaving a one-pixel gap
     * around it.
     */
    private void drawBorder(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_25294(x - 2, y - 2, x + w + 2, y - 1, 0xFF888888);
        graphics.method_25294(x - 2, y + h + 1, x + w + 2, y + h + 2, 0xFF888888);
        graphics.method_25294(x - 2, y - 1, x - 1, y + h + 1, 0xFF888888);
        graphics.method_25294(x + w + 1, y - 1, x + w + 2, y + h + 1, 0xFF888888);
    }

    /**
     * 4-pixel checker cells, with the last row and column cut to fit by Math.min; the parity of
     * the cell indexes picks the shade.
     */
    private void drawCheckerboard(class_332 graphics, int x, int y, int w, int h) {
        int s = 4;
        for (int yy = 0; yy < h; yy += s) {
            for (int xx = 0; xx < w; xx += s) {
                boolean dark = ((xx / s) + (yy / s)) % 2 == 0;
                graphics.method_25294(x + xx, y + yy, x + Math.min(xx + s, w), y + Math.min(yy + s, h),
                        dark ? 0xFFAAAAAA : 0xFFDDDDDD);
            }
        }
    }

    /**
     * Standard sextant HSV-to-RGB conversion, with all inputs in 0..1 and the components returned
     * as rounded ints in 0..255. Trace for hue 0.5, s 1, v 1: i = 3, f = 0, p = 0, q = 1, t = 0,
     * so case 3 gives (0, 255, 255).
     */
    private static int[] hsvToRgb(float h, float s, float v) {
        // Wraps hue into [0,1) for any float, negatives included: -0.25 becomes 0.75, and 1.0
        // becomes 0.
        h = ((h % 1f) + 1f) % 1f;
        // i is the sextant, 0 to 5, and f the position inside it.
        int i = (int) (h * 6f);
        float f = h * 6f - i;
        float p = v * (1f - s);
        float q = v * (1f - f * s);
        float t = v * (1f - (1f - f) * s);
        float red, green, blue;
        switch (i % 6) {
            case 0:
                red = v;
                green = t;
                blue = p;
                break;
            case 1:
                red = q;
                green = v;
                blue = p;
                break;
            case 2:
                red = p;
                green = v;
                blue = t;
                break;
            case 3:
                red = p;
                green = q;
                blue = v;
                break;
            case 4:
                red = t;
                green = p;
                blue = v;
                break;
            default:
                red = v;
                green = p;
                blue = q;
                break;
        }
        // Adding 0.5 before the int cast rounds to nearest: 0.5 × 255 = 127.5 becomes 128.
        return new int[]{(int) (red * 255f + .5f), (int) (green * 255f + .5f), (int) (blue * 255f + .5f)};
    }

    /**
     * Wraps the selection, or nothing, in a hex color pair for preset colorIndex, closes the
     * picker and leaves the caret just before the closing tag. Trace for index 2 (0xFF5555) with
     * "Hi" selected at column 3: the line gets <#FF5555>Hi</#FF5555> and the caret goes to 3 + 9 +
     * 2 = 14.
     */
    private void insertHexColor(int colorIndex) {
        if (colorIndex < 0 || colorIndex >= COMMON_COLORS.length) return;

        int color = COMMON_COLORS[colorIndex].color;
        // %06X pads to six upper-case digits, so 0x0000AA becomes 0000AA.
        String hexTag = String.format("<#%06X>", color);
        String closeTag = String.format("</#%06X>", color);

        String textToInsert = "";
        if (hasSelection()) {
            textToInsert = getSelectedText();
            deleteSelection();
        }

        String currentLine = lines.get(cursorLine);
        String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));

        String insertion = hexTag + textToInsert + closeTag;
        // setCursorLineText is used because a multi-line selection brings newlines with it; it
        // splits the text and moves the caret across them.
        setCursorLineText(before + insertion + after, before.length() + hexTag.length() + textToInsert.length());

        showColorPicker = false;
        takeSnapshot();
    }

    private void insertCurrentPickerColor() {
        int[] rgb = hsvToRgb(pickerHue, pickerSat, pickerVal);
        // Same insertion as insertHexColor, with the color taken from the current HSV state; no
        // alpha is included, so the tag holds six digits.
        int color = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        String hexTag = String.format("<#%06X>", color);
        String closeTag = String.format("</#%06X>", color);

        String textToInsert = "";

        if (hasSelection()) {
            textToInsert = getSelectedText();
            deleteSelection();
        }

        String currentLine = lines.get(cursorLine);
        String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));

        String insertion = hexTag + textToInsert + closeTag;
        setCursorLineText(before + insertion + after, before.length() + hexTag.length() + textToInsert.length());

        showColorPicker = false;
        takeSnapshot();
    }

    /**
     * Switches to ImagePickerScreen with this editor as its parent. The callback splices the
     * returned tag in at this instance's caret as it stood when the picker opened, leaves any
     * selection in place, and records one undo step.
     */
    private void openImagePicker() {
        if (field_22787 == null) return;

        field_22787.method_1507(new ImagePickerScreen(this, imageTag -> {
            // Insert image tag at cursor
            String currentLine = lines.get(cursorLine);
            String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
            String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));

            lines.set(cursorLine, before + imageTag + after);
            cursorCol += imageTag.length();
            takeSnapshot();
        }));
    }

    /**
     * Centred panel 50 pixels above the middle, holding the find field with Find Next and the
     * replace field with Replace and All; the focused field gets the caret and a lighter fill. The
     * find field sits 36 pixels below the panel top (8 padding, 16 for the title, 12 for the
     * label), the offset the click handler uses.
     */
    private void renderFindReplace(class_332 graphics, int mouseX, int mouseY) {
        int panelW = 300;
        int panelH = 110;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2 - 50;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0000000);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF888888);
        graphics.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF888888);

        int x = panelX + 8;
        int y = panelY + 8;

        graphics.method_25303(this.field_22793, "§l§eFind & Replace", x, y, 0xFFFFFFFF);
        y += 16;

        // Find field
        graphics.method_25303(this.field_22793, "§7Find:", x, y, 0xFFCCCCCC);
        y += 12;
        int fieldX = x;
        int fieldY = y;
        // The field is the panel width less 100, leaving the rest of the row for the buttons to
        // its right.
        int fieldW = panelW - 100;
        boolean findFocused = findFieldFocused;
        graphics.method_25294(fieldX, fieldY, fieldX + fieldW, fieldY + 14, findFocused ? 0xFF2A3A4A : 0xFF1A1A1A);
        graphics.method_25294(fieldX, fieldY, fieldX + fieldW, fieldY + 1, findFocused ? 0xFF5A8ACA : 0xFF888888);
        graphics.method_25303(this.field_22793, findText.isEmpty() ? "§8Type to find..." : findText, fieldX + 2, fieldY + 3, 0xFFFFFFFF);
        if (findFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cursorX = fieldX + 2 + this.field_22793.method_1727(findText);
            graphics.method_25294(cursorX, fieldY + 2, cursorX + 1, fieldY + 12, 0xFFFFFFFF);
        }

        int btnX = fieldX + fieldW + 4;
        // Hover state uses the mouse coordinates passed down from method_25394.
        boolean findHovered = mouseX >= btnX && mouseX <= btnX + 90 && mouseY >= fieldY && mouseY <= fieldY + 14;
        graphics.method_25294(btnX, fieldY, btnX + 90, fieldY + 14, findHovered ? 0xFF4A6A8A : 0xFF2A2A2A);
        graphics.method_25294(btnX, fieldY, btnX + 90, fieldY + 1, 0xFF888888);
        graphics.method_25303(this.field_22793, "Find Next", btnX + 8, fieldY + 3, 0xFFFFFFFF);

        y += 18;

        // Replace field
        graphics.method_25303(this.field_22793, "§7Replace:", x, y, 0xFFCCCCCC);
        y += 12;
        fieldY = y;
        boolean replaceFocused = !findFieldFocused;
        graphics.method_25294(fieldX, fieldY, fieldX + fieldW, fieldY + 14, replaceFocused ? 0xFF2A3A4A : 0xFF1A1A1A);
        graphics.method_25294(fieldX, fieldY, fieldX + fieldW, fieldY + 1, replaceFocused ? 0xFF5A8ACA : 0xFF888888);
        graphics.method_25303(this.field_22793, replaceText.isEmpty() ? "§8Replace with..." : replaceText, fieldX + 2, fieldY + 3, 0xFFFFFFFF);
        if (replaceFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cursorX = fieldX + 2 + this.field_22793.method_1727(replaceText);
            graphics.method_25294(cursorX, fieldY + 2, cursorX + 1, fieldY + 12, 0xFFFFFFFF);
        }

        btnX = fieldX + fieldW + 4;
        boolean replaceHovered = mouseX >= btnX && mouseX <= btnX + 40 && mouseY >= fieldY && mouseY <= fieldY + 14;
        graphics.method_25294(btnX, fieldY, btnX + 40, fieldY + 14, replaceHovered ? 0xFF4A6A8A : 0xFF2A2A2A);
        graphics.method_25294(btnX, fieldY, btnX + 40, fieldY + 1, 0xFF888888);
        graphics.method_25303(this.field_22793, "Replace", btnX + 2, fieldY + 3, 0xFFFFFFFF);

        int btnX2 = btnX + 44;
        boolean replaceAllHovered = mouseX >= btnX2 && mouseX <= btnX2 + 46 && mouseY >= fieldY && mouseY <= fieldY + 14;
        graphics.method_25294(btnX2, fieldY, btnX2 + 46, fieldY + 14, replaceAllHovered ? 0xFF4A6A8A : 0xFF2A2A2A);
        graphics.method_25294(btnX2, fieldY, btnX2 + 46, fieldY + 1, 0xFF888888);
        graphics.method_25303(this.field_22793, "All", btnX2 + 12, fieldY + 3, 0xFFFFFFFF);

        graphics.method_25303(this.field_22793, "§7ESC=Close | Tab=Switch | Click fields/buttons", x, panelY + panelH - 12, 0xFF888888);
    }

    /**
     * Uses the right half of the screen, mirroring the text box geometry. The whole document is
     * passed through TextFormatter.parseWithImages and wrapped by method_1728 to the panel width
     * less 16. Any exception on that path is caught and a short message is shown instead.
     */
    private void renderLivePreview(class_332 graphics) {
        int previewX = this.field_22789 / 2 + 10;
        int previewY = 44;
        int previewW = this.field_22789 / 2 - 30;
        int previewH = this.field_22790 - 88;

        graphics.method_25294(previewX - 2, previewY - 2, previewX + previewW + 2, previewY + previewH + 2, 0xFF000000);
        graphics.method_25294(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF2A2A2A);

        graphics.method_25303(this.field_22793, "§l§eLive Preview", previewX + 8, previewY + 8, 0xFFFFFFFF);

        graphics.method_44379(previewX, previewY + 24, previewX + previewW, previewY + previewH);

        String fullText = String.join("\n", lines);
        if (!fullText.isEmpty()) {
            try {
                FormattedTextWithImages formattedResult = TextFormatter.parseWithImages(fullText);

                java.util.List<class_5481> previewLines =
                        this.field_22793.method_1728(formattedResult.getTextComponent(), previewW - 16);

                int totalLines = previewLines.size();
                int visibleLines = (previewH - 32) / 10;

                int estimatedPreviewLine = (int)((float)cursorLine / lines.size() * totalLines);
                // When the preview is shorter than the visible rows, totalLines - visibleLines is
                // negative and the outer max sets the first row to 0.
                int previewScroll = Math.max(0, Math.min(totalLines - visibleLines, estimatedPreviewLine - visibleLines / 2));

                int y = previewY + 28;
                int textStartY = y;
                for (int i = previewScroll; i < Math.min(previewLines.size(), previewScroll + visibleLines); i++) {
                    graphics.method_35720(this.field_22793, previewLines.get(i), previewX + 8, y, 0xFFFFFFFF);
                    y += 10;
                }

                // Render images
                if (formattedResult.hasImages()) {
                    // ImageRenderer is given the y of the first visible row, the panel width less
                    // 16 and a row height of 10.
                    ImageRenderer.renderAllImages(
                            graphics, formattedResult, previewX + 8, textStartY, previewW - 16, 10);
                }

                if (totalLines > visibleLines) {
                    graphics.method_25303(this.field_22793, "§7▲▼", previewX + previewW - 20, previewY + 8, 0xFF888888);
                }
            } catch (Exception e) {
                graphics.method_25303(this.field_22793, "§cFormatting error", previewX + 8, previewY + 28, 0xFFFF5555);
            }
        } else {
            graphics.method_25303(this.field_22793, "§7(Empty text)", previewX + 8, previewY + 28, 0xFF888888);
        }

        graphics.method_44380();
    }

    /**
     * Handles typed characters. Control characters other than '\n' are refused, and while Find &
     * Replace is open, printable characters go to the focused field. Otherwise any selection is
     * removed first (and stored in textToWrap when the character is '<'), and the character is
     * inserted at the caret.
     */
    @Override
    public boolean method_25400(char c, int modifiers) {
        if (c < 32 && c != '\n') return false;

        // '\n' passes the first test but is not sent to the fields; it falls through to the
        // document.
        if (showFindReplace && c >= 32) {
            if (findFieldFocused) {
                findText += c;
            } else {
                replaceText += c;
            }
            return true;
        }

        // Wrap selected text in tags when typing <
        if (c == '<' && hasSelection()) {
            textToWrap = getSelectedText();
            deleteSelection();
            // The removal is recorded as its own undo step, and the typed character below adds
            // another.
            takeSnapshot();
        } else if (hasSelection()) {
            deleteSelection();
            takeSnapshot();
        }

        String line = lines.get(cursorLine);
        // The limit is checked after any selection has been removed, so the removal stands even
        // when the character is then refused.
        if (line.length() >= MAX_LINE_LENGTH) return false;

        String before = line.substring(0, Math.min(cursorCol, line.length()));
        String after = line.substring(Math.min(cursorCol, line.length()));
        lines.set(cursorLine, before + c + after);
        cursorCol++;

        // Typing '<' opens the tag list with an empty prefix, so every recent tag and then every
        // ALL_TAGS entry is offered, up to ten.
        if (c == '<') {
            showAutocomplete = true;
            autocompletePrefix = "";
            updateAutocompleteOptions();
            autocompleteSelectedIndex = 0;
        } else if (showAutocomplete) {
            // Any other character refines the prefix from the text between the last '<' and the
            // caret, and the list closes once nothing matches.
            updateAutocompletePrefix();
            if (autocompleteOptions.isEmpty()) {
                showAutocomplete = false;
                textToWrap = null;
            }
        }

        takeSnapshot();
        return true;
    }

    /**
     * Recomputes autocompletePrefix from the caret's line. Trace: line "ab<bo" with the caret at 5
     * finds '<' at 2 and sets the prefix to "bo". At column 0 the search starts at -1, finds
     * nothing, and the list closes.
     */
    private void updateAutocompletePrefix() {
        String line = lines.get(cursorLine);
        int searchStart = cursorCol - 1;
        int openBracket = line.lastIndexOf('<', searchStart);

        if (openBracket >= 0 && openBracket < cursorCol) {
            autocompletePrefix = line.substring(openBracket + 1, cursorCol);
            updateAutocompleteOptions();
        } else {
            showAutocomplete = false;
        }
    }

    /**
     * Rebuilds the options from recentTags, then ALL_TAGS, both matched case-insensitively on the
     * prefix without duplicates, and cut to ten entries. The selected index is pulled back into
     * range when the list shrinks.
     */
    private void updateAutocompleteOptions() {
        autocompleteOptions.clear();
        String prefix = autocompletePrefix.toLowerCase();

        // Prioritize recent tags
        List<String> matchingRecent = new ArrayList<>();
        for (String tag : recentTags) {
            if (tag.toLowerCase().startsWith(prefix)) {
                matchingRecent.add(tag);
            }
        }

        List<String> matchingOthers = new ArrayList<>();
        for (String tag : ALL_TAGS) {
            // Recent tags come first, so an entry present in both lists is shown once, at its
            // recent position.
            if (tag.toLowerCase().startsWith(prefix) && !matchingRecent.contains(tag)) {
                matchingOthers.add(tag);
            }
        }

        // Add recent tags first
        autocompleteOptions.addAll(matchingRecent);
        autocompleteOptions.addAll(matchingOthers);

        if (autocompleteOptions.size() > 10) {
            // Ten entries is also the row cap renderAutocomplete uses for the popup height.
            autocompleteOptions = autocompleteOptions.subList(0, 10);
        }

        if (autocompleteSelectedIndex >= autocompleteOptions.size()) {
            autocompleteSelectedIndex = Math.max(0, autocompleteOptions.size() - 1);
        }
    }

    /**
     * Replaces everything from the last '<' before the caret up to the caret with a full opening
     * and closing pair for the selected option, records it as a recent tag, and closes the list.
     * Trace: line "x<bo" + "y" with the caret after "bo" and "bold" chosen gives "x<bold></bold>y"
     * with the caret at 1 + 4 + 2 = 7, between the tags. With textToWrap "Hi" it gives
     * "x<bold>Hi</bold>y" and the caret at 9, after the wrapped text.
     */
    private void completeAutocomplete() {
        if (!showAutocomplete || autocompleteOptions.isEmpty()) return;

        String selected = autocompleteOptions.get(autocompleteSelectedIndex);
        String line = lines.get(cursorLine);

        // When no '<' precedes the caret on the line, nothing is inserted and the list stays open.
        int openBracket = line.lastIndexOf('<', cursorCol - 1);
        if (openBracket >= 0) {
            String before = line.substring(0, openBracket);
            String after = line.substring(cursorCol);
            String content = textToWrap != null ? textToWrap : "";
            boolean hasWrapText = textToWrap != null && !textToWrap.isEmpty();

            // Special handling for link tags
            if (selected.startsWith("link href=") || selected.startsWith("a href=")) {
                // The closing tag uses only the word before the space, so an option with
                // attributes still closes as </link> or </a>. Without wrapped text the placeholder
                // TEXT goes between the tags, and the caret offset of selected.length() + 2 lands
                // just after '>'.
                String tagName = selected.split(" ")[0];
                String linkContent = hasWrapText ? textToWrap : "TEXT";
                // Place cursor right after the opening tag
                setCursorLineText(before + "<" + selected + ">" + linkContent + "</" + tagName + ">" + after,
                        openBracket + selected.length() + 2);
            } else {
                // Place cursor inside the tags
                setCursorLineText(before + "<" + selected + ">" + content + "</" + selected + ">" + after,
                        openBracket + selected.length() + 2 + (hasWrapText ? content.length() : 0));
            }

            showAutocomplete = false;
            textToWrap = null;
            addRecentTag(selected);
            takeSnapshot();
        }
    }

    /**
     * Move-to-front list: an existing entry is removed before being inserted at index 0, so each
     * tag appears once, and the tail is trimmed back to MAX_RECENT_TAGS.
     */
    private void addRecentTag(String tag) {
        recentTags.remove(tag);  // Remove if exists
        recentTags.add(0, tag);  // Add to front

        // Keep only MAX_RECENT_TAGS
        while (recentTags.size() > MAX_RECENT_TAGS) {
            recentTags.remove(recentTags.size() - 1);
        }
    }

    /**
     * Re-indents every line by tag depth, two spaces per level, trimming the existing indentation
     * and keeping blank lines empty. A line starting with a closing tag is outdented by one before
     * it is printed. The level for the next line is then the level before that outdent, plus the
     * line's opening tags, minus its closing ones. Trace: "<gold>", "text", "</gold>" print at
     * depths 0, 1 and 0.
     */
    private void autoFormatDocument() {
        List<String> formattedLines = new ArrayList<>();
        int indentLevel = 0;
        String indent = "  "; // 2 spaces per level

        for (String line : lines) {
            String trimmed = line.trim();

            if (trimmed.isEmpty()) {
                formattedLines.add("");
                continue;
            }

            // Check for closing tags; the counts below start from the level before this
            // outdent, so a leading closing tag is not counted twice.
            int levelBefore = indentLevel;
            if (trimmed.startsWith("</")) {
                indentLevel = Math.max(0, indentLevel - 1);
            }

            // Add indented line
            StringBuilder indentedLine = new StringBuilder();
            for (int i = 0; i < indentLevel; i++) {
                indentedLine.append(indent);
            }
            indentedLine.append(trimmed);
            formattedLines.add(indentedLine.toString());

            // Count tag openings and closings to adjust the indent level
            int opens = countOccurrences(trimmed, "<") - countOccurrences(trimmed, "</");
            // Counts come from countOccurrences, where '<' skips hex and reset openings but "</"
            // counts every closing tag. So <#FF0000>x</#FF0000> gives opens 1 - 1 = 0 and closes 1
            // - 1 = 0 and leaves the level unchanged, and <b>x</b> gives opens 2 - 1 = 1 and
            // closes 1, also netting zero.
            int closes = countOccurrences(trimmed, "</") - countOccurrences(trimmed, "</#");

            // Clamped at 0, so surplus closing tags cannot produce a negative indent.
            indentLevel = Math.max(0, levelBefore + opens - closes);
        }

        // Replace lines
        lines.clear();
        lines.addAll(formattedLines);

        // The line count is unchanged, so the clamps only matter for the column, which may now lie
        // past the end of a trimmed line.
        cursorLine = Math.min(cursorLine, lines.size() - 1);
        cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
        takeSnapshot();
    }

    /**
     * Sums the non-overlapping matches of each pattern. For the single-character pattern '<', a
     * match that begins "<#" or "<reset>" is stepped over by one character and not counted.
     */
    private int countOccurrences(String text, String... patterns) {
        int count = 0;
        for (String pattern : patterns) {
            int index = 0;
            while ((index = text.indexOf(pattern, index)) != -1) {
                // Don't count hex color or reset tags when looking for <
                if (pattern.equals("<") && (text.indexOf("<#", index) == index ||
                        text.indexOf("<reset>", index) == index)) {
                    index++;
                    continue;
                }
                count++;
                index += pattern.length();
            }
        }
        return count;
    }

    /**
     * Case-sensitive search that starts one column past the caret and runs to the end, then wraps
     * to the top and stops before the caret's column on its own line. A match moves the caret to
     * its start and selects it, so pressing Find Next again moves on. Trace: with matches at (2,4)
     * and (5,0) and the caret at (2,4), the search starts at column 5 and finds (5,0).
     */
    private void findNext(String searchText) {
        if (searchText.isEmpty()) return;

        int startLine = cursorLine;
        int startCol = cursorCol + 1;

        // Search from current position to end
        for (int i = startLine; i < lines.size(); i++) {
            String line = lines.get(i);
            int col = (i == startLine) ? startCol : 0;
            int found = line.indexOf(searchText, col);

            if (found >= 0) {
                cursorLine = i;
                cursorCol = found;
                findResultLine = i;
                findResultCol = found;

                // Select the found text
                selStartLine = i;
                selStartCol = found;
                selEndLine = i;
                selEndCol = found + searchText.length();

                ensureCursorVisible();
                return;
            }
        }

        // Wrap around to beginning
        for (int i = 0; i <= startLine; i++) {
            String line = lines.get(i);
            int col = (i == startLine) ? 0 : 0;
            // On the caret's line, the wrapped pass only accepts matches that start before the
            // caret column; the first pass already covered the rest.
            int maxCol = (i == startLine) ? startCol - 1 : line.length();
            int found = line.indexOf(searchText, col);

            if (found >= 0 && found < maxCol) {
                cursorLine = i;
                cursorCol = found;
                findResultLine = i;
                findResultCol = found;

                selStartLine = i;
                selStartCol = found;
                selEndLine = i;
                selEndCol = found + searchText.length();

                ensureCursorVisible();
                return;
            }
        }
    }

    /**
     * Replaces the current selection with the replacement text, but only after a Find Next has set
     * findResultLine. That field is then reset, so each Replace needs a fresh Find Next. The caret
     * ends after the inserted text and the change is one undo step.
     */
    private void replaceSelection(String replacement) {
        if (!hasSelection() || findResultLine < 0) return;

        deleteSelection();
        String line = lines.get(cursorLine);
        String before = line.substring(0, Math.min(cursorCol, line.length()));
        String after = line.substring(Math.min(cursorCol, line.length()));
        lines.set(cursorLine, before + replacement + after);
        cursorCol += replacement.length();
        clearSelection();
        findResultLine = -1;
        takeSnapshot();
    }

    /**
     * Literal, case-sensitive replacement within each line using String.replace, so matches never
     * span a line break. count counts changed lines and is used to skip the snapshot when nothing
     * matched. The caret keeps its line, with its column clamped to the new length.
     */
    private void replaceAll(String searchText, String replacement) {
        if (searchText.isEmpty()) return;

        int count = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String newLine = line.replace(searchText, replacement);
            if (!newLine.equals(line)) {
                lines.set(i, newLine);
                count++;
            }
        }

        if (count > 0) {
            cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
            clearSelection();
            takeSnapshot();
        }
    }

    /**
     * Rewrites simple Markdown on each line into tags: headers at the start of the line, then
     * bold, italic, strikethrough and links anywhere, then a leading dash item. Bold runs before
     * italic so double asterisks are consumed first, and the italic pattern refuses an asterisk
     * that has another beside it. Trace: "- **a** and *b*" becomes "• <gray><bold>a</bold> and
     * <italic>b</italic></gray>".
     */
    private void convertMarkdownToTags() {
        List<String> convertedLines = new ArrayList<>();

        for (String line : lines) {
            String converted = line;

            // Headers: ## Text -> <gold><bold>Text</bold></gold>
            if (converted.startsWith("## ")) {
                // The header text is everything after the marker and its space.
                converted = "<gold><bold>" + converted.substring(3) + "</bold></gold>";
            } else if (converted.startsWith("# ")) {
                converted = "<yellow><bold>" + converted.substring(2) + "</bold></yellow>";
            }

            // Bold: **text** -> <bold>text</bold>
            converted = converted.replaceAll("\\*\\*(.+?)\\*\\*", "<bold>$1</bold>");

            // Italic: *text* -> <italic>text</italic>
            converted = converted.replaceAll("(?<!\\*)\\*([^*]+?)\\*(?!\\*)", "<italic>$1</italic>");

            // Strikethrough: ~~text~~ -> <strikethrough>text</strikethrough>
            converted = converted.replaceAll("~~(.+?)~~", "<strikethrough>$1</strikethrough>");

            // Links: [text](url) -> <link href="url">text</link>
            converted = converted.replaceAll("\\[(.+?)\\]\\((.+?)\\)", "<link href=\"$2\">$1</link>");

            // Lists: - item -> • <gray>item</gray>
            if (converted.trim().startsWith("- ")) {
                // List detection works on the trimmed line, so indented items lose their
                // indentation.
                converted = "• <gray>" + converted.trim().substring(2) + "</gray>";
            }

            convertedLines.add(converted);
        }

        lines.clear();
        lines.addAll(convertedLines);

        // The line count is unchanged; only the column can fall outside a shortened line.
        cursorLine = Math.min(cursorLine, lines.size() - 1);
        cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
        takeSnapshot();
    }

    /**
     * Moves the caret to the partner of the tag at or before the caret. Names must match exactly,
     * and nested tags of the same name are counted on a stack so inner pairs are skipped. The tag
     * text is used whole, so a tag with attributes only matches an identical tag text.
     */
    private void jumpToMatchingTag(boolean findOpening) {
        String currentLine = lines.get(cursorLine);
        // lastIndexOf from cursorCol finds the '<' at or before the caret; when there is none, the
        // first '<' after it is used.
        int tagStart = currentLine.lastIndexOf('<', cursorCol);

        if (tagStart == -1) {
            tagStart = currentLine.indexOf('<', cursorCol);
            if (tagStart == -1) return;
        }

        int tagEnd = currentLine.indexOf('>', tagStart);
        if (tagEnd == -1) return;

        // Trace: a caret inside "</b>" gives the tag "/b", a closing tag named b, so the search
        // runs backward.
        String tag = currentLine.substring(tagStart + 1, tagEnd);
        boolean isClosing = tag.startsWith("/");
        String tagName = isClosing ? tag.substring(1) : tag;

        // Tags without a matching pair
        if (tagName.equals("reset") || tagName.startsWith("#")) return;
        if (tagName.startsWith("link") || tagName.startsWith("a href")) return;

        // The direction depends on what the cursor is on, whichever key was pressed: from a
        // closing tag it searches back for the opening tag, from an opening tag forward for the
        // closing tag.
        boolean searchBackward = isClosing;

        if (searchBackward) {
            // Search backward for opening tag
            java.util.Stack<String> stack = new java.util.Stack<>();
            stack.push(tagName);

            // The backward scan starts just before this tag's '<'; when that is -1, the inner loop
            // is skipped and the scan moves to the previous line.
            int col = tagStart - 1;
            int line = cursorLine;

            while (line >= 0 && !stack.isEmpty()) {
                String searchLine = lines.get(line);

                // Walks right to left looking for '>', then uses lastIndexOf to find its '<'. The
                // tag name between them is compared, and the scan resumes left of that '<'.
                while (col >= 0) {
                    if (searchLine.charAt(col) == '>') {
                        int openPos = searchLine.lastIndexOf('<', col);
                        if (openPos >= 0) {
                            String foundTag = searchLine.substring(openPos + 1, col);
                            boolean foundIsClosing = foundTag.startsWith("/");
                            String foundName = foundIsClosing ? foundTag.substring(1) : foundTag;

                            // A same-named closing tag pushes and an opening one pops; the caret
                            // lands on the '<' of the opening tag that empties the stack. Trace:
                            // in "<b><b>x</b></b>" starting from the last tag, the inner </b>
                            // pushes and the inner <b> pops, so the outer <b> at column 0 is the
                            // match.
                            if (foundName.equals(tagName)) {
                                if (foundIsClosing) {
                                    stack.push(foundName);
                                } else {
                                    stack.pop();
                                    if (stack.isEmpty()) {
                                        cursorLine = line;
                                        cursorCol = openPos;
                                        ensureCursorVisible();
                                        return;
                                    }
                                }
                            }

                            col = openPos - 1;
                        } else {
                            col--;
                        }
                    } else {
                        col--;
                    }
                }

                line--;
                if (line >= 0) {
                    // An empty previous line gives -1 here, which skips it.
                    col = lines.get(line).length() - 1;
                }
            }
        } else {
            // Search forward for closing tag
            java.util.Stack<String> stack = new java.util.Stack<>();
            stack.push(tagName);

            // The forward scan starts after this tag's '>' and mirrors the backward one:
            // same-named opening tags push, closing ones pop, and the caret lands on the '<' of
            // the closing tag that empties the stack. If no partner is found, the caret does not
            // move.
            int col = tagEnd + 1;
            int line = cursorLine;

            while (line < lines.size() && !stack.isEmpty()) {
                String searchLine = lines.get(line);

                while (col < searchLine.length()) {
                    if (searchLine.charAt(col) == '<') {
                        int closePos = searchLine.indexOf('>', col);
                        if (closePos > col) {
                            String foundTag = searchLine.substring(col + 1, closePos);
                            boolean foundIsClosing = foundTag.startsWith("/");
                            String foundName = foundIsClosing ? foundTag.substring(1) : foundTag;

                            if (foundName.equals(tagName)) {
                                if (foundIsClosing) {
                                    stack.pop();
                                    if (stack.isEmpty()) {
                                        cursorLine = line;
                                        cursorCol = col;
                                        ensureCursorVisible();
                                        return;
                                    }
                                } else {
                                    stack.push(foundName);
                                }
                            }

                            col = closePos + 1;
                        } else {
                            col++;
                        }
                    } else {
                        col++;
                    }
                }

                line++;
                col = 0;
            }
        }
    }

    /**
     * Wraps the selection in an opening and closing tag, or inserts an empty pair when nothing is
     * selected, with the caret right after the opening tag in both cases. Trace for "bold" at
     * column 3: the caret goes to 3 + 4 + 2 = 9, the start of the wrapped text or the gap between
     * the tags. The tag is recorded as recent and the edit is one undo step.
     */
    private void wrapSelectionInTag(String tagName) {
        if (hasSelection()) {
            String selectedText = getSelectedText();
            deleteSelection();

            String line = lines.get(cursorLine);
            String before = line.substring(0, Math.min(cursorCol, line.length()));
            String after = line.substring(Math.min(cursorCol, line.length()));
            String wrapped = "<" + tagName + ">" + selectedText + "</" + tagName + ">";

            setCursorLineText(before + wrapped + after, before.length() + tagName.length() + 2);
        } else {
            String line = lines.get(cursorLine);
            String before = line.substring(0, Math.min(cursorCol, line.length()));
            String after = line.substring(Math.min(cursorCol, line.length()));
            String tags = "<" + tagName + "></" + tagName + ">";

            lines.set(cursorLine, before + tags + after);
            cursorCol += tagName.length() + 2;
        }

        addRecentTag(tagName);
        clearSelection();
        takeSnapshot();
    }

    /**
     * Replaces the caret's line with text that may contain newlines, inserting the extra lines
     * after it, then moves the caret to offset caret within that text. Trace: "ab\ncd" with caret
     * 4 has head "ab\nc", which holds one newline, so the caret moves down one line, to column 4 -
     * 2 - 1 = 1. Callers build text from the whole current line, so no line content is lost.
     */
    private void setCursorLineText(String text, int caret) {
        String[] parts = text.split("\n", -1);
        lines.set(cursorLine, parts[0]);
        for (int i = 1; i < parts.length; i++) {
            lines.add(cursorLine + i, parts[i]);
        }
        String head = text.substring(0, caret);
        // The line advance is the number of newlines in head, found by comparing its length with
        // and without them.
        cursorLine += head.length() - head.replace("\n", "").length();
        // The column is the length after the last newline; with none, lastIndexOf gives -1 and the
        // column equals head.length().
        cursorCol = head.length() - head.lastIndexOf('\n') - 1;
    }

    /**
     * Handles keys in priority order: the Find & Replace panel, the templates panel, the color
     * picker, the completion list, the shortcuts, then the editing and movement keys; anything
     * left goes to super. Each handler returns as soon as it acts, so a key claimed by an open
     * panel never reaches the document, while keys a panel does not claim fall through to the
     * editor.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // GLFW modifier bits; shift state tells apart shortcuts such as Ctrl+F and Ctrl+Shift+F.
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;

        // Find & Replace
        if (showFindReplace) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showFindReplace = false;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                findFieldFocused = !findFieldFocused;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (findFieldFocused && !findText.isEmpty()) {
                    findText = findText.substring(0, findText.length() - 1);
                } else if (!findFieldFocused && !replaceText.isEmpty()) {
                    replaceText = replaceText.substring(0, replaceText.length() - 1);
                }
                return true;
            }
            // Enter runs findNext from the caret. After a match the caret sits on it, so repeated
            // Enter walks through the matches. Only the main Enter key is handled here.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                findNext(findText);
                return true;
            }
        }

        // Templates panel
        if (showTemplates) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showTemplates = false;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                selectedTemplateIndex = Math.max(0, selectedTemplateIndex - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                selectedTemplateIndex = Math.min(TEMPLATES.length - 1, selectedTemplateIndex + 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                insertTemplate(selectedTemplateIndex);
                return true;
            }

            // Number keys for quick selection
            if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
                // Keys 1 to 9 map to indexes 0 to 8; with seven templates, keys 8 and 9 fall
                // through.
                int index = keyCode - GLFW.GLFW_KEY_1;
                if (index < TEMPLATES.length) {
                    insertTemplate(index);
                    return true;
                }
            }
        }

        // Color picker
        if (showColorPicker) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showColorPicker = false;
                return true;
            }
            // Enter inserts the HSV picker color rather than a preset; number keys insert presets
            // directly.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                insertCurrentPickerColor();
                return true;
            }
            if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
                int index = keyCode - GLFW.GLFW_KEY_1;
                if (index < COMMON_COLORS.length) {
                    insertHexColor(index);
                    return true;
                }
            } else if (keyCode == GLFW.GLFW_KEY_0) {
                int index = 9; // 0 key = 10th color (Purple)
                if (index < COMMON_COLORS.length) {
                    insertHexColor(index);
                    return true;
                }
            }
        }

        // Autocomplete
        if (showAutocomplete && !autocompleteOptions.isEmpty()) {
            // While the list is open, Up and Down move the highlight instead of the caret, clamped
            // to the ends of the list.
            if (keyCode == GLFW.GLFW_KEY_UP) {
                autocompleteSelectedIndex = Math.max(0, autocompleteSelectedIndex - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                autocompleteSelectedIndex = Math.min(autocompleteOptions.size() - 1, autocompleteSelectedIndex + 1);
                return true;
            }
            // Tab and Enter complete with the JSON or the tag routine depending on mode, so Enter
            // inserts the completion rather than a newline.
            if (keyCode == GLFW.GLFW_KEY_TAB || keyCode == GLFW.GLFW_KEY_ENTER) {
                if (mode == EditorMode.JSON) {
                    completeJsonAutocomplete();
                } else {
                    completeAutocomplete();
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showAutocomplete = false;
                textToWrap = null;
                return true;
            }
        }

        // Formatting
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_B) {
            wrapSelectionInTag("bold");
            return true;
        }
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_I) {
            wrapSelectionInTag("italic");
            return true;
        }
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_U) {
            wrapSelectionInTag("underline");
            return true;
        }
        // Ctrl+Shift+F and Ctrl+Shift+M act per mode: JSON pretty-print and minify, or tag
        // re-indenting and Markdown conversion.
        if (ctrl && shift && keyCode == GLFW.GLFW_KEY_F) {
            if (mode == EditorMode.JSON) {
                formatJson();
            } else {
                autoFormatDocument();
            }
            return true;
        }
        if (ctrl && shift && keyCode == GLFW.GLFW_KEY_M) {
            if (mode == EditorMode.JSON) {
                minifyJson();
            } else {
                convertMarkdownToTags();
            }
            return true;
        }

        // Ctrl+Shift+V - Validate JSON
        if (mode == EditorMode.JSON && ctrl && shift && keyCode == GLFW.GLFW_KEY_V) {
            // Checked before the Ctrl+V paste branch, so in JSON mode Ctrl+Shift+V validates; in
            // other modes it reaches the paste branch, which ignores shift.
            validateJson();
            return true;
        }

        // Navigation
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_F) {
            // Ctrl+F toggles the panel while Ctrl+H only opens it. Both focus the find field and
            // copy any selection into it.
            showFindReplace = !showFindReplace;
            if (showFindReplace) {
                findFieldFocused = true;
                if (hasSelection()) {
                    findText = getSelectedText();
                }
            }
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_H) {
            showFindReplace = true;
            findFieldFocused = true;
            if (hasSelection()) {
                findText = getSelectedText();
            }
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) {
            jumpToMatchingTag(true);
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            jumpToMatchingTag(false);
            return true;
        }

        // Select all
        if (ctrl && keyCode == GLFW.GLFW_KEY_A) {
            selectAll();
            return true;
        }

        // Copy/Cut/Paste
        if (ctrl && keyCode == GLFW.GLFW_KEY_C) {
            // Copy passes the ordered selection text to field_22787.field_1774.method_1455 and
            // leaves the document unchanged.
            if (hasSelection()) {
                field_22787.field_1774.method_1455(getSelectedText());
            }
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_X) {
            if (hasSelection()) {
                field_22787.field_1774.method_1455(getSelectedText());
                // Cut removes the selection after copying it, as one undo step.
                deleteSelection();
                takeSnapshot();
            }
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_V) {
            // Clipboard text from field_22787.field_1774.method_1460 is checked for null and
            // emptiness before use.
            String clipboard = field_22787.field_1774.method_1460();
            if (clipboard != null && !clipboard.isEmpty()) {
                // The selection removal and the paste are recorded together, since no snapshot is
                // taken between them.
                if (hasSelection()) {
                    deleteSelection();
                }

                // Convert formatting codes to tags
                clipboard = convertFormattingCodes(clipboard);

                // By now formatting codes have been rewritten as tags; the text is split on
                // newlines and inserted with the same first/middle/last splice as insertTemplate.
                String[] pasteLines = clipboard.split("\n", -1);
                String currentLine = lines.get(cursorLine);
                String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
                String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));

                if (pasteLines.length == 1) {
                    lines.set(cursorLine, before + pasteLines[0] + after);
                    cursorCol += pasteLines[0].length();
                } else {
                    lines.set(cursorLine, before + pasteLines[0]);
                    for (int i = 1; i < pasteLines.length - 1; i++) {
                        lines.add(cursorLine + i, pasteLines[i]);
                    }
                    lines.add(cursorLine + pasteLines.length - 1, pasteLines[pasteLines.length - 1] + after);
                    cursorLine += pasteLines.length - 1;
                    cursorCol = pasteLines[pasteLines.length - 1].length();
                }
                takeSnapshot();
                ensureCursorVisible();
            }
            return true;
        }

        // Undo/Redo
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_Z) {
            // Ctrl+Z requires shift to be up, so Ctrl+Shift+Z reaches the redo check below.
            undo();
            return true;
        }
        if (ctrl && (keyCode == GLFW.GLFW_KEY_Y || (shift && keyCode == GLFW.GLFW_KEY_Z))) {
            redo();
            return true;
        }

        // Navigation keys
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter splits the caret's line, removing any selection first.
            if (hasSelection()) {
                deleteSelection();
            }

            // At MAX_LINES the split is refused with false, after any selection has already been
            // deleted without a snapshot.
            if (lines.size() >= MAX_LINES) return false;
            String line = lines.get(cursorLine);
            String before = line.substring(0, Math.min(cursorCol, line.length()));
            String after = line.substring(Math.min(cursorCol, line.length()));

            // Text after the caret moves to a new line below, and the caret goes to its start.
            lines.set(cursorLine, before);
            lines.add(cursorLine + 1, after);
            cursorLine++;
            cursorCol = 0;
            clearSelection();
            showAutocomplete = false;
            textToWrap = null;
            takeSnapshot();
            ensureCursorVisible();
            return true;
        }

        // Backspace removes the selection or the character before the caret; at column 0 it joins
        // this line onto the previous one, with the caret at the old end of that line.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (hasSelection()) {
                deleteSelection();
                takeSnapshot();
            } else if (cursorCol > 0) {
                String line = lines.get(cursorLine);
                String before = line.substring(0, cursorCol - 1);
                String after = line.substring(Math.min(cursorCol, line.length()));
                lines.set(cursorLine, before + after);
                cursorCol--;

                // Deleting inside an open tag prefix refreshes the completion list, which closes
                // when nothing matches.
                if (showAutocomplete) {
                    updateAutocompletePrefix();
                    if (autocompleteOptions.isEmpty()) {
                        showAutocomplete = false;
                        textToWrap = null;
                    }
                }

                takeSnapshot();
            } else if (cursorLine > 0) {
                // Merge case: the line is removed first, then its text is appended to the previous
                // line.
                String currentLine = lines.get(cursorLine);
                lines.remove(cursorLine);
                cursorLine--;
                String prevLine = lines.get(cursorLine);
                cursorCol = prevLine.length();
                lines.set(cursorLine, prevLine + currentLine);

                showAutocomplete = false;
                textToWrap = null;
                takeSnapshot();
                ensureCursorVisible();
            }
            return true;
        }

        // Delete mirrors Backspace forward: it removes the character at the caret, or at the end
        // of a line pulls the next line up, and the caret does not move.
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (hasSelection()) {
                deleteSelection();
                takeSnapshot();
            } else {
                String line = lines.get(cursorLine);
                if (cursorCol < line.length()) {
                    String before = line.substring(0, cursorCol);
                    String after = line.substring(Math.min(cursorCol + 1, line.length()));
                    lines.set(cursorLine, before + after);

                    if (showAutocomplete) {
                        updateAutocompletePrefix();
                        if (autocompleteOptions.isEmpty()) {
                            showAutocomplete = false;
                            textToWrap = null;
                        }
                    }

                    takeSnapshot();
                } else if (cursorLine < lines.size() - 1) {
                    String nextLine = lines.get(cursorLine + 1);
                    lines.remove(cursorLine + 1);
                    lines.set(cursorLine, line + nextLine);
                    showAutocomplete = false;
                    textToWrap = null;
                    takeSnapshot();
                }
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_UP) {
            // Shift-movement sets the anchor only when no selection exists, so repeated shift
            // presses extend a single selection.
            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }

            if (cursorLine > 0) {
                cursorLine--;
                // The column is clamped to the target line and not remembered. Moving from column
                // 30 through a 5-character line to a long line ends at column 5.
                cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
                ensureCursorVisible();
            }

            // Plain movement drops the selection without collapsing the caret to either end of it.
            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }

            if (cursorLine < lines.size() - 1) {
                cursorLine++;
                cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
                ensureCursorVisible();
            }

            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            // Left and Right close the completion list unless it currently has options; when it
            // has, the caret moves within the tag and the prefix is recomputed.
            if (!showAutocomplete || autocompleteOptions.isEmpty()) {
                showAutocomplete = false;
                textToWrap = null;
            }

            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }

            if (cursorCol > 0) {
                cursorCol--;
                if (showAutocomplete) {
                    updateAutocompletePrefix();
                    if (autocompleteOptions.isEmpty()) {
                        showAutocomplete = false;
                        textToWrap = null;
                    }
                }
            } else if (cursorLine > 0) {
                // Moving past the start of a line goes to the end of the previous line and always
                // closes the list.
                cursorLine--;
                cursorCol = lines.get(cursorLine).length();
                showAutocomplete = false;
                textToWrap = null;
                ensureCursorVisible();
            }

            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (!showAutocomplete || autocompleteOptions.isEmpty()) {
                showAutocomplete = false;
                textToWrap = null;
            }

            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }

            String line = lines.get(cursorLine);
            if (cursorCol < line.length()) {
                cursorCol++;
                if (showAutocomplete) {
                    updateAutocompletePrefix();
                    if (autocompleteOptions.isEmpty()) {
                        showAutocomplete = false;
                        textToWrap = null;
                    }
                }
            } else if (cursorLine < lines.size() - 1) {
                cursorLine++;
                cursorCol = 0;
                showAutocomplete = false;
                textToWrap = null;
                ensureCursorVisible();
            }

            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_HOME) {
            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }
            cursorCol = 0;
            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_END) {
            if (shift && !hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }
            // End goes to the line length; Home and End act on logical lines, not wrapped rows.
            cursorCol = lines.get(cursorLine).length();
            if (shift) {
                selEndLine = cursorLine;
                selEndCol = cursorCol;
            } else {
                clearSelection();
            }
            return true;
        }

        // Page Up - jump up 20 lines
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            // Page keys move 20 logical lines whatever the box height, and always drop the
            // selection.
            int jump = Math.max(1, 20); // Jump 20 lines
            cursorLine = Math.max(0, cursorLine - jump);
            cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
            clearSelection();
            ensureCursorVisible();
            return true;
        }

        // Page Down - jump down 20 lines
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            int jump = Math.max(1, 20); // Jump 20 lines
            cursorLine = Math.min(lines.size() - 1, cursorLine + jump);
            cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
            clearSelection();
            ensureCursorVisible();
            return true;
        }

        // Tab inserts spaces, or triggers autocomplete in JSON mode
        if (keyCode == GLFW.GLFW_KEY_TAB && !showFindReplace && !showTemplates && !showColorPicker) {
            // Tab is handled here only with no panel open. In JSON mode it opens completion for
            // the word after the last quote; otherwise it inserts two spaces, the same indent unit
            // autoFormatDocument uses.
            if (mode == EditorMode.JSON) {
                triggerJsonAutocomplete();
                return true;
            } else {
                insertTextAtCursor("  ");
                return true;
            }
        }

        // Unclaimed keys, including Escape with no panel open, go to super.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Handles mouse presses. super gets the first chance, so the bottom buttons take precedence
     * over everything here. Then come the Find & Replace panel, the color picker, and finally the
     * text box, which sets the caret from the clicked row and x position and starts a drag.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;

        // Find/Replace panel
        if (showFindReplace) {
            int panelW = 300;
            int panelH = 110;
            int panelX = this.field_22789 / 2 - panelW / 2;
            int panelY = this.field_22790 / 2 - panelH / 2 - 50;
            int fieldX = panelX + 8;
            int fieldW = panelW - 100;
            // 36 pixels below the panel top, matching the layout in renderFindReplace.
            int findFieldY = panelY + 36;
            int replaceFieldY = panelY + 72;

            // Find field
            if (mouseX >= fieldX && mouseX <= fieldX + fieldW && mouseY >= findFieldY && mouseY <= findFieldY + 14) {
                findFieldFocused = true;
                return true;
            }

            // Replace field
            if (mouseX >= fieldX && mouseX <= fieldX + fieldW && mouseY >= replaceFieldY && mouseY <= replaceFieldY + 14) {
                findFieldFocused = false;
                return true;
            }

            // Find Next button
            int findBtnX = fieldX + fieldW + 4;
            if (mouseX >= findBtnX && mouseX <= findBtnX + 90 && mouseY >= findFieldY && mouseY <= findFieldY + 14) {
                // With empty search text, Find Next, Replace and All do nothing but still consume
                // the click.
                if (!findText.isEmpty()) {
                    findNext(findText);
                }
                return true;
            }

            // Replace button
            int replaceBtnX = fieldX + fieldW + 4;
            if (mouseX >= replaceBtnX && mouseX <= replaceBtnX + 40 && mouseY >= replaceFieldY && mouseY <= replaceFieldY + 14) {
                if (!findText.isEmpty()) {
                    replaceSelection(replaceText);
                }
                return true;
            }

            // Replace All button
            int replaceAllBtnX = replaceBtnX + 44;
            if (mouseX >= replaceAllBtnX && mouseX <= replaceAllBtnX + 46 && mouseY >= replaceFieldY && mouseY <= replaceFieldY + 14) {
                if (!findText.isEmpty()) {
                    replaceAll(findText, replaceText);
                    // All closes the panel after replacing.
                    showFindReplace = false;
                }
                return true;
            }

            // Consume clicks outside the panel
            if (mouseX < panelX || mouseX > panelX + panelW || mouseY < panelY || mouseY > panelY + panelH) {
                // Clicks outside the panel are consumed, so they do not move the caret while the
                // panel is open.
                return true;
            }
        }

        // Color picker panel
        if (showColorPicker && button == 0) {
            // Only button 0 is handled. Hit tests use the geometry stored by the last
            // renderColorPicker with half-open ranges, and a press here starts a drag that
            // method_25403 continues.
            if (mouseX >= pickerSVX && mouseX < pickerSVX + pickerSVSize && mouseY >= pickerSVY && mouseY < pickerSVY + pickerSVSize) {
                dragPickerSV = true;
                updatePickerSV(mouseX, mouseY);
                return true;
            }

            if (mouseX >= pickerHueX && mouseX < pickerHueX + pickerHueW && mouseY >= pickerHueY && mouseY < pickerHueY + pickerHueH) {
                dragPickerHue = true;
                updatePickerHue(mouseY);
                return true;
            }

            // Check preset colors
            int panelW = 460;
            int panelH = 340;
            int panelX = this.field_22789 / 2 - panelW / 2;
            int panelY = this.field_22790 / 2 - panelH / 2;
            int x = panelX + 8;
            // Same swatch origin as renderColorPicker: the bottom of the square plus a 12-pixel
            // gap and a 12-pixel label.
            int y = pickerSVY + pickerSVSize + 24;
            int swatchSize = 24;

            for (int i = 0; i < Math.min(16, COMMON_COLORS.length); i++) {
                int sx = x + 4 + (i % 8) * (swatchSize + 4);
                int sy = y + (i / 8) * (swatchSize + 4);

                // A preset click converts the color to HSV and loads it into the picker without
                // inserting it; Enter then inserts it. Trace: Orange 0xFFAA00 gives hue about
                // 0.111 (40 degrees), saturation 1 and value 1.
                if (mouseX >= sx && mouseX < sx + swatchSize && mouseY >= sy && mouseY < sy + swatchSize) {
                    int color = COMMON_COLORS[i].color;
                    int red = (color >> 16) & 0xFF;
                    int green = (color >> 8) & 0xFF;
                    int blue = color & 0xFF;
                    float[] hsv = rgbToHsv(red, green, blue);
                    pickerHue = hsv[0];
                    pickerSat = hsv[1];
                    pickerVal = hsv[2];
                    return true;
                }
            }
        }

        // Text area
        int textX = 20;
        int textY = 44;
        int textW = showLivePreview ? (this.field_22789 / 2 - 30) : (this.field_22789 - 40);
        int textH = this.field_22790 - 88;

        // The gutter's 30 pixels are excluded, so a click on a line number does not move the
        // caret.
        if (mouseX >= textX + 30 && mouseX <= textX + textW && mouseY >= textY && mouseY < textY + textH) {
            int lineHeight = 10;
            // The row comes from y: subtract the top and the 4-pixel offset, divide by 10, add
            // scroll. Trace: y 75 with the top at 44 gives (75 - 48) / 10 = 2, so row scroll + 2;
            // y 46 gives -2 / 10, which Java truncates to 0.
            int clickedVisualLine = scroll + ((int) mouseY - textY - 4) / lineHeight;

            // Get wrapped lines and find which segment was clicked
            java.util.List<WrappedLine> wrappedLines = getWrappedLines(textW);
            if (clickedVisualLine >= 0 && clickedVisualLine < wrappedLines.size()) {
                WrappedLine wrapped = wrappedLines.get(clickedVisualLine);
                int logicalLine = wrapped.logicalLine;

                // Calculate column position within this visual segment
                String segmentText = wrapped.text;
                int clickedCol = wrapped.startCol;

                // Finds the first prefix whose right edge lies past the pointer and steps back
                // one, putting the caret before the character under the pointer. Trace with
                // 6-pixel characters starting at x 50: x 58 fails at prefixes 0 and 1 (edges 50
                // and 56) and succeeds at 2 (edge 62), giving column 1. A click past the end of
                // the row gives its full length.
                for (int i = 0; i <= segmentText.length(); i++) {
                    int charX = textX + 30 + this.field_22793.method_1727(segmentText.substring(0, i));
                    if (mouseX < charX) {
                        clickedCol += Math.max(0, i - 1);
                        break;
                    }
                    if (i == segmentText.length()) {
                        clickedCol += i;
                    }
                }

                // Clamp to actual line length
                clickedCol = Math.min(clickedCol, lines.get(logicalLine).length());
                cursorLine = logicalLine;
                cursorCol = clickedCol;
                // The drag starts with no selection; method_25403 sets the anchor from this caret
                // on the first movement.
                isDragging = true;
                clearSelection();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Release ends text drags and picker drags alike.
        isDragging = false;
        dragPickerSV = false;
        dragPickerHue = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Picker drags are checked first, so a drag begun on the square keeps adjusting the color
        // even over the text box.
        if (dragPickerSV) {
            updatePickerSV(mouseX, mouseY);
            return true;
        }

        if (dragPickerHue) {
            updatePickerHue(mouseY);
            return true;
        }

        if (isDragging) {
            int textX = 20;
            int textY = 44;
            int textW = showLivePreview ? (this.field_22789 / 2 - 30) : (this.field_22789 - 40);
            int textH = this.field_22790 - 88;

            // The anchor is taken from the caret set by the press, on the first drag event only.
            if (!hasSelection()) {
                selStartLine = cursorLine;
                selStartCol = cursorCol;
            }

            int lineHeight = 10;
            int clickedVisualLine = scroll + ((int) mouseY - textY - 4) / lineHeight;

            java.util.List<WrappedLine> wrappedLines = getWrappedLines(textW);
            // The row is clamped into the document's wrapped rows, so a pointer outside the box
            // still maps to a row, and ensureCursorVisible then scrolls the view toward the caret.
            clickedVisualLine = Math.max(0, Math.min(wrappedLines.size() - 1, clickedVisualLine));

            WrappedLine wrapped = wrappedLines.get(clickedVisualLine);
            int logicalLine = wrapped.logicalLine;

            String segmentText = wrapped.text;
            int clickedCol = wrapped.startCol;

            for (int i = 0; i <= segmentText.length(); i++) {
                int charX = textX + 30 + this.field_22793.method_1727(segmentText.substring(0, i));
                if (mouseX < charX) {
                    clickedCol += Math.max(0, i - 1);
                    break;
                }
                if (i == segmentText.length()) {
                    clickedCol += i;
                }
            }

            clickedCol = Math.min(clickedCol, lines.get(logicalLine).length());
            cursorLine = logicalLine;
            cursorCol = clickedCol;
            selEndLine = cursorLine;
            selEndCol = cursorCol;
            ensureCursorVisible();
            return true;
        }

        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Over the help panel, each wheel event moves it by delta × 20 pixels, between 0 and 600 minus
     * the panel height; on a 480-pixel-high screen the panel is 400 high and the limit is 200.
     * Anywhere else the text box scrolls one row per event, whatever the delta size, bounded by
     * lines.size() - 10.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Tag library scrolling
        if (showTagLibrary) {
            int panelW = 380;
            int panelX = this.field_22789 - panelW - 10;
            int panelY = 40;
            int panelH = this.field_22790 - 80;

            if (mouseX >= panelX && mouseX <= panelX + panelW &&
                    mouseY >= panelY && mouseY <= panelY + panelH) {
                int maxScroll = Math.max(0, 600 - panelH); // Approximate content height
                tagLibraryScroll = (int) Math.max(0, Math.min(maxScroll, tagLibraryScroll - delta * 20));
                return true;
            }
        }

        // Text area scrolling
        scroll = (int) Math.max(0, Math.min(Math.max(0, lines.size() - 10), scroll - Math.signum(delta)));
        return true;
    }

    // Helper class for text wrapping
    private static class WrappedLine {
        /**
         * One visual row: startCol is inclusive and endCol exclusive in the logical line, and an
         * empty line is a single row with both set to 0.
         */
        int logicalLine;     // Which logical line this belongs to
        String text;         // The wrapped text segment
        int startCol;        // Starting column in the logical line
        int endCol;          // Ending column in the logical line

        WrappedLine(int logicalLine, String text, int startCol, int endCol) {
            this.logicalLine = logicalLine;
            this.text = text;
            this.startCol = startCol;
            this.endCol = endCol;
        }
    }

    // Compute wrapped lines for the given width
    private java.util.List<WrappedLine> getWrappedLines(int maxWidth) {
        // Splits each logical line into rows that fit maxWidth less the 30-pixel gutter.
        // method_1728 only decides whether a line needs splitting; the break points come from a
        // greedy pass that adds method_1727 character widths until the next one would overflow, so
        // rows can break mid-word. Trace: with 6-pixel characters and 100 pixels available, a
        // 40-character line splits into [0,16), [16,32) and [32,40).
        java.util.List<WrappedLine> wrapped = new ArrayList<>();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);

            if (line.isEmpty()) {
                wrapped.add(new WrappedLine(i, "", 0, 0));
                continue;
            }

            // Account for line number and padding
            int availableWidth = maxWidth - 30;

            // Word wrap only tells whether the line needs wrapping; break points are measured below
            java.util.List<class_5481> segments = this.field_22793.method_1728(class_2561.method_43470(line), availableWidth);

            if (segments.isEmpty()) {
                wrapped.add(new WrappedLine(i, line, 0, line.length()));
                continue;
            }

            // If only one segment, it fits on one line
            if (segments.size() == 1) {
                wrapped.add(new WrappedLine(i, line, 0, line.length()));
            } else {
                // Multiple segments - need to find actual break points
                int currentStartCol = 0;

                while (currentStartCol < line.length()) {
                    // Find where this segment ends in the original line by measuring
                    int endCol = currentStartCol;
                    int currentWidth = 0;

                    // Keep adding characters until we'd exceed available width
                    for (int j = currentStartCol; j < line.length(); j++) {
                        char c = line.charAt(j);
                        int charWidth = this.field_22793.method_1727(String.valueOf(c));

                        // j > currentStartCol keeps at least one character per row, even when a
                        // single character is wider than the whole row.
                        if (currentWidth + charWidth > availableWidth && j > currentStartCol) {
                            // Would exceed width, break here
                            break;
                        }

                        currentWidth += charWidth;
                        endCol = j + 1;
                    }

                    // Ensure we make progress (at least one character)
                    if (endCol == currentStartCol && currentStartCol < line.length()) {
                        endCol = Math.min(currentStartCol + 1, line.length());
                    }

                    String segment = line.substring(currentStartCol, endCol);
                    wrapped.add(new WrappedLine(i, segment, currentStartCol, endCol));
                    currentStartCol = endCol;
                }
            }
        }

        return wrapped;
    }

    /**
     * Find which visual (wrapped) line the cursor is currently on
     */
    private int findVisualLineForCursor(int logicalLine, int col) {
        // Returns the index of the row holding the caret. endCol is matched inclusively, so a
        // caret exactly at a break is placed on the upper row. Falls back to the line's first row,
        // then to 0, and re-wraps the document with the same width rule as render.
        int textW = showLivePreview ? (this.field_22789 / 2 - 30) : (this.field_22789 - 40);
        java.util.List<WrappedLine> wrappedLines = getWrappedLines(textW);

        for (int i = 0; i < wrappedLines.size(); i++) {
            WrappedLine wrapped = wrappedLines.get(i);
            if (wrapped.logicalLine == logicalLine &&
                    col >= wrapped.startCol && col <= wrapped.endCol) {
                return i;
            }
        }

        // If not found, try to find first visual line of this logical line
        for (int i = 0; i < wrappedLines.size(); i++) {
            if (wrappedLines.get(i).logicalLine == logicalLine) {
                return i;
            }
        }

        return 0;
    }

    private void ensureCursorVisible() {
        int lineHeight = 10;
        int textH = this.field_22790 - 88;
        // Visible row count, computed as in render: box height over 10.
        int maxVisibleLines = textH / lineHeight;

        // Find which visual line the cursor is on
        int visualLine = findVisualLineForCursor(cursorLine, cursorCol);

        // Scroll moves only as far as needed: a caret above the view becomes the top row and one
        // below it becomes the bottom row. Trace: 39 visible rows, scroll 0, caret on row 45 gives
        // scroll 45 - 39 + 1 = 7.
        if (visualLine < scroll) {
            scroll = visualLine;
        } else if (visualLine >= scroll + maxVisibleLines) {
            scroll = visualLine - maxVisibleLines + 1;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // === TEXT FORMATTING CODE CONVERSION ===

    /**
     * Convert Minecraft formatting codes (§ or &) to XML-style tags
     * Examples:
     * §cText§r -> <red>Text</red>
     * &lBold Text&r -> <bold>Bold Text</bold>
     * §c§lBold Red§r -> <red><bold>Bold Red</bold></red>
     */
    private static String convertFormattingCodes(String text) {
        // Turns '§' or '&' formatting codes into tags, keeping a stack of open tags so the output
        // is properly nested. A color code closes everything open, opens the new color and reopens
        // the formatting tags that were open; formatting codes nest; reset closes everything;
        // leftover tags are closed at the end. Trace: "&c&lA&9B" gives
        // <red><bold>A</bold></red><blue><bold>B</bold></blue>.
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Convert both § and & to a common format for processing
        text = text.replace('§', '&');

        // From here on every '§' has become '&', including in pairs that are not valid codes,
        // which therefore stay in the output as '&' plus the character.
        StringBuilder result = new StringBuilder();
        java.util.Stack<String> openTags = new java.util.Stack<>();

        for (int i = 0; i < text.length(); i++) {
            // The index bound leaves a '&' in the last position as plain text, since no code
            // follows it.
            if (i < text.length() - 1 && text.charAt(i) == '&') {
                // Codes are matched case-insensitively, so &C and &c both give red.
                char code = Character.toLowerCase(text.charAt(i + 1));
                String tag = getTagForCode(code);

                if (tag != null) {
                    if (tag.equals("reset")) {
                        // Close all open tags
                        while (!openTags.isEmpty()) {
                            String closeTag = openTags.pop();
                            result.append("</").append(closeTag).append(">");
                        }
                    } else if (isColorCode(code)) {
                        // Colors replace the previous color
                        // First, temporarily store formatting tags
                        java.util.Stack<String> formatTags = new java.util.Stack<>();
                        // Unwinds the whole stack: formatting tags are closed and saved, colors
                        // are closed and dropped. Since formatTags is itself a stack, popping it
                        // reopens the tags in their original order, so with red, bold and italic
                        // open, bold and then italic are reopened after the new color.
                        while (!openTags.isEmpty()) {
                            String prevTag = openTags.peek();
                            if (isFormattingTag(prevTag)) {
                                result.append("</").append(prevTag).append(">");
                                formatTags.push(openTags.pop());
                            } else {
                                // Found a color, close it
                                String closeTag = openTags.pop();
                                result.append("</").append(closeTag).append(">");
                            }
                        }

                        // Add new color
                        result.append("<").append(tag).append(">");
                        openTags.push(tag);

                        // Restore formatting tags
                        while (!formatTags.isEmpty()) {
                            String fmt = formatTags.pop();
                            result.append("<").append(fmt).append(">");
                            openTags.push(fmt);
                        }
                    } else {
                        // Formatting and other tags can be nested
                        result.append("<").append(tag).append(">");
                        openTags.push(tag);
                    }
                    i++; // Skip the code character
                    continue;
                }
            }
            // Characters that are not part of a recognised code are copied unchanged.
            result.append(text.charAt(i));
        }

        // Close any remaining open tags
        while (!openTags.isEmpty()) {
            String closeTag = openTags.pop();
            result.append("</").append(closeTag).append(">");
        }

        return result.toString();
    }

    /**
     * Get XML tag name for Minecraft formatting code
     */
    private static String getTagForCode(char code) {
        // Maps a lower-cased code character to its tag name; any other character gives null, and
        // the pair is then kept as text.
        switch (code) {
            case '0': return "black";
            case '1': return "dark_blue";
            case '2': return "dark_green";
            case '3': return "dark_aqua";
            case '4': return "dark_red";
            case '5': return "dark_purple";
            case '6': return "gold";
            case '7': return "gray";
            case '8': return "dark_gray";
            case '9': return "blue";
            case 'a': return "green";
            case 'b': return "aqua";
            case 'c': return "red";
            case 'd': return "light_purple";
            case 'e': return "yellow";
            case 'f': return "white";
            case 'k': return "obfuscated";
            case 'l': return "bold";
            case 'm': return "strikethrough";
            case 'n': return "underline";
            case 'o': return "italic";
            case 'r': return "reset";
            default: return null;
        }
    }

    /**
     * Check if code is a color code
     */
    private static boolean isColorCode(char code) {
        // Expects the lower-cased code, as convertFormattingCodes passes it.
        return "0123456789abcdef".indexOf(code) >= 0;
    }

    /**
     * Check if tag is a formatting tag (not a color)
     */
    private static boolean isFormattingTag(String tag) {
        // Anything else on the open-tag stack is treated as a color; reset never reaches the
        // stack.
        return tag.equals("bold") || tag.equals("italic") || tag.equals("underline")
                || tag.equals("strikethrough") || tag.equals("obfuscated");
    }

    /**
     * Maps the pointer into the square, clamped to its edges: saturation from x, and value
     * inverted from y. Trace with the square at x 100 and size 180: x 190 gives saturation 0.5,
     * and a pointer left of the square gives 0.
     */
    private void updatePickerSV(double mx, double my) {
        pickerSat = (float) Math.max(0, Math.min(1, (mx - pickerSVX) / pickerSVSize));
        pickerVal = 1f - (float) Math.max(0, Math.min(1, (my - pickerSVY) / pickerSVSize));
    }

    /**
     * Hue from y within the strip, clamped to 0..1, with the top at 0.
     */
    private void updatePickerHue(double my) {
        pickerHue = (float) Math.max(0, Math.min(1, (my - pickerHueY) / pickerHueH));
    }

    /**
     * Inverse of hsvToRgb, taking 0..255 inputs and returning values in 0..1. Grays (max equal to
     * min) get hue 0 and black gets saturation 0, so neither divides by zero.
     */
    private static float[] rgbToHsv(int r, int g, int b) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf)), min = Math.min(rf, Math.min(gf, bf));
        float h, s, v = max;
        float d = max - min;
        s = max == 0 ? 0 : d / max;
        if (max == min) h = 0;
        else {
            // Adding 6 when green is below blue lifts the red-sector hue out of the negative range
            // before the division by 6. For (255, 0, 128): (0 - 0.502) / 1 + 6 = 5.498, so the hue
            // is about 0.916.
            if (max == rf) h = (gf - bf) / d + (gf < bf ? 6 : 0);
            else if (max == gf) h = (bf - rf) / d + 2;
            else h = (rf - gf) / d + 4;
            h /= 6;
        }
        return new float[]{h, s, v};
    }

    // === JSON-SPECIFIC FUNCTIONS ===

    private void validateJson() {
        // Fills jsonErrors with at most one message. First a scan counts braces and brackets
        // outside strings, then a whitespace-stripped search looks for trailing commas, then a
        // Gson parse runs, and its failure message is mapped to friendlier text; each check
        // returns on its first problem. On success jsonErrors stays empty, and a confirmation text
        // is passed to field_22787.field_1705.method_1758, but only when field_22787.field_1755 is
        // this screen.
        jsonErrors.clear();
        String content = String.join("\n", lines);

        // Blank content is reported without parsing.
        if (content.trim().isEmpty()) {
            jsonErrors.add("JSON content is empty");
            return;
        }

        // First, do manual checks for common errors to give better feedback
        int openBraces = 0;
        int openBrackets = 0;
        int lineNum = 1;
        boolean inString = false;
        char prevChar = ' ';

        // Braces and brackets are counted separately and not matched against each other, so "{]"
        // is reported only as an unexpected ']'.
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);

            // A quote toggles the in-string state unless the previous character is a backslash, so
            // brackets inside string values are not counted.
            if (c == '"' && prevChar != '\\') {
                inString = !inString;
            }

            if (!inString) {
                if (c == '{') openBraces++;
                else if (c == '}') {
                    openBraces--;
                    if (openBraces < 0) {
                        jsonErrors.add(String.format("§cLine %d: Unexpected closing brace '}'", lineNum));
                        return;
                    }
                } else if (c == '[') openBrackets++;
                else if (c == ']') {
                    openBrackets--;
                    if (openBrackets < 0) {
                        jsonErrors.add(String.format("§cLine %d: Unexpected closing bracket ']'", lineNum));
                        return;
                    }
                }
            }

            // lineNum advances on every newline, inside strings or not, so reported line numbers
            // match the editor's.
            if (c == '\n') lineNum++;
            prevChar = c;
        }

        // Missing closers are reported only after the whole text has been scanned, braces before
        // brackets.
        if (openBraces > 0) {
            jsonErrors.add(String.format("§cMissing %d closing brace%s '}'", openBraces, openBraces > 1 ? "s" : ""));
            return;
        }
        if (openBrackets > 0) {
            jsonErrors.add(String.format("§cMissing %d closing bracket%s ']'", openBrackets, openBrackets > 1 ? "s" : ""));
            return;
        }

        // Check for trailing commas before } or ]
        String trimmed = content.replaceAll("\\s+", "");
        // Whitespace is removed everywhere first, so a comma and a closer on separate lines are
        // caught; the search also looks inside string values.
        if (trimmed.contains(",}") || trimmed.contains(",]")) {
            jsonErrors.add("§cTrailing comma detected (remove comma before } or ])");
            return;
        }

        // Now try actual JSON parsing
        try {
            // Any remaining syntax problem is left to Gson, and the JsonSyntaxException message is
            // matched by substring below.
            JsonParser.parseString(content);
            // Success!
            if (field_22787 != null && field_22787.field_1755 == this) {
                field_22787.field_1705.method_1758(class_2561.method_43470("§aJSON is valid!"), false);
            }
        } catch (JsonSyntaxException e) {
            // Parse error message for better feedback
            String msg = e.getMessage();

            if (msg.contains("Expected name")) {
                jsonErrors.add("§cExpected property name (use \"name\": value)");
            } else if (msg.contains("Expected value")) {
                jsonErrors.add("§cExpected value after ':'");
            } else if (msg.contains("Unterminated")) {
                jsonErrors.add("§cUnterminated string (missing closing quote)");
            } else if (msg.contains("line ")) {
                // Message already contains position info
                jsonErrors.add("§c" + msg);
            } else {
                jsonErrors.add("§cJSON Syntax Error: " + msg);
            }
        } catch (Exception e) {
            jsonErrors.add("§cError: " + e.getMessage());
        }
    }

    /**
     * Parses the text and re-serialises it through Gson with pretty printing. HTML escaping is
     * turned off, so characters such as '<', '>' and '=' in strings stay literal instead of
     * becoming unicode escapes. On success the text is replaced line by line, the caret and scroll
     * reset to the top, and one undo step is recorded. On failure the document is untouched and
     * the parse message replaces jsonErrors.
     */
    private void formatJson() {
        String content = String.join("\n", lines);

        try {
            JsonElement element = JsonParser.parseString(content);
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .disableHtmlEscaping()
                    .create();
            String formatted = gson.toJson(element);

            lines.clear();
            // split without a limit drops trailing empty strings, so no blank last line is added.
            for (String line : formatted.split("\n")) {
                lines.add(line);
            }

            cursorLine = 0;
            cursorCol = 0;
            scroll = 0;
            takeSnapshot();

            if (field_22787 != null && field_22787.field_1755 == this) {
                field_22787.field_1705.method_1758(class_2561.method_43470("§aJSON formatted!"), false);
            }
        } catch (Exception e) {
            jsonErrors.clear();
            jsonErrors.add("§cCannot format invalid JSON: " + e.getMessage());
        }
    }

    /**
     * Same round trip without pretty printing, producing a single line, which may exceed
     * MAX_LINE_LENGTH since only typed characters check that limit.
     */
    private void minifyJson() {
        String content = String.join("\n", lines);

        try {
            JsonElement element = JsonParser.parseString(content);
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            String minified = gson.toJson(element);

            lines.clear();
            lines.add(minified);

            cursorLine = 0;
            cursorCol = 0;
            scroll = 0;
            takeSnapshot();

            if (field_22787 != null && field_22787.field_1755 == this) {
                field_22787.field_1705.method_1758(class_2561.method_43470("§aJSON minified!"), false);
            }
        } catch (Exception e) {
            jsonErrors.clear();
            jsonErrors.add("§cCannot minify invalid JSON: " + e.getMessage());
        }
    }

    /**
     * Takes the text after the last quote before the caret as the partial word. Trace: the line
     * "co   with the caret at its end gives "co" and the option "color":. With no quote, or with
     * the caret right after one, every option is offered.
     */
    private void triggerJsonAutocomplete() {
        // Text before the cursor
        String currentLine = lines.get(cursorLine);
        String beforeCursor = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));

        // Partial word starts after the last quote
        int wordStart = beforeCursor.lastIndexOf('"');

        if (wordStart == -1 || wordStart == beforeCursor.length() - 1) {
            // Suggest common keys
            showJsonAutocomplete("");
        } else {
            // Get partial word for filtering
            String partial = beforeCursor.substring(wordStart + 1);
            showJsonAutocomplete(partial);
        }
    }

    /**
     * Builds the JSON options: matching keys as "key":, then true, false and null, then node type
     * names in quotes, all matched on the lower-cased prefix. With an empty prefix that is 19
     * keys, 3 literals and 12 types, 34 options in all, and unlike the tag list nothing cuts it to
     * ten. The list opens only when something matches, with the first option highlighted.
     */
    private void showJsonAutocomplete(String partial) {
        autocompleteOptions.clear();
        // Lower-casing both the prefix and each key lets "oncl" and "OnCl" both match "onClick".
        autocompletePrefix = partial.toLowerCase();

        for (String key : JSON_COMMON_KEYS) {
            if (key.toLowerCase().startsWith(autocompletePrefix)) {
                autocompleteOptions.add("\"" + key + "\":");
            }
        }

        // Add common values
        if (autocompletePrefix.isEmpty() || "true".startsWith(autocompletePrefix)) {
            autocompleteOptions.add("true");
        }
        if (autocompletePrefix.isEmpty() || "false".startsWith(autocompletePrefix)) {
            autocompleteOptions.add("false");
        }
        if (autocompletePrefix.isEmpty() || "null".startsWith(autocompletePrefix)) {
            autocompleteOptions.add("null");
        }

        // Add common node types
        String[] nodeTypes = {"vstack", "hstack", "stack", "scroll", "text", "richtext",
                "icon", "image", "list", "button", "spacer", "conditional"};
        for (String type : nodeTypes) {
            if (type.toLowerCase().startsWith(autocompletePrefix)) {
                autocompleteOptions.add("\"" + type + "\"");
            }
        }

        if (!autocompleteOptions.isEmpty()) {
            showAutocomplete = true;
            autocompleteSelectedIndex = 0;
        }
    }

    /**
     * Inserts the highlighted option. When a partial word follows the last quote, the text from
     * that quote to the caret is replaced, since the options carry their own opening quote: "co
     * becomes "color": with the caret after the colon. Otherwise the option is inserted at the
     * caret by insertTextAtCursor.
     */
    private void completeJsonAutocomplete() {
        if (autocompleteOptions.isEmpty()) return;

        String completion = autocompleteOptions.get(autocompleteSelectedIndex);

        String currentLine = lines.get(cursorLine);
        String beforeCursor = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        int replaceStart = beforeCursor.lastIndexOf('"');

        if (replaceStart != -1 && replaceStart < beforeCursor.length() - 1) {
            // Replace from last quote
            String before = currentLine.substring(0, replaceStart);
            String after = currentLine.substring(cursorCol);
            lines.set(cursorLine, before + completion + after);
            cursorCol = (before + completion).length();
        } else {
            // Insert at cursor
            insertTextAtCursor(completion);
        }

        showAutocomplete = false;
        autocompleteOptions.clear();
        // insertTextAtCursor already records a snapshot, so in that branch this call sees no
        // change and adds nothing.
        takeSnapshot();
    }

    /**
     * Inserts text into the caret's line without handling a selection or newlines, moves the caret
     * past it and records an undo step; used for Tab's two spaces and for JSON completions.
     */
    private void insertTextAtCursor(String text) {
        String currentLine = lines.get(cursorLine);
        String before = currentLine.substring(0, Math.min(cursorCol, currentLine.length()));
        String after = currentLine.substring(Math.min(cursorCol, currentLine.length()));
        lines.set(cursorLine, before + text + after);
        cursorCol += text.length();
        takeSnapshot();
    }
}
