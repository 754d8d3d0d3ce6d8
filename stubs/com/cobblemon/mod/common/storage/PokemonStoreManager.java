// Stand-in for Cobblemon 1.6's PokemonStoreManager: each player's party on the (integrated) server.
package com.cobblemon.mod.common.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_5455;

public class PokemonStoreManager {
    private final Map<UUID, List<Pokemon>> parties = new HashMap<>();

    public List<Pokemon> getParty(UUID playerUuid, class_5455 registryAccess) {
        return parties.computeIfAbsent(playerUuid, ignored -> new ArrayList<>());
    }
}
