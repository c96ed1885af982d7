// Host stand-in: Minecraft's registry key (class_5321): a registry id plus a value id, written from the mod's callers.
package net.minecraft;

public final class class_5321<T> {
    private static final class_2960 ROOT = new class_2960("root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value, id);
    }

    // Key of a registry itself (for class_7924 and for registries the host builds).
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(ROOT, id);
    }

    public class_2960 method_29177() {
        return value;
    }

    public class_2960 getRegistry() {
        return registry;
    }

    /**
     * Compared by value here; the game interns its keys, so equal keys are one instance.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
