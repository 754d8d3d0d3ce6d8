// Stand-in for Minecraft 1.21.1's ScreenTexts (intermediary net.minecraft.class_5244).
package net.minecraft;

public final class class_5244 {
    /** DONE */
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");
    /** CANCEL */
    public static final class_2561 field_24335 = class_2561.method_43471("gui.cancel");

    private class_5244() {
    }
}
