// Stand-in for the game's account profile (authlib is not served here).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
