// Stand-in for Cobblemon 1.7's PokemonStoreManager: each player's party on the (integrated) server.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_5455;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    public PlayerPartyStore getParty(UUID playerUuid, class_5455 registryAccess) {
        return parties.computeIfAbsent(playerUuid, ignored -> new PlayerPartyStore());
    }
}
