/*
 * Holds the mod's shared static state (the data and config paths, the config manager and the
 * running server) and runs startup. init only starts networking. initQuestSystem sets the paths,
 * loads config and initializes QuestManager, then sets up the team system with any FTB Teams or
 * Open Parties and Claims providers, then daily quests, then script integration. Each of those
 * later steps runs in its own try block, so a failure is logged and the next step still runs.
 * Until initQuestSystem runs, the path and config-manager getters return null.
 */
package org.braretec.questory;

import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.braretec.questory.config.ConfigManager;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.network.NetworkManager;

/**
 * Questory - 任务系统模块入口
 *
 * <p>负责初始化网络、配置、任务管理器、团队系统、每日任务及脚本集成。
 */
public final class Questory {
  public static final String MOD_ID = "questory";
  public static final int API_VERSION = 1;
  /**
   * The logger is named "Questify", not MOD_ID, so log filters must match that name.
   */
  public static final Logger LOGGER = LogManager.getLogger("Questify");

  private static Path dataPath;
  private static Path configPath;
  private static ConfigManager configManager;
  /**
   * Set by setServer or onServerStarting and cleared by onServerStopping, so getServer returns
   * null outside a running server.
   */
  private static net.minecraft.server.MinecraftServer serverInstance;

  public static void init() {
    LOGGER.info("Questify mod initializing...");
    NetworkManager.init();
  }

  public static void initQuestSystem(Path gamePath) {
    // For a gamePath of /game this gives /game/data/questory, and configPath becomes /game/config.
    dataPath = gamePath.resolve("data").resolve("questory");
    configPath = gamePath.resolve("config");

    configManager = new ConfigManager(configPath);
    // Runs before the team, daily-quest and script steps, which read QuestoryConfig.getInstance()
    // afterwards.
    configManager.loadConfig();

    QuestManager.initialize(dataPath);

    // Initialize TeamManager and the team provider integrations
    try {
      org.braretec.questory.config.QuestoryConfig cfg =
          org.braretec.questory.config.QuestoryConfig.getInstance();
      if (cfg.teamSystemEnabled) {
        // TeamManager is initialized before any provider is registered, because
        // TeamAPI.registerTeamProvider goes through TeamManager.getInstance().
        org.braretec.questory.team.TeamManager.initialize(dataPath, cfg.teamUseExternalProvider);
        // Register the FTB Teams provider if FTB Teams is present
        try {
          // Class.forName throws when the class can't be found, so a missing FTB Teams install
          // ends in the empty catch below and nothing is registered.
          if (Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI") != null) {
            org.braretec.questory.api.TeamAPI.registerTeamProvider(
                new org.braretec.questory.integration.FTBTeamsProvider());
            org.braretec.questory.integration.FTBTeamsIntegration.init();
            LOGGER.info("FTB Teams integration active");
          }
        } catch (Throwable ignored) {}
        // OPAC Integration
        if (cfg.opacIntegrationEnabled && cfg.opacUseAsTeamProvider) {
          // OPAC becomes a team provider only when both config flags are set, and its priority is
          // taken from config.
          try {
            if (Class.forName("xaero.pac.common.server.api.OpenPACServerAPI") != null) {
              org.braretec
                  .questory
                  .integration
                  .OPACTeamsProvider opacProvider =
                  new org.braretec.questory.integration.OPACTeamsProvider(
                      cfg.opacTeamProviderPriority);
              org.braretec.questory.api.TeamAPI.registerTeamProvider(opacProvider);
              org.braretec.questory.integration.OPACIntegration.init();
              LOGGER.info(
                  "Open Parties and Claims integration active (priority: {})",
                  cfg.opacTeamProviderPriority);
            }
          } catch (Throwable ignored) {}
        }
        // Pending rewards are set up only when the team system is enabled, after the providers are
        // registered.
        org.braretec.questory.team.PendingRewardManager.initialize(dataPath);
        LOGGER.info("Team system initialized");
      }
    } catch (Throwable t) {
      // Any failure in the team block, including reading the config, is reduced to its message in
      // the log, and startup continues.
      LOGGER.error("Failed to init TeamManager: {}", t.getMessage());
    }

    try {
      // Receives the QuestManager instance, obtained after QuestManager.initialize has run above.
      org.braretec.questory.manager.DailyQuestManager.getInstance()
          .init(dataPath, QuestManager.getInstance());
    } catch (Throwable t) {
      LOGGER.error("Failed to init DailyQuestManager: {}", t.getMessage());
    }
    // Initialize ScriptIntegration last
    try {
      org.braretec.questory.config.QuestoryConfig cfg =
          org.braretec.questory.config.QuestoryConfig.getInstance();
      if (cfg.scriptIntegrationEnabled) {
        boolean kubePresent = false;
        try {
          // Detecting KubeJS only changes the log text: ScriptIntegration.init runs either way,
          // and a failed check leaves kubePresent false.
          kubePresent = dev.architectury.platform.Platform.isModLoaded("kubejs");
        } catch (Throwable ignored) {}
        LOGGER.info("ScriptIntegration enabled{}", kubePresent ? " (KubeJS detected)" : "");
        org.braretec.questory.integration.ScriptIntegration.init();
      }
    } catch (Throwable t) {
      LOGGER.error("Failed to init ScriptIntegration: {}", t.getMessage());
    }

    LOGGER.info("Questify quest system initialized");
    LOGGER.info("  Data path: {}", dataPath);
    LOGGER.info("  Config path: {}", configPath);
  }

  public static Path getDataPath() {
    return dataPath;
  }

  public static Path getConfigPath() {
    return configPath;
  }

  public static ConfigManager getConfigManager() {
    return configManager;
  }

  public static net.minecraft.server.MinecraftServer getServer() {
    return serverInstance;
  }

  public static void setServer(net.minecraft.server.MinecraftServer server) {
    serverInstance = server;
  }

  public static void onServerStarting(net.minecraft.server.MinecraftServer server) {
    // Has the same effect on serverInstance as setServer, plus a log line.
    serverInstance = server;
    LOGGER.info("Server starting, Questory ready");
  }

  public static void onServerStopping() {
    try {
      // Any Throwable is ignored, including OPAC classes being absent, so shutdown always reaches
      // the null assignment below.
      org.braretec.questory.integration.OPACIntegration.clearCache();
    } catch (Throwable ignored) {
    }
    serverInstance = null;
    LOGGER.info("Server stopping, Questory cleanup complete");
  }

  /** 服务端每 tick 调度 OPAC 事件处理 */
  public static void onServerTick(net.minecraft.server.MinecraftServer server) {
    try {
      // Called every tick; errors are swallowed so a missing or failing OPAC integration can't
      // break the tick.
      org.braretec.questory.integration.OPACIntegration.onServerTick(server);
    } catch (Throwable ignored) {
    }
  }
}
