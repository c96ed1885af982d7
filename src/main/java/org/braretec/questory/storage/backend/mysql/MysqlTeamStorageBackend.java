/*
 * Persists teams in a MySQL table, one row per team keyed by its UUID string, with the whole team
 * serialized as JSON text. The connection manager is created in the constructor but only started
 * by connect, which then creates the table. Every other data call borrows a connection from the
 * manager for the length of the call and closes it at the end. Loads parse the stored text back
 * through QuestTeam.fromJson, and saves write QuestTeam.toJson output, so both directions depend
 * on those two methods agreeing on the format. The table name is the configured prefix followed by
 * teams.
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.team.QuestTeam;

/**
 * MySQL storage backend for team data
 *
 * <p>Stores complete team data as JSON in the teams table.
 */
public class MysqlTeamStorageBackend implements ITeamStorageBackend {

    /**
     * Built with no builder options, so it produces compact JSON; its only job here is to turn the
     * JsonObject from toJson into the stored text.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private final QuestoryConfig config;
    /**
     * Every method below obtains a fresh Connection from this manager inside try-with-resources,
     * so no connection is held between calls.
     */
    private final HikariConnectionManager connectionManager;
    /**
     * Read once and formatted into each statement's table name; for example, a prefix of questory_
     * gives the table questory_teams. It is pasted into the SQL text rather than bound, because
     * JDBC placeholders cannot stand for table names.
     */
    private final String tablePrefix;

    /**
     * Create a new MySQL team storage backend
     *
     * @param config Questory configuration
     */
    public MysqlTeamStorageBackend(QuestoryConfig config) {
        this.config = config;
        this.connectionManager = new HikariConnectionManager(config);
        this.tablePrefix = config.mysqlTablePrefix;
    }

    @Override
    public boolean connect() {
        // If the manager cannot start, table creation is skipped and false tells the caller the
        // backend is unavailable.
        if (!connectionManager.initialize()) {
            return false;
        }

        try {
            createTables();
            System.out.println("[Questory] MySQL team storage backend connected");
            return true;
        } catch (SQLException e) {
            System.err.println("[Questory] Failed to create MySQL team tables: " + e.getMessage());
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
        String createTeamsTable = String.format("""
            CREATE TABLE IF NOT EXISTS %steams (
                team_id VARCHAR(36) PRIMARY KEY,
                team_data TEXT NOT NULL,
                last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                INDEX idx_team (team_id)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """, tablePrefix);

        // IF NOT EXISTS makes repeated connects harmless on an existing database. MySQL itself
        // keeps last_updated current whenever an upsert actually changes team_data. A MySQL TEXT
        // column holds up to 65,535 bytes, which bounds one team's JSON.
        try (Connection conn = connectionManager.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(createTeamsTable);
        }
    }

    @Override
    public void disconnect() {
        connectionManager.shutdown();
        System.out.println("[Questory] MySQL team storage backend disconnected");
    }

    @Override
    public boolean isConnected() {
        // Reports only whether the manager is running, not whether the server answers; healthCheck
        // is the probe.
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
    public QuestTeam loadTeam(UUID teamId) {
        // Returns null both when no row matches the UUID and when an SQLException is logged.
        // Unchecked errors from parsing malformed JSON are not caught here and propagate to the
        // caller.
        try (Connection conn = connectionManager.getConnection()) {
            String query = String.format("SELECT team_data FROM %steams WHERE team_id = ?", tablePrefix);
            try (PreparedStatement stmt = conn.prepareStatement(query)) {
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
        try (Connection conn = connectionManager.getConnection()) {
            // Because team_id is the primary key, saving a UUID that already has a row becomes an
            // update of team_data only. Saving the same team twice leaves one row holding the
            // latest JSON.
            String upsert = String.format("""
                INSERT INTO %steams (team_id, team_data)
                VALUES (?, ?)
                ON DUPLICATE KEY UPDATE team_data = VALUES(team_data)
                """, tablePrefix);

            try (PreparedStatement stmt = conn.prepareStatement(upsert)) {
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
        try (Connection conn = connectionManager.getConnection()) {
            String delete = String.format("DELETE FROM %steams WHERE team_id = ?", tablePrefix);
            try (PreparedStatement stmt = conn.prepareStatement(delete)) {
                stmt.setString(1, teamId.toString());
                // The affected-row count is ignored, so deleting a UUID with no row still returns
                // true.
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

        try (Connection conn = connectionManager.getConnection()) {
            String query = String.format("SELECT team_id, team_data FROM %steams", tablePrefix);
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {

                // Each row is decoded inside its own try, so one malformed UUID or JSON row is
                // logged and skipped while the rest still load. The map key comes from the team_id
                // column, not from the parsed team.
                while (rs.next()) {
                    try {
                        UUID teamId = UUID.fromString(rs.getString("team_id"));
                        String jsonData = rs.getString("team_data");
                        JsonObject json = JsonParser.parseString(jsonData).getAsJsonObject();
                        QuestTeam team = QuestTeam.fromJson(json);
                        // Rows that fromJson turns into null are left out rather than stored as
                        // null values.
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
