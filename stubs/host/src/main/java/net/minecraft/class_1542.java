// Host stand-in: Minecraft's item entity (class_1542, a dropped stack), written from the mod's callers.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = new class_1799(class_1802.field_8162);

    public class_1542(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        // No random motion or pickup delay is given here, unlike Minecraft.
        this(class_1299.field_6052, world);
        setPos(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }
}
