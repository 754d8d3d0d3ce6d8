// Stand-in for Cobblemon 1.7's ClientBallDisplay: the ball drawn on a wild Pokémon's tile.
package com.cobblemon.mod.common.client.battle;

public class ClientBallDisplay {
}
