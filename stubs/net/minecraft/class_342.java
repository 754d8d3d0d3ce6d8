// Stand-in for Minecraft 1.21.1's TextFieldWidget (intermediary net.minecraft.class_342): typed characters append
// while it has focus, backspace removes the last one.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setDrawsBackground */
    public void method_1856(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters are appended at the end whatever the active flag, while Minecraft's field
        // inserts at its cursor and ignores typing while inactive.
        if (!method_25370() || chr < ' ') return false;
        if (text.length() < maxLength) text += chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace, key 259, is handled, while Minecraft's field also handles arrows,
        // delete, home, end and clipboard shortcuts.
        if (!method_25370() || keyCode != 259) return false;
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) {
            context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xFF000000);
        }
        context.method_51433(textRenderer, text, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFFE0E0E0, true);
    }
}
