package org.braretec.questory.telemetry;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.braretec.questory.Questory;
import org.braretec.questory.modpack.ModpackDetector;
import org.braretec.questory.modpack.ModpackInfo;

public class TelemetryManager {

    /**
     * Eagerly created, so the first touch of this class starts both executors, begins an async
     * consent check and registers the shutdown hook.
     */
    private static final TelemetryManager instance = new TelemetryManager();

    private static final int MAX_BATCH_SIZE = 50;
    private static final int BATCH_INTERVAL_SECONDS = 60;
    private static final long MIN_EVENT_INTERVAL_MS = 10;

    private final ConcurrentLinkedQueue<TelemetryEvent> eventQueue = new ConcurrentLinkedQueue<>();

    /**
     * Consent checks, consent registration and batch uploads share these two threads. Two batches
     * may therefore upload at the same time and finish in either order.
     */
    private final ExecutorService uploadExecutor =
            Executors.newFixedThreadPool(
                    2,
                    r -> {
                        Thread t = new Thread(r, "QuestoryTelemetryUpload");
                        // Daemon threads, so pending telemetry work never keeps the JVM alive.
                        t.setDaemon(true);
                        return t;
                    });

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(
                    r -> {
                        Thread t = new Thread(r, "QuestoryTelemetryScheduler");
                        t.setDaemon(true);
                        return t;
                    });

    private final UUID sessionId;
    private final String hardwareId;
    private final long sessionStartTime;
    private volatile ModpackInfo modpackInfo;

    // Cache consent status to avoid blocking on every isEnabled() call
    private volatile SupabaseClient.ConsentStatus cachedConsentStatus = null;
    private volatile long lastConsentCheck = 0;
    private static final long CONSENT_CHECK_INTERVAL_MS = 60000; // Re-check every 60 seconds
    private final AtomicBoolean asyncCheckInProgress = new AtomicBoolean(false);

    // Explicit consent prompt flag - set by resetConsentForTesting
    private volatile boolean forceConsentPrompt = false;

    private final AtomicLong lastEventTime = new AtomicLong(0);

    private final AtomicLong totalEvents = new AtomicLong();
    private final AtomicLong failedUploads = new AtomicLong();
    private final AtomicLong droppedEvents = new AtomicLong();

    private TelemetryManager() {
        this.sessionId = UUID.randomUUID();
        this.sessionStartTime = System.currentTimeMillis();
        this.hardwareId = HardwareIdGenerator.getHardwareId();

        Questory.LOGGER.info(
                "Generated hardware ID for telemetry: {}", hardwareId.substring(0, 8) + "...");
        this.modpackInfo = ModpackDetector.detect();
        Questory.LOGGER.info(
                "Detected modpack: {} v{}", modpackInfo.getName(), modpackInfo.getVersion());
        startScheduler();

        // Check consent status asynchronously (doesn't block main thread)
        checkConsentStatusAsync();

        Runtime.getRuntime()
                .addShutdownHook(new Thread(this::shutdown, "QuestoryTelemetryShutdown"));

        // The first stats line appears one hour after startup, then hourly.
        scheduler.scheduleAtFixedRate(this::logMetrics, 1, 1, TimeUnit.HOURS);
    }

    public static TelemetryManager getInstance() {
        return instance;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public ModpackInfo getModpackInfo() {
        return modpackInfo;
    }

    public ModpackInfo refreshModpackInfo() {
        ModpackDetector.clearCache();
        ModpackInfo freshInfo = ModpackDetector.detect();
        ModpackInfo oldInfo = this.modpackInfo;
        this.modpackInfo = freshInfo;
        Questory.LOGGER.info("Refreshed modpack info: {} (was: {})", freshInfo, oldInfo);
        return freshInfo;
    }

    // Returns cached consent status (non-blocking)
    // On first call, returns false and triggers async check
    public boolean isEnabled() {
        // If explicitly forced to show consent prompt, return false (show screen again)
        if (forceConsentPrompt) {
            return false;
        }

        // If we have a cached status, use it (but refresh in background if stale)
        if (cachedConsentStatus != null) {
            long now = System.currentTimeMillis();
            // A cache older than 60000 ms still answers this call. The refresh only affects later
            // calls.
            if (now - lastConsentCheck > CONSENT_CHECK_INTERVAL_MS) {
                // Cache is stale, refresh in background
                checkConsentStatusAsync();
            }
            return cachedConsentStatus.isConsented();
        }

        // Consent status hasn't been checked yet, trigger async check
        checkConsentStatusAsync();
        // Until the first async check finishes, every trackEvent call is discarded because this
        // returns false.
        return false;
    }

    // Get the cached consent status, or null if not yet checked
    public SupabaseClient.ConsentStatus getConsentStatus() {
        return cachedConsentStatus;
    }

    // Checks consent status asynchronously (non-blocking)
    private void checkConsentStatusAsync() {
        // Only one consent check may be in flight. Callers that lose the compareAndSet return at
        // once, and the finally block reopens the gate even when the check throws.
        if (!asyncCheckInProgress.compareAndSet(false, true)) {
            return; // Already checking
        }

        long requested = System.currentTimeMillis();
        uploadExecutor.submit(
                () -> {
                    try {
                        SupabaseClient.ConsentStatus status =
                                SupabaseClient.getInstance().checkConsent(hardwareId);
                        // A choice the user made after this check started is newer than the
                        // backend's answer, so the answer is dropped.
                        if (lastConsentCheck >= requested) {
                            return;
                        }
                        // The status is written before its timestamp. Readers comparing
                        // lastConsentCheck may briefly see the new status with the old time.
                        cachedConsentStatus = status;
                        lastConsentCheck = System.currentTimeMillis();

                        // Check if consent version needs update
                        if (status.needsUpdate(1) && status.isConsented()) {
                            Questory.LOGGER.info(
                                    "Consent version outdated, may need to re-prompt");
                        }
                    } catch (Exception e) {
                        Questory.LOGGER.debug("Async consent check failed: {}", e.getMessage());
                        // Don't update cache on failure, keep existing value
                        if (cachedConsentStatus == null) {
                            // Default to not consented if we have no cached value
                            // This is safe: user won't be tracked if we can't confirm consent
                        }
                    } finally {
                        asyncCheckInProgress.set(false);
                    }
                });
    }

    // Checks if consent screen should be shown (non-async for UI thread safety)
    // Returns true if the user has not chosen yet or chose under an outdated consent version;
    // a recorded opt-out at the current version lets the player through
    public boolean shouldShowConsentScreen() {
        // Explicitly forced (e.g., after resetting for testing)
        if (forceConsentPrompt) {
            return true;
        }

        // If we haven't checked consent yet, we need to wait for async check
        if (cachedConsentStatus == null) {
            // Trigger async check and return false (don't show yet)
            checkConsentStatusAsync();
            // The screen is held back while consent is unknown. The UI must ask again later to get
            // a real answer.
            return false;
        }

        // No choice recorded (version 0) or consent is outdated: show the screen (version 1 is current)
        return cachedConsentStatus.needsUpdate(1);
    }

    public void enableTelemetry() {
        // The choice is cached on the calling thread, so the consent screen that closes right after
        // this call does not come back. If registration throws, no session event is sent and the
        // next consent check reads the backend's record again.
        cachedConsentStatus = new SupabaseClient.ConsentStatus(true, 1);
        lastConsentCheck = System.currentTimeMillis();
        forceConsentPrompt = false; // Clear force flag on opt-in
        uploadExecutor.submit(
                () -> {
                    try {
                        SupabaseClient.getInstance().registerConsent(hardwareId, true);
                        Questory.LOGGER.info("Telemetry enabled by user");
                        trackEvent(TelemetryEvent.EventType.SESSION_START, null, null);
                    } catch (Exception e) {
                        Questory.LOGGER.error("Failed to register consent opt-in", e);
                    }
                });
    }

    public void disableTelemetry() {
        // Queued events are cleared immediately on this thread, before the server is told about
        // the opt-out. They are gone even if registration fails.
        eventQueue.clear();
        cachedConsentStatus = new SupabaseClient.ConsentStatus(false, 1);
        lastConsentCheck = System.currentTimeMillis();
        forceConsentPrompt = false; // User explicitly declined, don't force
        uploadExecutor.submit(
                () -> {
                    try {
                        SupabaseClient.getInstance().registerConsent(hardwareId, false);
                        Questory.LOGGER.info("Telemetry disabled by user");
                    } catch (Exception e) {
                        Questory.LOGGER.error("Failed to register consent opt-out", e);
                    }
                });
    }

    // For debug/testing: reset consent state and force consent screen to show
    public void resetConsentForTesting() {
        eventQueue.clear();
        forceConsentPrompt = true;
        // Version 0 is below the current version 1. Together with forceConsentPrompt, this keeps
        // isEnabled() false until the user opts in or out again.
        cachedConsentStatus = new SupabaseClient.ConsentStatus(false, 0);
        lastConsentCheck = System.currentTimeMillis();
    }

    public void deleteAllData() {
        // This clears the local queue and registers an opt-out, nothing more.
        disableTelemetry();
        Questory.LOGGER.info(
                "Local telemetry data cleared. For server-side deletion, contact mod author with HWID: {}",
                hardwareId.substring(0, 8) + "...");
    }

    // Data export - returns the player's hardware ID
    public String exportHardwareId() {
        return hardwareId;
    }

    public void trackEvent(
            TelemetryEvent.EventType eventType, String questId, JsonObject metadata) {
        if (!isEnabled()) {
            return;
        }

        long now = System.currentTimeMillis();
        long last = lastEventTime.get();
        // One global rate limit covers all event types. Any event arriving within 10 ms of the
        // last accepted one is dropped and counted. For example, accepted at t=1000 means t=1005
        // is dropped and t=1010 is accepted.
        if (now - last < MIN_EVENT_INTERVAL_MS) {
            droppedEvents.incrementAndGet();
            return;
        }
        lastEventTime.set(now);

        try {
            TelemetryEvent event =
                    TelemetryEvent.builder()
                            .playerUuid(UUID.nameUUIDFromBytes(hardwareId.getBytes()))
                            .sessionId(sessionId)
                            .eventType(eventType)
                            .questId(questId)
                            .modpackId(modpackInfo.getId())
                            .modpackVersion(modpackInfo.getVersion())
                            .timestamp(Instant.now())
                            .metadata(metadata)
                            .build();

            eventQueue.add(event);
            totalEvents.incrementAndGet();

            // Reaching 50 queued events uploads right away instead of waiting for the next
            // scheduled run.
            if (eventQueue.size() >= MAX_BATCH_SIZE) {
                uploadBatch();
            }

        } catch (Exception e) {
            Questory.LOGGER.error("Failed to track telemetry event", e);
        }
    }

    public void trackQuestCompleted(String questId, long completionTimeMs) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("completion_time_ms", completionTimeMs);
        trackEvent(TelemetryEvent.EventType.QUEST_COMPLETED, questId, metadata);
    }

    public void trackQuestViewed(String questId) {
        trackEvent(TelemetryEvent.EventType.QUEST_VIEWED, questId, null);
    }

    public void trackQuestOpened(String questId) {
        trackEvent(TelemetryEvent.EventType.QUEST_OPENED, questId, null);
    }

    private void uploadBatch() {
        if (eventQueue.isEmpty()) {
            return;
        }

        List<TelemetryEvent> toUpload = new CopyOnWriteArrayList<>();
        int count = 0;

        // Draining stops at 50 events. poll() can still return null if another thread emptied the
        // queue after the isEmpty() check, so null is skipped without counting.
        while (count < MAX_BATCH_SIZE && !eventQueue.isEmpty()) {
            TelemetryEvent event = eventQueue.poll();
            if (event != null) {
                toUpload.add(event);
                count++;
            }
        }

        if (toUpload.isEmpty()) {
            return;
        }

        final List<TelemetryEvent> batch = toUpload;

        uploadExecutor.submit(
                () -> {
                    try {
                        SupabaseClient.getInstance().uploadEvents(batch);
                        Questory.LOGGER.debug(
                                "Uploaded {} telemetry events to centralized database",
                                batch.size());
                    } catch (Exception e) {
                        Questory.LOGGER.error("Failed to upload telemetry batch", e);
                        failedUploads.incrementAndGet();

                        // Re-queue the failed batch unless the queue is already large
                        if (eventQueue.size() < MAX_BATCH_SIZE * 2) {
                            eventQueue.addAll(batch);
                        } else {
                            Questory.LOGGER.warn(
                                    "Event queue full, discarding {} events", batch.size());
                        }
                    }
                });
    }

    private void startScheduler() {
        // The first scheduled upload runs 60 seconds after startup. Exceptions are caught so the
        // periodic task is not cancelled by a single failure.
        scheduler.scheduleAtFixedRate(
                () -> {
                    try {
                        if (isEnabled()) {
                            uploadBatch();
                        }
                    } catch (Exception e) {
                        Questory.LOGGER.error("Scheduler error", e);
                    }
                },
                BATCH_INTERVAL_SECONDS,
                BATCH_INTERVAL_SECONDS,
                TimeUnit.SECONDS);
    }

    private void logMetrics() {
        Questory.LOGGER.info(
                "Telemetry Stats: {} total events, {} failed uploads, {} dropped (rate limit), {} queued",
                totalEvents.get(),
                failedUploads.get(),
                droppedEvents.get(),
                eventQueue.size());
    }

    public void shutdown() {
        try {
            Questory.LOGGER.info("Shutting down telemetry manager...");

            // At most one batch of 50 is submitted here. Events beyond that stay queued and are
            // not sent. The sleep gives that upload time to start before the executors stop
            // accepting work.
            if (isEnabled() && !eventQueue.isEmpty()) {
                Questory.LOGGER.info("Uploading {} remaining events...", eventQueue.size());
                uploadBatch();
                // Give the final upload a moment to run
                Thread.sleep(2000);
            }

            scheduler.shutdown();
            uploadExecutor.shutdown();

            try {
                if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
                // The upload executor gets 5 seconds to finish in-flight requests before being
                // interrupted.
                if (!uploadExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    uploadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                uploadExecutor.shutdownNow();
                // The interrupt flag is restored so the caller of shutdown still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }

            Questory.LOGGER.info("Telemetry manager shut down successfully");

        } catch (Exception e) {
            Questory.LOGGER.error("Error during telemetry shutdown", e);
        }
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public long getSessionDuration() {
        // Measured with wall-clock time, so a system clock change alters the reported duration.
        return System.currentTimeMillis() - sessionStartTime;
    }
}
