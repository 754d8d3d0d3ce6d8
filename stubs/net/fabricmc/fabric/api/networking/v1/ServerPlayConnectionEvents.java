// Stand-in for Fabric API's ServerPlayConnectionEvents: the host fires JOIN when its player joins the server.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(Join.class, listeners -> (handler, sender, server) -> {
        for (Join listener : listeners) listener.onPlayReady(handler, sender, server);
    });

    private ServerPlayConnectionEvents() {
    }

    public interface Join {
        /** The packet sender is not modelled; it is passed as null. */
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }
}
