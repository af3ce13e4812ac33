// Stand-in for Brigadier's literal and argument builders, which here are also the command tree's
// nodes (Brigadier is not served here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArgumentBuilder<S> {
    private final String name;
    /** Null for a literal. */
    private final StringArgumentType type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * Takes the words of input below this node, literals by name and arguments by their type, and
     * runs the command of the node where the input ends.
     */
    public int execute(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (input.isEmpty()) {
            if (command == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return command.run(new CommandContext<>(source, arguments));
        }

        for (ArgumentBuilder<S> child : children) {
            String taken = child.type == null ? input.split(" ", 2)[0] : child.type.parse(input);
            if (taken.isEmpty() || (child.type == null && !taken.equals(child.name))) {
                continue;
            }
            if (child.type != null) {
                arguments.put(child.name, taken);
            }
            String rest = input.substring(taken.length());
            return child.execute(rest.startsWith(" ") ? rest.substring(1) : rest, source, arguments);
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
