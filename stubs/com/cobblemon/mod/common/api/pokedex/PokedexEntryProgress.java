// Stand-in for Cobblemon 1.6's PokedexEntryProgress.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    NONE, ENCOUNTERED, CAUGHT
}
