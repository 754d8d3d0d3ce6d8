// Stand-in for Minecraft 1.21.1's Toast (intermediary net.minecraft.class_368).
package net.minecraft;

public interface class_368 {
}
