// Host stand-in: Minecraft's dedicated server (MinecraftServer), written from the mod's callers.
// A server on a game folder: three worlds, a player list, commands, a tick counter.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_1937;
import net.minecraft.class_161;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5218;
import org.joml.Vector2f;

public class MinecraftServer {
    public static final int OP_LEVEL = 4;
    public static final class_2960 OVERWORLD = new class_2960("minecraft", "overworld");
    public static final class_2960 NETHER = new class_2960("minecraft", "the_nether");
    public static final class_2960 END = new class_2960("minecraft", "the_end");

    private final Path runDirectory;
    private final Path worldDirectory;
    private final class_1937.DynamicRegistries registries = new class_1937.DynamicRegistries();
    private final class_1937.RecipeManager recipes = new class_1937.RecipeManager();
    private final Map<class_2960, class_3218> worlds = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final class_3312 userCache = new class_3312();
    private final class_161.Loader advancements = new class_161.Loader();
    private final class_2170 commandManager = new class_2170();
    private int ticks;
    private volatile boolean running = true;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        this.worldDirectory = runDirectory.resolve("world");
        addWorld(OVERWORLD, new class_2960("minecraft", "plains"));
        addWorld(NETHER, new class_2960("minecraft", "nether_wastes"));
        addWorld(END, new class_2960("minecraft", "the_end"));
        // The game's own advancements (a few of the story tab), each with one criterion.
        for (String id : List.of("story/root", "story/mine_stone", "story/upgrade_tools", "story/smelt_iron",
                "story/obtain_armor", "story/mine_diamond", "story/enter_the_nether", "story/enter_the_end")) {
            // The game loads every advancement from data packs with its real criteria; here each
            // has only "done".
            advancements.add(new class_161(new class_2960("minecraft", id), List.of("done")));
        }
    }

    private void addWorld(class_2960 id, class_2960 defaultBiome) {
        worlds.put(id, new class_3218(this, id, defaultBiome, registries, recipes));
    }

    public Path getRunDirectory() {
        return runDirectory;
    }

    public Path method_27050(class_5218 path) {
        return worldDirectory.resolve(path.method_27423()).normalize();
    }

    public class_3218 method_30002() {
        return worlds.get(OVERWORLD);
    }

    // The world with this dimension id, or null.
    public class_3218 getWorld(class_2960 dimensionId) {
        return worlds.get(dimensionId);
    }

    public Collection<class_3218> getWorlds() {
        return Collections.unmodifiableCollection(worlds.values());
    }

    public class_1937.DynamicRegistries getRegistries() {
        return registries;
    }

    public class_1937.RecipeManager getRecipeManager() {
        return recipes;
    }

    public PlayerList method_3760() {
        return playerList;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_161.Loader method_3851() {
        return advancements;
    }

    // Loot conditions by id, for advancement condition parsing (the host defines none).
    public Map<class_2960, Object> method_3857() {
        return Map.of();
    }

    // The command manager; it holds the dispatcher the mods registered their commands on.
    public class_2170 method_3734() {
        return commandManager;
    }

    // The console's command source, at op level 4.
    public class_2168 method_3739() {
        class_3218 overworld = method_30002();
        return new class_2168(this, new class_243(0.0, 0.0, 0.0), new Vector2f(), overworld, OP_LEVEL, "Server",
            class_2561.method_43470("Server"), this, null);
    }

    public int method_3780() {
        return ticks;
    }

    // One game tick: the worlds' clocks and entities, then every player.
    public void tick() {
        ticks++;
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
        for (class_3222 player : playerList.method_14571()) {
            player.tick();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    // The players online (what method_3760 gives); they join by name with an offline-mode UUID.
    public class PlayerList {
        private final List<class_3222> players = new CopyOnWriteArrayList<>();
        private final Set<UUID> ops = ConcurrentHashMap.newKeySet();

        public static UUID uuidFor(String name) {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        // The joined player, placed at the overworld spawn; an online player is returned as is.
        public class_3222 join(String name) {
            class_3222 online = method_14566(name);
            if (online != null) {
                return online;
            }
            GameProfile profile = new GameProfile(uuidFor(name), name);
            class_3222 player = new class_3222(MinecraftServer.this, method_30002(), profile);
            // Always this fixed point, unlike the game, which uses the world spawn.
            player.setPos(0.5, 64.0, 0.5);
            player.setPermissionLevel(ops.contains(profile.getId()) ? OP_LEVEL : 0);
            method_30002().addEntity(player);
            userCache.add(profile);
            players.add(player);
            return player;
        }

        // The player who left, or null when nobody by that name is online.
        public class_3222 leave(String name) {
            class_3222 player = method_14566(name);
            if (player != null) {
                players.remove(player);
                player.method_37908().removeEntity(player);
            }
            return player;
        }

        // Makes the named player (online, known, or not yet seen) an operator.
        public void op(String name) {
            class_3222 player = method_14566(name);
            UUID id = player != null ? player.method_5667()
                : userCache.method_14515(name).map(GameProfile::getId).orElse(uuidFor(name));
            ops.add(id);
            if (player != null) {
                player.setPermissionLevel(OP_LEVEL);
            }
        }

        public List<class_3222> method_14571() {
            // A copy here; the game returns its live player list.
            return new ArrayList<>(players);
        }

        public class_3222 method_14602(UUID id) {
            for (class_3222 player : players) {
                if (player.method_5667().equals(id)) {
                    return player;
                }
            }
            return null;
        }

        public class_3222 method_14566(String name) {
            for (class_3222 player : players) {
                if (player.method_7334().getName().equalsIgnoreCase(name)) {
                    return player;
                }
            }
            return null;
        }
    }
}
