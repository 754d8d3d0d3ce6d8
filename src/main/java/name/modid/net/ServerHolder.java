package name.modid.net;

import net.minecraft.server.MinecraftServer;

/**
 * The running server (the integrated one in singleplayer): set when it starts, cleared when it stops.
 */
public final class ServerHolder {

    public static volatile MinecraftServer CURRENT_SERVER;

    private ServerHolder() {
    }
}
