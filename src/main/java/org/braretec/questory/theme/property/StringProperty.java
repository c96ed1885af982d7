package org.braretec.questory.theme.property;

/**
 * Represents a free-text theme property, such as quest_shade_mode or extra_quest_shapes.
 * The value is kept as written, without surrounding whitespace.
 */
public class StringProperty extends ThemeProperty<String> {

    public StringProperty(String name, String defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public String parse(String string) {
        if (string == null) {
            return null;
        }
        String trimmed = string.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
