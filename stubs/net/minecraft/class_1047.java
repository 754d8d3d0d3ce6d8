// Stand-in for Minecraft 1.21.1's MissingSprite (intermediary net.minecraft.class_1047).
package net.minecraft;

public final class class_1047 {
    private static final class_1043 MISSING = new class_1043();

    private class_1047() {
    }

    /** getMissingSpriteTexture */
    public static class_1043 method_4540() {
        return MISSING;
    }
}
