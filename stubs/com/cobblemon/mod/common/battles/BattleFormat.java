// Stand-in for Cobblemon 1.6's BattleFormat.
package com.cobblemon.mod.common.battles;

public record BattleFormat(BattleType battleType) {

    public BattleType getBattleType() {
        return battleType;
    }
}
