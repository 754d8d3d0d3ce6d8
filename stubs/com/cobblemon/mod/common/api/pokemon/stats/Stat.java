// Stand-in for Cobblemon 1.7's Stat.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}
