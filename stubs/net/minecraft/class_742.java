// Stand-in for the game's client-side player (the game is not served here).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_11890 {
    private final GameProfile profile;

    public class_742(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }
}
