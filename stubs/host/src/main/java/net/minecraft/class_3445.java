// Host stand-in: Minecraft's statistic (class_3445), written from the mod's callers.
package net.minecraft;

import java.util.Objects;

/**
 * Two stats are equal when they share the same type object and have equal keys.
 */
public class class_3445<T> {
    private final class_3448<T> type;
    private final T value;

    public class_3445(class_3448<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public class_3448<T> method_14949() {
        return type;
    }

    public T method_14951() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3445<?> s && s.type == type && Objects.equals(s.value, value);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(type) * 31 + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
