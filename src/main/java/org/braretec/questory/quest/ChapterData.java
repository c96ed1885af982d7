/*
 * Holds one quest-book chapter (id, title, icon, visibility flag, chapter-wide quest style
 * defaults, and lists of images and quest links) and converts it to and from a Gson JsonObject.
 * toJson always writes id and title but writes every other key only when its value differs from
 * what the constructor sets. fromJson builds a chapter with those constructor values and then
 * overrides only the keys that are present, so omitted keys come back as the same defaults. Images
 * and links are serialized by delegating to ChapterImage and QuestLink.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a chapter in the quest book, together with its images and quest links.
 */
public class ChapterData {
    private String id;
    private String title;
    private String icon;
    private boolean alwaysInvisible;
    
    // Chapter-level quest style defaults
    private String defaultQuestShape;      // Default shape for quests in this chapter
    /**
     * A value of exactly 1.0 counts as "no override" and is left out of the saved JSON.
     */
    private double defaultQuestSize;       // Default size multiplier
    private boolean defaultHideDependencyLines;  // Hide dependency lines
    /**
     * Only values above zero are saved, so 0 and negatives both load back as 0.
     */
    private int defaultMinWidth;           // Minimum chapter width
    
    private List<ChapterImage> images;
    private List<QuestLink> questLinks;
    
    public ChapterData(String id, String title) {
        this.id = id;
        this.title = title;
        this.icon = null;
        this.alwaysInvisible = false;
        // Empty string means no chapter-wide shape; toJson calls isEmpty on this field, so it has
        // to hold a non-null string.
        this.defaultQuestShape = "";
        this.defaultQuestSize = 1.0;
        this.defaultHideDependencyLines = false;
        this.defaultMinWidth = 0;
        this.images = new ArrayList<>();
        this.questLinks = new ArrayList<>();
    }
    
    public String getId() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public boolean isAlwaysInvisible() {
        return alwaysInvisible;
    }
    
    public String getDefaultQuestShape() {
        return defaultQuestShape;
    }
    
    public double getDefaultQuestSize() {
        return defaultQuestSize;
    }
    
    public boolean isDefaultHideDependencyLines() {
        return defaultHideDependencyLines;
    }
    
    public int getDefaultMinWidth() {
        return defaultMinWidth;
    }
    
    /**
     * Returns the live list rather than a copy, so anything a caller adds or removes shows up in
     * the next toJson call.
     */
    public List<ChapterImage> getImages() {
        return images;
    }
    
    public List<QuestLink> getQuestLinks() {
        return questLinks;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public void setAlwaysInvisible(boolean alwaysInvisible) {
        this.alwaysInvisible = alwaysInvisible;
    }
    
    public void setDefaultQuestShape(String defaultQuestShape) {
        this.defaultQuestShape = defaultQuestShape;
    }
    
    public void setDefaultQuestSize(double defaultQuestSize) {
        this.defaultQuestSize = defaultQuestSize;
    }
    
    public void setDefaultHideDependencyLines(boolean defaultHideDependencyLines) {
        this.defaultHideDependencyLines = defaultHideDependencyLines;
    }
    
    public void setDefaultMinWidth(int defaultMinWidth) {
        this.defaultMinWidth = defaultMinWidth;
    }
    
    public void addImage(ChapterImage image) {
        this.images.add(image);
    }
    
    public void addQuestLink(QuestLink link) {
        this.questLinks.add(link);
    }
    
    /**
     * Converts this chapter to a JSON object.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", title);
        
        // A blank icon such as "  " is not written, so after a reload the icon is null rather than
        // blank.
        if (icon != null && !icon.isBlank()) {
            json.addProperty("icon", icon);
        }
        
        if (alwaysInvisible) {
            json.addProperty("always_invisible", true);
        }
        
        // Save chapter-level quest style defaults (only if non-default)
        if (!defaultQuestShape.isEmpty()) {
            json.addProperty("default_quest_shape", defaultQuestShape);
        }
        // Exact double comparison: 1.0 is skipped, while 1.5 or 0.999 is written.
        if (defaultQuestSize != 1.0) {
            json.addProperty("default_quest_size", defaultQuestSize);
        }
        if (defaultHideDependencyLines) {
            json.addProperty("default_hide_dependency_lines", true);
        }
        if (defaultMinWidth > 0) {
            json.addProperty("default_min_width", defaultMinWidth);
        }
        
        if (!images.isEmpty()) {
            JsonArray imagesArray = new JsonArray();
            // Items are written in list order, and fromJson appends them in the same order, so
            // their order survives a save and load.
            images.forEach(img -> imagesArray.add(img.toJson()));
            json.add("images", imagesArray);
        }
        
        if (!questLinks.isEmpty()) {
            JsonArray linksArray = new JsonArray();
            questLinks.forEach(link -> linksArray.add(link.toJson()));
            json.add("quest_links", linksArray);
        }
        
        return json;
    }
    
    /**
     * Creates a ChapterData from a JSON object.
     */
    public static ChapterData fromJson(JsonObject json) {
        // id and title are required. If a key is missing, Gson's get returns null and getAsString
        // throws a NullPointerException, so a chapter without either key cannot be loaded.
        String id = json.get("id").getAsString();
        String title = json.get("title").getAsString();
        
        // The constructor fills in every default first, so each if-block below only needs to
        // handle keys that are present.
        ChapterData chapter = new ChapterData(id, title);
        
        if (json.has("icon")) {
            chapter.setIcon(json.get("icon").getAsString());
        }
        
        // A key is applied whenever it is present, even if it holds the default value (false
        // here), which gives the same result as leaving it out.
        if (json.has("always_invisible")) {
            chapter.setAlwaysInvisible(json.get("always_invisible").getAsBoolean());
        }
        
        // Load chapter-level quest style defaults
        if (json.has("default_quest_shape")) {
            chapter.setDefaultQuestShape(json.get("default_quest_shape").getAsString());
        }
        if (json.has("default_quest_size")) {
            chapter.setDefaultQuestSize(json.get("default_quest_size").getAsDouble());
        }
        if (json.has("default_hide_dependency_lines")) {
            chapter.setDefaultHideDependencyLines(json.get("default_hide_dependency_lines").getAsBoolean());
        }
        if (json.has("default_min_width")) {
            chapter.setDefaultMinWidth(json.get("default_min_width").getAsInt());
        }
        
        if (json.has("images")) {
            JsonArray imagesArray = json.getAsJsonArray("images");
            // Each array element has to be a JSON object; getAsJsonObject throws
            // IllegalStateException for anything else, and that aborts the whole chapter load.
            imagesArray.forEach(elem -> {
                chapter.addImage(ChapterImage.fromJson(elem.getAsJsonObject()));
            });
        }
        
        if (json.has("quest_links")) {
            JsonArray linksArray = json.getAsJsonArray("quest_links");
            linksArray.forEach(elem -> {
                chapter.addQuestLink(QuestLink.fromJson(elem.getAsJsonObject()));
            });
        }
        
        return chapter;
    }
}
