// Stand-in for Cobblemon 1.7's Stats: the permanent and battle stats (Cobblemon spells it "defence").
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Locale;

public enum Stats implements Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe"),
    EVASION("evasion"), ACCURACY("accuracy");

    private final String showdownId;

    Stats(String showdownId) {
        this.showdownId = showdownId;
    }

    @Override
    public String getShowdownId() {
        return showdownId;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
