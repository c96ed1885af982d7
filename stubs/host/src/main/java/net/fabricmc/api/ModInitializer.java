// Host stand-in: Fabric's "main" entrypoint interface, written from the mod's callers.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
