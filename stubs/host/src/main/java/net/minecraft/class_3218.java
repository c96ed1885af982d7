// Host stand-in: Minecraft's server world (class_3218), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_5138 structures;

    public class_3218(MinecraftServer server, class_2960 dimensionId, class_2960 defaultBiome,
            DynamicRegistries registries, RecipeManager recipes) {
        super(dimensionId, defaultBiome, registries, recipes);
        this.server = server;
        this.structures = new class_5138(registries.method_30530(class_7924.field_41246));
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5138 method_27056() {
        return structures;
    }

    public List<class_3222> method_18456() {
        // Builds a new list from the entities on each call, while Minecraft's server world returns
        // its own player list.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + method_27983().method_29177() + "]";
    }
}
