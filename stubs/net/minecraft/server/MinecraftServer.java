// Stand-in for Minecraft 1.21.1's MinecraftServer: here the integrated server of a singleplayer world, with its
// players and the profile of the player who hosts it.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final GameProfile host;

    public MinecraftServer(GameProfile host) {
        this.host = host;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** isHost: the player whose singleplayer world this is */
    public boolean method_19466(GameProfile profile) {
        // Matches by id; the game compares names.
        return host != null && host.getId().equals(profile.getId());
    }
}
