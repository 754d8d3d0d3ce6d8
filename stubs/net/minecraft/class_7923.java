// Stand-in for Minecraft 1.21.1's Registries (intermediary net.minecraft.class_7923).
package net.minecraft;

public final class class_7923 {
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = class_1792::id;

    private class_7923() {
    }
}
