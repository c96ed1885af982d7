package org.braretec.questory.theme.property;

/**
 * Represents an integer theme property, such as the 0/1 flags show_quest_titles and
 * full_screen_quest.
 * Accepts plain decimal numbers and hex written as #RRGGBB, #AARRGGBB or 0x... (the theme editor
 * saves every integer in the 8-digit hex form, so 1 is written as "#00000001").
 */
public class IntProperty extends ThemeProperty<Integer> {

    public IntProperty(String name, int defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public Integer parse(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }

        string = string.trim();
        try {
            if (string.startsWith("#")) {
                return (int) Long.parseLong(string.substring(1), 16);
            }
            if (string.startsWith("0x") || string.startsWith("0X")) {
                return (int) Long.parseLong(string.substring(2), 16);
            }
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            System.err.println("Failed to parse integer: " + string);
            return null;
        }
    }
}
