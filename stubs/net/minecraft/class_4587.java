// Stand-in for Minecraft 1.21.1's MatrixStack (intermediary net.minecraft.class_4587): translation and scale kept as
// state, so that what is drawn is recorded at its place on the screen.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public final class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();
    /** tx, ty, tz, sx, sy */
    private float[] top = {0, 0, 0, 1, 1};

    /** push */
    public void method_22903() {
        stack.push(top.clone());
    }

    /** pop */
    public void method_22909() {
        top = stack.pop();
    }

    /** translate(float, float, float) */
    public void method_46416(float x, float y, float z) {
        top[0] += x * top[3];
        top[1] += y * top[4];
        top[2] += z;
    }

    /** translate(double, double, double) */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        top[3] *= x;
        top[4] *= y;
    }

    public float screenX(float x) {
        return top[0] + x * top[3];
    }

    public float screenY(float y) {
        return top[1] + y * top[4];
    }

    public float z() {
        return top[2];
    }

    public float scale() {
        return top[3];
    }
}
