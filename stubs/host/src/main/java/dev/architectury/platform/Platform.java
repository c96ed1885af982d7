// Host stand-in: Architectury's platform facade (here: Fabric), written from the mod's callers.
package dev.architectury.platform;

import net.fabricmc.loader.api.FabricLoader;

public final class Platform {
    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }
}
