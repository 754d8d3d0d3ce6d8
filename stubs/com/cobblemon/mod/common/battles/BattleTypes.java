// Stand-in for Cobblemon 1.7's BattleTypes object: the battle types singles, doubles and triples.
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();

    private final BattleType SINGLES = type(1, 1);
    private final BattleType DOUBLES = type(1, 2);
    private final BattleType TRIPLES = type(1, 3);

    private BattleTypes() {
    }

    private static BattleType type(int actorsPerSide, int slotsPerActor) {
        return new BattleType() {
            @Override
            public int getActorsPerSide() {
                return actorsPerSide;
            }

            @Override
            public int getSlotsPerActor() {
                return slotsPerActor;
            }

            @Override
            public int getPokemonPerSide() {
                return actorsPerSide * slotsPerActor;
            }
        };
    }

    public BattleType getSINGLES() {
        return SINGLES;
    }

    public BattleType getDOUBLES() {
        return DOUBLES;
    }

    public BattleType getTRIPLES() {
        return TRIPLES;
    }
}
