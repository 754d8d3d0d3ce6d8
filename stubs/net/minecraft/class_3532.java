// Stand-in for Minecraft 1.21.1's MathHelper (intermediary net.minecraft.class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** clamp(int) */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(float) */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
