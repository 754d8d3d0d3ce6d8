// Stand-in for Cobblemon 1.7's PokemonSpecies registry: the species the host has set up, found by name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private static final Map<String, Species> species = new HashMap<>();

    private PokemonSpecies() {
    }

    public Species register(Species added) {
        species.put(added.showdownId(), added);
        return added;
    }

    /** By Showdown id or name, any case. */
    public static Species getByName(String name) {
        return name == null ? null : species.get(name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", ""));
    }
}
