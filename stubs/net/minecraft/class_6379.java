// Stand-in for Minecraft 1.21.1's Selectable (intermediary net.minecraft.class_6379): narration is not modelled.
package net.minecraft;

public interface class_6379 {
}
