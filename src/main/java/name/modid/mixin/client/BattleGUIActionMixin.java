/*
 * Injects at the head of BattleGUI's selectAction so that CustomBattleController.onActionSelected
 * gets each request and its chosen response before the screen handles them. The injection does not
 * cancel, so the screen's own handling always runs afterwards.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import name.modid.client.CustomBattleController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the mod of each action the battle screen answers a request with (a switch, say).
 */
@Mixin(value = BattleGUI.class, remap = false)
public class BattleGUIActionMixin {

    @Inject(method = "selectAction", at = @At("HEAD"), remap = false)
    private void battleExtras$actionSelected(SingleActionRequest request, ShowdownActionResponse response, CallbackInfo ci) {
        CustomBattleController.onActionSelected(request, response);
    }
}
