// Host stand-in: Architectury's client key mapping registry, written from the mod's callers.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyMappingRegistry {
    private static final List<class_304> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static synchronized void register(class_304 mapping) {
        if (!MAPPINGS.contains(mapping)) {
            MAPPINGS.add(mapping);
        }
    }
}
