// Stand-in for Mega Showdown's BattlePokemonMemory: what its HUD remembers of a battler, the Pokémon it drew (a
// Cobblemon RenderablePokemon, with its form).
package com.github.yajatkaul.mega_showdown.client.battle.storage;

public final class BattlePokemonMemory {
    private Object renderablePokemon;
}
