// Stand-in for Cobblemon 1.7's MoveTarget (Showdown's move targets). targetList: the battlers the player picks from,
// or null when the move picks its own (spread, self, side moves). Here a picked move may hit any opposing battler.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.List;
import java.util.stream.StreamSupport;

public enum MoveTarget {
    any, all, allAdjacent, allAdjacentFoes, allies, allySide, allyTeam, adjacentAlly, adjacentAllyOrSelf, adjacentFoe,
    foeSide, normal, randomNormal, scripted, self;

    public List<ActiveClientBattlePokemon> targetList(ActiveClientBattlePokemon user) {
        if (this != any && this != normal && this != adjacentFoe) return null;
        ClientBattleSide mine = user.getActor().getSide();
        ClientBattleSide theirs = mine.getBattle().getSide1() == mine ? mine.getBattle().getSide2() : mine.getBattle().getSide1();
        return StreamSupport.stream(theirs.getActiveClientBattlePokemon().spliterator(), false)
                .filter(a -> a.getBattlePokemon() != null).toList();
    }
}
