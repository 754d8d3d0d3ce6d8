// Stand-in for Minecraft 1.21.1's RenderTickCounter (intermediary net.minecraft.class_9779).
package net.minecraft;

public interface class_9779 {
    /** getTickDelta */
    float method_60637(boolean ignoreFreeze);
}
