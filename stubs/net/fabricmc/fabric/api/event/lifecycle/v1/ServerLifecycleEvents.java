// Stand-in for Fabric API's ServerLifecycleEvents: the host fires them as its integrated server starts and stops.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(ServerStarting.class, listeners -> server -> {
        for (ServerStarting listener : listeners) listener.onServerStarting(server);
    });
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(ServerStopped.class, listeners -> server -> {
        for (ServerStopped listener : listeners) listener.onServerStopped(server);
    });

    private ServerLifecycleEvents() {
    }

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
