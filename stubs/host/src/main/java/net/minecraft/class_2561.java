// Host stand-in: Minecraft's text component (class_2561), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

/**
 * A concrete class here; in the game this type is an interface, with the mutable text class
 * implementing it.
 */
public class class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    protected class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "" : text, null, null);
    }

    public static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    public static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    public static class_5250 method_43473() {
        return method_43470("");
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_2561 method_27692(class_124 formatting) {
        style = style.method_27706(formatting);
        return this;
    }

    public class_2561 method_27695(class_124... formattings) {
        for (class_124 f : formattings) {
            style = style.method_27706(f);
        }
        return this;
    }

    public class_2561 method_10862(class_2583 newStyle) {
        style = newStyle == null ? class_2583.field_24360 : newStyle;
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> op) {
        return method_10862(op.apply(style));
    }

    /** Copy of this node (content, style, sibling list). */
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.method_10862(style);
        copy.method_10855().addAll(siblings);
        return copy;
    }

    public class_2583 method_10866() {
        return style;
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    /** Visits each non-empty piece of the tree in order, with its effective (inherited) style. */
    public void visitParts(BiConsumer<class_2583, String> visitor) {
        visit(class_2583.field_24360, visitor);
    }

    private void visit(class_2583 parent, BiConsumer<class_2583, String> visitor) {
        class_2583 own = style.method_27702(parent);
        String content = content();
        if (!content.isEmpty()) {
            visitor.accept(own, content);
        }
        for (class_2561 sibling : siblings) {
            sibling.visit(own, visitor);
        }
    }

    private String content() {
        if (key == null) {
            return literal;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        }
        return class_1074.method_4662(key, resolved);
    }

    public String getString() {
        StringBuilder sb = new StringBuilder();
        visitParts((s, text) -> sb.append(text));
        return sb.toString();
    }

    @Override
    public String toString() {
        // Returns the plain text; the game's text objects print their content, style and siblings
        // instead.
        return getString();
    }
}
