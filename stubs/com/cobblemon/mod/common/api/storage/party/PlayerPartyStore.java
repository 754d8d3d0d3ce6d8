// Stand-in for Cobblemon 1.7's PlayerPartyStore: a player's party on the server, its Pokémon in slot order.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final List<Pokemon> slots = new ArrayList<>();

    @Override
    public Iterator<Pokemon> iterator() {
        return slots.iterator();
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : null;
    }

    public boolean add(Pokemon pokemon) {
        return slots.add(pokemon);
    }

    public void clearParty() {
        slots.clear();
    }
}
