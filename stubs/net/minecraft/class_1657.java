// Stand-in for Minecraft 1.21.1's PlayerEntity (intermediary net.minecraft.class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Built from a profile alone; Minecraft's PlayerEntity also needs a world and position.
 */
public class class_1657 extends class_1297 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(profile.getId(), class_2561.method_43470(profile.getName()));
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }
}
