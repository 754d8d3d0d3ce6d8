/*
 * Passes the key code and action of each key event reaching the keyboard handler's method_1466 to
 * CustomBattleController.onKey, before that method runs. The injection is not cancellable, so the
 * game still handles every key.
 */
package name.modid.mixin.client;

import name.modid.client.CustomBattleController;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the game's key presses to the mod (the battle back key).
 */
@Mixin(value = class_309.class, remap = false)
public class KeyboardMixin {

    @Inject(method = "method_1466", at = @At("HEAD"), remap = false)
    private void battleExtras$onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        CustomBattleController.onKey(key, action);
    }
}
