// Stand-in for Minecraft 1.21.1's Window (intermediary net.minecraft.class_1041): a fixed size and GUI scale, no
// native window (handle 0). On a high-DPI display (content scale 2) the framebuffer has twice the window's pixels.
package net.minecraft;

public final class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;
    private final int scaleFactor;
    private int contentScale = 1;

    public class_1041(int scaledWidth, int scaledHeight, int scaleFactor) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scaleFactor = scaleFactor;
    }

    /** The display's framebuffer pixels per window pixel, as the host's display has them. */
    public void setContentScale(int contentScale) {
        this.contentScale = contentScale;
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
        return method_4489() / contentScale;
    }

    /** getHeight */
    public int method_4507() {
        return method_4506() / contentScale;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        // The framebuffer size is worked out from the fixed scaled size here; Minecraft works the
        // scaled size out from the framebuffer instead.
        return scaledWidth * scaleFactor;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return scaledHeight * scaleFactor;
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
