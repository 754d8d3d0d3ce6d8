package name.modid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.net.NetworkRegistration;
import name.modid.net.ServerHolder;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Fabric main entrypoint, common to client and server.
 */
public class CobblemonBattleInfo implements ModInitializer {

    private static final Map<UUID, Map<UUID, Integer>> ORIGINAL_INDICES = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        NetworkRegistration.register();
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            ServerHolder.CURRENT_SERVER = server;
            ServerSettings.load();
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerHolder.CURRENT_SERVER = null);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                NetworkRegistration.syncServerConfig(server, handler.method_32311()));
    }

    /**
     * Keeps, for an actor of the battle that just started, each of its Pokémon's index in its merged team.
     */
    public static void storeOriginalIndices(UUID actorUuid, Map<UUID, Integer> slotByPokemon) {
        ORIGINAL_INDICES.put(actorUuid, Map.copyOf(slotByPokemon));
    }
}
