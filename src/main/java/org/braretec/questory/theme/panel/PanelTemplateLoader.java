/*
 * Builds a name-to-PanelTemplate map for one theme: JSON files in the theme's panels directory
 * under config are read first, then bundled classpath defaults fill in whichever of four standard
 * names are still missing. File text and resource text both go through parseTemplate to
 * PanelTemplate.fromJson. Each failure is logged and turned into null, so that one entry is
 * skipped instead of ending the load.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelTemplateLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(PanelTemplateLoader.class);
    private static final Gson GSON = new Gson();

    /**
     * Each call builds a new map and rereads both disk and classpath. A missing or non-directory
     * folder is not an error; the result then holds only the defaults that resolve.
     */
    public static Map<String, PanelTemplate> loadPanels(String themeName) {
        Map<String, PanelTemplate> panels = new HashMap<>();
        
        // Relative to the working directory: theme "dark" gives
        // config/questory/themes/dark/panels.
        Path panelsDir = Paths.get("config", "questory", "themes", themeName, "panels");
        if (Files.exists(panelsDir) && Files.isDirectory(panelsDir)) {
            try {
                // An exception while listing ends the walk; templates already added stay and the
                // defaults still load.
                Files.list(panelsDir)
                        .filter(p -> p.toString().endsWith(".json"))
                        .forEach(path -> {
                            // The key is the file name without ".json", so quest_details.json
                            // replaces the bundled quest_details.
                            String name = path.getFileName().toString().replace(".json", "");
                            PanelTemplate template = loadTemplate(path);
                            if (template != null) {
                                panels.put(name, template);
                                LOGGER.info("Loaded panel template: {}", name);
                            }
                        });
            } catch (Exception e) {
                LOGGER.error("Failed to load panel templates from: {}", panelsDir, e);
            }
        }

        // Runs after the theme files and fills only absent keys, which is what lets theme files
        // take precedence.
        loadDefaultPanels(panels);

        return panels;
    }

    private static void loadDefaultPanels(Map<String, PanelTemplate> panels) {
        String[] defaultPanels = {"quest_details", "chapter_panel", "quest_list_item", "sidebar"};
        
        for (String name : defaultPanels) {
            if (!panels.containsKey(name)) {
                PanelTemplate template = loadDefaultTemplate(name);
                if (template != null) {
                    panels.put(name, template);
                    LOGGER.info("Loaded default panel template: {}", name);
                }
            }
        }
    }

    private static PanelTemplate loadTemplate(Path path) {
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            return parseTemplate(path.getFileName().toString().replace(".json", ""), json);
        } catch (Exception e) {
            LOGGER.error("Failed to load panel template from: {}", path, e);
            return null;
        }
    }

    private static PanelTemplate loadDefaultTemplate(String name) {
        String resourcePath = "panels/default/" + name + ".json";
        try (InputStream in = PanelTemplateLoader.class.getClassLoader().getResourceAsStream(resourcePath)) {
            // A null stream means there is no bundled default, so the method falls through to
            // return null.
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with "\n", so CRLF resources reach the parser with LF
                    // endings.
                    sb.append(line).append("\n");
                }
                return parseTemplate(name, sb.toString());
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load default panel template: {}", name, e);
        }
        // Return null if no default template exists
        return null;
    }

    private static PanelTemplate parseTemplate(String name, String json) {
        try {
            // The top level must be a JSON object; an array or primitive makes getAsJsonObject
            // throw, and the template becomes null.
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            return PanelTemplate.fromJson(name, jsonObject);
        } catch (Exception e) {
            LOGGER.error("Failed to parse panel template JSON for: {}", name, e);
            return null;
        }
    }
}
