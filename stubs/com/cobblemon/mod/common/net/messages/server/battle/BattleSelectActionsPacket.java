// Stand-in for Cobblemon 1.7's BattleSelectActionsPacket: the client's answers to a battle's action requests.
package com.cobblemon.mod.common.net.messages.server.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;

import java.util.List;
import java.util.UUID;

public record BattleSelectActionsPacket(UUID battleId, List<ShowdownActionResponse> showdownActionResponses) {
    @Override
    public String toString() {
        return "BattleSelectActionsPacket" + showdownActionResponses;
    }
}
