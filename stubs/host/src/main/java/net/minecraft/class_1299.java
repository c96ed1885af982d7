// Host stand-in: Minecraft's entity type (class_1299), written from the mod's callers.
// A type knows its hitbox size and how to make an entity; the entity-type registry
// (class_7923.field_41177) maps ids to the instances.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    // Players are made by the server's player list, so this type creates none.
    public static final class_1299<class_1657> field_6097 = new class_1299<>(null, 0.6f, 1.8f);
    public static final class_1299<class_1542> field_6052 = new class_1299<>(class_1542::new, 0.25f, 0.25f);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final float width;
    private final float height;

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    // A type whose entities are plain living entities (mobs, animals).
    public static class_1299<class_1309> living(float width, float height) {
        return new class_1299<>(class_1309::new, width, height);
    }

    // A type whose entities are plain non-living entities (boats, arrows...).
    public static class_1299<class_1297> plain(float width, float height) {
        return new class_1299<>(class_1297::new, width, height);
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id != null ? id.toString() : "entity_type";
    }
}
