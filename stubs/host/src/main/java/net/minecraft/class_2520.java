// Host stand-in: Minecraft's NBT element (class_2520), base of the tag types; numeric and array tags are nested here.
package net.minecraft;

import java.util.Arrays;

public abstract class class_2520 {
    public static final byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6,
            BYTE_ARRAY = 7, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12, ANY_NUMBER = 99;

    public abstract byte getType();

    public abstract class_2520 copy();

    // The element as text: raw value for strings, SNBT for everything else.
    public String method_10714() {
        return toString();
    }

    /**
     * Always uses double quotes here; the game's string tag switches to single quotes, without
     * escaping, when the first quote character in the text is a double quote.
     */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    // Numeric tags (short, int, long, float, double; byte is class_2481).
    public static class Numeric extends class_2520 {
        private final byte type;
        private final Number value;

        public Numeric(byte type, Number value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public byte getType() {
            return type;
        }

        @Override
        public class_2520 copy() {
            return this;
        }

        public Number value() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Numeric n && n.type == type && n.value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode() * 31 + type;
        }

        @Override
        public String toString() {
            switch (type) {
                case BYTE: return value + "b";
                case SHORT: return value + "s";
                case LONG: return value + "L";
                case FLOAT: return value + "f";
                case DOUBLE: return value + "d";
                default: return value.toString();
            }
        }
    }

    // Typed arrays [B; ...], [I; ...], [L; ...].
    public static final class NumArray extends class_2520 {
        private final byte type;
        private final long[] values;

        public NumArray(byte type, long[] values) {
            this.type = type;
            this.values = values;
        }

        @Override
        public byte getType() {
            return type;
        }

        @Override
        public class_2520 copy() {
            return new NumArray(type, values.clone());
        }

        public long[] values() {
            return values.clone();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NumArray a && a.type == type && Arrays.equals(a.values, values);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(values) * 31 + type;
        }

        @Override
        public String toString() {
            String prefix = type == BYTE_ARRAY ? "B" : type == INT_ARRAY ? "I" : "L";
            String suffix = type == BYTE_ARRAY ? "B" : type == INT_ARRAY ? "" : "L";
            StringBuilder sb = new StringBuilder("[").append(prefix).append(';');
            for (int i = 0; i < values.length; i++) {
                sb.append(i > 0 ? "," : "").append(values[i]).append(suffix);
            }
            return sb.append(']').toString();
        }
    }
}
