/*
 * Pushes custom-stat updates to QuestEvents as they are awarded to a class_3222, without waiting
 * for a poll. After awardStat finishes, it keeps only stats whose type is class_3468.field_15419
 * and whose value is a class_2960 listed in QuestManager's required statistics. It then reads the
 * stat's current total and passes that total, not the awarded amount, on. Any throwable is
 * swallowed so awardStat itself keeps working.
 */
package org.braretec.questory.fabric.mixin;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3442;
import net.minecraft.class_3445;
import net.minecraft.class_3448;
import net.minecraft.class_3468;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.braretec.questory.Questory;
import org.braretec.questory.events.QuestEvents;
import org.braretec.questory.manager.QuestManager;

@Mixin(class_3222.class)
public class ServerPlayerStatsMixin {

    static {
        Questory.LOGGER.debug("[Questory Debug] ServerPlayerStatsMixin class loaded!");
    }

    // Hooked at TAIL so the stat counter already holds the new total
    @Inject(method = "awardStat(Lnet/minecraft/stats/Stat;I)V", at = @At("TAIL"))
    private void questory$onAwardStat(class_3445<?> stat, int amount, CallbackInfo ci) {
        class_3222 self = (class_3222)(Object)this;
        try {
            // Filter only custom statistics
            class_3448<?> type = stat.method_14949();
            if (type == class_3468.field_15419) {
                Object valueObj = stat.method_14951();
                if (valueObj instanceof class_2960 rl) {
                    String id = rl.toString();
                    // The required set is fetched on every award, so stats no quest needs are
                    // dropped before the counter is read.
                    if (QuestManager.getInstance().getRequiredStatistics().contains(id)) {
                        class_3442 counter = self.method_14248();
                        int current = counter.method_15025(stat);
                        Questory.LOGGER.debug("[Questory] onAwardStat: id={}, delta={}, total={}", id, amount, current);
                        QuestEvents.onStatisticChanged(self, id, current);
                    }
                }
            }
        } catch (Throwable ignored) {
            // avoid breaking if API shape is unexpected
        }
    }
}
