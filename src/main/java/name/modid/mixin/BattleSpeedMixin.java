package name.modid.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import name.modid.ServerSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Paces the server battle's turns by the server's battle speed: each wait between dispatches is divided by it.
 */
@Mixin(PokemonBattle.class)
public class BattleSpeedMixin {

    @ModifyVariable(method = "dispatchWaiting", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private float battleExtras$scaleTurnWait(float timeUntilNext) {
        return timeUntilNext / ServerSettings.getBattleSpeedMultiplier();
    }
}
