/*
 * Holds a fixed registry of descriptive metadata for theme property keys. The static initializer
 * fills it once through addMetadata, and after that it is only read. Each entry pairs a key with a
 * display name, help text, category, subcategory, typed default value and emoji icon, wrapped in a
 * PropertyMetadata. Lookups through get, getTooltip and getDefaultValue never yield null metadata:
 * a key with no entry gets a freshly built fallback whose category is guessed from substrings of
 * the key. has reports only registered keys, and getAll hands out a copy of the map.
 */
package org.braretec.questory.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Detailed descriptions for theme properties.
 */
public class PropertyDescriptions {

    /**
     * Keyed by the exact property key string. Dotted and underscored spellings such as
     * "widget.background" and "widget_background" are separate entries with their own defaults.
     * Because this is a HashMap, iteration order (including that of getAll) does not follow
     * registration order.
     */
    private static final Map<String, PropertyMetadata> METADATA = new HashMap<>();

    static {
        // ==================== Background Properties ====================
        addMetadata(
            "quest.background",
            "Quest Background",
            "Background color/texture for the quest panel",
            "Background",
            "Quest Panel",
            0xFF1A1A1A,
            "🎨"
        );

        // Shares its display name with the "chapter_panel_background" entry further down. Tooltips
        // for the two keys therefore start the same and differ only in description, and the
        // default types differ too: an Integer color here, a String there.
        addMetadata(
            "chapter.panel.background",
            "Chapter Panel Background",
            "Background for chapter selection panel",
            "Background",
            "Chapter Panel",
            0xFF0F0F0F,
            "🎨"
        );

        addMetadata(
            "key.reference.background",
            "Key Reference Background",
            "Background for the key reference overlay",
            "Background",
            "Overlays",
            0xFF000000,
            "🎨"
        );

        // ==================== Text Colors ====================
        addMetadata(
            "text_color",
            "Text Color",
            "Default text color for UI elements",
            "Colors",
            "Text Colors",
            0xFFFFFFFF,
            "🔤"
        );

        addMetadata(
            "hover_text_color",
            "Hover Text Color",
            "Text color when hovering over elements",
            "Colors",
            "Text Colors",
            0xFFFFFFA0,
            "🔤"
        );

        addMetadata(
            "disabled_text_color",
            "Disabled Text Color",
            "Text color for disabled UI elements",
            "Colors",
            "Text Colors",
            0xFF999999,
            "🔤"
        );

        addMetadata(
            "tasks_text_color",
            "Tasks Text Color",
            "Color for task text in quest panels",
            "Colors",
            "Text Colors",
            0xFF5555FF,
            "🔤"
        );

        addMetadata(
            "rewards_text_color",
            "Rewards Text Color",
            "Color for reward text in quest panels",
            "Colors",
            "Text Colors",
            0xFFFFAA00,
            "🔤"
        );

        addMetadata(
            "quest_view_title",
            "Quest View Title Color",
            "Color of quest titles in the quest view",
            "Colors",
            "Text Colors",
            0xFFAAAAAA,
            "🔤"
        );

        // Quest View
        addMetadata(
            "quest_view_background",
            "Quest View Background",
            "Background for the quest details panel. Accepts 'texture:namespace:path' or color '#AARRGGBB'. Modifiers: '; color=#AARRGGBB; tile_size=64; padding=2'.",
            "Quest Appearance",
            "Quest View",
            "",
            "🖼️"
        );

        // Quest (icons)
        addMetadata(
            "icon",
            "Default Quest Icon",
            "Fallback/default icon. Used when a quest has no icon, or always when 'force_theme_icon=1'. Accepts 'builtin', 'texture:ns:path', or color '#AARRGGBB'. Modifiers: '; color=#AARRGGBB; tile_size=64; padding=2'.",
            "Quest Appearance",
            "Quest Window",
            "",
            "🧩"
        );

        // Registered with the Integer 0 as a flag rather than a Boolean, so getDefaultValue
        // returns an Integer here. Its description ties it to the "icon" entry, yet no related
        // properties are recorded, since addMetadata passes none.
        addMetadata(
            "force_theme_icon",
            "Force Theme Icon",
            "1 = always use Default Quest Icon (overrides quest-specific icons). 0 = use quest icon if provided.",
            "Quest Appearance",
            "Quest Window",
            0,
            "🧩"
        );

        // ==================== Quest State Icons ====================
        addMetadata(
            "quest.icon.completed",
            "Completed Quest Icon",
            "Icon overlay shown on completed quests",
            "Icons",
            "Quest States",
            "minecraft:lime_concrete",
            "📦"
        );

        // Like the completed-state entry above, this defaults to a namespace:path item identifier
        // String rather than an Integer color.
        addMetadata(
            "quest.icon.locked",
            "Locked Quest Icon",
            "Icon overlay for locked/unavailable quests",
            "Icons",
            "Quest States",
            "minecraft:iron_bars",
            "📦"
        );

        addMetadata(
            "quest.icon.repeatable",
            "Repeatable Quest Icon",
            "Icon indicating a quest can be repeated",
            "Icons",
            "Quest States",
            "minecraft:recovery_compass",
            "📦"
        );

        // ==================== Colors ====================
        addMetadata(
            "widget_border",
            "Widget Border",
            "Border color for UI widgets",
            "Colors",
            "Widget Colors",
            0xFF1B1D1E,
            "🎨"
        );

        // The only widget color here with a partial alpha byte: 0x44 is 68 of 255, so the default
        // is mostly transparent. Compare "widget.background" below, which defaults to the opaque
        // 0xFF2A2A2A.
        addMetadata(
            "widget_background",
            "Widget Background",
            "Background color for UI widgets",
            "Colors",
            "Widget Colors",
            0x44000000,
            "🎨"
        );

        addMetadata(
            "symbol_in",
            "Symbol In Color",
            "Color for incoming symbols",
            "Colors",
            "Widget Colors",
            0xFF9BC600,
            "🎨"
        );

        addMetadata(
            "symbol_out",
            "Symbol Out Color",
            "Color for outgoing symbols",
            "Colors",
            "Widget Colors",
            0xFF408300,
            "🎨"
        );

        // Color literals with the top bit set, such as 0xC856FF56 here, are negative Java ints and
        // are stored as negative Integers. Literals like 0x44000000 and 0x64CCA3A3 stay positive.
        // Code reading these defaults should treat them as 32-bit ARGB bit patterns, not as
        // ordinary magnitudes.
        addMetadata(
            "quest_completed_color",
            "Quest Completed Color",
            "Color overlay for completed quests",
            "Colors",
            "Quest States",
            0xC856FF56,
            "🎨"
        );

        addMetadata(
            "quest_started_color",
            "Quest Started Color",
            "Color overlay for started quests",
            "Colors",
            "Quest States",
            0xC800FFFF,
            "🎨"
        );

        addMetadata(
            "quest_not_started_color",
            "Quest Not Started Color",
            "Color overlay for not started quests",
            "Colors",
            "Quest States",
            0x96FFFFFF,
            "🎨"
        );

        addMetadata(
            "quest_locked_color",
            "Quest Locked Color",
            "Color overlay for locked quests",
            "Colors",
            "Quest States",
            0xFF999999,
            "🎨"
        );

        addMetadata(
            "quest_selected_color",
            "Quest Selected Color",
            "Color overlay for selected quests",
            "Colors",
            "Quest States",
            0xFF4444FF,
            "🎨"
        );

        addMetadata(
            "quest_view_border",
            "Quest View Border",
            "Border color for quest view panel",
            "Colors",
            "Borders",
            0xFF1B1D1E,
            "📏"
        );

        // The dependency entries invert the usual layout: category is "Dependency Lines" and
        // subcategory is "Colors". Grouping code that filters on the category "Colors" will not
        // pick them up.
        addMetadata(
            "dependency.line.color",
            "Dependency Line Color",
            "Color of lines connecting dependent quests",
            "Dependency Lines",
            "Colors",
            0xFF807F80,
            "📍"
        );

        // Dotted sibling of "dependency_line_completed_color" below. The two keys are distinct and
        // have different defaults (0xFF00FF00 versus 0xFF64DC64).
        addMetadata(
            "dependency.line.completed.color",
            "Completed Dependency Color",
            "Color of dependency lines when quest is completed",
            "Dependency Lines",
            "Colors",
            0xFF00FF00,
            "📍"
        );

        addMetadata(
            "dependency_line_completed_color",
            "Completed Dependency Line",
            "Color of dependency lines for completed quests",
            "Dependency Lines",
            "Colors",
            0xFF64DC64,
            "📍"
        );

        addMetadata(
            "dependency_line_uncompleted_color",
            "Uncompleted Dependency Line",
            "Color of dependency lines for uncompleted quests",
            "Dependency Lines",
            "Colors",
            0xB4CCA3A3,
            "📍"
        );

        // Same RGB bytes as the uncompleted line, but alpha 0x64 (100 of 255) instead of 0xB4
        // (180). By default only the transparency tells the two states apart.
        addMetadata(
            "dependency_line_unavailable_color",
            "Unavailable Dependency Line",
            "Color of dependency lines for unavailable quests",
            "Dependency Lines",
            "Colors",
            0x64CCA3A3,
            "📍"
        );

        addMetadata(
            "dependency_line_requires_color",
            "Requires Dependency Line",
            "Color of dependency lines showing requirements",
            "Dependency Lines",
            "Colors",
            0xFF00C8C8,
            "📍"
        );

        addMetadata(
            "dependency_line_required_for_color",
            "Required For Dependency Line",
            "Color of dependency lines showing what requires this quest",
            "Dependency Lines",
            "Colors",
            0xFFC8C800,
            "📍"
        );

        // ==================== Other ====================
        addMetadata(
            "scroll.bar.background",
            "Scrollbar Background",
            "Background color of scroll bars",
            "Other",
            "Scrollbar",
            0xFF333333,
            "📜"
        );

        addMetadata(
            "scroll.bar.foreground",
            "Scrollbar Foreground",
            "Color of the scrollbar thumb/handle",
            "Other",
            "Scrollbar",
            0xFF666666,
            "📜"
        );

        // This key differs from "widget_background" only in its separator. Both display as "Widget
        // Background" but sit in different groups: Background/Widgets versus Colors/Widget Colors.
        addMetadata(
            "widget.background",
            "Widget Background",
            "Default background for UI widgets",
            "Background",
            "Widgets",
            0xFF2A2A2A,
            "🎨"
        );

        // Counterpart of "quest_view_background", which defaults to an empty String and accepts
        // textures. This one defaults to an Integer color, so getDefaultValue returns different
        // types for the two spellings.
        addMetadata(
            "quest.view.background",
            "Quest View Background",
            "Background for the main quest viewing area",
            "Background",
            "Quest View",
            0xFF0A0A0A,
            "🎨"
        );

        // ==================== Image Properties ====================
        addMetadata(
            "background",
            "Main Background Texture",
            "Background texture for quest book (empty = default)",
            "Background",
            "Main",
            "",
            "🖼️"
        );

        // The image entries from here through "text_box" register an empty String default, which
        // their descriptions treat as the default look. getDefaultValue therefore returns ""
        // rather than null for them.
        addMetadata(
            "chapter_panel_background",
            "Chapter Panel Background",
            "Background texture for chapter panel (empty = default)",
            "Background",
            "Panels",
            "",
            "🖼️"
        );

        addMetadata(
            "key_reference_background",
            "Key Reference Background",
            "Background for key reference overlay (empty = default)",
            "Background",
            "Overlays",
            "",
            "🖼️"
        );

        addMetadata(
            "button",
            "Button Texture",
            "Texture for normal buttons (empty = default)",
            "Icons",
            "Widgets",
            "",
            "🔘"
        );

        addMetadata(
            "disabled_button",
            "Disabled Button Texture",
            "Texture for disabled buttons (empty = default)",
            "Icons",
            "Widgets",
            "",
            "🔘"
        );

        addMetadata(
            "hover_button",
            "Hover Button Texture",
            "Texture for hovered buttons (empty = default)",
            "Icons",
            "Widgets",
            "",
            "🔘"
        );

        addMetadata(
            "panel",
            "Panel Texture",
            "Texture for UI panels (empty = default)",
            "Icons",
            "Widgets",
            "",
            "🔲"
        );

        addMetadata(
            "context_menu",
            "Context Menu Texture",
            "Texture for context menus (empty = default)",
            "Icons",
            "Widgets",
            "",
            "📋"
        );

        addMetadata(
            "scroll_bar_background",
            "Scrollbar Background Texture",
            "Background texture for scrollbars (empty = default)",
            "Icons",
            "Scrollbar",
            "",
            "📜"
        );

        addMetadata(
            "scroll_bar",
            "Scrollbar Texture",
            "Texture for scrollbar thumb (empty = default)",
            "Icons",
            "Scrollbar",
            "",
            "📜"
        );

        addMetadata(
            "container_slot",
            "Container Slot Texture",
            "Texture for item slots (empty = default)",
            "Icons",
            "Widgets",
            "",
            "📦"
        );

        addMetadata(
            "text_box",
            "Text Box Texture",
            "Texture for text input fields (empty = default)",
            "Icons",
            "Widgets",
            "",
            "📝"
        );

        // ==================== Icon Textures ====================
        addMetadata(
            "check_icon",
            "Check Icon",
            "Icon for checkmarks (empty or 'builtin' = default)",
            "Icons",
            "UI Icons",
            "builtin",
            "✓"
        );

        // Both task checkmark entries default to an empty String, unlike "check_icon" and
        // "add_icon", which default to the literal "builtin".
        addMetadata(
            "checkmark_task_active",
            "Task Checkmark Active",
            "Task row checkmark for active/progressing tasks. Values: 'builtin' (vector), 'texture:ns:path', or color '#AARRGGBB'. Supports modifiers: '; color=#...; tile_size=...; padding=...'.",
            "Icons",
            "Quest States",
            "",
            "✅"
        );

        addMetadata(
            "checkmark_task_inactive",
            "Task Checkmark Inactive",
            "Task row icon for inactive tasks. Values: 'builtin' (vector), 'texture:ns:path', or color '#AARRGGBB'. Supports modifiers: '; color=#...; tile_size=...; padding=...'.",
            "Icons",
            "Quest States",
            "",
            "☑️"
        );

        addMetadata(
            "add_icon",
            "Add Icon",
            "Icon for add/plus buttons (empty or 'builtin' = default)",
            "Icons",
            "UI Icons",
            "builtin",
            "➕"
        );

        // Some icon strings, like this one, carry a trailing variation selector, and others lie
        // outside the Basic Multilingual Plane. getIcon can therefore return two or more Java
        // chars, so code that measures or slices the icon by length should not assume a single
        // character.
        addMetadata(
            "alert_icon",
            "Alert Icon",
            "Icon for alerts/warnings (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "⚠️"
        );

        addMetadata(
            "support_icon",
            "Support Icon",
            "Icon for support/help (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "❓"
        );

        addMetadata(
            "wiki_icon",
            "Wiki Icon",
            "Icon for wiki links (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "📖"
        );

        addMetadata(
            "pin_icon_on",
            "Pin Icon (On)",
            "Icon when something is pinned (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "📌"
        );

        addMetadata(
            "pin_icon_off",
            "Pin Icon (Off)",
            "Icon when something is not pinned (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "📍"
        );

        addMetadata(
            "hidden_icon",
            "Hidden Icon",
            "Icon for hidden elements (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "👁️"
        );

        addMetadata(
            "link_icon",
            "Link Icon",
            "Icon for links (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "🔗"
        );

        addMetadata(
            "save_icon",
            "Save Icon",
            "Icon for save buttons (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "💾"
        );

        addMetadata(
            "settings_icon",
            "Settings Icon",
            "Icon for settings/preferences (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "⚙️"
        );

        addMetadata(
            "close_icon",
            "Close Icon",
            "Icon for close buttons (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "❌"
        );

        addMetadata(
            "delete_icon",
            "Delete Icon",
            "Icon for delete buttons (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "🗑️"
        );

        addMetadata(
            "edit_icon",
            "Edit Icon",
            "Icon for edit buttons (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "✏️"
        );

        addMetadata(
            "reload_icon",
            "Reload Icon",
            "Icon for reload/refresh buttons (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "🔄"
        );

        addMetadata(
            "lock_icon",
            "Lock Icon",
            "Icon for locked items (empty = default)",
            "Icons",
            "UI Icons",
            "",
            "🔒"
        );

        // ==================== Other Settings ====================
        addMetadata(
            "show_quest_titles",
            "Show Quest Titles",
            "Show quest titles below icons on the quest graph (1=show, 0=hide)",
            "Quest Display",
            "Titles",
            1,
            "📝"
        );

        // Written as 1.0, so the default boxes to a Double, whereas the 0/1 flags nearby box to
        // Integer. A caller casting getDefaultValue must match the literal's type or hit a
        // ClassCastException.
        addMetadata(
            "quest_spacing",
            "Quest Spacing",
            "Spacing between quest nodes on the graph",
            "Quest Display",
            "Layout",
            1.0,
            "📐"
        );

        addMetadata(
            "pinned_quest_size",
            "Pinned Quest Size",
            "Size multiplier for pinned quests",
            "Quest Display",
            "Layout",
            1.0,
            "📌"
        );

        // ==================== Quest Shading ====================
        addMetadata(
            "quest_shade_mode",
            "Quest Shade Mode",
            "Shading style applied over quest backgrounds (none | linear | radial).",
            "Quest Appearance",
            "Shading",
            "linear",
            "🌗"
        );

        // The default "down_right" is one of the eight names the description lists. The
        // description scopes this entry to linear shading, which is also the registered default of
        // the mode entry above.
        addMetadata(
            "quest_shade_direction",
            "Quest Shade Direction",
            "Direction for linear shading (down_right, down, right, up_left, up, left, up_right, down_left).",
            "Quest Appearance",
            "Shading",
            "down_right",
            "🧭"
        );

        // The Double 0.0 default is an off setting by the description's own rule that 0 disables
        // shading, even though the mode entry defaults to "linear".
        addMetadata(
            "quest_shade_strength",
            "Quest Shade Strength",
            "Shading intensity 0.0–1.0 (0 disables). Typical: 0.20–0.40.",
            "Quest Appearance",
            "Shading",
            0.0,
            "⚖️"
        );

        addMetadata(
            "quest_shade_color",
            "Quest Shade Color",
            "Tint color for the shade (ARGB). Combine with strength to control darkness and hue.",
            "Quest Appearance",
            "Shading",
            0xFF000000,
            "🎨"
        );

        // The default lists every built-in named in the description except square, circle and
        // rsquare. Items are separated by a comma and a space, so splitting on "," alone leaves a
        // leading space on each item after the first.
        addMetadata(
        	    "extra_quest_shapes",
        	    "Extra Quest Shapes",
        	    "CSV list of additional shapes to enable. Built-ins: square, circle, rsquare, diamond, hexagon, octagon, heart, gear, pentagon, star, triangle, oval, cross, shield, arrow.",
        	    "Quest Appearance",
        	    "General",
        	    "diamond, pentagon, hexagon, octagon, heart, gear, star, triangle, oval, cross, shield, arrow",
        	    "⬛"
        	);
        
        // The last registration. Like "force_theme_icon", it is an Integer 0/1 flag rather than a
        // Boolean.
        addMetadata(
        	    "full_screen_quest",
        	    "Full Screen Quest",
        	    "0 = open quest details in side panel; 1 = open full-screen quest view.",
        	    "Quest Appearance",
        	    "General",
        	    0,
        	    "🖥️"
        	);
    }

    /**
     * Internal helper to add metadata for a property.
     */
    private static void addMetadata(String key, String displayName, String description,
                                   String category, String subcategory, Object defaultValue, String icon) {
        // No related properties are passed, so the varargs parameter receives a zero-length array
        // and hasRelatedProperties is false for every entry registered here. put replaces any
        // earlier entry with the same key.
        METADATA.put(key, new PropertyMetadata(key, displayName, description, category, subcategory, defaultValue, icon));
    }

    /**
     * Gets metadata for a property key.
     * Returns a default fallback if not found.
     */
    public static PropertyMetadata get(String key) {
        // A registered key never maps to null, since addMetadata always stores a new object, so a
        // null here means the key was never registered.
        PropertyMetadata meta = METADATA.get(key);
        // A null key also misses the map and then reaches createFallback, where key.contains
        // throws a NullPointerException.
        if (meta != null) {
            return meta;
        }
        // Return fallback metadata
        return createFallback(key);
    }

    /**
     * Checks if metadata exists for a property key.
     */
    public static boolean has(String key) {
        // Only registered keys count. get still succeeds for keys where this returns false,
        // because it builds a fallback, so use has to tell the two cases apart.
        return METADATA.containsKey(key);
    }

    /**
     * Gets all metadata.
     */
    public static Map<String, PropertyMetadata> getAll() {
        // Shallow copy: callers can add or remove entries without touching the registry, but the
        // PropertyMetadata objects and their related-property arrays are shared.
        return new HashMap<>(METADATA);
    }

    /**
     * Creates fallback metadata for unknown properties.
     */
    private static PropertyMetadata createFallback(String key) {
        // The fallback is built fresh on each call and never stored. Repeated lookups of an
        // unknown key return distinct objects, and has stays false for that key.
        String category = "Other";
        String name = key;
        String icon = "❓";

        // Try to categorize by key patterns
        if (key.contains("color")) {
            // The checks run in order and are case-sensitive, so the first match wins. For
            // example, "icon_color" becomes Colors, "background_icon" becomes Icons, and "Color"
            // with a capital C falls through to Other.
            category = "Colors";
        } else if (key.contains("icon")) {
            category = "Icons";
        } else if (key.contains("background")) {
            category = "Background";
        }

        // The subcategory is empty, so hasSubcategory is false. The default value is null, which
        // is what getDefaultValue returns for unknown keys, and the display name is just the raw
        // key.
        return new PropertyMetadata(
            key,
            name,
            "No description available",
            category,
            "",
            null,
            icon
        );
    }

    /**
     * Gets a tooltip string for a property.
     * Format: "{icon} {displayName}\n{description}"
     */
    public static String getTooltip(String key) {
        // Works for unknown keys through the fallback: "foo_color" yields "❓ foo_color", a
        // newline, then "No description available".
        PropertyMetadata meta = get(key);
        return meta.getIcon() + " " + meta.getDisplayName() + "\n" + meta.getDescription();
    }

    /**
     * Gets the default value for a property.
     */
    public static Object getDefaultValue(String key) {
        // Returns null exactly when the key is unregistered, since every registered entry has a
        // non-null default. The runtime type (Integer, Double or String) follows the literal used
        // at registration.
        PropertyMetadata meta = get(key);
        return meta.getDefaultValue();
    }
}
