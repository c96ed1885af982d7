// Host stand-in: Minecraft's item type (class_1792); instances live in class_7923.field_41178, written from the mod's callers.
package net.minecraft;

public class class_1792 {
    public class_1792() {
    }

    public class_2378.Entry<class_1792> method_40131() {
        return class_7923.field_41178.entryOf(this);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
