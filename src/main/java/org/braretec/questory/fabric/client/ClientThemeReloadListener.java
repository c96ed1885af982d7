/*
 * Reloads the client's quest theme into the shared QuestTheme.instance each time Fabric runs
 * reload listeners. It tries a named file from the config folder first, then every copy of the
 * resource-pack theme file, and otherwise keeps or creates a default theme. Each successful load
 * replaces the instance, clears its cache and returns, so later sources are not tried.
 */
package org.braretec.questory.fabric.client;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.jetbrains.annotations.NotNull;
import org.braretec.questory.Questory;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.ThemeLoader;

/**
 * Client-side listener for theme loading on Fabric.
 * 
 * Loads themes in the following order:
 * 1. Client config folder (config/questory/themes/)
 * 2. Resource pack theme (assets/ftbquests/ftb_quests_theme.txt)
 * 3. Default theme (fallback)
 */
public class ClientThemeReloadListener implements SimpleSynchronousResourceReloadListener {
    
    /**
     * Resource location that is looked up in every loaded pack; in step 2 the lines of all matches
     * are merged.
     */
    private static final class_2960 THEME_RL = new class_2960("ftbquests", "ftb_quests_theme.txt");
    
    @NotNull
    @Override
    public class_2960 getFabricId() {
        return new class_2960("questory", "client_theme_reload");
    }
    
    @Override
    public void method_14491(class_3300 manager) {
        // 1) Try custom theme from client config folder FIRST
        var config = org.braretec.questory.config.QuestoryConfig.getInstance();
        if (config.customThemeName != null && !config.customThemeName.trim().isEmpty()) {
            try {
                java.nio.file.Path themesDir = java.nio.file.Paths.get("config", "questory", "themes");
                // The name is trimmed, given a .txt suffix and resolved against the process
                // working directory, so a setting of " dark " reads
                // config/questory/themes/dark.txt. A missing file or a load error falls through to
                // step 2.
                java.nio.file.Path customThemePath = themesDir.resolve(config.customThemeName.trim() + ".txt");
                
                if (java.nio.file.Files.exists(customThemePath)) {
                    QuestTheme theme = ThemeLoader.loadTheme(customThemePath);
                    QuestTheme.instance = theme;
                    QuestTheme.instance.clearCache();
                    Questory.LOGGER.info("[Questory] Loaded custom theme: {}", config.customThemeName);
                    return;
                } else {
                    Questory.LOGGER.info("[Questory] Custom theme not found: {}, falling back to resource pack theme", customThemePath);
                }
            } catch (Throwable t) {
                Questory.LOGGER.error("[Questory] Failed to load custom theme: {}", t.getMessage(), t);
            }
        }
        
        // 2) Try resource pack theme
        try {
            if (manager != null) {
                java.util.List<String> combined = new java.util.ArrayList<>();
                // Every resource matching THEME_RL is read as UTF-8, and a blank line is appended
                // after each one so the files stay separated in the combined list. If nothing
                // matches, the list stays empty and step 3 runs.
                for (class_3298 res : manager.method_14489(THEME_RL)) {
                    try (java.io.BufferedReader br = new java.io.BufferedReader(
                            new java.io.InputStreamReader(res.method_14482(), java.nio.charset.StandardCharsets.UTF_8))) {
                        combined.addAll(br.lines().collect(java.util.stream.Collectors.toList()));
                        combined.add(""); // separator between multiple resources
                    }
                }
                if (!combined.isEmpty()) {
                    QuestTheme theme = ThemeLoader.parseTheme(combined);
                    QuestTheme.instance = theme;
                    QuestTheme.instance.clearCache();
                    Questory.LOGGER.info("[Questory] Loaded theme from ResourceManager: {}", THEME_RL);
                    return;
                }
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("[Questory] Failed to load theme from ResourceManager: {}", t.getMessage(), t);
        }
        
        // 3) Fallback: default theme
        if (QuestTheme.instance == null) {
            // A theme loaded by an earlier reload is kept when both sources fail; the default is
            // built only when no theme exists yet.
            QuestTheme.instance = ThemeLoader.createDefaultTheme();
        }
    }
}
