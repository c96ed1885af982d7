// Host stand-in: Minecraft's NBT string tag (class_2519), written from the mod's callers.
package net.minecraft;

public class class_2519 extends class_2520 {
    private final String value;

    public class_2519(String value) {
        this.value = value;
    }

    @Override
    public byte getType() {
        return STRING;
    }

    @Override
    public class_2520 copy() {
        return this;
    }

    @Override
    public String method_10714() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
