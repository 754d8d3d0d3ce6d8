// Stand-in for Minecraft 1.21.1's ClickableWidget (intermediary net.minecraft.class_339): a box with a message that
// reacts to a left click inside it.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered */
    protected boolean field_22762;
    private int x;
    private int y;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // Hovering here needs only the box, while Minecraft's widget also requires the point to
        // lie inside the draw context's current scissor.
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !method_25405(mouseX, mouseY)) return false;
        // No click sound is played here, while Minecraft's widget plays the button sound through
        // the sound manager before calling onClick.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** isFocused */
    public boolean method_25370() {
        return focused;
    }

    /** isHovered */
    public boolean method_49606() {
        return field_22762;
    }

    /** getX */
    public int method_46426() {
        return x;
    }

    /** getY */
    public int method_46427() {
        return y;
    }

    /** setX */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY */
    public void method_46419(int y) {
        this.y = y;
    }

    /** getWidth */
    public int method_25368() {
        return field_22758;
    }

    /** setWidth */
    public void method_25358(int width) {
        this.field_22758 = width;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }
}
