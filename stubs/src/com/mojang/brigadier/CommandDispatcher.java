// Stand-in for the host's command library (Brigadier), not the real library: the command tree and its runner.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** Adds a top-level literal; one with the same name is replaced. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the input (without the leading '/'), words split on spaces; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().isEmpty() ? new String[0] : input.trim().split(" +");
        if (words.length == 0) throw new CommandSyntaxException("Unknown command: the input is empty");
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        for (int i = 0; i < words.length; i++) {
            CommandNode<S> next = child(node, words[i], source, arguments);
            if (next == null) {
                throw new CommandSyntaxException(i == 0 ? "Unknown command '" + words[i] + "'"
                        : "Unexpected word '" + words[i] + "' after '" + String.join(" ", Arrays.copyOf(words, i)) + "'");
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command '" + String.join(" ", words) + "': more words are needed");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The child matching the word (a literal first, then an argument that parses it), or null when none does. */
    private CommandNode<S> child(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) return child;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) continue;
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
        return null;
    }
}
