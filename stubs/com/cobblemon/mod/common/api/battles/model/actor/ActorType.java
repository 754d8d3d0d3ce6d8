// Stand-in for Cobblemon 1.6's ActorType.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, NPC, WILD
}
