// Stand-in for Minecraft 1.21.1's Mouse (intermediary net.minecraft.class_312): the cursor position in window pixels,
// set by the host.
package net.minecraft;

public final class class_312 {
    private final class_1041 window;
    private double x;
    private double y;

    public class_312(class_1041 window) {
        this.window = window;
    }

    /** Moves the cursor to a point in GUI coordinates. */
    public void moveTo(double guiX, double guiY) {
        x = guiX * window.method_4480() / window.method_4486();
        y = guiY * window.method_4507() / window.method_4502();
    }

    /** getX */
    public double method_1603() {
        return x;
    }

    /** getY */
    public double method_1604() {
        return y;
    }

    /** isCursorLocked: the cursor is free while a screen is open */
    public boolean method_1613() {
        class_310 client = class_310.method_1551();
        return client == null || client.field_1755 == null;
    }
}
