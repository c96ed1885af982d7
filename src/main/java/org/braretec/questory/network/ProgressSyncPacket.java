/*
 * Sends one QuestProgress to the client as a single JSON string, and encode and decode mirror each
 * other through QuestProgress.toJson and fromJson. On arrival, the client replaces its stored
 * progress and then notifies the map compatibility layers.
 */
package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.compat.map.MapCompatManager;
import org.braretec.questory.quest.QuestProgress;

public class ProgressSyncPacket {
    private static final Gson GSON = new Gson();

    private final QuestProgress progress;

    public ProgressSyncPacket(QuestProgress progress) {
        this.progress = progress;
    }

    public static void encode(ProgressSyncPacket packet, class_2540 buf) {
        JsonObject json = packet.progress.toJson();
        String jsonString = GSON.toJson(json);
        buf.method_10814(jsonString);
    }

    public static ProgressSyncPacket decode(class_2540 buf) {
        String jsonString = buf.method_19772();
        JsonObject json = GSON.fromJson(jsonString, JsonObject.class);
        QuestProgress progress = QuestProgress.fromJson(json);
        return new ProgressSyncPacket(progress);
    }

    public void handle() {
        // Update client-side progress
        ClientQuestManager.getInstance().setProgress(progress);

        // Notify map compatibility layers that data changed on the client
        try {
            // Catches Throwable, not just Exception, so no failure in a map layer can undo or
            // interrupt the progress update, which has already been applied.
            MapCompatManager.onClientDataChanged();
        } catch (Throwable ignored) {
        }
    }

    public QuestProgress getProgress() {
        return progress;
    }
}
