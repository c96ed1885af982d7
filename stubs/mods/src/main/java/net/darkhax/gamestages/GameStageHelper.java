// Optional-mod stand-in: GameStages' helper as the mod reaches it by reflection (host-api.md section L): each player's
// stages, in memory.
package net.darkhax.gamestages;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public final class GameStageHelper {
    private static final Map<UUID, Set<String>> STAGES = new ConcurrentHashMap<>();

    private GameStageHelper() {
    }

    public static boolean hasStage(class_1657 player, String stage) {
        return stages(player).contains(stage);
    }

    public static void addStage(class_1657 player, String stage) {
        stages(player).add(stage);
    }

    public static void removeStage(class_1657 player, String stage) {
        stages(player).remove(stage);
    }

    public static Collection<String> getStages(class_1657 player) {
        return Collections.unmodifiableSet(new TreeSet<>(stages(player)));
    }

    private static Set<String> stages(class_1657 player) {
        return STAGES.computeIfAbsent(player.method_5667(), id -> ConcurrentHashMap.newKeySet());
    }
}
