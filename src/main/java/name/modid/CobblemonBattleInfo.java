package name.modid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric main entrypoint, common to client and server.
 */
public class CobblemonBattleInfo implements ModInitializer {

    private static final Map<UUID, Map<UUID, Integer>> ORIGINAL_INDICES = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
    }

    /**
     * Keeps, for an actor of the battle that just started, each of its Pokémon's index in its merged team.
     */
    public static void storeOriginalIndices(UUID actorUuid, Map<UUID, Integer> slotByPokemon) {
        ORIGINAL_INDICES.put(actorUuid, Map.copyOf(slotByPokemon));
    }
}
