package org.braretec.questory.config;

import java.nio.file.Path;
import java.util.List;

/**
 * Central manager for all configuration operations.
 * Handles loading, saving, migrating, and backing up configs.
 */
public class ConfigManager {
    private final Path configPath;
    private final ConfigBackupManager backupManager;
    private static final String CONFIG_FILE_NAME = "questory-common.hjson";

    public ConfigManager(Path configPath) {
        this.configPath = configPath;
        // Backups are stored relative to the config directory, not relative to the config file.
        this.backupManager = new ConfigBackupManager(configPath);
    }

    /**
     * Loads the config file.
     */
    public void loadConfig() {
        QuestoryConfig.load(configPath);
    }

    /**
     * Saves the current config to disk.
     */
    public void saveConfig() {
        QuestoryConfig.save(configPath);
    }

    /**
     * Reloads the config from disk.
     */
    public void reloadConfig() {
        QuestoryConfig.reload(configPath);
    }

    /**
     * Creates a backup of the current config file.
     *
     * @param reason Reason for backup (e.g., "pre-migration", "manual")
     * @return Path to the created backup, or null if backup failed
     */
    public Path createBackup(String reason) {
        // The config file name is fixed, so backups and restores always target
        // questory-common.hjson inside configPath.
        Path configFile = configPath.resolve(CONFIG_FILE_NAME);
        return backupManager.createBackup(configFile, reason);
    }

    /**
     * Lists all available config backups.
     */
    public List<ConfigBackupManager.BackupInfo> listBackups() {
        return backupManager.listBackups();
    }

    /**
     * Restores the config from a backup file.
     *
     * @param backupPath Path to the backup file
     * @return true if restoration was successful
     */
    public boolean restoreBackup(Path backupPath) {
        Path configFile = configPath.resolve(CONFIG_FILE_NAME);
        boolean success = backupManager.restoreBackup(backupPath, configFile);

        if (success) {
            // Reload the config after restoration
            reloadConfig();
        }

        return success;
    }

    /**
     * Forces a migration to a specific version.
     *
     * @param targetVersion The version to migrate to
     * @return true if migration was successful
     */
    public boolean forceMigration(ConfigVersion targetVersion) {
        // The migration goes through ConfigMigrator directly, and no backup is taken here first.
        return ConfigMigrator.migrate(configPath, CONFIG_FILE_NAME, targetVersion);
    }

    /**
     * Gets the current config instance.
     */
    public QuestoryConfig getConfig() {
        return QuestoryConfig.getInstance();
    }

    /**
     * Gets the current config version.
     */
    public ConfigVersion getCurrentVersion() {
        QuestoryConfig config = QuestoryConfig.getInstance();
        // The version is taken from the config loaded in memory, so edits on disk show up only
        // after a reload.
        return ConfigVersion.fromString(config.configVersion);
    }

    /**
     * Checks if the config is up to date with the current version.
     */
    public boolean isConfigUpToDate() {
        ConfigVersion current = getCurrentVersion();
        return current.equals(ConfigVersion.CURRENT);
    }

    /**
     * Gets information about the config status.
     */
    public ConfigStatus getStatus() {
        ConfigVersion current = getCurrentVersion();
        boolean upToDate = current.equals(ConfigVersion.CURRENT);
        // Listing also parses every file, so the count excludes backups whose names cannot be
        // parsed.
        int backupCount = listBackups().size();

        return new ConfigStatus(
            current,
            ConfigVersion.CURRENT,
            upToDate,
            backupCount
        );
    }

    /**
     * Container for config status information.
     */
    public static class ConfigStatus {
        private final ConfigVersion currentVersion;
        private final ConfigVersion targetVersion;
        private final boolean upToDate;
        private final int backupCount;

        public ConfigStatus(ConfigVersion currentVersion, ConfigVersion targetVersion,
                           boolean upToDate, int backupCount) {
            this.currentVersion = currentVersion;
            this.targetVersion = targetVersion;
            this.upToDate = upToDate;
            this.backupCount = backupCount;
        }

        public ConfigVersion getCurrentVersion() {
            return currentVersion;
        }

        public ConfigVersion getTargetVersion() {
            return targetVersion;
        }

        public boolean isUpToDate() {
            return upToDate;
        }

        public int getBackupCount() {
            return backupCount;
        }

        @Override
        public String toString() {
            return "Config Status:\n" +
                   "  Current Version: " + currentVersion + "\n" +
                   "  Target Version: " + targetVersion + "\n" +
                   "  Up to Date: " + (upToDate ? "Yes" : "No") + "\n" +
                   "  Backups Available: " + backupCount;
        }
    }
}
