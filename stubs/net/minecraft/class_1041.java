// Stand-in for Minecraft 1.21.1's Window (intermediary net.minecraft.class_1041): a fixed size and GUI scale, no
// native window (handle 0).
package net.minecraft;

public final class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;
    private final int scaleFactor;

    public class_1041(int scaledWidth, int scaledHeight, int scaleFactor) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scaleFactor = scaleFactor;
    }

    /** getScaledWidth */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return scaledHeight;
    }

    /** getWidth */
    public int method_4480() {
        return scaledWidth * scaleFactor;
    }

    /** getHeight */
    public int method_4507() {
        return scaledHeight * scaleFactor;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return method_4480();
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return method_4507();
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** getHandle: there is no native window here */
    public long method_4490() {
        return 0L;
    }
}
