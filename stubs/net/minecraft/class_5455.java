// Stand-in for Minecraft 1.21.1's DynamicRegistryManager (intermediary net.minecraft.class_5455): only passed along.
package net.minecraft;

public class class_5455 {
}
