/*
 * Enlarges a world name tag when its text marks a favorite. The name-drawing call inside
 * method_3926 of class_897 is redirected. If FriendTagsClient allows world name tags and the text
 * contains a ★, the call is forwarded with the pose stack scaled. Every other call is forwarded
 * unchanged with the same arguments.
 */
package com.obrevia.friendtags.client.mixin;

import com.obrevia.friendtags.client.FriendTagsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityRendererMixin {
    /**
     * The same 1.875 is used for x, y and z, so the tag grows 1.875 times in every direction
     * without being stretched.
     */
    @Unique
    private static final float FRIENDTAGS_NAME_TAG_SCALE = 1.875F;

    @Redirect(
            method = "method_3926",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11659;method_73482(Lnet/minecraft/class_4587;Lnet/minecraft/class_243;ILnet/minecraft/class_2561;ZIDLnet/minecraft/class_12075;)V"
            )
    )
    private void friendtags$scalePlayerNameTagText(
            class_11659 collector,
            class_4587 poseStack,
            class_243 attachment,
            int yOffset,
            class_2561 name,
            boolean showBackground,
            int packedLight,
            double distanceToCameraSq,
            class_12075 cameraRenderState
    ) {
        if (FriendTagsClient.shouldUseWorldNameTags() && friendtags$isFavoriteDisplay(name)) {
            // method_22903 before the scale and method_22909 after the call bracket the
            // enlargement as a push and pop, so it applies only to this one name tag and not to
            // later draws that share poseStack.
            poseStack.method_22903();
            poseStack.method_22905(FRIENDTAGS_NAME_TAG_SCALE, FRIENDTAGS_NAME_TAG_SCALE, FRIENDTAGS_NAME_TAG_SCALE);
            collector.method_73482(poseStack, attachment, yOffset, name, showBackground, packedLight, distanceToCameraSq, cameraRenderState);
            poseStack.method_22909();
            return;
        }

        collector.method_73482(poseStack, attachment, yOffset, name, showBackground, packedLight, distanceToCameraSq, cameraRenderState);
    }

    /**
     * Null names are never scaled, and a ★ anywhere in the rendered string counts.
     */
    @Unique
    private static boolean friendtags$isFavoriteDisplay(class_2561 name) {
        return name != null && name.getString().contains("★");
    }
}
