// Stand-in for Cobblemon 1.7's TileAnimation: one animation of a battle tile, advanced a frame at a time.
package com.cobblemon.mod.common.client.battle.animations;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;

public interface TileAnimation {
    /** Advances the animation by deltaTicks; true once it is over. */
    boolean invoke(ActiveClientBattlePokemon active, float deltaTicks);
}
