// Stand-in for the game's scoreboard display slots (the game is not served here).
package net.minecraft;

public enum class_8646 {
    /** The sidebar. */
    field_45157
}
