/*
 * Stores player quest progress in two MySQL tables through a HikariConnectionManager built from
 * the config. One table holds a metadata row per player, with JSON-encoded text columns, and the
 * other holds a row for each quest requirement counter. connect initializes the pool and then
 * creates or updates the tables, so it has to succeed before the other calls. loadProgress
 * rebuilds from both tables the JSON shape that QuestProgress.fromJson reads, and saveProgress
 * splits QuestProgress.toJson back across them inside one transaction. Table names are the
 * configured prefix followed by player_metadata or player_progress.
 */
package org.braretec.questory.storage.backend.mysql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;

public class MysqlPlayerProgressBackend implements IPlayerProgressBackend {

    private final HikariConnectionManager connectionManager;
    private final String tablePrefix;
    private final QuestoryConfig config;
    private static final Gson GSON = new GsonBuilder().create();

    public MysqlPlayerProgressBackend(QuestoryConfig config) {
        this.config = config;
        this.connectionManager = new HikariConnectionManager(config);
        // Table names cannot be bound as statement parameters, so the prefix is formatted straight
        // into every SQL string below.
        this.tablePrefix = config.mysqlTablePrefix;
    }

    @Override
    public boolean connect() {
        // Tables are created only once the pool is up; a failed initialize returns false without
        // touching the database.
        if (!connectionManager.initialize()) {
            return false;
        }

        try {
            createTables();
            System.out.println("[Questory] MySQL player progress backend connected");
            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to create MySQL tables: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void createTables() throws SQLException {
        // Metadata keeps the list and map fields as JSON text; MySQL sets last_updated on every
        // insert and update.
        String createPlayerMetadata = String.format("""
            CREATE TABLE IF NOT EXISTS %splayer_metadata (
                player_id VARCHAR(36) PRIMARY KEY,
                completed_quests TEXT,
                claimed_rewards TEXT,
                daily_history TEXT,
                last_daily_id VARCHAR(255),
                completion_times TEXT,
                last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                INDEX idx_player (player_id)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
        """, tablePrefix);

        // The composite primary key makes each player, quest and requirement counter unique, which
        // the ON DUPLICATE KEY insert in saveProgress relies on.
        String createPlayerProgress = String.format("""
            CREATE TABLE IF NOT EXISTS %splayer_progress (
                player_id VARCHAR(36) NOT NULL,
                quest_id VARCHAR(255) NOT NULL,
                requirement_key VARCHAR(255) NOT NULL,
                progress INT DEFAULT 0,
                last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                PRIMARY KEY (player_id, quest_id, requirement_key),
                INDEX idx_player (player_id),
                INDEX idx_quest (quest_id)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
        """, tablePrefix);

        try (Connection conn = connectionManager.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(createPlayerMetadata);
            stmt.execute(createPlayerProgress);
            // A table made before completion times were stored gets their column.
            if (!conn.getMetaData().getColumns(conn.getCatalog(), null, tablePrefix + "player_metadata", "completion_times").next()) {
                stmt.execute(String.format("ALTER TABLE %splayer_metadata ADD COLUMN completion_times TEXT", tablePrefix));
            }
        }
    }

    @Override
    public void disconnect() {
        connectionManager.shutdown();
        System.out.println("[Questory] MySQL player progress backend disconnected");
    }

    @Override
    public boolean isConnected() {
        // Delegates to the connection manager; no query is run here.
        return connectionManager.isRunning();
    }

    @Override
    public boolean healthCheck() {
        return connectionManager.healthCheck();
    }

    @Override
    public String getBackendType() {
        return "MySQL";
    }

    @Override
    public QuestProgress loadProgress(UUID playerId) {
        try (Connection conn = connectionManager.getConnection()) {
            // Starts out empty, so a player with no metadata row gets empty progress rather than
            // null; null means an SQL error.
            QuestProgress progress = new QuestProgress(playerId);

            String metadataQuery = String.format("SELECT * FROM %splayer_metadata WHERE player_id = ?", tablePrefix);
            try (PreparedStatement stmt = conn.prepareStatement(metadataQuery)) {
                stmt.setString(1, playerId.toString());
                // The ResultSet is closed together with its statement at the end of this block.
                ResultSet rs = stmt.executeQuery();

                // Counter rows are read only when a metadata row exists, so counters without one
                // are ignored.
                if (rs.next()) {
                    // Rebuild the stored columns as JSON and restore through fromJson
                    JsonObject json = new JsonObject();
                    json.addProperty("playerId", playerId.toString());

                    String completedJson = rs.getString("completed_quests");
                    // Null or empty text leaves the key out, so fromJson applies its own default
                    // for it.
                    if (completedJson != null && !completedJson.isEmpty()) {
                        json.add("completed", JsonParser.parseString(completedJson));
                    }

                    String claimedJson = rs.getString("claimed_rewards");
                    if (claimedJson != null && !claimedJson.isEmpty()) {
                        json.add("claimedRewards", JsonParser.parseString(claimedJson));
                    }

                    String dailyHistoryJson = rs.getString("daily_history");
                    if (dailyHistoryJson != null && !dailyHistoryJson.isEmpty()) {
                        json.add("dailyHistory", JsonParser.parseString(dailyHistoryJson));
                    }

                    String lastDailyId = rs.getString("last_daily_id");
                    if (lastDailyId != null && !lastDailyId.isEmpty()) {
                        // saveProgress writes an empty string when there is no id, and this check
                        // turns that back into an absent key.
                        json.addProperty("lastCompletedDailyId", lastDailyId);
                    }

                    // Load progress entries
                    json.add("progress", loadProgressData(conn, playerId));
                    // A row saved before completion times were stored has none.
                    String timesJson = rs.getString("completion_times");
                    // Missing times become an empty object, so fromJson always receives a
                    // completionTimes key.
                    json.add("completionTimes", timesJson == null || timesJson.isEmpty() ? new JsonObject() : JsonParser.parseString(timesJson));

                    progress = QuestProgress.fromJson(json);
                }
            }

            return progress;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to load progress for player " + playerId + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Groups counter rows by quest; for example, rows (q1, kills, 3) and (q1, items, 5) give q1
     * mapped to an object holding kills 3 and items 5. When there are no rows the result is an
     * empty object.
     */
    private JsonObject loadProgressData(Connection conn, UUID playerId) throws SQLException {
        JsonObject progressObj = new JsonObject();

        String query = String.format("SELECT quest_id, requirement_key, progress FROM %splayer_progress WHERE player_id = ?", tablePrefix);
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, playerId.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                String questId = rs.getString("quest_id");
                String reqKey = rs.getString("requirement_key");
                // getInt returns 0 for a NULL progress column.
                int progress = rs.getInt("progress");

                if (!progressObj.has(questId)) {
                    progressObj.add(questId, new JsonObject());
                }

                // addProperty would replace a value for a repeated key, but the primary key keeps
                // each quest and requirement pair unique.
                progressObj.getAsJsonObject(questId).addProperty(reqKey, progress);
            }
        }

        return progressObj;
    }

    @Override
    public boolean saveProgress(QuestProgress progress) {
        try (Connection conn = connectionManager.getConnection()) {
            // Manual commit makes the metadata write, the counter delete and the counter inserts
            // succeed or fail together.
            conn.setAutoCommit(false);

            try {
                // Save metadata
                String metadataUpsert = String.format("""
                    INSERT INTO %splayer_metadata
                    (player_id, completed_quests, claimed_rewards, daily_history, last_daily_id, completion_times)
                    VALUES (?, ?, ?, ?, ?, ?)
                    ON DUPLICATE KEY UPDATE
                    completed_quests = VALUES(completed_quests),
                    claimed_rewards = VALUES(claimed_rewards),
                    daily_history = VALUES(daily_history),
                    last_daily_id = VALUES(last_daily_id),
                    completion_times = VALUES(completion_times)
                """, tablePrefix);

                JsonObject json = progress.toJson();
                try (PreparedStatement stmt = conn.prepareStatement(metadataUpsert)) {
                    stmt.setString(1, progress.getPlayerId().toString());
                    // Absent keys are stored as empty JSON literals, which loadProgress parses
                    // back as empty arrays or objects rather than as missing keys.
                    stmt.setString(2, json.has("completed") ? json.get("completed").toString() : "[]");
                    stmt.setString(3, json.has("claimedRewards") ? json.get("claimedRewards").toString() : "[]");
                    stmt.setString(4, json.has("dailyHistory") ? json.get("dailyHistory").toString() : "{}");
                    // getAsString stores the id as plain text rather than a quoted JSON string,
                    // matching how loadProgress reads last_daily_id back with addProperty.
                    stmt.setString(5, json.has("lastCompletedDailyId") ? json.get("lastCompletedDailyId").getAsString() : "");
                    stmt.setString(6, json.has("completionTimes") ? json.get("completionTimes").toString() : "{}");
                    stmt.executeUpdate();
                }

                // Clear existing counter rows so removed counters do not reappear on load
                String progressClear = String.format("DELETE FROM %splayer_progress WHERE player_id = ?", tablePrefix);
                // Because this runs inside the transaction, a failed insert later rolls the delete
                // back, so a failed save keeps the old counters.
                try (PreparedStatement stmt = conn.prepareStatement(progressClear)) {
                    stmt.setString(1, progress.getPlayerId().toString());
                    stmt.executeUpdate();
                }

                // Save progress data
                if (json.has("progress")) {
                    JsonObject progressObj = json.getAsJsonObject("progress");

                    String progressUpsert = String.format("""
                        INSERT INTO %splayer_progress (player_id, quest_id, requirement_key, progress)
                        VALUES (?, ?, ?, ?)
                        ON DUPLICATE KEY UPDATE progress = VALUES(progress)
                    """, tablePrefix);

                    try (PreparedStatement stmt = conn.prepareStatement(progressUpsert)) {
                        for (String questId : progressObj.keySet()) {
                            JsonObject questProgress = progressObj.getAsJsonObject(questId);
                            for (String reqKey : questProgress.keySet()) {
                                stmt.setString(1, progress.getPlayerId().toString());
                                stmt.setString(2, questId);
                                stmt.setString(3, reqKey);
                                stmt.setInt(4, questProgress.get(reqKey).getAsInt());
                                // Every counter goes into one batch, so the whole progress map is
                                // sent with a single executeBatch.
                                stmt.addBatch();
                            }
                        }
                        stmt.executeBatch();
                    }
                }

                conn.commit();
                return true;
            } catch (SQLException e) {
                // Rollback undoes the partial metadata and counter changes before the error is
                // rethrown to the outer handler, which logs it and returns false.
                conn.rollback();
                throw e;
            } finally {
                // Restores auto-commit before try-with-resources closes the connection, on success
                // and failure alike.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to save progress for player " + progress.getPlayerId() + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteProgress(UUID playerId) {
        try (Connection conn = connectionManager.getConnection()) {
            String deleteMetadata = String.format("DELETE FROM %splayer_metadata WHERE player_id = ?", tablePrefix);
            String deleteProgress = String.format("DELETE FROM %splayer_progress WHERE player_id = ?", tablePrefix);

            // Both deletes run with auto-commit, each on its own, and true is returned even when
            // the player had no rows.
            try (PreparedStatement stmt1 = conn.prepareStatement(deleteMetadata);
                 PreparedStatement stmt2 = conn.prepareStatement(deleteProgress)) {
                stmt1.setString(1, playerId.toString());
                stmt2.setString(1, playerId.toString());
                stmt1.executeUpdate();
                stmt2.executeUpdate();
            }

            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to delete progress for player " + playerId + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public List<UUID> getAllPlayerIds() {
        List<UUID> playerIds = new ArrayList<>();

        try (Connection conn = connectionManager.getConnection()) {
            // Only players with a metadata row are listed; counter rows alone are not enough.
            String query = String.format("SELECT DISTINCT player_id FROM %splayer_metadata", tablePrefix);
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {
                while (rs.next()) {
                    try {
                        playerIds.add(UUID.fromString(rs.getString("player_id")));
                    } catch (IllegalArgumentException e) {
                        System.err.println("[Questory] Invalid UUID in database: " + rs.getString("player_id"));
                    }
                }
            }
        } catch (SQLException e) {
            // An SQL error ends the scan, and the ids collected so far are returned.
            System.err.println("[Questory] Failed to get all player IDs: " + e.getMessage());
        }

        return playerIds;
    }
}
