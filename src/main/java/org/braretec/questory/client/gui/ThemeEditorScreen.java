/*
 * Provides an in-game editor for quest themes. The right-hand panel holds per-property editors
 * grouped into category tabs, and the left-hand preview is drawn with the current global theme.
 * Editors are built by reflecting over the public constants of ThemeProperties and stored by
 * display label, with side maps giving each label its theme key and category. Each frame
 * renderEditorPanel draws the selected tab's rows and records their slots, which the mouse
 * handlers hit-test to change values and set previewDirty. The render method then, at most every
 * 120 ms, parses the editor values into a new QuestTheme and installs it as QuestTheme.instance.
 * Load, reset and presets replace the global theme and rebuild the editors, while save writes a
 * .txt file, reloads it as the global theme and records its name in the config.
 */
package org.braretec.questory.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.UiScaleUtil;
import org.braretec.questory.client.rendering.AnimationHelper;
import org.braretec.questory.config.QuestoryConfig;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.ThemeLoader;
import org.braretec.questory.theme.property.ColorProperty;
import org.braretec.questory.theme.property.DoubleProperty;
import org.braretec.questory.theme.property.IconProperty;
import org.braretec.questory.theme.property.IntProperty;
import org.braretec.questory.theme.property.StringProperty;
import org.braretec.questory.theme.property.ThemeProperties;
import org.braretec.questory.theme.property.ThemeProperty;

/**
 * A screen class for editing quest themes.
 * This class provides a GUI for editing various aspects of quest themes,
 * including appearance, layout, and behavior settings.
 */
public class ThemeEditorScreen extends class_437 {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThemeEditorScreen.class);

    // Panel dimensions
    private static final int PANEL_WIDTH = 300;
    /**
     * Width of the preview panel, which starts at x = 10 on the left, so it spans x 10 to 410
     * whatever the screen width.
     */
    private static final int PREVIEW_WIDTH = 400;
    private static final int SPACING = 10;

    // Parent screen
    private final class_437 parent;

    // Current theme being edited
    private QuestTheme currentTheme;
    /**
     * Seeds the name box when the widgets are built. saveTheme reads the box instead of this
     * field, and export and import fall back to this field only when the box is null.
     */
    private String themeName = "custom_theme";

    // UI components
    private class_342 themeNameBox;
    /**
     * Its trimmed, lowercased text is matched as a substring against display labels in
     * renderEditorPanel; an empty box shows every row of the selected tab.
     */
    private class_342 propertySearchBox;

    // Scroll tracking for property list
    private int scrollOffset = 0;
    /**
     * Recomputed on every renderEditorPanel call from the number of rows counted, so it lags one
     * frame behind tab or filter changes.
     */
    private int maxScroll = 0;
    /**
     * Top of the scrollable band. Widget setup moves it below the search box, and the mouse
     * handlers use the same band for hit-testing.
     */
    private int contentTopY = 200; // updated later
    private int contentBottomY = 0; // computed in render

    // Editor widgets and metadata
    private final Map<String, PropertyEditor> propertyEditors = new HashMap<>();
    /**
     * Tab order; the six names added by initializePropertyCategories cover every value
     * categorizeKey can return.
     */
    private final List<String> propertyCategories = new ArrayList<>();
    private final Map<String, String> propertyCategoryByLabel = new HashMap<>();
    /**
     * Label to snake_case theme key; saveTheme and the live apply write these keys, never the
     * labels.
     */
    private final Map<String, String> propertyKeyByLabel = new HashMap<>(); // theme key
    /**
     * Keyed by theme key rather than label; renderEditorPanel maps a hovered label to its key
     * before looking here.
     */
    private final Map<String, List<String>> propertyDescriptions = new HashMap<>();
    private String selectedCategory = "Quest Appearance";

    // Rendered editor slots for this frame (used by input handling)
    private final List<EditorSlot> visibleEditorSlots = new ArrayList<>();

    // Slider drag state
    private EditorSlot draggingSliderSlot = null;
    private boolean draggingSlider = false;

    // Inline text editing state
    private class_342 activeTextEditor = null;
    private EditorSlot activeTextSlot = null;

    // Live preview state
    private boolean previewDirty = true;
    private long lastPreviewUpdate = 0L;


    /**
     * Creates a new theme editor screen.
     *
     * @param parent The parent screen to return to when closed
     */
    public ThemeEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Theme Editor"));
        this.parent = parent;
        // Default theme held until an initial theme, loaded file, preset or reset replaces it; the
        // editors themselves are not built until widget setup.
        this.currentTheme = new QuestTheme(); // Start with default theme
        initializePropertyCategories();
    }

    /**
     * Number editor used for Int and Double properties.
     */
    private static class NumberEditor extends PropertyEditor {
        /**
         * Raw text is stored and only parsed in getValue, so invalid input is shown as typed; for
         * example "1.5" in an int editor fails Integer.parseInt and is saved as 0.
         */
        private String text;
        private final boolean isInt;

        public NumberEditor(String name, String initial, boolean isInt) {
            super(name);
            // A null seed becomes "0", which parses to 0 or 0.0 depending on isInt.
            this.text = initial == null ? "0" : initial;
            this.isInt = isInt;
        }

        @Override
        public void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
            graphics.method_25294(x, y, x + width, y + height, 0xFF202020);
            graphics.method_25303(class_310.method_1551().field_1772, text, x + 2, y + height / 2 - 4, 0xFFFFFFFF);
        }

        @Override
        public Object getValue() {
            try {
                if (isInt) {
                    // Leading and trailing spaces are tolerated; an Integer result is later
                    // written by formatPropertyValue in its hex form, so 5 is written #00000005.
                    return Integer.parseInt(text.trim());
                } else {
                    return Double.parseDouble(text.trim());
                }
            } catch (Exception e) {
                // Any parse failure, including empty text, yields a zero of the matching boxed
                // type instead of propagating.
                return isInt ? 0 : 0.0d;
            }
        }

        @Override
        public void setValue(Object value) {
            // Null becomes empty text, which getValue then reports as zero.
            this.text = value == null ? "" : String.valueOf(value);
        }
    }

    /**
     * Creates a new theme editor screen with the specified theme.
     *
     * @param parent       The parent screen to return to when closed
     * @param initialTheme The initial theme to edit
     * @param name         The name of the theme
     */
    public ThemeEditorScreen(class_437 parent, QuestTheme initialTheme, String name) {
        // Runs the one-argument constructor first, so the default theme and categories are set up
        // before being overridden; a null initialTheme leaves currentTheme null and
        // QuestTheme.instance unchanged.
        this(parent);
        this.currentTheme = initialTheme;
        this.themeName = name;
        // Editors are seeded from the global theme, so the supplied theme is made global first
        if (initialTheme != null) {
            QuestTheme.instance = initialTheme;
            QuestTheme.instance.clearCache();
        }
    }
    private void initializePropertyCategories() {
        // Populate a few default groupings; per-property categories are built in initializePropertyEditors()
        propertyCategories.add("Quest Appearance");
        propertyCategories.add("Colors");
        propertyCategories.add("Dependency Lines");
        propertyCategories.add("Background");
        propertyCategories.add("Icons");
        propertyCategories.add("Animation");
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        UiScaleUtil.warnIfEditorScaleNotOne(this, "theme_editor");

        // Add theme name field
        themeNameBox = new class_342(field_22793, this.field_22789 - PANEL_WIDTH + 10, 30, PANEL_WIDTH - 20, 20, class_2561.method_43470("Theme Name"));
        themeNameBox.method_1852(themeName);
        // Caps the name at 50 characters; the name becomes the file name on save and export.
        themeNameBox.method_1880(50);
        method_37063(themeNameBox);

        // Add property category tabs
        int tabY = 60;
        // Tabs step down 25 pixels from y = 60, so the six default tabs leave tabY at 210 and
        // place the search box at y = 215. Each lambda captures its own loop variable, so every
        // button selects its own category.
        for (String category : propertyCategories) {
            class_4185 button = class_4185.method_46430(class_2561.method_43470(category), b -> selectCategory(category))
                .method_46434(this.field_22789 - PANEL_WIDTH + 10, tabY, PANEL_WIDTH - 20, 20)
                .method_46431();
            method_37063(button);
            tabY += 25;
        }

        // Add property search box
        propertySearchBox = new class_342(field_22793, this.field_22789 - PANEL_WIDTH + 10, tabY + 5, PANEL_WIDTH - 20, 18, class_2561.method_43470("Search"));
        propertySearchBox.method_1852("");
        method_37063(propertySearchBox);

        // Compute content area bounds (for scroller)
        contentTopY = propertySearchBox.method_46427() + propertySearchBox.method_25364() + 8;
        // Same formula renderEditorPanel reapplies each frame, so the band's bottom stays 60
        // pixels above the screen's bottom edge.
        contentBottomY = this.field_22790 - 60;

        // Add buttons at the bottom
        int bottomY = this.field_22790 - 30;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Save Theme"), b -> saveTheme())
            .method_46434(this.field_22789 - PANEL_WIDTH + 10, bottomY, 90, 20)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Load"), b -> loadTheme())
            .method_46434(this.field_22789 - PANEL_WIDTH + 100, bottomY, 60, 20)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> resetTheme())
            .method_46434(this.field_22789 - PANEL_WIDTH + 170, bottomY, 60, 20)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
            .method_46434(this.field_22789 - PANEL_WIDTH + 240, bottomY, 50, 20)
            .method_46431());
        // Explicit apply & back button, under the preview (the panel's bottom row is full)
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Apply & Back"), b -> {
            // saveTheme catches its own exceptions, so the parent screen is set even when writing
            // fails.
            saveTheme();
            if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
        }).method_46434(10, bottomY, 110, 20)
        .method_46431());


        // Built-in preset cycler button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Preset"), b -> loadNextPreset())
            .method_46434(this.field_22789 - PANEL_WIDTH + 10, bottomY - 26, 70, 20)
            .method_46431());

        // JSON import/export buttons
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Export JSON"), b -> exportThemeJson())
            .method_46434(this.field_22789 - PANEL_WIDTH + 10 + 75, bottomY - 26, 100, 20)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Import JSON"), b -> importThemeJson())
            .method_46434(this.field_22789 - PANEL_WIDTH + 10 + 180, bottomY - 26, 100, 20)
            .method_46431());

        // Initialize property editors
        initializePropertyEditors();
        // Initialize descriptive tooltips
        initializePropertyDescriptions();

        // Assign categories and default selection
        assignPropertyCategories();
        if (!propertyCategories.isEmpty()) {
            selectedCategory = propertyCategories.get(0);
        }
    }

    /**
     * Initializes property editors for each theme property.
     * Editors are stored in {@link #propertyEditors} and categorized by label.
     */
    private void initializePropertyEditors() {
        // Clearing first lets load, reset and presets call this again without leaving stale
        // editors; any unsaved edits are lost.
        propertyEditors.clear();
        propertyCategoryByLabel.clear();
        propertyKeyByLabel.clear();
        try {
            Field[] fields = ThemeProperties.class.getFields();
            for (Field f : fields) {
                Object v = f.get(null);
                if (v instanceof ThemeProperty<?> tp) {
                    String key = tp.getName();
                    String label = toDisplayLabel(key);
                    // Create editor based on concrete type
                    PropertyEditor editor;
                    // The two shade keys are matched by name before the type checks, so they get
                    // dropdowns. A seed not among the options leaves index 0, so an unknown mode
                    // shows "none" and an unknown direction shows "down_right".
                    if ("quest_shade_mode".equals(key)) {
                        String seed = (v instanceof StringProperty sp) ? sp.get() : "linear";
                        editor = new DropdownEditor(key, seed, new String[]{"none","linear","radial"});
                    } else if ("quest_shade_direction".equals(key)) {
                        String seed = (v instanceof StringProperty sp) ? sp.get() : "down_right";
                        editor = new DropdownEditor(key, seed, new String[]{"down_right","down","right","up_left","up","left","up_right","down_left"});
                    } else if (v instanceof ColorProperty) {
                        int seed = ((ColorProperty)v).get();
                        editor = new ColorEditor(key, seed);
                    } else if (v instanceof IntProperty ip) {
                        int seed = ip.get();
                        editor = new NumberEditor(key, String.valueOf(seed), true);
                    } else if (v instanceof DoubleProperty dp) {
                        double seed = dp.get();
                        // The seed is shortened by trimDouble, for example 0.25 is shown as "0.25"
                        // rather than "0.2500".
                        editor = new NumberEditor(key, trimDouble(seed), false);
                    } else if (v instanceof IconProperty ic) {
                        IconProperty.IconData data = ic.get();
                        // Icon data is edited as its toString text; a null icon starts as empty
                        // text.
                        editor = new TextEditor(key, data == null ? "" : data.toString());
                    } else if (v instanceof StringProperty sp) {
                        editor = new TextEditor(key, sp.get());
                    } else {
                        // Unsupported property types get no editor
                        continue;
                    }
                    // Two keys giving the same label, such as "a_b" and "a__b" (both "A B"), share
                    // one entry, and the later field's editor replaces the earlier one.
                    propertyEditors.put(label, editor);
                    propertyKeyByLabel.put(label, key);
                    // First matching rule in categorizeKey wins, so "background_tint" lands in
                    // Background even if it is a colour.
                    String cat = categorizeKey(key, v);
                    propertyCategoryByLabel.put(label, cat);
                    // Ensure category exists
                    if (!propertyCategories.contains(cat)) {
                        propertyCategories.add(cat);
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Failed to build editors from ThemeProperties", t);
        }
    }

    /**
     * Selects a category tab and resets editor paging.
     */
    private void selectCategory(String category) {
        // A null category keeps the current tab; either way the list scrolls back to the top.
        if (category != null) {
            selectedCategory = category;
        }
        this.scrollOffset = 0;
        this.previewDirty = true;
    }

    /**
     * Assigns categories for known properties when labels were created.
     * Kept minimal and defensive: only appends missing categories.
     */
    private void assignPropertyCategories() {
        // The initializePropertyEditors method considers propertyCategories when available.
        // This method is a small safety net to ensure some default categories exist.
        if (propertyCategories.isEmpty()) {
            propertyCategories.add("Quest Appearance");
            propertyCategories.add("Colors");
            propertyCategories.add("Dependency Lines");
            propertyCategories.add("Background");
            propertyCategories.add("Icons");
            propertyCategories.add("Animation");
        }
    }

    /**
     * Saves the current theme to a file.
     * The file is saved in the config/questory/themes directory with the name from the theme name box.
     */
    private void saveTheme() {
        // Reads the box, not themeName, so an edited but unsaved name in the box decides the file
        // name.
        String name = themeNameBox.method_1882();
        if (name.isEmpty()) {
            name = "custom_theme";
        }
        
        try {
            // Create theme file
            Path configDir = Paths.get("config", "questory", "themes");
            Files.createDirectories(configDir);
            
            Path themePath = configDir.resolve(name + ".txt");
            
            // Write theme data
            try (BufferedWriter writer = Files.newBufferedWriter(themePath)) {
                writer.write("// Questory Theme: " + name);
                writer.newLine();
                writer.write("// Generated by Theme Editor");
                writer.newLine();
                writer.newLine();
                // Same section header the live apply puts before its key lines, so both produce
                // the same layout for ThemeLoader.
                writer.write("[*]");
                writer.newLine();
                
                // Write property editors output
                for (Map.Entry<String, PropertyEditor> entry : propertyEditors.entrySet()) {
                    String display = entry.getKey();
                    Object value = entry.getValue().getValue();
                    // Null values, such as a TextEditor seeded from a null StringProperty, are
                    // left out rather than written as "null".
                    if (value == null) continue;

                    // Derive theme key from display label
                    String key = propertyKeyByLabel.get(display);
                    if (key == null || key.isEmpty()) continue;

                    String valueStr = formatPropertyValue(value);
                    writer.write(key + ": " + valueStr);
                    writer.newLine();
                }
                // Background icon with optional size and tint
                String bg = buildBackgroundIconString(
                    (String) getEditorValue("Background Path"),
                    (Number) getEditorValue("Background Tile Size"),
                    (Integer) getEditorValue("Background Tint")
                );
                if (bg != null) {
                    writer.write("background: " + bg);
                    writer.newLine();
                }
            }
            
            LOGGER.info("Saved theme to: {}", themePath);

            // Apply saved theme to config and reload QuestTheme
            this.currentTheme = ThemeLoader.loadTheme(themePath);
            QuestTheme.instance = this.currentTheme;
            QuestTheme.instance.clearCache();
            // Update config to point at this theme while in custom mode
            QuestoryConfig config = QuestoryConfig.getInstance();
            // Records the saved name in the config and writes the config directory, so the choice
            // persists past this screen.
            config.customThemeName = name;
            QuestoryConfig.save(Paths.get("config"));
            
            // Notify the user
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_43496(
                    class_2561.method_43470("Theme saved: " + themePath.getFileName()));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save theme", e);
            
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_43496(
                    class_2561.method_43470("Failed to save theme: " + e.getMessage()));
            }
        }
    }

    /**
     * Maps a display label to its theme property key via stored metadata.
     */
    private String mapDisplayToThemeKey(String displayName) {
        // Returns null for a label that has no editor.
        return propertyKeyByLabel.get(displayName);
    }

    /**
     * Returns the current editor value for the given display label, or null if missing.
     */
    private Object getEditorValue(String displayName) {
        PropertyEditor ed = propertyEditors.get(displayName);
        return ed == null ? null : ed.getValue();
    }

    /**
     * Serializes background icon settings (path, optional size, optional color) into a single icon string.
     */
    private String buildBackgroundIconString(String path, Number tileSizeValue, Integer tint) {
        // Empty or missing path means no background line at all, even when a size or tint is set.
        if (path == null || path.isEmpty()) return null;
        StringBuilder sb = new StringBuilder(path.trim());
        if (tileSizeValue != null) {
            // Rounded and floored at zero, and 0 is left out: 16.4 becomes 16, while -3.2 rounds
            // to -3, clamps to 0 and adds nothing.
            int tile = Math.max(0, (int)Math.round(tileSizeValue.doubleValue()));
            if (tile > 0) sb.append("; tile_size=").append(tile);
        }
        if (tint != null) {
            int a = (tint >> 24) & 0xFF;
            // A tint with zero alpha is omitted, so 0x00FF0000 adds nothing while 0x80FFFFFF adds
            // "; color=#80FFFFFF"; path "bg.png" with size 16 and that tint gives "bg.png;
            // tile_size=16; color=#80FFFFFF".
            if (a != 0) {
                sb.append("; color=").append(String.format("#%08X", tint));
            }
        }
        return sb.toString();
    }

    /**
     * Formats a property value for writing to the theme file.
     *
     * @param value The value to format
     * @return The formatted value as a string
     */
    private String formatPropertyValue(Object value) {
        if (value instanceof Integer) {
            // Format as hex color with alpha
            int color = (Integer) value;
            // Every Integer takes this branch, whether from a ColorEditor or an int NumberEditor:
            // 0xFF202020 is written #FF202020 and -1 as #FFFFFFFF.
            return String.format("#%08X", color);
        } else if (value instanceof Float) {
            // Uses the default locale, unlike trimDouble's Locale.ROOT, so the decimal separator
            // follows the system locale.
            return String.format("%.2f", (Float) value);
        } else if (value instanceof Double) {
            return trimDouble((Double) value);
        } else if (value instanceof Boolean) {
            return value.toString();
        } else {
            // Strings, dropdown options and icon text are written unchanged.
            return value.toString();
        }
    }

    private String trimDouble(double d) {
        // Locale.ROOT guarantees a dot separator; four decimals round, e.g. 1.23456 becomes
        // "1.2346".
        String s = String.format(Locale.ROOT, "%.4f", d);
        // Trim trailing zeros and dot
        while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) s = s.substring(0, s.length()-1);
        return s.isEmpty() ? "0" : s;
    }

    private String toDisplayLabel(String key) {
        // "quest_shade_mode" becomes "Quest Shade Mode"; empty pieces from doubled or edge
        // underscores are skipped, and letters after the first in each word are kept as they are.
        String[] parts = key.split("_");
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            b.append(Character.toUpperCase(p.charAt(0))).append(p.length() > 1 ? p.substring(1) : "").append(" ");
        }
        return b.toString().trim();
    }

    private String categorizeKey(String key, Object prop) {
        // Known group assignments by prefix/pattern
        if (key.contains("dependency_line")) return "Dependency Lines";
        if (key.contains("background")) return "Background";
        if (key.startsWith("quest_shade_")) return "Quest Appearance";
        if (prop instanceof IconProperty) return "Icons";
        if (prop instanceof ColorProperty) {
            // Colors group for most color props
            return "Colors";
        }
        if (key.contains("quest") || key.contains("widget") || key.contains("spacing") || key.contains("pinned")) return "Quest Appearance";
        // Reached only by keys not already matched, so "quest_pulse" is Quest Appearance, not
        // Animation; anything unmatched falls back to Quest Appearance.
        if (key.contains("animation") || key.contains("pulse")) return "Animation";
        return "Quest Appearance";
    }

    /**
     * Loads a theme from a file.
     * The first .txt theme found in the config/questory/themes directory is loaded.
     */
    private void loadTheme() {
        try {
            Path themesDir = Paths.get("config", "questory", "themes");
            if (!Files.exists(themesDir)) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_43496(class_2561.method_43470("No themes directory found"));
                }
                return;
            }
            // Find first .txt theme
            List<String> themes = new ArrayList<>();
            // Files.list gives no defined order, so which file counts as first depends on the file
            // system.
            Files.list(themesDir)
                .filter(p -> p.toString().endsWith(".txt"))
                .forEach(p -> themes.add(p.getFileName().toString().replace(".txt", "")));
            if (themes.isEmpty()) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_43496(class_2561.method_43470("No themes found in " + themesDir));
                }
                return;
            }
            // This local shadows the themeName field, so the name box keeps its earlier text and a
            // later save writes under that name, not the loaded one.
            String themeName = themes.get(0);
            Path themePath = themesDir.resolve(themeName + ".txt");
            this.currentTheme = ThemeLoader.loadTheme(themePath);
            // Apply to global
            QuestTheme.instance = this.currentTheme;
            QuestTheme.instance.clearCache();
            // The editors are seeded from the loaded theme, or the live apply would put their old values back
            initializePropertyEditors();
            previewDirty = true;
            LOGGER.info("Loaded theme: {}", themeName);
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_43496(class_2561.method_43470("Loaded theme: " + themeName + " (" + themes.size() + " available)"));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load theme", e);
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_43496(class_2561.method_43470("Failed to load theme: " + e.getMessage()));
            }
        }
    }

    /**
     * Resets the theme to its default values.
     */
    private void resetTheme() {
        // Only memory is reset; the theme file, name box and config are left as they were.
        this.currentTheme = new QuestTheme();
        QuestTheme.instance = this.currentTheme;
        QuestTheme.instance.clearCache();
        initializePropertyEditors();
        previewDirty = true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);
        
        // Draw property list
        renderEditorPanel(graphics, mouseX, mouseY);
        
        // Draw preview panel
        renderPreviewPanel(graphics, mouseX, mouseY);
        
        // Render widgets
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Screen title
        graphics.method_27534(field_22793, field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
        // Live apply (throttled) while in theme editor
        if (previewDirty && System.currentTimeMillis() - lastPreviewUpdate > 120) {
            applyInMemoryThemeFromEditors();
            lastPreviewUpdate = System.currentTimeMillis();
            previewDirty = false;
        }
    }

    /**
     * Renders the editor panel.
     * The editor panel is a 300-pixel-wide, full-height panel on the right side of the screen.
     */
    private void renderEditorPanel(class_332 graphics, int mouseX, int mouseY) {
        int panelX = this.field_22789 - PANEL_WIDTH;
        int panelY = 0;
        int panelHeight = this.field_22790;

        // Panel background
        graphics.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelHeight, 0xE0000000);
        // Two-pixel divider along the panel's left edge.
        graphics.method_25294(panelX, panelY, panelX + 2, panelY + panelHeight, 0xFF404040);

        // Reset editor slots for hit-testing this frame
        visibleEditorSlots.clear();

        // Clip scrolling area (fallback if scissor API not available)
        contentBottomY = this.field_22790 - 60;
        int panelLeft = this.field_22789 - PANEL_WIDTH;
        // Paired with the call at the end of this method; both are wrapped so a failure there does
        // not stop the list from drawing.
        try { graphics.method_44379(panelLeft, contentTopY, panelLeft + PANEL_WIDTH, contentTopY + Math.max(1, contentBottomY - contentTopY)); } catch (Throwable ignored) {}

        // Property list (only properties in selected category)
        int propertyY = contentTopY - scrollOffset;
        String filter = (propertySearchBox != null) ? propertySearchBox.method_1882().trim().toLowerCase() : "";
        for (Map.Entry<String, PropertyEditor> entry : propertyEditors.entrySet()) {
            String label = entry.getKey();
            String cat = propertyCategoryByLabel.getOrDefault(label, "");
            // Rows of other tabs neither draw nor take up space.
            if (!cat.equals(selectedCategory)) continue;
            if (!filter.isEmpty() && !label.toLowerCase().contains(filter)) {
                // Rows hidden by the search filter still take their 40 pixels, so they leave gaps
                // and count toward the scroll height; with five rows where only the third matches,
                // it is drawn at contentTopY + 80.
                propertyY += 40;
                continue;
            }

            int editorTop = propertyY;
            int editorBottom = propertyY + 40;
            // Only render visible items within scroll window
            if (editorBottom > contentTopY && editorTop < contentBottomY) {
                PropertyEditor editor = entry.getValue();
                // Draw property label
                int labelX = panelLeft + 10;
                graphics.method_25303(field_22793, label, labelX, propertyY, 0xFFFFFFFF);
                // Tooltip on hover: reuse label hover region
                String k = propertyKeyByLabel.get(label);
                if (k != null) {
                    int lw = field_22793.method_1727(label);
                    // Hover area is the label's text width and from 2 pixels above to 10 below its
                    // top; the tooltip is drawn mid-loop, so rows drawn after it can paint over
                    // it.
                    if (mouseX >= labelX && mouseX <= labelX + lw && mouseY >= propertyY - 2 && mouseY <= propertyY + 10) {
                        List<String> lines = propertyDescriptions.get(k);
                        if (lines != null && !lines.isEmpty()) {
                            drawTooltip(graphics, mouseX + 12, mouseY + 12, lines);
                        }
                    }
                }
                // Draw editor
                int edX = panelLeft + 10;
                // Each 40-pixel row holds the label at its top and a 20-pixel editor 12 pixels
                // lower.
                int edY = propertyY + 12;
                int edW = PANEL_WIDTH - 20;
                int edH = 20;
                editor.render(graphics, edX, edY, edW, edH, mouseX, mouseY);
                // Record rendered slot for input
                visibleEditorSlots.add(new EditorSlot(label, editor, edX, edY, edW, edH));
            }
            propertyY += 40;
        }

        // Update scroll maximum based on content length
        int viewportH = Math.max(0, contentBottomY - contentTopY);
        // Adding scrollOffset back makes contentH independent of scrolling: ten counted rows give
        // 400, and with a 300-pixel band maxScroll is 100.
        int contentH = Math.max(0, propertyY + scrollOffset - contentTopY);
        maxScroll = Math.max(0, contentH - viewportH);

        try { graphics.method_44380(); } catch (Throwable ignored) {}
    }

    /**
     * Builds human-readable tooltip descriptions for known theme property keys.
     * Only a subset of fields are populated; others fallback gracefully.
     */
    private void initializePropertyDescriptions() {
        propertyDescriptions.clear();
        // Quest Appearance
        propertyDescriptions.put("extra_quest_shapes", List.of(
            "CSV list of additional shape names to enable.",
            "Built-ins: square, circle, rsquare, diamond, hexagon, octagon,",
            "heart, gear, pentagon, star, triangle, oval, cross, shield, arrow.",
            "Example: diamond, pentagon, hexagon",
            "Notes: names are case-insensitive; unknown names are ignored."
        ));
        propertyDescriptions.put("full_screen_quest", List.of(
            "0 = quest details open in a side panel (default)",
            "1 = quest details open full-screen"
        ));
        propertyDescriptions.put("quest_shade_mode", List.of(
            "Shading style applied over quest backgrounds:",
            "- none: disable shading",
            "- linear: directional gradient (uses Quest Shade Direction)",
            "- radial: center-out gradient"
        ));
        propertyDescriptions.put("quest_shade_direction", List.of(
            "Direction for linear mode only:",
            "down_right, down, right, up_left, up, left, up_right, down_left",
            "Default: down_right"
        ));
        propertyDescriptions.put("quest_shade_strength", List.of(
            "Shading intensity 0.0 \u2013 1.0.",
            "Typical values: 0.20 \u2013 0.40.",
            "0 disables shading even if mode is set."
        ));
        propertyDescriptions.put("quest_shade_color", List.of(
            "Tint color for the shade (ARGB).",
            "Use with Shade Strength to control overall darkness and hue.",
            "Examples: warm = #FF2E1A00, cool = #FF001A2E, neutral = #FF000000"
        ));
        propertyDescriptions.put("icon", List.of(
            "Default quest icon when none is supplied.",
            "Value: resource path or 'builtin'"
        ));
        propertyDescriptions.put("quest_view_background", List.of(
            "Background texture for the quest view panel.",
            "Empty = use default"
        ));
        propertyDescriptions.put("quest_not_started_color", List.of(
            "Overlay color for quests that haven't been started."
        ));
        propertyDescriptions.put("checkmark_task_active", List.of(
            "Icon shown on tasks that are currently active/being progressed.",
            "Empty = use default"
        ));
        propertyDescriptions.put("checkmark_task_inactive", List.of(
            "Icon shown on tasks that are not currently active.",
            "Empty = use default"
        ));
    }

    private void drawTooltip(class_332 g, int x, int y, List<String> lines) {
        if (lines == null || lines.isEmpty()) return;
        int maxW = 0;
        for (String s : lines) maxW = Math.max(maxW, field_22793.method_1727(s));
        int pad = 5;
        // Box size follows the text: three lines with a widest line of 120 pixels give 130 by 40,
        // with 10 pixels per line and 5 of padding on each side.
        int w = maxW + pad * 2;
        int h = lines.size() * 10 + pad * 2;
        g.method_25294(x, y, x + w, y + h, 0xE0151515);
        g.method_25294(x, y, x + w, y + 1, 0xFF404040);
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF404040);
        g.method_25294(x, y, x + 1, y + h, 0xFF404040);
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF404040);
        int ty = y + pad;
        for (String s : lines) { g.method_25303(field_22793, s, x + pad, ty, 0xFFFFFFFF); ty += 10; }
    }

    /**
     * Build a theme from current editors and apply to QuestTheme.instance for instant visual feedback,
     * without saving to disk or changing config.
     */
    private void applyInMemoryThemeFromEditors() {
        // Builds the same "key: value" lines under "[*]" as saveTheme, but without the header
        // comments or the combined background line. Only QuestTheme.instance is replaced, never
        // currentTheme, the file or the config. Any failure is logged and leaves the previous
        // global theme in place.
        try {
            List<String> lines = new ArrayList<>();
            lines.add("[*]");
            for (Map.Entry<String, PropertyEditor> e : propertyEditors.entrySet()) {
                String key = propertyKeyByLabel.get(e.getKey());
                if (key == null) continue;
                Object val = e.getValue().getValue();
                if (val == null) continue;
                lines.add(key + ": " + formatPropertyValue(val));
            }
            QuestTheme theme = ThemeLoader.parseTheme(lines);
            QuestTheme.instance = theme;
            QuestTheme.instance.clearCache();
        } catch (Throwable t) {
            LOGGER.warn("Live apply failed: {}", t.toString());
        }
    }

    /**
     * Renders the preview panel.
     * The preview panel is a 400-pixel-wide panel on the left side of the screen.
     */
    private void renderPreviewPanel(class_332 graphics, int mouseX, int mouseY) {
        // The two sample quests sit at (60, 140) and (210, 240), with the sample line joining
        // their top-left corners.
        int previewX = 10;
        int previewY = 40;
        int previewHeight = this.field_22790 - 80;
        
        // Preview panel background
        graphics.method_25294(previewX, previewY, previewX + PREVIEW_WIDTH, previewY + previewHeight, 0xE0000000);
        graphics.method_25294(previewX, previewY, previewX + PREVIEW_WIDTH, previewY + 2, 0xFF404040);
        
        // Draw preview title
        graphics.method_25300(field_22793, "Preview", previewX + PREVIEW_WIDTH / 2, previewY + 10, 0xFFFFFF00);
        
        // Example: Demonstrate a quest with current styling
        renderPreviewQuest(graphics, previewX + 50, previewY + 100, mouseX, mouseY);
        
        // Example: Demonstrate dependency line with current styling
        renderPreviewDependencyLine(graphics, previewX + 50, previewY + 100, previewX + 200, previewY + 200);
        
        renderPreviewQuest(graphics, previewX + 200, previewY + 200, mouseX, mouseY);
    }

    /**
     * Renders a sample quest in the preview panel.
     * The quest is a 40x40 square with a pulsing border and the theme's shade overlay.
     * A small indicator is rendered in the top right corner of the quest.
     */
    private void renderPreviewQuest(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        int size = 40;
        
        // Sample quest with current theme applied
        int pulseColor = AnimationHelper.getPulsingColor(0xFFFFFFFF); // Demonstrate pulsating animation
        
        // Draw quest square
        graphics.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, pulseColor);
        graphics.method_25294(x, y, x + size, y + size, 0xFF404040);

        // Draw shade overlay if enabled to visualize theme shading
        try {
            String mode = ThemeProperties.QUEST_SHADE_MODE.get();
            String dir = ThemeProperties.QUEST_SHADE_DIRECTION.get();
            double k = ThemeProperties.QUEST_SHADE_STRENGTH.get();
            int tint = ThemeProperties.QUEST_SHADE_COLOR.get();
            // The shade is drawn only for strength above zero and a mode other than "none", in any
            // letter case; a failure reading or drawing it skips the overlay for that frame.
            if (k > 0 && mode != null && !"none".equalsIgnoreCase(mode)) {
                QuestShape.SQUARE.drawShadeOverlay(
                    graphics, x, y, size, mode, dir, k, tint);
            }
        } catch (Throwable ignored) {}
        
        // Draw small indicator
        graphics.method_25294(x + 10, y + 10, x + 30, y + 30, 0xFF00FFFF);
        
        // If we were using actual quest data, indicators would be drawn here
        int indicatorSize = 12;
        graphics.method_25294(x + size - indicatorSize, y, x + size, y + indicatorSize, 0xFF00FF00);
    }

    /**
     * Renders a sample dependency line in the preview panel.
     * The line is a 2-pixel wide horizontal segment followed by a vertical segment,
     * drawn in the animated dependency line color.
     */
    private void renderPreviewDependencyLine(class_332 graphics, int x1, int y1, int x2, int y2) {
        // Advance the animation offset for our time
        AnimationHelper.DependencyLineAnimation.getLineOffset(true, 0.001);
        
        // Draw line with animation
        int lineColor = AnimationHelper.DependencyLineAnimation.getAnimatedLineColor(0xFFFFFFFF, false, true);
        
        // Draw simple indicator for horizontal line
        graphics.method_25294(x1, y1, x2, y1 + 2, lineColor);
        
        // Draw corner
        graphics.method_25294(x2 - 2, y1, x2, y2, lineColor);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Support scrolling within the property list area on the right
        if (mouseX > this.field_22789 - PANEL_WIDTH && mouseY >= contentTopY && mouseY <= contentBottomY) {
            // delta is +1 for up, -1 for down; invert for natural scroll
            scrollOffset = (int)Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Always give other widgets first crack at the event
        boolean handledByWidget = super.method_25402(mouseX, mouseY, button);

        if (mouseX > this.field_22789 - PANEL_WIDTH && mouseY >= contentTopY && mouseY <= contentBottomY) {
            for (EditorSlot s : visibleEditorSlots) {
                if (inside(mouseX, mouseY, s)) {
                    if (s.editor instanceof SliderEditor && button == 0) {
                        // Maps the click across the slot to min..max: with a slot at x 710 and 280
                        // wide, a click at 780 gives ratio 0.25, or 0.5 on a 0 to 2 slider. The
                        // 1.0 floor avoids dividing by a zero width.
                        double ratio = (mouseX - s.x) / Math.max(1.0, (double)s.w);
                        ratio = Math.max(0.0, Math.min(1.0, ratio));
                        SliderEditor se = (SliderEditor) s.editor;
                        float newVal = (float)(se.min + ratio * (se.max - se.min));
                        se.current = newVal;
                        draggingSliderSlot = s;
                        draggingSlider = true;
                        previewDirty = true;
                        return true;
                    } else if (s.editor instanceof DropdownEditor && button == 0) {
                        DropdownEditor de = (DropdownEditor) s.editor;
                        // Steps to the next option and wraps, so "radial" goes back to "none".
                        de.index = (de.index + 1) % de.options.length;
                        previewDirty = true;
                        return true;
                    } else if (s.editor instanceof BooleanEditor && button == 0) {
                        BooleanEditor be = (BooleanEditor) s.editor;
                        be.value = !be.value;
                        previewDirty = true;
                        return true;
                    } else if (s.editor instanceof ColorEditor && button == 0) {
                        ColorEditor ce = (ColorEditor) s.editor;
                        ce.color = nextPaletteColor(ce.color);
                        previewDirty = true;
                        return true;
                    } else if ((s.editor instanceof TextEditor || s.editor instanceof NumberEditor) && button == 0) {
                        // No value changes until the inline field is committed, so previewDirty is
                        // not set here.
                        openInlineTextEditor(s);
                        return true;
                    }
                }
            }
            return handledByWidget;
        }
        return handledByWidget;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging outside the panel band falls through to super, but the drag state is kept, so
        // the slider follows again once the mouse returns before release.
        if (draggingSlider && draggingSliderSlot != null && draggingSliderSlot.editor instanceof SliderEditor && mouseX > this.field_22789 - PANEL_WIDTH && mouseY >= contentTopY && mouseY <= contentBottomY) {
            EditorSlot s = draggingSliderSlot;
            SliderEditor se = (SliderEditor) s.editor;
            double ratio = (mouseX - s.x) / Math.max(1.0, (double)s.w);
            ratio = Math.max(0.0, Math.min(1.0, ratio));
            se.current = (float)(se.min + ratio * (se.max - se.min));
            previewDirty = true;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends a slider drag.
        draggingSlider = false;
        draggingSliderSlot = null;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (activeTextEditor != null) {
            // Enter, Escape and the pass-through to super act only while an inline field is open;
            // Escape is consumed, so it closes the field rather than the screen.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                commitInlineTextEditor();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelInlineTextEditor();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_SPACE) {
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Only switches to the parent; themes applied live stay in QuestTheme.instance even if
        // they were never saved.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Abstract class for property editors.
     */
    private static abstract class PropertyEditor {
        /**
         * The name of the property being edited.
         */
        protected String propertyName;
        
        /**
         * Creates a new property editor.
         *
         * @param propertyName The name of the property
         */
        public PropertyEditor(String propertyName) {
            // Label or key given at construction; the runtime type returned by getValue decides
            // how formatPropertyValue and toJsonPrimitive write the value.
            this.propertyName = propertyName;
        }
        
        /**
         * Renders the property editor.
         *
         * @param graphics The graphics context
         * @param x The x position
         * @param y The y position
         * @param width The width of the editor
         * @param height The height of the editor
         * @param mouseX The mouse x position
         * @param mouseY The mouse y position
         */
        public abstract void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY);
        
        /**
         * Gets the current value of the property.
         *
         * @return The current value
         */
        public abstract Object getValue();
        
        /**
         * Sets the value of the property.
         *
         * @param value The new value
         */
        public abstract void setValue(Object value);
    }
    
    /**
     * Slider-based property editor for numeric values.
     */
    private static class SliderEditor extends PropertyEditor {
        /**
         * min and max must differ, or the handle position divides by zero; current is not clamped
         * by setValue.
         */
        private float min, max;
        private float current;
        
        /**
         * Creates a new slider editor.
         *
         * @param name The name of the property
         * @param min The minimum value
         * @param max The maximum value
         * @param defaultValue The default value
         */
        public SliderEditor(String name, float min, float max, float defaultValue) {
            super(name);
            this.min = min;
            this.max = max;
            this.current = defaultValue;
        }
        
        @Override
        public void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
            // Draw slider track
            graphics.method_25294(x, y + height/2 - 2, x + width, y + height/2 + 2, 0xFF404040);
            
            // Draw slider handle
            int handleX = (int)(x + (current - min) / (max - min) * width);
            graphics.method_25294(handleX - 3, y, handleX + 3, y + height, 0xFFFFFFFF);
            
            // Draw value
            String valueStr = String.format("%.2f", current);
            graphics.method_25303(class_310.method_1551().field_1772, valueStr, x + width + 5, y + height/2 - 4, 0xFFFFFFFF);
        }
        
        @Override
        public Object getValue() {
            // Returned as a Float, so saving writes it with two decimals and export writes a JSON
            // number.
            return current;
        }
        
        @Override
        public void setValue(Object value) {
            if (value instanceof Number) {
                current = ((Number) value).floatValue();
            }
        }
    }
    
    /**
     * Color picker property editor.
     */
    private static class ColorEditor extends PropertyEditor {
        private int color;
        
        /**
         * Creates a new color editor.
         *
         * @param name The name of the property
         * @param defaultColor The default color
         */
        public ColorEditor(String name, int defaultColor) {
            super(name);
            this.color = defaultColor;
        }
        
        @Override
        public void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
            // Draw color preview
            graphics.method_25294(x, y, x + height, y + height, color);
            
            // Draw border
            graphics.method_25294(x, y, x + height, y + 1, 0xFFFFFFFF);
            graphics.method_25294(x, y, x + 1, y + height, 0xFFFFFFFF);
            graphics.method_25294(x + height - 1, y, x + height, y + height, 0xFFFFFFFF);
            graphics.method_25294(x, y + height - 1, x + height, y + height, 0xFFFFFFFF);
            
            // Draw hex color code
            String hexStr = String.format("#%08X", color);
            graphics.method_25303(class_310.method_1551().field_1772, hexStr, x + height + 5, y + height/2 - 4, 0xFFFFFFFF);
        }
        
        @Override
        public Object getValue() {
            // Always an Integer, so formatPropertyValue writes it in the #AARRGGBB form.
            return color;
        }
        
        @Override
        public void setValue(Object value) {
            // Non-Integer values, such as a string from a JSON import, are ignored and the current
            // colour stays.
            if (value instanceof Integer) {
                color = (Integer) value;
            }
        }
    }
    
    /**
     * Text editor property editor.
     */
    private static class TextEditor extends PropertyEditor {
        private String text;
        
        /**
         * Creates a new text editor.
         *
         * @param name The name of the property
         * @param defaultValue The default value
         */
        public TextEditor(String name, String defaultValue) {
            super(name);
            this.text = defaultValue;
        }
        
        @Override
        public void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
            graphics.method_25294(x, y, x + width, y + height, 0xFF202020);
            graphics.method_25303(class_310.method_1551().field_1772, text, x + 2, y + height/2 - 4, 0xFFFFFFFF);
        }
        
        @Override
        public Object getValue() {
            // May be null when seeded from a null StringProperty; save and export skip null
            // values.
            return text;
        }
        
        @Override
        public void setValue(Object value) {
            // Only strings are accepted, so a JSON number imported for a text property leaves the
            // text unchanged.
            if (value instanceof String) {
                text = (String) value;
            }
        }
    }
    
    /**
     * Boolean property editor.
     */
    private static class BooleanEditor extends PropertyEditor {
        private boolean value;
        
        /**
         * Creates a new boolean editor.
         *
         * @param name The name of the property
         * @param defaultValue The default value
         */
        public BooleanEditor(String name, boolean defaultValue) {
            super(name);
            this.value = defaultValue;
        }
        
        @Override
        public void render(class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
            // Draw toggle button
            graphics.method_25294(x, y, x + height, y + height, value ? 0xFF00FF00 : 0xFF404040);
            
            // Draw border
            graphics.method_25294(x, y, x + height, y + 1, 0xFFFFFFFF);
            graphics.method_25294(x, y, x + 1, y + height, 0xFFFFFFFF);
            graphics.method_25294(x + height - 1, y, x + height, y + height, 0xFFFFFFFF);
            graphics.method_25294(x, y + height - 1, x + height, y + height, 0xFFFFFFFF);
            
            // Draw value text
            String label = value ? "Enabled" : "Disabled";
            graphics.method_25303(class_310.method_1551().field_1772, label, x + height + 5, y + height/2 - 4, 0xFFFFFFFF);
        }
        
        @Override
        public Object getValue() {
            return value;
        }
        
        @Override
        public void setValue(Object value) {
            if (value instanceof Boolean) {
                this.value = (Boolean) value;
            }
        }
    }

    /**
     * Bundled preset names, cycled in this order and wrapping back to the first.
     */
    private static final String[] BUILTIN_PRESETS = new String[]{"dark","light","ftb_like","minimal"};
    private int presetIndex = 0;

    private void loadNextPreset() {
        try {
            if (field_22787 == null) return;
            String name = BUILTIN_PRESETS[presetIndex];
            // The index moves on before loading, so a missing or failing preset is skipped on the
            // next press.
            presetIndex = (presetIndex + 1) % BUILTIN_PRESETS.length;
            // Resource built from namespace "questory" and path "presets/<name>.txt", read through
            // the resource manager held by field_22787.
            class_2960 rl = new class_2960("questory", "presets/" + name + ".txt");
            class_3300 rm = field_22787.method_1478();
            Optional<class_3298> res = rm.method_14486(rl);
            if (res.isPresent()) {
                List<String> lines;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8))) {
                    // Read as UTF-8 and passed to the same parser as the live apply.
                    lines = reader.lines().toList();
                }
                this.currentTheme = ThemeLoader.parseTheme(lines);
                QuestTheme.instance = this.currentTheme;
                QuestTheme.instance.clearCache();
                this.themeName = name;
                if (themeNameBox != null) themeNameBox.method_1852(themeName);
                // The editors are rebuilt after the global theme and name box are updated,
                // replacing any unsaved edits.
                initializePropertyEditors();
                previewDirty = true;
                if (field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Loaded preset: " + name));
            } else {
                if (field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Preset not found: " + name));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load preset", e);
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Failed to load preset: " + e.getMessage()));
        }
    }

    private void exportThemeJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            JsonObject root = new JsonObject();
            root.addProperty("name", themeNameBox != null ? themeNameBox.method_1882() : themeName);
            JsonObject props = new JsonObject();
            for (Map.Entry<String, PropertyEditor> e : propertyEditors.entrySet()) {
                String display = e.getKey();
                Object v = e.getValue().getValue();
                if (v == null) continue;
                // Properties are keyed by display label, not theme key, so the file is meant for
                // importThemeJson, not ThemeLoader.
                props.add(display, toJsonPrimitive(v));
            }
            root.add("properties", props);
            Path dir = Paths.get("config", "questory", "themes");
            Files.createDirectories(dir);
            // Overwrites an existing .json of the same name.
            Path out = dir.resolve((themeNameBox!=null? themeNameBox.method_1882(): themeName) + ".json");
            Files.writeString(out, gson.toJson(root));
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Exported JSON: " + out.getFileName()));
        } catch (Exception e) {
            LOGGER.error("Failed to export JSON", e);
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Failed to export JSON: " + e.getMessage()));
        }
    }

    private void importThemeJson() {
        Gson gson = new GsonBuilder().create();
        try {
            Path dir = Paths.get("config", "questory", "themes");
            if (!Files.exists(dir)) {
                if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("No themes dir: " + dir));
                return;
            }
            Path chosen = null;
            try (Stream<Path> stream = Files.list(dir)) {
                // Takes the first .json in the listing, whose order is undefined; the
                // try-with-resources closes the directory stream.
                var jsonFiles = stream.filter(p -> p.toString().endsWith(".json")).toList();
                if (!jsonFiles.isEmpty()) chosen = jsonFiles.get(0);
            }
            if (chosen == null) {
                if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("No JSON themes found"));
                return;
            }
            String content = Files.readString(chosen);
            // Empty content makes fromJson return null, and the next line then throws into the
            // catch below.
            JsonObject root = gson.fromJson(content, JsonObject.class);
            String name = root.has("name") ? root.get("name").getAsString() : "imported_theme";
            themeName = name;
            if (themeNameBox != null) themeNameBox.method_1852(name);
            // Returns null when "properties" is absent, so only the name is imported.
            JsonObject props = root.getAsJsonObject("properties");
            if (props != null) {
                for (Map.Entry<String, JsonElement> e : props.entrySet()) {
                    // Properties are keyed by display label
                    PropertyEditor ed = propertyEditors.get(e.getKey());
                    // Unknown labels are ignored, and an editor whose setValue rejects the value's
                    // type keeps its current value. Nothing is written to disk; previewDirty lets
                    // the render method apply the result.
                    if (ed != null) ed.setValue(fromJsonPrimitive(e.getValue()));
                }
            }
            previewDirty = true;
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Imported JSON: " + chosen.getFileName()));
        } catch (Exception e) {
            LOGGER.error("Failed to import JSON", e);
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_43496(class_2561.method_43470("Failed to import JSON: " + e.getMessage()));
        }
    }

    private JsonElement toJsonPrimitive(Object v) {
        // Colours export as signed ints, so 0xFFFFFFFF is written as -1 and imports back to the
        // same colour.
        if (v instanceof Integer i) return new JsonPrimitive(i);
        if (v instanceof Float f) return new JsonPrimitive(f);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        // Anything else is exported as a string, including a Double from a number editor: 0.25 is
        // written "0.25" and imports into the editor's text unchanged.
        return new JsonPrimitive(String.valueOf(v));
    }

    private Object fromJsonPrimitive(JsonElement el) {
        if (el == null || !el.isJsonPrimitive()) return null;
        JsonPrimitive prim = el.getAsJsonPrimitive();
        if (prim.isBoolean()) return prim.getAsBoolean();
        if (prim.isNumber()) {
            double d = prim.getAsDouble();
            // Whole numbers come back as int and the rest as float: 3.0 gives 3 and 0.5 gives
            // 0.5f. Values beyond the int range saturate, so 4294967295 gives 2147483647.
            if (Math.floor(d) == d) return (int)d; else return (float)d;
        }
        if (prim.isString()) return prim.getAsString();
        return null;
    }

    private boolean inside(double mx, double my, EditorSlot s) {
        // Edges are inclusive, so a point exactly on the right or bottom edge counts as inside.
        return mx >= s.x && mx <= s.x + s.w && my >= s.y && my <= s.y + s.h;
    }

    private int nextPaletteColor(int current) {
        int[] palette = new int[]{
            0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
            0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF808080, 0xFF404040
        };
        // A colour not in the palette resets to white; the last entry, dark grey, also wraps to
        // white.
        for (int i = 0; i < palette.length; i++) if (palette[i] == current) return palette[(i + 1) % palette.length];
        return palette[0];
    }

    private void openInlineTextEditor(EditorSlot slot) {
        // Any open field is discarded first, so at most one inline field exists at a time.
        cancelInlineTextEditor();
        activeTextSlot = slot;
        String seed;
        if (slot.editor instanceof TextEditor te) seed = te.text;
        else if (slot.editor instanceof NumberEditor ne) seed = ne.text;
        else seed = "";
        // Placed over the slot's last drawn position; it does not follow later scrolling until it
        // is closed.
        activeTextEditor = new class_342(field_22793, slot.x, slot.y, slot.w, slot.h, class_2561.method_43470("Value"));
        activeTextEditor.method_1852(seed);
        method_37063(activeTextEditor);
        // The new field is added as a child and passed to method_25395, so typing reaches it
        // without a click.
        method_25395(activeTextEditor);
    }

    private void commitInlineTextEditor() {
        if (activeTextSlot == null || activeTextEditor == null) { removeInlineTextEditor(); return; }
        if (activeTextSlot.editor instanceof TextEditor) {
            ((TextEditor) activeTextSlot.editor).text = activeTextEditor.method_1882();
            previewDirty = true;
        } else if (activeTextSlot.editor instanceof NumberEditor) {
            ((NumberEditor) activeTextSlot.editor).text = activeTextEditor.method_1882();
            previewDirty = true;
        }
        removeInlineTextEditor();
    }

    private void cancelInlineTextEditor() { removeInlineTextEditor(); }

    private void removeInlineTextEditor() {
        if (activeTextEditor != null) {
            // Removes the field as a child as well as clearing both references, so it stops
            // drawing and receiving input.
            method_37066(activeTextEditor);
            activeTextEditor = null;
            activeTextSlot = null;
        }
    }

    /**
     * Position and size where an editor was drawn in one frame; mouse handlers hit-test against
     * these values.
     */
    private static class EditorSlot {
        final String label;
        final PropertyEditor editor;
        final int x, y, w, h;
        EditorSlot(String label, PropertyEditor editor, int x, int y, int w, int h) {
            this.label = label; this.editor = editor; this.x = x; this.y = y; this.w = w; this.h = h;
        }
    }

    private static class DropdownEditor extends PropertyEditor {
        private final String[] options;
        private int index = 0;
        public DropdownEditor(String name, String seed, String[] options) {
            super(name);
            this.options = options;
            // Matching ignores letter case, and getValue returns the option's own spelling, so a
            // seed of "Radial" is saved as "radial"; a seed not found leaves index 0.
            if (seed != null) {
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equalsIgnoreCase(seed)) { index = i; break; }
                }
            }
        }
        @Override
        public void render(class_332 g, int x, int y, int w, int h, int mouseX, int mouseY) {
            g.method_25294(x, y, x + w, y + h, 0xFF202020);
            // The clamp keeps rendering within the array if index ever holds an out-of-range
            // value.
            String text = options[Math.max(0, Math.min(index, options.length-1))];
            g.method_25303(class_310.method_1551().field_1772, text, x + 4, y + h/2 - 4, 0xFFFFFFFF);
            g.method_25303(class_310.method_1551().field_1772, "\u25be", x + w - 10, y + h/2 - 4, 0xFFFFFFFF);
        }
        @Override
        public Object getValue() { return options[index]; }
        @Override
        public void setValue(Object value) {
            // Strings not among the options, and non-strings, leave the selection unchanged.
            if (value instanceof String s) {
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equalsIgnoreCase(s)) { index = i; return; }
                }
            }
        }
    }
}
