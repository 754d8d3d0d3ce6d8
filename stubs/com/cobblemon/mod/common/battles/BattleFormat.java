// Stand-in for Cobblemon 1.7's BattleFormat.
package com.cobblemon.mod.common.battles;

/**
 * Cobblemon's BattleFormat also carries the Showdown mod and rule set; this stub keeps only the
 * battle type.
 */
public record BattleFormat(BattleType battleType) {

    public BattleType getBattleType() {
        return battleType;
    }
}
