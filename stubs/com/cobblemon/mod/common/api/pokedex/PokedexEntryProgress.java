// Stand-in for Cobblemon 1.7's PokedexEntryProgress.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    NONE, ENCOUNTERED, CAUGHT
}
