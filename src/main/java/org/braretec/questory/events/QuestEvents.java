/*
 * Turns gameplay signals for a server player into per-player quest progress held by the
 * QuestManager singleton. The signals are items obtained or crafted, kills, advancements,
 * statistics, stage changes, joins, disconnects, inventory changes and periodic environment scans.
 * Simple signals are passed to QuestManager tracking methods. The inventory, stage and environment
 * handlers walk the quests themselves, rewrite requirement values in the player's QuestProgress
 * and, if anything changed, send the whole progress to that client as one ProgressSyncPacket. The
 * environment scan also ray-casts for looked-at targets, posts QuestEventBus events and may
 * complete quests, and it caches look results per player UUID until disconnect.
 */
package org.braretec.questory.events;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.manager.TriggerListenerManager;
import org.braretec.questory.quest.BiomeRequirement;
import org.braretec.questory.quest.DimensionRequirement;
import org.braretec.questory.quest.GenericTriggerRequirement;
import org.braretec.questory.quest.ItemRequirement;
import org.braretec.questory.quest.ItemTagRequirement;
import org.braretec.questory.quest.LocationRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.RegionRequirement;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.StageRequirement;
import org.braretec.questory.quest.StructureRequirement;
import org.braretec.questory.quest.TimeRequirement;
import org.braretec.questory.quest.WeatherRequirement;

/**
 * Static-only holder with no instance state; the one piece of shared state is LOOK_CACHE, a plain
 * HashMap with no synchronization, which onEnvironmentTick fills and onPlayerDisconnect empties.
 */
public class QuestEvents {

    /**
     * One LookCache per player UUID. onEnvironmentTick creates it lazily with computeIfAbsent the
     * first time an observation scan is needed, and onPlayerDisconnect removes it; nothing else
     * removes entries.
     */
    private static final Map<UUID, LookCache> LOOK_CACHE = new HashMap<>();

    /**
     * Snapshot of the last observation scan: the eye position, look direction and main-hand item
     * it was taken from, plus what was seen. A new instance has every field null, so the first
     * comparison in onEnvironmentTick always fails and forces a real scan.
     */
    private static class LookCache {
        /**
         * Eye position at the last refresh. It counts as unchanged while the squared distance to
         * the new position is below 1e-4, that is, less than 0.01 blocks of movement.
         */
        class_243 pos;
        /**
         * Look vector at the last refresh, compared with the same 1e-4 squared-distance threshold
         * as pos.
         */
        class_243 dir;
        /**
         * Registry id string of the main-hand item, or null for an empty hand; compared with
         * Objects.equals, so two empty hands count as the same.
         */
        String handItemId;
        /**
         * Entity type id of the last entity hit, or null when the ray found none; rewritten on
         * every scan that needs entity data.
         */
        class_2960 entityTypeId;
        /**
         * Id of the block the ray last hit, or null on a miss or when no block observation was
         * pending at refresh time.
         */
        class_2960 blockId;
        /**
         * Item id inside a looked-at item entity (class_1542), or null when the hit was not one or
         * held an empty stack.
         */
        String itemEntityItemId;
    }
    
    /**
     * Reports one stack's item id and count to both item tracking and item-tag tracking, so a
     * single pickup can advance an item requirement and a tag requirement at once. onItemsCrafted
     * also calls this with its adjusted copy.
     */
    public static void onItemObtained(class_3222 player, class_1799 stack) {
        // An empty stack returns before the registry lookup, so no zero-count or empty-item
        // progress is ever tracked.
        if (stack.method_7960()) {
            Questory.LOGGER.debug("[Questory Debug] onItemObtained called with empty stack");
            return; 
        }
        
        // Registry id of the stack's item; its toString form, namespace:path, is the key both
        // trackers receive.
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        Questory.LOGGER.debug("[Questory Debug] onItemObtained: Player={}, Item={}, Count={}", 
            player.method_5477().getString(), itemId, stack.method_7947());
        
        QuestManager.getInstance().trackItemProgress(player.method_5667(), itemId.toString(), stack.method_7947(), player);
        QuestManager.getInstance().trackItemTagProgress(player.method_5667(), itemId.toString(), stack.method_7947(), player);
    }
    
    /**
     * Single craft result: the stack's own count becomes the batch total.
     */
    public static void onItemCrafted(class_3222 player, class_1799 stack) {
        if (stack.method_7960()) return;
        onItemsCrafted(player, stack, stack.method_7947());
    }

    /**
     * Reports a crafting batch, then feeds the same amount into obtained-item tracking. totalCount
     * is clamped to at least 1, so a caller that passes 0 or a negative total still records one
     * craft.
     */
    public static void onItemsCrafted(class_3222 player, class_1799 stack, int totalCount) {
        if (stack.method_7960()) return;
        // Worked values: totalCount 0 gives 1, -3 gives 1, 64 stays 64.
        int amount = Math.max(1, totalCount);
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        // This debug line is gated by the config flag as well as the logger level, while the one
        // in onItemObtained is gated only by the logger.
        if (QuestoryConfig.getInstance().debugMode) {
            Questory.LOGGER.debug("[Questory Debug] onItemsCrafted: Player={}, Item={}, Count={}", player.method_5477().getString(), itemId, amount);
        }
        // Crafting progress is tracked before the obtained-item report, so crafting listeners
        // always see the batch first.
        QuestManager.getInstance().trackCraftingProgress(player.method_5667(), itemId.toString(), amount, player);
        // 同步触发获取计数，便于物品获取类需求
        class_1799 copy = stack.method_7972();
        // The count written to the copy is amount, so onItemObtained reports the batch size rather
        // than the stack's count; e.g. a stack of 1 with totalCount 8 is reported as 8 obtained.
        copy.method_7939(amount);
        onItemObtained(player, copy);
    }

    /**
     * Each kill adds exactly 1 toward the killed entity's type id taken from the entity-type
     * registry.
     */
    public static void onEntityKilled(class_3222 player, class_1309 entity) {
        class_2960 entityId = class_7923.field_41177.method_10221(entity.method_5864());
        QuestManager.getInstance().trackEntityKillProgress(player.method_5667(), entityId.toString(), 1, player);
    }
    
    /**
     * Passes the advancement id string on unchanged; matching it to quests happens inside
     * QuestManager.
     */
    public static void onAdvancementEarned(class_3222 player, class_2960 advancementId) {
        QuestManager.getInstance().trackAdvancementProgress(player.method_5667(), advancementId.toString(), player);
    }
    
    /**
     * Teardown in a fixed order: quest manager, trigger listeners, look cache, integration. The
     * last two are each wrapped in their own catch so a failure in one does not skip the other,
     * but an exception from either of the first two calls ends the method before the cache is
     * cleared.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        QuestManager.getInstance().onPlayerDisconnect(player.method_5667());
        TriggerListenerManager.getInstance().onPlayerDisconnect(player.method_5667());
        // After removal a rejoining player starts with a fresh all-null LookCache, so the first
        // scan cannot reuse results from the previous session.
        try { LOOK_CACHE.remove(player.method_5667()); } catch (Throwable ignored) {}
        try { org.braretec.questory.integration.OPACIntegration.onPlayerLogout(player); } catch (Throwable ignored) {}
    }

    /**
     * Lets QuestManager handle the join first, then restarts GenericTriggerRequirement listeners
     * for each quest the player has not completed and can see, and finally notifies the
     * integration.
     */
    public static void onPlayerJoin(class_3222 player) {
        QuestManager.getInstance().onPlayerJoin(player);
        
        // 重新启动所有相关的 GenericTriggerRequirement 监听器
        QuestManager manager = QuestManager.getInstance();
        // Read after manager.onPlayerJoin so the loop below sees whatever progress that call set
        // up for the player.
        QuestProgress progress = manager.getProgress(player.method_5667());
        
        for (Quest quest : manager.getAllQuests()) {
            // Completed or hidden quests get no listener here; a quest that becomes visible later
            // is not picked up by this loop.
            if (!progress.isQuestCompleted(quest.getId()) && quest.isVisible(progress)) {
                for (Requirement req : quest.getRequirements()) {
                    if (req instanceof GenericTriggerRequirement) {
                        ((GenericTriggerRequirement) req).startListening(player, quest.getId());
                    }
                }
            }
        }

        // 通知 OPAC 集成玩家登录
        try {
            // Any Throwable from the integration is swallowed, so a failing integration cannot
            // abort the rest of the join handling.
            org.braretec.questory.integration.OPACIntegration.onPlayerLogin(player);
        } catch (Throwable ignored) {}
    }

    /**
     * 检查玩家物品栏变化，检查ItemRequirement和ItemTagRequirement任务
     */
    public static void onInventoryChanged(class_3222 player) {
        // Recounts the inventory for every item and item-tag requirement of each uncompleted
        // quest, visible or not. In non-consume mode progress mirrors min(held, target) and can
        // fall; in consume mode it only rises. With target 10, holding 4 gives 4; dropping to 2
        // gives 2 in non-consume mode, while consume mode stays at 4.
        QuestManager manager = QuestManager.getInstance();
        QuestProgress progress = manager.getProgress(player.method_5667());
        // Set only when a stored value actually changes, so an unchanged inventory sends no
        // packet.
        boolean changed = false;

        // 遍历所有任务，不只是可见任务
        for (Quest quest : manager.getAllQuests()) {
            // Completed quests are skipped, so their stored progress is never rewritten by
            // inventory changes.
            if (progress.isQuestCompleted(quest.getId())) continue;

            for (Requirement req : quest.getRequirements()) {
                if (req instanceof ItemRequirement) {
                    ItemRequirement itemReq = (ItemRequirement) req;
                    // Counts only stacks in the field_7547 list of the player's inventory; stacks
                    // kept in any other slot list are not counted.
                    int invCount = countItemInInventory(player, itemReq.getItem());
                    // Caps at the target; e.g. 37 held against a count of 32 stores 32, so extra
                    // items never push progress past the goal.
                    int cap = Math.min(invCount, itemReq.getCount());

                    // 非消耗模式：进度跟随当前持有数量，允许减少
                    if (!itemReq.shouldConsume()) {
                        // Compared first so that a value already equal neither rewrites progress
                        // nor marks the call as changed.
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        if (before != cap) {
                            progress.setRequirementProgress(quest.getId(), req, cap);
                            changed = true;
                        }
                        continue;
                    }

                    // 消耗模式：按主背包持有计数更新，单调不减
                    int existing = progress.getRequirementProgress(quest.getId(), req);

                    // Only increases are applied; e.g. existing 5 and cap 3 leaves 5, so spending
                    // items after collecting them does not undo the progress.
                    if (cap > existing) {
                        progress.setRequirementProgress(quest.getId(), req, cap);
                        changed = true;
                    }
                } else if (req instanceof ItemTagRequirement) {
                    ItemTagRequirement tagReq = (ItemTagRequirement) req;
                    // Sums every inventory stack whose item belongs to the tag, so different items
                    // in one tag add up; e.g. 3 of one log and 5 of another give 8.
                    int invCount = countItemTagInInventory(player, tagReq.getTag());
                    int cap = Math.min(invCount, tagReq.getCount());

                    // Same non-consume rule as for single items: progress follows the capped tag
                    // count up and down.
                    if (!tagReq.shouldConsume()) {
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        if (before != cap) {
                            progress.setRequirementProgress(quest.getId(), req, cap);
                            changed = true;
                        }
                        continue;
                    }

                    // 只应用“上界为目标且≥现值”的修正
                    int existing = progress.getRequirementProgress(quest.getId(), req);

                    // Consume mode for tags: only a larger capped count replaces the stored value.
                    if (cap > existing) {
                        progress.setRequirementProgress(quest.getId(), req, cap);
                        changed = true;
                    }
                }
            }
        }

        if (changed) {
            // One packet with the whole progress object goes out per call, however many
            // requirements changed.
            org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(progress));
        }
    }

    /**
     * Resolves the id string through the item registry and sums counts of inventory stacks holding
     * that exact item. A null registry result counts as 0, so an unknown id simply never advances
     * progress.
     */
    private static int countItemInInventory(class_3222 player, String itemIdString) {
        class_2960 itemId = new class_2960(itemIdString);
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == null) return 0;
        int total = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            // Compares by identity against the registry instance, so only stacks of that one item
            // match.
            if (!stack.method_7960() && stack.method_7909() == item) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Builds an item tag key from the tag id string and sums the counts of every non-empty stack
     * whose item is in the tag. The string is parsed as given, with no prefix removed, unlike the
     * biome and structure tag paths.
     */
    private static int countItemTagInInventory(class_3222 player, String tagId) {
        class_6862<class_1792> key = class_6862.method_40092(class_7924.field_41197, new class_2960(tagId));
        int total = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            if (!stack.method_7960() && stack.method_31573(key)) {
                total += stack.method_7947();
            }
        }
        return total;
    }
    
    /**
     * Passes the statistic name and value straight to QuestManager, which decides how the value
     * maps onto requirement progress.
     */
    public static void onStatisticChanged(class_3222 player, String statistic, int value) {
        QuestManager.getInstance().trackStatisticProgress(player.method_5667(), statistic, value, player);
    }
    
    /**
     * Runs one environment scan. It snapshots the world state, decides which observation scans are
     * needed, reuses or refreshes look results, advances observation timers, re-evaluates the
     * position, world and equipment requirements, offers ready quests for completion and syncs
     * once if anything changed. Binary requirements store 1 while their condition holds and 0
     * otherwise, so they can fall back.
     */
    public static void onEnvironmentTick(class_3222 player) {
        QuestManager manager = QuestManager.getInstance();
        QuestProgress progress = manager.getProgress(player.method_5667());
        boolean changed = false;

        // Every world query in this call goes through this level, so all requirements see the same
        // world.
        class_3218 level = player.method_51469();
        // Block position used for the biome, structure, location and region checks below.
        class_2338 pos = player.method_24515();

        // 生物群系
        class_2378<class_1959> biomeRegistry = level.method_30349().method_30530(class_7924.field_41236);
        // Biome id at the player's block position, looked up through the level's biome registry;
        // only the non-tag biome branch reads it.
        class_2960 biomeId = biomeRegistry.method_10221(level.method_23753(pos).comp_349());

        // 维度
        String dimId = level.method_27983().method_29177().toString();

        // 时间（当日时刻 0-23999）
        long dayTime = level.method_8532() % 24000L;

        // 天气
        boolean isRaining = level.method_8419();
        // Weather is read once here, so every weather requirement in this call judges the same
        // state even if the weather changes during the loop.
        boolean isThundering = level.method_8546();

        // 根据未完成的观察需求类型确定需要执行的扫描
        boolean needObsEntity = false;
        // Each flag enables one kind of look work; all start false, so nothing is ray-cast unless
        // some pending observation requirement needs it.
        boolean needObsBlock = false;
        boolean needObsItemHand = false;
        boolean needObsItemEntity = false;
        // One config snapshot is used for the whole scan, including visibility filtering and scan
        // intervals.
        org.braretec.questory.config.QuestoryConfig cfg = org.braretec.questory.config.QuestoryConfig.getInstance();
        // Flags are collected only when observation is enabled and the manager reports any
        // observation requirements at all, which skips the quest walk on setups without them.
        if (cfg.observationEnabled && QuestManager.getInstance().hasObservationRequirements()) {
            // The same visible-only or all-quests choice is made again for the main requirement
            // loop, so both phases cover the same quest set.
            Collection<Quest> questsForFlags = cfg.environmentOnlyVisibleQuests ? manager.getVisibleQuests(player.method_5667()) : manager.getAllQuests();
            for (Quest q : questsForFlags) {
                if (progress.isQuestCompleted(q.getId())) continue;
                for (Requirement r : q.getRequirements()) {
                    if (r instanceof org.braretec.questory.quest.ObservationRequirement) {
                        org.braretec.questory.quest.ObservationRequirement or = (org.braretec.questory.quest.ObservationRequirement) r;
                        // Progress below the timer means the requirement is still pending; a
                        // finished requirement never triggers a scan.
                        if (progress.getRequirementProgress(q.getId(), r) < or.getTimer()) {
                            // String.valueOf turns a null type into the text null, so the switch
                            // cannot throw; only these four exact lowercase names set a flag, and
                            // any other value sets none.
                            switch (String.valueOf(or.getObserveType())) {
                                case "entity": needObsEntity = true; break;
                                case "block": needObsBlock = true; break;
                                case "item_hand": needObsItemHand = true; break;
                                case "item_entity": needObsItemEntity = true; break;
                            }
                        }
                    }
                }
            }
        }
        // 全局开关控制
        if (!cfg.observationEnabled) {
            needObsEntity = false;
            needObsBlock = false;
            needObsItemHand = false;
            needObsItemEntity = false;
        }
        // Look distance is at least 1 block; e.g. a configured 0.5 becomes 1.0, and 8.0 stays 8.0.
        final double MAX_LOOK_DIST = Math.max(1.0D, cfg.observationMaxLookDistance);

        class_1297 lookedEntity = null;
        class_2960 lookedEntityTypeId = null;
        class_2960 lookedBlockId = null;
        String handItemId = null;
        String lookedItemEntityItemId = null;

        // The whole block runs only when some flag is set, so with no pending observation no
        // LookCache is created and no ray is cast.
        if (needObsEntity || needObsBlock || needObsItemHand || needObsItemEntity) {
            // Created lazily per player UUID; LookCache starts with all fields null.
            LookCache cache = LOOK_CACHE.computeIfAbsent(player.method_5667(), k -> new LookCache());
            // Taken with the same arguments that getLookedEntity and getLookedBlock use for their
            // ray, so the cache key matches what those scans see.
            class_243 nowPos = player.method_5836(1.0f);
            class_243 nowDir = player.method_5828(1.0f);
            // Null for an empty main hand, otherwise the item's registry id string.
            String nowHand = player.method_6047().method_7960() ? null : class_7923.field_41178.method_10221(player.method_6047().method_7909()).toString();
            // Worked case: moving 0.005 blocks gives a squared distance of 0.000025, below 1e-4,
            // so the position counts as unchanged.
            boolean posSame = cache.pos != null && cache.pos.method_1025(nowPos) < 1e-4;
            boolean dirSame = cache.dir != null && cache.dir.method_1025(nowDir) < 1e-4;
            boolean handSame = Objects.equals(cache.handItemId, nowHand);
            // When position, direction and hand all match, the cached results are reused. A block
            // that changes in front of a still player therefore keeps its cached id until one of
            // the three changes.
            if (posSame && dirSame && handSame) {
                lookedEntityTypeId = cache.entityTypeId;
                lookedBlockId = cache.blockId;
                lookedItemEntityItemId = cache.itemEntityItemId;
                handItemId = cache.handItemId;
            } else {
                // 刷新缓存
                if (needObsEntity || needObsItemEntity) {
                    // Entity and item-entity observations share this one entity ray.
                    lookedEntity = getLookedEntity(player, MAX_LOOK_DIST);
                    lookedEntityTypeId = lookedEntity != null ? class_7923.field_41177.method_10221(lookedEntity.method_5864()) : null;
                    // For an item entity the id of the item inside it is recorded; an empty stack
                    // leaves the id null.
                    if (lookedEntity instanceof class_1542) {
                        class_1542 ie = (class_1542) lookedEntity;
                        class_1799 is = ie.method_6983();
                        if (!is.method_7960()) {
                            lookedItemEntityItemId = class_7923.field_41178.method_10221(is.method_7909()).toString();
                        }
                    }
                }
                // The block ray runs only when a block observation is pending, so otherwise the
                // cache stores null for the block.
                if (needObsBlock) {
                    lookedBlockId = getLookedBlock(level, player, MAX_LOOK_DIST);
                }
                // Both branches store the current hand, so the cache always holds the real hand
                // item whether or not a hand observation is pending.
                if (needObsItemHand) {
                    handItemId = nowHand;
                } else {
                    handItemId = nowHand; // 也缓存手持
                }
                // 更新缓存
                cache.pos = nowPos;
                // The cache is rewritten together with its key fields, so the next comparison
                // matches the results stored here.
                cache.dir = nowDir;
                cache.handItemId = handItemId;
                cache.entityTypeId = lookedEntityTypeId;
                cache.blockId = lookedBlockId;
                cache.itemEntityItemId = lookedItemEntityItemId;
            }
            // 始终使用本帧准确的实体命中（不使用缓存）
            if (needObsEntity || needObsItemEntity) {
                // Runs after either branch, so entity data always comes from this call's ray, even
                // when the cache was reused.
                lookedEntity = getLookedEntity(player, MAX_LOOK_DIST);
                lookedEntityTypeId = lookedEntity != null ? class_7923.field_41177.method_10221(lookedEntity.method_5864()) : null;
                // Reset before the new hit is examined, so an earlier item-entity id cannot
                // survive when the new hit is another kind of entity or nothing.
                lookedItemEntityItemId = null;
                if (lookedEntity instanceof class_1542) {
                    class_1542 ie2 = (class_1542) lookedEntity;
                    class_1799 is2 = ie2.method_6983();
                    if (!is2.method_7960()) {
                        lookedItemEntityItemId = class_7923.field_41178.method_10221(is2.method_7909()).toString();
                    }
                }
                // Only the entity fields are written back here; position, direction, hand and
                // block keep the values from the last refresh.
                cache.entityTypeId = lookedEntityTypeId;
                cache.itemEntityItemId = lookedItemEntityItemId;
            }
        }

        // 观察需求处理
        if (needObsEntity || needObsBlock || needObsItemHand || needObsItemEntity) {
            // Walks the manager's precomputed requirement references rather than every quest;
            // visibility is checked per quest with isVisible instead of getVisibleQuests.
            for (QuestManager.QuestRequirementRef ref : manager.getObservationRequirements()) {
                Quest quest = ref.quest;
                if (progress.isQuestCompleted(quest.getId())) continue;
                if (cfg.environmentOnlyVisibleQuests && !quest.isVisible(progress)) continue;
                // A reference that does not hold an ObservationRequirement is skipped and never
                // cast.
                if (!(ref.requirement instanceof org.braretec.questory.quest.ObservationRequirement)) continue;
                org.braretec.questory.quest.ObservationRequirement obsReq = (org.braretec.questory.quest.ObservationRequirement) ref.requirement;

                int before = progress.getRequirementProgress(quest.getId(), ref.requirement);
                // Requirements already at their timer are left alone, so finished ones never
                // re-post events.
                if (before >= obsReq.getTimer()) continue;

                boolean match = false;
                String type = obsReq.getObserveType();
                String targetRaw = obsReq.getTargetId();
                // Both sides go through normalizeId, so case, surrounding spaces and a missing
                // namespace do not prevent a match.
                String normalizedTarget = normalizeId(targetRaw);
                // The type is compared ignoring case here; an unknown type leaves match false and
                // the requirement is only logged as no match.
                if ("entity".equalsIgnoreCase(type)) {
                    match = lookedEntityTypeId != null && normalizeId(lookedEntityTypeId.toString()).equals(normalizedTarget);
                } else if ("block".equalsIgnoreCase(type)) {
                    match = lookedBlockId != null && normalizeId(lookedBlockId.toString()).equals(normalizedTarget);
                } else if ("item_hand".equalsIgnoreCase(type)) {
                    match = handItemId != null && normalizeId(handItemId).equals(normalizedTarget);
                } else if ("item_entity".equalsIgnoreCase(type)) {
                    match = lookedItemEntityItemId != null && normalizeId(lookedItemEntityItemId).equals(normalizedTarget);
                }

                if (match) {
                    // Read before any write, so QuestStartedEvent fires only when this is the
                    // quest's first progress of any kind.
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    // Each matching scan adds the scan interval in ticks. With interval 20, timer
                    // 100 and 90 stored, now becomes min(100, 110) = 100; an interval of 0 still
                    // adds 1.
                    int increment = Math.max(1, cfg.observationScanIntervalTicks);
                    int now = Math.min(obsReq.getTimer(), before + increment);
                    if (now != before) {
                        progress.setRequirementProgress(quest.getId(), ref.requirement, now);
                        changed = true;
                        try {
                            // Observation progress posts no pre-progress event, so listeners
                            // cannot cancel it; they only see the progress and start events
                            // afterwards.
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, ref.requirement, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                        // Debug output goes through the config flag and then the logger level, for
                        // both the match and the no-match case.
                        if (QuestoryConfig.getInstance().debugMode) {
                            Questory.LOGGER.debug("[Questory Debug] Observation matched: type={}, target={}, lookedEntity={}, lookedBlock={}, hand={}, itemEntity={}, now={}/{}",
                                type, targetRaw, lookedEntityTypeId != null ? lookedEntityTypeId : "null", lookedBlockId != null ? lookedBlockId : "null", handItemId, lookedItemEntityItemId, now, obsReq.getTimer());
                        }
                    }
                } else {
                    if (QuestoryConfig.getInstance().debugMode) {
                        Questory.LOGGER.debug("[Questory Debug] Observation no match: type={}, target={}, lookedEntity={}, lookedBlock={}, hand={}, itemEntity={}", type, targetRaw, lookedEntityTypeId != null ? lookedEntityTypeId : "null", lookedBlockId != null ? lookedBlockId : "null", handItemId, lookedItemEntityItemId);
                    }
                }
            }
        }

        // 非观察类环境需求处理
        Collection<Quest> mainQuestList = cfg.environmentOnlyVisibleQuests ? manager.getVisibleQuests(player.method_5667()) : manager.getAllQuests();
        // For each uncompleted quest in the chosen set, every requirement is evaluated by type.
        // After the requirement loop the quest is offered for readiness and auto-completion.
        for (Quest quest : mainQuestList) {
            // A quest completed earlier in this same call, for example by auto-completion, is
            // skipped when met again.
            if (progress.isQuestCompleted(quest.getId())) continue;

            for (Requirement req : quest.getRequirements()) {
                if (req instanceof BiomeRequirement) {
                    BiomeRequirement biomeReq = (BiomeRequirement) req;
                    boolean ok;
                    // For a tag requirement the first character of the biome id is dropped before
                    // the tag key is built; e.g. #a:b becomes a:b.
                    if (biomeReq.isTag()){
                        class_6862<class_1959> key = class_6862.method_40092(class_7924.field_41236, new class_2960(biomeReq.getBiomeId().substring(1)));
                        ok = level.method_23753(pos).method_40220(key);
                    } else {
                        // Plain biome ids are compared as exact strings with the full namespaced
                        // registry id, so an id written without its namespace never matches here.
                        ok = biomeId != null && biomeId.toString().equals(biomeReq.getBiomeId());
                    }
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    // Binary progress: 1 while inside the biome, 0 otherwise, so leaving the biome
                    // drops it back to 0.
                    int now = ok ? 1 : 0;
                    if (before != now) {
                        // Pre-events are posted only on a rise; a drop to 0 is written without
                        // asking listeners.
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                // This continue moves to the next requirement and skips the write,
                                // so progress stays at before and the next scan asks the listeners
                                // again.
                                if (pre.isCanceled()) continue;
                                // The pre-start event is posted only for the quest's first
                                // progress and only when the delta read back from the pre event is
                                // still positive.
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        // Reached on any change that was not canceled; a Throwable from the
                        // listeners is swallowed above, so the write still happens.
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            // Posted after the write with the old and new values; any failure here
                            // is swallowed so one listener cannot break the scan.
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof DimensionRequirement) {
                    DimensionRequirement dimReq = (DimensionRequirement) req;
                    // Exact comparison with the namespaced id of the level's dimension key, so the
                    // requirement must use the full id.
                    boolean ok = dimId.equals(dimReq.getDimensionId());
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    int now = ok ? 1 : 0;
                    if (before != now) {
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof LocationRequirement) {
                    LocationRequirement locReq = (LocationRequirement) req;
                    // In another dimension this branch does nothing, so a stored 1 stays 1 until
                    // the player is back in that dimension and outside the range.
                    boolean dimOk = locReq.getDimension().equals(dimId);
                    if (dimOk) {
                        int dx = pos.method_10263() - locReq.getX();
                        int dy = pos.method_10264() - locReq.getY();
                        int dz = pos.method_10260() - locReq.getZ();
                        int r = locReq.getRange();
                        // Inclusive sphere in block coordinates; e.g. range 5 with offsets 3, 4, 0
                        // gives 9 + 16 + 0 = 25 <= 25, so the player counts as inside.
                        boolean ok = dx * dx + dy * dy + dz * dz <= r * r;
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        boolean anyBefore = hasAnyProgress(progress, quest);
                        int now = ok ? 1 : 0;
                        if (before != now) {
                            if (now > before) {
                                try {
                                    org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                                    if (pre.isCanceled()) continue;
                                    if (!anyBefore && pre.getDelta() > 0) {
                                        org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                        org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                        if (preStart.isCanceled()) continue;
                                    }
                                } catch (Throwable ignored) {}
                            }
                            progress.setRequirementProgress(quest.getId(), req, now);
                            changed = true;
                            try {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                                if (!anyBefore && now > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                } else if (req instanceof RegionRequirement) {
                    RegionRequirement regReq = (RegionRequirement) req;
                    boolean dimOk = regReq.getDimension().equals(dimId);
                    // Inclusive box on all three axes; unlike the location branch, being in the
                    // wrong dimension makes in false and resets stored progress to 0.
                    boolean in = dimOk &&
                                 pos.method_10263() >= regReq.getMinX() && pos.method_10263() <= regReq.getMaxX() &&
                                 pos.method_10264() >= regReq.getMinY() && pos.method_10264() <= regReq.getMaxY() &&
                                 pos.method_10260() >= regReq.getMinZ() && pos.method_10260() <= regReq.getMaxZ();
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    int now = in ? 1 : 0;
                    if (before != now) {
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof TimeRequirement) {
                    TimeRequirement timeReq = (TimeRequirement) req;
                    long start = timeReq.getStart();
                    long end = timeReq.getEnd();
                    // A window whose start is greater than its end wraps past midnight. With start
                    // 23000 and end 1000, day times 23500 and 500 are inside, while 12000 is
                    // outside.
                    boolean inWindow = (start <= end)
                            ? (dayTime >= start && dayTime <= end)
                            : (dayTime >= start || dayTime <= end);
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    int now = inWindow ? 1 : 0;
                    if (before != now) {
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof WeatherRequirement) {
                    WeatherRequirement weatherReq = (WeatherRequirement) req;
                    boolean ok;
                    // THUNDER needs only the thunder flag, RAIN needs rain without thunder, and
                    // CLEAR needs neither.
                    switch (weatherReq.getMode()) {
                        case CLEAR:
                            ok = !isRaining && !isThundering;
                            break;
                        case RAIN:
                            ok = isRaining && !isThundering;
                            break;
                        case THUNDER:
                            ok = isThundering;
                            break;
                        // Any other mode value counts as unmet, so such a requirement stays at 0.
                        default:
                            ok = false;
                    }
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    int now = ok ? 1 : 0;
                    if (before != now) {
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof StructureRequirement) {
                    StructureRequirement structReq = (StructureRequirement) req;
                    boolean ok = false;
                    // Any Throwable from the structure lookups leaves ok false, so a bad id or
                    // lookup failure reads as not inside a structure.
                    try {
                        class_5138 mgr = level.method_27056();
                        // A leading # selects a tag lookup; the # is removed before the tag key is
                        // built.
                        if (structReq.getStructureId().startsWith("#")) {
                            class_6862<class_3195> tag = class_6862.method_40092(class_7924.field_41246, new class_2960(structReq.getStructureId().substring(1)));
                            ok = mgr.method_41413(pos, tag).method_16657();
                        } else {
                            class_2378<class_3195> structReg = level.method_30349().method_30530(class_7924.field_41246);
                            class_5321<class_3195> key = class_5321.method_29179(class_7924.field_41246, new class_2960(structReq.getStructureId()));
                            // An id missing from the structure registry yields null and therefore
                            // false, without calling the structure manager.
                            class_3195 structure = structReg.method_29107(key);
                            ok = structure != null && mgr.method_38854(pos, structure).method_16657();
                        }
                    } catch (Throwable ignored) {}
                    int before = progress.getRequirementProgress(quest.getId(), req);
                    boolean anyBefore = hasAnyProgress(progress, quest);
                    int now = ok ? 1 : 0;
                    if (before != now) {
                        if (now > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                        }
                        progress.setRequirementProgress(quest.getId(), req, now);
                        changed = true;
                        try {
                            org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                            if (!anyBefore && now > 0) {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                            }
                        } catch (Throwable ignored) {}
                    }
                } else if (req instanceof org.braretec.questory.quest.ObservationRequirement) {
                    // 在前置处理阶段统一处理
                } else if (req instanceof org.braretec.questory.quest.ClaimRequirement) {
                    // Claim checks run at the first environment scan in each claim interval of the
                    // player's age. An interval of 0 makes the modulo throw ArithmeticException.
                    if (cfg.opacIntegrationEnabled && cfg.opacEnableClaimRequirements && (player.field_6012 % cfg.opacClaimCheckIntervalTicks < Math.max(1, cfg.observationScanIntervalTicks))) {
                        // Gate example: a claim interval of 200 and a scan interval of 20 pass at
                        // ages 0 to 19 modulo 200, which one scan in each 200 ticks hits if scans
                        // are 20 ticks apart.
                        org.braretec.questory.quest.ClaimRequirement claimReq = (org.braretec.questory.quest.ClaimRequirement) req;
                        // Binary progress: 1 while claimReq.checkForPlayer reports true, otherwise
                        // 0.
                        boolean ok = claimReq.checkForPlayer(player);
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        boolean anyBefore = hasAnyProgress(progress, quest);
                        int now = ok ? 1 : 0;
                        if (before != now) {
                            if (now > before) {
                                try {
                                    org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                                    if (pre.isCanceled()) continue;
                                    if (!anyBefore && pre.getDelta() > 0) {
                                        org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                        org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                        if (preStart.isCanceled()) continue;
                                    }
                                } catch (Throwable ignored) {}
                            }
                            progress.setRequirementProgress(quest.getId(), req, now);
                            changed = true;
                            try {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                                if (!anyBefore && now > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                } else if (req instanceof org.braretec.questory.quest.ClaimCountRequirement) {
                    // Uses the same gate as the single-claim requirement, so both kinds are
                    // checked on the same scans.
                    if (cfg.opacIntegrationEnabled && cfg.opacEnableClaimRequirements && (player.field_6012 % cfg.opacClaimCheckIntervalTicks < Math.max(1, cfg.observationScanIntervalTicks))) {
                        org.braretec.questory.quest.ClaimCountRequirement claimCountReq = (org.braretec.questory.quest.ClaimCountRequirement) req;
                        // When the count rises, the delta is the full difference; e.g. 2 stored
                        // and 5 now gives a pre-event delta of 3, and 5 is written if not
                        // canceled.
                        int currentCount = claimCountReq.getCurrentCount(player);
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        boolean anyBefore = hasAnyProgress(progress, quest);
                        // 进度单调不减：只处理增长，不扣减
                        if (currentCount > before) {
                            try {
                                org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, currentCount - before);
                                org.braretec.questory.api.events.QuestEventBus.post(pre);
                                if (pre.isCanceled()) continue;
                                if (!anyBefore && pre.getDelta() > 0) {
                                    org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                    org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                    if (preStart.isCanceled()) continue;
                                }
                            } catch (Throwable ignored) {}
                            // Reached only when no listener canceled; the canceled path continues
                            // to the next requirement, leaving the stored count as it was.
                            progress.setRequirementProgress(quest.getId(), req, currentCount);
                            changed = true;
                            try {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, currentCount));
                                if (!anyBefore && currentCount > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                } else if (req instanceof org.braretec.questory.quest.EquipItemRequirement) {
                    // The same modulo applies here, so an interval of 0 throws; this scan runs once
                    // per scan interval, so the check falls on the first scan of each equipment
                    // interval. Progress is all-or-nothing: either the number of entries or 0.
                    if (player.field_6012 % cfg.equipmentCheckIntervalTicks < Math.max(1, cfg.observationScanIntervalTicks)) {
                        org.braretec.questory.quest.EquipItemRequirement equipReq = (org.braretec.questory.quest.EquipItemRequirement) req;
                        // Worked case: a requirement with 3 entries stores 3 while all are
                        // equipped and 0 as soon as any one is not.
                        boolean allEquipped = equipReq.isEquipped(player);
                        int before = progress.getRequirementProgress(quest.getId(), req);
                        boolean anyBefore = hasAnyProgress(progress, quest);
                        int now = allEquipped ? equipReq.getEntries().size() : 0;
                        if (before != now) {
                            if (now > before) {
                                try {
                                    org.braretec.questory.api.events.QuestRequirementPreProgressEvent pre = new org.braretec.questory.api.events.QuestRequirementPreProgressEvent(player, quest, req, now - before);
                                    org.braretec.questory.api.events.QuestEventBus.post(pre);
                                    if (pre.isCanceled()) continue;
                                    if (!anyBefore && pre.getDelta() > 0) {
                                        org.braretec.questory.api.events.QuestPreStartEvent preStart = new org.braretec.questory.api.events.QuestPreStartEvent(player, quest);
                                        org.braretec.questory.api.events.QuestEventBus.post(preStart);
                                        if (preStart.isCanceled()) continue;
                                    }
                                } catch (Throwable ignored) {}
                            }
                            progress.setRequirementProgress(quest.getId(), req, now);
                            changed = true;
                            try {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, before, now));
                                if (!anyBefore && now > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }
            // Checked after all requirements of the quest were updated, so readiness sees this
            // scan's values. notifyQuestReadyOnce runs before completion, and an auto-complete
            // failure is logged while the scan goes on to the next quest.
            if (!progress.isQuestCompleted(quest.getId()) && quest.canComplete(progress)) {
                try {
                    manager.notifyQuestReadyOnce(player, progress, quest);
                } catch (Throwable ignored) {}
                if (cfg.autoCompleteWhenRequirementsMet) {
                    try {
                        manager.completeQuest(player, quest.getId());
                    } catch (Throwable t) {
                        Questory.LOGGER.error("Auto-complete failed for quest {}: {}", quest.getId(), t.getMessage());
                    }
                }
            }
        }

        // A single sync covers the observation and environment phases together.
        if (changed) {
            org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(progress));
        }
    }

    /**
     * True when any requirement of the quest has stored progress above 0. Callers read it before
     * writing, so a false result marks the quest's first progress and triggers QuestStartedEvent.
     */
    private static boolean hasAnyProgress(QuestProgress progress, Quest quest) {
        for (Requirement r : quest.getRequirements()) {
            if (progress.getRequirementProgress(quest.getId(), r) > 0) return true;
        }
        return false;
    }

    /**
     * 阶段事件接入
     */
    public static void onStageChanged(class_3222 player, String stage, boolean added) {
        // Applies a stage change to every StageRequirement whose stage string equals the changed
        // one exactly, case-sensitive. Adding sets 1 and removing sets 0. No pre-progress events
        // are posted, so listeners cannot cancel stage progress.
        QuestManager manager = QuestManager.getInstance();
        QuestProgress progress = manager.getProgress(player.method_5667());
        boolean changed = false;
        for (Quest quest : manager.getAllQuests()) {
            // Completed quests keep their stage progress even when the stage is removed later.
            if (progress.isQuestCompleted(quest.getId())) continue;
            for (Requirement req : quest.getRequirements()) {
                if (req instanceof StageRequirement) {
                    StageRequirement sreq = (StageRequirement) req;
                    if (sreq.getStage().equals(stage)) {
                        int newProgress = added ? 1 : 0;
                        int oldProgress = progress.getRequirementProgress(quest.getId(), req);
                        if (oldProgress != newProgress) {
                            // Read before the write so a stage that is the quest's first progress
                            // posts QuestStartedEvent.
                            boolean anyBefore = hasAnyProgress(progress, quest);
                            progress.setRequirementProgress(quest.getId(), req, newProgress);
                            changed = true;
                            try {
                                org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestProgressEvent(player, quest, req, oldProgress, newProgress));
                                if (!anyBefore && newProgress > 0) {
                                    org.braretec.questory.api.events.QuestEventBus.post(new org.braretec.questory.api.events.QuestStartedEvent(player, quest));
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }
        }
        // Nothing is sent when no matching requirement changed value.
        if (changed) {
            org.braretec.questory.network.NetworkManager.sendToClient(player, new org.braretec.questory.network.ProgressSyncPacket(progress));
        }
    }

    /**
     * Finds the entity the player looks at within maxDistance. It first ray-traces entities inside
     * a search box along a ray cut short at the first solid block hit. If that finds nothing, it
     * picks the nearest visible entity within about a 20-degree cone. Both passes exclude null,
     * the player itself and entities failing the method_7325 and method_5863 checks.
     */
    private static class_1297 getLookedEntity(class_3222 player, double maxDistance) {
        class_243 eyePos = player.method_5836(1.0f);
        class_243 look = player.method_5828(1.0f);
        // Ray end point: eye position plus the look vector scaled by maxDistance; e.g. distance 8
        // looking straight along +X ends 8 blocks ahead.
        class_243 end = eyePos.method_1031(look.field_1352 * maxDistance, look.field_1351 * maxDistance, look.field_1350 * maxDistance);
        // The ray ends at the first block it hits, so an entity behind a wall is not looked at.
        class_3965 wall = player.method_37908().method_17742(new class_3959(eyePos, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        // Shortening the ray here is what stops the entity ray from reaching targets behind the
        // first block hit.
        if (wall != null && wall.method_17783() == class_239.class_240.field_1332) end = wall.method_17784();
        // Search box: the player's bounding box stretched along the look vector by maxDistance and
        // grown by 1 block on every side, so entities near the ray's edge are included.
        class_238 aabb = player.method_5829().method_18804(look.method_1021(maxDistance)).method_1014(1.0D);

        // 优先使用带过滤器的射线
        class_3966 ehr = net.minecraft.class_1675.method_18075(player, eyePos, end, aabb, e -> e != null && !e.method_7325() && e.method_5863() && e != player, maxDistance * maxDistance);
        if (ehr != null) {
            return ehr.method_17782();
        }
        // 兜底：在视线夹角阈值内选择距离最近的可视实体
        final double cosThreshold = 0.94; // 约 20 度
        class_1297 best = null;
        double bestDist2 = Double.MAX_VALUE;
        // The fallback uses the same box and filter but not the block-shortened ray, so its
        // line-of-sight check is what rules out blocked targets.
        for (class_1297 e : player.method_37908().method_8333(player, aabb, ent -> ent != null && !ent.method_7325() && ent.method_5863() && ent != player)) {
            // Vector from the eye to the centre of the entity's bounding box, so large entities
            // are aimed at their middle.
            class_243 to = e.method_5829().method_1005().method_1020(eyePos);
            double dist2 = to.method_1027();
            // Entities beyond maxDistance are dropped even though the grown box may contain them.
            if (dist2 > maxDistance * maxDistance) continue;
            double cos = to.method_1029().method_1026(look);
            // Requires both the cone and the method_6057 check; among those passing, the smallest
            // squared distance wins.
            if (cos >= cosThreshold && player.method_6057(e)) {
                if (dist2 < bestDist2) {
                    best = e; bestDist2 = dist2;
                }
            }
        }
        return best;
    }

    /**
     * Casts the same eye ray as getLookedEntity and returns the registry id of the block it hits,
     * or null when nothing within maxDistance is hit.
     */
    private static class_2960 getLookedBlock(class_3218 level, class_3222 player, double maxDistance) {
        class_243 eyePos = player.method_5836(1.0f);
        class_243 look = player.method_5828(1.0f);
        class_243 end = eyePos.method_1031(look.field_1352 * maxDistance, look.field_1351 * maxDistance, look.field_1350 * maxDistance);
        class_3965 bhr = level.method_17742(new class_3959(eyePos, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        // Only a block-type hit counts; a miss returns null, so block observations then simply
        // fail to match.
        if (bhr != null && bhr.method_17783() == class_239.class_240.field_1332) {
            class_2338 bpos = bhr.method_17777();
            class_2248 block = level.method_8320(bpos).method_26204();
            return class_7923.field_41175.method_10221(block);
        }
        return null;
    }

    /**
     * Makes ids comparable: null becomes empty, and the rest is trimmed and lowercased. Ids
     * without a colon get the minecraft namespace; e.g. " Zombie " becomes minecraft:zombie, while
     * mymod:thing is only lowercased.
     */
    private static String normalizeId(String id) {
        if (id == null) return "";
        // Locale.ROOT keeps lowercasing independent of the server's default locale, so the same id
        // always normalizes the same way.
        String s = id.trim().toLowerCase(java.util.Locale.ROOT);
        // An empty id stays empty and never gains a namespace; every id this class normalizes from
        // a real lookup contains a colon, so an empty target never matches one.
        if (s.isEmpty()) return s;
        if (!s.contains(":")) {
            // A bare id starting with minecraft has that prefix and one following _ or / removed
            // before the namespace is added. So minecraftair also becomes minecraft:air, and
            // minecraft alone becomes minecraft: with an empty path.
            if (s.startsWith("minecraft")) {
                // 例如 "minecraft_air" -> "minecraft:air"；"minecraft/air" -> "minecraft:air"
                String path = s.substring("minecraft".length());
                if (path.startsWith("_") || path.startsWith("/")) path = path.substring(1);
                s = "minecraft:" + path;
            } else {
                s = "minecraft:" + s;
            }
        }
        return s;
    }
}
