// Stand-in for the game's player renderer (the game is not served here).
package net.minecraft;

import standin.GameClient;

public class class_1007 extends class_897 {
    /** Fills the render state; a player's name tag is its name. */
    public void method_62604(class_11890 entity, class_10055 state, float partialTick) {
        GameClient.inject("method_62604", () -> {
            if (entity instanceof class_742 player) {
                state.field_53337 = class_2561.method_43470(player.method_7334().name());
            }
            return null;
        }, entity, state, partialTick);
    }
}
