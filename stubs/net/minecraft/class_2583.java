// Stand-in for Minecraft 1.21.1's Style (intermediary net.minecraft.class_2583): here only the colour of a text.
package net.minecraft;

public final class class_2583 {
    /** Style.EMPTY */
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_5251 color;

    private class_2583(class_5251 color) {
        this.color = color;
    }

    /** getColor, null when none is set */
    public class_5251 method_10973() {
        return color;
    }

    /** withColor(int rgb) */
    public class_2583 method_36139(int rgb) {
        return new class_2583(class_5251.method_27717(rgb));
    }

    /** withColor(Formatting) */
    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(class_5251.method_27718(formatting));
    }
}
