// Host stand-in: Minecraft's world base (class_1937), written from the mod's callers.
// Holds the dimension, entities, placed blocks, biomes per column, time and weather.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Keeps one dimension's entities, placed blocks, per-column biomes, clock and weather in memory,
 * together with its own registries and recipes. Callers add entities and blocks, and lookups, ray
 * traces and sounds read those collections.
 */
public class class_1937 {
    private final class_5321<class_1937> key;
    private final DynamicRegistries registries;
    private final RecipeManager recipes;
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private final Map<class_2338, class_2248> blocks = new HashMap<>();
    private final Map<Long, class_2960> biomes = new HashMap<>();
    private final class_2960 defaultBiome;
    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;

    public class_1937(class_2960 dimensionId, class_2960 defaultBiome, DynamicRegistries registries, RecipeManager recipes) {
        this.key = class_5321.method_29179(class_7924.field_41223, dimensionId);
        this.defaultBiome = defaultBiome;
        this.registries = registries;
        this.recipes = recipes;
    }

    // A world on its own (e.g. the client's), with its own registries and no recipes.
    public class_1937(class_2960 dimensionId) {
        this(dimensionId, new class_2960("minecraft", "plains"), new DynamicRegistries(), new RecipeManager());
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public DynamicRegistries method_30349() {
        return registries;
    }

    public RecipeManager method_8433() {
        return recipes;
    }

    // Advances the clock and ticks the non-player entities (players are ticked by the server).
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 entity : entities) {
            if (!(entity instanceof class_1657)) {
                entity.tick();
            }
        }
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    // Thunder implies rain.
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    public void addEntity(class_1297 entity) {
        entity.setWorld(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public List<class_1297> getEntities() {
        return List.copyOf(entities);
    }

    public class_1657 method_18470(UUID id) {
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player && player.method_5667().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // Entities other than except whose box meets the given box and that pass the filter.
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.method_5829().method_994(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public void setBlock(class_2338 pos, class_2248 block) {
        if (block == null || block.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, block);
        }
    }

    public class_2248.State method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR).method_9564();
    }

    // First non-air block the ray passes (a miss when there is none).
    public class_3965 method_17742(class_3959 context) {
        // Only air versus non-air counts here, whereas Minecraft's ray trace tests block and fluid
        // shapes as the context asks.
        return context.trace(pos -> !method_8320(pos).method_26215());
    }

    public void setBiome(class_2338 pos, class_2960 biomeId) {
        // Biomes are keyed by x and z only, so one id covers a whole column, whereas Minecraft
        // stores biomes in three dimensions; for example, (5, 64, -3) and (5, 0, -3) share one
        // key.
        biomes.put(column(pos), biomeId);
    }

    public class_2960 getBiomeId(class_2338 pos) {
        return biomes.getOrDefault(column(pos), defaultBiome);
    }

    public class_2378.Entry<class_1959> method_23753(class_2338 pos) {
        class_2378<class_1959> registry = registries.method_30530(class_7924.field_41236);
        return registry.entryOf(registries.biome(getBiomeId(pos)));
    }

    private static long column(class_2338 pos) {
        return ((long) pos.method_10263() << 32) | (pos.method_10260() & 0xffffffffL);
    }

    // Plays a sound at a position: every player in this world within earshot (but except) is told.
    public void method_43128(class_1657 except, double x, double y, double z, class_3417 sound, class_3419 category,
            float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player && player != except
                    && player.method_19538().method_1025(new class_243(x, y, z)) <= range * range) {
                // Each listener within range gets a console line here, where Minecraft sends a
                // sound packet.
                System.out.println("[" + player.method_7334().getName() + "] (sound) " + sound.id() + " ("
                    + category.method_14840() + ", volume " + volume + ", pitch " + pitch + ")");
            }
        }
    }

    // The data-driven registries (biomes, structures) a world sees, by registry key.
    public static class DynamicRegistries {
        /**
         * This is a fixed biome and tag table, where Minecraft loads these entries from data
         * packs.
         */
        private static final String[][] BIOMES = {
            {"plains", "minecraft:is_overworld"},
            {"forest", "minecraft:is_overworld", "minecraft:is_forest"},
            {"birch_forest", "minecraft:is_overworld", "minecraft:is_forest"},
            {"taiga", "minecraft:is_overworld", "minecraft:is_taiga"},
            {"jungle", "minecraft:is_overworld", "minecraft:is_jungle"},
            {"savanna", "minecraft:is_overworld", "minecraft:is_savanna"},
            {"desert", "minecraft:is_overworld"},
            {"swamp", "minecraft:is_overworld"},
            {"snowy_plains", "minecraft:is_overworld"},
            {"badlands", "minecraft:is_overworld", "minecraft:is_badlands"},
            {"windswept_hills", "minecraft:is_overworld", "minecraft:is_hill"},
            {"jagged_peaks", "minecraft:is_overworld", "minecraft:is_mountain"},
            {"beach", "minecraft:is_overworld", "minecraft:is_beach"},
            {"river", "minecraft:is_overworld", "minecraft:is_river"},
            {"ocean", "minecraft:is_overworld", "minecraft:is_ocean"},
            {"deep_ocean", "minecraft:is_overworld", "minecraft:is_ocean", "minecraft:is_deep_ocean"},
            {"mushroom_fields", "minecraft:is_overworld"},
            {"nether_wastes", "minecraft:is_nether"},
            {"crimson_forest", "minecraft:is_nether"},
            {"soul_sand_valley", "minecraft:is_nether"},
            {"the_end", "minecraft:is_end"},
            {"end_highlands", "minecraft:is_end"}
        };
        private static final String[][] STRUCTURES = {
            {"village_plains", "minecraft:village"},
            {"village_desert", "minecraft:village"},
            {"village_taiga", "minecraft:village"},
            {"mineshaft", "minecraft:mineshaft"},
            {"stronghold"},
            {"desert_pyramid"},
            {"jungle_pyramid"},
            {"ocean_monument"},
            {"fortress"},
            {"bastion_remnant"},
            {"end_city"}
        };

        private final Map<class_5321<?>, class_2378<?>> byKey = new HashMap<>();

        public DynamicRegistries() {
            class_2378<class_1959> biomeRegistry = method_30530(class_7924.field_41236);
            for (String[] row : BIOMES) {
                class_1959 biome = biomeRegistry.register(new class_2960("minecraft", row[0]), new class_1959());
                for (int i = 1; i < row.length; i++) {
                    biomeRegistry.addTag(new class_2960(row[i]), biome);
                }
            }
            class_2378<class_3195> structureRegistry = method_30530(class_7924.field_41246);
            for (String[] row : STRUCTURES) {
                class_3195 structure = structureRegistry.register(new class_2960("minecraft", row[0]), new class_3195());
                for (int i = 1; i < row.length; i++) {
                    structureRegistry.addTag(new class_2960(row[i]), structure);
                }
            }
        }

        @SuppressWarnings("unchecked")
        public <T> class_2378<T> method_30530(class_5321<? extends class_2378<T>> key) {
            class_2378<?> registry = byKey.get(key);
            if (registry == null) {
                registry = new class_2378<T>(key);
                byKey.put(key, registry);
            }
            return (class_2378<T>) registry;
        }

        // The biome with this id; an unknown id gets a new, untagged biome.
        public class_1959 biome(class_2960 id) {
            class_2378<class_1959> registry = method_30530(class_7924.field_41236);
            class_1959 biome = registry.method_10223(id);
            return biome != null ? biome : registry.register(id, new class_1959());
        }
    }

    // The crafting recipes the server knows.
    public static class RecipeManager {
        private final List<class_3955> recipes = new CopyOnWriteArrayList<>();

        public void add(class_3955 recipe) {
            recipes.add(recipe);
        }

        // The first recipe of the type that the grid matches.
        public Optional<class_3955> method_8132(class_3956<class_3955> type, class_8566 inventory, class_1937 world) {
            // Any recipe type other than crafting finds nothing here, while Minecraft looks up
            // recipes of every type.
            if (type != class_3956.field_17545) {
                return Optional.empty();
            }
            for (class_3955 recipe : recipes) {
                if (recipe.method_8115(inventory, world)) {
                    return Optional.of(recipe);
                }
            }
            return Optional.empty();
        }
    }
}
