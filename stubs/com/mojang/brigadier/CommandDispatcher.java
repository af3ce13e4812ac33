// Stand-in for Brigadier's dispatcher (Brigadier is not served here): it keeps the registered
// command trees and runs a typed line by walking them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a line typed without its leading '/'. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return root.execute(input, source, new HashMap<>());
    }
}
