package org.braretec.questory.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.hjson.JsonValue;

/**
 * Config system for Questory using HJSON with comments.
 * Stored as questory-common.hjson in the given config directory.
 * Automatically migrates from JSON to HJSON and from older versions.
 */
public class QuestoryConfig {
    
    private static QuestoryConfig instance;
    
    /** Internal config version - auto-managed, do not edit manually */
    public String configVersion = ConfigVersion.CURRENT.toString();
    
    // ═══════════════════ NOTIFICATION SETTINGS ═══════════════════
    public boolean enableQuestNotifications = true;
    public boolean enableQuestSounds = true;
    public boolean enableQuestTitles = true;
    public boolean enableQuestChatMessages = true;
    public boolean notifyOnQuestUnlock = true;
    public boolean notifyOnQuestReady = true;
    public boolean notifyOnQuestComplete = true;
    
    // ═══════════════════ PROGRESS & PERFORMANCE ═══════════════════
    public int autoSaveIntervalTicks = 6000; // 5 minutes
    public boolean saveOnEveryProgress = false;
    public boolean trackCompletionTime = true;
    public int maxQuestsPerPlayer = 1000;
    public int maxRequirementsPerQuest = 50;
    public int maxRewardsPerQuest = 20;
    
    // ═══════════════════ QUEST BEHAVIOR ═══════════════════
    public boolean allowQuestReset = true;
    public boolean allowQuestReload = true;
    public boolean requireOPForAdmin = true;
    public int adminPermissionLevel = 2;
    public boolean autoCompleteWhenRequirementsMet = false;
    
    // ═══════════════════ DISPLAY SETTINGS ═══════════════════
    public boolean showQuestIDInList = false;
    public boolean showProgressPercentage = true;
    public boolean useColoredMessages = true;
    
    // ═══════════════════ OBSERVATION & ENVIRONMENT ═══════════════════
    public boolean observationEnabled = true;
    public int observationScanIntervalTicks = 10; // 0.5 seconds
    public double observationMaxLookDistance = 5.0; // blocks
    public boolean environmentOnlyVisibleQuests = false; // Check all quests (more thorough)
    public int equipmentCheckIntervalTicks = 200; // 10 seconds (less frequent than observation)
    
    // ═══════════════════ DEBUG SETTINGS ═══════════════════
    public boolean debugMode = false;
    public boolean logQuestProgress = false;
    public boolean logQuestCompletion = true;
    
    // ═══════════════════ ADVANCED EDITOR ═══════════════════
    /** If true, enables the in-game advanced quest/theme editor */
    public boolean enableAdvancedEditor = false;
    /** Require OP to use the advanced editor */
    public boolean advancedEditorRequiresOp = true;
    /** If true, enables editor sessions to auto-save using autoSaveIntervalTicks */
    public boolean enableEditorAutoSave = true;
    
    // ═══════════════════ THEME SETTINGS ═══════════════════
    /** Custom theme name to use (empty = default) */
    public String customThemeName = "";
    
    // ═══════════════════ FTB QUESTS IMPORT ═══════════════════
    /** Preserve quest dependencies during import */
    public boolean ftbImportPreserveDependencies = true;
    /** Convert unknown task types during import */
    public boolean ftbImportConvertUnknownTasks = true;
    /** Prefix for imported quest IDs */
    public String ftbImportQuestPrefix = "ftb_";

    // ═══════════════════ DAILY QUEST SYSTEM ═══════════════════
    public boolean dailyEnable = false;
    /** Primary remote URL serving the daily quest data */
    public String dailyRemoteUrl = "";
    /** Optional backup URLs to try if primary fails */
    public List<String> dailyBackupUrls = new ArrayList<>();
    /** Fetch on world load */
    public boolean dailyFetchOnWorldLoad = true;
    /** Auto-fetch interval in minutes; 0 to disable periodic polling */
    public int dailyFetchIntervalMinutes = 0;
    /** Cache TTL in minutes for persisted daily data */
    public int dailyCacheTtlMinutes = 1440;
    /** Offline fallback policy: "use_cache", "keep_previous", "disable" */
    public String dailyOfflineFallback = "use_cache";
    /** Rollover hour (0-23) */
    public int dailyRolloverHour = 0;
    /** Time zone ID (IANA) to use for rollover calculations */
    public String dailyTimeZone = "UTC";
    /** Default group name for daily quests */
    public String dailyGroupName = "Daily";
    /** Tag key to mark quests as daily (e.g., "daily") */
    public String dailyTagKey = "daily";
    /** Quest-ID prefix for namespacing daily quests */
    public String dailyPrefixQuestIds = "daily_";
    /** Max active daily quests (0 = all) */
    public int dailyMaxActiveQuests = 0;
    /** Reward completion mode: "ALL" or "ANY" */
    public String dailyCompletionMode = "ALL";
    /** Min quests to complete (0 = follow mode) */
    public int dailyMinQuestsToComplete = 0;
    /** Store historical daily quest data */
    public boolean dailyStoreHistory = true;
    /** HTTP request timeout in milliseconds */
    public int dailyHttpTimeoutMs = 8000;
    /** Number of retry attempts on network failure */
    public int dailyRetryCount = 2;
    /** Optional custom data subfolder name (blank = default) */
    public String dailyDataDirNameOverride = "";

    // ═══════════════════ SCRIPTING & INTEGRATION ═══════════════════
    /** Enable scripting & external integrations (events, HTTP, commands) */
    public boolean scriptIntegrationEnabled = false;
    /** Allow HTTP calls from integrations */
    public boolean scriptAllowExternalHttp = false;
    /** Default webhook URL for all quest events (optional) */
    public String scriptWebhookUrl = "";
    /** HTTP timeout for integration requests in ms */
    public int scriptHttpTimeoutMs = 5000;
    /** Command templates executed on events; placeholders: {player} {uuid} {quest_id} {quest_title} {group} {timestamp} */
    public String scriptCommandOnUnlock = "";
    public String scriptCommandOnStarted = "";
    public String scriptCommandOnProgress = "";
    public String scriptCommandOnComplete = "";
    public String scriptCommandOnRewardClaimed = "";
    /** Toggles for scripting events */
    public boolean scriptEmitOnUnlock = true;
    public boolean scriptEmitOnStarted = true;
    public boolean scriptEmitOnProgress = false;
    public boolean scriptEmitOnCompleted = true;
    public boolean scriptEmitOnRewardClaimed = true;

    // ═══════════════════ TEAM SYSTEM ═══════════════════
    /** Enable team-based quests */
    public boolean teamSystemEnabled = true;
    /** Use external team mod if available */
    public boolean teamUseExternalProvider = true;
    /** Preferred provider (e.g., "ftbteams", "opac") */
    public String teamPreferredProvider = "ftbteams";
    /** Fallback to built-in teams if external not available */
    public boolean teamFallbackToBuiltIn = true;
    /** Default progress mode: SHARED, INDIVIDUAL, COMBINED, PARALLEL */
    public String teamDefaultProgressMode = "SHARED";
    /** Default reward mode: SHARED, COMPLETER_ONLY, DISTRIBUTED, ALL_MEMBERS */
    public String teamDefaultRewardMode = "SHARED";
    /** Built-in team: Max team size */
    public int teamMaxSize = 10;
    /** Built-in team: Allow team creation */
    public boolean teamAllowCreation = true;
    /** Default setting for require all online */
    public boolean teamRequireAllOnlineDefault = false;
    /** Sync progress to team members delay in ticks (20 = 1 second) */
    public int teamSyncProgressDelay = 20;

    // ═══════════════════ OPAC INTEGRATION ═══════════════════
    /** Enable Open Parties and Claims integration */
    public boolean opacIntegrationEnabled = true;
    /** Use OPAC parties as team provider */
    public boolean opacUseAsTeamProvider = true;
    /** Priority for OPAC as team provider (90 = below FTB Teams) */
    public int opacTeamProviderPriority = 90;
    /** Enable claim-based requirements */
    public boolean opacEnableClaimRequirements = true;
    /** Claim check interval in ticks (20 = 1 second) */
    public int opacClaimCheckIntervalTicks = 20;
    /** Enable OPAC placeholders */
    public boolean opacEnablePlaceholders = true;
    /** Sync quest progress to party on party change */
    public boolean opacSyncOnPartyChange = true;
    /** Poll interval for detecting party changes in ticks (100 = 5 seconds) */
    public int opacSyncIntervalTicks = 100;

    // ═══════════════════ STORAGE BACKEND ═══════════════════
    /** Storage backend type: "json", "sqlite", "mysql" */
    public String storageType = "json";
    
    // SQLite settings
    /** Path to SQLite database file (relative to world folder) */
    public String sqliteDatabasePath = "questory.db";
    
    // MySQL settings
    /** MySQL server host */
    public String mysqlHost = "localhost";
    /** MySQL server port */
    public int mysqlPort = 3306;
    /** MySQL database name */
    public String mysqlDatabase = "questory";
    /** MySQL username */
    public String mysqlUsername = "questory_user";
    /** MySQL password (can use ${ENV_VAR} for environment variables) */
    public String mysqlPassword = "";
    /** MySQL table prefix */
    public String mysqlTablePrefix = "questory_";
    /** MySQL connection pool minimum connections */
    public int mysqlPoolMinConnections = 2;
    /** MySQL connection pool maximum connections */
    public int mysqlPoolMaxConnections = 10;
    /** MySQL connection timeout in milliseconds */
    public int mysqlConnectionTimeoutMs = 30000;
    /** MySQL idle timeout in milliseconds */
    public int mysqlIdleTimeoutMs = 600000; // 10 minutes
    /** MySQL auto-reconnect on failure */
    public boolean mysqlAutoReconnect = true;
    
    // Storage settings
    /** Number of retry attempts for storage operations */
    public int storageRetryAttempts = 3;
    /** Delay in milliseconds between retry attempts */
    public int storageRetryDelayMs = 1000;
    
    private QuestoryConfig() {}
    
    /**
     * Gets or creates the global config instance.
     */
    public static QuestoryConfig getInstance() {
        if (instance == null) {
            instance = new QuestoryConfig();
        }
        return instance;
    }
    
    /**
     * Loads config from file or creates default.
     * Automatically migrates from JSON to HJSON with comments if needed.
     */
    public static void load(Path configPath) {
        // Try HJSON first, fall back to JSON for migration
        Path hjsonFile = configPath.resolve("questory-common.hjson");
        Path jsonFile = configPath.resolve("questory-common.json");
        Path configFile = Files.exists(hjsonFile) ? hjsonFile : 
                          Files.exists(jsonFile) ? jsonFile : hjsonFile;
        
        try {
            if (Files.exists(configFile)) {
                String content = Files.readString(configFile);
                Gson gson = new Gson();
                
                // Parse HJSON (or plain JSON if migrating)
                String jsonString = JsonValue.readHjson(content).toString();
                JsonObject jsonObj = gson.fromJson(jsonString, JsonObject.class);
                
                // ═══════════════════ VERSION CHECK & MIGRATION ═══════════════════
                String currentVersionStr = jsonObj.has("configVersion") 
                    ? jsonObj.get("configVersion").getAsString() 
                    : "1.0.0";
                
                ConfigVersion currentVersion = ConfigVersion.fromString(currentVersionStr);
                ConfigVersion targetVersion = ConfigVersion.CURRENT;
                
                if (currentVersion.isOlderThan(targetVersion)) {
                    System.out.println("[Questory] Config migration needed: " + 
                                     currentVersion + " -> " + targetVersion);
                    
                    // Perform migration
                    String fileName = configFile.getFileName().toString();
                    boolean migrationSuccess = ConfigMigrator.migrate(configPath, fileName, targetVersion);
                    
                    if (!migrationSuccess) {
                        System.err.println("[Questory] Migration failed, attempting to load anyway...");
                    }
                    
                    // Re-read the migrated file
                    content = Files.readString(configFile);
                    jsonString = JsonValue.readHjson(content).toString();
                    jsonObj = gson.fromJson(jsonString, JsonObject.class);
                }
                
                // Now parse into config object
                instance = gson.fromJson(jsonObj.toString(), QuestoryConfig.class);
                
                // Ensure version is set
                if (instance.configVersion == null || instance.configVersion.isEmpty()) {
                    instance.configVersion = ConfigVersion.CURRENT.toString();
                }
                
                System.out.println("[Questory] Config loaded (version " + instance.configVersion + ") from: " + configFile);
                
                // Save as HJSON with comments (migrates from JSON if needed)
                save(configPath);
                
                if (configFile.equals(jsonFile)) {
                    System.out.println("[Questory] Migrated config from JSON to HJSON format");
                }
            } else {
                instance = new QuestoryConfig();
                save(configPath);
                System.out.println("[Questory] Created default config at: " + configFile);
            }
        } catch (Exception e) {
            System.err.println("[Questory] Failed to load config, using defaults: " + e.getMessage());
            e.printStackTrace();
            instance = new QuestoryConfig();
        }
    }
    
    /**
     * Saves config to file as HJSON with helpful comments.
     */
    public static void save(Path configPath) {
        if (instance == null) {
            instance = new QuestoryConfig();
        }
        
        Path configFile = configPath.resolve("questory-common.hjson");
        
        try {
            Files.createDirectories(configPath);
            
            // First, get the JSON
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonObject json = gson.toJsonTree(instance).getAsJsonObject();
            
            // Now build HJSON with comments
            StringBuilder commented = new StringBuilder();
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
            commented.append("// Questory Configuration File\n");
            commented.append("// Version: ").append(instance.configVersion != null ? instance.configVersion : ConfigVersion.CURRENT.toString()).append("\n");
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
            commented.append("// Edit this file to customize quest system behavior\n");
            commented.append("// Changes require /questify reload or server restart to take effect\n");
            commented.append("// Backups are automatically created before migrations in questory-backups/\n");
            commented.append("//\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\n");
            
            commented.append("{\n");
            
            // Version tracking
            commented.append("  // ═══════ VERSION ═══════\n");
            appendField(commented, json, "configVersion", 
                "Config version (managed automatically, do not modify)");
            
            // Notification settings
            commented.append("\n  // ══════════════ NOTIFICATION SETTINGS ══════════════\n");
            commented.append("  // Control how and when players are notified about quest events\n");
            appendField(commented, json, "enableQuestNotifications", "Master toggle for all notifications");
            appendField(commented, json, "enableQuestSounds", "Play sound effects");
            appendField(commented, json, "enableQuestTitles", "Show title/subtitle messages");
            appendField(commented, json, "enableQuestChatMessages", "Send chat messages");
            appendField(commented, json, "notifyOnQuestUnlock", "Notify when quest becomes available");
            appendField(commented, json, "notifyOnQuestReady", "Notify when all requirements met");
            appendField(commented, json, "notifyOnQuestComplete", "Notify on completion");
            
            // Performance
            commented.append("\n  // ══════════════ PROGRESS & PERFORMANCE ══════════════\n");
            commented.append("  // Settings for saving player progress and system limits\n");
            appendField(commented, json, "autoSaveIntervalTicks", "Auto-save interval (6000 = 5 min, 20 = 1 sec)");
            appendField(commented, json, "saveOnEveryProgress", "Save immediately after each update (impacts performance)");
            appendField(commented, json, "trackCompletionTime", "Track quest completion timestamps");
            appendField(commented, json, "maxQuestsPerPlayer", "Maximum quests per player");
            appendField(commented, json, "maxRequirementsPerQuest", "Maximum requirements per quest");
            appendField(commented, json, "maxRewardsPerQuest", "Maximum rewards per quest");
            
            // Quest behavior
            commented.append("\n  // ══════════════ QUEST BEHAVIOR ══════════════\n");
            appendField(commented, json, "allowQuestReset", "Allow players to reset quest progress");
            appendField(commented, json, "allowQuestReload", "Allow /questify reload command");
            appendField(commented, json, "requireOPForAdmin", "Require OP for admin commands");
            appendField(commented, json, "adminPermissionLevel", "Permission level (2 = standard OP, 4 = full)");
            appendField(commented, json, "autoCompleteWhenRequirementsMet", "Auto-complete when all requirements met");
            
            // Display settings
            commented.append("\n  // ══════════════ DISPLAY SETTINGS ══════════════\n");
            appendField(commented, json, "showQuestIDInList", "Show quest IDs (for debugging)");
            appendField(commented, json, "showProgressPercentage", "Show progress percentages");
            appendField(commented, json, "useColoredMessages", "Use colored chat messages");
            
            // Observation & Environment
            commented.append("\n  // ══════════════ OBSERVATION & ENVIRONMENT ══════════════\n");
            commented.append("  // Settings for observation-type requirements (looking at blocks/entities)\n");
            appendField(commented, json, "observationEnabled", "Enable observation requirements");
            appendField(commented, json, "observationScanIntervalTicks", "Scan interval (10 = 0.5 sec)");
            appendField(commented, json, "observationMaxLookDistance", "Max look distance in blocks");
            appendField(commented, json, "environmentOnlyVisibleQuests", "Only check visible quests (performance)");
            appendField(commented, json, "equipmentCheckIntervalTicks", "Equipment check interval (200 = 10 sec)");
            
            // Debug
            commented.append("\n  // ══════════════ DEBUG SETTINGS ══════════════\n");
            appendField(commented, json, "debugMode", "Enable verbose debug logging");
            appendField(commented, json, "logQuestProgress", "Log every progress update (very verbose)");
            appendField(commented, json, "logQuestCompletion", "Log quest completions");

            // Advanced Editor
            commented.append("\n  // ══════════════ ADVANCED EDITOR ══════════════\n");
            commented.append("  // WARNING: Powerful feature - only enable for trusted users\n");
            appendField(commented, json, "enableAdvancedEditor", "Enable in-game quest/theme editor");
            appendField(commented, json, "advancedEditorRequiresOp", "Require OP to use editor");
            appendField(commented, json, "enableEditorAutoSave", "Enable auto-save in editor (uses autoSaveIntervalTicks)");

            // Theme Settings
            commented.append("\n  // ══════════════ THEME SETTINGS ══════════════\n");
            appendField(commented, json, "customThemeName", "Custom theme name (empty = default)");

            // FTB Quests Import
            commented.append("\n  // ══════════════ FTB QUESTS IMPORT ══════════════\n");
            appendField(commented, json, "ftbImportPreserveDependencies", "Preserve quest dependencies");
            appendField(commented, json, "ftbImportConvertUnknownTasks", "Convert unknown task types");
            appendField(commented, json, "ftbImportQuestPrefix", "Prefix for imported quest IDs");

            // Daily Quest System
            commented.append("\n  // ══════════════ DAILY QUEST SYSTEM ══════════════\n");
            commented.append("  // Rotating quests that reset daily from remote source\n");
            appendField(commented, json, "dailyEnable", "Enable daily quests");
            appendField(commented, json, "dailyRemoteUrl", "Primary fetch URL (empty = disabled)");
            appendField(commented, json, "dailyBackupUrls", "Backup URLs if primary fails");
            appendField(commented, json, "dailyFetchOnWorldLoad", "Fetch on world/server start");
            appendField(commented, json, "dailyFetchIntervalMinutes", "Auto-fetch interval (0 = manual only)");
            appendField(commented, json, "dailyCacheTtlMinutes", "Cache lifetime (1440 = 24 hours)");
            appendField(commented, json, "dailyOfflineFallback", "Fallback: use_cache|keep_previous|disable");
            appendField(commented, json, "dailyRolloverHour", "Reset hour in 24h format (0 = midnight)");
            appendField(commented, json, "dailyTimeZone", "Time zone (IANA format, e.g., UTC)");
            appendField(commented, json, "dailyGroupName", "Default group name");
            appendField(commented, json, "dailyTagKey", "Tag for filtering");
            appendField(commented, json, "dailyPrefixQuestIds", "Quest ID prefix");
            appendField(commented, json, "dailyMaxActiveQuests", "Max active quests (0 = all)");
            appendField(commented, json, "dailyCompletionMode", "Completion: ALL|ANY");
            appendField(commented, json, "dailyMinQuestsToComplete", "Min quests to complete (0 = use mode)");
            appendField(commented, json, "dailyStoreHistory", "Store historical data");
            appendField(commented, json, "dailyHttpTimeoutMs", "HTTP timeout (ms)");
            appendField(commented, json, "dailyRetryCount", "Number of retry attempts");
            appendField(commented, json, "dailyDataDirNameOverride", "Custom data subfolder (empty = default)");

            // Scripting & Integrations
            commented.append("\n  // ══════════════ SCRIPTING & INTEGRATION ══════════════\n");
            commented.append("  // Connect quest events to webhooks and commands\n");
            appendField(commented, json, "scriptIntegrationEnabled", "Enable integrations");
            appendField(commented, json, "scriptAllowExternalHttp", "Allow HTTP requests (security risk)");
            appendField(commented, json, "scriptWebhookUrl", "Webhook URL (empty = disabled)");
            appendField(commented, json, "scriptHttpTimeoutMs", "HTTP timeout (ms)");
            commented.append("  // Command templates - Placeholders: {player}, {uuid}, {quest_id}, {quest_title}, {group}, {timestamp}\n");
            appendField(commented, json, "scriptCommandOnUnlock", "Command on unlock");
            appendField(commented, json, "scriptCommandOnStarted", "Command on start");
            appendField(commented, json, "scriptCommandOnProgress", "Command on progress");
            appendField(commented, json, "scriptCommandOnComplete", "Command on complete");
            appendField(commented, json, "scriptCommandOnRewardClaimed", "Command on reward claim");
            commented.append("  // Event toggles\n");
            appendField(commented, json, "scriptEmitOnUnlock", "Emit unlock events");
            appendField(commented, json, "scriptEmitOnStarted", "Emit start events");
            appendField(commented, json, "scriptEmitOnProgress", "Emit progress events (can be frequent)");
            appendField(commented, json, "scriptEmitOnCompleted", "Emit completion events");
            appendField(commented, json, "scriptEmitOnRewardClaimed", "Emit reward claim events");

            // Team System
            commented.append("\n  // ══════════════ TEAM SYSTEM ══════════════\n");
            commented.append("  // Shared quest progress and team rewards\n");
            appendField(commented, json, "teamSystemEnabled", "Enable team quests");
            appendField(commented, json, "teamUseExternalProvider", "Use external team mods");
            appendField(commented, json, "teamPreferredProvider", "Preferred provider (e.g., ftbteams, opac)");
            appendField(commented, json, "teamFallbackToBuiltIn", "Use built-in if external unavailable");
            appendField(commented, json, "teamDefaultProgressMode", "Progress: SHARED|INDIVIDUAL|COMBINED|PARALLEL");
            appendField(commented, json, "teamDefaultRewardMode", "Rewards: SHARED|COMPLETER_ONLY|DISTRIBUTED|ALL_MEMBERS");
            appendField(commented, json, "teamMaxSize", "Max team size (built-in)");
            appendField(commented, json, "teamAllowCreation", "Allow team creation");
            appendField(commented, json, "teamRequireAllOnlineDefault", "Require all online for completion");
            appendField(commented, json, "teamSyncProgressDelay", "Sync delay (20 = 1 sec)");

            // OPAC Integration
            commented.append("\n  // ══════════════ OPAC INTEGRATION ══════════════\n");
            commented.append("  // Integration with Open Parties and Claims mod (optional)\n");
            appendField(commented, json, "opacIntegrationEnabled", "Enable OPAC integration");
            appendField(commented, json, "opacUseAsTeamProvider", "Use OPAC parties as teams");
            appendField(commented, json, "opacTeamProviderPriority", "Team provider priority (90 = below FTB Teams)");
            appendField(commented, json, "opacEnableClaimRequirements", "Enable claim-based requirements");
            appendField(commented, json, "opacClaimCheckIntervalTicks", "Claim check interval (20 = 1 sec)");
            appendField(commented, json, "opacEnablePlaceholders", "Enable OPAC placeholders");
            appendField(commented, json, "opacSyncOnPartyChange", "Sync on party changes");
            appendField(commented, json, "opacSyncIntervalTicks", "Party change poll interval (100 = 5 sec)");

            // Storage Backend
            commented.append("\n  // ══════════════ STORAGE BACKEND ══════════════\n");
            commented.append("  // json = simple file-based | sqlite = local DB | mysql = remote DB\n");
            appendField(commented, json, "storageType", "Storage type (json|sqlite|mysql)");
            
            commented.append("\n  // SQLite Settings (when storageType = sqlite)\n");
            appendField(commented, json, "sqliteDatabasePath", "Database file path (relative to world)");
            
            commented.append("\n  // MySQL Settings (when storageType = mysql)\n");
            appendField(commented, json, "mysqlHost", "Server hostname/IP");
            appendField(commented, json, "mysqlPort", "Server port (default: 3306)");
            appendField(commented, json, "mysqlDatabase", "Database name");
            appendField(commented, json, "mysqlUsername", "Username");
            appendField(commented, json, "mysqlPassword", "Password (can use ${ENV_VAR})");
            appendField(commented, json, "mysqlTablePrefix", "Table prefix");
            commented.append("  // MySQL Connection Pool\n");
            appendField(commented, json, "mysqlPoolMinConnections", "Min connections");
            appendField(commented, json, "mysqlPoolMaxConnections", "Max connections");
            appendField(commented, json, "mysqlConnectionTimeoutMs", "Connection timeout (ms)");
            appendField(commented, json, "mysqlIdleTimeoutMs", "Idle timeout (ms)");
            appendField(commented, json, "mysqlAutoReconnect", "Auto-reconnect on failure");
            
            commented.append("\n  // Storage Retry Settings\n");
            appendField(commented, json, "storageRetryAttempts", "Retry attempts before failure");
            appendFieldLast(commented, json, "storageRetryDelayMs", "Delay between retries (ms)");
            
            commented.append("\n}\n");
            
            Files.writeString(configFile, commented.toString());
            System.out.println("[Questory] Config saved to: " + configFile);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to save config: " + e.getMessage());
        }
    }
    
    private static void appendField(StringBuilder sb, JsonObject json, String key, String description) {
        if (json.has(key)) {
            sb.append("  \"").append(key).append("\": ");
            sb.append(json.get(key).toString());
            sb.append(",  // ").append(description).append("\n");
        }
    }
    
    private static void appendFieldLast(StringBuilder sb, JsonObject json, String key, String description) {
        if (json.has(key)) {
            sb.append("  \"").append(key).append("\": ");
            sb.append(json.get(key).toString());
            sb.append("  // ").append(description).append("\n");
        }
    }
    
    /**
     * Reloads config from disk.
     */
    public static void reload(Path configPath) {
        load(configPath);
    }
    
    /**
     * Convenience method: should notifications be sent?
     */
    public boolean shouldNotify(String type) {
        if (!enableQuestNotifications) return false;
        return switch (type.toLowerCase()) {
            case "unlock" -> notifyOnQuestUnlock;
            case "ready" -> notifyOnQuestReady;
            case "complete" -> notifyOnQuestComplete;
            default -> true;
        };
    }
    
    /**
     * Convenience method: should sounds play?
     */
    public boolean shouldPlaySound() {
        return enableQuestNotifications && enableQuestSounds;
    }
    
    /**
     * Convenience method: should title messages show?
     */
    public boolean shouldShowTitle() {
        return enableQuestNotifications && enableQuestTitles;
    }
    
    /**
     * Convenience method: should chat messages show?
     */
    public boolean shouldShowChatMessage() {
        return enableQuestNotifications && enableQuestChatMessages;
    }
    
    /**
     * Debug mode check.
     */
    public boolean isDebugMode() {
        return debugMode;
    }
    
    /**
     * Sets debug mode.
     */
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }
}
