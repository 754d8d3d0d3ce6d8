// Stand-in for Minecraft 1.21.1's ParentElement (intermediary net.minecraft.class_4069): hands input to its children
// the way the game does (the clicked child gets focus; drags and keys go to the focused one).
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    /** children */
    List<? extends class_364> method_25396();

    /** getFocused */
    class_364 method_25399();

    /** setFocused */
    void method_25395(class_364 focused);

    /** isDragging */
    boolean method_25397();

    /** setDragging */
    void method_25398(boolean dragging);

    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        // Loops over a copy of the children, while Minecraft loops over the list itself, so a
        // click handler here may change the children without breaking the loop.
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) method_25398(false);
        class_364 focused = method_25399();
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        class_364 focused = method_25399();
        return focused != null && method_25397() && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(method_25396())) {
            // Each child under the mouse gets a turn until one takes the scroll, whereas Minecraft
            // offers it only to the first hovered child.
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
