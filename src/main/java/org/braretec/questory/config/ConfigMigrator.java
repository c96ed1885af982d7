/*
 * Brings an on-disk JSON config up to a requested ConfigVersion. migrate reads the file, drops
 * whole-line // comments, parses it, and compares its configVersion with the target. If the file
 * is older, it saves a backup, then applyMigrations runs each needed step from MIGRATIONS in
 * ascending order on a deep copy. Each step only fills in keys that are absent, through
 * addIfMissing. The result is stamped with the target version and written back over the file.
 * Every outcome is reported as a boolean plus console output, and exceptions are caught rather
 * than thrown.
 */
package org.braretec.questory.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Handles migration of config files between versions.
 * Ensures backward compatibility when new features are added.
 */
public class ConfigMigrator {
    /**
     * Maps a "from->to" key to the function that upgrades a config one step; entries are looked up
     * by those exact strings in applyMigrations, so a key renamed here must also be renamed there.
     */
    private static final Map<String, Function<JsonObject, JsonObject>> MIGRATIONS = new LinkedHashMap<>();
    
    static {
        // Runs once when the class is loaded, so MIGRATIONS is filled before any static method can
        // use it.
        registerMigrations();
    }
    
    /**
     * Register all migration functions
     */
    private static void registerMigrations() {
        // Keys must match the literal strings added to migrationsToApply, otherwise the step is
        // reported missing and skipped.
        MIGRATIONS.put("1.0.0->1.1.0", ConfigMigrator::migrate_1_0_0_to_1_1_0);
        MIGRATIONS.put("1.1.0->1.2.0", ConfigMigrator::migrate_1_1_0_to_1_2_0);
    }
    
    /**
     * Migrate config to target version.
     * Returns true if migration succeeded or was not needed.
     */
    public static boolean migrate(Path configPath, String configFileName, ConfigVersion targetVersion) {
        Path configFile = configPath.resolve(configFileName);
        
        // A missing file counts as success, so callers can go on to create a fresh config.
        if (!Files.exists(configFile)) {
            System.out.println("[Questory] No config file to migrate");
            return true;
        }
        
        try {
            String content = Files.readString(configFile);
            // The comment stripping has to happen before parsing, because the JSON parser would
            // reject the // lines.
            content = removeComments(content);
            
            // getAsJsonObject throws when the top-level value is not an object; the catch below
            // then turns that into a false result.
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            
            // Get current config version
            String versionStr = json.has("configVersion") ? json.get("configVersion").getAsString() : "1.0.0";
            // A file with no configVersion key is treated as 1.0.0, so it receives every migration
            // from the first one onward.
            ConfigVersion currentVersion = ConfigVersion.fromString(versionStr);
            
            System.out.println("[Questory] Config version: " + currentVersion + " | Target version: " + targetVersion);
            
            // Returning early here means the file is neither backed up nor rewritten when no
            // migration is needed.
            if (currentVersion.equals(targetVersion)) {
                System.out.println("[Questory] Config is already at target version");
                return true;
            }
            
            // A newer file is refused and left untouched, and the false result tells the caller
            // migration did not succeed.
            if (currentVersion.isNewerThan(targetVersion)) {
                System.err.println("[Questory] Config version is newer than target version! This may indicate a downgrade or mod version mismatch.");
                return false;
            }
            
            // The backup is taken before anything is written, labelled from both version strings,
            // for example "migration-1.0.0-to-1.2.0".
            ConfigBackupManager backupManager = new ConfigBackupManager(configPath);
            
            // Create backup before migration
            backupManager.createBackup(configFile, "migration-" + currentVersion + "-to-" + targetVersion);
            
            // Perform migrations
            JsonObject migratedJson = applyMigrations(json, currentVersion, targetVersion);
            
            // Update version
            migratedJson.addProperty("configVersion", targetVersion.toString());
            
            // The migrated object is written back, since the loader reads the file again.
            Files.writeString(configFile, migratedJson.toString());
            return true;
        } catch (Exception e) {
            System.err.println("[Questory] Failed to migrate config: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Apply sequential migrations from current to target version
     */
    private static JsonObject applyMigrations(JsonObject json, ConfigVersion current, ConfigVersion target) {
        // Working on a deep copy leaves the parsed input object unchanged, even though each
        // migration step mutates the object it receives.
        JsonObject result = json.deepCopy();
        List<String> migrationsToApply = new ArrayList<>();
        
        // Determine which migrations to apply
        if (current.isOlderThan(ConfigVersion.V1_1_0) && !target.isOlderThan(ConfigVersion.V1_1_0)) {
            // Needed when the file predates 1.1.0 and the target is 1.1.0 or later. With current
            // 1.0.0 and target 1.2.0, both conditions hold and this step is queued first.
            migrationsToApply.add("1.0.0->1.1.0");
        }
        // Checked after the 1.1.0 step so the list stays in ascending order; each step then builds
        // on the keys added by the one before.
        if (current.isOlderThan(ConfigVersion.V1_2_0) && !target.isOlderThan(ConfigVersion.V1_2_0)) {
            migrationsToApply.add("1.1.0->1.2.0");
        }
        
        // Apply each migration
        for (String migrationKey : migrationsToApply) {
            // The application order comes from migrationsToApply, not from the iteration order of
            // MIGRATIONS.
            Function<JsonObject, JsonObject> migration = MIGRATIONS.get(migrationKey);
            // A missing function only logs an error; the loop continues and the caller still
            // stamps the target version.
            if (migration != null) {
                System.out.println("[Questory] Applying migration: " + migrationKey);
                result = migration.apply(result);
            } else {
                System.err.println("[Questory] Missing migration function for: " + migrationKey);
            }
        }
        
        return result;
    }
    
    /**
     * Migration v1.0.0 -> v1.1.0: Add daily quest settings
     */
    private static JsonObject migrate_1_0_0_to_1_1_0(JsonObject config) {
        System.out.println("[Questory] Migrating config 1.0.0 -> 1.1.0: Adding daily quest settings");
        
        // Daily quest defaults
        addIfMissing(config, "dailyEnable", false);
        // Existing keys are never overwritten, so values a user already set survive the upgrade;
        // only absent keys get these defaults.
        addIfMissing(config, "dailyRemoteUrl", "");
        addIfMissing(config, "dailyFetchOnWorldLoad", true);
        addIfMissing(config, "dailyFetchIntervalMinutes", 0);
        addIfMissing(config, "dailyCacheTtlMinutes", 1440);
        addIfMissing(config, "dailyOfflineFallback", "use_cache");
        addIfMissing(config, "dailyRolloverHour", 0);
        addIfMissing(config, "dailyTimeZone", "UTC");
        addIfMissing(config, "dailyGroupName", "Daily");
        addIfMissing(config, "dailyTagKey", "daily");
        addIfMissing(config, "dailyPrefixQuestIds", "daily_");
        addIfMissing(config, "dailyMaxActiveQuests", 0);
        addIfMissing(config, "dailyCompletionMode", "ALL");
        addIfMissing(config, "dailyMinQuestsToComplete", 0);
        addIfMissing(config, "dailyStoreHistory", true);
        addIfMissing(config, "dailyHttpTimeoutMs", 8000);
        addIfMissing(config, "dailyRetryCount", 2);
        addIfMissing(config, "dailyDataDirNameOverride", "");
        
        // Returns the same object it was given, after mutating it in place.
        return config;
    }
    
    /**
     * Migration v1.1.0 -> v1.2.0: Add script integration settings
     */
    private static JsonObject migrate_1_1_0_to_1_2_0(JsonObject config) {
        System.out.println("[Questory] Migrating config 1.1.0 -> 1.2.0: Adding script integration settings");
        
        // Script integration defaults
        addIfMissing(config, "scriptIntegrationEnabled", false);
        addIfMissing(config, "scriptAllowExternalHttp", false);
        addIfMissing(config, "scriptWebhookUrl", "");
        addIfMissing(config, "scriptHttpTimeoutMs", 5000);
        addIfMissing(config, "scriptCommandOnUnlock", "");
        addIfMissing(config, "scriptCommandOnStarted", "");
        addIfMissing(config, "scriptCommandOnProgress", "");
        addIfMissing(config, "scriptCommandOnComplete", "");
        addIfMissing(config, "scriptCommandOnRewardClaimed", "");
        addIfMissing(config, "scriptEmitOnUnlock", true);
        addIfMissing(config, "scriptEmitOnStarted", true);
        addIfMissing(config, "scriptEmitOnProgress", false);
        addIfMissing(config, "scriptEmitOnCompleted", true);
        addIfMissing(config, "scriptEmitOnRewardClaimed", true);
        
        return config;
    }
    
    /**
     * Add property if missing from config
     */
    private static void addIfMissing(JsonObject obj, String key, Object value) {
        // Only Boolean, Number and String values are written; a value of any other type leaves the
        // key absent.
        if (!obj.has(key)) {
            if (value instanceof Boolean) {
                obj.addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                obj.addProperty(key, (Number) value);
            } else if (value instanceof String) {
                obj.addProperty(key, (String) value);
            }
        }
    }
    
    /**
     * Remove comment lines from JSON string (only whole lines starting with //)
     */
    private static String removeComments(String content) {
        StringBuilder result = new StringBuilder();
        // Splitting on "\n" alone keeps a trailing "\r" on CRLF lines; trim still lets the "//"
        // check see through leading whitespace.
        String[] lines = content.split("\n");
        
        for (String line : lines) {
            String trimmed = line.trim();
            // Skip lines starting with //
            if (!trimmed.startsWith("//")) {
                // A line with a comment after data, such as "\"a\": 1 // note", is kept whole,
                // because only lines that start with // are dropped.
                result.append(line).append("\n");
            }
        }
        
        // Every kept line ends with "\n", so the result ends in a newline even when the input did
        // not.
        return result.toString();
    }
    
    /**
     * Validate that config has a config version field
     */
    public static boolean validateConfig(JsonObject config, ConfigVersion version) {
        // Only the presence of the configVersion key decides the result; the version argument is
        // not consulted.
        return config.has("configVersion");
    }
}
