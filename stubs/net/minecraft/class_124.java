// Stand-in for the game's text colours (the game is not served here).
package net.minecraft;

public enum class_124 {
    /** Gold. */
    field_1065('6'),
    /** Gray. */
    field_1080('7');

    final char code;

    class_124(char code) {
        this.code = code;
    }
}
