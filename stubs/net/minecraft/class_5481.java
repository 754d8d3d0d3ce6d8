// Stand-in for Minecraft 1.21.1's OrderedText (intermediary net.minecraft.class_5481): one line of text ready to draw,
// here kept as its plain string and colour.
package net.minecraft;

public record class_5481(String string, int color) {
}
