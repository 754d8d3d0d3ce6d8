// Stand-in for Minecraft 1.21.1's Item (intermediary net.minecraft.class_1792): known by its registry id.
package net.minecraft;

public record class_1792(class_2960 id) {
}
