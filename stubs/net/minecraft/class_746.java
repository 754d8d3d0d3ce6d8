// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (intermediary net.minecraft.class_746).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(GameProfile profile) {
        super(profile);
    }
}
