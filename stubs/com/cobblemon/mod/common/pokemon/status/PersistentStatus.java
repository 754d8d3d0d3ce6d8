// Stand-in for Cobblemon 1.7's PersistentStatus: a major status by its Showdown id (brn, par, psn, tox, slp, frz).
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatus {
    private final String showdownName;

    public PersistentStatus(String showdownName) {
        this.showdownName = showdownName;
    }

    public String getShowdownName() {
        return showdownName;
    }
}
