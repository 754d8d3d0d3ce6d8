// Stand-in for Minecraft 1.21.1's NativeImageBackedTexture (intermediary net.minecraft.class_1043): a texture made in
// memory.
package net.minecraft;

public class class_1043 extends class_1044 {
}
