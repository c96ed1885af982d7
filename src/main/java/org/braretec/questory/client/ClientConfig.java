/*
 * Keeps the client's settings as static fields, loads them lazily from an Hjson file in a config
 * directory, and writes them back after every change. Each public accessor first calls load(),
 * which runs at most once per session. load() prefers the .hjson file, falls back to a legacy
 * .json file and rewrites that as .hjson, and otherwise keeps the field defaults. Each setter
 * changes a field and then calls save(), which rebuilds the whole file from all fields and renders
 * it by hand with sections and a comment on each key. If loading throws, a flag blocks every later
 * save for the session, so defaults never replace the file on disk.
 */
package org.braretec.questory.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_310;

import org.hjson.JsonValue;

public class ClientConfig {
    /**
     * This Gson instance is only used to turn the JSON text produced by the Hjson parser into a
     * JsonObject. Writing does not go through it.
     */
    private static final Gson GSON = new Gson();
    /**
     * Name of the file resolved by getConfigFile(). load() also looks for a sibling legacy file
     * with the same base name and a .json extension.
     */
    private static final String FILE_NAME = "questory_client.hjson";
    /**
     * These sets are owned by this class. Getters hand out copies, so callers can change them only
     * through the toggle and set methods, which also persist the change.
     */
    private static Set<String> pinnedGroups = new HashSet<>();
    private static Set<String> trackedQuests = new HashSet<>();

    private static boolean chapterPanelPinned = false;
    private static Set<String> collapsedSections = new HashSet<>();
    /**
     * Defaults to "all", and setLastSelectedGroup maps null or blank input back to that value. A
     * value read from the file is taken as is.
     */
    private static String lastSelectedGroup = "all";
    /**
     * loaded is set at the start of load(), before any I/O, so a failing load is not retried.
     * loadFailed records that failure and makes save() return at once for the rest of the session.
     */
    private static boolean loaded = false;
    private static boolean loadFailed = false;

    private static boolean clientEnableAdvancedEditor = true;
    private static boolean suppressUiScaleEditorWarning = false;

    /**
     * Rectangle and opacity for the mini-map. Unless the file holds other values, x and y start at
     * -1 and width and height at zero until setMiniMapRect stores new ones.
     */
    private static int miniMapX = -1, miniMapY = -1, miniMapW = 0, miniMapH = 0;
    private static int miniMapOpacityPct = 75;
    private static int heatX = -1, heatY = -1, heatW = 180, heatH = 74;
    private static int heatOpacityPct = 90;
    /**
     * The saved file describes this value as seconds. setHeatmapCacheTtl raises it to at least 60,
     * but the default of 300 and any value loaded from the file do not pass through that floor.
     */
    private static int heatmapCacheTtl = 300;
    private static boolean mapIntegrationEnabled = true;
    private static boolean journeyMapEnabled = true;

    /**
     * Stored as a plain string. The saved file's comment lists four names, but neither load() nor
     * setHudPosition checks the value against them.
     */
    private static String hudPosition = "TOP_LEFT";
    private static float hudScale = 1.0f;
    /**
     * The setters clamp this and the two other opacity percentages to 0..100. Values read from the
     * file are not clamped.
     */
    private static int hudOpacity = 80;
    private static boolean hudCompactMode = false;
    private static boolean hudShowIcons = true;
    private static boolean hudShowProgressBars = true;
    private static int hudOffsetX = 10;
    private static int hudOffsetY = 10;

    private static boolean telemetryEnabled = false;
    /**
     * Stays null until set. save() leaves null strings out of the file, so after a restart this
     * field is still null; the same holds for the two overrides below.
     */
    private static String telemetryPlayerUuid = null;
    private static boolean telemetryConsentShown = false;

    private static String modpackIdOverride = null;
    private static String modpackVersionOverride = null;

    /**
     * Empty by default. save() writes these two keys only when they are non-null and non-empty,
     * and their presence decides whether the file ends with its advanced section.
     */
    private static String supabaseUrl = "";
    private static String supabaseAnonKey = "";

    /**
     * Resolves the file inside a "config" subdirectory of class_310.method_1551().field_1697 and
     * creates that directory if it is absent. This runs on every load and save, and the result of
     * mkdirs is ignored.
     */
    private static File getConfigFile() {
        File dir = new File(class_310.method_1551().field_1697, "config");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, FILE_NAME);
    }

    /**
     * Keys absent from the file keep their defaults. A key that is present with the wrong type
     * throws from its getAs call and ends the whole load. Fields read before that key keep the
     * file's values, the rest keep defaults, and loadFailed is set.
     */
    public static void load() {
        if (loaded) return;
        loaded = true;
        try {
            File hjsonFile = getConfigFile();
            File jsonFile = new File(hjsonFile.getParentFile(), "questory_client.json");

            // Picks the .hjson file when it exists, otherwise the .json file when that exists.
            // When neither exists, the next check returns with defaults and loadFailed stays
            // false, so the first setter creates the .hjson file.
            File configFile = hjsonFile.exists() ? hjsonFile : (jsonFile.exists() ? jsonFile : hjsonFile);

            if (!configFile.exists()) return;

            String s = Files.readString(configFile.toPath());
            // Hjson accepts plain JSON as well, so one parse handles both files. The parsed value
            // is turned back into plain JSON text so Gson can build the JsonObject.
            String jsonString = JsonValue.readHjson(s).toString();
            JsonObject o = GSON.fromJson(jsonString, JsonObject.class);

            // Emptied before filling so the set holds only what the file lists. Elements are read
            // with getAsString, so an object or array element throws and fails the load.
            pinnedGroups.clear();
            // A key that is present but not an array is skipped quietly. The scalar keys below
            // behave differently: a type mismatch there throws.
            if (o.has("pinnedGroups") && o.get("pinnedGroups").isJsonArray()) {
                o.getAsJsonArray("pinnedGroups").forEach(e -> pinnedGroups.add(e.getAsString()));
            }

            if (o.has("chapterPanelPinned")) chapterPanelPinned = o.get("chapterPanelPinned").getAsBoolean();
            if (o.has("collapsedSections") && o.get("collapsedSections").isJsonArray()) {
                o.getAsJsonArray("collapsedSections").forEach(e -> collapsedSections.add(e.getAsString()));
            }
            if (o.has("trackedQuests") && o.get("trackedQuests").isJsonArray()) {
                o.getAsJsonArray("trackedQuests").forEach(e -> trackedQuests.add(e.getAsString()));
            }
            if (o.has("lastSelectedGroup")) lastSelectedGroup = o.get("lastSelectedGroup").getAsString();

            if (o.has("miniMapX")) miniMapX = o.get("miniMapX").getAsInt();
            if (o.has("miniMapY")) miniMapY = o.get("miniMapY").getAsInt();
            if (o.has("miniMapW")) miniMapW = o.get("miniMapW").getAsInt();
            if (o.has("miniMapH")) miniMapH = o.get("miniMapH").getAsInt();
            if (o.has("miniMapOpacityPct")) miniMapOpacityPct = o.get("miniMapOpacityPct").getAsInt();

            if (o.has("heatX")) heatX = o.get("heatX").getAsInt();
            if (o.has("heatY")) heatY = o.get("heatY").getAsInt();
            if (o.has("heatW")) heatW = o.get("heatW").getAsInt();
            if (o.has("heatH")) heatH = o.get("heatH").getAsInt();
            if (o.has("heatOpacityPct")) heatOpacityPct = o.get("heatOpacityPct").getAsInt();

            if (o.has("mapIntegrationEnabled")) mapIntegrationEnabled = o.get("mapIntegrationEnabled").getAsBoolean();
            if (o.has("journeyMapEnabled")) journeyMapEnabled = o.get("journeyMapEnabled").getAsBoolean();

            if (o.has("clientEnableAdvancedEditor")) clientEnableAdvancedEditor = o.get("clientEnableAdvancedEditor").getAsBoolean();

            if (o.has("hudPosition")) hudPosition = o.get("hudPosition").getAsString();
            // Read without clamping, so the file can hold a scale outside the 0.5 to 2.0 range
            // that setHudScale enforces.
            if (o.has("hudScale")) hudScale = o.get("hudScale").getAsFloat();
            if (o.has("hudOpacity")) hudOpacity = o.get("hudOpacity").getAsInt();
            if (o.has("hudCompactMode")) hudCompactMode = o.get("hudCompactMode").getAsBoolean();
            if (o.has("hudShowIcons")) hudShowIcons = o.get("hudShowIcons").getAsBoolean();
            if (o.has("hudShowProgressBars")) hudShowProgressBars = o.get("hudShowProgressBars").getAsBoolean();
            if (o.has("hudOffsetX")) hudOffsetX = o.get("hudOffsetX").getAsInt();
            if (o.has("hudOffsetY")) hudOffsetY = o.get("hudOffsetY").getAsInt();

            if (o.has("suppressUiScaleEditorWarning")) suppressUiScaleEditorWarning = o.get("suppressUiScaleEditorWarning").getAsBoolean();

            if (o.has("telemetryEnabled")) telemetryEnabled = o.get("telemetryEnabled").getAsBoolean();
            if (o.has("telemetryPlayerUuid")) telemetryPlayerUuid = o.get("telemetryPlayerUuid").getAsString();
            if (o.has("telemetryConsentShown")) telemetryConsentShown = o.get("telemetryConsentShown").getAsBoolean();

            if (o.has("modpackIdOverride")) modpackIdOverride = o.get("modpackIdOverride").getAsString();
            if (o.has("modpackVersionOverride")) modpackVersionOverride = o.get("modpackVersionOverride").getAsString();

            if (o.has("supabaseUrl")) supabaseUrl = o.get("supabaseUrl").getAsString();
            if (o.has("supabaseAnonKey")) supabaseAnonKey = o.get("supabaseAnonKey").getAsString();
            if (o.has("heatmapCacheTtl")) heatmapCacheTtl = o.get("heatmapCacheTtl").getAsInt();

            // Runs only when the legacy .json file was read. save() writes the values to the
            // .hjson path, so the next session finds that file first. The .json file is left on
            // disk.
            if (configFile.equals(jsonFile)) {
                System.out.println("[Questory] Migrating client config from JSON to HJSON format");
                save();
            }
        } catch (Throwable t) {
            loadFailed = true;
            System.err.println("[Questory] Could not load client config, changes will not be saved this session: " + t);
        }
    }

    /**
     * Writes every setting to the .hjson file as commented Hjson and replaces the whole file each
     * time, unless the file could not be loaded this session, in which case it is left untouched.
     * Any error is swallowed, so a failed write leaves the previous file content.
     */
    public static void save() {
        try {
            if (loadFailed) return;

            // The JsonObject holds each key once. The text below is built by hand from it so that
            // sections and per-key comments can be written around the values.
            JsonObject json = new JsonObject();
            JsonArray pinnedArr = new JsonArray();
            for (String g : pinnedGroups) pinnedArr.add(g);
            json.add("pinnedGroups", pinnedArr);
            json.addProperty("chapterPanelPinned", chapterPanelPinned);

            JsonArray collapsedArr = new JsonArray();
            for (String s : collapsedSections) collapsedArr.add(s);
            json.add("collapsedSections", collapsedArr);

            JsonArray trackedArr = new JsonArray();
            for (String q : trackedQuests) trackedArr.add(q);
            json.add("trackedQuests", trackedArr);

            // Optional values are added only when non-null, and appendClientField checks json.has,
            // so a null setting leaves its key out of the file and the next load keeps that
            // field's default.
            if (lastSelectedGroup != null) json.addProperty("lastSelectedGroup", lastSelectedGroup);
            json.addProperty("clientEnableAdvancedEditor", clientEnableAdvancedEditor);
            json.addProperty("suppressUiScaleEditorWarning", suppressUiScaleEditorWarning);

            json.addProperty("miniMapX", miniMapX);
            json.addProperty("miniMapY", miniMapY);
            json.addProperty("miniMapW", miniMapW);
            json.addProperty("miniMapH", miniMapH);
            json.addProperty("miniMapOpacityPct", miniMapOpacityPct);

            json.addProperty("heatX", heatX);
            json.addProperty("heatY", heatY);
            json.addProperty("heatW", heatW);
            json.addProperty("heatH", heatH);
            json.addProperty("heatOpacityPct", heatOpacityPct);
            json.addProperty("heatmapCacheTtl", heatmapCacheTtl);

            json.addProperty("mapIntegrationEnabled", mapIntegrationEnabled);
            json.addProperty("journeyMapEnabled", journeyMapEnabled);

            json.addProperty("hudPosition", hudPosition);
            // A float is stored as a JSON number, so the default scale is written as 1.0.
            json.addProperty("hudScale", hudScale);
            json.addProperty("hudOpacity", hudOpacity);
            json.addProperty("hudCompactMode", hudCompactMode);
            json.addProperty("hudShowIcons", hudShowIcons);
            json.addProperty("hudShowProgressBars", hudShowProgressBars);
            json.addProperty("hudOffsetX", hudOffsetX);
            json.addProperty("hudOffsetY", hudOffsetY);

            json.addProperty("telemetryEnabled", telemetryEnabled);
            if (telemetryPlayerUuid != null) json.addProperty("telemetryPlayerUuid", telemetryPlayerUuid);
            json.addProperty("telemetryConsentShown", telemetryConsentShown);

            if (modpackIdOverride != null) json.addProperty("modpackIdOverride", modpackIdOverride);
            if (modpackVersionOverride != null) json.addProperty("modpackVersionOverride", modpackVersionOverride);

            if (supabaseUrl != null && !supabaseUrl.isEmpty()) json.addProperty("supabaseUrl", supabaseUrl);
            if (supabaseAnonKey != null && !supabaseAnonKey.isEmpty()) json.addProperty("supabaseAnonKey", supabaseAnonKey);

            StringBuilder commented = new StringBuilder();
            // Each header line starts with // so the Hjson parser treats it as a comment. The
            // object itself opens with the brace appended below.
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
            commented.append("// Questory Client Configuration\n");
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
            commented.append("// Client-specific settings for UI, HUD, and telemetry\n");
            commented.append("// This file is automatically managed - edit with care\n");
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\n");
            commented.append("{\n");

            // Each section writes its keys in a fixed order, which sets the layout of the saved
            // file. The order does not affect loading, because load() looks keys up by name.
            commented.append("  // ══════ UI STATE ══════\n");
            appendClientField(commented, json, "pinnedGroups", "Pinned quest groups");
            appendClientField(commented, json, "collapsedSections", "Collapsed UI sections");
            appendClientField(commented, json, "trackedQuests", "Tracked quests in HUD");
            appendClientField(commented, json, "chapterPanelPinned", "Chapter panel pinned open");
            appendClientField(commented, json, "lastSelectedGroup", "Last selected quest chapter/group");
            commented.append("\n");

            commented.append("  // ══════ EDITOR ══════\n");
            appendClientField(commented, json, "clientEnableAdvancedEditor", "Enable advanced editor (client-side)");
            appendClientField(commented, json, "suppressUiScaleEditorWarning", "Suppress UI scale warning");
            commented.append("\n");

            commented.append("  // ══════ MINI-MAP ══════\n");
            appendClientField(commented, json, "miniMapX", "X position (-1 = default)");
            appendClientField(commented, json, "miniMapY", "Y position");
            appendClientField(commented, json, "miniMapW", "Width");
            appendClientField(commented, json, "miniMapH", "Height");
            appendClientField(commented, json, "miniMapOpacityPct", "Opacity % (0-100)");
            commented.append("\n");

            commented.append("  // ══════ HEATMAP ══════\n");
            appendClientField(commented, json, "heatX", "Legend X position");
            appendClientField(commented, json, "heatY", "Legend Y position");
            appendClientField(commented, json, "heatW", "Legend width");
            appendClientField(commented, json, "heatH", "Legend height");
            appendClientField(commented, json, "heatOpacityPct", "Opacity % (0-100)");
            appendClientField(commented, json, "heatmapCacheTtl", "Cache TTL in seconds");
            commented.append("\n");

            commented.append("  // ══════ MAP INTEGRATION ══════\n");
            appendClientField(commented, json, "mapIntegrationEnabled", "Enable map mod integration");
            appendClientField(commented, json, "journeyMapEnabled", "Enable JourneyMap integration");
            commented.append("\n");

            commented.append("  // ══════ HUD CUSTOMIZATION ══════\n");
            appendClientField(commented, json, "hudPosition", "Position (TOP_LEFT|TOP_RIGHT|BOTTOM_LEFT|BOTTOM_RIGHT)");
            appendClientField(commented, json, "hudScale", "Scale (0.5 - 2.0)");
            appendClientField(commented, json, "hudOpacity", "Opacity % (0-100)");
            appendClientField(commented, json, "hudCompactMode", "Compact mode");
            appendClientField(commented, json, "hudShowIcons", "Show quest icons");
            appendClientField(commented, json, "hudShowProgressBars", "Show progress bars");
            appendClientField(commented, json, "hudOffsetX", "X offset from edge (pixels)");
            appendClientField(commented, json, "hudOffsetY", "Y offset from edge (pixels)");
            commented.append("\n");

            commented.append("  // ══════ TELEMETRY ══════\n");
            commented.append("  // Anonymous usage data to help improve quests\n");
            appendClientField(commented, json, "telemetryEnabled", "Enable telemetry");
            appendClientField(commented, json, "telemetryConsentShown", "Consent dialog shown");
            // These three keys may be absent, so they are appended only when json holds them,
            // which happens only when the matching field is non-null.
            if (json.has("telemetryPlayerUuid")) appendClientField(commented, json, "telemetryPlayerUuid", "Anonymous player ID");
            if (json.has("modpackIdOverride")) appendClientField(commented, json, "modpackIdOverride", "Modpack ID override");
            if (json.has("modpackVersionOverride")) appendClientField(commented, json, "modpackVersionOverride", "Modpack version override");

            // The advanced section is written only when a backend URL or key is set. Its last
            // entry goes through appendClientFieldLast so that no comma follows it.
            if (json.has("supabaseUrl") || json.has("supabaseAnonKey")) {
                commented.append("\n");
                commented.append("  // ══════ ADVANCED ══════\n");
                if (json.has("supabaseUrl")) appendClientField(commented, json, "supabaseUrl", "Supabase backend URL");
                if (json.has("supabaseAnonKey")) appendClientFieldLast(commented, json, "supabaseAnonKey", "Supabase anon key");
            } else {
                // No further section follows, so drop the comma after the last written field
                int lastComma = commented.lastIndexOf(",");
                // For example, with no optional keys set, the last line is
                // "telemetryConsentShown": false,  // Consent dialog shown, and the comma after
                // false is the one removed.
                if (lastComma > 0) commented.deleteCharAt(lastComma);
            }

            commented.append("\n}\n");

            // Always writes to the .hjson path, whichever file was loaded, and replaces its
            // contents in one call. Files.writeString uses UTF-8, as Files.readString in load()
            // does.
            Files.writeString(getConfigFile().toPath(), commented.toString());
        } catch (Throwable ignored) {}
    }

    /**
     * Emits one line of the form "key": value,  // desc using the element's JSON text, so strings
     * come out quoted and escaped and arrays come out inline. For example, hudOpacity at 80 gives
     * "hudOpacity": 80,  // Opacity % (0-100). A key missing from json produces nothing.
     */
    private static void appendClientField(StringBuilder sb, JsonObject json, String key, String desc) {
        if (json.has(key)) {
            sb.append("  \"").append(key).append("\": ");
            sb.append(json.get(key).toString());
            sb.append(",  // ").append(desc).append("\n");
        }
    }

    /**
     * Writes the same line as appendClientField but without the comma, for the entry that closes
     * the object.
     */
    private static void appendClientFieldLast(StringBuilder sb, JsonObject json, String key, String desc) {
        if (json.has(key)) {
            sb.append("  \"").append(key).append("\": ");
            sb.append(json.get(key).toString());
            sb.append("  // ").append(desc).append("\n");
        }
    }

    /**
     * Every accessor starts with load(). Without it, a value set before the first load would be
     * overwritten when load() later read the file. This getter returns a copy, so changing the
     * result does not touch the stored groups or the file.
     */
    public static Set<String> getPinnedGroups() { load(); return new HashSet<>(pinnedGroups); }
    /**
     * Adds the group if it is absent and removes it if present, then saves. Calling it twice
     * restores the original set and writes the file twice.
     */
    public static void togglePinned(String group) { load(); if (pinnedGroups.contains(group)) pinnedGroups.remove(group); else pinnedGroups.add(group); save(); }

    public static boolean isChapterPanelPinned() { load(); return chapterPanelPinned; }
    public static void toggleChapterPanelPinned() { load(); chapterPanelPinned = !chapterPanelPinned; save(); }

    public static Set<String> getCollapsedSections() { load(); return new HashSet<>(collapsedSections); }
    /**
     * Toggles like togglePinned: each call flips the section's membership and rewrites the file.
     */
    public static void toggleSectionCollapsed(String sectionId) { load(); if (collapsedSections.contains(sectionId)) collapsedSections.remove(sectionId); else collapsedSections.add(sectionId); save(); }

    public static String getLastSelectedGroup() { load(); return lastSelectedGroup; }
    /**
     * Null or blank input, such as "  ", is stored as "all". Any other string is stored unchanged,
     * including surrounding whitespace.
     */
    public static void setLastSelectedGroup(String group) { load(); if (group == null || group.isBlank()) lastSelectedGroup = "all"; else lastSelectedGroup = group; save(); }

    public static int getMiniMapX() { load(); return miniMapX; }
    public static int getMiniMapY() { load(); return miniMapY; }
    public static int getMiniMapW() { load(); return miniMapW; }
    public static int getMiniMapH() { load(); return miniMapH; }
    /**
     * Stores all four values without range checks, then saves once. setHeatRect below works the
     * same way.
     */
    public static void setMiniMapRect(int x,int y,int w,int h) { load(); miniMapX=x; miniMapY=y; miniMapW=w; miniMapH=h; save(); }
    public static int getMiniMapOpacityPct() { load(); return miniMapOpacityPct; }
    /**
     * Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
     */
    public static void setMiniMapOpacityPct(int pct) { load(); miniMapOpacityPct = Math.max(0, Math.min(100, pct)); save(); }

    public static int getHeatX() { load(); return heatX; }
    public static int getHeatY() { load(); return heatY; }
    public static int getHeatW() { load(); return heatW; }
    public static int getHeatH() { load(); return heatH; }
    public static void setHeatRect(int x,int y,int w,int h) { load(); heatX=x; heatY=y; heatW=w; heatH=h; save(); }
    public static int getHeatOpacityPct() { load(); return heatOpacityPct; }
    public static void setHeatOpacityPct(int pct) { load(); heatOpacityPct = Math.max(0, Math.min(100, pct)); save(); }

    public static boolean isMapIntegrationEnabled() { load(); return mapIntegrationEnabled; }
    public static void setMapIntegrationEnabled(boolean enabled) { load(); mapIntegrationEnabled = enabled; save(); }

    public static boolean isJourneyMapEnabled() { load(); return journeyMapEnabled; }
    public static void setJourneyMapEnabled(boolean enabled) { load(); journeyMapEnabled = enabled; save(); }

    public static boolean isClientEnableAdvancedEditor() { load(); return clientEnableAdvancedEditor; }
    public static void setClientEnableAdvancedEditor(boolean enabled) { load(); clientEnableAdvancedEditor = enabled; save(); }

    public static Set<String> getTrackedQuests() { load(); return new HashSet<>(trackedQuests); }
    /**
     * Tests the stored set directly instead of copying it, since it only checks membership.
     */
    public static boolean isQuestTracked(String questId) { load(); return trackedQuests.contains(questId); }
    /**
     * Adding an id that is already tracked, or removing one that is not, leaves the set unchanged,
     * but the file is still rewritten.
     */
    public static void setQuestTracked(String questId, boolean tracked) { load(); if (tracked) trackedQuests.add(questId); else trackedQuests.remove(questId); save(); }

    public static String getHudPosition() { load(); return hudPosition; }
    public static void setHudPosition(String pos) { load(); hudPosition = pos; save(); }

    public static float getHudScale() { load(); return hudScale; }
    /**
     * Clamps to 0.5..2.0: 3.0 becomes 2.0 and 0.1 becomes 0.5.
     */
    public static void setHudScale(float scale) { load(); hudScale = Math.max(0.5f, Math.min(2.0f, scale)); save(); }

    public static int getHudOpacity() { load(); return hudOpacity; }
    /**
     * Clamps to 0..100 in the same way as the map opacities.
     */
    public static void setHudOpacity(int opacity) { load(); hudOpacity = Math.max(0, Math.min(100, opacity)); save(); }

    public static boolean isHudCompactMode() { load(); return hudCompactMode; }
    public static void setHudCompactMode(boolean compact) { load(); hudCompactMode = compact; save(); }

    public static boolean isHudShowIcons() { load(); return hudShowIcons; }
    public static void setHudShowIcons(boolean show) { load(); hudShowIcons = show; save(); }

    public static boolean isHudShowProgressBars() { load(); return hudShowProgressBars; }
    public static void setHudShowProgressBars(boolean show) { load(); hudShowProgressBars = show; save(); }

    public static int getHudOffsetX() { load(); return hudOffsetX; }
    /**
     * HUD offsets are stored without bounds, unlike scale and opacity.
     */
    public static void setHudOffsetX(int offset) { load(); hudOffsetX = offset; save(); }

    public static int getHudOffsetY() { load(); return hudOffsetY; }
    public static void setHudOffsetY(int offset) { load(); hudOffsetY = offset; save(); }

    public static boolean isSuppressUiScaleEditorWarning() { load(); return suppressUiScaleEditorWarning; }
    public static void setSuppressUiScaleEditorWarning(boolean suppress) { load(); suppressUiScaleEditorWarning = suppress; save(); }

    public static boolean isTelemetryEnabled() { load(); return telemetryEnabled; }
    public static void setTelemetryEnabled(boolean enabled) { load(); telemetryEnabled = enabled; save(); }

    public static String getTelemetryPlayerUuid() { load(); return telemetryPlayerUuid; }
    /**
     * Passing null removes the id from the next saved file, since save() skips null strings.
     */
    public static void setTelemetryPlayerUuid(String uuid) { load(); telemetryPlayerUuid = uuid; save(); }

    public static boolean isTelemetryConsentShown() { load(); return telemetryConsentShown; }
    public static void setTelemetryConsentShown(boolean shown) { load(); telemetryConsentShown = shown; save(); }

    public static String getModpackIdOverride() { load(); return modpackIdOverride; }
    /**
     * As with the player id, null leaves the key out of the file, so after a reload the override
     * reads as null again.
     */
    public static void setModpackIdOverride(String id) { load(); modpackIdOverride = id; save(); }

    public static String getModpackVersionOverride() { load(); return modpackVersionOverride; }
    public static void setModpackVersionOverride(String version) { load(); modpackVersionOverride = version; save(); }

    public static String getSupabaseUrl() { load(); return supabaseUrl; }
    /**
     * An empty or null URL drops the key from the file. When both the URL and the key are empty,
     * the advanced section is not written.
     */
    public static void setSupabaseUrl(String url) { load(); supabaseUrl = url; save(); }

    public static String getSupabaseAnonKey() { load(); return supabaseAnonKey; }
    public static void setSupabaseAnonKey(String key) { load(); supabaseAnonKey = key; save(); }

    public static int getHeatmapCacheTtl() { load(); return heatmapCacheTtl; }
    /**
     * Sets a floor of 60 and no ceiling: 30 becomes 60 and 600 stays 600.
     */
    public static void setHeatmapCacheTtl(int ttl) { load(); heatmapCacheTtl = Math.max(60, ttl); save(); }
}
