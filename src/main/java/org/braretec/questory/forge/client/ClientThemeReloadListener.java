/*
 * Chooses the client's quest theme on each resource reload, trying three sources in order: a named
 * file under config/questory/themes, then every resource-pack copy of THEME_RL merged into one
 * text, then a built-in default. All loading runs on the background executor, after which the
 * future waits at the preparation barrier and leaves nothing for the apply phase. Each successful
 * load replaces QuestTheme.instance and clears its cache.
 */
package org.braretec.questory.forge.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.NotNull;
import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.ThemeLoader;

/**
 * Client-side theme reload listener
 */
public class ClientThemeReloadListener implements PreparableReloadListener {
    /**
     * Read from every pack that provides it, not only the top one.
     */
    private static final ResourceLocation THEME_RL = ResourceLocation.fromNamespaceAndPath("ftbquests", "ftb_quests_theme.txt");

    @NotNull
    @Override
    public CompletableFuture<Void> m_5540_(PreparationBarrier preparationBarrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        return CompletableFuture.runAsync(() -> {
            // Try to load custom theme from config/questory/themes/
            QuestoryConfig config = QuestoryConfig.getInstance();
            // Example: a customThemeName of " dark " is trimmed and resolved to
            // config/questory/themes/dark.txt relative to the working directory. A missing file or
            // any load error falls through to the resource-pack theme.
            if (config.customThemeName != null && !config.customThemeName.trim().isEmpty()) {
                try {
                    Path themesDir = Paths.get("config", "questory", "themes");
                    Path customThemePath = themesDir.resolve(config.customThemeName.trim() + ".txt");
                    if (Files.exists(customThemePath)) {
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

            // Fallback to resource pack theme
            try {
                List<String> combined = new ArrayList<>();
                List<Resource> resources = resourceManager.m_213829_(THEME_RL);
                for (Resource res : resources) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8))) {
                        combined.addAll(br.lines().collect(Collectors.toList()));
                        // An empty line is appended after each pack's lines, keeping the files
                        // apart in the combined list passed to parseTheme.
                        combined.add("");
                    }
                }
                // An empty list means no pack supplied the file. A read failure in any one pack
                // abandons the whole merge through the catch below.
                if (!combined.isEmpty()) {
                    QuestTheme theme = ThemeLoader.parseTheme(combined);
                    QuestTheme.instance = theme;
                    QuestTheme.instance.clearCache();
                    Questory.LOGGER.info("[Questory] Loaded theme from ResourceManager: {}", THEME_RL);
                    return;
                }
            } catch (Throwable t) {
                Questory.LOGGER.error("[Questory] Failed to load theme from ResourceManager: {}", t.getMessage(), t);
            }
            // Fallback default if nothing available
            if (QuestTheme.instance == null) {
                QuestTheme.instance = ThemeLoader.createDefaultTheme();
            }
        }, backgroundExecutor).thenCompose(preparationBarrier::m_6769_);
    }
}
