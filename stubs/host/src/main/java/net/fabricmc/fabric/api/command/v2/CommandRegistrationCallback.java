// Host stand-in: Fabric API's command registration callback, written from the mod's callers.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher, registryAccess, environment);
        }
    });

    /** registryAccess: the host's registry lookup for argument types, unused by the stand-in (may be null). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, class_2170.Environment environment);
}
