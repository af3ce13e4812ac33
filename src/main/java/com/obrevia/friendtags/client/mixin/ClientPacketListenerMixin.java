package com.obrevia.friendtags.client.mixin;

import com.obrevia.friendtags.client.FriendTagsClient;

import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2635;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPacketListenerMixin {

    /**
     * Runs at the start of the listener's own handling, so cancelling skips it and the original
     * message is never shown twice.
     */
    @Inject(method = "method_11121", at = @At("HEAD"), cancellable = true)
    private void friendtags$replaceChatPrefix(class_2635 packet, CallbackInfo ci) {
        class_2556 type = packet.method_11389();
        // This chat type is only handed over for processing; the original message is kept
        if (type == class_2556.field_11733) {
            FriendTagsClient.replaceChatComponent(packet.method_11388(), "HANDLE_CHAT", true);
            // Returns without cancelling, so normal handling still runs for this chat type.
            return;
        }

        class_2561 replaced = FriendTagsClient.replaceChatComponent(packet.method_11388(), "HANDLE_CHAT", false);
        // Show the rewritten message instead of the original when its text actually changed
        if (replaced != packet.method_11388() && !replaced.getString().equals(packet.method_11388().getString())) {
            class_310.method_1551().field_1705.method_1755(type, replaced, packet.method_29175());
            // Cancelled only after the replacement is displayed.
            ci.cancel();
        }
    }
}
