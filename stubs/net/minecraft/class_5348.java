// Stand-in for Minecraft 1.21.1's StringVisitable (intermediary net.minecraft.class_5348): text that reads as a plain
// string.
package net.minecraft;

public interface class_5348 {

    /** The whole text as a plain string. */
    String getString();
}
