/*
 * Client-to-server request to register a quest from the JSON it carries, then send the full quest
 * list to every online player in a QuestSyncPacket. The advanced editor must be enabled, and if
 * the config says so the sender needs the admin permission level. Past that gate, the sender gets
 * a chat message on both success and failure.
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

public class QuestCreateRequestPacket {
    private static final Gson GSON = new Gson();

    private final String questJson;

    public QuestCreateRequestPacket(String questJson) {
        this.questJson = questJson;
    }

    public static void encode(QuestCreateRequestPacket pkt, class_2540 buf) {
        buf.method_10814(pkt.questJson);
    }

    public static QuestCreateRequestPacket decode(class_2540 buf) {
        return new QuestCreateRequestPacket(buf.method_19772());
    }

    public void handle(class_3222 player) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.enableAdvancedEditor) return;
        if (cfg.advancedEditorRequiresOp && !player.method_5687(cfg.adminPermissionLevel)) return;

        try {
            JsonObject json = GSON.fromJson(questJson, JsonObject.class);
            Quest quest = Quest.fromJson(json);
            QuestManager qm = QuestManager.getInstance();
            // Registered before the broadcast, so the copied list already includes the new quest.
            qm.registerQuest(quest);
            List<class_3222> list = player.field_13995.method_3760().method_14571();
            ArrayList<Quest> all = new ArrayList<>(qm.getAllQuests());
            for (class_3222 p : list) {
                NetworkManager.sendToClient(p, new QuestSyncPacket(all));
            }
            player.method_43496(class_2561.method_43470("Created quest: " + quest.getId()));
        } catch (Exception e) {
            player.method_43496(class_2561.method_43470("Failed to create quest: " + e.getMessage()));
        }
    }
}
