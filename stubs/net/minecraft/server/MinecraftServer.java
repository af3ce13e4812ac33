// Stand-in for the game's integrated server (the game is not served here). Only ExampleMixin
// names it; the stand-in client starts no server.
package net.minecraft.server;

public class MinecraftServer {
}
