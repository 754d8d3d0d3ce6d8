package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import name.modid.client.BattleStatTabRenderer;
import name.modid.client.CustomBattleController;
import name.modid.client.PartyInfoSideRenderer;
import name.modid.client.battlelog.EnhancedBattleLogWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the battle screen's mouse clicks and drags to the mod's parts of it first (the player's party strip, drawn over
 * the rest, the edge stat tabs, the custom battle buttons, the enhanced battle log); one that takes the event (its
 * handler returns true) keeps it from the screen. Releases and scrolls reach them through
 * {@link CustomBattleController#init()}'s screen mouse callbacks, as Cobblemon's BattleGUI does not declare those.
 */
@Mixin(value = BattleGUI.class, remap = false)
public class BattleGUIMouseMixin {

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (PartyInfoSideRenderer.onMouseClicked(mouseX, mouseY, button) || BattleStatTabRenderer.onMouseClicked(mouseX, mouseY, button)
                || CustomBattleController.onMouseClicked(mouseX, mouseY, button) || EnhancedBattleLogWidget.onMouseClicked(mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (PartyInfoSideRenderer.onMouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                || BattleStatTabRenderer.onMouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                || EnhancedBattleLogWidget.onMouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
            cir.setReturnValue(true);
        }
    }
}
