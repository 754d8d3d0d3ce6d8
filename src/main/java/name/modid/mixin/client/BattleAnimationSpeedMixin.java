package name.modid.mixin.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;

import name.modid.client.BattleExtrasConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Paces Cobblemon's client battle animations (the battle tiles' queued animations) by the speed button's speed.
 */
@Mixin(ActiveClientBattlePokemon.class)
public class BattleAnimationSpeedMixin {

    @ModifyVariable(method = "animate", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private float battleExtras$scaleAnimationTicks(float deltaTicks) {
        return deltaTicks * BattleExtrasConfig.getBattleAnimationSpeed();
    }
}
