package org.braretec.questory.client.compat.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_310;

import org.braretec.questory.client.ClientConfig;
import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.quest.LocationRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.RegionRequirement;
import org.braretec.questory.quest.Requirement;

/**
 * Lightweight map integration that writes quest-derived waypoints into supported map mods' data folders.
 *
 * Supported: JourneyMap (via per-world waypoint JSON files in journeymap/data/<world>/waypoints)
 */
public final class MapCompatManager {
    private MapCompatManager() {}

    private static final String WAYPOINT_PREFIX = "questory__"; // used for deterministic per-quest-requirement files
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Call when client quest data changes (filtered visibility, completion, etc.).
     * This will (re)generate waypoint JSON files for supported map mods if enabled.
     */
    public static void onClientDataChanged() {
        // Any failure is reported and swallowed so map output never interrupts the client.
        try {
            if (!ClientConfig.isMapIntegrationEnabled()) return;

            // JourneyMap support
            if (ClientConfig.isJourneyMapEnabled()) {
                JourneyMapCompat.refreshWaypoints();
            }
        } catch (Throwable t) {
            // Never crash client due to map compat issues
            System.err.println("[Questory] MapCompatManager error: " + t.getMessage());
        }
    }

    // =============================
    // JourneyMap integration
    // =============================
    private static final class JourneyMapCompat {
        /**
         * Writes one waypoint JSON per incomplete, not-yet-started location/region objective for the current world.
         * Only runs when a JM world directory is detected and data is available.
         */
        static void refreshWaypoints() {
            try {
                Path jmDataWorld = detectCurrentJMDataWorld();
                if (jmDataWorld == null) return; // JourneyMap not active or no world data yet

                Path waypointsDir = jmDataWorld.resolve("waypoints");
                Files.createDirectories(waypointsDir);

                ClientQuestManager cqm = ClientQuestManager.getInstance();
                QuestProgress progress = cqm.getProgress();
                if (progress == null) return;

                List<Quest> visible = cqm.getVisibleQuests();
                Set<String> tracked = ClientConfig.getTrackedQuests();

                // Gather desired waypoint filenames so we can prune stale ones
                Set<String> desiredIds = new HashSet<>();

                for (Quest q : visible) {
                    // Only show for explicitly tracked quests or if no tracked set is in place
                    if (!tracked.isEmpty() && !tracked.contains(q.getId())) continue;
                    if (cqm.isQuestCompleted(q.getId())) continue; // skip completed quests

                    // Add waypoints for each location/region requirement with progress == 0
                    List<Requirement> reqs = q.getRequirements();
                    for (int i = 0; i < reqs.size(); i++) {
                        Requirement req = reqs.get(i);
                        if (req instanceof LocationRequirement loc) {
                            // Only objectives with no progress yet get a marker; once progress
                            // rises above 0 the file is pruned on the next refresh.
                            if (progress.getRequirementProgress(q.getId(), req) <= 0) {
                                // The id uses the requirement's list index, so reordering
                                // requirements renames the files, and the stale names are pruned
                                // below.
                                String id = waypointId(q.getId(), "loc", i);
                                desiredIds.add(id);
                                writeJMWaypoint(waypointsDir, id, q.getTitle(), loc.getX(), loc.getY(), loc.getZ(), loc.getDimension());
                            }
                        } else if (req instanceof RegionRequirement reg) {
                            if (progress.getRequirementProgress(q.getId(), req) <= 0) {
                                // Use region center as waypoint
                                int cx = (reg.getMinX() + reg.getMaxX()) / 2;
                                int cy = (reg.getMinY() + reg.getMaxY()) / 2;
                                int cz = (reg.getMinZ() + reg.getMaxZ()) / 2;
                                String id = waypointId(q.getId(), "reg", i);
                                desiredIds.add(id);
                                writeJMWaypoint(waypointsDir, id, q.getTitle() + " (Region)", cx, cy, cz, reg.getDimension());
                            }
                        }
                    }
                }

                // Prune any previously generated Questory waypoint files that are no longer desired
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(waypointsDir, "questory__*.json")) {
                    for (Path f : ds) {
                        String fname = f.getFileName().toString();
                        // The glob guarantees the ".json" suffix, so dropping the last five
                        // characters yields the id as built by waypointId.
                        String id = fname.substring(0, fname.length() - 5); // strip .json
                        if (!desiredIds.contains(id)) {
                            safeDelete(f);
                        }
                    }
                }
            } catch (Throwable t) {
                System.err.println("[Questory] JourneyMapCompat.refreshWaypoints error: " + t.getMessage());
            }
        }

        private static void safeDelete(Path f) {
            try { Files.deleteIfExists(f); } catch (IOException ignored) {}
        }

        private static String waypointId(String questId, String kind, int idx) {
            // Keep ASCII-safe identifiers
            String safeQuest = questId.replaceAll("[^a-zA-Z0-9_-]", "_");
            return WAYPOINT_PREFIX + safeQuest + "__" + kind + "__" + idx;
        }

        private static void writeJMWaypoint(Path waypointsDir, String id, String name, int x, int y, int z, String dimension) {
            try {
                Map<String, Object> json = new LinkedHashMap<>();
                // JourneyMap waypoint schema
                json.put("id", id);
                json.put("name", name);
                json.put("icon", "default");
                json.put("x", x);
                json.put("y", y);
                json.put("z", z);
                json.put("enable", true);
                json.put("type", "Normal");
                // Stored as the plain integer 0xFF8800, which is 16746496.
                json.put("color", 0xFF8800);
                json.put("dimensions", Collections.singletonList(dimension));

                Path file = waypointsDir.resolve(id + ".json");
                String pretty = GSON.toJson(json);
                // Rewrites the whole file each pass, so changed titles or coordinates replace the
                // previous content.
                Files.writeString(file, pretty, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException e) {
                System.err.println("[Questory] Failed writing JM waypoint '" + id + "': " + e.getMessage());
            }
        }

        private static Path detectCurrentJMDataWorld() {
            try {
                Path gameDir = class_310.method_1551().field_1697.toPath();
                Path jmData = gameDir.resolve("journeymap").resolve("data");
                if (!Files.isDirectory(jmData)) return null;

                // We can't perfectly derive current world name here; choose the most recently modified world dir that has a waypoints folder.
                List<Path> candidates = Files.list(jmData)
                        .filter(Files::isDirectory)
                        .filter(p -> Files.isDirectory(p.resolve("waypoints")))
                        .collect(Collectors.toList());
                if (candidates.isEmpty()) return null;

                // Pick the most recently modified folder as a heuristic
                candidates.sort(Comparator.comparingLong(MapCompatManager::lastModifiedMillis).reversed());
                return candidates.get(0);
            } catch (Throwable t) {
                return null;
            }
        }
    }

    private static long lastModifiedMillis(Path p) {
        try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0L; }
    }
}
