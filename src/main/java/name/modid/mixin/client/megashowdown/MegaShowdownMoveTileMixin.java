package name.modid.mixin.client.megashowdown;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the tail of {@code MoveTile.render} while the tile is hovered and the config asks to suppress
 * Mega Showdown's move preview, so later tail injections on this tile do not draw it.
 */
@Mixin(value = BattleMoveSelection.MoveTile.class, remap = false, priority = 2000)
public abstract class MegaShowdownMoveTileMixin {

    @Shadow
    public abstract boolean isHovered(double mouseX, double mouseY);

    @Inject(method = "render", at = @At("TAIL"), cancellable = true)
    private void battleextras$suppressMegaShowdownMovePreview(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (BattleExtrasConfig.shouldSuppressMegaShowdownMoveInspector() && isHovered(mouseX, mouseY)) ci.cancel();
    }
}
