// Host stand-in: Fabric API's living-entity death event, written from the mod's callers.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, damageSource) -> {
        for (AfterDeath listener : listeners) {
            listener.afterDeath(entity, damageSource);
        }
    });

    private ServerLivingEntityEvents() {
    }

    /** What killed the entity: the attacking entity, if any. */
    public static final class DamageSource {
        private final class_1297 attacker;

        public DamageSource(class_1297 attacker) {
            this.attacker = attacker;
        }

        /** The attacker (null for environmental deaths). */
        public class_1297 method_5529() {
            return attacker;
        }
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, DamageSource damageSource);
    }
}
