// Stand-in for Fabric API's ServerPlayNetworking: receivers of client payloads, and payloads sent in memory to the one
// client connected to the host's integrated server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static MinecraftServer server;
    private static class_3222 connected;

    private ServerPlayNetworking() {
    }

    /** The host connects its client as this player of this server. */
    public static void connect(MinecraftServer server, class_3222 player) {
        ServerPlayNetworking.server = server;
        ServerPlayNetworking.connected = player;
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Whether the player's client has a receiver for the payload. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player == connected && ClientPlayNetworking.hasReceiver(id);
    }

    public static void send(class_3222 player, class_8710 payload) {
        if (canSend(player, payload.method_56479())) {
            ClientPlayNetworking.receive(PayloadTypeRegistryImpl.PLAY_S2C.transfer(payload));
        }
    }

    /** Used by the client side: a payload arrives from the connected player. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null && connected != null) handler.receive(payload, new ServerContext(server, connected));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }

    private record ServerContext(MinecraftServer server, class_3222 player) implements Context {
    }
}
