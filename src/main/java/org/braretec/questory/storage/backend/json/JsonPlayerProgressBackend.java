/*
 * Stores each player's quest progress as a pretty-printed JSON file, named from the player UUID,
 * in a questory_progress directory under the given data path. connect creates that directory and
 * sets a flag, and isConnected and healthCheck combine the flag with a fresh check of the
 * directory on disk. Loads and saves convert through QuestProgress's JSON methods. getAllPlayerIds
 * recovers UUIDs by stripping the naming pattern that getProgressFile builds. Failures are printed
 * to stderr and reported as null, false or a shorter list.
 */
package org.braretec.questory.storage.backend.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;

public class JsonPlayerProgressBackend implements IPlayerProgressBackend {

    private final Path progressPath;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set by connect and cleared by disconnect; the file operations below run whether or not it is
     * set.
     */
    private boolean connected = false;

    public JsonPlayerProgressBackend(Path dataPath) {
        this.progressPath = dataPath.resolve("questory_progress");
    }

    @Override
    public boolean connect() {
        try {
            Files.createDirectories(progressPath);
            connected = true;
            System.out.println("[Questory] JSON storage backend connected: " + progressPath);
            return true;
        } catch (IOException e) {
            System.err.println("[Questory] Failed to create progress directory: " + e.getMessage());
            connected = false;
            return false;
        }
    }

    @Override
    public void disconnect() {
        connected = false;
        System.out.println("[Questory] JSON storage backend disconnected");
    }

    @Override
    public boolean isConnected() {
        // Also false if the directory was removed after connect, even while the flag stays set.
        return connected && Files.exists(progressPath);
    }

    @Override
    public boolean healthCheck() {
        // Tests that the directory is writable, so a read-only directory reports unhealthy while
        // isConnected stays true.
        return isConnected() && Files.isWritable(progressPath);
    }

    @Override
    public String getBackendType() {
        return "JSON";
    }

    @Override
    public QuestProgress loadProgress(UUID playerId) {
        Path progressFile = getProgressFile(playerId);

        // A missing file means no saved progress, and the caller gets null rather than an empty
        // QuestProgress.
        if (!Files.exists(progressFile)) {
            return null;
        }

        try {
            String content = Files.readString(progressFile);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            return QuestProgress.fromJson(json);
        } catch (Exception e) {
            System.err.println("[Questory] Failed to load progress for player " + playerId + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean saveProgress(QuestProgress progress) {
        try {
            Path progressFile = getProgressFile(progress.getPlayerId());
            // Recreates the directory in case it was removed after connect.
            Files.createDirectories(progressFile.getParent());

            String json = GSON.toJson(progress.toJson());
            // writeString creates or truncates the file, so each save replaces the earlier one
            // whole.
            Files.writeString(progressFile, json);

            return true;
        } catch (IOException e) {
            System.err.println("[Questory] Failed to save progress for player " + progress.getPlayerId() + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteProgress(UUID playerId) {
        Path progressFile = getProgressFile(playerId);

        try {
            // Returns false both for a missing file and for an I/O failure.
            return Files.deleteIfExists(progressFile);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to delete progress for player " + playerId + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public List<UUID> getAllPlayerIds() {
        List<UUID> playerIds = new ArrayList<>();

        try {
            if (!Files.exists(progressPath)) {
                return playerIds;
            }

            try (Stream<Path> paths = Files.list(progressPath)) {
                // Any .json file is tried, not only those made by getProgressFile; a name that is
                // not a UUID after stripping is logged and skipped.
                paths.filter(path -> path.toString().endsWith(".json"))
                        .forEach(path -> {
                            try {
                                String fileName = path.getFileName().toString();
                                // For example, player_123e4567-e89b-12d3-a456-426614174000.json
                                // becomes 123e4567-e89b-12d3-a456-426614174000; replace removes
                                // every occurrence, not just the prefix and suffix.
                                String uuidString = fileName.replace("player_", "").replace(".json", "");
                                UUID playerId = UUID.fromString(uuidString);
                                playerIds.add(playerId);
                            } catch (Exception e) {
                                System.err.println("[Questory] Failed to parse player ID from file: " + path);
                            }
                        });
            }
        } catch (IOException e) {
            // Files.list throws before any entry is read, so this path returns an empty list.
            System.err.println("[Questory] Error listing player progress files: " + e.getMessage());
        }

        return playerIds;
    }

    private Path getProgressFile(UUID playerId) {
        // The naming rule that getAllPlayerIds reverses, so the two must change together.
        return progressPath.resolve("player_" + playerId.toString() + ".json");
    }
}
