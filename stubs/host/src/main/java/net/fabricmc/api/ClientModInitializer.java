// Host stand-in: Fabric's "client" entrypoint interface, written from the mod's callers.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
