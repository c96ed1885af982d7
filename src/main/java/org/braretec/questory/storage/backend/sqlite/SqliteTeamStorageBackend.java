package org.braretec.questory.storage.backend.sqlite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.sqlite.JDBC;
import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.team.QuestTeam;

/**
 * SQLite storage backend for team data using JDBC
 *
 * <p>Stores complete team data as JSON in a teams table.
 */
public class SqliteTeamStorageBackend implements ITeamStorageBackend {

    /**
     * Default settings produce compact JSON; its job is to turn the JsonObject from toJson into
     * the stored text.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private final Path databasePath;
    /**
     * Null until connect succeeds and shared by all methods, so connect must run first.
     */
    private Connection connection;

    /**
     * Create a new SQLite team storage backend
     *
     * @param dataPath Path to the data directory
     * @param databaseFileName Name of the database file
     */
    public SqliteTeamStorageBackend(Path dataPath, String databaseFileName) {
        // Only resolved here. connect converts the path to an absolute jdbc:sqlite URL, and SQLite
        // creates the file at that location if it does not exist.
        this.databasePath = dataPath.resolve(databaseFileName);
    }

    @Override
    public boolean connect() {
        try {
            // Load SQLite JDBC driver (with relocated package name)
            try {
                // Loading the driver class lets DriverManager resolve the URL below. If the class
                // is absent, connect returns false without opening the file.
                Class.forName(JDBC.class.getName());
            } catch (ClassNotFoundException e) {
                System.err.println("[Questory] SQLite JDBC driver not found: " + e.getMessage());
                return false;
            }

            // Connect to SQLite database
            String url = "jdbc:sqlite:" + databasePath.toAbsolutePath();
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

            System.out.println("[Questory] SQLite team storage backend connected: " + databasePath);
            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to connect to SQLite database for teams: " + e.getMessage());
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
        // Teams table stores complete team data as JSON
        String createTeamsTable = """
            CREATE TABLE IF NOT EXISTS teams (
                team_id TEXT PRIMARY KEY,
                team_data TEXT NOT NULL,
                last_updated INTEGER DEFAULT (strftime('%s', 'now'))
            )
        """;

        // IF NOT EXISTS leaves an existing table unchanged. On insert, last_updated defaults to
        // the current Unix time in seconds.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(createTeamsTable);
        }
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            try {
                connection.close();
                System.out.println("[Questory] SQLite team storage backend disconnected");
            } catch (SQLException e) {
                System.err.println("[Questory] Error closing SQLite team connection: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // False when connect never ran, after disconnect, or when checking the state throws.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public boolean healthCheck() {
        if (!isConnected()) return false;

        try (Statement stmt = connection.createStatement()) {
            // Executes a trivial query so that an open but unusable connection is reported as
            // unhealthy.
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
    public QuestTeam loadTeam(UUID teamId) {
        // Returns null both when no row exists and when the query throws SQLException. Malformed
        // JSON text is not caught here; its unchecked exception propagates to the caller.
        try {
            String query = "SELECT team_data FROM teams WHERE team_id = ?";
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, teamId.toString());
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    String jsonData = rs.getString("team_data");
                    JsonObject json = JsonParser.parseString(jsonData).getAsJsonObject();
                    return QuestTeam.fromJson(json);
                }
            }
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to load team " + teamId + ": " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean saveTeam(QuestTeam team) {
        try {
            // INSERT OR REPLACE deletes any row with the same team_id and inserts the new one, and
            // last_updated is set explicitly on every save. For example, saving one team twice
            // leaves a single row holding the second JSON and the second timestamp.
            String upsert = """
                INSERT OR REPLACE INTO teams (team_id, team_data, last_updated)
                VALUES (?, ?, strftime('%s', 'now'))
            """;

            try (PreparedStatement stmt = connection.prepareStatement(upsert)) {
                stmt.setString(1, team.getTeamId().toString());
                stmt.setString(2, GSON.toJson(team.toJson()));
                stmt.executeUpdate();
            }

            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to save team " + team.getTeamName() + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean deleteTeam(UUID teamId) {
        try {
            String delete = "DELETE FROM teams WHERE team_id = ?";
            try (PreparedStatement stmt = connection.prepareStatement(delete)) {
                stmt.setString(1, teamId.toString());
                // The affected-row count is ignored, so deleting an unknown id still returns true.
                stmt.executeUpdate();
            }

            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to delete team " + teamId + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public Map<UUID, QuestTeam> loadAllTeams() {
        Map<UUID, QuestTeam> teams = new HashMap<>();

        try {
            String query = "SELECT team_id, team_data FROM teams";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {

                // Each row is decoded in its own try, so a bad UUID or bad JSON text is logged and
                // skipped. Map keys come from the team_id column, and a team that fromJson returns
                // as null is left out.
                while (rs.next()) {
                    try {
                        UUID teamId = UUID.fromString(rs.getString("team_id"));
                        String jsonData = rs.getString("team_data");
                        JsonObject json = JsonParser.parseString(jsonData).getAsJsonObject();
                        QuestTeam team = QuestTeam.fromJson(json);
                        if (team != null) {
                            teams.put(teamId, team);
                        }
                    } catch (Exception e) {
                        System.err.println("[Questory] Failed to parse team data: " + e.getMessage());
                    }
                }
            }
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to load all teams: " + e.getMessage());
        }

        // Never null. After an SQLException the teams read before it are returned, possibly none.
        return teams;
    }
}
