// Stand-in for the game's entity renderer (the game is not served here).
package net.minecraft;

import standin.GameClient;

public class class_897 {
    /** Draws the name tag of the render state, when it has one. */
    public void method_3926(class_10055 state, class_4587 poseStack, class_11659 collector, class_12075 cameraState) {
        if (state.field_53337 == null) {
            return;
        }
        class_243 attachment = new class_243();
        GameClient.redirect("method_3926", "method_73482", () -> {
            collector.method_73482(poseStack, attachment, 0, state.field_53337, true, 0xF000F0, 16.0, cameraState);
            return null;
        }, collector, poseStack, attachment, 0, state.field_53337, true, 0xF000F0, 16.0, cameraState);
    }
}
