// Stand-in for the game's message types (the game is not served here).
package net.minecraft;

public enum class_2556 {
    CHAT,
    SYSTEM,
    /** GAME_INFO, the action bar. */
    field_11733
}
