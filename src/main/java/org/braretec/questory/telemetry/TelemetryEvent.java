package org.braretec.questory.telemetry;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.UUID;

/**
 * One anonymous telemetry event, queued by TelemetryManager and uploaded in batches by SupabaseClient.
 */
public final class TelemetryEvent {
    public enum EventType {
        SESSION_START,
        QUEST_COMPLETED,
        QUEST_VIEWED,
        QUEST_OPENED
    }

    private final UUID playerUuid;
    private final UUID sessionId;
    private final EventType eventType;
    private final String questId;
    private final String modpackId;
    private final String modpackVersion;
    private final Instant timestamp;
    private final JsonObject metadata;

    private TelemetryEvent(Builder b) {
        this.playerUuid = b.playerUuid;
        this.sessionId = b.sessionId;
        this.eventType = b.eventType;
        this.questId = b.questId;
        this.modpackId = b.modpackId;
        this.modpackVersion = b.modpackVersion;
        this.timestamp = b.timestamp != null ? b.timestamp : Instant.now();
        this.metadata = b.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The event as one row of the backend's events table.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("player_uuid", playerUuid.toString());
        json.addProperty("session_id", sessionId.toString());
        json.addProperty("event_type", eventType.name());
        json.addProperty("quest_id", questId);
        json.addProperty("modpack_id", modpackId);
        json.addProperty("modpack_version", modpackVersion);
        json.addProperty("timestamp", timestamp.toString());
        if (metadata != null) {
            json.add("metadata", metadata);
        }
        return json;
    }

    public static final class Builder {
        private UUID playerUuid;
        private UUID sessionId;
        private EventType eventType;
        private String questId;
        private String modpackId;
        private String modpackVersion;
        private Instant timestamp;
        private JsonObject metadata;

        public Builder playerUuid(UUID playerUuid) { this.playerUuid = playerUuid; return this; }
        public Builder sessionId(UUID sessionId) { this.sessionId = sessionId; return this; }
        public Builder eventType(EventType eventType) { this.eventType = eventType; return this; }
        public Builder questId(String questId) { this.questId = questId; return this; }
        public Builder modpackId(String modpackId) { this.modpackId = modpackId; return this; }
        public Builder modpackVersion(String modpackVersion) { this.modpackVersion = modpackVersion; return this; }
        public Builder timestamp(Instant timestamp) { this.timestamp = timestamp; return this; }
        public Builder metadata(JsonObject metadata) { this.metadata = metadata; return this; }

        public TelemetryEvent build() {
            if (playerUuid == null || sessionId == null || eventType == null) {
                throw new IllegalStateException("playerUuid, sessionId and eventType are required");
            }
            return new TelemetryEvent(this);
        }
    }
}
