// Stand-in for Cobblemon 1.7's ActorType.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, NPC, WILD
}
