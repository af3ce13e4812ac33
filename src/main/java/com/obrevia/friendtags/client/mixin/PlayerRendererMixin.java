/*
 * Rewrites the name that class_1007 puts into a player's render state. The injection runs at the
 * return of method_62604, after that method has filled the state, so the value written to
 * field_53337 overwrites the one it set. The new name is the display component FriendTagsClient
 * gives for the player's profile name.
 */
package com.obrevia.friendtags.client.mixin;

import com.obrevia.friendtags.client.FriendTagsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_2561;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class PlayerRendererMixin {
	@Inject(
		method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V",
		at = @At("RETURN")
	)
	private void friendtags$replacePlayerNameTag(class_11890 entity, class_10055 renderState, float partialTick, CallbackInfo callback) {
		if (!FriendTagsClient.shouldUseWorldNameTags()) {
			return;
		}

		// Other entities are left untouched.
		if (entity instanceof class_742 player) {
			class_2561 displayComponent = FriendTagsClient.getDisplayComponentForPlayerName(player.method_7334().name());
			// A null result, like a non-class_742 entity or disabled world name tags, leaves the
			// vanilla name in place.
			if (displayComponent == null) {
				return;
			}

			renderState.field_53337 = displayComponent;
		}
	}
}
