// Stand-in for the game's scoreboard objective (the game is not served here).
package net.minecraft;

public class class_266 {
}
