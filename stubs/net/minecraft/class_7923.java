// Stand-in for Minecraft 1.21.1's Registries (intermediary net.minecraft.class_7923).
package net.minecraft;

public final class class_7923 {
    /** ITEM */
    public static final class_2378 field_41178 = new class_2378();

    private class_7923() {
    }
}
