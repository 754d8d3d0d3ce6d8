package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leaves Cobblemon's action button undrawn when the custom action buttons are on (the mod draws its own there).
 */
@Mixin(value = BattleOptionTile.class, remap = false)
public class BattleOptionTileMixin {

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$hideForCustomButton(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (BattleExtrasConfig.useCustomActionButtons()) {
            ci.cancel();
        }
    }
}
