/*
 * Builds the /questify command tree with a Brigadier dispatcher and implements each subcommand as
 * a static handler. Each handler reads its arguments from the CommandContext, calls QuestManager,
 * the FTB importer, QuestValidator, the config manager or the daily quest manager, and passes the
 * outcome back as text to the command source or the player. Handlers that change the loaded quest
 * set work in a fixed order: first they change or reload QuestManager, then syncQuestsToPlayers
 * pushes the quest list, chapters and group tree to every online player. Every handler returns an
 * int as its Brigadier command result, usually 1 or a count when it succeeds and 0 when it fails.
 */
package org.braretec.questory.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.braretec.questory.importer.FTBQuestImporter;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.storage.QuestStorage;
import org.braretec.questory.validation.QuestValidator;

/**
 * Quest 命令注册
 */
public class QuestCommands {

    /**
     * Attaches every subcommand under the single literal "questify". In Brigadier, a requires
     * predicate on a node also gates every child under it, because a child can only be reached
     * through its parent. So "daily" gates all five daily subcommands with one predicate, and the
     * unguarded "reason" argument under "config backup" still inherits backup's predicate.
     * Arguments built with StringArgumentType.string() take one word or a quoted phrase. The
     * greedyString arguments ("path" and "url") take the rest of the input, spaces included.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Under "import ftb", the literal executes auto-detection on its own, and the optional
        // greedy path argument switches to the explicit-path import. Under "track", the predicate
        // sits on the innermost "id" node, the only node there that executes.
        dispatcher.register(
                class_2170.method_9247("questify")

                        .then(class_2170.method_9247("list")
                                .executes(QuestCommands::listQuests)
                        )

                        .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("questId", StringArgumentType.string())
                                        .executes(QuestCommands::showQuestInfo)
                                )
                        )

                        .then(class_2170.method_9247("progress")
                                .executes(QuestCommands::showProgress)
                        )

                        .then(class_2170.method_9247("complete")
                                .then(class_2170.method_9244("questId", StringArgumentType.string())
                                        .executes(QuestCommands::completeQuest)
                                )
                        )

                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("questId", StringArgumentType.string())
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::resetQuest)
                                )
                        )

                        .then(class_2170.method_9247("reload")
                                .requires(source -> source.method_9259(2))
                                .executes(QuestCommands::reloadQuests)
                        )

                        .then(class_2170.method_9247("track")
                                .then(class_2170.method_9244("type", StringArgumentType.string())
                                        .then(class_2170.method_9244("id", StringArgumentType.string())
                                                .requires(source -> source.method_9259(2))
                                                .executes(QuestCommands::trackProgress)
                                        )
                                )
                        )

                        .then(class_2170.method_9247("import")
                                .then(class_2170.method_9247("ftb")
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::importFTBQuestsAuto)
                                        .then(class_2170.method_9244("path", StringArgumentType.greedyString())
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::importFTBQuests)
                                )
                                )
                                .then(class_2170.method_9247("ftb-clean")
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::cleanFTBQuests)
                                )
                        )

                        .then(class_2170.method_9247("validate")
                                .requires(source -> source.method_9259(2))
                                .executes(QuestCommands::validateQuests)
                        )

                        .then(class_2170.method_9247("config")
                                .then(class_2170.method_9247("reload")
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::reloadConfig)
                                )
                                .then(class_2170.method_9247("status")
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::configStatus)
                                )
                                .then(class_2170.method_9247("backup")
                                        .requires(source -> source.method_9259(2))
                                        .executes(ctx -> createConfigBackup(ctx, "manual"))
                                        .then(class_2170.method_9244("reason", StringArgumentType.string())
                                                .executes(ctx -> createConfigBackup(ctx, StringArgumentType.getString(ctx, "reason")))
                                        )
                                )
                                .then(class_2170.method_9247("list-backups")
                                        .requires(source -> source.method_9259(2))
                                        .executes(QuestCommands::listConfigBackups)
                                )
                                .then(class_2170.method_9247("restore")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("filename", StringArgumentType.string())
                                                .executes(QuestCommands::restoreConfigBackup)
                                        )
                                )
                        )

                        // 每日任务管理
                        .then(class_2170.method_9247("daily")
                                .requires(source -> source.method_9259(2))
                                .then(class_2170.method_9247("status")
                                    .executes(ctx -> {
                                        // Status text comes straight from DailyQuestManager and
                                        // goes only to the caller, since the second argument is
                                        // false, unlike the reload, enable and disable replies.
                                        String s = org.braretec.questory.manager.DailyQuestManager.getInstance().getStatusSummary();
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(s).method_27692(class_124.field_1054), false);
                                        return 1;
                                    })
                                )
                                .then(class_2170.method_9247("reload")
                                    .executes(ctx -> {
                                        // reload() reports success as a boolean. That boolean
                                        // picks the message text, the colour and the command
                                        // result (1 or 0).
                                        boolean ok = org.braretec.questory.manager.DailyQuestManager.getInstance().reload();
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(ok ? "Daily reloaded" : "Daily reload failed").method_27692(ok ? class_124.field_1060 : class_124.field_1061), true);
                                        // Only after a successful reload does this loop run
                                        // QuestManager.onPlayerJoin again for every player
                                        // currently online. A failed reload leaves the players
                                        // untouched.
                                        if (ok) {
                                            MinecraftServer server = ctx.getSource().method_9211();
                                            org.braretec.questory.manager.QuestManager qm = org.braretec.questory.manager.QuestManager.getInstance();
                                            for (class_3222 sp : server.method_3760().method_14571()) {
                                                qm.onPlayerJoin(sp);
                                            }
                                        }
                                        return ok ? 1 : 0;
                                    })
                                )
                                .then(class_2170.method_9247("enable")
                                    .executes(ctx -> {
                                        // The enable and disable branches call setEnabled without
                                        // checking the current state. Repeating either one just
                                        // writes the same value again and still returns 1.
                                        org.braretec.questory.manager.DailyQuestManager.getInstance().setEnabled(true);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("Daily enabled").method_27692(class_124.field_1060), true);
                                        return 1;
                                    })
                                )
                                .then(class_2170.method_9247("disable")
                                    .executes(ctx -> {
                                        org.braretec.questory.manager.DailyQuestManager.getInstance().setEnabled(false);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("Daily disabled").method_27692(class_124.field_1054), true);
                                        return 1;
                                    })
                                )
                                .then(class_2170.method_9247("seturl")
                                    .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // The URL is taken verbatim from the greedy argument
                                            // and passed to setRemoteUrl unchanged; this handler
                                            // does no format check.
                                            String url = StringArgumentType.getString(ctx, "url");
                                            org.braretec.questory.manager.DailyQuestManager.getInstance().setRemoteUrl(url);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("Daily URL set").method_27692(class_124.field_1060), true);
                                            return 1;
                                        })
                                    )
                                )
                        )

                        .then(class_2170.method_9247("gui")
                                .executes(QuestCommands::openGui)
                        )
        );
    }

    /**
     * 清理 imported FTB quests 的命令
     */
    private static int cleanFTBQuests(CommandContext<class_2168> context) {
        // Removes every loaded quest whose id starts with "ftb_". The result is the number
        // removed, so a server with no such quests gets 0.
        class_2168 source = context.getSource();
        QuestManager manager = QuestManager.getInstance();
        int removed = 0;
        // collect ids to remove
        List<String> toRemove = new ArrayList<>();
        // The ids are gathered into a separate list first, and unregistering happens in a second
        // loop. This way the loop never unregisters while iterating over manager.getAllQuests().
        for (org.braretec.questory.quest.Quest q : manager.getAllQuests()) {
            if (q.getId().startsWith("ftb_")) {
                toRemove.add(q.getId());
            }
        }
        for (String id : toRemove) {
            manager.unregisterQuest(id);
            removed++;
        }
        // The lambda passed to the feedback call can only capture effectively final locals, so the
        // running counter is copied into removedCount.
        final int removedCount = removed;
        source.method_9226(() -> class_2561.method_43470("Removed " + removedCount + " imported FTB quests").method_27692(class_124.field_1054), true);
        // Reload runs after unregistering; it reads the removed quests back hidden, as they were saved.
        manager.reload();
        // Online clients get the quest set without the removed quests.
        syncQuestsToPlayers(manager, source.method_9211().method_3760().method_14571());
        // Returns the count even when it is zero, so an empty cleanup reports a result of 0 after
        // still running a reload and a sync.
        return removed;
    }

    /**
     * 列出所有可用任务
     */
    private static int listQuests(CommandContext<class_2168> context) throws CommandSyntaxException {
        // method_9207 can throw CommandSyntaxException, which is why this handler declares it.
        // Brigadier reports that exception itself.
        class_3222 player = context.getSource().method_9207();
        QuestManager manager = QuestManager.getInstance();

        // 使用可见性检查方法
        List<Quest> visibleQuests = manager.getVisibleQuests(player.method_5667());

        player.method_43496(class_2561.method_43470("=== Your Quests ===")
                .method_27692(class_124.field_1065));

        // Each quest gets its own progress lookup through questProgress, so in one listing team
        // quests and solo quests can read from different progress records.
        for (Quest quest : visibleQuests) {
            // Completed quests are shown as "[✓] Title (id)" in one colour. All other quests get a
            // blank marker "[ ] Title (id)" in another.
            boolean completed = questProgress(manager, player, quest).isQuestCompleted(quest.getId());
            String status = completed ? "✓" : " ";
            class_124 color = completed ? class_124.field_1060 : class_124.field_1068;

            player.method_43496(class_2561.method_43470(
                    "[" + status + "] " + quest.getTitle() + " (" + quest.getId() + ")")
                    .method_27692(color));
        }

        player.method_43496(class_2561.method_43470("Total: " + visibleQuests.size() + " quests")
                .method_27692(class_124.field_1080));
        // The result is the number of quests visible to this player, not the number of registered
        // quests.
        return visibleQuests.size();
    }

    /**
     * 显示任务详细信息
     */
    private static int showQuestInfo(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The questId argument is read as given, with no case change. A wrong id ends at the
        // not-found branch below.
        class_3222 player = context.getSource().method_9207();
        String questId = StringArgumentType.getString(context, "questId");

        QuestManager manager = QuestManager.getInstance();
        Quest quest = manager.getQuest(questId);

        // An unknown id only produces an error line and returns 0; none of the sections below are
        // printed.
        if (quest == null) {
            player.method_43496(class_2561.method_43470("Quest not found: " + questId)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // This one progress object is reused for the requirement lines and for the status checks,
        // so both always describe the same record.
        QuestProgress progress = questProgress(manager, player, quest);

        player.method_43496(class_2561.method_43470("=== " + quest.getTitle() + " ===")
                .method_27692(class_124.field_1065));
        player.method_43496(class_2561.method_43470(quest.getDescription())
                .method_27692(class_124.field_1068));
        player.method_43496(class_2561.method_43470(""));

        player.method_43496(class_2561.method_43470("Requirements:")
                .method_27692(class_124.field_1054));
        // Each requirement formats its own progress line from the progress object and the quest
        // id; this loop only adds the "  - " prefix.
        for (Requirement req : quest.getRequirements()) {
            String progressText = req.getProgressDisplay(progress, questId);
            player.method_43496(class_2561.method_43470("  - " + progressText)
                    .method_27692(class_124.field_1068));
        }

        player.method_43496(class_2561.method_43470(""));
        player.method_43496(class_2561.method_43470("Rewards:")
                .method_27692(class_124.field_1054));
        for (Reward reward : quest.getRewards()) {
            player.method_43496(class_2561.method_43470("  - " + reward.getDisplayString())
                    .method_27692(class_124.field_1060));
        }

        player.method_43496(class_2561.method_43470(""));
        // The status checks run in a fixed order and the first match wins. A completed quest says
        // Completed even if canComplete would also be true. "Ready to complete" is checked before
        // "Requirements met", so the dependency message only appears when canComplete is false but
        // areRequirementsMet is true.
        if (progress.isQuestCompleted(questId)) {
            player.method_43496(class_2561.method_43470("Status: Completed ✓")
                    .method_27692(class_124.field_1060));
        } else if (quest.canComplete(progress)) {
            player.method_43496(class_2561.method_43470("Status: Ready to complete!")
                    .method_27692(class_124.field_1060));
        } else if (quest.areRequirementsMet(progress)) {
            player.method_43496(class_2561.method_43470("Status: Requirements met, but dependencies not satisfied")
                    .method_27692(class_124.field_1054));
        } else {
            player.method_43496(class_2561.method_43470("Status: In progress")
                    .method_27692(class_124.field_1054));
        }

        // Returns 1 for any quest that exists, whatever its status.
        return 1;
    }

    /**
     * 显示玩家进度统计
     */
    private static int showProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Counts cover getAllQuests(), not the visible subset that listQuests uses. So with 10
        // quests of which 6 are visible, this prints "/10" while the list's total says 6.
        class_3222 player = context.getSource().method_9207();
        QuestManager manager = QuestManager.getInstance();
        Collection<Quest> allQuests = manager.getAllQuests();

        // The count of completed quests is narrowed from long to int by the cast.
        int completed = (int) allQuests.stream()
                .filter(q -> questProgress(manager, player, q).isQuestCompleted(q.getId())).count();

        player.method_43496(class_2561.method_43470("=== Quest Progress ===")
                .method_27692(class_124.field_1065));
        player.method_43496(class_2561.method_43470("Completed: " + completed + "/" + allQuests.size())
                .method_27692(class_124.field_1068));

        // 显示可完成的任务
        List<Quest> completable = allQuests.stream().filter(q -> {
            // A quest is listed as ready only if canComplete is true and it is not already
            // completed. This keeps finished quests out of the list even when their requirements
            // still hold.
            QuestProgress progress = questProgress(manager, player, q);
            return q.canComplete(progress) && !progress.isQuestCompleted(q.getId());
        }).collect(Collectors.toList());
        // The "Ready to complete" header and its blank spacer line are skipped entirely when no
        // quest qualifies.
        if (!completable.isEmpty()) {
            player.method_43496(class_2561.method_43470(""));
            player.method_43496(class_2561.method_43470("Ready to complete (" + completable.size() + "):")
                    .method_27692(class_124.field_1060));
            for (Quest quest : completable) {
                player.method_43496(class_2561.method_43470("  - " + quest.getTitle())
                        .method_27692(class_124.field_1068));
            }
        }

        // Always returns 1, even when nothing is completed or ready.
        return 1;
    }

    /**
     * A quest's progress read as QuestManager reads it: a team quest's through TeamQuestHelper.
     */
    private static QuestProgress questProgress(QuestManager manager, class_3222 player, Quest quest) {
        // isTeamQuest starts false. If reading the config or the team settings throws anything,
        // including an Error, the catch below leaves it false and the player's own progress is
        // used.
        boolean isTeamQuest = false;
        try {
            org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
            // A quest counts as a team quest only when all three hold: the team system is enabled
            // in the config, the quest has team settings, and those settings report team mode on.
            isTeamQuest = cfg.teamSystemEnabled && quest.getTeamSettings() != null && quest.getTeamSettings().isTeamEnabled();
        } catch (Throwable ignored) {}
        // Either branch can be reached; the line below falls back to manager.getProgress when the
        // team lookup returns null.
        QuestProgress progress = isTeamQuest
                ? org.braretec.questory.team.TeamQuestHelper.getQuestProgress(player.method_5667(), quest)
                : manager.getProgress(player.method_5667());
        // Null for a player with no team on a quest without solo completion; they see their own progress.
        return progress != null ? progress : manager.getProgress(player.method_5667());
    }

    /**
     * 完成任务
     */
    private static int completeQuest(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Reads the quest id and the player. QuestManager.completeQuest decides whether completion
        // is allowed.
        class_3222 player = context.getSource().method_9207();
        String questId = StringArgumentType.getString(context, "questId");

        QuestManager manager = QuestManager.getInstance();
        // completeQuest returns a boolean. Only true leads to the success message; any false gives
        // the same "Cannot complete quest" reply and a result of 0.
        if (manager.completeQuest(player, questId)) {
            // The quest is looked up again after completion only to get its title for the message.
            Quest quest = manager.getQuest(questId);
            player.method_43496(class_2561.method_43470("Quest completed: " + quest.getTitle())
                    .method_27692(class_124.field_1060));
            return 1;
        } else {
            player.method_43496(class_2561.method_43470("Cannot complete quest: " + questId)
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * 自动探测并导入 FTB Quests（/questify import ftb）
     */
    private static int importFTBQuestsAuto(CommandContext<class_2168> context) {
        // The search starts from the config folder that Questory reports.
        class_2168 source = context.getSource();
        Path configPath = org.braretec.questory.Questory.getConfigPath();

        // 常见可能位置优先级（按常见加载器目录）
        List<Path> candidates = List.of(
                configPath.resolve("fabric").resolve("ftbquests"),
                configPath.resolve("neoforge").resolve("ftbquests"),
                configPath.resolve("forge").resolve("ftbquests"),
                configPath.resolve("ftbquests")
        );

        // Candidates are tried in list order and the first accepted one wins. If
        // config/fabric/ftbquests exists but holds neither a "quests" entry nor a .snbt file
        // within two levels, the search moves on to the neoforge folder, and so on.
        Path detected = null;
        for (Path p : candidates) {
            if (!Files.exists(p)) continue;
            // Either sign is enough to accept a folder: a "quests" entry at the top, or any path
            // ending in ".snbt" found by the walk.
            boolean hasQuests = Files.exists(p.resolve("quests"));
            boolean hasSNBT = false;
            // Files.walk with depth 2 covers the candidate, its children and its grandchildren.
            // Try-with-resources closes the stream. An I/O error during the walk is swallowed and
            // leaves hasSNBT false, so that candidate can still pass on hasQuests alone.
            try (Stream<Path> s = Files.walk(p, 2)) {
                hasSNBT = s.anyMatch(pp -> pp.toString().endsWith(".snbt"));
            } catch (Exception ignored) {
            }

            if (hasQuests || hasSNBT) {
                detected = p;
                break;
            }
        }

        // When no candidate passes, the reply tells the user to supply a path explicitly, and
        // nothing is imported.
        if (detected == null) {
            source.method_9213(class_2561.method_43470("Could not auto-detect FTB Quests folder under config/. Provide a path: /questify import ftb <path>"));
            return 0;
        }

        // detected is assigned inside the loop, so it is not effectively final. Copying it into
        // detectedPath lets the feedback lambda capture it.
        Path detectedPath = detected;
        source.method_9226(() -> class_2561.method_43470("Auto-detected FTB Quests at: " + detectedPath)
                .method_27692(class_124.field_1054), true);

        try {
            // The importer reads from the detected folder and writes through a QuestStorage rooted
            // at Questory's data path.
            FTBQuestImporter importer = new FTBQuestImporter(detected, new QuestStorage(org.braretec.questory.Questory.getDataPath()));
            FTBQuestImporter.ImportResult result = importer.importFromFTBQuests();

            // A failed result only points the user to the console. The result's log lines are
            // printed only on success.
            if (result.success) {
                source.method_9226(() -> class_2561.method_43470("Successfully imported " + result.questCount + " quests!")
                        .method_27692(class_124.field_1060), true);

                // Each log line is sent only to the caller (the false argument) and is indented by
                // two spaces.
                for (String logLine : result.log) {
                    source.method_9226(() -> class_2561.method_43470("  " + logLine)
                            .method_27692(class_124.field_1080), false);
                }

                // QuestManager is reloaded before syncing so that the packets carry the newly
                // imported quests rather than the set loaded before the import.
                QuestManager qm = QuestManager.getInstance();
                qm.reload();

                // The online-player list is read once and used both for the sync and for the count
                // in the message that follows.
                java.util.List<class_3222> playerList = source.method_9211().method_3760().method_14571();
                syncQuestsToPlayers(qm, playerList);

                source.method_9226(() -> class_2561.method_43470("Synced to " + playerList.size() + " connected player(s)")
                        .method_27692(class_124.field_1060), false);

                // Returns the number of quests the importer reported as imported.
                return result.questCount;
            } else {
                source.method_9213(class_2561.method_43470("Import failed! Check console for details."));
                return 0;
            }
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Import error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 重置任务
     */
    private static int resetQuest(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Both the quest id and the player come from the context.
        class_3222 player = context.getSource().method_9207();
        String questId = StringArgumentType.getString(context, "questId");

        QuestManager manager = QuestManager.getInstance();
        // Works on the record from manager.getProgress, the player's own progress, and not on the
        // team lookup that questProgress uses for display.
        QuestProgress progress = manager.getProgress(player.method_5667());

        // resetQuest is called without checking that the id names a registered quest, and the
        // reply below always reports success.
        progress.resetQuest(questId);

        player.method_43496(class_2561.method_43470("Quest reset: " + questId)
                .method_27692(class_124.field_1054));
        return 1;
    }

    /**
     * Sends the quests, chapters and group tree to each online player, after a reload.
     */
    private static void syncQuestsToPlayers(QuestManager qm, java.util.List<class_3222> playerList) {
        // The quest list is copied into an ArrayList once, and that same list is passed to the
        // QuestSyncPacket built for each player.
        java.util.ArrayList<org.braretec.questory.quest.Quest> allQuests = new java.util.ArrayList<>(qm.getAllQuests());
        // Per player, packets go out in a fixed order: quests first, then chapters, then the group
        // tree.
        for (class_3222 p : playerList) {
            NetworkManager.sendToClient(p, new org.braretec.questory.network.QuestSyncPacket(allQuests));

            // Chapters are fetched again on each pass of the loop. When there are none, the
            // chapter packet is skipped for that player.
            java.util.Collection<org.braretec.questory.quest.ChapterData> chapters = qm.getAllChapters();
            if (!chapters.isEmpty()) {
                NetworkManager.sendToClient(p, new org.braretec.questory.network.ChapterDataSyncPacket(
                    new java.util.ArrayList<>(chapters)));
            }

            // The group tree packet is sent only when QuestManager returns a non-null tree.
            org.braretec.questory.quest.GroupNode groupTree = qm.getGroupTree();
            if (groupTree != null) {
                NetworkManager.sendToClient(p, new org.braretec.questory.network.GroupTreeSyncPacket(groupTree));
            }
        }
    }

    /**
     * 重新加载所有任务
     */
    private static int reloadQuests(CommandContext<class_2168> context) {
        // Reloads quest data, then sends the result to everyone online, and finally confirms to
        // the caller.
        class_2168 source = context.getSource();
        QuestManager qm = QuestManager.getInstance();
        // The reload has to finish before the sync so that the packets describe the reloaded set.
        qm.reload();

        // Online clients get the reloaded quests, chapters and group tree, as after an FTB import
        syncQuestsToPlayers(qm, source.method_9211().method_3760().method_14571());

        source.method_9226(() -> class_2561.method_43470("Reloaded quest system")
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * 追踪进度
     */
    private static int trackProgress(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Both arguments are plain strings; type selects the tracking method and id is passed to
        // it unchanged.
        class_3222 player = context.getSource().method_9207();
        String type = StringArgumentType.getString(context, "type");
        String id = StringArgumentType.getString(context, "id");

        QuestManager manager = QuestManager.getInstance();

        // type is lower-cased before matching, so "Item" and "ITEM" both select the item branch;
        // id is not changed.
        switch (type.toLowerCase()) {
            // The item, craft and kill branches each record an amount of 1 per command run.
            case "item" -> manager.trackItemProgress(player.method_5667(), id, 1);
            case "craft" -> manager.trackCraftingProgress(player.method_5667(), id, 1);
            case "kill" -> manager.trackEntityKillProgress(player.method_5667(), id, 1);
            // The advancement and command branches pass only the player UUID and the id, with no
            // amount.
            case "advancement" -> manager.trackAdvancementProgress(player.method_5667(), id);
            case "command" -> manager.trackCommandProgress(player.method_5667(), id);
            // An unrecognised type returns 0 straight from inside the switch, so the success
            // message after it is never sent.
            default -> {
                player.method_43496(class_2561.method_43470("Unknown tracking type: " + type)
                        .method_27692(class_124.field_1061));
                return 0;
            }
        }

        player.method_43496(class_2561.method_43470("Tracked progress: " + type + " - " + id)
                .method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * 导入 FTB Quests 数据
     */
    private static int importFTBQuests(CommandContext<class_2168> context) {
        // The greedy path argument can hold spaces and is used as the whole path string.
        class_2168 source = context.getSource();
        String pathString = StringArgumentType.getString(context, "path");

        source.method_9226(() -> class_2561.method_43470("Starting FTB Quests import from: " + pathString)
                .method_27692(class_124.field_1054), true);

        try {
            // Paths.get resolves a relative path against the working directory. An invalid path
            // string throws here and is reported by the catch below.
            Path ftbPath = Paths.get(pathString);
            FTBQuestImporter importer = new FTBQuestImporter(ftbPath, new QuestStorage(org.braretec.questory.Questory.getDataPath()));
            FTBQuestImporter.ImportResult result = importer.importFromFTBQuests();

            // Success handling mirrors importFTBQuestsAuto: report the count, print the log lines,
            // reload, then sync to online players.
            if (result.success) {
                source.method_9226(() -> class_2561.method_43470("Successfully imported " + result.questCount + " quests!")
                        .method_27692(class_124.field_1060), true);

                for (String logLine : result.log) {
                    source.method_9226(() -> class_2561.method_43470("  " + logLine)
                            .method_27692(class_124.field_1080), false);
                }

                // 导入完成后自动重新加载并同步到客户端
                QuestManager qm = QuestManager.getInstance();
                // The reload must come before the sync so that clients receive the imported
                // quests.
                qm.reload();

                // 同步到所有在线客户端
                java.util.List<class_3222> playerList = source.method_9211().method_3760().method_14571();
                syncQuestsToPlayers(qm, playerList);

                source.method_9226(() -> class_2561.method_43470("Synced to " + playerList.size() + " connected player(s)")
                        .method_27692(class_124.field_1060), false);

                // The result is the importer's quest count; 0 comes from a failure or an
                // exception.
                return result.questCount;
            } else {
                source.method_9213(class_2561.method_43470("Import failed! Check console for details."));
                return 0;
            }
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Import error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 验证所有任务配置
     */
    private static int validateQuests(CommandContext<class_2168> context) {
        // Runs QuestValidator over every loaded quest, prints totals, then prints a summary for
        // each quest that has problems.
        class_2168 source = context.getSource();
        source.method_9226(() -> class_2561.method_43470("Validating all quests...")
                .method_27692(class_124.field_1054), true);

        QuestManager manager = QuestManager.getInstance();
        // Builds a map from quest id to quest for validateAll. Collectors.toMap throws
        // IllegalStateException on a duplicate key, so this relies on each id appearing only once
        // in getAllQuests().
        Map<String, QuestValidator.ValidationResult> results = QuestValidator.validateAll(manager.getAllQuests().stream().collect(Collectors.toMap(Quest::getId, q -> q)));

        // The total is the size of the results map returned by validateAll.
        int totalQuests = results.size();
        int validQuests = (int) results.values().stream().filter(QuestValidator.ValidationResult::isValid).count();
        int questsWithWarnings = (int) results.values().stream().filter(QuestValidator.ValidationResult::hasWarnings).count();
        // Invalid is derived as total minus valid, and warnings are counted separately. A valid
        // quest with warnings therefore appears in both "Valid" and "With Warnings". For example,
        // 8 quests with 6 valid, 2 of which have warnings, print Valid 6, Invalid 2, With Warnings
        // 2.
        int invalidQuests = totalQuests - validQuests;

        // 显示总体统计
        source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                .method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43470("Quest Validation Results")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                .method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43470("Total Quests: " + totalQuests), false);
        source.method_9226(() -> class_2561.method_43470("Valid: " + validQuests)
                .method_27692(class_124.field_1060), false);
        source.method_9226(() -> class_2561.method_43470("Invalid: " + invalidQuests)
                .method_27692(invalidQuests > 0 ? class_124.field_1061 : class_124.field_1060), false);
        source.method_9226(() -> class_2561.method_43470("With Warnings: " + questsWithWarnings)
                .method_27692(questsWithWarnings > 0 ? class_124.field_1054 : class_124.field_1060), false);

        // 显示不有效或有警告的任务
        for (Map.Entry<String, QuestValidator.ValidationResult> entry : results.entrySet()) {
            QuestValidator.ValidationResult result = entry.getValue();
            // A summary is printed for a quest that is invalid, or valid but with warnings. Quests
            // that are valid with no warnings are left out.
            if (!result.isValid() || result.hasWarnings()) {
                source.method_9226(() -> class_2561.method_43470("\n" + result.getSummary())
                        .method_27692(class_124.field_1068), false);
            }
        }

        // The result is the number of valid quests, so a server whose quests all fail returns 0.
        return validQuests;
    }

    /**
     * 重载配置
     */
    private static int reloadConfig(CommandContext<class_2168> context) {
        // Uses the ConfigManager when one exists and otherwise reloads QuestoryConfig directly
        // from the config path.
        class_2168 source = context.getSource();

        try {
            org.braretec.questory.config.ConfigManager manager =
                org.braretec.questory.Questory.getConfigManager();

            // With no ConfigManager the fallback still reloads the config, so this command works
            // even where the status and backup commands reply "ConfigManager not initialized".
            if (manager != null) {
                manager.reloadConfig();
            } else {
                org.braretec.questory.config.QuestoryConfig.reload(
                    org.braretec.questory.Questory.getConfigPath()
                );
            }

            source.method_9226(() -> class_2561.method_43470("Config reloaded successfully")
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Failed to reload config: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * 显示配置状态
     */
    private static int configStatus(CommandContext<class_2168> context) {
        // Unlike reloadConfig, this command has no fallback and needs a ConfigManager.
        class_2168 source = context.getSource();

        try {
            org.braretec.questory.config.ConfigManager manager =
                org.braretec.questory.Questory.getConfigManager();

            if (manager == null) {
                source.method_9213(class_2561.method_43470("ConfigManager not initialized"));
                return 0;
            }

            // One status object supplies every line below, so the printed versions, the up-to-date
            // flag and the backup count come from a single getStatus call.
            org.braretec.questory.config.ConfigManager.ConfigStatus status = manager.getStatus();

            source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                    .method_27692(class_124.field_1065), false);
            source.method_9226(() -> class_2561.method_43470("Config Status")
                    .method_27695(class_124.field_1065, class_124.field_1067), false);
            source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                    .method_27692(class_124.field_1065), false);
            source.method_9226(() -> class_2561.method_43470("Current Version: " + status.getCurrentVersion()), false);
            source.method_9226(() -> class_2561.method_43470("Target Version: " + status.getTargetVersion()), false);
            source.method_9226(() -> class_2561.method_43470("Up to Date: " + (status.isUpToDate() ? "✓" : "✗"))
                    .method_27692(status.isUpToDate() ? class_124.field_1060 : class_124.field_1054), false);
            source.method_9226(() -> class_2561.method_43470("Available Backups: " + status.getBackupCount()), false);

            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Failed to get config status: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * 创建配置备份
     */
    private static int createConfigBackup(CommandContext<class_2168> context, String reason) {
        // reason is "manual" for a bare "config backup", or the argument text when one is given.
        class_2168 source = context.getSource();

        try {
            org.braretec.questory.config.ConfigManager manager =
                org.braretec.questory.Questory.getConfigManager();

            if (manager == null) {
                source.method_9213(class_2561.method_43470("ConfigManager not initialized"));
                return 0;
            }

            // createBackup returns the path of the new backup, or null. Null is treated as
            // failure; only the file name of a non-null path is shown.
            Path backup = manager.createBackup(reason);
            if (backup != null) {
                source.method_9226(() -> class_2561.method_43470("Backup created: " + backup.getFileName())
                        .method_27692(class_124.field_1060), true);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470("Failed to create backup"));
                return 0;
            }
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Backup error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * 列出所有配置备份
     */
    private static int listConfigBackups(CommandContext<class_2168> context) {
        // Lists the backups from the ConfigManager, one line per entry, each line being that
        // entry's toString().
        class_2168 source = context.getSource();

        try {
            org.braretec.questory.config.ConfigManager manager =
                org.braretec.questory.Questory.getConfigManager();

            if (manager == null) {
                source.method_9213(class_2561.method_43470("ConfigManager not initialized"));
                return 0;
            }

            java.util.List<org.braretec.questory.config.ConfigBackupManager.BackupInfo> backups = manager.listBackups();

            // An empty list returns 0 and prints only "No backups available", without the header
            // or the restore hint.
            if (backups.isEmpty()) {
                source.method_9226(() -> class_2561.method_43470("No backups available")
                        .method_27692(class_124.field_1054), false);
                return 0;
            }

            source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                    .method_27692(class_124.field_1065), false);
            source.method_9226(() -> class_2561.method_43470("Config Backups (" + backups.size() + ")")
                    .method_27695(class_124.field_1065, class_124.field_1067), false);
            source.method_9226(() -> class_2561.method_43470("═══════════════════════════════")
                    .method_27692(class_124.field_1065), false);

            for (org.braretec.questory.config.ConfigBackupManager.BackupInfo backup : backups) {
                String backupStr = backup.toString();
                source.method_9226(() -> class_2561.method_43470(backupStr)
                        .method_27692(class_124.field_1068), false);
            }

            source.method_9226(() -> class_2561.method_43470("\nUse /questify config restore <filename> to restore")
                    .method_27692(class_124.field_1080), false);

            // Returns the number of backups listed.
            return backups.size();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Failed to list backups: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * 恢复配置备份
     */
    private static int restoreConfigBackup(CommandContext<class_2168> context) {
        // filename is a single word or a quoted phrase and is joined onto the backups folder
        // below.
        class_2168 source = context.getSource();
        String filename = StringArgumentType.getString(context, "filename");

        try {
            org.braretec.questory.config.ConfigManager manager =
                org.braretec.questory.Questory.getConfigManager();

            if (manager == null) {
                source.method_9213(class_2561.method_43470("ConfigManager not initialized"));
                return 0;
            }

            // The backup path is always built as <config>/questory-backups/<filename>, so the
            // argument names a file inside that folder rather than a full path.
            Path backupPath = org.braretec.questory.Questory.getConfigPath()
                .resolve("questory-backups")
                .resolve(filename);

            // restoreBackup reports success as a boolean. The second success line only relays that
            // the config was reloaded; this handler performs no reload of its own.
            boolean success = manager.restoreBackup(backupPath);

            if (success) {
                source.method_9226(() -> class_2561.method_43470("Config restored from: " + filename)
                        .method_27692(class_124.field_1060), true);
                source.method_9226(() -> class_2561.method_43470("Config has been reloaded automatically")
                        .method_27692(class_124.field_1054), false);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470("Failed to restore backup"));
                return 0;
            }
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Restore error: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * Sends an OpenGuiPacket to the calling player. Any exception, from getting the player or from
     * sending, is turned into an error reply and a result of 0.
     */
    private static int openGui(CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.OpenGuiPacket());
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("Failed to open GUI: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }
}
