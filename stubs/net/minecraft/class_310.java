// Stand-in for the game client (the game is not served here).
package net.minecraft;

import standin.GameClient;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** The HUD. */
    public final class_329 field_1705 = new class_329();
    /** The local player, null until known. */
    public class_742 field_1724;
    /** The world. */
    public final class_638 field_1687 = new class_638();

    /** The running client. */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The run loop: here it passes its injection point; the stand-in game then reads the player's lines. */
    public void method_1514() {
        GameClient.inject("method_1514", () -> null);
    }
}
