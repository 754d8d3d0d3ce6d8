// Stand-in for Cobblemon 1.6's BattleType: singles, doubles, triples or multi.
package com.cobblemon.mod.common.battles;

public record BattleType(String name, int actorsPerSide, int slotsPerActor) {
    public static final BattleType SINGLES = new BattleType("singles", 1, 1);
    public static final BattleType DOUBLES = new BattleType("doubles", 1, 2);
    public static final BattleType TRIPLES = new BattleType("triples", 1, 3);
    public static final BattleType MULTI = new BattleType("multi", 2, 1);

    public int getActorsPerSide() {
        return actorsPerSide;
    }

    public int getSlotsPerActor() {
        return slotsPerActor;
    }

    public int getPokemonPerSide() {
        return actorsPerSide * slotsPerActor;
    }
}
