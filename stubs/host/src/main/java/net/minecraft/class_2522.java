// Host stand-in: Minecraft's SNBT reader (class_2522): parses compounds, lists, typed arrays, strings and numbers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN_DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    // Parses one SNBT compound; throws IllegalArgumentException on malformed input or trailing data.
    public static class_2487 method_10718(String snbt) {
        // Failures surface as IllegalArgumentException here; the game's reader throws the checked
        // CommandSyntaxException instead.
        class_2522 reader = new class_2522(snbt);
        class_2487 tag = reader.readCompound();
        reader.skipWhitespace();
        if (reader.pos < reader.text.length()) {
            throw reader.error("Unexpected trailing data");
        }
        return tag;
    }

    private class_2520 readValue() {
        skipWhitespace();
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return new class_2519(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private class_2487 readCompound() {
        expect('{');
        class_2487 tag = new class_2487();
        skipWhitespace();
        while (peek() != '}') {
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private class_2520 readListOrArray() {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && Character.isLetter(text.charAt(pos))) {
            return readArray();
        }
        class_2499 list = new class_2499();
        skipWhitespace();
        while (peek() != ']') {
            class_2520 element = readValue();
            if (!list.isEmpty() && list.getElementType() != element.getType()) {
                throw error("Can't insert " + element + " into list of type " + list.getElementType());
            }
            list.add(element);
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private class_2520 readArray() {
        char kind = text.charAt(pos);
        byte arrayType;
        byte elementType;
        switch (kind) {
            case 'B': arrayType = class_2520.BYTE_ARRAY; elementType = class_2520.BYTE; break;
            case 'I': arrayType = class_2520.INT_ARRAY; elementType = class_2520.INT; break;
            case 'L': arrayType = class_2520.LONG_ARRAY; elementType = class_2520.LONG; break;
            default: throw error("Invalid array type '" + kind + "'");
        }
        pos += 2;
        List<Long> values = new ArrayList<>();
        skipWhitespace();
        while (peek() != ']') {
            class_2520 element = readValue();
            if (!(element instanceof class_2520.Numeric n) || element.getType() != elementType) {
                throw error("Can't insert " + element + " into array of type " + kind);
            }
            values.add(n.value().longValue());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return new class_2520.NumArray(arrayType, array);
    }

    private class_2520 typed(String token) {
        try {
            String body = token.substring(0, token.length() - 1);
            char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            if (INT.matcher(body).matches()) {
                switch (suffix) {
                    case 'b': return new class_2481(Byte.parseByte(body));
                    case 's': return new class_2520.Numeric(class_2520.SHORT, Short.parseShort(body));
                    case 'l': return new class_2520.Numeric(class_2520.LONG, Long.parseLong(body));
                    default: break;
                }
            }
            if (DECIMAL.matcher(body).matches()) {
                if (suffix == 'f') {
                    return new class_2520.Numeric(class_2520.FLOAT, Float.parseFloat(body));
                }
                if (suffix == 'd') {
                    return new class_2520.Numeric(class_2520.DOUBLE, Double.parseDouble(body));
                }
            }
            if (INT.matcher(token).matches()) {
                return new class_2520.Numeric(class_2520.INT, Integer.parseInt(token));
            }
            if (PLAIN_DOUBLE.matcher(token).matches()) {
                return new class_2520.Numeric(class_2520.DOUBLE, Double.parseDouble(token));
            }
        } catch (NumberFormatException ignored) {
            // out of range: falls through to a string, like any other word
        }
        if (token.equalsIgnoreCase("true")) {
            return new class_2481((byte) 1);
        }
        if (token.equalsIgnoreCase("false")) {
            return new class_2481((byte) 0);
        }
        return new class_2519(token);
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char next = text.charAt(pos++);
                if (next != quote && next != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + next + "' in quoted string");
                }
                sb.append(next);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        skipWhitespace();
        int start = pos;
        while (pos < text.length() && isUnquotedChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private boolean separator() {
        skipWhitespace();
        if (peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skipWhitespace();
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        // Shows up to 20 characters before the position and always adds the leading dots;
        // Brigadier's syntax errors show 10 and add the dots only when text was cut.
        int from = Math.max(0, pos - 20);
        return new IllegalArgumentException(message + " at position " + pos + ": ..." + text.substring(from, Math.min(text.length(), pos)) + "<--[HERE]");
    }
}
