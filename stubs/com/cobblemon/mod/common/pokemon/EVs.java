// Stand-in for Cobblemon 1.7's EVs: a Pokémon's effort values, 0 for each stat here.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
    public EVs() {
        super(0);
    }
}
