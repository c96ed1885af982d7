package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.compat.map.MapCompatManager;
import org.braretec.questory.quest.Quest;

/**
 * Sent from server to client to sync available quests.
 * Used to populate the quest GUI with all available quests.
 */
public class QuestSyncPacket {
    /**
     * A single shared Gson instance is used, with no custom type adapters, because it only
     * converts between JsonObject and text here.
     */
    private static final Gson GSON = new Gson();
    
    private final List<Quest> quests;
    
    public QuestSyncPacket(List<Quest> quests) {
        this.quests = quests;
    }
    
    public static void encode(QuestSyncPacket packet, class_2540 buf) {
        // Write quest count
        buf.writeInt(packet.quests.size());
        
        // Write each quest as JSON
        for (Quest quest : packet.quests) {
            // Each quest travels as its own JSON string, so decode must read exactly as many
            // strings as the count written before them.
            JsonObject json = quest.toJson();
            String jsonString = GSON.toJson(json);
            buf.method_10814(jsonString);
        }
    }
    
    /**
     * The count is read as it was sent, with no upper bound. A count of zero gives an empty list,
     * and that empty list still replaces the client's quests in handle.
     */
    public static QuestSyncPacket decode(class_2540 buf) {
        int count = buf.readInt();
        List<Quest> quests = new ArrayList<>();
        
        for (int i = 0; i < count; i++) {
            String jsonString = buf.method_19772();
            JsonObject json = GSON.fromJson(jsonString, JsonObject.class);
            // Any quest that fails to parse throws, and the whole packet then fails to decode.
            Quest quest = Quest.fromJson(json);
            quests.add(quest);
        }
        
        return new QuestSyncPacket(quests);
    }
    
    /**
     * The client's quest list is replaced before the map integration is told. Any failure in that
     * integration is swallowed, so it cannot stop the sync.
     */
    public void handle() {
        ClientQuestManager.getInstance().setQuests(quests);
        // Integrations: notify map addon of quest data changes
        try { MapCompatManager.onClientDataChanged(); } catch (Throwable ignored) {}
    }
    
    public List<Quest> getQuests() {
        return quests;
    }
}
