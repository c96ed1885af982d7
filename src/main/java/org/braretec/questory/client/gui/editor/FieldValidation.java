package org.braretec.questory.client.gui.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Field validation system for editor screens.
 * Provides validation rules, error display, and visual feedback for invalid fields.
 */
public class FieldValidation {

    /**
     * Validation rule
     */
    @FunctionalInterface
    public interface ValidationRule {
        /**
         * Validate a value
         * @param value The value to validate
         * @return Error message if invalid, null if valid
         */
        String validate(String value);
    }

    /**
     * Common validation rules
     */
    public static class Rules {
        /**
         * Field must not be empty
         */
        public static ValidationRule notEmpty() {
            // Blank means empty or whitespace only, so "   " fails here even though maxLength and
            // minLength would accept it.
            return value -> {
                if (value == null || value.trim().isEmpty()) {
                    return "Field cannot be empty";
                }
                return null;
            };
        }

        /**
         * Field must not exceed maximum length
         */
        public static ValidationRule maxLength(int max) {
            return value -> {
                // Null passes; combine with notEmpty() when a value is required. Length counts
                // UTF-16 chars, untrimmed.
                if (value != null && value.length() > max) {
                    return "Maximum length: " + max + " characters";
                }
                return null;
            };
        }

        /**
         * Field must have at least minimum length
         */
        public static ValidationRule minLength(int min) {
            return value -> {
                // Empty and null pass so that an optional field is only checked once something is
                // typed; e.g. min 3 rejects "ab" but accepts "".
                if (value != null && !value.isEmpty() && value.length() < min) {
                    return "Minimum length: " + min + " characters";
                }
                return null;
            };
        }

        /**
         * Field must be a valid integer
         */
        public static ValidationRule numeric() {
            return value -> {
                // Surrounding whitespace is trimmed before parsing, so " 42 " is accepted, while
                // values beyond int range such as "3000000000" fail as not a number.
                if (value == null || value.trim().isEmpty()) {
                    return null; // Empty is allowed, use notEmpty() if required
                }
                try {
                    Integer.parseInt(value.trim());
                    return null;
                } catch (NumberFormatException e) {
                    return "Must be a number";
                }
            };
        }

        /**
         * Field must be within numeric range
         */
        public static ValidationRule range(int min, int max) {
            return value -> {
                if (value == null || value.trim().isEmpty()) {
                    return null;
                }
                try {
                    // Bounds are inclusive: range(1, 10) accepts both 1 and 10. A non-integer
                    // gives the numeric message, so numeric() need not also be combined.
                    int num = Integer.parseInt(value.trim());
                    if (num < min || num > max) {
                        return "Must be between " + min + " and " + max;
                    }
                    return null;
                } catch (NumberFormatException e) {
                    return "Must be a number";
                }
            };
        }

        /**
         * Field must match a pattern/regex
         */
        public static ValidationRule pattern(String regex, String errorMessage) {
            return value -> {
                if (value == null || value.trim().isEmpty()) {
                    return null;
                }
                // String.matches requires the whole untrimmed value to match, so leading or
                // trailing spaces can cause a failure; the regex is recompiled on every call.
                if (!value.matches(regex)) {
                    return errorMessage;
                }
                return null;
            };
        }

        /**
         * Field must match a custom predicate
         */
        public static ValidationRule custom(Function<String, Boolean> validator, String errorMessage) {
            // Unlike the other rules this gets null and empty values as they are, so the predicate
            // must handle them; a null Boolean result throws on unboxing.
            return value -> validator.apply(value) ? null : errorMessage;
        }

        /**
         * Combine multiple rules (all must pass)
         */
        public static ValidationRule combine(ValidationRule... rules) {
            return value -> {
                // Rules run in the given order and stop at the first failure, so only that rule's
                // message is reported; order them by which error should show first.
                for (ValidationRule rule : rules) {
                    String error = rule.validate(value);
                    if (error != null) {
                        return error;
                    }
                }
                return null;
            };
        }
    }

    private final Map<String, ValidationRule> rules;
    private final Map<String, String> errors;

    /**
     * Create a new validation system
     */
    public FieldValidation() {
        this.rules = new HashMap<>();
        this.errors = new HashMap<>();
    }

    /**
     * Add a validation rule for a field
     * @param fieldId Unique identifier for the field
     * @param rule Validation rule
     */
    public void addRule(String fieldId, ValidationRule rule) {
        // One rule per field; adding again replaces the previous rule, so use Rules.combine for
        // several checks.
        rules.put(fieldId, rule);
    }

    /**
     * Validate a field
     * @param fieldId Field identifier
     * @param value Field value
     * @return True if valid, false otherwise
     */
    public boolean validate(String fieldId, String value) {
        // A field with no rule counts as valid and any stale error for it is dropped.
        ValidationRule rule = rules.get(fieldId);
        if (rule == null) {
            errors.remove(fieldId);
            return true;
        }

        String error = rule.validate(value);
        if (error == null) {
            errors.remove(fieldId);
            return true;
        } else {
            errors.put(fieldId, error);
            return false;
        }
    }

    /**
     * Check if a field has an error
     */
    public boolean hasError(String fieldId) {
        return errors.containsKey(fieldId);
    }

    /**
     * Get the error message for a field
     */
    public String getError(String fieldId) {
        return errors.get(fieldId);
    }

    /**
     * Clear all errors
     */
    public void clearErrors() {
        errors.clear();
    }

    /**
     * Clear error for a specific field
     */
    public void clearError(String fieldId) {
        errors.remove(fieldId);
    }

    /**
     * Check if there are any errors
     */
    public boolean hasAnyErrors() {
        return !errors.isEmpty();
    }

    /**
     * Get all errors
     */
    public Map<String, String> getAllErrors() {
        // A copy, so callers can neither change the stored errors nor see later updates.
        return new HashMap<>(errors);
    }

    /**
     * Render a field error indicator (red border and warning icon)
     * @param graphics Graphics context
     * @param font Font
     * @param field The text field
     * @param fieldId Field identifier
     * @param mouseX Mouse X for tooltip
     * @param mouseY Mouse Y for tooltip
     */
    public void renderFieldIndicator(class_332 graphics, class_327 font,
                                     class_342 field, String fieldId, int mouseX, int mouseY) {
        // Only fields whose last validate() call failed get the indicator; validate() must run
        // before rendering for it to update.
        if (!hasError(fieldId)) {
            return;
        }

        // Red border around field
        int x = field.method_46426() - 1;
        // The box is grown by one pixel on each side so the border sits just outside the field.
        int y = field.method_46427() - 1;
        int w = field.method_25368() + 2;
        int h = field.method_25364() + 2;

        // Top
        graphics.method_25294(x, y, x + w, y + 1, 0xFFFF5555);
        // Bottom
        graphics.method_25294(x, y + h - 1, x + w, y + h, 0xFFFF5555);
        // Left
        graphics.method_25294(x, y, x + 1, y + h, 0xFFFF5555);
        // Right
        graphics.method_25294(x + w - 1, y, x + w, y + h, 0xFFFF5555);

        // Warning icon to the right
        int iconX = x + w + 4;
        // Vertically centres the glyph within the bordered box.
        int iconY = y + (h - font.field_2000) / 2;
        graphics.method_51433(font, "\u26a0", iconX, iconY, 0xFFFFAA00, false);

        // Tooltip on hover
        if (mouseX >= x && mouseX <= x + w + 20 && mouseY >= y && mouseY <= y + h) {
            renderErrorTooltip(graphics, font, getError(fieldId), mouseX, mouseY);
        }
    }

    /**
     * Render error tooltip
     */
    private void renderErrorTooltip(class_332 graphics, class_327 font,
                                    String error, int mouseX, int mouseY) {
        if (error == null || error.isEmpty()) {
            return;
        }

        int tooltipW = font.method_1727(error) + 8;
        int tooltipH = font.field_2000 + 6;
        // Placed right of the cursor and centred on it vertically; nothing keeps it inside the
        // screen edge.
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - tooltipH / 2;

        // Background
        graphics.method_25294(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, 0xF0000000);

        // Red border
        graphics.method_25294(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + 1, 0xFFFF5555);

        // Text
        graphics.method_51433(font, error, tooltipX + 4, tooltipY + 3, 0xFFFFFFFF, false);
    }
}
