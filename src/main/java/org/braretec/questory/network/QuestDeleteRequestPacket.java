/*
 * Client-to-server request to remove one quest by id and send the remaining quest list to every
 * online player. It passes the same config and permission gate as the create request, and a
 * rejected request gets no reply.
 */
package org.braretec.questory.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.Quest;

public class QuestDeleteRequestPacket {
    private final String questId;

    public QuestDeleteRequestPacket(String questId) {
        this.questId = questId;
    }

    public static void encode(QuestDeleteRequestPacket pkt, class_2540 buf) {
        buf.method_10814(pkt.questId);
    }

    public static QuestDeleteRequestPacket decode(class_2540 buf) {
        return new QuestDeleteRequestPacket(buf.method_19772());
    }

    public void handle(class_3222 player) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.enableAdvancedEditor) return;
        if (cfg.advancedEditorRequiresOp && !player.method_5687(cfg.adminPermissionLevel)) return;
        try {
            QuestManager qm = QuestManager.getInstance();
            // Whether the id existed is not checked here; once unregisterQuest returns, the
            // broadcast and the Deleted message follow.
            qm.unregisterQuest(questId);
            List<class_3222> list = player.field_13995.method_3760().method_14571();
            // Copied after the removal, so clients receive the quest set as it is after the
            // delete.
            ArrayList<Quest> all = new ArrayList<>(qm.getAllQuests());
            for (class_3222 p : list) {
                NetworkManager.sendToClient(p, new QuestSyncPacket(all));
            }
            player.method_43496(class_2561.method_43470("Deleted quest: " + questId));
        } catch (Exception e) {
            player.method_43496(class_2561.method_43470("Failed to delete quest: " + e.getMessage()));
        }
    }
}
