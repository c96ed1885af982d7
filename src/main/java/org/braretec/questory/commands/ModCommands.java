/*
 * Hands the one dispatcher to four command classes in turn, so that each can add its own command
 * tree.
 */
package org.braretec.questory.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

import org.braretec.questory.command.TelemetryCommand;

public class ModCommands {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        QuestCommands.register(dispatcher);
        TeamCommands.register(dispatcher);
        StorageCommands.register(dispatcher);
        TelemetryCommand.register(dispatcher);
    }
}
