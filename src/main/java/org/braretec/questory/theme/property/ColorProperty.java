package org.braretec.questory.theme.property;

/**
 * Represents a color theme property.
 * Supports hex colors in formats:
 * - #RRGGBB (alpha defaults to FF)
 * - #AARRGGBB
 */
public class ColorProperty extends ThemeProperty<Integer> {
    
    public ColorProperty(String name) {
        super(name, 0xFFFFFFFF); // Default to opaque white
    }
    
    public ColorProperty(String name, int defaultValue) {
        super(name, defaultValue);
    }
    
    @Override
    public Integer parse(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        
        // Remove common prefixes
        string = string.trim();
        if (string.startsWith("#")) {
            string = string.substring(1);
        }
        
        try {
            // Parse as hex
            if (string.length() == 6) {
                // RRGGBB format - assume full alpha, build ARGB
                long rgb = Long.parseLong(string, 16);
                return (int) (0xFF000000L | rgb);
            } else if (string.length() == 8) {
                // AARRGGBB format (ARGB)
                long argb = Long.parseLong(string, 16);
                return (int) argb;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            System.err.println("Failed to parse color: " + string);
            return null;
        }
    }
    
    /**
     * Converts ARGB color to component values.
     */
    public static int getRed(int color) {
        return (color >> 16) & 0xFF;
    }
    
    public static int getGreen(int color) {
        return (color >> 8) & 0xFF;
    }
    
    public static int getBlue(int color) {
        return color & 0xFF;
    }
    
    public static int getAlpha(int color) {
        // The mask is needed because >> sign-extends. 0xC856FF56 >> 24 is 0xFFFFFFC8, which masks
        // to 0xC8 (200).
        return (color >> 24) & 0xFF;
    }
    
    /**
     * Creates a color from component values.
     */
    public static int fromARGB(int alpha, int red, int green, int blue) {
        // Components are expected in 0..255. Larger values spill into the neighbouring channel.
        return (alpha << 24) | (red << 16) | 
               (green << 8) | blue;
    }
}
