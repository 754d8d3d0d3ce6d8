// Stand-in for Cobblemon 1.7's HealthChangeAnimation: the HP bar moves to its new value over 20 ticks.
package com.cobblemon.mod.common.client.battle.animations;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

public class HealthChangeAnimation implements TileAnimation {
    private static final float DURATION_TICKS = 20f;

    private final float newHealth;
    private float from = Float.NaN;
    private float passedTicks;

    public HealthChangeAnimation(float newHealth) {
        this.newHealth = newHealth;
    }

    @Override
    public boolean invoke(ActiveClientBattlePokemon active, float deltaTicks) {
        ClientBattlePokemon pokemon = active.getBattlePokemon();
        if (pokemon == null) return true;
        if (Float.isNaN(from)) from = pokemon.getHpValue();
        passedTicks = Math.min(DURATION_TICKS, passedTicks + deltaTicks);
        pokemon.setHpValue(from + (newHealth - from) * passedTicks / DURATION_TICKS);
        return passedTicks >= DURATION_TICKS;
    }
}
