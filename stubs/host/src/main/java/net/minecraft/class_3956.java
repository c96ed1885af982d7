// Host stand-in: Minecraft's recipe type (class_3956) and its constants, written from the mod's callers.
package net.minecraft;

public class class_3956<T> {
    public static final class_3956<class_3955> field_17545 = new class_3956<>(new class_2960("minecraft", "crafting"));

    private final class_2960 id;

    public class_3956(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
