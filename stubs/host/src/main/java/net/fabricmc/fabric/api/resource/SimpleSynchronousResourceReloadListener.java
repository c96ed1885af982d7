// Host stand-in: Fabric API's identified synchronous resource reload listener, written from the mod's callers.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener {
    class_2960 getFabricId();

    /** Called with the resource manager on each resource reload. */
    void method_14491(class_3300 manager);
}
