/*
 * Implements the op-only "questify storage" commands: info, migrate, export, import, backup and
 * verify. The handlers other than info read the shared QuestoryConfig singleton and two paths:
 * team data under Questory.getDataPath(), and player progress from QuestManager. Migrate, export,
 * import and verify build fresh player-progress and team backends through StorageBackendFactory,
 * use them and then disconnect them. Migration writes a backup through BackupManager first, copies
 * progress and then teams via StorageMigrator, with MigrationProgressReporter relaying counts to
 * the sender, and briefly swaps config.storageType so the factory builds the target backends.
 */
package org.braretec.questory.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.storage.StorageBackendFactory;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;
import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.storage.migration.BackupManager;
import org.braretec.questory.storage.migration.DataExporter;
import org.braretec.questory.storage.migration.StorageMigrator;

/**
 * Server-side commands for storage backend management.
 * Includes migration, export, import, and info commands.
 */
public class StorageCommands {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires check sits on the storage literal, so it gates every storage subcommand
        // below it. The questify literal is shared with TelemetryCommand and merged by Brigadier.
        dispatcher.register(class_2170.method_9247("questify")
                .then(class_2170.method_9247("storage")
                        .requires(source -> source.method_9259(2)) // Requires OP level 2
                        .then(class_2170.method_9247("info")
                                .executes(StorageCommands::showStorageInfo))
                        .then(class_2170.method_9247("migrate")
                                .then(class_2170.method_9244("targetBackend", StringArgumentType.string())
                                        .suggests((context, builder) -> {
                                            // These suggestions only help tab completion:
                                            // StringArgumentType.string() still accepts any word
                                            // or quoted string, which is why migrateStorage checks
                                            // the name again.
                                            builder.suggest("json");
                                            builder.suggest("sqlite");
                                            builder.suggest("mysql");
                                            return builder.buildFuture();
                                        })
                                        .executes(StorageCommands::migrateStorage)))
                        .then(class_2170.method_9247("export")
                                .then(class_2170.method_9244("targetPath", StringArgumentType.greedyString())
                                        .executes(StorageCommands::exportData)))
                        .then(class_2170.method_9247("import")
                                .then(class_2170.method_9244("sourcePath", StringArgumentType.greedyString())
                                        .executes(StorageCommands::importData)))
                        .then(class_2170.method_9247("backup")
                                .executes(StorageCommands::createBackup))
                        .then(class_2170.method_9247("verify")
                                .executes(StorageCommands::verifyConnections))));
    }

    /**
     * Shows current storage backend information
     */
    private static int showStorageInfo(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        QuestoryConfig config = QuestoryConfig.getInstance();

        source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                .method_27692(class_124.field_1065), false);

        source.method_9226(() -> class_2561.method_43470("Storage Backend Information")
                .method_27695(class_124.field_1065, class_124.field_1067), false);

        source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                .method_27692(class_124.field_1065), false);

        source.method_9226(() -> class_2561.method_43470("Current Backend: " + config.storageType.toUpperCase())
                .method_27692(class_124.field_1054), false);

        // The type is matched in lower case, so "SQLite" in the config still shows the SQLite
        // details. A type outside these three cases prints only the Current Backend line, and the
        // command still returns 1.
        switch (config.storageType.toLowerCase()) {
            case "sqlite":
                source.method_9226(() -> class_2561.method_43470("Database Path: " + config.sqliteDatabasePath)
                        .method_27692(class_124.field_1068), false);
                break;
            case "mysql":
                source.method_9226(() -> class_2561.method_43470("Host: " + config.mysqlHost + ":" + config.mysqlPort)
                        .method_27692(class_124.field_1068), false);
                source.method_9226(() -> class_2561.method_43470("Database: " + config.mysqlDatabase)
                        .method_27692(class_124.field_1068), false);
                source.method_9226(() -> class_2561
                        .method_43470("Pool Size: " + config.mysqlPoolMinConnections + "-" +
                                config.mysqlPoolMaxConnections)
                        .method_27692(class_124.field_1068), false);
                break;
            case "json":
                source.method_9226(() -> class_2561.method_43470("Storage: File-based JSON")
                        .method_27692(class_124.field_1068), false);
                break;
        }

        return 1;
    }

    /**
     * Migrates data from one backend to another
     */
    private static int migrateStorage(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // Lower-casing before the checks lets "MySQL" or "SQLITE" pass, and it makes the
        // same-backend comparison below case-insensitive.
        String targetBackend = StringArgumentType.getString(context, "targetBackend").toLowerCase();

        // Validate target backend
        if (!targetBackend.equals("json") && !targetBackend.equals("sqlite") && !targetBackend.equals("mysql")) {
            source.method_9213(class_2561.method_43470("Invalid backend: " + targetBackend +
                    ". Must be 'json', 'sqlite', or 'mysql'"));
            return 0;
        }

        QuestoryConfig config = QuestoryConfig.getInstance();
        String currentBackend = config.storageType.toLowerCase();

        // The current type is lower-cased too, so a migration onto the backend already in use is
        // refused before any backup is made.
        if (currentBackend.equals(targetBackend)) {
            source.method_9213(class_2561.method_43470("Already using " + targetBackend + " backend!"));
            return 0;
        }

        // This is sent before the backup, so the sender sees that the migration started even if
        // the backup then fails.
        source.method_9226(() -> class_2561.method_43470("Starting migration from " + currentBackend +
                " to " + targetBackend + "...")
                .method_27692(class_124.field_1054), true);

        try {
            Path dataPath = Questory.getDataPath();
            // Player progress is where the running server keeps it (the world's data folder); teams
            // stay in the data path.
            Path progressPath = QuestManager.getInstance().getProgressDataPath();

            // Create backup first
            source.method_9226(() -> class_2561.method_43470("Creating backup before migration...")
                    .method_27692(class_124.field_1054), false);

            // BackupManager gets both paths because player progress and teams live in separate
            // folders.
            BackupManager backupManager = new BackupManager(dataPath, progressPath);
            // The backup is taken before any backend is created. A null path means no backup
            // exists, and the migration stops before either store is opened.
            Path backupFile = backupManager.createBackup(currentBackend);

            if (backupFile == null) {
                source.method_9213(class_2561.method_43470("Failed to create backup! Migration aborted."));
                return 0;
            }

            source.method_9226(() -> class_2561.method_43470("Backup created: " + backupFile.getFileName())
                    .method_27692(class_124.field_1060), false);

            // Create source backends
            IPlayerProgressBackend sourceProgress = StorageBackendFactory
                    .createPlayerProgressBackend(config, progressPath);
            // Both source backends are built while config.storageType still holds the current
            // type, so they read the data being migrated from.
            ITeamStorageBackend sourceTeams = StorageBackendFactory.createTeamStorageBackend(config, dataPath);

            // Create target backends
            String originalStorageType = config.storageType;
            // The factory chooses a backend from config.storageType, so the shared config is
            // switched only around building the two targets. The finally block below restores the
            // original value on every exit path, including the early returns and thrown
            // exceptions.
            config.storageType = targetBackend; // Temporarily set target

            // These stay null until built, so the finally block can tell which targets were
            // actually created if a constructor throws.
            IPlayerProgressBackend targetProgress = null;
            ITeamStorageBackend targetTeams = null;

            try {
                targetProgress = StorageBackendFactory
                        .createPlayerProgressBackend(config, progressPath);
                targetTeams = StorageBackendFactory.createTeamStorageBackend(config, dataPath);

                // Migrate player progress
                source.method_9226(() -> class_2561.method_43470("Migrating player progress...")
                        .method_27692(class_124.field_1054), false);
                // Player progress is migrated before teams. A progress failure returns before the
                // team migration starts, and the backup path is reported so the operator can
                // restore from it.
                boolean progressSuccess = StorageMigrator
                        .migratePlayerProgress(sourceProgress, targetProgress,
                                new MigrationProgressReporter(source, "players"));

                if (!progressSuccess) {
                    source.method_9213(class_2561
                            .method_43470("Player progress migration failed! Check console for details."));
                    source.method_9226(() -> class_2561.method_43470("Backup available at: " + backupFile)
                            .method_27692(class_124.field_1054), false);
                    // The backends are still disconnected in the finally block below.
                    return 0;
                }

                // Migrate teams
                source.method_9226(() -> class_2561.method_43470("Migrating teams...")
                        .method_27692(class_124.field_1054), false);
                // This is reached only after player progress succeeded. If teams then fail,
                // nothing here undoes the progress already written to the target.
                boolean teamsSuccess = StorageMigrator.migrateTeams(sourceTeams, targetTeams,
                        new MigrationProgressReporter(source, "teams"));

                if (!teamsSuccess) {
                    source.method_9213(class_2561.method_43470("Team migration failed! Check console for details."));
                    source.method_9226(() -> class_2561.method_43470("Backup available at: " + backupFile)
                            .method_27692(class_124.field_1054), false);
                    return 0;
                }

                source.method_9226(() -> class_2561.method_43470("════════════════════════════════════════")
                        .method_27692(class_124.field_1060), false);
                source.method_9226(() -> class_2561.method_43470("Migration completed successfully!")
                        .method_27695(class_124.field_1060, class_124.field_1067), true);
                source.method_9226(() -> class_2561.method_43470("════════════════════════════════════════")
                        .method_27692(class_124.field_1060), false);
                // Only the data is copied. The in-memory storageType is restored in finally, so
                // switching to the new backend is left to the config file and a restart, as this
                // message tells the operator.
                source.method_9226(() -> class_2561.method_43470(
                        "IMPORTANT: Update your config file to set storageType to '" + targetBackend
                                + "' and restart the server!"),
                        false);
                source.method_9226(() -> class_2561.method_43470("Backup available at: " + backupFile)
                        .method_27692(class_124.field_1080), false);

                return 1;

            } finally {
                // This runs after each return inside the try and after any exception, before the
                // outer catch sees it. The source backends were created before this try, so only
                // the targets need null checks.
                config.storageType = originalStorageType; // Restore
                // Disconnect backends
                sourceProgress.disconnect();
                sourceTeams.disconnect();
                if (targetProgress != null) {
                    targetProgress.disconnect();
                }
                if (targetTeams != null) {
                    targetTeams.disconnect();
                }
            }

        } catch (Exception e) {
            // Exceptions from the backup, backend creation, migration or disconnect all end up
            // here. The finally block has already run by then, so the config is back on its
            // original type.
            source.method_9213(class_2561.method_43470("Migration error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Exports current data to a directory
     */
    private static int exportData(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // greedyString takes the rest of the command line, so the path may contain spaces and
        // needs no quotes.
        String targetPath = StringArgumentType.getString(context, "targetPath");

        source.method_9226(() -> class_2561.method_43470("Exporting data to: " + targetPath)
                .method_27692(class_124.field_1054), true);

        try {
            Path dataPath = Questory.getDataPath();
            Path progressPath = QuestManager.getInstance().getProgressDataPath();
            // Paths.get resolves a relative path against the server process's working directory,
            // not against the data folder.
            Path exportDir = Paths.get(targetPath);

            QuestoryConfig config = QuestoryConfig.getInstance();
            // The export reads through the backends chosen by the current config, so it reflects
            // whichever store is active.
            IPlayerProgressBackend progressBackend = StorageBackendFactory.createPlayerProgressBackend(config,
                    progressPath);
            ITeamStorageBackend teamBackend = StorageBackendFactory.createTeamStorageBackend(config, dataPath);

            // Both exports run even if the first one fails, and success is reported only when both
            // return true.
            boolean progressExported = DataExporter.exportPlayerProgress(progressBackend, exportDir);
            boolean teamsExported = DataExporter.exportTeams(teamBackend, exportDir);

            // The backends are closed before the results are checked, so they are disconnected for
            // both the success and the failure reply.
            progressBackend.disconnect();
            teamBackend.disconnect();

            if (progressExported && teamsExported) {
                source.method_9226(() -> class_2561.method_43470("Data exported successfully to: " + exportDir)
                        .method_27692(class_124.field_1060), true);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470("Export failed! Check console for details."));
                return 0;
            }

        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Export error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Imports data from a directory
     */
    private static int importData(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        String sourcePath = StringArgumentType.getString(context, "sourcePath");

        source.method_9226(() -> class_2561.method_43470("Importing data from: " + sourcePath)
                .method_27692(class_124.field_1054), true);

        try {
            Path dataPath = Questory.getDataPath();
            Path progressPath = QuestManager.getInstance().getProgressDataPath();
            Path importDir = Paths.get(sourcePath);

            QuestoryConfig config = QuestoryConfig.getInstance();
            // The import writes into the backends for the storage type configured now, so imported
            // data goes into whichever store is active.
            IPlayerProgressBackend progressBackend = StorageBackendFactory.createPlayerProgressBackend(config,
                    progressPath);
            ITeamStorageBackend teamBackend = StorageBackendFactory.createTeamStorageBackend(config, dataPath);

            // Teams are imported even if the progress import fails, and the command succeeds only
            // when both return true.
            boolean progressImported = DataExporter.importPlayerProgress(progressBackend, importDir);
            boolean teamsImported = DataExporter.importTeams(teamBackend, importDir);

            progressBackend.disconnect();
            teamBackend.disconnect();

            if (progressImported && teamsImported) {
                source.method_9226(() -> class_2561.method_43470("Data imported successfully from: " + importDir)
                        .method_27692(class_124.field_1060), true);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470("Import failed! Check console for details."));
                return 0;
            }

        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Import error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Creates a backup of current data
     */
    private static int createBackup(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        try {
            Path dataPath = Questory.getDataPath();
            Path progressPath = QuestManager.getInstance().getProgressDataPath();
            QuestoryConfig config = QuestoryConfig.getInstance();

            BackupManager backupManager = new BackupManager(dataPath, progressPath);
            // config.storageType is passed without lower-casing, unlike in migrateStorage.
            Path backupFile = backupManager.createBackup(config.storageType);

            // A null path is how a failed backup shows up here, so it gets an error reply and
            // result 0 rather than an exception.
            if (backupFile != null) {
                source.method_9226(() -> class_2561.method_43470("Backup created: " + backupFile.getFileName())
                        .method_27692(class_124.field_1060), true);
                source.method_9226(() -> class_2561.method_43470("Location: " + backupFile.toString())
                        .method_27692(class_124.field_1080), false);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470("Failed to create backup"));
                return 0;
            }

        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Backup error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * Verifies database connections
     */
    private static int verifyConnections(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        try {
            Path dataPath = Questory.getDataPath();
            Path progressPath = QuestManager.getInstance().getProgressDataPath();
            QuestoryConfig config = QuestoryConfig.getInstance();

            source.method_9226(() -> class_2561.method_43470("Verifying storage connections...")
                    .method_27692(class_124.field_1054), false);

            // Each verification builds new backends from the current config and disconnects them
            // afterward.
            IPlayerProgressBackend progressBackend = StorageBackendFactory.createPlayerProgressBackend(config,
                    progressPath);
            ITeamStorageBackend teamBackend = StorageBackendFactory.createTeamStorageBackend(config, dataPath);

            // Both checks run before any reply is sent, so each backend's state is reported even
            // when the other one is unhealthy.
            boolean progressHealthy = progressBackend.healthCheck();
            boolean teamsHealthy = teamBackend.healthCheck();

            source.method_9226(
                    () -> class_2561
                            .method_43470(
                                    "Player Progress Backend: " + (progressHealthy ? "✓ Healthy" : "✗ Unhealthy"))
                            .method_27692(progressHealthy ? class_124.field_1060 : class_124.field_1061),
                    false);

            source.method_9226(
                    () -> class_2561.method_43470("Team Storage Backend: " + (teamsHealthy ? "✓ Healthy" : "✗ Unhealthy"))
                            .method_27692(teamsHealthy ? class_124.field_1060 : class_124.field_1061),
                    false);

            progressBackend.disconnect();
            teamBackend.disconnect();

            // The result is 1 only when both backends pass; the per-backend lines above are sent
            // either way.
            return (progressHealthy && teamsHealthy) ? 1 : 0;

        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Verification error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Progress reporter that sends updates to command source
     */
    private static class MigrationProgressReporter implements StorageMigrator.MigrationProgressCallback {
        /**
         * Every callback replies to this command source. One reporter is created per phase, so
         * dataType names the messages "players" or "teams".
         */
        private final class_2168 source;
        private final String dataType;

        public MigrationProgressReporter(class_2168 source, String dataType) {
            this.source = source;
            this.dataType = dataType;
        }

        @Override
        public void onStart(int total) {
            source.method_9226(() -> class_2561.method_43470("Starting migration of " + total + " " + dataType + "...")
                    .method_27692(class_124.field_1054), false);
        }

        @Override
        public void onProgress(int current, int total) {
            // The percentage is integer arithmetic with the multiplication done first: current 37
            // of total 120 gives 3700 / 120 = 30, so it rounds down. A total of 0 makes this
            // division throw, so callers must report a nonzero total.
            int percentage = (current * 100) / total;
            source.method_9226(
                    () -> class_2561.method_43470("Progress: " + current + "/" + total + " (" + percentage + "%)")
                            .method_27692(class_124.field_1054),
                    false);
        }

        @Override
        public void onComplete(int migrated, int errors) {
            // An error count of 0 selects the green success line; any other count prints the
            // migrated count next to the error count as a warning.
            if (errors == 0) {
                source.method_9226(() -> class_2561.method_43470("✓ Successfully migrated " + migrated + " " + dataType)
                        .method_27692(class_124.field_1060), false);
            } else {
                source.method_9226(
                        () -> class_2561.method_43470(
                                "⚠ Migrated " + migrated + " " + dataType + " with " + errors + " errors")
                                .method_27692(class_124.field_1054),
                        false);
            }
        }

        @Override
        public void onError(Exception e) {
            // This only relays the exception text to the sender; the callback returns nothing and
            // does not change how the migration proceeds.
            source.method_9213(class_2561.method_43470("Migration error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
        }
    }
}
