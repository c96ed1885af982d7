/*
 * Carries a quest id and x/y coordinates from client to server. encode and decode write and read
 * the fields in the same order. handle applies the new position through the shared QuestManager
 * instance, but only when the QuestoryConfig settings allow advanced editing.
 */
package org.braretec.questory.network;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.manager.QuestManager;

/**
 * Client -> Server: update a quest position.
 */
public class QuestPositionUpdatePacket {
    private final String questId;
    private final int x;
    private final int y;

    public QuestPositionUpdatePacket(String questId, int x, int y) {
        this.questId = questId;
        this.x = x;
        this.y = y;
    }

    /**
     * The field order here must match decode: id first, then x, then y.
     */
    public static void encode(QuestPositionUpdatePacket pkt, class_2540 buf) {
        buf.method_10814(pkt.questId);
        buf.writeInt(pkt.x);
        buf.writeInt(pkt.y);
    }

    public static QuestPositionUpdatePacket decode(class_2540 buf) {
        String id = buf.method_19772();
        int x = buf.readInt();
        int y = buf.readInt();
        return new QuestPositionUpdatePacket(id, x, y);
    }

    public void handle(class_3222 player) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.enableAdvancedEditor) return;
        // When the op requirement is on, the player must pass method_5687 for
        // adminPermissionLevel, or the packet is silently dropped.
        if (cfg.advancedEditorRequiresOp && !player.method_5687(cfg.adminPermissionLevel)) return;
        try {
            // Any exception from the update is caught and discarded, so handle always returns
            // normally.
            QuestManager.getInstance().updateQuestPosition(questId, x, y);
        } catch (Exception e) {
            // ignore
        }
    }
}
