package org.braretec.questory.theme.property;

/**
 * Represents a decimal theme property, such as quest_spacing or dependency_line_thickness.
 * Always parsed with a dot as the decimal separator.
 */
public class DoubleProperty extends ThemeProperty<Double> {

    public DoubleProperty(String name, double defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public Double parse(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }

        try {
            double value = Double.parseDouble(string.trim());
            // NaN and infinities are rejected so the next theme source is used instead.
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e) {
            System.err.println("Failed to parse number: " + string);
            return null;
        }
    }
}
