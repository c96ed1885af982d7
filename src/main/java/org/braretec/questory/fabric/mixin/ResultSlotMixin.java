/*
 * Reports crafting to QuestEvents when a class_3222 takes from the result slot, injecting at the
 * start of onTake. When the taken stack is null or empty, the result is recomputed from the
 * shadowed container by finding a matching recipe of type class_3956.field_17545 and assembling
 * it. The amount comes from the shadowed counter field_7869 when it is positive, otherwise from
 * the stack's own count. Nothing is reported if no non-empty result can be found.
 */
package org.braretec.questory.fabric.mixin;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_7923;
import net.minecraft.class_8566;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.braretec.questory.Questory;
import org.braretec.questory.events.QuestEvents;

@Mixin(class_1734.class)
public class ResultSlotMixin {

    static {
        Questory.LOGGER.debug("[Questory Debug] ResultSlotMixin class loaded!");
    }

    @Shadow
    private class_1657 field_7868;

    /**
     * Used as the crafted amount whenever it is above zero, as read before the original onTake
     * body runs.
     */
    @Shadow 
    private int field_7869;

    @Shadow
    private class_8566 field_7870;

    /**
     * Hook onTake at HEAD to trigger our crafting logic.
     */
    @Inject(method = "onTake", at = @At("HEAD"))
    private void questory$onTake(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player instanceof class_3222 sp) {
            questory$handleCraft(sp, stack);
        }
    }

    private void questory$handleCraft(class_3222 sp, class_1799 stack) {
        // In recipe flows stack can be EMPTY; use the recipe to recompute result safely.
        class_1799 actual = stack;
        if (actual == null || actual.method_7960()) {
            class_1937 level = sp.method_37908();
            // The recipe lookup sees the container contents at HEAD, before the original onTake
            // has run.
            Optional<class_3955> opt = level.method_8433().method_8132(class_3956.field_17545, this.field_7870, level);
            if (opt.isPresent()) {
                // Any throwable from assembling is caught and the original empty stack kept, which
                // then leads to no report below.
                try {
                    class_1799 out = opt.get().method_8116(this.field_7870, level.method_30349());
                    if (out != null && !out.method_7960()) {
                        actual = out;
                    }
                } catch (Throwable ignored) {
                    // fallback to original
                }
            }
        }
        // Example: field_7869 of 4 gives 4 whatever the stack holds; 0 with a stack of 2 gives 2;
        // an empty stack gives 1, though that case is never reported.
        int amount = this.field_7869 > 0 ? this.field_7869 : (actual.method_7960() ? 1 : actual.method_7947());
        Questory.LOGGER.info("[Questory Debug] Fabric ResultSlotMixin.craft fired: item={}, removeCount={}, amount={}",
                actual.method_7960() ? "<empty>" : class_7923.field_41178.method_10221(actual.method_7909()), this.field_7869, amount);
        if (!actual.method_7960()) {
            QuestEvents.onItemsCrafted(sp, actual, amount);
        }
    }
}
