/*
 * Forwards successful award calls on class_2985 to QuestEvents.onAdvancementEarned, passing the
 * shadowed class_3222 and the awarded class_161's method_688 result.
 */
package org.braretec.questory.fabric.mixin;

import net.minecraft.class_161;
import net.minecraft.class_2985;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.braretec.questory.events.QuestEvents;

@Mixin(class_2985.class)
public class PlayerAdvancementsMixin {
    @Shadow private class_3222 field_13391;

    /**
     * Injecting at RETURN makes award's own Boolean result readable through cir.
     */
    @Inject(method = "award", at = @At("RETURN"))
    private void onAdvancementAwarded(class_161 advancement, String criterionKey, CallbackInfoReturnable<Boolean> cir) {
        // Events fire only when award returned true and field_13391 is set; otherwise nothing
        // happens.
        if (cir.getReturnValue() && field_13391 != null) {
            QuestEvents.onAdvancementEarned(field_13391, advancement.method_688());
        }
    }
}
