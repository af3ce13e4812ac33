// Stand-in for the game's game-message packet (the game is not served here): text, type, sender.
package net.minecraft;

import java.util.UUID;

public record class_2635(class_2561 method_11388, class_2556 method_11389, UUID method_29175) {
}
