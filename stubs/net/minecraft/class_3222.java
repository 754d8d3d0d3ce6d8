// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (intermediary net.minecraft.class_3222).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * The permission level is fixed at construction here, not read from the server's operator list as
 * in Minecraft.
 */
public class class_3222 extends class_1657 {
    private final int permissionLevel;

    public class_3222(GameProfile profile, int permissionLevel) {
        super(profile);
        this.permissionLevel = permissionLevel;
    }

    /** hasPermissionLevel */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }
}
