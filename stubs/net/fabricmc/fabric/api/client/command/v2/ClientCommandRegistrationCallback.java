// Stand-in for Fabric API's client command registration event (Fabric API is not served here).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>();

    /** The game's registry access is not stood in for; it is handed on as null. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
