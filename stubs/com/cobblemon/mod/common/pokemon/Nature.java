// Stand-in for Cobblemon 1.7's Nature: raises one stat by a tenth and lowers another.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

public class Nature {
    private final String name;
    private final Stat increasedStat;
    private final Stat decreasedStat;

    public Nature(String name, Stat increasedStat, Stat decreasedStat) {
        this.name = name;
        this.increasedStat = increasedStat;
        this.decreasedStat = decreasedStat;
    }

    public String getName() {
        return name;
    }

    public int modifyStat(Stat stat, int value) {
        if (stat == increasedStat && stat != decreasedStat) return (int) (value * 1.1);
        if (stat == decreasedStat && stat != increasedStat) return (int) (value * 0.9);
        return value;
    }
}
