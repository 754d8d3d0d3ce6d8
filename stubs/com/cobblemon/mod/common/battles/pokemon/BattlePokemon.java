// Stand-in for Cobblemon 1.7's BattlePokemon (server side): a team member in battle, over its party Pokémon.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class BattlePokemon {
    private final Pokemon originalPokemon;

    public BattlePokemon(Pokemon originalPokemon) {
        this.originalPokemon = originalPokemon;
    }

    public UUID getUuid() {
        return originalPokemon.getUuid();
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    public int getHealth() {
        return originalPokemon.getCurrentHealth();
    }
}
