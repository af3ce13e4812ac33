// Stand-in for the game's TAB list entry (the game is not served here): profile and latency.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_640(GameProfile method_2966, int method_2959) {
}
