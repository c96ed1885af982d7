/*
 * Client-to-server request that replaces one chapter with the JSON it carries, then sends the
 * server's full chapter list to every online player in a ChapterDataSyncPacket. handle is gated by
 * the advanced-editor config and, when the config requires it, by the sender's permission level.
 * Past the gate, the sender gets a chat message reporting success or failure.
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
import org.braretec.questory.quest.ChapterData;

public class ChapterDataUpdateRequestPacket {
    private static final Gson GSON = new Gson();

    private final String chapterJson;

    public ChapterDataUpdateRequestPacket(String chapterJson) {
        this.chapterJson = chapterJson;
    }

    public static void encode(ChapterDataUpdateRequestPacket pkt, class_2540 buf) {
        buf.method_10814(pkt.chapterJson);
    }

    public static ChapterDataUpdateRequestPacket decode(class_2540 buf) {
        return new ChapterDataUpdateRequestPacket(buf.method_19772());
    }

    public void handle(class_3222 player) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        // A rejected request returns silently, with no message to the sender.
        if (!cfg.enableAdvancedEditor) return;
        if (cfg.advancedEditorRequiresOp && !player.method_5687(cfg.adminPermissionLevel)) return;
        try {
            JsonObject json = GSON.fromJson(chapterJson, JsonObject.class);
            ChapterData cd = ChapterData.fromJson(json);
            QuestManager qm = QuestManager.getInstance();
            // Updated before the broadcast, so the list copied below already includes the edited
            // chapter.
            qm.updateChapterData(cd);
            List<class_3222> allPlayers = player.field_13995.method_3760().method_14571();
            // Copied once and shared by every packet sent in the loop.
            ArrayList<ChapterData> chapters = new ArrayList<>(qm.getAllChapters());
            for (class_3222 p : allPlayers) {
                NetworkManager.sendToClient(p, new ChapterDataSyncPacket(chapters));
            }
            player.method_43496(class_2561.method_43470("Saved chapter: " + cd.getTitle()));
        } catch (Exception e) {
            player.method_43496(class_2561.method_43470("Failed to save chapter: " + e.getMessage()));
        }
    }
}
