// Stand-in for Cobblemon 1.7's BattleType, an interface: how many actors each side has and how many battlers each.
package com.cobblemon.mod.common.battles;

public interface BattleType {
    int getActorsPerSide();

    int getSlotsPerActor();

    int getPokemonPerSide();
}
