// Host stand-in: brigadier's command tree and line executor, a small replacement written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a top-level literal; literals already registered under the same name are merged with it. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Parses the typed line down the tree and runs the command of the node where the line ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = walk(root, new StringReader(input), source, new LinkedHashMap<>(), true);
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    /** Completions for the last word of a partly typed line: child literals and argument suggestions. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
        Match<S> match;
        try {
            match = lastSpace < 0
                    ? new Match<>(root, new LinkedHashMap<>())
                    : walk(root, new StringReader(input.substring(0, lastSpace)), source, new LinkedHashMap<>(), false);
        } catch (CommandSyntaxException e) {
            return builder.buildFuture();
        }
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, input, match.arguments);
        for (CommandNode<S> child : match.node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            if (child instanceof LiteralCommandNode) {
                texts.add(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                // An argument child without its own provider suggests nothing here, whereas
                // brigadier falls back to the argument type's suggestions.
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    texts.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, lastSpace + 1)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest here adds nothing
                }
            }
            for (String text : texts) {
                if (text.toLowerCase(Locale.ROOT).startsWith(typed)) {
                    builder.suggest(text);
                }
            }
        }
        return builder.buildFuture();
    }

    private Match<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                          boolean needCommand) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (!needCommand || node.getCommand() != null) {
                return new Match<>(node, arguments);
            }
            throw reader.error("Unknown or incomplete command");
        }
        if (node != root) {
            reader.skip(); // the separating space, checked by the caller
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // The first usable child whose rest of the line parses all the way wins, and a deeper
        // failure moves on to the next child. Brigadier instead parses every candidate and ranks
        // the results.
        for (CommandNode<S> child : candidates(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                return walk(child, reader, source, childArguments, needCommand);
            } catch (CommandSyntaxException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        reader.setCursor(start);
        throw reader.error("Unknown or incomplete command");
    }

    /** A literal child named like the next word is the only candidate; otherwise every argument child is. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readWord();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }
}
