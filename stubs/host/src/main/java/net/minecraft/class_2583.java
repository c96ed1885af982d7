// Host stand-in: Minecraft's text style (class_2583), written from the mod's callers.
// Immutable: every with-method returns a changed copy. Unset (null) properties inherit from a parent.
package net.minecraft;

/**
 * Carries no insertion or font, two properties that Minecraft's Style also holds and takes from a
 * parent.
 */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    private class_5251 color;
    private Boolean bold;
    private Boolean italic;
    private Boolean underlined;
    private Boolean strikethrough;
    private Boolean obfuscated;
    private class_2558 clickEvent;
    private class_2568 hoverEvent;

    private class_2583() {
    }

    private class_2583 copy() {
        class_2583 s = new class_2583();
        s.color = color;
        s.bold = bold;
        s.italic = italic;
        s.underlined = underlined;
        s.strikethrough = strikethrough;
        s.obfuscated = obfuscated;
        s.clickEvent = clickEvent;
        s.hoverEvent = hoverEvent;
        return s;
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return Boolean.TRUE.equals(bold);
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public class_2583 method_27703(class_5251 newColor) {
        class_2583 s = copy();
        s.color = newColor;
        return s;
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(boolean value) {
        class_2583 s = copy();
        s.bold = value;
        return s;
    }

    public class_2583 method_10978(boolean value) {
        class_2583 s = copy();
        s.italic = value;
        return s;
    }

    public class_2583 method_30938(boolean value) {
        class_2583 s = copy();
        s.underlined = value;
        return s;
    }

    public class_2583 method_36140(boolean value) {
        class_2583 s = copy();
        s.strikethrough = value;
        return s;
    }

    public class_2583 method_36141(boolean value) {
        class_2583 s = copy();
        s.obfuscated = value;
        return s;
    }

    public class_2583 method_10958(class_2558 event) {
        class_2583 s = copy();
        s.clickEvent = event;
        return s;
    }

    public class_2583 method_10949(class_2568 event) {
        class_2583 s = copy();
        s.hoverEvent = event;
        return s;
    }

    /** Applies a formatting constant: a colour, or bold. */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting.method_532() != null) {
            return method_27703(class_5251.method_27717(formatting.method_532()));
        }
        return formatting == class_124.field_1067 ? method_10982(true) : this;
    }

    /** This style with its unset properties taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        if (parent == null || parent == field_24360) {
            return this;
        }
        class_2583 s = copy();
        if (s.color == null) s.color = parent.color;
        if (s.bold == null) s.bold = parent.bold;
        if (s.italic == null) s.italic = parent.italic;
        if (s.underlined == null) s.underlined = parent.underlined;
        if (s.strikethrough == null) s.strikethrough = parent.strikethrough;
        if (s.obfuscated == null) s.obfuscated = parent.obfuscated;
        if (s.clickEvent == null) s.clickEvent = parent.clickEvent;
        if (s.hoverEvent == null) s.hoverEvent = parent.hoverEvent;
        return s;
    }
}
