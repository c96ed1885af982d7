/*
 * Builds QuestTheme objects from line-based theme text, read from one file, from a list of
 * candidate locations around an FTB Quests directory, or from a classpath resource, and falls back
 * to a built-in default theme. Every parseTheme overload runs the same private parse pass. That
 * pass files property lines under the most recent bracketed selector header, in a map keyed by
 * selector. The all-selector entry becomes the theme's defaults, and the remaining entries are
 * sorted into its selector list. Parsing also loads the "default" panel templates and installs the
 * result as QuestTheme.instance, so any successful parse replaces the shared theme;
 * createDefaultTheme does not.
 */
package org.braretec.questory.theme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.braretec.questory.theme.panel.PanelTemplateLoader;
import org.braretec.questory.theme.selector.AllSelector;
import org.braretec.questory.theme.selector.AndSelector;
import org.braretec.questory.theme.selector.ChapterSelector;
import org.braretec.questory.theme.selector.DirectParentSelector;
import org.braretec.questory.theme.selector.GroupSelector;
import org.braretec.questory.theme.selector.IDSelector;
import org.braretec.questory.theme.selector.IndirectParentSelector;
import org.braretec.questory.theme.selector.NotSelector;
import org.braretec.questory.theme.selector.TagSelector;
import org.braretec.questory.theme.selector.ThemeSelector;
import org.braretec.questory.theme.selector.TypeSelector;

/**
 * Loads and parses theme files
 */
public class ThemeLoader {
    
    /**
     * Load theme lines from FTB Quests directory
     */
    public static List<String> loadThemeLinesFromFTBQuests(Path ftbQuestsPath) {
        // Candidates are tried in order: two file names inside the directory, then
        // config/ftbquests/theme.txt under the parent and then under the grandparent. For
        // /game/config/ftbquests, the grandparent candidate is /game/config/ftbquests/theme.txt.
        // An entry is null when that ancestor does not exist.
        Path[] possiblePaths = {
            ftbQuestsPath.resolve("ftb_quests_theme.txt"),
            ftbQuestsPath.resolve("theme.txt"),
            ftbQuestsPath.getParent() != null ? ftbQuestsPath.getParent().resolve("config/ftbquests/theme.txt") : null,
            ftbQuestsPath.getParent() != null && ftbQuestsPath.getParent().getParent() != null ? 
                ftbQuestsPath.getParent().getParent().resolve("config/ftbquests/theme.txt") : null
        };
        
        // The first existing file is returned. If reading it throws, the error is printed and the
        // loop moves on to the next candidate instead of giving up.
        for (Path path : possiblePaths) {
            if (path != null && Files.exists(path)) {
                try {
                    return Files.readAllLines(path);
                } catch (IOException e) {
                    System.err.println("Failed to read theme file: " + path + ": " + e.getMessage());
                }
            }
        }
        
        // The classpath copy is read as UTF-8, and try-with-resources closes the stream. Any
        // exception here is only printed, so control falls through to the null return.
        try {
            try (InputStream in = ThemeLoader.class.getClassLoader()
                    .getResourceAsStream("assets/ftbquests/ftb_quests_theme.txt")) {
                if (in != null) {
                    return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .lines()
                            .collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to load theme from classpath: " + e.getMessage());
        }
        
        // Null means no candidate could be read, so callers must check for it.
        return null;
    }

    /**
     * Load theme from file
     */
    public static QuestTheme loadTheme(Path themePath) {
        // A missing file, like a read error below, yields the built-in default theme rather than
        // null. In that case QuestTheme.instance is left as it was.
        if (!Files.exists(themePath)) {
            System.err.println("Theme file not found: " + themePath);
            return createDefaultTheme();
        }
        
        try {
            List<String> lines = Files.readAllLines(themePath);
            return parseTheme(lines);
        } catch (IOException e) {
            System.err.println("Failed to load theme file: " + e.getMessage());
            return createDefaultTheme();
        }
    }
    
    /**
     * Try to load theme from FTB Quests directory
     */
    public static QuestTheme loadFromFTBQuests(Path ftbQuestsPath) {
        // These are the same candidates as in loadThemeLinesFromFTBQuests. Here, though, the first
        // existing path is handed to loadTheme, so if that file fails to read the result is the
        // default theme and later candidates are not tried.
        Path[] possiblePaths = {
            ftbQuestsPath.resolve("ftb_quests_theme.txt"),
            ftbQuestsPath.resolve("theme.txt"),
            ftbQuestsPath.getParent() != null ? ftbQuestsPath.getParent().resolve("config/ftbquests/theme.txt") : null,
            ftbQuestsPath.getParent() != null && ftbQuestsPath.getParent().getParent() != null ? 
                ftbQuestsPath.getParent().getParent().resolve("config/ftbquests/theme.txt") : null
        };
        
        System.out.println("Attempting to load FTB Quests theme. Search roots:");
        for (Path p : possiblePaths) System.out.println("  - " + p);
        
        for (Path path : possiblePaths) {
            if (path != null && Files.exists(path)) {
                System.out.println("Loading theme from: " + path);
                return loadTheme(path);
            }
        }
        
        try {
            try (InputStream in = ThemeLoader.class.getClassLoader()
                    .getResourceAsStream("assets/ftbquests/ftb_quests_theme.txt")) {
                if (in != null) {
                    System.out.println("Loading theme from classpath: assets/ftbquests/ftb_quests_theme.txt");
                    List<String> lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .lines()
                            .collect(Collectors.toList());
                    return parseTheme(lines);
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to load theme from classpath: " + e.getMessage());
        }
        
        System.out.println("No theme file found, using default theme");
        return createDefaultTheme();
    }

    /**
     * Passes no id map and no chapter ids, so every bare identifier in a header becomes an
     * IDSelector exactly as written.
     */
    public static QuestTheme parseTheme(List<String> lines) {
        Map<ThemeSelector, SelectorProperties> selectorPropertyMap = new HashMap<>();
        parse(selectorPropertyMap, lines, null, null);
        QuestTheme theme = new QuestTheme();
        // Removing the all-selector entry keeps it out of the sorted list. Unbracketed properties
        // and a [*] block share this one key, so both are merged into the defaults. A theme with
        // neither gets empty defaults.
        theme.defaults = selectorPropertyMap.remove(AllSelector.INSTANCE);
        if (theme.defaults == null) theme.defaults = new SelectorProperties(AllSelector.INSTANCE);
        theme.selectors.addAll(selectorPropertyMap.values());
        // A null comparator means natural ordering, so this relies on SelectorProperties being
        // Comparable.
        theme.selectors.sort(null);
        System.out.println("Theme loaded with " + theme.selectors.size() + " selectors");
        System.out.println("Default properties: " + theme.defaults.properties.size());
        
        // Load panel templates
        theme.setPanels(PanelTemplateLoader.loadPanels("default"));
        
        // Set static instance
        QuestTheme.instance = theme;
        QuestTheme.instance.clearCache();
        
        return theme;
    }

    /**
     * Uses chapterIds to turn bare chapter ids into ChapterSelectors and idMap to translate other
     * bare ids; see parseSelector for the order of these checks.
     */
    public static QuestTheme parseTheme(List<String> lines, Map<String, String> idMap, Set<String> chapterIds) {
        Map<ThemeSelector, SelectorProperties> selectorPropertyMap = new HashMap<>();
        parse(selectorPropertyMap, lines, idMap, chapterIds);
        QuestTheme theme = new QuestTheme();
        theme.defaults = selectorPropertyMap.remove(AllSelector.INSTANCE);
        if (theme.defaults == null) theme.defaults = new SelectorProperties(AllSelector.INSTANCE);
        theme.selectors.addAll(selectorPropertyMap.values());
        theme.selectors.sort(null);
        System.out.println("Theme (with ID remap + chapter IDs) loaded with " + theme.selectors.size() + " selectors");
        System.out.println("Default properties: " + theme.defaults.properties.size());
        
        // Load panel templates
        theme.setPanels(PanelTemplateLoader.loadPanels("default"));
        
        QuestTheme.instance = theme;
        QuestTheme.instance.clearCache();
        
        return theme;
    }

    /**
     * Like the three-argument overload, but without chapter ids, so only the idMap translation
     * applies to bare ids.
     */
    public static QuestTheme parseTheme(List<String> lines, Map<String, String> idMap) {
        Map<ThemeSelector, SelectorProperties> selectorPropertyMap = new HashMap<>();
        parse(selectorPropertyMap, lines, idMap, null);
        QuestTheme theme = new QuestTheme();
        theme.defaults = selectorPropertyMap.remove(AllSelector.INSTANCE);
        if (theme.defaults == null) theme.defaults = new SelectorProperties(AllSelector.INSTANCE);
        theme.selectors.addAll(selectorPropertyMap.values());
        theme.selectors.sort(null);
        System.out.println("Theme (with ID remap) loaded with " + theme.selectors.size() + " selectors");
        System.out.println("Default properties: " + theme.defaults.properties.size());
        
        // Load panel templates
        theme.setPanels(PanelTemplateLoader.loadPanels("default"));
        
        QuestTheme.instance = theme;
        QuestTheme.instance.clearCache();
        
        return theme;
    }

    /**
     * current holds every SelectorProperties that the following property lines write into. It is
     * empty until the first header, so properties above any header go into the all-selector
     * defaults.
     */
    private static void parse(Map<ThemeSelector, SelectorProperties> selectorPropertyMap, List<String> lines, Map<String, String> idMap, Set<String> chapterIds) {
        List<SelectorProperties> current = new ArrayList<>();
        for (String line : lines) {
            line = line.trim();
            // Any line starting with # is skipped as a comment. Tag selectors such as #boss are
            // therefore only recognised inside brackets.
            if (line.isEmpty() || line.startsWith("//") || line.startsWith("#")) continue;
            // A line is a header whenever a '[' appears before the first ']'. Text before '[' or
            // after ']' is ignored.
            int si = line.indexOf('[');
            int ei = line.indexOf(']');
            if (si >= 0 && ei > si) {
                // A new header replaces the targets of the previous one. If none of its conditions
                // parse, current stays empty and the following properties fall back to the
                // defaults.
                current.clear();
                String selectorText = line.substring(si + 1, ei);
                // '|' separates alternatives, each with its own properties entry, and '&' joins
                // conditions within one alternative. For "[#boss | quest & chapter:abc]", one
                // entry is TagSelector and one is an AndSelector of two conditions.
                for (String alternative : selectorText.split("\\|")) {
                    AndSelector andSelector = new AndSelector();
                    for (String condition : alternative.trim().split("&")) {
                        // All whitespace is removed from each condition, so "a > b" is parsed as
                        // "a>b". A condition that parses to null is dropped silently.
                        ThemeSelector themeSelector = parseSelector(Pattern.compile("\\s").matcher(condition).replaceAll(""), idMap, chapterIds);
                        if (themeSelector != null) andSelector.selectors.add(themeSelector);
                    }
                    if (!andSelector.selectors.isEmpty()) {
                        // A single condition is used directly as the key rather than being wrapped
                        // in a one-element AndSelector.
                        ThemeSelector selector = (andSelector.selectors.size() == 1)
                            ? andSelector.selectors.get(0)
                            : andSelector;
                        // computeIfAbsent merges headers whose selectors compare equal into one
                        // shared SelectorProperties, so a later block adds to or overrides an
                        // earlier one.
                        current.add(selectorPropertyMap.computeIfAbsent(selector, SelectorProperties::new));
                    }
                }
                continue;
            }
            // The limit of 2 keeps colons inside the value. "icon: minecraft:book" gives key
            // "icon" and value "minecraft:book". Lines without a colon are ignored.
            String[] parts = line.split(":", 2);
            if (parts.length == 2) {
                // Dotted keys ("widget.background") are stored as the ThemeProperties name ("widget_background").
                String key = parts[0].trim().replace('.', '_');
                String value = parts[1].trim();
                // Everything from the first "//" onward is cut off before quotes are stripped. For
                // example, text_color: "#FF0000" // red becomes "#FF0000" and then #FF0000.
                int c1 = value.indexOf("//");
                if (c1 >= 0) value = value.substring(0, c1).trim();
                if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
                    value = value.substring(1, value.length() - 1);
                }
                // Pairs with an empty key or value, including a quoted empty string, are dropped.
                // Otherwise put overwrites any earlier value for that key.
                if (!key.isEmpty() && !value.isEmpty()) {
                    if (current.isEmpty()) {
                        SelectorProperties defaults = selectorPropertyMap.computeIfAbsent(AllSelector.INSTANCE, SelectorProperties::new);
                        defaults.properties.put(key, value);
                    } else {
                        for (SelectorProperties selectorProperties : current) {
                            selectorProperties.properties.put(key, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for input it cannot use. Text that matches no rule becomes an IDSelector, so
     * unknown words and misspelt prefixes never fail.
     */
    private static ThemeSelector parseSelector(String sel, Map<String, String> idMap, Set<String> chapterIds) {
        if (sel == null || sel.isEmpty()) return null;
        
        // Check for indirect parent operator
        int indirectIdx = sel.indexOf(">>");
        // ">>" is checked before ">" so that "a>>b" is not split at its first '>'. Because the
        // split is at the first occurrence, ">>" binds loosest: "a>b>>c" has parent "a>b" and
        // child "c". An index above zero is required, so a leading operator is not treated as a
        // split point.
        if (indirectIdx > 0) {
            String parentPart = sel.substring(0, indirectIdx);
            String childPart = sel.substring(indirectIdx + 2);
            ThemeSelector parent = parseSelector(parentPart, idMap, chapterIds);
            ThemeSelector child = parseSelector(childPart, idMap, chapterIds);
            // If either side is invalid, the whole combinator is dropped.
            if (parent == null || child == null) return null;
            return new IndirectParentSelector(parent, child);
        }
        
        // Check for direct parent operator
        int directIdx = sel.indexOf(">");
        if (directIdx > 0) {
            String parentPart = sel.substring(0, directIdx);
            String childPart = sel.substring(directIdx + 1);
            ThemeSelector parent = parseSelector(parentPart, idMap, chapterIds);
            ThemeSelector child = parseSelector(childPart, idMap, chapterIds);
            if (parent == null || child == null) return null;
            return new DirectParentSelector(parent, child);
        }
        
        if (sel.equals("*")) return AllSelector.INSTANCE;
        // Combinators are split before negation is seen, so "!a>b" negates only "a".
        if (sel.startsWith("!")) {
            ThemeSelector s = parseSelector(sel.substring(1), idMap, chapterIds);
            return s == null ? null : new NotSelector(s);
        }
        if (sel.startsWith("#")) {
            String tag = sel.substring(1);
            return tag.isEmpty() ? null : new TagSelector(tag);
        }
        // Prefixes are matched case-sensitively, and the text after them is kept as written.
        if (sel.startsWith("group:")) {
            String group = sel.substring(6);
            return group.isEmpty() ? null : new GroupSelector(group);
        }
        if (sel.startsWith("chapter:")) {
            String chapter = sel.substring(8);
            return chapter.isEmpty() ? null : new ChapterSelector(chapter);
        }
        if (sel.startsWith("type:")) {
            String type = sel.substring(5);
            return type.isEmpty() ? null : new TypeSelector(type);
        }
        // Bare type keywords match in any case and are stored lowercased, whereas "type:" keeps
        // its argument's case.
        String lowerSel = sel.toLowerCase();
        if (lowerSel.equals("quest") || lowerSel.equals("chapter") ||
            lowerSel.equals("task") || lowerSel.equals("reward") ||
            lowerSel.equals("file") || lowerSel.equals("chapter_group") ||
            lowerSel.equals("reward_table") || lowerSel.equals("loot_crate")) {
            return new TypeSelector(lowerSel);
        }
        // Both parent: and ancestor: produce a plain ChapterSelector for the given id.
        if (sel.startsWith("parent:")) {
            String pid = sel.substring(7);
            return pid.isEmpty() ? null : new ChapterSelector(pid);
        }
        if (sel.startsWith("ancestor:")) {
            String aid = sel.substring(9);
            return aid.isEmpty() ? null : new ChapterSelector(aid);
        }
        // Chapter ids win over idMap. A trailing "L" is dropped when the rest is a known chapter
        // id, so "123L" matches chapter "123".
        if (chapterIds != null) {
            if (chapterIds.contains(sel)) return new ChapterSelector(sel);
            if (sel.endsWith("L") && chapterIds.contains(sel.substring(0, sel.length() - 1))) return new ChapterSelector(sel.substring(0, sel.length() - 1));
        }
        if (idMap != null) {
            String mapped = idMap.get(sel);
            // An empty mapping is ignored, and the raw text falls through to the IDSelector below.
            if (mapped != null && !mapped.isEmpty()) return new IDSelector(mapped);
        }
        return new IDSelector(sel);
    }

    /**
     * Create a default theme
     */
    public static QuestTheme createDefaultTheme() {
        // The default theme has no selectors and no panels, and it is not installed as
        // QuestTheme.instance. Its 8-digit colours carry an extra leading byte before the RGB
        // digits.
        QuestTheme theme = new QuestTheme();
        
        // Create default properties
        theme.defaults = new SelectorProperties(AllSelector.INSTANCE);
        Map<String, String> props = theme.defaults.properties;
        
        // UI colors
        props.put("text_color", "#FFFFFF");
        props.put("hover_text_color", "#FFFFA0");
        props.put("disabled_text_color", "#999999");
        props.put("widget_border", "#1B1D1E");
        props.put("widget_background", "#44000000");
        
        // Quest colors
        props.put("quest_completed_color", "#C856FF56");
        props.put("quest_started_color", "#C800FFFF");
        props.put("quest_not_started_color", "#96FFFFFF");
        props.put("quest_locked_color", "#FF999999");
        
        // Line colors
        props.put("dependency_line_completed_color", "#64DC64");
        props.put("dependency_line_uncompleted_color", "#B4CCA3A3");
        props.put("dependency_line_thickness", "0.17");
        
        // Quest appearance
        props.put("quest_spacing", "1.0");
        props.put("quest_shade_mode", "linear");
        props.put("quest_shade_direction", "down_right");
        props.put("quest_shade_strength", "0.0");
        props.put("quest_shade_color", "#FF000000");
        
        System.out.println("Created default theme");
        return theme;
    }
}
