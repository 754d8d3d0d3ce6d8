// Stand-in for Cobblemon 1.7's InitializeInstruction: the Showdown instruction that starts a battle on the server.
// Setting up the battle is the host's part here; only the mixin point at its end is kept.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import net.fabricmc.loader.impl.MixinWeaver;

public class InitializeInstruction {

    public void invoke(PokemonBattle battle) {
        MixinWeaver.inject(this, "invoke", "TAIL", battle);
    }
}
