package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leaves Cobblemon's move tile undrawn when the custom move tiles are on (the mod draws its own there).
 */
@Mixin(value = BattleMoveSelection.MoveTile.class, remap = false)
public class BattleMoveTileMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$hideForCustomTile(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (BattleExtrasConfig.useCustomMoveTiles()) {
            ci.cancel();
        }
    }
}
