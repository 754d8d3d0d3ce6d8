// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (intermediary net.minecraft.class_3244): a player's
// connection.
package net.minecraft;

public record class_3244(class_3222 player) {

    /** getPlayer */
    public class_3222 method_32311() {
        return player;
    }
}
