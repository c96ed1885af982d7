package org.braretec.questory.theme.property;

/**
 * Every theme property the mod reads. Each field is named after its theme-file key in upper case
 * (key "text_color" is TEXT_COLOR), because panel templates find a property by
 * {@code ThemeProperties.class.getField(key.toUpperCase())} and the theme editor builds one editor
 * per public field. The defaults apply while no theme is loaded or a theme leaves a key unset.
 */
public final class ThemeProperties {

    private ThemeProperties() {
    }

    // ==================== Text Colors ====================
    public static final ColorProperty TEXT_COLOR = new ColorProperty("text_color", 0xFFFFFFFF);
    public static final ColorProperty HOVER_TEXT_COLOR = new ColorProperty("hover_text_color", 0xFFFFFFA0);
    public static final ColorProperty TASKS_TEXT_COLOR = new ColorProperty("tasks_text_color", 0xFF5555FF);
    public static final ColorProperty REWARDS_TEXT_COLOR = new ColorProperty("rewards_text_color", 0xFFFFAA00);
    public static final ColorProperty QUEST_VIEW_TITLE = new ColorProperty("quest_view_title", 0xFFAAAAAA);

    // ==================== Widgets ====================
    public static final ColorProperty WIDGET_BORDER = new ColorProperty("widget_border", 0xFF1B1D1E);
    public static final ColorProperty WIDGET_BACKGROUND = new ColorProperty("widget_background", 0x44000000);
    public static final ColorProperty QUEST_VIEW_BORDER = new ColorProperty("quest_view_border", 0xFF1B1D1E);
    public static final ColorProperty SYMBOL_IN = new ColorProperty("symbol_in", 0xFF9BC600);
    public static final ColorProperty SYMBOL_OUT = new ColorProperty("symbol_out", 0xFF408300);

    // ==================== Quest Colors ====================
    public static final ColorProperty QUEST_COMPLETED_COLOR = new ColorProperty("quest_completed_color", 0xC856FF56);
    public static final ColorProperty QUEST_STARTED_COLOR = new ColorProperty("quest_started_color", 0xC800FFFF);
    public static final ColorProperty QUEST_NOT_STARTED_COLOR = new ColorProperty("quest_not_started_color", 0x96FFFFFF);
    public static final ColorProperty QUEST_LOCKED_COLOR = new ColorProperty("quest_locked_color", 0xFF999999);
    public static final ColorProperty QUEST_SELECTED_COLOR = new ColorProperty("quest_selected_color", 0xFF4444FF);

    // ==================== Dependency Lines ====================
    public static final ColorProperty DEPENDENCY_LINE_COMPLETED_COLOR = new ColorProperty("dependency_line_completed_color", 0xFF64DC64);
    public static final ColorProperty DEPENDENCY_LINE_UNCOMPLETED_COLOR = new ColorProperty("dependency_line_uncompleted_color", 0xB4CCA3A3);
    public static final ColorProperty DEPENDENCY_LINE_UNAVAILABLE_COLOR = new ColorProperty("dependency_line_unavailable_color", 0x64CCA3A3);
    public static final ColorProperty DEPENDENCY_LINE_REQUIRES_COLOR = new ColorProperty("dependency_line_requires_color", 0xFF00C8C8);
    public static final ColorProperty DEPENDENCY_LINE_REQUIRED_FOR_COLOR = new ColorProperty("dependency_line_required_for_color", 0xFFC8C800);
    // Thickness is in grid units; the graph treats 0 or less as 0.17.
    public static final DoubleProperty DEPENDENCY_LINE_THICKNESS = new DoubleProperty("dependency_line_thickness", 0.17);
    // A speed of 0 or less makes the line animation use its own default speed.
    public static final DoubleProperty DEPENDENCY_LINE_SELECTED_SPEED = new DoubleProperty("dependency_line_selected_speed", 0.0);
    public static final DoubleProperty DEPENDENCY_LINE_UNSELECTED_SPEED = new DoubleProperty("dependency_line_unselected_speed", 0.0);
    // Empty: lines are drawn as plain colour.
    public static final IconProperty DEPENDENCY_LINE_TEXTURE = new IconProperty("dependency_line_texture");

    // ==================== Quest Appearance ====================
    public static final IntProperty SHOW_QUEST_TITLES = new IntProperty("show_quest_titles", 1);
    public static final IntProperty FULL_SCREEN_QUEST = new IntProperty("full_screen_quest", 0);
    public static final IntProperty FORCE_THEME_ICON = new IntProperty("force_theme_icon", 0);
    public static final DoubleProperty QUEST_SPACING = new DoubleProperty("quest_spacing", 1.0);
    public static final StringProperty EXTRA_QUEST_SHAPES = new StringProperty("extra_quest_shapes",
            "diamond, pentagon, hexagon, octagon, heart, gear, star, triangle, oval, cross, shield, arrow");
    public static final StringProperty QUEST_SHADE_MODE = new StringProperty("quest_shade_mode", "linear");
    public static final StringProperty QUEST_SHADE_DIRECTION = new StringProperty("quest_shade_direction", "down_right");
    public static final DoubleProperty QUEST_SHADE_STRENGTH = new DoubleProperty("quest_shade_strength", 0.0);
    public static final ColorProperty QUEST_SHADE_COLOR = new ColorProperty("quest_shade_color", 0xFF000000);

    // ==================== Entity Icons ====================
    public static final DoubleProperty ENTITY_ICON_BASE_FIT = new DoubleProperty("entity_icon_base_fit", 0.8);
    public static final DoubleProperty ENTITY_ICON_MIN_SCALE = new DoubleProperty("entity_icon_min_scale", 1.0);
    public static final DoubleProperty ENTITY_ICON_MAX_SCALE = new DoubleProperty("entity_icon_max_scale", 64.0);
    public static final DoubleProperty ENTITY_ICON_SPIN_SPEED = new DoubleProperty("entity_icon_spin_speed", 0.0);
    public static final DoubleProperty ENTITY_ICON_BOB_AMPLITUDE = new DoubleProperty("entity_icon_bob_amplitude", 0.0);
    public static final DoubleProperty ENTITY_ICON_BOB_SPEED = new DoubleProperty("entity_icon_bob_speed", 1.0);

    // ==================== Backgrounds ====================
    public static final IconProperty BACKGROUND = new IconProperty("background");
    public static final IconProperty QUEST_VIEW_BACKGROUND = new IconProperty("quest_view_background");
    public static final IconProperty CHAPTER_PANEL_BACKGROUND = new IconProperty("chapter_panel_background");
    public static final IconProperty CHAPTER_ROW_SELECTED = new IconProperty("chapter_row_selected");
    public static final IconProperty CHAPTER_ROW_HOVER = new IconProperty("chapter_row_hover");
    public static final IconProperty SCROLL_BAR_BACKGROUND = new IconProperty("scroll_bar_background");
    public static final IconProperty SCROLL_BAR = new IconProperty("scroll_bar");

    // ==================== Icons ====================
    public static final IconProperty ICON = new IconProperty("icon");
    public static final IconProperty CHECK_ICON = new IconProperty("check_icon", "builtin");
    public static final IconProperty CHECKMARK_TASK_ACTIVE = new IconProperty("checkmark_task_active");
    public static final IconProperty CHECKMARK_TASK_INACTIVE = new IconProperty("checkmark_task_inactive");
    public static final IconProperty LOCK_ICON = new IconProperty("lock_icon");
    public static final IconProperty HIDDEN_ICON = new IconProperty("hidden_icon");
    public static final IconProperty ALERT_ICON = new IconProperty("alert_icon");
    public static final IconProperty CLOSE_ICON = new IconProperty("close_icon");
    public static final IconProperty PIN_ICON_ON = new IconProperty("pin_icon_on");
    public static final IconProperty PIN_ICON_OFF = new IconProperty("pin_icon_off");
    public static final IconProperty SIDEBAR_ARROW_EXPANDED = new IconProperty("sidebar_arrow_expanded");
    public static final IconProperty SIDEBAR_ARROW_COLLAPSED = new IconProperty("sidebar_arrow_collapsed");
}
