// Host stand-in: brigadier's string argument (word, quotable string, rest of line), written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() {
        return type;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        switch (type) {
            case GREEDY_PHRASE -> {
                value = reader.getRemaining();
                reader.setCursor(reader.getString().length());
            }
            case SINGLE_WORD -> value = reader.readUnquotedString();
            default -> value = reader.readString();
        }
        // An empty result with an unmoved cursor throws here, while brigadier returns the empty
        // string; a quoted "" moves the cursor and passes.
        if (value.isEmpty() && reader.getCursor() == start) {
            throw reader.error("Expected string");
        }
        return value;
    }
}
