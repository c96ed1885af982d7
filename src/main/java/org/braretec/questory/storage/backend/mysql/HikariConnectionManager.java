/*
 * Builds and owns the HikariCP pool that the MySQL storage uses, pointing a MariaDB JDBC URL at
 * the host, port and database from QuestoryConfig. initialize must succeed before getConnection is
 * used; until then, or after shutdown, dataSource is null and getConnection throws SQLException.
 * healthCheck and isRunning report pool state, and shutdown closes the pool so initialize can run
 * again.
 */
package org.braretec.questory.storage.backend.mysql;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.braretec.questory.config.QuestoryConfig;

/**
 * HikariCP connection pool for the MySQL storage backends, built from the MySQL settings in QuestoryConfig.
 */
public class HikariConnectionManager {
    /**
     * Matches placeholders such as ${DB_PASS}; group 1 captures the variable name, limited to
     * letters, digits and underscore.
     */
    private static final Pattern ENV_VAR = Pattern.compile("\\$\\{([A-Za-z0-9_]+)}");

    private final QuestoryConfig config;
    private HikariDataSource dataSource;

    public HikariConnectionManager(QuestoryConfig config) {
        this.config = config;
    }

    /**
     * Starts the pool and opens its first connection; false if the server cannot be reached or refuses the login.
     */
    public boolean initialize() {
        try {
            HikariConfig hikari = new HikariConfig();
            hikari.setPoolName("Questory-MySQL");
            hikari.setJdbcUrl("jdbc:mariadb://" + config.mysqlHost + ":" + config.mysqlPort + "/" + config.mysqlDatabase);
            hikari.setUsername(config.mysqlUsername);
            hikari.setPassword(resolveEnv(config.mysqlPassword));
            hikari.setMinimumIdle(config.mysqlPoolMinConnections);
            hikari.setMaximumPoolSize(config.mysqlPoolMaxConnections);
            hikari.setConnectionTimeout(config.mysqlConnectionTimeoutMs);
            hikari.setIdleTimeout(config.mysqlIdleTimeoutMs);
            if (config.mysqlAutoReconnect) {
                // Idle connections are tested regularly, so a dropped one is replaced before it is handed out
                hikari.setKeepaliveTime(60000);
            }
            // Any exception from the settings or from starting the pool lands in the catch, which
            // leaves dataSource null so later getConnection calls throw.
            dataSource = new HikariDataSource(hikari);
            System.out.println("[Questory] MySQL connection pool started for " + config.mysqlHost + ":" + config.mysqlPort);
            return true;
        } catch (Exception e) {
            System.err.println("[Questory] Failed to start MySQL connection pool: " + e.getMessage());
            dataSource = null;
            return false;
        }
    }

    public Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("MySQL connection pool is not running");
        }
        return dataSource.getConnection();
    }

    public boolean healthCheck() {
        try (Connection conn = getConnection()) {
            // Waits up to 5 seconds; a stopped pool makes getConnection throw, which also ends
            // here as false.
            return conn.isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isRunning() {
        return dataSource != null && dataSource.isRunning();
    }

    public void shutdown() {
        if (dataSource != null) {
            dataSource.close();
            // Clearing the field makes isRunning false and lets initialize build a fresh pool.
            dataSource = null;
        }
    }

    private static String resolveEnv(String value) {
        if (value == null) {
            return "";
        }
        Matcher m = ENV_VAR.matcher(value);
        StringBuilder out = new StringBuilder();
        // Each placeholder is replaced by its environment value, or by nothing when unset:
        // "pw${X}" with X=abc gives "pwabc"; quoteReplacement keeps any $ or \ in the value
        // literal.
        while (m.find()) {
            String env = System.getenv(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(env != null ? env : ""));
        }
        m.appendTail(out);
        return out.toString();
    }
}
