package org.braretec.questory.theme.property;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Property that handles icon texture paths, including item-based icons and tag-based icons.
 *
 * Supports multiple icon source types:
 * - Standard textures: "ftbquests:item/compass"
 * - Solid colors: "#FF0000", "0xFF0000"
 * - Item icons: "item:gold_ingot"
 * - Tag icons: "tag:minecraft:coals"
 * - Shape icons: "hollow_rectangle: #000000ff", "rectangle: #ff0000"
 * - Part icons: "part: texture_path; pos=..." or "part: texture_path; corner=N"
 * - Round edges: "round_edges" optionally followed by "+ ..." operations
 *
 * Modifiers can be appended using semicolon (;) or plus (+) as separators:
 * - Semicolon-separated: "texture.png; color=#FF0000; tile_size=16" - key=value pairs
 * - Plus-separated: "texture.png + color=#FF0000" - stored as a composite with the raw string
 *
 * Examples:
 * - "ftbquests:item/compass; color=#00FF00"
 * - "hollow_rectangle: #000000ff + color=#00ff00+color=#0000ff"
 * - "round_edges + padding=5"
 *
 * Item icons and tag icons are kept as-is and are not turned into texture locations.
 */
public class IconProperty extends ThemeProperty<IconProperty.IconData> {

    /**
     * Represents parsed icon data with the texture path and optional modifiers.
     */
    public static class IconData {
        public final String path;
        public final Map<String, String> modifiers; // Modifier key-value pairs (e.g., tile_size, padding)

        public IconData(String path, Map<String, String> modifiers) {
            this.path = path;
            this.modifiers = modifiers;
        }

        public boolean isComposite() {
            // Only set by parse for strings containing " + "; path then holds just the first
            // operation and the full text is in "raw".
            return "true".equals(modifiers.get("composite"));
        }

        public boolean isShape() {
            return modifiers.containsKey("shape");
        }

        public String getShapeType() {
            return modifiers.get("shape");
        }

        public String getShapeColor() {
            // Kept as the unparsed text after the colon, so it may be empty or not a valid color.
            return modifiers.get("shape_color"); // Color from shape string (e.g., "#000000ff" in "hollow_rectangle: #000000ff")
        }

        public boolean isPart() {
            return "true".equals(modifiers.get("part"));
        }

        public boolean hasRoundEdges() {
            return "true".equals(modifiers.get("round_edges"));
        }

        public String getRaw() {
            return modifiers.get("raw");
        }

        /**
         * Gets the position modifier for part-based icons.
         * Format: four comma-separated integers.
         *
         * @return array of four offsets, or null if no valid position is specified
         */
        public int[] getPartPosition() {
            String pos = modifiers.get("pos");
            if (pos == null) return null;

            try {
                String[] parts = pos.split(",");
                // Only the first four values are read; extra values are ignored, and fewer than
                // four counts as no position.
                if (parts.length < 4) return null;
                return new int[]{
                        Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()),
                        Integer.parseInt(parts[3].trim())
                };
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Gets the corner modifier for part-based icons.
         *
         * @return corner number, or null if no valid corner is specified
         */
        public Integer getCorner() {
            String corner = modifiers.get("corner");
            if (corner != null) {
                try {
                    return Integer.parseInt(corner.trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Modifier order follows HashMap iteration, so the output need not match the input
            // order, and flags such as composite or part are written back as plain key=value
            // pairs.
            if (modifiers.isEmpty()) {
                return path;
            }
            StringBuilder sb = new StringBuilder(path);
            for (Map.Entry<String, String> entry : modifiers.entrySet()) {
                sb.append("; ").append(entry.getKey()).append("=").append(entry.getValue());
            }
            return sb.toString();
        }
    }

    // Static ColorProperty instance for parsing color modifiers
    private static final ColorProperty COLOR_PARSER = new ColorProperty("temp");

    public IconProperty(String name) {
        // The default path is empty with no modifiers, so getResourceLocation gives null until a
        // value is set.
        super(name, new IconData("", new HashMap<>()));
    }

    public IconProperty(String name, String defaultValue) {
        super(name, new IconData(defaultValue, new HashMap<>()));
    }

    @Override
    public IconData parse(String string) {
        // Empty input gives null rather than an IconData, unlike whitespace-only input, which
        // trims to an empty path.
        if (string == null || string.isEmpty()) {
            return null;
        }

        // Trim whitespace
        string = string.trim();

        // Handle special values
        if (string.equals("none") || string.equals("builtin")) {
            // Return as-is without modifiers
            return new IconData(string, new HashMap<>());
        }

        // Detect item icons and tag icons
        if (string.startsWith("item:") || string.startsWith("tag:")) {
            // Kept as-is without modifiers
            return new IconData(string, new HashMap<>());
        }

        // Check if it's a color source (hex code or 0x notation)
        Map<String, String> modifiers = new HashMap<>();

        // Color sources are checked before " + ", so "#ff0000 + ..." is kept whole as one color
        // modifier string.
        if (string.startsWith("#") || string.startsWith("0x") || string.startsWith("0X")) {
            // Solid color
            modifiers.put("color", string);
            return new IconData("", modifiers); // Empty path, color stored as modifier
        }

        // Check if this is a composite command string (contains " + " which indicates multiple operations)
        if (string.contains(" + ") && !string.startsWith("round_edges")) {
            // Store the whole string as raw
            modifiers.put("composite", "true");
            modifiers.put("raw", string);
            // Splits on any '+', not only " + ", so in "a+b + c" the path is just "a".
            String firstPart = string.split("\\+")[0].trim();
            // Remove modifiers from the first part
            if (firstPart.contains(";")) {
                firstPart = firstPart.split(";")[0].trim();
            }
            return new IconData(firstPart, modifiers);
        }

        // Check if this is a shape command (hollow_rectangle, rectangle, filled_rectangle, circle, filled_circle)
        if (string.startsWith("hollow_rectangle:") ||
            string.startsWith("rectangle:") ||
            string.startsWith("filled_rectangle:") ||
            string.startsWith("circle:") ||
            string.startsWith("filled_circle:")) {
            // Extract shape type and color: "rectangle: #ff0000" -> shape="rectangle", shape_color="#ff0000"
            int colonIdx = string.indexOf(':');
            // shapeType is taken with its original case, while getResourceLocation compares in
            // lower case.
            String shapeType = string.substring(0, colonIdx);
            String colorPart = string.substring(colonIdx + 1).trim();

            modifiers.put("shape", shapeType);
            modifiers.put("shape_color", colorPart);
            return new IconData(shapeType, modifiers); // Return shape type as path
        }

        // Check if this is a part-based icon (part: prefix)
        if (string.startsWith("part:")) {
            // Parse part syntax: "part: texture_path; key=value; ..."
            String partDef = string.substring(5).trim(); // Remove "part:" prefix
            // A "part:" string is split on ";" only, so "+" here is never treated as composite
            // unless " + " was present, which is handled earlier.
            String[] parts = partDef.split(";");

            String texPath = parts[0].trim();

            // Parse modifiers
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                // Entries without '=' are dropped; for a repeated key the last value wins.
                String[] keyValue = part.split("=", 2);
                if (keyValue.length == 2) {
                    modifiers.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }

            // Mark as part operation
            modifiers.put("part", "true");
            return new IconData(texPath, modifiers);
        }

        // Check for special commands
        if (string.startsWith("round_edges")) {
            // Could be just "round_edges" or "round_edges + other ops"
            modifiers.put("round_edges", "true");

            // Check if there are additional modifiers
            String remainder = string.substring("round_edges".length()).trim();
            // Only a leading '+' is removed; "round_edgesX" also matches and leaves "X" as raw.
            if (remainder.startsWith("+")) {
                remainder = remainder.substring(1).trim();
            }

            if (!remainder.isEmpty()) {
                // Has additional operations - store as raw
                modifiers.put("raw", remainder);
            }

            return new IconData("round_edges", modifiers);
        }

        // Handle "texture:" prefix
        String texturePath = string;
        // The "texture:" prefix is stripped before the namespace split, so "texture:mod:a/b"
        // becomes namespace "mod".
        if (string.startsWith("texture:")) {
            texturePath = string.substring("texture:".length()).trim();
        }

        // Parse semicolon-separated modifiers in any order
        String[] parts = texturePath.split(";");
        String path = parts[0].trim();

        // Parse all modifiers
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();

            // Parse key=value modifiers
            String[] keyValue = part.split("=", 2);
            // For example "tex.png; tile_size=16; x" gives path "tex.png" and tile_size "16"; "x"
            // is dropped.
            if (keyValue.length == 2) {
                modifiers.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }

        return new IconData(path, modifiers);
    }

    /**
     * Gets just the texture file path without modifiers.
     * @return Texture path (e.g., "ftbquests:item/compass", "texture.png")
     */
    public String getTexturePath() {
        IconData data = get();
        return data != null ? data.path : "";
    }

    /**
     * Gets a modifier value by key.
     * @param key Modifier key (e.g., "tile_size", "padding")
     * @return Modifier value, or null if not found
     */
    public String getModifier(String key) {
        IconData data = get();
        // get() may return null, for example after parse of an empty string.
        return data != null && data.modifiers != null ? data.modifiers.get(key) : null;
    }

    /**
     * Gets the color modifier if present.
     * @return color value, or null if not present
     */
    public Integer getColorModifier() {
        String colorStr = getModifier("color");
        if (colorStr != null) {
            // The result depends on ColorProperty.parse, which may return null for text it cannot
            // read.
            return COLOR_PARSER.parse(colorStr);
        }
        return null;
    }

    /**
     * Gets the tile_size modifier if present.
     * @return Tile size, or null if not present or not a number
     */
    public Integer getTileSize() {
        String sizeStr = getModifier("tile_size");
        if (sizeStr != null) {
            try {
                return Integer.parseInt(sizeStr);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gets the padding modifier if present.
     * @return Padding, or null if not present or not a number
     */
    public Integer getPadding() {
        String paddingStr = getModifier("padding");
        if (paddingStr != null) {
            try {
                return Integer.parseInt(paddingStr);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Converts icon data to a ResourceLocation.
     * @return ResourceLocation for the icon texture, or null if the icon is not a texture
     */
    public class_2960 getResourceLocation() {
        String value = getTexturePath();

        if (value == null || value.isEmpty() || value.equals("none") || value.equals("builtin")) {
            return null;
        }

        // Item icons and tag icons cannot be converted to resource locations
        if (value.startsWith("item:") || value.startsWith("tag:")) {
            return null;
        }

        // Shapes are not textures
        String lowerValue = value.toLowerCase();
        // "square" is also rejected here, although parse never makes a square shape, and any
        // texture whose name begins with these words (e.g. "circle_icon") is treated as a shape.
        if (lowerValue.startsWith("hollow_rectangle") ||
            lowerValue.startsWith("rectangle") ||
            lowerValue.startsWith("square") ||
            lowerValue.startsWith("filled_rectangle") ||
            lowerValue.startsWith("circle") ||
            lowerValue.startsWith("filled_circle")) {
            return null;
        }

        try {
            // Only the first ':' splits, so "a:b:c" becomes namespace "a" and path "b:c".
            String namespace = "minecraft";
            String path = value;

            if (value.contains(":")) {
                String[] parts = value.split(":", 2);
                namespace = parts[0];
                path = parts[1];
            } else {
                // No namespace, default to the FTB Quests namespace
                try {
                    namespace = "ftbquests";
                } catch (Exception ignored) {
                    namespace = "minecraft";
                }
            }

            // Ensure path starts with "textures/" and ends with ".png"
            if (!path.startsWith("textures/")) {
                // For example "ftbquests:item/compass" becomes namespace ftbquests and path
                // "textures/item/compass.png".
                path = "textures/" + path;
            }
            if (!path.endsWith(".png")) {
                path = path + ".png";
            }

            // Invalid namespace or path characters make this constructor throw; the catch then
            // logs and returns null.
            return new class_2960(namespace, path);
        } catch (Exception e) {
            System.err.println("Failed to parse icon ResourceLocation: " + value);
            return null;
        }
    }
}
