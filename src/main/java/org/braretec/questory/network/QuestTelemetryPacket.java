package org.braretec.questory.network;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientTelemetryBridge;
import org.braretec.questory.telemetry.TelemetryManager;

/**
 * Carries a quest telemetry event such as completing, viewing or opening a quest.
 * Handled on the client, where the event is recorded by the TelemetryManager.
 */
public class QuestTelemetryPacket {
    
    /**
     * decode reads this enum with the same method encode uses to write it, so reordering or
     * removing constants changes how existing packets are understood.
     */
    public enum TelemetryEventType {
        QUEST_COMPLETED,    // Player completed all requirements
        QUEST_VIEWED,       // Player viewed quest details
        QUEST_OPENED        // Player opened quest book/GUI
    }
    
    private final String questId;
    /**
     * This value is only meaningful for QUEST_COMPLETED. The other event types ignore it, but it
     * is still written to every packet.
     */
    private final long completionTimeMs;
    private final TelemetryEventType eventType;
    
    /**
     * Create a telemetry packet
     * @param questId The quest being reported on
     * @param completionTimeMs Time taken to complete the task/quest in milliseconds
     * @param eventType The type of telemetry event
     */
    public QuestTelemetryPacket(String questId, long completionTimeMs, TelemetryEventType eventType) {
        this.questId = questId;
        this.completionTimeMs = completionTimeMs;
        this.eventType = eventType;
    }
    
    /**
     * Encode packet for network transmission
     */
    public static void encode(QuestTelemetryPacket packet, class_2540 buf) {
        buf.method_10814(packet.questId);
        buf.writeLong(packet.completionTimeMs);
        buf.method_10817(packet.eventType);
    }
    
    /**
     * Decode packet from network buffer
     */
    public static QuestTelemetryPacket decode(class_2540 buf) {
        String questId = buf.method_19772();
        long completionTimeMs = buf.readLong();
        TelemetryEventType eventType = buf.method_10818(TelemetryEventType.class);
        
        return new QuestTelemetryPacket(questId, completionTimeMs, eventType);
    }
    
    /**
     * Handle packet on client side - record the event with the client's telemetry manager
     */
    public void handle() {
        // The work is deferred to the client thread through the bridge. Every Throwable is caught,
        // so on a side without the client classes the event is dropped with no error.
        ClientTelemetryBridge.runOnClient(() -> {
            try {
                TelemetryManager tm = TelemetryManager.getInstance();

                switch (eventType) {
                    case QUEST_COMPLETED:
                        tm.trackQuestCompleted(questId, completionTimeMs);
                        break;
                    case QUEST_VIEWED:
                        tm.trackQuestViewed(questId);
                        break;
                    case QUEST_OPENED:
                        tm.trackQuestOpened(questId);
                        break;
                }
            } catch (Throwable ignored) {
                // Client-only classes not available
            }
        });
    }
    
    public String getQuestId() { return questId; }
    public long getCompletionTimeMs() { return completionTimeMs; }
    public TelemetryEventType getEventType() { return eventType; }
}
