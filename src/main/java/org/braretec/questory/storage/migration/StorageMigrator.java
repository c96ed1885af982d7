package org.braretec.questory.storage.migration;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.storage.backend.IPlayerProgressBackend;
import org.braretec.questory.storage.backend.ITeamStorageBackend;

/**
 * Handles migration of Questory player progress and team data between storage backends.
 */
public class StorageMigrator {

    /**
     * Callback interface for migration progress updates.
     */
    public interface MigrationProgressCallback {
        /**
         * One run calls onStart once, then onProgress zero or more times, then onComplete once.
         */
        void onStart(int totalItems);
        void onProgress(int current, int total);
        void onComplete(int successful, int failed);
        /**
         * Called only from the outer handler, when something outside the per-item handling throws.
         * In that case onComplete may not have been called.
         */
        void onError(Exception e);
    }

    /**
     * Migrates all player progress data from source to destination backend.
     *
     * @param source The source storage backend (where data currently is)
     * @param destination The destination storage backend (where data will be migrated to)
     * @param progressCallback Optional callback for progress updates
     * @return true if migration was successful, false otherwise
     */
    public static boolean migratePlayerProgress(
            IPlayerProgressBackend source,
            IPlayerProgressBackend destination,
            MigrationProgressCallback progressCallback
    ) {
        // A per-player failure never stops the run, and the remaining players are still migrated.
        // Nothing already saved to the destination is removed when the result is false.
        try {
            System.out.println("[Questory] Starting player progress migration from " +
                source.getBackendType() + " to " + destination.getBackendType());

            // Step 1: Get all player IDs from source
            List<UUID> playerIds = source.getAllPlayerIds();
            int total = playerIds.size();
            AtomicInteger successful = new AtomicInteger(0);
            AtomicInteger failed = new AtomicInteger(0);

            System.out.println("[Questory] Found " + total + " players to migrate");

            if (progressCallback != null) {
                progressCallback.onStart(total);
            }

            // Step 2: Migrate each player
            for (UUID playerId : playerIds) {
                try {
                    // Load from source
                    QuestProgress progress = source.loadProgress(playerId);
                    // A null from the source counts as a failure, not a skip.
                    if (progress == null) {
                        System.err.println("[Questory] Failed to load progress for player " + playerId);
                        failed.incrementAndGet();
                        continue;
                    }

                    // Save to destination
                    boolean saved = destination.saveProgress(progress);
                    if (!saved) {
                        System.err.println("[Questory] Failed to save progress for player " + playerId);
                        failed.incrementAndGet();
                        continue;
                    }

                    // current counts successes only, so it reaches total only when nothing failed.
                    // With 23 players, reports fire at 10, 20 and 23. If one player fails, they
                    // fire only at 10 and 20.
                    int current = successful.incrementAndGet();

                    // Update progress every 10 players
                    if (current % 10 == 0 || current == total) {
                        System.out.println("[Questory] Migrated " + current + "/" + total + " players");
                        if (progressCallback != null) {
                            progressCallback.onProgress(current, total);
                        }
                    }

                } catch (Exception e) {
                    System.err.println("[Questory] Error migrating player " + playerId + ": " + e.getMessage());
                    e.printStackTrace();
                    failed.incrementAndGet();
                }
            }

            // Step 3: Migration complete
            if (progressCallback != null) {
                progressCallback.onComplete(successful.get(), failed.get());
            }

            // Any single failure makes the whole migration return false, even if most players
            // moved.
            if (failed.get() > 0) {
                System.err.println("[Questory] Migration completed with " + failed.get() + " errors");
                return false;
            }

            System.out.println("[Questory] Successfully migrated " + successful.get() + " players");
            return true;

        } catch (Exception e) {
            // Reached only when something outside the per-player try throws, such as
            // getAllPlayerIds or a callback's onStart or onComplete.
            System.err.println("[Questory] Fatal error during migration: " + e.getMessage());
            e.printStackTrace();

            if (progressCallback != null) {
                progressCallback.onError(e);
            }

            return false;
        }
    }

    /**
     * Verifies that a migration was successful by comparing entry counts and sample data.
     *
     * @param source The source backend
     * @param destination The destination backend
     * @param sampleSize Number of random players to verify
     * @return true if verification passed, false otherwise
     */
    public static boolean verifyPlayerMigration(
            IPlayerProgressBackend source,
            IPlayerProgressBackend destination,
            int sampleSize
    ) {
        try {
            // Check entry counts match
            List<UUID> sourcePlayers = source.getAllPlayerIds();
            // Only the counts are compared, so equal counts do not show that the ID sets are the
            // same.
            List<UUID> destPlayers = destination.getAllPlayerIds();

            if (sourcePlayers.size() != destPlayers.size()) {
                System.err.println("[Questory] Verification failed: Player count mismatch. Source: " +
                    sourcePlayers.size() + ", Destination: " + destPlayers.size());
                return false;
            }

            // Sample verification
            System.out.println("[Questory] Verifying migration (" + sampleSize + " samples)...");
            java.util.Random random = new java.util.Random();
            // The sample size is capped at the player count. With no players nothing is sampled,
            // and verification passes.
            int toCheck = Math.min(sampleSize, sourcePlayers.size());

            for (int i = 0; i < toCheck; i++) {
                // The Random is unseeded, so each call checks a different selection. The same
                // player may be drawn more than once.
                UUID playerId = sourcePlayers.get(random.nextInt(sourcePlayers.size()));

                QuestProgress sourceProgress = source.loadProgress(playerId);
                QuestProgress destProgress = destination.loadProgress(playerId);

                // A player missing from either side fails verification at once.
                if (sourceProgress == null || destProgress == null) {
                    System.err.println("[Questory] Verification failed: Missing data for player " + playerId);
                    return false;
                }

                // Compare JSON representations
                String sourceJson = sourceProgress.toJson().toString();
                String destJson = destProgress.toJson().toString();
                if (!sourceJson.equals(destJson)) {
                    System.err.println("[Questory] Verification failed: Data mismatch for player " + playerId);
                    return false;
                }
            }

            System.out.println("[Questory] Verification passed! All " + toCheck + " samples matched.");
            return true;

        } catch (Exception e) {
            System.err.println("[Questory] Verification error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Migrates all team data from source to destination backend.
     *
     * @param source The source storage backend (where data currently is)
     * @param destination The destination storage backend (where data will be migrated to)
     * @param progressCallback Optional callback for progress updates
     * @return true if migration was successful, false otherwise
     */
    public static boolean migrateTeams(
            ITeamStorageBackend source,
            ITeamStorageBackend destination,
            MigrationProgressCallback progressCallback
    ) {
        // Same flow as migratePlayerProgress, but the source returns whole teams in one call, so
        // there is no per-team load and no null check.
        try {
            System.out.println("[Questory] Starting team migration from " +
                source.getBackendType() + " to " + destination.getBackendType());

            // Step 1: Get all teams from source
            java.util.Map<UUID, org.braretec.questory.team.QuestTeam> teams = source.loadAllTeams();
            int total = teams.size();
            AtomicInteger successful = new AtomicInteger(0);
            AtomicInteger failed = new AtomicInteger(0);

            System.out.println("[Questory] Found " + total + " teams to migrate");

            if (progressCallback != null) {
                progressCallback.onStart(total);
            }

            // Step 2: Migrate each team
            for (var entry : teams.entrySet()) {
                try {
                    org.braretec.questory.team.QuestTeam team = entry.getValue();

                    // Save to destination
                    boolean saved = destination.saveTeam(team);
                    if (!saved) {
                        System.err.println("[Questory] Failed to save team " + team.getTeamId());
                        failed.incrementAndGet();
                        continue;
                    }

                    // Reports fire every 5 successes and at the last one; with 12 teams that is 5,
                    // 10 and 12. If any team fails, the final report is skipped.
                    int current = successful.incrementAndGet();

                    // Update progress every 5 teams
                    if (current % 5 == 0 || current == total) {
                        System.out.println("[Questory] Migrated " + current + "/" + total + " teams");
                        if (progressCallback != null) {
                            progressCallback.onProgress(current, total);
                        }
                    }

                } catch (Exception e) {
                    System.err.println("[Questory] Error migrating team " + entry.getKey() + ": " + e.getMessage());
                    e.printStackTrace();
                    failed.incrementAndGet();
                }
            }

            // Step 3: Migration complete
            if (progressCallback != null) {
                progressCallback.onComplete(successful.get(), failed.get());
            }

            // Any single failed team makes the whole result false. Teams already saved stay in the
            // destination.
            if (failed.get() > 0) {
                System.err.println("[Questory] Team migration completed with " + failed.get() + " errors");
                return false;
            }

            System.out.println("[Questory] Successfully migrated " + successful.get() + " teams");
            return true;

        } catch (Exception e) {
            // Reached only when loadAllTeams or a callback outside the loop throws. Per-team
            // errors are caught inside the loop.
            System.err.println("[Questory] Fatal error during team migration: " + e.getMessage());
            e.printStackTrace();

            if (progressCallback != null) {
                progressCallback.onError(e);
            }

            return false;
        }
    }
}
