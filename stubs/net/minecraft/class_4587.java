// Stand-in for the game's pose stack (the game is not served here): it keeps only a uniform scale.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<Float> scales = new ArrayDeque<>();

    public class_4587() {
        scales.push(1F);
    }

    /** Push. */
    public void method_22903() {
        scales.push(scales.peek());
    }

    /** Scale. */
    public void method_22905(float x, float y, float z) {
        scales.push(scales.pop() * x);
    }

    /** Pop. */
    public void method_22909() {
        scales.pop();
    }

    public float scale() {
        return scales.peek();
    }
}
