// Stand-in for the game's HUD (the game is not served here).
package net.minecraft;

import java.util.UUID;

public class class_329 {
    private final class_338 chatHud = new class_338();

    public class_338 method_1743() {
        return chatHud;
    }

    /** Shows a received message as it came. */
    public void method_1755(class_2556 type, class_2561 message, UUID sender) {
        chatHud.method_1812(message);
    }
}
