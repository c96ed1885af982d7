// Host stand-in: Fabric Loader's loader singleton (game folder, installed mods), written from the mod's callers.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Paths.get("").toAbsolutePath();
    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    /**
     * These always count as loaded; Fabric Loader counts only mods it found.
     */
    private FabricLoader() {
        mods.add("minecraft");
        mods.add("fabricloader");
        mods.add("fabric-api");
        mods.add("architectury");
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Host: the game folder the launcher runs in (default: the working directory). */
    public void setGameDir(Path dir) {
        this.gameDir = dir.toAbsolutePath();
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Host: the launcher declares each mod it found (by its fabric.mod.json id). */
    public void addMod(String id) {
        mods.add(id);
    }
}
