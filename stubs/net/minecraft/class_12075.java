// Stand-in for the game's camera render state (the game is not served here); nothing reads it.
package net.minecraft;

public class class_12075 {
}
