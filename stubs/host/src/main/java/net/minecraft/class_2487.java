// Host stand-in: Minecraft's NBT compound tag (class_2487): named elements with typed getters, written from the mod's callers.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 extends class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    @Override
    public byte getType() {
        return COMPOUND;
    }

    /**
     * This accepts a null value and returns nothing; the game's compound put rejects null with
     * IllegalArgumentException and returns the element it replaced.
     */
    public void put(String key, class_2520 value) {
        entries.put(key, value);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) {
            return false;
        }
        return e.getType() == type || type == ANY_NUMBER && e instanceof Numeric;
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public String method_10558(String key) {
        return method_10573(key, STRING) ? entries.get(key).method_10714() : "";
    }

    public int method_10550(String key) {
        return method_10573(key, ANY_NUMBER) ? ((Numeric) entries.get(key)).value().intValue() : 0;
    }

    public long method_10537(String key) {
        return method_10573(key, ANY_NUMBER) ? ((Numeric) entries.get(key)).value().longValue() : 0L;
    }

    public double method_10574(String key) {
        return method_10573(key, ANY_NUMBER) ? ((Numeric) entries.get(key)).value().doubleValue() : 0.0;
    }

    public boolean method_10577(String key) {
        return method_10573(key, ANY_NUMBER) && ((Numeric) entries.get(key)).value().byteValue() != 0;
    }

    // The list under key when its elements have the given type (or it is empty); else a new empty list.
    public class_2499 method_10554(String key, int type) {
        if (method_10573(key, LIST)) {
            class_2499 list = (class_2499) entries.get(key);
            if (list.isEmpty() || list.getElementType() == type) {
                return list;
            }
        }
        return new class_2499();
    }

    public class_2487 method_10562(String key) {
        return method_10573(key, COMPOUND) ? (class_2487) entries.get(key) : new class_2487();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public Set<String> method_10541() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public class_2487 method_10553() {
        return copy();
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
