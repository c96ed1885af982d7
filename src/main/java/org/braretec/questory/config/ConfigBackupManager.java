package org.braretec.questory.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Manages config file backups.
 * Creates timestamped backups in a dedicated backups directory.
 */
public class ConfigBackupManager {
    private static final String BACKUP_DIR_NAME = "questory-backups";
    private static final String BACKUP_EXTENSION = ".backup";
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
        DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    private static final int MAX_BACKUPS = 10; // Maximum number of backups to keep

    private final Path backupDir;

    public ConfigBackupManager(Path configPath) {
        // Backups go in a subdirectory of the config directory, for example
        // <config>/questory-backups.
        this.backupDir = configPath.resolve(BACKUP_DIR_NAME);

        // Failing to create the directory is only logged. Later copies into the directory will
        // then throw and be reported as a failed backup.
        try {
            Files.createDirectories(backupDir);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to create backup directory: " + e.getMessage());
        }
    }

    /**
     * Creates a backup of the current config file.
     *
     * @param configFile The config file to backup
     * @param reason Reason for backup (e.g., "pre-migration", "manual")
     * @return Path to the created backup file, or null if backup failed
     */
    public Path createBackup(Path configFile, String reason) {
        if (!Files.exists(configFile)) {
            System.out.println("[Questory] No config file to backup at: " + configFile);
            return null;
        }

        try {
            // Create backup filename with timestamp
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            String fileName = configFile.getFileName().toString();
            // Example name: questory-common.hjson.20240101_120000.manual.backup. Backups taken
            // within the same second for the same reason overwrite each other because
            // REPLACE_EXISTING is used.
            String backupFileName = fileName + "." + timestamp;

            if (reason != null && !reason.isEmpty()) {
                // Sanitizing keeps the reason free of dots, because parseBackupInfo splits on '.'
                // and expects at most one segment after the timestamp.
                backupFileName += "." + sanitizeReason(reason);
            }

            backupFileName += BACKUP_EXTENSION;

            Path backupFile = backupDir.resolve(backupFileName);

            // Copy config to backup
            Files.copy(configFile, backupFile, StandardCopyOption.REPLACE_EXISTING);

            System.out.println("[Questory] Created config backup: " + backupFileName);

            // Clean up old backups if we have too many
            cleanupOldBackups();

            return backupFile;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to create config backup: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates a backup with default reason "manual".
     */
    public Path createBackup(Path configFile) {
        return createBackup(configFile, "manual");
    }

    /**
     * Restores a config file from a backup.
     *
     * @param backupFile The backup file to restore from
     * @param configFile The config file to restore to
     * @return true if restoration was successful
     */
    public boolean restoreBackup(Path backupFile, Path configFile) {
        if (!Files.exists(backupFile)) {
            System.err.println("[Questory] Backup file not found: " + backupFile);
            return false;
        }

        try {
            byte[] backupData = Files.readAllBytes(backupFile);

            // Create a backup of current config before restoring (safety measure)
            if (Files.exists(configFile)) {
                // The current config is backed up first so a restore can be undone. This may also
                // prune the oldest backup, even the one being restored if it is old enough, so its
                // content is read beforehand.
                createBackup(configFile, "pre-restore");
            }

            // Restore from backup
            Files.write(configFile, backupData);

            System.out.println("[Questory] Restored config from backup: " + backupFile.getFileName());
            return true;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to restore config backup: " + e.getMessage());
            return false;
        }
    }

    /**
     * Lists all available backup files.
     */
    public List<BackupInfo> listBackups() {
        List<BackupInfo> backups = new ArrayList<>();

        try (Stream<Path> files = Files.list(backupDir)) {
            // Only names ending in ".backup" are considered. Files whose names cannot be parsed
            // return null and are skipped, so they are never pruned.
            files.filter(path -> path.toString().endsWith(BACKUP_EXTENSION))
                 .forEach(path -> {
                     BackupInfo info = parseBackupInfo(path);
                     if (info != null) {
                         backups.add(info);
                     }
                 });
        } catch (IOException e) {
            System.err.println("[Questory] Failed to list backups: " + e.getMessage());
        }

        // Sort by timestamp, newest first
        backups.sort(Comparator.comparing(BackupInfo::getTimestamp).reversed());

        return backups;
    }

    /**
     * Cleans up old backups, keeping only the most recent MAX_BACKUPS files.
     */
    private void cleanupOldBackups() {
        List<BackupInfo> backups = listBackups();

        if (backups.size() > MAX_BACKUPS) {
            // Delete oldest backups
            for (int i = MAX_BACKUPS; i < backups.size(); i++) {
                try {
                    Files.deleteIfExists(backups.get(i).getPath());
                    System.out.println("[Questory] Deleted old backup: " +
                        backups.get(i).getPath().getFileName());
                } catch (IOException e) {
                    System.err.println("[Questory] Failed to delete old backup: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Parses backup file info from filename.
     */
    private BackupInfo parseBackupInfo(Path backupFile) {
        String fileName = backupFile.getFileName().toString();

        try {
            // Format: questory-common.hjson.YYYYMMDD_HHMMSS.reason.backup
            // or: questory-common.hjson.YYYYMMDD_HHMMSS.backup
            fileName = fileName.substring(0, fileName.length() - BACKUP_EXTENSION.length());

            String[] parts = fileName.split("\\.");
            if (parts.length < 3) {
                return null;
            }

            String timestamp;
            String reason;
            // If the last segment is a timestamp, the file has no reason segment. Otherwise the
            // segment before it must be the timestamp, or parsing throws and the file is skipped.
            if (parts[parts.length - 1].matches("\\d{8}_\\d{6}")) {
                // No reason segment
                timestamp = parts[parts.length - 1];
                reason = "unknown";
            } else {
                timestamp = parts[parts.length - 2];
                reason = parts[parts.length - 1];
            }

            // The underscore is swapped for 'T' so the pattern can parse it. For example
            // 20240101_120000 becomes 2024-01-01T12:00.
            LocalDateTime dateTime = LocalDateTime.parse(timestamp.replace("_", "T"),
                DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));

            return new BackupInfo(backupFile, dateTime, reason);

        } catch (Exception e) {
            System.err.println("[Questory] Failed to parse backup info for: " + fileName);
            return null;
        }
    }

    /**
     * Sanitize reason string for use in filename.
     */
    private String sanitizeReason(String reason) {
        // Lowercasing and replacing characters can make different reasons map to the same segment,
        // for example "Pre Restore" and "pre_restore".
        return reason.replaceAll("[^a-zA-Z0-9_-]", "_").toLowerCase();
    }

    /**
     * Container for backup file information.
     */
    public static class BackupInfo {
        private final Path path;
        private final LocalDateTime timestamp;
        private final String reason;

        public BackupInfo(Path path, LocalDateTime timestamp, String reason) {
            this.path = path;
            this.timestamp = timestamp;
            this.reason = reason;
        }

        public Path getPath() {
            return path;
        }

        public LocalDateTime getTimestamp() {
            return timestamp;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return timestamp.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) +
                   " - " + reason + " (" + path.getFileName() + ")";
        }
    }
}
