/*
 * Works out which modpack is running by trying three sources in order and caching the first hit in
 * a static field. The sources are a custom questory_modpack.json, then a CurseForge manifest.json,
 * then a Modrinth modrinth.index.json, each resolved against the process working directory. If
 * none matches, a fixed placeholder with id unknown is cached. No files are read again until
 * clearCache is called.
 */
package org.braretec.questory.modpack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.braretec.questory.Questory;

public class ModpackDetector {

    /**
     * Shared by all callers with no synchronization; null means detection has not yet run or the
     * cache was cleared.
     */
    private static ModpackInfo cachedInfo = null;

    /**
     * Detect modpack information from various sources
     */
    public static ModpackInfo detect() {
        // Once set, this value is returned even if files on disk change; call clearCache first to
        // detect again.
        if (cachedInfo != null) {
            return cachedInfo;
        }

        ModpackInfo info = null;

        // Try custom config first
        info = detectFromCustom();
        if (info != null) {
            Questory.LOGGER.info("Detected modpack from custom config: {}", info);
            cachedInfo = info;
            return info;
        }

        // Try CurseForge
        info = detectFromCurseForge();
        if (info != null) {
            Questory.LOGGER.info("Detected CurseForge modpack: {}", info);
            cachedInfo = info;
            return info;
        }

        // Try Modrinth
        info = detectFromModrinth();
        if (info != null) {
            Questory.LOGGER.info("Detected Modrinth modpack: {}", info);
            cachedInfo = info;
            return info;
        }

        // Fallback to generic
        Questory.LOGGER.info("No modpack detected, using 'unknown'");
        // The placeholder is cached too, so a pack file added after the first call is not seen
        // without clearCache.
        info = new ModpackInfo(
                "unknown",
                "Custom Modpack",
                "1.0.0",
                "unknown"
        );
        cachedInfo = info;
        return info;
    }

    /**
     * Clear cached modpack info
     */
    public static void clearCache() {
        cachedInfo = null;
    }

    /**
     * Detect from custom questory_modpack.json file
     */
    private static ModpackInfo detectFromCustom() {
        try {
            Path customPath = Paths.get("questory_modpack.json");
            Path absolutePath = customPath.toAbsolutePath();

            Questory.LOGGER.info("Looking for custom modpack config at: {}", absolutePath);

            // Existence is checked against the relative path; the absolute form is used only for
            // logging.
            if (!Files.exists(customPath)) {
                Questory.LOGGER.debug("Custom modpack config not found at: {}", absolutePath);
                return null;
            }

            Questory.LOGGER.info("Found custom modpack config at: {}", absolutePath);

            JsonObject json = JsonParser.parseReader(new FileReader(customPath.toFile())).getAsJsonObject();

            String id = json.has("id") ? json.get("id").getAsString() : null;
            String name = json.has("name") ? json.get("name").getAsString() : null;
            String version = json.has("version") ? json.get("version").getAsString() : null;

            // All three fields are required, and no defaults are filled in, unlike the other
            // sources. If any field is missing, the custom source is skipped and detection moves
            // on to CurseForge.
            if (id != null && name != null && version != null) {
                Questory.LOGGER.info("Successfully parsed custom modpack config: id={}, name={}, version={}", id, name, version);
                return new ModpackInfo(id, name, version, "custom");
            } else {
                Questory.LOGGER.warn("Custom modpack config is missing required fields. id={}, name={}, version={}", id, name, version);
            }

        } catch (Exception e) {
            // Parse errors, such as a root that is not an object, end up here and return null so
            // the next source is tried.
            Questory.LOGGER.warn("Failed to read custom modpack config", e);
        }

        return null;
    }

    /**
     * Detect from CurseForge manifest.json
     */
    private static ModpackInfo detectFromCurseForge() {
        try {
            // Paths are checked in order. An existing file that is not a modpack manifest lets the
            // loop continue, but a parse exception ends the whole CurseForge search.
            Path[] possiblePaths = {
                    Paths.get("manifest.json"),
                    Paths.get("curseforge", "manifest.json"),
                    Paths.get("..", "manifest.json")
            };

            for (Path path : possiblePaths) {
                if (Files.exists(path)) {
                    JsonObject json = JsonParser.parseReader(new FileReader(path.toFile())).getAsJsonObject();

                    // CurseForge manifest has "manifestType": "minecraftModpack"
                    if (json.has("manifestType") && "minecraftModpack".equals(json.get("manifestType").getAsString())) {
                        String name = json.has("name") ? json.get("name").getAsString() : "Unknown CurseForge Pack";
                        String version = json.has("version") ? json.get("version").getAsString() : "1.0.0";
                        // Try to create a safe ID
                        String id = "cf_" + name.toLowerCase().replaceAll("[^a-z0-9_]", "_");

                        // A projectID, when present, replaces the name-based id, e.g. projectID
                        // 1234 gives cf_1234.
                        if (json.has("projectID")) {
                            id = "cf_" + json.get("projectID").getAsString();
                        }

                        return new ModpackInfo(id, name, version, "curseforge");
                    }
                }
            }
        } catch (Exception e) {
            Questory.LOGGER.debug("Failed to detect CurseForge modpack", e);
        }

        return null;
    }

    /**
     * Detect from Modrinth modrinth.index.json
     */
    private static ModpackInfo detectFromModrinth() {
        try {
            // Modrinth stores pack info in modrinth.index.json
            Path[] possiblePaths = {
                    Paths.get("modrinth.index.json"),
                    Paths.get("modrinth", "modrinth.index.json"),
                    Paths.get("..", "modrinth.index.json")
            };

            for (Path path : possiblePaths) {
                if (Files.exists(path)) {
                    JsonObject json = JsonParser.parseReader(new FileReader(path.toFile())).getAsJsonObject();

                    // Any file that has a formatVersion key is accepted; the key's value is not
                    // checked.
                    if (json.has("formatVersion")) {
                        String name = json.has("name") ? json.get("name").getAsString() : "Unknown Modrinth Pack";
                        String version = json.has("versionId") ? json.get("versionId").getAsString() : "1.0.0";
                        // Modrinth ids are always name-based, e.g. Cool Pack 2 gives
                        // mr_cool_pack_2.
                        String id = "mr_" + name.toLowerCase().replaceAll("[^a-z0-9_]", "_");

                        return new ModpackInfo(id, name, version, "modrinth");
                    }
                }
            }
        } catch (Exception e) {
            // Logged only at debug level, so a broken Modrinth file falls through quietly to the
            // generic fallback.
            Questory.LOGGER.debug("Failed to detect Modrinth modpack", e);
        }

        return null;
    }
}
