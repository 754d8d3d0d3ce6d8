// Stand-in for Cobblemon 1.7's IVs: a Pokémon's individual values, 31 for each stat here.
package com.cobblemon.mod.common.pokemon;

public class IVs extends PokemonStats {
    public IVs() {
        super(31);
    }
}
