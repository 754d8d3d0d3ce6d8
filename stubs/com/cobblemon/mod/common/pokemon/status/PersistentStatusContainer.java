// Stand-in for Cobblemon 1.7's PersistentStatusContainer: a Pokémon's status outside battle.
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatusContainer {
    private final PersistentStatus status;

    public PersistentStatusContainer(PersistentStatus status) {
        this.status = status;
    }

    public PersistentStatus getStatus() {
        return status;
    }
}
