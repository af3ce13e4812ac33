// Stand-in for Brigadier's string arguments (Brigadier is not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: everything up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** The rest of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Returns the start of input that this argument takes. */
    public String parse(String input) {
        int space = input.indexOf(' ');
        return greedy || space < 0 ? input : input.substring(0, space);
    }
}
