// Stand-in for the game's 3D vector (the game is not served here); nothing reads its value.
package net.minecraft;

public class class_243 {
}
