// Stand-in for Minecraft 1.21.1's Registry (intermediary net.minecraft.class_2378), for items only.
package net.minecraft;

public class class_2378 {
    /** getId */
    public class_2960 method_10221(class_1792 item) {
        return item.id();
    }
}
