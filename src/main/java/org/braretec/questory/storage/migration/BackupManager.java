package org.braretec.questory.storage.migration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Handles backup creation for Questory data.
 */
public class BackupManager {
    private final Path backupDir;
    /** Where player progress is kept (the world's data folder), apart from the teams in the data path. */
    private final Path progressDataDir;
    /**
     * The pattern has no colons or spaces, so the timestamp is valid in file names on Windows too.
     * It has one-second resolution, so two backups of the same storage type in the same second get
     * the same name, and the later one overwrites the earlier.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public BackupManager(Path dataPath, Path progressDataPath) {
        // Every backup lives in this one subfolder of the data path. Cleanup treats every .zip
        // file in it as a backup.
        this.backupDir = dataPath.resolve("questory_backups");
        this.progressDataDir = progressDataPath;
    }

    /**
     * Creates a backup of all Questory data.
     *
     * @param storageType The name of the storage backend, used in the backup file name
     * @return Path to the created backup file, or null if backup failed
     */
    public Path createBackup(String storageType) {
        try {
            // Create backup directory
            Files.createDirectories(backupDir);

            // Generate backup filename
            String timestamp = DATE_FORMAT.format(new Date());
            String filename = String.format("questory_%s_backup_%s.zip", storageType, timestamp);
            Path backupFile = backupDir.resolve(filename);

            System.out.println("[Questory] Creating backup: " + filename);

            // The data folder that contains the backup directory
            Path questDataDir = backupDir.getParent();

            // Sources are read from the parent of backupDir, which is the dataPath given to the
            // constructor, and player progress from progressDataDir. Each source is optional and is
            // skipped when absent.
            try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(backupFile))) {
                // Backup JSON player progress
                Path playerProgressDir = progressDataDir.resolve("questory_progress");
                if (Files.exists(playerProgressDir)) {
                    backupDirectory(playerProgressDir, "questory_progress", zos);
                }

                // Backup teams
                Path teamsDir = questDataDir.resolve("teams");
                if (Files.exists(teamsDir)) {
                    backupDirectory(teamsDir, "teams", zos);
                }

                // Backup SQLite database (if present)
                Path sqliteDb = questDataDir.resolve("questory.db");
                if (Files.exists(sqliteDb)) {
                    addFileToZip(sqliteDb, "questory.db", zos);
                }

                // Also check for WAL and SHM files (SQLite Write-Ahead Logging)
                Path sqliteWal = questDataDir.resolve("questory.db-wal");
                // In WAL mode, committed changes can stay in the -wal file until a checkpoint, so
                // the .db file alone may lack recent writes. The -wal and -shm files are copied
                // alongside it.
                if (Files.exists(sqliteWal)) {
                    addFileToZip(sqliteWal, "questory.db-wal", zos);
                }

                Path sqliteShm = questDataDir.resolve("questory.db-shm");
                if (Files.exists(sqliteShm)) {
                    addFileToZip(sqliteShm, "questory.db-shm", zos);
                }

                // The SQLite database of player progress, in the world's data folder
                for (String name : new String[] {"questory.db", "questory.db-wal", "questory.db-shm"}) {
                    Path progressDb = progressDataDir.resolve(name);
                    if (Files.exists(progressDb)) {
                        addFileToZip(progressDb, "world/" + name, zos);
                    }
                }
            }

            System.out.println("[Questory] Backup created successfully: " + backupFile);
            // This is reached only after try-with-resources has closed the stream, which writes
            // the zip's central directory.
            return backupFile;

        } catch (IOException e) {
            System.err.println("[Questory] Failed to create backup: " + e.getMessage());
            e.printStackTrace();
            // Callers get null instead of an exception on any I/O failure.
            return null;
        }
    }

    /**
     * Backs up a directory and all its contents to a ZIP file.
     */
    private void backupDirectory(Path sourceDir, String zipPrefix, ZipOutputStream zos) throws IOException {
        // Entry names are taken relative to the parent of sourceDir, so they start with the
        // directory's own name. For example, data/teams/x/t.json becomes teams/x/t.json.
        Files.walk(sourceDir)
            .filter(Files::isRegularFile)
            .forEach(file -> {
                try {
                    // Use sourceDir.getParent() as base to include directory name in path
                    Path parent = sourceDir.getParent();
                    String entryName = parent.relativize(file).toString();
                    addFileToZip(file, entryName, zos);
                } catch (IOException e) {
                    // A file that fails to copy is logged and left out, and the walk continues
                    // with the next file.
                    System.err.println("[Questory] Failed to backup file " + file + ": " + e.getMessage());
                }
            });
    }

    /**
     * Adds a single file to the ZIP archive.
     */
    private void addFileToZip(Path file, String zipPath, ZipOutputStream zos) throws IOException {
        // ZIP entry names use '/' as the separator, while relativize yields backslashes on
        // Windows.
        ZipEntry entry = new ZipEntry(zipPath.replace("\\", "/"));
        zos.putNextEntry(entry);
        Files.copy(file, zos);
        zos.closeEntry();
    }

    /**
     * Cleans up old backups, keeping only the most recent N backups.
     *
     * @param maxBackups Maximum number of backups to keep
     */
    public void cleanupOldBackups(int maxBackups) {
        // Sorted newest first, the first maxBackups files are kept and the rest are deleted. With
        // 7 zips and maxBackups 5, the two oldest go, and 0 deletes all of them. A negative value
        // makes skip throw IllegalArgumentException, which is not caught here.
        try {
            if (!Files.exists(backupDir)) return;

            // Get all backup files sorted by modification time (newest first)
            Files.list(backupDir)
                .filter(p -> p.toString().endsWith(".zip"))
                .sorted((a, b) -> {
                    try {
                        return Files.getLastModifiedTime(b).compareTo(Files.getLastModifiedTime(a));
                    } catch (IOException e) {
                        // A file whose time cannot be read compares equal to the others, so
                        // whether it is kept depends on listing order.
                        return 0;
                    }
                })
                .skip(maxBackups)
                .forEach(backup -> {
                    try {
                        // A failed delete is logged, and the remaining deletions continue.
                        Files.delete(backup);
                        System.out.println("[Questory] Deleted old backup: " + backup.getFileName());
                    } catch (IOException e) {
                        System.err.println("[Questory] Failed to delete old backup: " + e.getMessage());
                    }
                });

        } catch (IOException e) {
            System.err.println("[Questory] Failed to cleanup old backups: " + e.getMessage());
        }
    }

    public Path getBackupDirectory() {
        return backupDir;
    }
}
