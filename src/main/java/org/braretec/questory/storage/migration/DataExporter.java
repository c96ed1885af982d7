package org.braretec.questory.storage.migration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;
import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.team.QuestTeam;

/**
 * Handles exporting Questory data from a backend to JSON files and importing it back.
 */
public class DataExporter {

    /**
     * Output is indented; import parses it the same way as compact JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Exports all player progress to JSON files.
     *
     * @param backend The storage backend to export from
     * @param outputDir The directory where JSON files will be written
     * @return true if export successful, false otherwise
     */
    public static boolean exportPlayerProgress(IPlayerProgressBackend backend, Path outputDir) {
        // Returns false only when an IOException escapes, such as from creating the folder.
        // Per-player failures are logged and skipped, and the method still returns true.
        try {
            // Create progress subdirectory
            Path progressDir = outputDir.resolve("player_progress");
            Files.createDirectories(progressDir);

            // Get all player IDs
            List<UUID> playerIds = backend.getAllPlayerIds();
            System.out.println("[Questory] Exporting " + playerIds.size() + " players to " + outputDir);

            int exported = 0;
            for (UUID playerId : playerIds) {
                try {
                    QuestProgress progress = backend.loadProgress(playerId);
                    // A player with no stored progress gets no file and is not counted.
                    if (progress != null) {
                        // There is one file per player, player_<uuid>.json. An existing file with
                        // that name is overwritten.
                        Path playerFile = progressDir.resolve("player_" + playerId + ".json");
                        String json = GSON.toJson(progress.toJson());
                        // Files.writeString encodes as UTF-8.
                        Files.writeString(playerFile, json);
                        exported++;
                    }
                } catch (Exception e) {
                    System.err.println("[Questory] Failed to export player " + playerId + ": " + e.getMessage());
                }
            }

            System.out.println("[Questory] Exported " + exported + " players successfully");
            return true;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to export player progress: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exports all teams to JSON files.
     *
     * @param backend The storage backend to export from
     * @param outputDir The directory where JSON files will be written
     * @return true if export successful, false otherwise
     */
    public static boolean exportTeams(ITeamStorageBackend backend, Path outputDir) {
        // Returns false only when an IOException escapes, such as from creating the folder.
        // Per-team failures are logged and still give true.
        try {
            // Create teams subdirectory
            Path teamsDir = outputDir.resolve("teams");
            Files.createDirectories(teamsDir);

            // Get all teams
            Map<UUID, QuestTeam> teams = backend.loadAllTeams();
            System.out.println("[Questory] Exporting " + teams.size() + " teams to " + outputDir);

            int exported = 0;
            for (var entry : teams.entrySet()) {
                try {
                    QuestTeam team = entry.getValue();
                    // The file is named after the team's own ID; the map key is used only in the
                    // error message.
                    Path teamFile = teamsDir.resolve(team.getTeamId() + ".json");
                    String json = GSON.toJson(team.toJson());
                    Files.writeString(teamFile, json);
                    exported++;
                } catch (Exception e) {
                    System.err.println("[Questory] Failed to export team " + entry.getKey() + ": " + e.getMessage());
                }
            }

            System.out.println("[Questory] Exported " + exported + " teams successfully");
            return true;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to export teams: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Imports player progress from JSON files.
     *
     * @param backend The storage backend to import to
     * @param inputDir The directory containing JSON files
     * @return true if import successful, false otherwise
     */
    public static boolean importPlayerProgress(IPlayerProgressBackend backend, Path inputDir) {
        try {
            // Reads player_progress, the same folder exportPlayerProgress writes, so an export
            // directory can be passed back in unchanged.
            Path progressDir = inputDir.resolve("player_progress");
            if (!Files.exists(progressDir)) {
                System.err.println("[Questory] Player progress directory not found: " + progressDir);
                return false;
            }

            // These are one-element arrays because the lambda can capture only effectively final
            // locals.
            final int[] imported = {0};
            final int[] errors = {0};

            // Every .json file is read whatever its name. The player comes from the file's
            // content, never from the file name.
            Files.list(progressDir)
                .filter(p -> p.toString().endsWith(".json"))
                .forEach(file -> {
                    try {
                        String json = Files.readString(file);
                        JsonObject obj = GSON.fromJson(json, JsonObject.class);
                        QuestProgress progress = QuestProgress.fromJson(obj);
                        // A false from the backend counts as an error, with no log line for that
                        // file.
                        if (backend.saveProgress(progress)) {
                            imported[0]++;
                        } else {
                            errors[0]++;
                        }
                    } catch (Exception e) {
                        System.err.println("[Questory] Failed to import " + file.getFileName() + ": " + e.getMessage());
                        errors[0]++;
                    }
                });

            System.out.println("[Questory] Imported " + imported[0] + " players (" + errors[0] + " errors)");
            // Returns true only if every file was imported. A folder with no .json files also
            // gives true.
            return errors[0] == 0;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to import player progress: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Imports teams from JSON files.
     *
     * @param backend The storage backend to import to
     * @param inputDir The directory containing JSON files
     * @return true if import successful, false otherwise
     */
    public static boolean importTeams(ITeamStorageBackend backend, Path inputDir) {
        try {
            // Reads teams, the folder exportTeams writes, and follows the same rules as
            // importPlayerProgress.
            Path teamsDir = inputDir.resolve("teams");
            if (!Files.exists(teamsDir)) {
                System.err.println("[Questory] Teams directory not found: " + teamsDir);
                return false;
            }

            final int[] imported = {0};
            final int[] errors = {0};

            Files.list(teamsDir)
                .filter(p -> p.toString().endsWith(".json"))
                .forEach(file -> {
                    try {
                        String json = Files.readString(file);
                        JsonObject obj = GSON.fromJson(json, JsonObject.class);
                        QuestTeam team = QuestTeam.fromJson(obj);
                        // A false from the backend counts as an error, with no log line for that
                        // file.
                        if (backend.saveTeam(team)) {
                            imported[0]++;
                        } else {
                            errors[0]++;
                        }
                    } catch (Exception e) {
                        System.err.println("[Questory] Failed to import " + file.getFileName() + ": " + e.getMessage());
                        errors[0]++;
                    }
                });

            System.out.println("[Questory] Imported " + imported[0] + " teams (" + errors[0] + " errors)");
            // Returns true only if every file was imported, including when there are no files.
            return errors[0] == 0;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to import teams: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
