// Host stand-in: Minecraft's living entity (class_1309), written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float field_6283;
    private float health;
    private final Map<class_1304, class_1799> equipment = new HashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.health = method_6063();
    }

    public float method_6063() {
        // Always 20 here; Minecraft reads the max-health attribute instead.
        return 20.0f;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        // Health 0 leaves method_5863 true here, unlike Minecraft's living entities.
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public class_1799 method_6118(class_1304 slot) {
        class_1799 stack = equipment.get(slot);
        return stack != null ? stack : new class_1799(class_1802.field_8162);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    // Clear line of sight: same world and no block between the two eye positions.
    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != world) {
            return false;
        }
        class_3959 ray = new class_3959(method_5836(1.0f), other.method_5836(1.0f), class_3959.class_3960.field_17559,
            class_3959.class_242.field_1348, this);
        return world.method_17742(ray).method_17783() == class_239.class_240.field_1333;
    }
}
