// Stand-in for the game's render command collector (the game is not served here; no renderer is):
// a name tag drawn is printed with its scale.
package net.minecraft;

public class class_11659 {
    public void method_73482(class_4587 poseStack, class_243 attachment, int yOffset, class_2561 name, boolean showBackground, int packedLight, double distanceToCameraSq, class_12075 cameraState) {
        System.out.println("[name tag x" + poseStack.scale() + "] " + name);
    }
}
