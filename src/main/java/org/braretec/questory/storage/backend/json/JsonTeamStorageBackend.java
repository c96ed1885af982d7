/*
 * Stores each team as a pretty-printed JSON file named by its team UUID in a teams directory under
 * the given data path. connect creates the directory and sets a flag, which isConnected combines
 * with a fresh existence check. Single loads and saves convert through QuestTeam's JSON methods.
 * loadAllTeams scans the directory and keys each team by the id inside its file, not by the file
 * name. Errors are logged to stderr and turned into null, false or a smaller map.
 */
package org.braretec.questory.storage.backend.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.team.QuestTeam;

public class JsonTeamStorageBackend implements ITeamStorageBackend {

    private final Path teamsPath;
    private final Gson gson;
    /**
     * Changed only by connect and disconnect; loads and saves run whether or not it is set.
     */
    private boolean connected = false;

    public JsonTeamStorageBackend(Path dataPath) {
        this.teamsPath = dataPath.resolve("teams");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    @Override
    public boolean connect() {
        try {
            Files.createDirectories(teamsPath);
            connected = true;
            System.out.println("[Questory] JSON team storage backend connected: " + teamsPath);
            return true;
        } catch (IOException e) {
            System.err.println("[Questory] Failed to create teams directory: " + e.getMessage());
            connected = false;
            return false;
        }
    }

    @Override
    public void disconnect() {
        connected = false;
        System.out.println("[Questory] JSON team storage backend disconnected");
    }

    @Override
    public boolean isConnected() {
        return connected && Files.exists(teamsPath);
    }

    @Override
    public boolean healthCheck() {
        return isConnected() && Files.isWritable(teamsPath);
    }

    @Override
    public String getBackendType() {
        return "JSON";
    }

    @Override
    public QuestTeam loadTeam(UUID teamId) {
        // The file name is the UUID's string form plus .json, with no prefix; saveTeam and
        // deleteTeam build the same name.
        Path teamPath = teamsPath.resolve(teamId + ".json");

        if (!Files.exists(teamPath)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(teamPath)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            // Gson returns null for an empty file, which is treated like a missing team.
            if (json == null) {
                return null;
            }
            return QuestTeam.fromJson(json);
        } catch (IOException | JsonParseException e) {
            System.err.println("[Questory] Failed to load team " + teamId + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean saveTeam(QuestTeam team) {
        Path teamPath = teamsPath.resolve(team.getTeamId() + ".json");

        // With no open options the file is created or truncated; the teams directory is not
        // recreated here, so it must already exist.
        try (Writer writer = Files.newBufferedWriter(teamPath)) {
            gson.toJson(team.toJson(), writer);
            return true;
        } catch (IOException e) {
            System.err.println("[Questory] Failed to save team " + team.getTeamName() + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean deleteTeam(UUID teamId) {
        Path teamPath = teamsPath.resolve(teamId + ".json");

        try {
            // false covers both a missing file and an I/O error.
            return Files.deleteIfExists(teamPath);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to delete team " + teamId + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public Map<UUID, QuestTeam> loadAllTeams() {
        Map<UUID, QuestTeam> teams = new HashMap<>();

        try {
            if (!Files.exists(teamsPath)) {
                return teams;
            }

            try (Stream<Path> paths = Files.list(teamsPath)) {
                paths.filter(path -> path.toString().endsWith(".json"))
                        .forEach(path -> {
                            try {
                                // The Path overload keys teams by the id stored in the JSON, so a
                                // file whose name differs from that id still loads under the
                                // stored id, and when two files hold the same id the one listed
                                // last is kept.
                                QuestTeam team = loadTeam(path);
                                if (team != null) {
                                    teams.put(team.getTeamId(), team);
                                }
                            } catch (Exception e) {
                                System.err.println("[Questory] Failed to load team from " + path + ": " + e.getMessage());
                            }
                        });
            }
        } catch (IOException e) {
            System.err.println("[Questory] Failed to list teams directory: " + e.getMessage());
        }

        return teams;
    }

    /**
     * Catches only I/O errors; parse errors and anything QuestTeam.fromJson throws reach the
     * per-file handler in loadAllTeams.
     */
    private QuestTeam loadTeam(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            return QuestTeam.fromJson(json);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to load team from path: " + e.getMessage());
            return null;
        }
    }
}
