package org.braretec.questory.network;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

import org.braretec.questory.manager.QuestManager;

/**
 * Packet sent from client to server to complete a quest
 */
public class QuestCompleteRequestPacket {
    /**
     * Only the id comes from the client. handle leaves the decision to QuestManager and always
     * resends that player's progress afterwards, whatever the outcome, so the client's view
     * follows the server.
     */
    private final String questId;

    public QuestCompleteRequestPacket(String questId) {
        this.questId = questId;
    }

    /**
     * The id is the whole payload; decode reads it back as one string.
     */
    public static void encode(QuestCompleteRequestPacket packet, class_2540 buf) {
        buf.method_10814(packet.questId);
    }

    public static QuestCompleteRequestPacket decode(class_2540 buf) {
        String questId = buf.method_19772();
        return new QuestCompleteRequestPacket(questId);
    }

    /**
     * Handles the packet on the server side
     */
    public void handle(class_3222 player) {
        // Attempt to complete the quest on the server
        QuestManager.getInstance().completeQuest(player, questId);

        // Send updated progress to client
        NetworkManager.sendToClient(player, new ProgressSyncPacket(
            QuestManager.getInstance().getProgress(player.method_5667())
        ));
    }

    public String getQuestId() {
        return questId;
    }
}
