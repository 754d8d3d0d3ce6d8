/*
 * Takes over the drawing of a line in Cobblemon's battle log pane when colouring is on. It draws
 * the line with a shadow in the colour BattleMessageColorizer gives for the row index and the
 * pane's LINE_WIDTH. When colouring is off or no colour comes back, it returns without cancelling
 * and Cobblemon draws the line as usual.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageColorizer;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Colours the lines of Cobblemon's battle log pane (when {@link BattleExtrasConfig#isBattleLogColoringEnabled()}):
 * each line in the colour BattleMessageColorizer gives the message it was wrapped from.
 */
@Mixin(value = BattleMessagePane.BattleMessageLine.class, remap = false)
public abstract class BattleMessageLineMixin {

    /**
     * The shadowed getter reaches the line's ordered text, so the replacement draw shows the same
     * characters.
     */
    @Shadow(remap = false)
    public abstract class_5481 getLine();

    @Inject(method = "method_25343", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$colorLine(class_332 context, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight,
                                        int mouseX, int mouseY, boolean hovered, float tickDelta, CallbackInfo ci) {
        if (!BattleExtrasConfig.isBattleLogColoringEnabled()) {
            return;
        }
        Integer color = BattleMessageColorizer.getLogLineColor(index, BattleMessagePane.LINE_WIDTH);
        if (color != null) {
            context.method_51430(class_310.method_1551().field_1772, getLine(), rowLeft, rowTop, color, true);
            // Cancelling skips the original render, which would otherwise draw the line a second
            // time over the coloured one.
            ci.cancel();
        }
    }
}
