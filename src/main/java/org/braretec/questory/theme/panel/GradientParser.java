package org.braretec.questory.theme.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses CSS gradient strings into structured data.
 * 
 * Supported formats:
 * - linear-gradient(angle, color1, color2, ...)
 * - radial-gradient(color1, color2, ...) (centered)
 * 
 * Angles can be:
 * - degrees (e.g., "90" or "90deg")
 * - direction keywords (e.g., "to right", "to bottom")
 */
public class GradientParser {
    
    private static final Pattern LINEAR_PATTERN = Pattern.compile(
            "linear-gradient\\s*\\(\\s*([^,]+?)\\s*,\\s*(.+)\\s*\\)"
    );
    
    private static final Pattern RADIAL_PATTERN = Pattern.compile(
            "radial-gradient\\s*\\(\\s*(.+)\\s*\\)"
    );
    
    /**
     * Result of parsing a gradient.
     */
    public record GradientData(
            boolean isRadial,
            float angle,         // Angle in degrees (0 = top, 90 = right, 180 = bottom, 270 = left)
            int[] colors         // Array of ARGB colors
    ) {}
    
    /**
     * Parses a gradient string and returns structured gradient data.
     * 
     * @param gradient The gradient string to parse
     * @param context Binding context for evaluating colors
     * @return Parsed gradient data, or null if not a valid gradient
     */
    public static GradientData parse(String gradient, BindingContext context) {
        if (gradient == null || gradient.isEmpty()) {
            return null;
        }
        
        gradient = gradient.trim();
        
        if (gradient.startsWith("linear-gradient")) {
            return parseLinear(gradient, context);
        } else if (gradient.startsWith("radial-gradient")) {
            return parseRadial(gradient, context);
        }
        
        return null;
    }
    
    private static GradientData parseLinear(String gradient, BindingContext context) {
        Matcher m = LINEAR_PATTERN.matcher(gradient);
        if (!m.find()) {
            return null;
        }
        
        String angleStr = m.group(1).trim();
        float angle = parseAngle(angleStr);
        
        String colorsStr = m.group(2);
        int[] colors = parseColors(colorsStr, context);
        
        // At least two colors are needed; otherwise the whole gradient is rejected.
        if (colors.length < 2) {
            return null;
        }
        
        return new GradientData(false, angle, colors);
    }
    
    private static GradientData parseRadial(String gradient, BindingContext context) {
        Matcher m = RADIAL_PATTERN.matcher(gradient);
        if (!m.find()) {
            return null;
        }
        
        String content = m.group(1);
        // Plain comma split, so a color function with commas is broken apart here before
        // splitColorStops rejoins nothing; shape and position keywords are dropped.
        String[] parts = content.split(",");
        List<String> colorParts = new ArrayList<>();
        
        for (String part : parts) {
            String trimmed = part.trim().toLowerCase();
            // Shape, position and size keyword parts (e.g. "circle at center") are dropped.
            if (!(trimmed.equals("circle") || trimmed.equals("ellipse") || 
                  trimmed.startsWith("circle ") || trimmed.startsWith("ellipse ") || 
                  trimmed.startsWith("at ") || trimmed.startsWith("closest") || 
                  trimmed.startsWith("farthest"))) {
                colorParts.add(part);
            }
        }
        
        int[] colors = parseColors(String.join(",", colorParts), context);
        
        if (colors.length < 2) {
            return null;
        }
        
        // Radial gradients carry no angle; 0 is a placeholder the record requires.
        return new GradientData(true, 0, colors);
    }
    
    private static float parseAngle(String angleStr) {
        angleStr = angleStr.trim().toLowerCase();
        
        // Handle directional keywords
        switch (angleStr) {
            case "to right": return 90f;
            case "to left": return 270f;
            case "to top": return 0f;
            case "to bottom": return 180f;
            case "to top right", "to right top": return 45f;
            case "to bottom right", "to right bottom": return 135f;
            case "to bottom left", "to left bottom": return 225f;
            case "to top left", "to left top": return 315f;
        }
        
        // Try parsing as degrees (e.g., "90deg" or "90")
        if (angleStr.endsWith("deg")) {
            try {
                return Float.parseFloat(angleStr.substring(0, angleStr.length() - 3).trim());
            } catch (NumberFormatException e) {
                // An unreadable angle falls back to 90, the same as "to right".
                return 90f; // Default to horizontal
            }
        }
        
        // Try parsing as plain number
        try {
            return Float.parseFloat(angleStr);
        } catch (NumberFormatException e) {
            return 90f; // Default to horizontal
        }
    }
    
    private static int[] parseColors(String colorsStr, BindingContext context) {
        List<Integer> colors = new ArrayList<>();
        
        // Split by comma, but respect parentheses for functions
        List<String> colorStrings = splitColorStops(colorsStr);
        
        for (String colorStr : colorStrings) {
            colorStr = colorStr.trim();
            if (colorStr.isEmpty()) {
                continue;
            }
            
            // Remove any position info (e.g., "#FF5733 50%" -> "#FF5733")
            String[] parts = colorStr.split("\\s+(?![^(]*\\))");
            String color = parts[0].trim();
            
            // Evaluate the color expression (handles hex, bindings, functions)
            int parsed = Expression.evaluateColor(color, context, 0xFFFFFFFF);
            colors.add(parsed);
        }
        
        return colors.stream().mapToInt(Integer::intValue).toArray();
    }
    
    private static List<String> splitColorStops(String str) {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int parenDepth = 0;
        
        for (char c : str.toCharArray()) {
            if (c == '(') {
                parenDepth++;
                current.append(c);
            } else if (c == ')') {
                // Depth is not checked for going negative; an extra ")" lets later commas split
                // only once depth returns to 0.
                parenDepth--;
                current.append(c);
            } else if (c == ',' && parenDepth == 0) {
                result.add(current.toString());
                current = new StringBuilder();
            } else {
                current.append(c);
            }
        }
        
        // A trailing empty segment is not added; empty segments in between are skipped by
        // parseColors.
        if (current.length() > 0) {
            result.add(current.toString());
        }
        
        return result;
    }
}
