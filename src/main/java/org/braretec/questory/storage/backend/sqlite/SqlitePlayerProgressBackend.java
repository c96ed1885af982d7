/*
 * Stores each player's quest progress in an SQLite file through one JDBC connection. connect opens
 * and tunes that connection and creates the tables, every later call reuses it, and disconnect
 * closes it. A player's data is split over two tables: one metadata row of JSON text for completed
 * quests, claimed rewards, daily history, last daily id and completion times, and one integer row
 * per quest and requirement key. loadProgress rebuilds from both tables the JSON shape that
 * QuestProgress.fromJson reads. saveProgress takes QuestProgress.toJson apart into the same tables
 * inside one transaction. connect must succeed before any load, save or delete, since those use
 * the connection field directly.
 */
package org.braretec.questory.storage.backend.sqlite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.braretec.questory.quest.QuestProgress;
import org.sqlite.JDBC;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;

/**
 * SQLite storage backend for player quest progress using JDBC
 *
 * <p>Manages player progress with a relational database structure.
 */
public class SqlitePlayerProgressBackend implements IPlayerProgressBackend {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Resolved against the data directory once; connect turns it into an absolute jdbc:sqlite URL.
     */
    private final Path databasePath;
    /**
     * The single connection shared by all methods, null until connect succeeds. After disconnect
     * the field still holds the closed connection, which isConnected detects through isClosed.
     */
    private Connection connection;

    /**
     * Create a new SQLite player progress backend
     *
     * @param dataPath Path to the data directory
     * @param databaseFileName Name of the database file
     */
    public SqlitePlayerProgressBackend(Path dataPath, String databaseFileName) {
        this.databasePath = dataPath.resolve(databaseFileName);
    }

    @Override
    public boolean connect() {
        // Class.forName runs the driver class's static setup so DriverManager can resolve the
        // jdbc:sqlite URL below. A missing class makes connect return false before any folder or
        // file is touched.
        try {
            // Load SQLite JDBC driver (with relocated package name)
            try {
                // Try to load the relocated driver class
                Class.forName(JDBC.class.getName());
            } catch (ClassNotFoundException e) {
                System.err.println("[Questory] SQLite JDBC driver not found: " + e.getMessage());
                return false;
            }

            // Connect to SQLite database
            String url = "jdbc:sqlite:" + databasePath.toAbsolutePath();
            // SQLite creates the database file at this path if it does not yet exist, but not its folder
            // (a new world's data/questory).
            Files.createDirectories(databasePath.toAbsolutePath().getParent());
            connection = DriverManager.getConnection(url);

            // Enable WAL mode and tune pragmas
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("PRAGMA journal_mode=WAL");
                stmt.execute("PRAGMA synchronous=NORMAL");
                stmt.execute("PRAGMA cache_size = -64000");
                stmt.execute("PRAGMA temp_store = MEMORY");
            }

            // Create tables
            createTables();

            System.out.println("[Questory] SQLite player progress backend connected: " + databasePath);
            return true;
        } catch (SQLException | IOException e) {
            System.err.println("[Questory] Failed to connect to SQLite database: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Create database tables
     *
     * @throws SQLException if table creation fails
     */
    private void createTables() throws SQLException {
        // Player metadata table
        String createPlayerMetadata = """
            CREATE TABLE IF NOT EXISTS player_metadata (
                player_id TEXT PRIMARY KEY,
                completed_quests TEXT,
                claimed_rewards TEXT,
                daily_history TEXT,
                last_daily_id TEXT,
                completion_times TEXT,
                last_updated INTEGER DEFAULT (strftime('%s', 'now'))
            )
        """;

        // Player quest progress table
        String createPlayerProgress = """
            CREATE TABLE IF NOT EXISTS player_progress (
                player_id TEXT NOT NULL,
                quest_id TEXT NOT NULL,
                requirement_key TEXT NOT NULL,
                progress INTEGER DEFAULT 0,
                last_updated INTEGER DEFAULT (strftime('%s', 'now')),
                PRIMARY KEY (player_id, quest_id, requirement_key)
            )
        """;

        // Index for faster lookups
        String createIndexes = """
            CREATE INDEX IF NOT EXISTS idx_player_quest ON player_progress(player_id, quest_id)
        """;

        // The statements run in this order so the index is built after the table it covers. The
        // primary key allows one count per player, quest and requirement key. CREATE TABLE IF NOT
        // EXISTS never alters an existing table, which is why the column check below is needed.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(createPlayerMetadata);
            stmt.execute(createPlayerProgress);
            stmt.execute(createIndexes);
            // A table made before completion times were stored gets their column.
            if (!connection.getMetaData().getColumns(null, null, "player_metadata", "completion_times").next()) {
                stmt.execute("ALTER TABLE player_metadata ADD COLUMN completion_times TEXT");
            }
        }
    }

    @Override
    public void disconnect() {
        // Nothing happens if connect never ran. The field is not cleared, so a later connect
        // simply replaces it.
        if (connection != null) {
            try {
                connection.close();
                System.out.println("[Questory] SQLite player progress backend disconnected");
            } catch (SQLException e) {
                System.err.println("[Questory] Error closing SQLite connection: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // A never-opened or closed connection counts as disconnected, and so does an error
            // while asking.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public boolean healthCheck() {
        if (!isConnected()) return false;

        // Runs a trivial query so that a connection which is open but unusable is reported as
        // unhealthy.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("SELECT 1");
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public String getBackendType() {
        return "SQLite";
    }

    @Override
    public QuestProgress loadProgress(UUID playerId) {
        try {
            // Starts from an empty progress object for the player. That object is what comes back
            // when there is no metadata row or its completed_quests text is null or empty. null is
            // returned only when a query throws SQLException.
            QuestProgress progress = new QuestProgress(playerId);

            // Load metadata
            String metadataQuery = "SELECT * FROM player_metadata WHERE player_id = ?";
            try (PreparedStatement stmt = connection.prepareStatement(metadataQuery)) {
                stmt.setString(1, playerId.toString());
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    String completedJson = rs.getString("completed_quests");
                    // saveProgress always writes at least [] for completed_quests, so any row it
                    // stored passes this test. Progress counts are read only when this branch
                    // runs.
                    if (completedJson != null && !completedJson.isEmpty()) {
                        JsonObject json = new JsonObject();
                        json.addProperty("playerId", playerId.toString());
                        json.add("completed", JsonParser.parseString(completedJson));
                        json.add("claimedRewards", JsonParser.parseString(rs.getString("claimed_rewards")));
                        json.add("dailyHistory", JsonParser.parseString(rs.getString("daily_history")));
                        // The daily id is stored as plain text, not JSON, so it is added as a
                        // string property instead of being parsed. An id that was absent at save
                        // time comes back as an empty string.
                        json.addProperty("lastCompletedDailyId", rs.getString("last_daily_id"));

                        // Load progress data
                        json.add("progress", loadProgressData(playerId));

                        // A row saved before completion times were stored has none.
                        String timesJson = rs.getString("completion_times");
                        json.add("completionTimes", timesJson == null || timesJson.isEmpty() ? new JsonObject() : JsonParser.parseString(timesJson));

                        // The keys assembled here match the ones saveProgress reads from toJson,
                        // so fromJson receives the same shape that toJson produced.
                        progress = QuestProgress.fromJson(json);
                    }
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
     * Load progress data from player_progress table
     *
     * @param playerId Player UUID
     * @return JsonObject with progress data
     * @throws SQLException if query fails
     */
    private JsonObject loadProgressData(UUID playerId) throws SQLException {
        // Groups the flat rows by quest id, then by requirement key. For example, rows (q1, kills,
        // 3), (q1, items, 5) and (q2, kills, 1) become {q1: {kills: 3, items: 5}, q2: {kills: 1}}.
        // A player without rows yields an empty object.
        JsonObject progressObj = new JsonObject();

        String query = "SELECT quest_id, requirement_key, progress FROM player_progress WHERE player_id = ?";
        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, playerId.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                String questId = rs.getString("quest_id");
                String reqKey = rs.getString("requirement_key");
                // getInt returns 0 for an SQL NULL, which matches the column default.
                int progress = rs.getInt("progress");

                // The inner object is created on a quest's first row, so later rows for that quest
                // are added to it.
                if (!progressObj.has(questId)) {
                    progressObj.add(questId, new JsonObject());
                }

                progressObj.getAsJsonObject(questId).addProperty(reqKey, progress);
            }
        }

        return progressObj;
    }

    @Override
    public boolean saveProgress(QuestProgress progress) {
        try {
            // Auto-commit is turned off so the metadata replace, the delete of old counts and the
            // new inserts commit together, or are all rolled back on SQLException.
            connection.setAutoCommit(false);

            // Save metadata
            String metadataUpsert = """
                INSERT OR REPLACE INTO player_metadata
                (player_id, completed_quests, claimed_rewards, daily_history, last_daily_id, completion_times, last_updated)
                VALUES (?, ?, ?, ?, ?, ?, strftime('%s', 'now'))
            """;

            // Each metadata column gets the JSON text of the matching toJson key, or a default of
            // [], {} or an empty string when the key is missing. INSERT OR REPLACE removes the
            // player's existing row and inserts a new one, so every column is rewritten, with
            // last_updated set to the current Unix time in seconds.
            JsonObject json = progress.toJson();
            try (PreparedStatement stmt = connection.prepareStatement(metadataUpsert)) {
                stmt.setString(1, progress.getPlayerId().toString());
                stmt.setString(2, json.has("completed") ? json.get("completed").toString() : "[]");
                stmt.setString(3, json.has("claimedRewards") ? json.get("claimedRewards").toString() : "[]");
                stmt.setString(4, json.has("dailyHistory") ? json.get("dailyHistory").toString() : "{}");
                stmt.setString(5, json.has("lastCompletedDailyId") ? json.get("lastCompletedDailyId").getAsString() : "");
                stmt.setString(6, json.has("completionTimes") ? json.get("completionTimes").toString() : "{}");
                stmt.executeUpdate();
            }

            // Save progress data
            try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM player_progress WHERE player_id = ?")) {
                stmt.setString(1, progress.getPlayerId().toString());
                stmt.executeUpdate();
            }
            if (json.has("progress")) {
                // Only requirement keys present in memory are written; the player's older rows were
                // removed above in the same transaction.
                JsonObject progressObj = json.getAsJsonObject("progress");

                String progressUpsert = """
                    INSERT INTO player_progress (player_id, quest_id, requirement_key, progress, last_updated)
                    VALUES (?, ?, ?, ?, strftime('%s', 'now'))
                    ON CONFLICT(player_id, quest_id, requirement_key)
                    DO UPDATE SET progress = excluded.progress, last_updated = strftime('%s', 'now')
                """;

                // One prepared statement is reused for every quest and requirement key, and all
                // rows are sent as a single batch. Each value must be a JSON number readable as an
                // int; for example, {q1: {kills: 3}} adds the row (player, q1, kills, 3).
                try (PreparedStatement stmt = connection.prepareStatement(progressUpsert)) {
                    for (String questId : progressObj.keySet()) {
                        JsonObject questProgress = progressObj.getAsJsonObject(questId);
                        for (String reqKey : questProgress.keySet()) {
                            stmt.setString(1, progress.getPlayerId().toString());
                            stmt.setString(2, questId);
                            stmt.setString(3, reqKey);
                            stmt.setInt(4, questProgress.get(reqKey).getAsInt());
                            stmt.addBatch();
                        }
                    }
                    stmt.executeBatch();
                }
            }

            // Auto-commit is switched back on only after the commit, so later single statements
            // such as those in deleteProgress commit on their own again.
            connection.commit();
            connection.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to save progress for player " + progress.getPlayerId() + ": " + e.getMessage());
            e.printStackTrace();
            try {
                // Rollback discards the partial metadata and progress changes before auto-commit
                // is restored. A failure during rollback is only printed, and false is still
                // returned.
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public boolean deleteProgress(UUID playerId) {
        try {
            String deleteMetadata = "DELETE FROM player_metadata WHERE player_id = ?";
            String deleteProgress = "DELETE FROM player_progress WHERE player_id = ?";

            // With auto-commit on, the two deletes commit separately, metadata first. Affected-row
            // counts are ignored, so a player with no stored data still yields true.
            try (PreparedStatement stmt1 = connection.prepareStatement(deleteMetadata);
                 PreparedStatement stmt2 = connection.prepareStatement(deleteProgress)) {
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

        try {
            // Only players with a metadata row are listed; ids found only in player_progress are
            // not returned.
            String query = "SELECT DISTINCT player_id FROM player_metadata";
            try (Statement stmt = connection.createStatement();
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
            System.err.println("[Questory] Failed to get all player IDs: " + e.getMessage());
        }

        return playerIds;
    }
}
