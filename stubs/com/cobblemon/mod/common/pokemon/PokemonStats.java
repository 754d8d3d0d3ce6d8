// Stand-in for Cobblemon 1.7's PokemonStats, what IVs and EVs have in common: a value per stat.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public abstract class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();
    private final int defaultValue;

    protected PokemonStats(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, defaultValue);
    }

    public void set(Stat stat, int value) {
        values.put(stat, value);
    }
}
