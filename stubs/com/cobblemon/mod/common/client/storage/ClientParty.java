// Stand-in for Cobblemon 1.7's ClientParty: the six party slots; iterating it yields every slot, the empty ones as
// null, as Cobblemon's does.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

public class ClientParty implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    public Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    public Pokemon findByUUID(UUID uuid) {
        return Arrays.stream(slots).filter(p -> p != null && p.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
