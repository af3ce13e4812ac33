// Stand-in for the game's TAB list (the game is not served here): profile names, sorted by name
// ignoring case.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import standin.GameClient;

public class class_355 {
    private static final Comparator<class_640> ORDER = Comparator.comparing(entry -> entry.method_2966().name(), String.CASE_INSENSITIVE_ORDER);

    /** The players known to the stand-in game, in the order they joined. */
    public final List<class_640> entries = new ArrayList<>();

    /** The name shown for an entry. */
    public class_2561 method_1918(class_640 entry) {
        return GameClient.inject("method_1918", () -> class_2561.method_43470(entry.method_2966().name()), entry);
    }

    /** The entries in the order shown. */
    public List<class_640> method_48213() {
        Stream<class_640> stream = entries.stream();
        Stream<class_640> sorted = GameClient.redirect("method_48213", "sorted", () -> stream.sorted(ORDER), stream, ORDER);
        return sorted.toList();
    }
}
