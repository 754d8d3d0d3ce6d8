// Stand-in for Cobblemon 1.7's BattleActor (server side): a player, trainer or wild Pokémon and its team.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

public class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;

    public BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = pokemonList;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }
}
