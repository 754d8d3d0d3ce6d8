/*
 * Checks that a mixin injecting into a method the battle screen only inherits is rejected when its
 * handlers are woven, with an error naming both the method and the target class.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.fabricmc.loader.impl.MixinWeaver;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.throwables.InvalidMixinException;

class MixinTargetTest {

    /** Aimed at mouseReleased, which the battle screen only inherits from Screen. */
    @Mixin(value = BattleGUI.class, remap = false)
    static class InheritedTargetMixin {
        /**
         * Targets the inherited method at HEAD; the body is empty because only weaving is tested.
         */
        @Inject(method = "method_25406", at = @At("HEAD"), cancellable = true, remap = false)
        private void released(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        }
    }

    @Test
    void aMixinAimedAtAMethodOnlyASuperclassDeclaresFailsToLoad() {
        // Weaving the handlers must throw InvalidMixinException instead of loading the mixin.
        InvalidMixinException failure = assertThrows(InvalidMixinException.class, () -> MixinWeaver.handlersOf(InheritedTargetMixin.class));
        // The message must name the method and BattleGUI's full class name; it is also passed as
        // the failure text.
        assertTrue(failure.getMessage().contains("'method_25406' in " + BattleGUI.class.getName()), failure.getMessage());
    }
}
