// Stand-in for Brigadier's dispatcher: walks the registered tree word by word, parses arguments
// and runs the command of the node the input ends on.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        // Brigadier reads input with a StringReader and its string arguments can take quoted text
        // with spaces; this stub splits on whitespace, so each argument is exactly one word.
        for (String word : input.trim().split("\\s+")) {
            node = match(options, word, arguments);
            options = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> options, String word,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException refused = null;
        for (ArgumentBuilder<S, ?> option : options) {
            if (option instanceof RequiredArgumentBuilder) {
                try {
                    arguments.put(option.getName(), ((RequiredArgumentBuilder<S, ?>) option).getType().parse(word));
                    return option;
                } catch (CommandSyntaxException e) {
                    refused = e;
                }
            } else if (option.getName().equals(word)) {
                return option;
            }
        }
        throw refused != null ? refused : new CommandSyntaxException("Unknown command: " + word);
    }
}
