// Stand-in for Minecraft 1.21.1's Registry (intermediary net.minecraft.class_2378).
package net.minecraft;

public interface class_2378<T> {
    /** getId */
    class_2960 method_10221(T value);
}
