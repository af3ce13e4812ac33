// Stand-in for Fabric API's client command source (Fabric API is not served here).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {
    /** Shows the text as a chat line. */
    void sendFeedback(class_2561 message);
}
