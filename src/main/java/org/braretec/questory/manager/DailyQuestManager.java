package org.braretec.questory.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;

/**
 * Модуль ежедневных квестов (инкапсулированный, отключаемый конфигом).
 *
 * Назначение:
 * - Подтягивать набор квестов с удалённого сервера (JSON) при загрузке мира, по интервалу и при ролловере.
 * - Помечать такие квесты тегом/группой и автоматически регистрировать/выгружать их.
 * - Контролировать завершение квестов текущего дня и проставлять совершение дня.
 *
 * Формат ответа сервера (пример):
 * {
 *   "daily_id": "2025-10-14",
 *   "group": "Daily",
 *   "quests": [ {  } ]
 * }
 *
 */
public class DailyQuestManager {
    /**
     * Единственный экземпляр менеджера (ленивое создание).
     */
    private static DailyQuestManager instance;

    /** Базовая папка мира/сервера, внутри создаётся папка ежедневных данных */
    private Path dataPath;
    /** Папка ежедневных данных */
    private Path dailyDir;
    /** Подпапка history в папке ежедневных данных */
    private Path dailyHistoryDir;

    /**
     * Ссылка на основной менеджер квестов для регистрации квестов и прогресса.
     */
    private QuestManager questManager;

    /**
     * Возвращает синглтон DailyQuestManager.
     * Менеджер создаётся лениво при первом обращении.
     *
     * @return единственный экземпляр {@code DailyQuestManager}
     */
    public static DailyQuestManager getInstance() {
        // Creation is not synchronized; concurrent first calls from different threads could each
        // build an instance.
        if (instance == null) {
            instance = new DailyQuestManager();
        }
        return instance;
    }

    /** Идентификатор текущего дня, совпадает с daily_id удалённого payload. */
    private String currentDailyId = "";
    /** Когда в последний раз успешно применяли данные (ms). */
    private long lastFetchMillis = 0L;
    /** Когда ожидать следующую запланированную перезагрузку (ms) по интервалу. */
    private long nextIntervalCheckMs = 0L;
    /** Последняя дата, для которой уже выполнили ролловер (YYYY-MM-DD). */
    private String lastRolloverProcessedDate = "";
    /** Последний daily_id, оповещение о котором уже разошли по игрокам. */
    private String lastBroadcastDailyId = "";
    /** Текущее заголовок (отображаемое имя) ежедневных квестов из payload. */
    private String currentTitle = "";
    /** Начало действия текущего дня из payload. */
    private String currentValidFrom = "";
    /** Конец действия текущего дня из payload. */
    private String currentValidUntil = "";
    /** Часовой пояс ролловера из payload. */
    private String currentRolloverTz = "";
    /** Режим завершения дня из payload (ALL/ANY). */
    private String currentCompletionMode = "";
    /** Порог минимального количества квестов для дейли из payload. */
    private int currentMinQuestsToComplete = -1;
    /** Фоновая загрузка payload из onServerTick; результат применяется на тике сервера. */
    private java.util.concurrent.CompletableFuture<Optional<JsonObject>> pendingFetch;
    /** daily_id на момент запуска фоновой загрузки. */
    private String pendingBefore = "";
    private DailyQuestManager() { }

    public void init(Path dataPath, QuestManager qm) {
        this.dataPath = dataPath;
        this.questManager = qm;
        // Подготовка директорий для кэша ежедневных данных.
        // Может использоваться override имени папки из конфигурации.
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        String dirOverride = (cfg.dailyDataDirNameOverride != null && !cfg.dailyDataDirNameOverride.isBlank())
                ? cfg.dailyDataDirNameOverride
                : "daily";
        this.dailyDir = dataPath.resolve(dirOverride);
        this.dailyHistoryDir = this.dailyDir.resolve("history");
        try {
            Files.createDirectories(this.dailyDir);
            Files.createDirectories(this.dailyHistoryDir);
        } catch (IOException e) {
            System.err.println("[Questory] Failed to create daily directories: " + e.getMessage());
        }

        // With fetch-on-load off, nothing is loaded here; the first interval check or the rollover
        // in onServerTick does the first load, because nextIntervalCheckMs starts at 0.
        if (cfg.dailyEnable && cfg.dailyFetchOnWorldLoad) {
            reload();
            scheduleNextInterval();
        }
    }

    /**
     * Выполняет перезагрузку дневных данных в зависимости от конфигурации:
     * - если модуль выключен — возвращает {@code false};
     * - иначе запрашивает payload с удалённого сервера и применяет его через `applyPayload`;
     * - если загрузка не удалась — применяет офлайн-режим из конфигурации.
     *
     * @return {@code true}, если данные применены или сохранены прежние; {@code false} в остальных случаях
     */
    public boolean reload() {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.dailyEnable) {
            System.out.println("[Questory] Daily system disabled in config");
            return false;
        }

        Optional<JsonObject> payload = fetchRemote(cfg);
        if (payload.isEmpty()) {
            System.err.println("[Questory] Daily fetch failed; applying offline fallback: " + cfg.dailyOfflineFallback);
            return applyOfflineFallback();
        }

        return applyPayload(payload.get(), true);
    }

    /**
     * Формирует короткую сводку состояния дневного модуля для логов/диагностики.
     *
     * @return строковое представление состояния системы ежедневных квестов
     */
    public String getStatusSummary() {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        return "Daily {enabled=" + cfg.dailyEnable +
                ", id=" + (currentDailyId == null ? "" : currentDailyId) +
                ", url=" + cfg.dailyRemoteUrl +
                ", lastFetchMs=" + lastFetchMillis + "}";
    }

    /**
     * Включает или отключает дневной модуль в конфиге и сохраняет файл конфигурации.
     * При включении немедленно инициирует загрузку данных и планирует следующий
     * интервал опроса.
     *
     * @param enabled флаг включения модуля
     */
    public void setEnabled(boolean enabled) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        cfg.dailyEnable = enabled;
        QuestoryConfig.save(Questory.getConfigPath());
        if (enabled) {
            // Переинициализировать кэш/загрузку при переключении
            reload();
            scheduleNextInterval();
        }
    }

    /**
     * Обновляет удалённый URL для получения payload ежедневных квестов и
     * сохраняет конфиг на диск. Строка приводится к trim.
     *
     * @param url новый remote URL (может быть пустым/null для удаления)
     */
    public void setRemoteUrl(String url) {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        cfg.dailyRemoteUrl = url == null ? "" : url.trim();
        QuestoryConfig.save(Questory.getConfigPath());
    }

    /**
     * Проверяет завершение текущего дня при завершении квеста. Если условия
     * выполнены, отмечает день завершённым и отправляет игроку уведомление.
     *
     * @param player   игрок, для которого проверяется завершение
     * @param quest    завершённый квест (может быть вне дневного набора)
     */
    public void onQuestCompleted(net.minecraft.class_3222 player, org.braretec.questory.quest.Quest quest) {
        try {
            if (quest == null) return;
            QuestoryConfig cfg = QuestoryConfig.getInstance();
            if (!cfg.dailyEnable) return;

            // Считаем только ежедневные квесты
            boolean isDaily = quest.getTags().contains(cfg.dailyTagKey)
                    || (quest.getId() != null && quest.getId().startsWith(cfg.dailyPrefixQuestIds));
            if (!isDaily) return;

            // if day already completed, skip
            org.braretec.questory.quest.QuestProgress pm = questManager.getProgress(player.method_5667());
            // Once a day is marked complete for this player, later completions are not
            // re-evaluated or re-announced.
            if (pm.hasCompletedDaily(currentDailyId)) return;

            // Считаем, сколько квестов текущего дня завершил этот игрок
            int completed = 0;
            int total = 0;
            for (org.braretec.questory.quest.Quest q : questManager.getAllQuests()) {
                boolean qDaily = q.getTags().contains(cfg.dailyTagKey)
                        && (q.getId() != null && q.getId().startsWith(cfg.dailyPrefixQuestIds + currentDailyId + "_"));
                if (!qDaily) continue;
                total++;
                if (pm.isQuestCompleted(q.getId())) completed++;
            }
            // effective policy: payload override -> config fallback
            int minRequired = (currentMinQuestsToComplete >= 0) ? currentMinQuestsToComplete : cfg.dailyMinQuestsToComplete;
            String mode = (currentCompletionMode == null || currentCompletionMode.isBlank()) ? cfg.dailyCompletionMode : currentCompletionMode;
            int required;
            // Precedence: a positive minimum wins and is capped by the day's quest count (min 5
            // with 3 quests needs 3); a minimum of 0 falls through to the mode, where ANY needs 1
            // and anything else needs all.
            if (minRequired > 0) {
                required = Math.min(minRequired, total);
            } else if ("ANY".equalsIgnoreCase(mode)) {
                required = 1;
            } else {
                required = total;
            }

            // total > 0 stops a day with no daily quests from being marked complete, since
            // required would then be 0.
            if (total > 0 && completed >= required) {
                // отметить день как выполнен, если достигнут минимум или завершены все
                pm.markDailyCompleted(currentDailyId);
                questManager.saveAll();
                player.method_43496(net.minecraft.class_2561.method_43470("Daily completed: " + currentDailyId + " (" + completed + "/" + total + ")").method_27692(net.minecraft.class_124.field_1065));
            }
        } catch (Exception ignored) { }
    }

    /**
     * Запускает фоновые задачи: регулярную загрузку payload по интервалу и
     * ежедневный ролловер в указанное час/зона из конфигурации.
     */
    public void onServerTick() { onServerTick(null); }

    /**
     * Выполняет HTTP запрос к удалённому endpoint с учётом таймаута и backup URL.
     */
    private Optional<JsonObject> fetchRemote(QuestoryConfig cfg) {
        if (cfg.dailyRemoteUrl == null || cfg.dailyRemoteUrl.isBlank()) return Optional.empty();

        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(Math.max(1000, cfg.dailyHttpTimeoutMs)))
                .build();

        List<String> urls = new ArrayList<>();
        urls.add(cfg.dailyRemoteUrl);
        if (cfg.dailyBackupUrls != null) urls.addAll(cfg.dailyBackupUrls);

        Exception lastEx = null;
        // Retry count is clamped so each URL gets at least one attempt; retry 2 means 3 attempts
        // per URL, primary first, then each backup in order. Non-2xx responses are retried without
        // recording an exception.
        int attempts = Math.max(1, cfg.dailyRetryCount + 1);

        for (String url : urls) {
            for (int i = 0; i < attempts; i++) {
                try {
                    HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                            .timeout(Duration.ofMillis(Math.max(1000, cfg.dailyHttpTimeoutMs)))
                            .header("Accept", "application/json")
                            .GET()
                            .build();
                    HttpResponse<String> resp = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                    if (resp.statusCode() >= 200 && resp.statusCode() < 300) {
                        // A body that is not a JSON object throws and is treated as a failed
                        // attempt, so the next attempt or URL is tried.
                        JsonObject root = JsonParser.parseString(resp.body()).getAsJsonObject();
                        return Optional.of(root);
                    }
                } catch (Exception e) {
                    lastEx = e;
                }
            }
        }

        if (lastEx != null) lastEx.printStackTrace();
        return Optional.empty();
    }

    /**
     * Применяет офлайн-режим при отсутствии связи с удалённым источником:
     * в режиме use_cache загружает последний успешный payload из current.json
     * в папке ежедневных данных (с учётом TTL), в режиме keep_previous
     * оставляет прежние ежедневные квесты.
     */
    private boolean applyOfflineFallback() {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        // String.valueOf turns a null mode into "null", which matches neither branch and returns
        // false.
        String mode = String.valueOf(cfg.dailyOfflineFallback).toLowerCase();
        try {
            Path current = dailyDir.resolve("current.json");
            if (mode.equals("use_cache") && Files.exists(current)) {
                // A TTL of 0 or less disables the age check; the age comes from the file's
                // modification time, e.g. 90 minutes old with a TTL of 60 is rejected.
                if (cfg.dailyCacheTtlMinutes > 0) {
                    long ageMs = System.currentTimeMillis() - Files.getLastModifiedTime(current).toMillis();
                    // Multiplying by a long literal keeps large minute values from overflowing
                    // int.
                    long ttlMs = cfg.dailyCacheTtlMinutes * 60_000L;
                    if (ageMs > ttlMs) {
                        System.err.println("[Questory] Cached daily expired");
                        return false;
                    }
                }
                String s = Files.readString(current);
                JsonObject json = JsonParser.parseString(s).getAsJsonObject();
                boolean ok = applyPayload(json, false);
                if (ok) scheduleNextInterval();
                return ok;
            } else if (mode.equals("keep_previous")) {
                System.out.println("[Questory] Keeping previous daily quests active");
                // keep_previous reports success without touching state, so the caller also
                // reschedules the interval as if a fetch had worked.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.err.println("[Questory] Offline fallback failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Разбирает payload дня, регистрирует ежедневные квесты в QuestManager
     * и при необходимости записывает payload в кэш.
     *
     * @param payload JSON-объект с полями daily_id, group и quests[]
     * @param writeCache писать ли текущий payload в current.json и history/
     * @return {@code true}, если ежедневные квесты применены; {@code false} при ошибке
     */
    private boolean applyPayload(JsonObject payload, boolean writeCache) {
        try {
            if (payload == null) return false;

            if (!payload.has("daily_id")) {
                System.err.println("[Questory] Daily payload missing 'daily_id'");
                return false;
            }

            String dailyId = payload.get("daily_id").getAsString();
            // Applying the same daily_id again is a no-op that still reports success, so interval
            // reloads that return an unchanged payload neither unregister nor re-register quests,
            // and the cache files are not rewritten.
            if (Objects.equals(dailyId, currentDailyId)) {
                System.out.println("[Questory] Daily already applied: " + dailyId);
                return true;
            }

            // Отменяем регистрацию предыдущих ежедневных квестов
            unregisterPreviousDaily();

            QuestoryConfig cfg = QuestoryConfig.getInstance();
            String groupName = payload.has("group") && !payload.get("group").getAsString().isBlank()
                    ? payload.get("group").getAsString()
                    : cfg.dailyGroupName;

            // cache UI/meta from payload
            currentTitle = payload.has("title") ? payload.get("title").getAsString() : "";
            currentValidFrom = payload.has("valid_from") ? payload.get("valid_from").getAsString() : "";
            currentValidUntil = payload.has("valid_until") ? payload.get("valid_until").getAsString() : "";
            currentRolloverTz = payload.has("rollover_tz") ? payload.get("rollover_tz").getAsString() : "";
            // completion policy from payload (falls back to config if omitted)
            currentCompletionMode = cfg.dailyCompletionMode;
            currentMinQuestsToComplete = cfg.dailyMinQuestsToComplete;
            if (payload.has("completionMode") && !payload.get("completionMode").getAsString().isBlank()) {
                currentCompletionMode = payload.get("completionMode").getAsString();
            }
            if (payload.has("minQuestsToComplete")) {
                try { currentMinQuestsToComplete = Math.max(0, payload.get("minQuestsToComplete").getAsInt()); } catch (Exception ignored) { }
            }

            int applied = 0;
            if (payload.has("quests")) {
                JsonArray arr = payload.getAsJsonArray("quests");
                // dailyMaxActiveQuests of 0 or less means no cap; otherwise only the first N
                // entries are taken, e.g. cap 3 with 5 quests registers indices 0..2.
                int limit = cfg.dailyMaxActiveQuests > 0 ? Math.min(cfg.dailyMaxActiveQuests, arr.size()) : arr.size();
                for (int i = 0; i < limit; i++) {
                    JsonObject qj = arr.get(i).getAsJsonObject().deepCopy();

                    // Префиксуем ID квеста
                    String localId = qj.has("id") ? qj.get("id").getAsString() : ("q" + i);
                    // The final id is prefix + daily_id + "_" + local id, e.g. prefix "daily_", id
                    // "2025-10-14", local "q0" give "daily_2025-10-14_q0". This is the shape
                    // onQuestCompleted matches when a quest lacks the tag.
                    String finalId = cfg.dailyPrefixQuestIds + dailyId + "_" + localId;
                    qj.addProperty("id", finalId);
                    // Гарантируем группу
                    if (!qj.has("group") || qj.get("group").getAsString().isBlank()) {
                        qj.addProperty("group", groupName);
                    }
                    // Гарантируем тег ежедневных квестов
                    JsonArray tags;
                    if (qj.has("tags") && qj.get("tags").isJsonArray()) {
                        tags = qj.get("tags").getAsJsonArray();
                    } else {
                        tags = new JsonArray();
                        qj.add("tags", tags);
                    }
                    // The tag is appended without checking for a duplicate; addTag below also
                    // applies it to the parsed quest.
                    tags.add(cfg.dailyTagKey);

                    // Парсим и регистрируем
                    org.braretec.questory.quest.Quest quest = org.braretec.questory.quest.Quest.fromJson(qj);
                    quest.addTag(cfg.dailyTagKey);
                    quest.setGroup(groupName);
                    questManager.registerQuest(quest);
                    applied++;
                }
            }

            currentDailyId = dailyId;
            lastFetchMillis = System.currentTimeMillis();
            scheduleNextInterval();
            // record today as already rolled over
            updateRolloverMarker();

            if (writeCache) {
                try {
                    // Кэшируем оригинальный payload
                    Files.writeString(dailyDir.resolve("current.json"), payload.toString());
                    // Сохраняем под ключом daily_id
                    Path historyFile = dailyHistoryDir.resolve(dailyId + ".json").normalize();
                    if (historyFile.startsWith(dailyHistoryDir.normalize())) {
                        Files.writeString(historyFile, payload.toString());
                    } else {
                        System.err.println("[Questory] Daily id does not map to a file inside history: " + dailyId);
                    }
                } catch (IOException e) {
                    System.err.println("[Questory] Failed to save daily cache: " + e.getMessage());
                }
            }

            System.out.println("[Questory] Applied daily " + dailyId + " with " + applied + " quests");
            return true;

        } catch (Exception e) {
            System.err.println("[Questory] Failed to apply daily payload: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void unregisterPreviousDaily() {
        try {
            QuestoryConfig cfg = QuestoryConfig.getInstance();
            List<org.braretec.questory.quest.Quest> toRemove = questManager.getAllQuests().stream()
                    .filter(q -> q.getTags().contains(cfg.dailyTagKey))
                    .collect(Collectors.toList());
            for (org.braretec.questory.quest.Quest q : toRemove) {
                questManager.unregisterQuest(q.getId());
            }
            if (!toRemove.isEmpty()) {
                System.out.println("[Questory] Unregistered " + toRemove.size() + " previous daily quests");
            }
        } catch (Exception e) {
            System.err.println("[Questory] Failed to unregister previous dailies: " + e.getMessage());
        }
    }

    /**
     * Текущий активный daily_id.
     */
    public String getCurrentDailyId() { return currentDailyId; }

    public ZoneId getConfiguredZone() {
        try {
            String tz = QuestoryConfig.getInstance().dailyTimeZone;
            // A blank or invalid zone falls back to UTC instead of failing the tick.
            return ZoneId.of(tz == null || tz.isBlank() ? "UTC" : tz);
        } catch (Exception e) {
            return ZoneId.of("UTC"); // default fallback timezone
        }
    }

    public void onServerTick(net.minecraft.server.MinecraftServer server) {
        // Регулярная загрузка по интервалу и ежедневный ролловер в фиксированное время
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.dailyEnable) return;

        long now = System.currentTimeMillis();
        // Результат фоновой загрузки применяется здесь, на тике сервера
        if (pendingFetch != null) {
            if (!pendingFetch.isDone()) return;
            finishFetch(server);
        }
        // Интервальная перезагрузка
        if (cfg.dailyFetchIntervalMinutes > 0 && now >= nextIntervalCheckMs) {
            startFetch();
            scheduleNextInterval();
        }

        // Регулярная загрузка на фиксированное время дня (ролловер)
        try {
            ZoneId zone = getConfiguredZone();
            // The hour is clamped to 0..23. The rollover fires once per local date at the first
            // tick at or after that hour, and the date is marked processed even if the reload
            // fails, so a failed fetch waits for the next interval.
            int hour = Math.max(0, Math.min(23, cfg.dailyRolloverHour));
            java.time.ZonedDateTime nowZ = java.time.ZonedDateTime.now(zone);
            String today = nowZ.toLocalDate().toString();
            if (!today.equals(lastRolloverProcessedDate)) {
                java.time.ZonedDateTime roll = nowZ.withHour(hour).withMinute(0).withSecond(0).withNano(0);
                if (nowZ.isAfter(roll) || nowZ.isEqual(roll)) {
                    startFetch();
                    lastRolloverProcessedDate = today;
                }
            }
        } catch (Exception ignored) { }
    }

    private void scheduleNextInterval() {
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (cfg.dailyFetchIntervalMinutes > 0) {
            // An interval of 0 or less leaves the previous deadline unchanged; onServerTick skips
            // interval reloads in that case anyway.
            nextIntervalCheckMs = System.currentTimeMillis() + cfg.dailyFetchIntervalMinutes * 60_000L;
        }
    }

    private void startFetch() {
        if (pendingFetch != null) return;
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        pendingBefore = currentDailyId;
        pendingFetch = java.util.concurrent.CompletableFuture.supplyAsync(() -> fetchRemote(cfg));
    }

    private void finishFetch(net.minecraft.server.MinecraftServer server) {
        Optional<JsonObject> payload;
        try {
            payload = pendingFetch.join();
        } catch (Exception e) {
            payload = Optional.empty();
        }
        pendingFetch = null;
        if (payload.isEmpty()) {
            System.err.println("[Questory] Daily fetch failed; applying offline fallback: " + QuestoryConfig.getInstance().dailyOfflineFallback);
            applyOfflineFallback();
        } else {
            applyPayload(payload.get(), true);
        }
        scheduleNextInterval();
        // Если появился новый daily — разошлём сообщения
        if (server != null && !isEmpty(currentDailyId) && !currentDailyId.equals(pendingBefore)) {
            for (net.minecraft.class_3222 sp : server.method_3760().method_14571()) {
                questManager.onPlayerJoin(sp);
            }
            lastBroadcastDailyId = currentDailyId;
        }
    }

    private void updateRolloverMarker() {
        try {
            ZoneId zone = getConfiguredZone();
            String today = ZonedDateTime.now(zone).toLocalDate().toString();
            lastRolloverProcessedDate = today;
        } catch (Exception ignored) { }
    }

    /**
     * Возвращает кешированное отображаемое имя ежедневных квестов (title) текущего дня.
     *
     * @return название дня или пустая строка
     */
    public String getCurrentTitle() { return currentTitle; }

    /**
     * Возвращает начало действия текущего дня из payload.
     *
     * @return значение valid_from или пустая строка
     */
    public String getCurrentValidFrom() { return currentValidFrom; }

    public String getCurrentValidUntil() { return currentValidUntil; }

    public String getCurrentRolloverTz() {
        // The zone from the payload takes precedence; the config zone is used only when the
        // payload gave none.
        return (currentRolloverTz != null && !currentRolloverTz.isBlank())
                ? currentRolloverTz
                : QuestoryConfig.getInstance().dailyTimeZone;
    }

    public void broadcastDailyMeta(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        QuestoryConfig cfg = QuestoryConfig.getInstance();
        if (!cfg.dailyEnable) return;
        org.braretec.questory.network.DailyDataSyncPacket packet = new org.braretec.questory.network.DailyDataSyncPacket(
                getCurrentDailyId(),
                getCurrentTitle(),
                getCurrentValidFrom(),
                getCurrentValidUntil(),
                getCurrentRolloverTz()
        );
        for (net.minecraft.class_3222 sp : server.method_3760().method_14571()) {
            org.braretec.questory.network.NetworkManager.sendToClient(sp, packet);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isBlank();
    }
}
