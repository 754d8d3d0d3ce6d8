// Stand-in for Minecraft 1.21.1's Keyboard (intermediary net.minecraft.class_309): GLFW's key callback. A key press
// goes to the open screen; onKey has a HEAD injection point.
package net.minecraft;

import net.fabricmc.loader.impl.MixinWeaver;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey(window, key, scancode, action (1 press, 0 release), modifiers) */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        MixinWeaver.inject(this, "method_1466", "HEAD", window, key, scancode, action, modifiers);
        // This ignores the window handle; the game checks it first.
        if (action == 1 && client.field_1755 != null) client.field_1755.method_25404(key, scancode, modifiers);
    }
}
