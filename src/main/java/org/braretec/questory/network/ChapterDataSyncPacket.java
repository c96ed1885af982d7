/*
 * Carries the full chapter list to a client as an int count followed by one JSON string per
 * chapter, and encode and decode must keep that order. On arrival, handle stores the chapters and
 * rebuilds the client's chapter-image lookup.
 */
package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.ChapterImage;

public class ChapterDataSyncPacket {
    private static final Gson GSON = new Gson();

    private final List<ChapterData> chapters;

    public ChapterDataSyncPacket(List<ChapterData> chapters) {
        this.chapters = chapters;
    }

    public static void encode(ChapterDataSyncPacket packet, class_2540 buf) {
        buf.writeInt(packet.chapters.size());
        for (ChapterData cd : packet.chapters) {
            JsonObject json = cd.toJson();
            buf.method_10814(GSON.toJson(json));
        }
    }

    public static ChapterDataSyncPacket decode(class_2540 buf) {
        int n = buf.readInt();
        List<ChapterData> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String s = buf.method_19772();
            JsonObject json = GSON.fromJson(s, JsonObject.class);
            list.add(ChapterData.fromJson(json));
        }
        return new ChapterDataSyncPacket(list);
    }

    public void handle() {
        ClientQuestManager.getInstance().setChapterData(chapters);
        
        // Each chapter's images are indexed under up to three keys: its title, a slug of the
        // title, and its id. A later chapter overwrites an earlier one that shares a key.
        Map<String, List<ChapterImage>> map = new HashMap<>();
        for (ChapterData cd : chapters) {
            // A null title is still put as a key, which HashMap permits.
            map.put(cd.getTitle(), cd.getImages());
            
            // Lower-cases the title, turns each run of characters outside a-z and 0-9 into one
            // underscore, then trims a leading and a trailing underscore, e.g. The Nether! becomes
            // the_nether_ and then the_nether.
            String slug = (cd.getTitle() == null) ? null : cd.getTitle().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
            if (slug != null && !slug.isBlank()) {
                map.put(slug, cd.getImages());
            }
            
            if (cd.getId() != null && !cd.getId().isBlank()) {
                map.put(cd.getId(), cd.getImages());
            }
        }
        ClientQuestManager.getInstance().setChapterImages(map);
    }

    public List<ChapterData> getChapters() { return chapters; }
}
