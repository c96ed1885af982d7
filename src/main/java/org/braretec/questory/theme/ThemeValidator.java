/*
 * Checks a proposed string value for a theme property and reports a validity flag, a message and a
 * severity. validate chooses the check from the key's name, the runtime type of the property's
 * current value and, by reflection on ThemeProperties, whether the key names an IntProperty
 * constant. Warnings still count as valid, so callers must read the level or hasIssue to show
 * them.
 */
package org.braretec.questory.theme;

import java.util.Locale;

import org.braretec.questory.theme.property.IntProperty;
import org.braretec.questory.theme.property.ThemeProperties;

public class ThemeValidator {
    
    public static class ValidationResult {
        private final boolean valid;
        private final String message;
        private final ValidationLevel level;
        
        private ValidationResult(boolean valid, String message, ValidationLevel level) {
            this.valid = valid;
            this.message = message;
            this.level = level;
        }
        
        public static ValidationResult valid() {
            return new ValidationResult(true, "", ValidationLevel.NONE);
        }
        
        public static ValidationResult error(String message) {
            return new ValidationResult(false, message, ValidationLevel.ERROR);
        }
        
        /**
         * A warning keeps valid set to true; only error marks the value as rejected.
         */
        public static ValidationResult warning(String message) {
            return new ValidationResult(true, message, ValidationLevel.WARNING);
        }
        
        public boolean isValid() { return valid; }
        public String getMessage() { return message; }
        public ValidationLevel getLevel() { return level; }
        public boolean hasIssue() { return level != ValidationLevel.NONE; }
    }
    
    public enum ValidationLevel {
        NONE, WARNING, ERROR
    }
    
    /**
     * Checks run in order and the first match decides. A null value is an error regardless of the
     * key.
     */
    public static ValidationResult validate(String key, String value, Object currentValue) {
        if (value == null) {
            return ValidationResult.error("Value cannot be null");
        }
        
        if (value.trim().isEmpty()) {
            // Keys are matched by substring, so an empty value is accepted for any key containing
            // these words, for example widget_background.
            if (key.contains("icon") || key.contains("background") || 
                key.contains("button") || key.contains("panel") ||
                key.contains("texture") || key.contains("scroll_bar")) {
                return ValidationResult.valid();
            }
            return ValidationResult.error("Value cannot be empty");
        }
        
        // An Integer current value is treated as a colour unless its key is an IntProperty; those
        // fall through to the validateInteger branch below.
        if (currentValue instanceof Integer && !isIntProperty(key)) {
            return validateColor(value);
        }
        
        // Any key containing "color" or ending in "_border" is checked as a colour, whatever its
        // current value is.
        if (key.contains("color") || key.contains("_color") ||
            key.endsWith("_border") || key.equals("text_color") ||
            key.equals("hover_text_color") || key.equals("disabled_text_color") ||
            key.equals("tasks_text_color") || key.equals("rewards_text_color")) {
            return validateColor(value);
        }
        
        // This is reached by Integer-valued keys whose constant is an IntProperty.
        if (currentValue instanceof Integer && !key.contains("color")) {
            return validateInteger(value);
        }
        
        if (currentValue instanceof Double) {
            return validateDouble(value);
        }
        
        if (key.contains("icon")) {
            return validateIcon(value);
        }
        
        return ValidationResult.valid();
    }
    
    private static ValidationResult validateInteger(String value) {
        try {
            String trimmed = value.trim();
            // Like IntProperty, "#" and "0x" hex is read too, the form the theme editor saves.
            if (trimmed.startsWith("#") || trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
                // Hex is parsed as a long, so "#FFFFFFFF" passes even though it exceeds the int
                // range; "12.5" is an error.
                Long.parseLong(trimmed.substring(trimmed.startsWith("#") ? 1 : 2), 16);
            } else {
                Integer.parseInt(trimmed);
            }
            return ValidationResult.valid();
        } catch (NumberFormatException e) {
            return ValidationResult.error("Must be a valid integer");
        }
    }
    
    private static boolean isIntProperty(String key) {
        try {
            // The key is upper-cased with the root locale to form the field name, so
            // "quest_spacing" looks up QUEST_SPACING. A missing field gives false.
            return ThemeProperties.class.getField(key.toUpperCase(Locale.ROOT)).get(null) instanceof IntProperty;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
    
    private static ValidationResult validateDouble(String value) {
        try {
            Double.parseDouble(value.trim());
            return ValidationResult.valid();
        } catch (NumberFormatException e) {
            return ValidationResult.error("Must be a valid number");
        }
    }
    
    private static ValidationResult validateColor(String value) {
        String trimmed = value.trim();
        String hex = trimmed;
        
        // "#" and "0x" are stripped one after the other, so "#0xFFFFFF" is accepted as well.
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        
        // Length is checked before digits, so "#FFF" only warns, while "#GGGGGG" passes the length
        // check and then fails as an error.
        if (hex.length() != 6 && hex.length() != 8) {
            return ValidationResult.warning("Color should be 6 or 8 hex digits (RRGGBB or AARRGGBB)");
        }
        
        try {
            Long.parseLong(hex, 16);
            return ValidationResult.valid();
        } catch (NumberFormatException e) {
            return ValidationResult.error("Invalid hex color format");
        }
    }
    
    private static ValidationResult validateIcon(String value) {
        String trimmed = value.trim();
        
        if (trimmed.isEmpty()) {
            return ValidationResult.warning("Icon path is empty");
        }
        
        // "minecraft:book" and "#forge:gems" pass, while "book" only warns.
        if (!trimmed.contains(":") && !trimmed.startsWith("#")) {
            return ValidationResult.warning("Icon should be namespace:path or #tag format");
        }
        
        return ValidationResult.valid();
    }
}
