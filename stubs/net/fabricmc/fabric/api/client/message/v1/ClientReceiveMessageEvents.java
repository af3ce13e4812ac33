// Stand-in for Fabric API's received-message events (Fabric API is not served here).
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    /** A player's chat message; a listener that returns false drops it. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();
    /** A game message; each listener returns the text to show in its place. */
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>();

    private ClientReceiveMessageEvents() {
    }

    public interface AllowChat {
        /** The signed message and the message parameters are not stood in for; they come as null. */
        boolean allowReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender, Object params, Instant receptionTimestamp);
    }

    public interface ModifyGame {
        class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
    }
}
