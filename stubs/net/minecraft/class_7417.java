// Stand-in for Minecraft 1.21.1's TextContent (intermediary net.minecraft.class_7417): what a text holds before its siblings.
package net.minecraft;

public interface class_7417 {
    /** The content as plain text (translations resolved). */
    String asString();
}
