/*
 * A client sends an edited quest as a JSON string, together with the id the quest had before
 * editing. The server handler checks the editor settings, registers the parsed quest with
 * QuestManager and resends the full quest list to every player in the server's player list. decode
 * must read the two strings in the order encode writes them.
 */
package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.Quest;

/**
 * Sent from client to server to persist a quest update (create/update).
 */
public class QuestUpdateRequestPacket {
    private static final Gson GSON = new Gson();

    private final String prevId;
    private final String questJson;

    public QuestUpdateRequestPacket(String prevId, String questJson) {
        this.prevId = prevId;
        this.questJson = questJson;
    }

    public static void encode(QuestUpdateRequestPacket pkt, class_2540 buf) {
        // A null prevId is sent as an empty string and decode turns an empty string back into
        // null, so an empty previous id means the same as no previous id.
        buf.method_10814(pkt.prevId == null ? "" : pkt.prevId);
        buf.method_10814(pkt.questJson);
    }

    public static QuestUpdateRequestPacket decode(class_2540 buf) {
        String prev = buf.method_19772();
        String json = buf.method_19772();
        return new QuestUpdateRequestPacket(prev.isEmpty() ? null : prev, json);
    }

    public void handle(class_3222 player) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        // Neither this gate nor the permission gate below sends the player any message; they
        // return silently.
        if (!cfg.enableAdvancedEditor) {
            return; // Feature disabled on this server
        }
        if (cfg.advancedEditorRequiresOp && !player.method_5687(cfg.adminPermissionLevel)) {
            return; // Not permitted
        }
        try {
            JsonObject json = GSON.fromJson(questJson, JsonObject.class);
            Quest quest = Quest.fromJson(json);

            QuestManager qm = QuestManager.getInstance();
            // If the edit renamed the quest, the entry under the old id is removed before the new
            // one is registered. A null prevId (a new quest) or an unchanged id skips the removal.
            if (prevId != null && !prevId.equals(quest.getId())) {
                qm.unregisterQuest(prevId);
            }
            qm.registerQuest(quest);

            // Sync back to all clients to refresh quest list
            List<class_3222> list = player.field_13995.method_3760().method_14571();
            // The list is copied after registration so that it includes the saved quest. One copy
            // is shared by every outgoing sync packet.
            ArrayList<Quest> all = new ArrayList<>(qm.getAllQuests());
            for (class_3222 p : list) {
                NetworkManager.sendToClient(p, new QuestSyncPacket(all));
            }

            player.method_43496(class_2561.method_43470("Saved quest: " + quest.getId()));
        } catch (Exception e) {
            // Exceptions from parsing, registration or syncing are reported to the sender in chat
            // and do not propagate.
            player.method_43496(class_2561.method_43470("Failed to save quest: " + e.getMessage()));
        }
    }
}
