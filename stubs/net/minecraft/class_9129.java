// Stand-in for Minecraft 1.21.1's RegistryByteBuf (intermediary net.minecraft.class_9129): the buffer of play packets.
package net.minecraft;

public class class_9129 extends class_2540 {
}
