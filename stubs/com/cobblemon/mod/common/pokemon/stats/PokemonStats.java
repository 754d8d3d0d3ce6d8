// Stand-in for Cobblemon 1.6's PokemonStats (the IVs and EVs of a Pokémon).
package com.cobblemon.mod.common.pokemon.stats;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();
    private final int defaultValue;

    public PokemonStats(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, defaultValue);
    }

    public void set(Stat stat, int value) {
        values.put(stat, value);
    }
}
