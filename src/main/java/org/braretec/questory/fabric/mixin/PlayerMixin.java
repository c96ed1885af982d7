/*
 * Adds periodic polling to the tick of class_1657. For class_3222 instances, every fifth tick it
 * compares a per-item count snapshot of the inventory list and reports each increase. Every
 * hundredth tick it reads the statistics that QuestManager lists as required and reports values
 * that changed. All state lives in fields added to each class_1657 instance, so each entity keeps
 * its own counters, snapshot and caches. Both paths hand their results to QuestEvents and change
 * no quest state here.
 */
package org.braretec.questory.fabric.mixin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3442;
import net.minecraft.class_3445;
import net.minecraft.class_3468;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.braretec.questory.Questory;
import org.braretec.questory.events.QuestEvents;
import org.braretec.questory.manager.QuestManager;

@Mixin(class_1657.class)
public class PlayerMixin {
    
    // Log when mixin class is loaded
    static {
        Questory.LOGGER.debug("[Questory Debug] PlayerMixin class loaded!");
    }
    
    /**
     * Ticks since the last inventory scan. For class_3222 instances it counts up to 5 and then
     * resets to 0 when a scan runs.
     */
    @Unique
    private int questory$inventoryCheckTicks = 0;
    
    @Unique
    private int questory$statisticsCheckTicks = 0;
    
    /**
     * Maps item id to total count from the last scan. It stays null until the first scan creates
     * it, and that scan compares against an empty map, so every item held at that point is
     * reported as obtained.
     */
    @Unique
    private Map<String, Integer> questory$previousInventory = null;

    /**
     * Resolved stat objects keyed by id string. An entry is filled on first lookup so later polls
     * skip parsing and resolving.
     */
    @Unique
    private Map<String, class_3445<?>> questory$statCache = new HashMap<>();
    /**
     * Last value seen per stat id. A stat is reported only when its value differs from this, so an
     * unchanged stat is read but not passed on.
     */
    @Unique
    private Map<String, Integer> questory$lastStatValues = new HashMap<>();
    
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not declared as a subtype of
        // class_1657; at runtime this is the target instance.
        class_1657 self = (class_1657)(Object)this;
        
        if (questory$inventoryCheckTicks == 0) {
        }
        
        // Only track for server players
        if (self instanceof class_3222 player) {
            // Check inventory changes every 5 ticks (0.25 seconds)
            questory$inventoryCheckTicks++;
            // With >= 5 and a reset to 0, the scan runs on the fifth, tenth, fifteenth and later
            // ticks counted here.
            if (questory$inventoryCheckTicks >= 5) {
                questory$inventoryCheckTicks = 0;
                questory$checkInventoryChanges(player);
            }
            
            // Check statistics every 100 ticks (5 seconds)
            questory$statisticsCheckTicks++;
            // Same scheme with a period of 100, so the stat poll runs twenty times less often than
            // the inventory scan.
            if (questory$statisticsCheckTicks >= 100) {
                questory$statisticsCheckTicks = 0;
                questory$checkStatistics(player);
            }
        } else {
            // For other players, the counters still advance
            questory$inventoryCheckTicks++;
            questory$statisticsCheckTicks++;
        }
    }
    
    @Unique
    private void questory$checkInventoryChanges(class_3222 player) {
        if (questory$previousInventory == null) {
            questory$previousInventory = new HashMap<>();
        }
        
        // Rebuilt on each scan. Totals per item id merge every stack of the same item, so
        // splitting or merging stacks alone reports nothing.
        Map<String, Integer> currentInventory = new HashMap<>();
        
        // Scan all inventory slots
        for (class_1799 stack : player.method_31548().field_7547) {
            if (!stack.method_7960()) {
                class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
                String key = itemId.toString();
                // Example: stacks of 10 and 5 of one item give a total of 15 under its id string.
                currentInventory.put(key, currentInventory.getOrDefault(key, 0) + stack.method_7947());
            }
        }
        
        // Check for increases
        for (Map.Entry<String, Integer> entry : currentInventory.entrySet()) {
            String itemId = entry.getKey();
            int currentCount = entry.getValue();
            int previousCount = questory$previousInventory.getOrDefault(itemId, 0);
            
            // Only increases are reported; a drop, or an item disappearing, just updates the
            // snapshot. Example: previous 12 and current 15 give a new stack of 3 passed on as
            // obtained.
            if (currentCount > previousCount) {
                int difference = currentCount - previousCount;
                // The stack passed on is built only from the item looked up by id and the
                // difference, not from any stack actually held.
                class_1799 stack = new class_1799(
                    class_7923.field_41178.method_10223(new class_2960(itemId)),
                    difference
                );
                QuestEvents.onItemObtained(player, stack);
            }
        }
        
        // Clear followed by putAll keeps the same map instance with this scan's contents, so the
        // next scan compares against exactly this one. onInventoryChanged then follows on every
        // scan, whether or not anything changed.
        questory$previousInventory.clear();
        questory$previousInventory.putAll(currentInventory);

        // Notify quest engine to re-evaluate immediately
        QuestEvents.onInventoryChanged(player);
    }
    

    @Unique
    private void questory$checkStatistics(class_3222 player) {
        class_3442 stats = player.method_14248();
        // The set of ids is fetched anew on each poll, so stats QuestManager adds later are picked
        // up on the next poll.
        Set<String> requiredStats = QuestManager.getInstance().getRequiredStatistics();
        for (String statisticId : requiredStats) {
            questory$trackStatByName(player, stats, statisticId);
        }
    }
    
    
    @Unique
    private void questory$trackStatByName(class_3222 player, class_3442 stats, String statisticId) {
        try {
            // Cache the stat lookup
            class_3445<?> stat = questory$statCache.get(statisticId);
            // On a cache miss the id is parsed and resolved from class_3468.field_15419. An id
            // that throws here is swallowed below and never cached, so it is retried on every
            // poll.
            if (stat == null) {
                class_2960 rl = new class_2960(statisticId);
                // Resolve the stat from the custom stat type
                stat = class_3468.field_15419.method_14956(rl);
                questory$statCache.put(statisticId, stat);
            }
            int value = stats.method_15025(stat);
            Integer last = questory$lastStatValues.get(statisticId);
            // The first read of a stat always records its value, but it is reported only if
            // positive, so a stat still at zero is stored silently. Example: last 7 and now 9
            // records 9 and reports 9, the total rather than the delta of 2.
            if (last == null || value != last) {
                questory$lastStatValues.put(statisticId, value);
                if (value > 0) {
                    QuestEvents.onStatisticChanged(player, statisticId, value);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
