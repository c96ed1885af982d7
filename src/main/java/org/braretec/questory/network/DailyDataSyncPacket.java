/*
 * Carries five daily-metadata strings from server to client, packed as one JSON object into a
 * single string in a class_2540 buffer. encode writes that string with method_10814 and decode
 * reads it back with method_19772. Both the constructor and decode turn a missing value into an
 * empty string, so every field is non-null. handle passes the five values, in constructor order,
 * to setDailyMeta on the ClientQuestManager singleton.
 */
package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientQuestManager;

/**
 * Server-to-client sync of current daily metadata.
 */
public class DailyDataSyncPacket {
    private static final Gson GSON = new Gson();

    private final String dailyId;
    private final String title;
    private final String validFrom;
    private final String validUntil;
    private final String rolloverTz;

    public DailyDataSyncPacket(String dailyId, String title, String validFrom, String validUntil, String rolloverTz) {
        // Null becomes "" here because addProperty with null would store a JSON null, and
        // getAsString on that in decode would throw.
        this.dailyId = dailyId == null ? "" : dailyId;
        this.title = title == null ? "" : title;
        this.validFrom = validFrom == null ? "" : validFrom;
        this.validUntil = validUntil == null ? "" : validUntil;
        this.rolloverTz = rolloverTz == null ? "" : rolloverTz;
    }

    public static void encode(DailyDataSyncPacket packet, class_2540 buf) {
        JsonObject obj = new JsonObject();
        obj.addProperty("dailyId", packet.dailyId);
        obj.addProperty("title", packet.title);
        obj.addProperty("validFrom", packet.validFrom);
        obj.addProperty("validUntil", packet.validUntil);
        obj.addProperty("rolloverTz", packet.rolloverTz);
        buf.method_10814(GSON.toJson(obj));
    }

    public static DailyDataSyncPacket decode(class_2540 buf) {
        String json = buf.method_19772();
        // Each absent key falls back to "", e.g. {"dailyId":"d1"} decodes with an empty title,
        // validFrom, validUntil and rolloverTz.
        JsonObject obj = GSON.fromJson(json, JsonObject.class);
        return new DailyDataSyncPacket(
            obj.has("dailyId") ? obj.get("dailyId").getAsString() : "",
            obj.has("title") ? obj.get("title").getAsString() : "",
            obj.has("validFrom") ? obj.get("validFrom").getAsString() : "",
            obj.has("validUntil") ? obj.get("validUntil").getAsString() : "",
            obj.has("rolloverTz") ? obj.get("rolloverTz").getAsString() : ""
        );
    }

    public void handle() {
        ClientQuestManager.getInstance().setDailyMeta(dailyId, title, validFrom, validUntil, rolloverTz);
    }
}
