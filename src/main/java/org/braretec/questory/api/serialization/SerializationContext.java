package org.braretec.questory.api.serialization;

import java.nio.file.Path;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.apache.logging.log4j.Logger;

/**
 * Context provided to codecs during serialization/deserialization.
 * Contains utilities for resolving references and accessing resources.
 */
public class SerializationContext {
    private final Path dataPath;
    private final int apiVersion;
    private final Logger logger;
    
    public SerializationContext(Path dataPath, int apiVersion, Logger logger) {
        this.dataPath = dataPath;
        this.apiVersion = apiVersion;
        this.logger = logger;
    }
    
    /**
     * Get the data directory path for loading resources.
     *
     * @return Path to questory data directory
     */
    public Path getDataPath() {
        return dataPath;
    }
    
    /**
     * Get the API version being used.
     * 
     * @return API version number
     */
    public int getApiVersion() {
        return apiVersion;
    }
    
    /**
     * Get the logger for error reporting.
     * 
     * @return Logger instance
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Create a ResourceLocation from a string identifier.
     * If the id already contains a namespace, it is used as-is; otherwise minecraft:
     *
     * @param raw e.g. minecraft:stone or stone
     * @return ResourceLocation instance or null if invalid
     */
    public class_2960 id(String raw) {
        // Null, empty and blank input all give null instead of an error, so callers must check the
        // result.
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        // An id with no colon gets the minecraft namespace, so "stone" becomes "minecraft:stone".
        if (!s.contains(":")) s = "minecraft:" + s;
        // A malformed id is logged and turned into null rather than thrown, so callers see a null
        // here and no exception.
        try {
            return new class_2960(s);
        } catch (Exception e) {
            if (logger != null) logger.error("Invalid id '{}': {}", raw, e.getMessage());
            return null;
        }
    }

    /**
     * Resolve an Item by id string (supports namespace; defaults to minecraft:)
     * @param itemId e.g. minecraft:boat, minecraft:cherry_boat, questory:my_item
     */
    public class_1792 resolveItem(String itemId) {
        // A null or invalid string passes null on, and the overload below then returns null.
        class_2960 rl = id(itemId);
        return resolveItem(rl);
    }

    /**
     * Resolve an Item by ResourceLocation.
     */
    public class_1792 resolveItem(class_2960 id) {
        if (id == null) return null;
        // Looks the id up in the item registry; an id that is not registered gives null.
        class_1792 it = class_7923.field_41178.method_10250(id) ? class_7923.field_41178.method_10223(id) : null;
        // Only a null result is logged; the logger itself may be null and is checked first.
        if (it == null && logger != null) {
            logger.warn("Unknown item id: {}", id);
        }
        return it;
    }

    /**
     * Create a TagKey<Item> for item tags.
     * @param tagId e.g. minecraft:boats or custom:my_tag
     */
    public class_6862<class_1792> resolveItemTag(String tagId) {
        // Only the id is checked; whether the tag actually exists is not checked here.
        class_2960 rl = id(tagId);
        if (rl == null) return null;
        return class_6862.method_40092(class_7924.field_41197, rl);
    }
}
