// Stand-in for the game's player-like entity (the game is not served here).
package net.minecraft;

public class class_11890 {
}
