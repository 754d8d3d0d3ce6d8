// Stand-in for Minecraft 1.21.1's ClientPlayNetworkHandler (intermediary net.minecraft.class_634): the client's
// connection.
package net.minecraft;

public class class_634 {
}
