// Host stand-in: Minecraft's player command argument (class_2186): a player name resolved among online players, written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    /** The single-player argument: a name (or @s for the source's own player). */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a name or @s works here; Minecraft also takes selectors like @p and UUIDs.
        String name = reader.readWord();
        if (name.isEmpty()) {
            throw reader.error("Expected a player name");
        }
        return name;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String argument) throws CommandSyntaxException {
        String name = context.getArgument(argument, String.class);
        class_2168 source = context.getSource();
        if (name.equals("@s")) {
            return source.method_9207();
        }
        class_3222 player = source.method_9211() == null ? null : source.method_9211().method_3760().method_14566(name);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
