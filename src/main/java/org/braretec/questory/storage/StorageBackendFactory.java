/*
 * Builds the player-progress and team storage backends from the configured storage type and
 * connects each before returning it. Both create methods follow the same path: pick a backend by
 * the lowercased type, try to connect it up to three times with a growing pause, and on total
 * failure swap in a JSON backend. The two retry helpers differ only in the interface they accept
 * and the word team in their log lines. Each call blocks the caller for the pauses, up to three
 * seconds per backend.
 */
package org.braretec.questory.storage;

import java.nio.file.Path;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;
import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.storage.backend.json.JsonPlayerProgressBackend;
import org.braretec.questory.storage.backend.json.JsonTeamStorageBackend;
import org.braretec.questory.storage.backend.mysql.MysqlPlayerProgressBackend;
import org.braretec.questory.storage.backend.mysql.MysqlTeamStorageBackend;
import org.braretec.questory.storage.backend.sqlite.SqlitePlayerProgressBackend;
import org.braretec.questory.storage.backend.sqlite.SqliteTeamStorageBackend;

/**
 * Factory for creating and configuring storage backends
 */
public class StorageBackendFactory {
    
    /**
     * Create and connect appropriate player progress backend based on configuration with retry logic
     */
    public static IPlayerProgressBackend createPlayerProgressBackend(QuestoryConfig config, Path dataPath) {
        // Lowercasing makes the match case-insensitive, so MySQL selects the mysql branch; a null
        // storage type throws here.
        String storageType = config.storageType.toLowerCase();
        
        IPlayerProgressBackend backend = switch (storageType) {
            case "sqlite" -> {
                System.out.println("[Questory] Creating SQLite player progress backend");
                yield new SqlitePlayerProgressBackend(dataPath, config.sqliteDatabasePath);
            }
            case "mysql" -> {
                System.out.println("[Questory] Creating MySQL player progress backend");
                yield new MysqlPlayerProgressBackend(config);
            }
            case "json" -> {
                System.out.println("[Questory] Creating JSON player progress backend");
                yield new JsonPlayerProgressBackend(dataPath);
            }
            // Any other type, including an empty string, gets a JSON backend, which is then
            // connected and retried like the others.
            default -> {
                System.err.println("[Questory] Unknown storage type '" + config.storageType + "', using JSON as fallback");
                yield new JsonPlayerProgressBackend(dataPath);
            }
        };
        
        // Attempt connection with retry logic
        IPlayerProgressBackend activeBackend = backend;
        // Failure is reported with the type of the backend that failed, before any fallback
        // replaces it.
        if (!connectWithRetry(activeBackend, 3)) {
            System.err.println("[Questory] Failed to connect to " + activeBackend.getBackendType() + " backend after retries");
            // The check uses the configured string, not the backend built, so an unknown type
            // whose JSON backend failed also gets a fresh JSON backend here.
            if (!storageType.equals("json")) {
                System.out.println("[Questory] Falling back to JSON storage backend");
                activeBackend = new JsonPlayerProgressBackend(dataPath);
                // The fallback's connect result is not checked, so the returned backend may still
                // be unconnected; a failed json type returns its original unconnected backend.
                activeBackend.connect();
            }
        }
        
        return activeBackend;
    }
    
    /**
     * Try to connect to a backend, waiting longer after each failed attempt
     */
    private static boolean connectWithRetry(IPlayerProgressBackend backend, int maxRetries) {
        // With maxRetries 3 the pattern is try, wait 1000 ms, try, wait 2000 ms, try, so at most
        // 3000 ms of waiting and three connect calls on the same instance.
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            System.out.println("[Questory] Connection attempt " + attempt + "/" + maxRetries + " for " + backend.getBackendType() + " backend");
            
            if (backend.connect()) {
                if (attempt > 1) {
                    System.out.println("[Questory] Successfully connected on attempt " + attempt);
                }
                return true;
            }
            
            // No pause follows the last attempt, since the loop ends and false is returned
            // straight away.
            if (attempt < maxRetries) {
                // Linear backoff: 1s, 2s, ...
                int delayMs = 1000 * attempt;
                System.out.println("[Questory] Connection failed, retrying in " + delayMs + "ms...");
                
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps the interruption visible to callers;
                    // returning false then sends the caller into its JSON fallback.
                    Thread.currentThread().interrupt();
                    System.err.println("[Questory] Connection retry interrupted");
                    return false;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Create and connect appropriate team storage backend based on configuration with retry logic
     */
    public static ITeamStorageBackend createTeamStorageBackend(QuestoryConfig config, Path dataPath) {
        String storageType = config.storageType.toLowerCase();
        
        ITeamStorageBackend backend = switch (storageType) {
            case "sqlite" -> {
                System.out.println("[Questory] Creating SQLite team storage backend");
                yield new SqliteTeamStorageBackend(dataPath, config.sqliteDatabasePath);
            }
            case "mysql" -> {
                System.out.println("[Questory] Creating MySQL team storage backend");
                yield new MysqlTeamStorageBackend(config);
            }
            case "json" -> {
                System.out.println("[Questory] Creating JSON team storage backend");
                yield new JsonTeamStorageBackend(dataPath);
            }
            default -> {
                System.err.println("[Questory] Unknown storage type '" + config.storageType + "', using JSON as fallback");
                yield new JsonTeamStorageBackend(dataPath);
            }
        };
        
        // Attempt connection with retry logic
        ITeamStorageBackend activeBackend = backend;
        // Same three-attempt schedule as the player backend, and the same fallback rules below.
        if (!connectWithRetryTeam(activeBackend, 3)) {
            System.err.println("[Questory] Failed to connect to " + activeBackend.getBackendType() + " team backend after retries");
            if (!storageType.equals("json")) {
                System.out.println("[Questory] Falling back to JSON team storage backend");
                activeBackend = new JsonTeamStorageBackend(dataPath);
                activeBackend.connect();
            }
        }
        
        return activeBackend;
    }
    
    /**
     * Mirror of connectWithRetry for team backends: 1000 ms then 2000 ms between three attempts,
     * false on exhaustion or interruption.
     */
    private static boolean connectWithRetryTeam(ITeamStorageBackend backend, int maxRetries) {
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            System.out.println("[Questory] Connection attempt " + attempt + "/" + maxRetries + " for " + backend.getBackendType() + " team backend");
            
            if (backend.connect()) {
                if (attempt > 1) {
                    System.out.println("[Questory] Successfully connected on attempt " + attempt);
                }
                return true;
            }
            
            if (attempt < maxRetries) {
                int delayMs = 1000 * attempt;
                System.out.println("[Questory] Connection failed, retrying in " + delayMs + "ms...");
                
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.err.println("[Questory] Connection retry interrupted");
                    return false;
                }
            }
        }
        
        return false;
    }
}
