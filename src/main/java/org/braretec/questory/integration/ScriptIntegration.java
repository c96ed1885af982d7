/*
 * Passes quest events on to outside scripts in two ways: an HTTP POST of a JSON payload and a
 * server command built from a template. init() registers five listeners with QuestEventBus, and no
 * event is relayed before it runs. Each listener checks its own config flag, then handleEvent
 * builds the payload. It sends the webhook on another thread when allowed. If the event type has a
 * non-blank command template, it writes the payload to storage questory:ctx and then runs the
 * substituted command. start, progress and complete are small QuestoryAPI wrappers that turn
 * errors into false or into nothing.
 */
package org.braretec.questory.integration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.Questory;
import org.braretec.questory.api.events.QuestCompletedEvent;
import org.braretec.questory.api.events.QuestEventBus;
import org.braretec.questory.api.events.QuestProgressEvent;
import org.braretec.questory.api.events.QuestStartedEvent;
import org.braretec.questory.api.events.QuestUnlockedEvent;
import org.braretec.questory.api.events.RewardClaimedEvent;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.quest.Quest;

/**
 * Usa solo MC API y cliente HTTP de JDK.
 */
public final class ScriptIntegration {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ScriptIntegration() {}

    public static void init() {
        QuestEventBus.register(QuestUnlockedEvent.class, ScriptIntegration::onQuestUnlocked);
        QuestEventBus.register(QuestCompletedEvent.class, ScriptIntegration::onQuestCompleted);

        QuestEventBus.register(QuestStartedEvent.class, ScriptIntegration::onQuestStarted);
        QuestEventBus.register(QuestProgressEvent.class, ScriptIntegration::onQuestProgress);
        QuestEventBus.register(RewardClaimedEvent.class, ScriptIntegration::onRewardClaimed);

        Questory.LOGGER.info("ScriptIntegration initialized (listeners registered)");
    }

    private static void onQuestUnlocked(QuestUnlockedEvent ev) {
        if (!QuestoryConfig.getInstance().scriptEmitOnUnlock) return;
        handleEvent("quest_unlocked", ev.getPlayer(), ev.getQuest(), null);
    }

    private static void onQuestCompleted(QuestCompletedEvent ev) {
        if (!QuestoryConfig.getInstance().scriptEmitOnCompleted) return;
        // completion_time becomes part of the payload, so the webhook, the ctx storage and the
        // {completion_time} placeholder all see it.
        Map<String, Object> extra = new HashMap<>();
        extra.put("completion_time", ev.getCompletionTime());
        handleEvent("quest_completed", ev.getPlayer(), ev.getQuest(), extra);
    }

    private static void onQuestStarted(QuestStartedEvent ev) {
        if (!QuestoryConfig.getInstance().scriptEmitOnStarted) return;
        handleEvent("quest_started", ev.getPlayer(), ev.getQuest(), null);
    }

    private static void onQuestProgress(QuestProgressEvent ev) {
        if (!QuestoryConfig.getInstance().scriptEmitOnProgress) return;
        // Adds the requirement type and the progress values before and after the change.
        Map<String, Object> extra = new HashMap<>();
        extra.put("requirement_type", ev.getRequirement().getType());
        extra.put("old_progress", ev.getOldProgress());
        extra.put("new_progress", ev.getNewProgress());
        handleEvent("quest_progress", ev.getPlayer(), ev.getQuest(), extra);
    }

    private static void onRewardClaimed(RewardClaimedEvent ev) {
        if (!QuestoryConfig.getInstance().scriptEmitOnRewardClaimed) return;
        handleEvent("reward_claimed", ev.getPlayer(), ev.getQuest(), null);
    }

    private static void handleEvent(String type, class_3222 player, Quest quest, Map<String, Object> extra) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        // The master switch is checked after each per-event flag, so both must be on for anything
        // to run.
        if (!cfg.scriptIntegrationEnabled) return;

        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("player", player.method_7334().getName());
        payload.put("uuid", player.method_5667().toString());
        payload.put("quest_id", quest.getId());
        payload.put("quest_title", quest.getTitle());
        payload.put("group", quest.getGroup());
        payload.put("timestamp", Instant.now().toString());
        // Extra keys are put after the base keys, so an extra key with a base key's name would
        // replace it.
        if (extra != null) payload.putAll(extra);

        // HTTP webhook (fire-and-forget)
        if (cfg.scriptAllowExternalHttp && cfg.scriptWebhookUrl != null && !cfg.scriptWebhookUrl.isBlank()) {
            // A malformed URL makes URI.create throw here. The error is logged and the command
            // step below still runs.
            try {
                String json = GSON.toJson(payload);
                HttpClient client = HttpClient.newBuilder()
                        .version(HttpClient.Version.HTTP_1_1)
                        .build();
                // The timeout is floored at 1000 ms: a configured 200 becomes 1000, while 5000
                // stays 5000.
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(cfg.scriptWebhookUrl))
                        .timeout(Duration.ofMillis(Math.max(1000, cfg.scriptHttpTimeoutMs)))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                        .build();
                // runAsync with no executor uses the common ForkJoinPool, so the blocking send
                // ties up a pool thread and the event handler returns without waiting.
                CompletableFuture.runAsync(() -> {
                    try {
                        HttpResponse<String> resp = client.send(req, HttpResponse.BodyHandlers.ofString());
                        // Only 2xx counts as success. Other statuses log a warning, transport
                        // errors log an error, and nothing is retried.
                        if (resp.statusCode() >= 200 && resp.statusCode() < 300) {
                            Questory.LOGGER.debug("Webhook OK: {}", resp.statusCode());
                        } else {
                            Questory.LOGGER.warn("Webhook failed: {}", resp.statusCode());
                        }
                    } catch (Exception ex) {
                        Questory.LOGGER.error("Webhook error: {}", ex.getMessage());
                    }
                });
            } catch (Throwable t) {
                Questory.LOGGER.error("Failed to queue webhook: {}", t.getMessage());
            }
        }

        // Comando server-side con placeholders y storage ctx
        String template = switch (type) {
            case "quest_unlocked" -> cfg.scriptCommandOnUnlock;
            case "quest_completed" -> cfg.scriptCommandOnComplete;
            case "quest_started" -> cfg.scriptCommandOnStarted;
            case "quest_progress" -> cfg.scriptCommandOnProgress;
            case "reward_claimed" -> cfg.scriptCommandOnRewardClaimed;
            default -> "";
        };
        // An event type with no template, or a null or blank one, skips both commands. The storage
        // write runs first so that the template command can read this event's data from
        // questory:ctx.
        if (template != null && !template.isBlank()) {
            // Snapshot del payload en storage questory:ctx
            String snbt = toSnbt(payload);
            runServerCommand(player, "data modify storage questory:ctx set value " + snbt);

            String cmd = substitute(template, payload);
            runServerCommand(player, cmd);
        }
    }

    /**
     * Fixed placeholders are replaced by plain string replacement. A missing base key prints as
     * "null" through String.valueOf, and an optional placeholder stays literal when its key is
     * absent. Example: "say {player} did {quest_id}" with player Sam and quest_id q1 gives "say
     * Sam did q1".
     */
    private static String substitute(String template, Map<String, Object> ctx) {
        String out = template;
        out = out.replace("{player}", String.valueOf(ctx.get("player")));
        out = out.replace("{uuid}", String.valueOf(ctx.get("uuid")));
        out = out.replace("{quest_id}", String.valueOf(ctx.get("quest_id")));
        out = out.replace("{quest_title}", String.valueOf(ctx.get("quest_title")));
        out = out.replace("{group}", String.valueOf(ctx.get("group")));
        out = out.replace("{timestamp}", String.valueOf(ctx.get("timestamp")));
        // campos opcionales
        if (ctx.containsKey("completion_time")) out = out.replace("{completion_time}", String.valueOf(ctx.get("completion_time")));
        if (ctx.containsKey("requirement_type")) out = out.replace("{requirement_type}", String.valueOf(ctx.get("requirement_type")));
        if (ctx.containsKey("old_progress")) out = out.replace("{old_progress}", String.valueOf(ctx.get("old_progress")));
        if (ctx.containsKey("new_progress")) out = out.replace("{new_progress}", String.valueOf(ctx.get("new_progress")));
        return out;
    }

    private static String toSnbt(Map<String, Object> map) {
        // Serializa a JSON compacto
        String json = GSON.toJson(map);
        return json;
    }

    /**
     * Runs the command on the server reached through player.method_5682(), and skips it when that
     * is null. A result below 1 logs a warning and any throw logs an error, so a failing command
     * never reaches the event caller.
     */
    private static void runServerCommand(class_3222 player, String command) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) return;
            class_2168 source = server.method_3739()
                .method_9217()
                .method_9206(4);
            // One leading slash is stripped, e.g. "/say hi" runs as "say hi".
            String cmd = command.startsWith("/") ? command.substring(1) : command;
            int res = server.method_3734().method_44252(source, cmd);
            if (res < 1) {
                Questory.LOGGER.warn("Command returned code {}: {}", res, command);
            }
        } catch (Throwable t) {
            Questory.LOGGER.error("Failed to run command: {}", t.getMessage());
        }
    }


    // Helpers opcionales para gating con el evento pre-start
    public static boolean start(class_3222 player, String questId) {
        // Devuelve false si un script/otro sistema cancela el evento
        try {
            // Only posts QuestPreStartEvent and reports whether it went uncanceled; the quest
            // itself is not started here. An unknown quest id or any throw returns false.
            Quest quest = org.braretec.questory.api.QuestoryAPI.getQuest(questId);
            if (quest == null) return false;
            org.braretec.questory.api.events.QuestPreStartEvent pre = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
            org.braretec.questory.api.events.QuestEventBus.post(pre);
            if (pre.isCanceled()) return false;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    public static void progress(class_3222 player, String questId, String requirementId, int amount) {
        try {
            // Forwards the player's method_5667() id; any error is swallowed.
            org.braretec.questory.api.QuestoryAPI.trackCustomProgress(player.method_5667(), questId, requirementId, amount);
        } catch (Throwable ignored) {}
    }
    public static boolean complete(class_3222 player, String questId) {
        try {
            // Returns completeQuest's result, or false if it throws.
            return org.braretec.questory.api.QuestoryAPI.completeQuest(player, questId);
        } catch (Throwable t) {
            return false;
        }
    }
}
