// Stand-in for the game's chat HUD (the game is not served here): each line shown is printed.
package net.minecraft;

public class class_338 {
    /** Adds a chat line. */
    public void method_1812(class_2561 message) {
        System.out.println(message);
    }
}
