// Stand-in for the game's client network handler (the game is not served here).
package net.minecraft;

import standin.GameClient;

public class class_634 {
    /** Handles a game-message packet: the HUD shows the message as it came. */
    public void method_11121(class_2635 packet) {
        GameClient.inject("method_11121", () -> {
            class_310.method_1551().field_1705.method_1755(packet.method_11389(), packet.method_11388(), packet.method_29175());
            return null;
        }, packet);
    }
}
