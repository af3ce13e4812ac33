// Stand-in for the game's scoreboard entry (the game is not served here): its owner, value and
// display text (null when it has none).
package net.minecraft;

public record class_9011(String owner, int comp_2128, class_2561 comp_2129) {
    /** The owner's name as text. */
    public class_2561 method_55387() {
        return class_2561.method_43470(owner);
    }
}
