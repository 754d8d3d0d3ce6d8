/*
 * Runs at the head of each draw of Cobblemon's battle log pane, where it compares how many
 * messages BattleMessageSubscriber holds with the count seen at the previous draw, then either
 * cancels the draw or may expand the pane; both statics are shared by every pane.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import java.util.Objects;
import java.util.UUID;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageSubscriber;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cobblemon's battle log pane: hidden while the enhanced log takes its place; with the classic style it expands when
 * a message arrived since it was last drawn (when {@link BattleExtrasConfig#isAutoExpandLogEnabled()}).
 */
@Mixin(value = BattleMessagePane.class, remap = false)
public class BattleMessagePaneMixin {

    /**
     * The battle whose messages were last counted; when it changes, the seen count restarts at
     * zero so a new battle's first messages count as arrived.
     */
    @Unique
    private static UUID battleExtras$battle;
    @Unique
    private static int battleExtras$messagesSeen;

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$renderWidget(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        UUID battle = BattleMessageSubscriber.getBattleId();
        int messages = BattleMessageSubscriber.getBattleMessages().size();
        if (!Objects.equals(battle, battleExtras$battle)) {
            battleExtras$battle = battle;
            battleExtras$messagesSeen = 0;
        }
        boolean arrived = messages > battleExtras$messagesSeen;
        // Updated before the cancel, so messages that came in while the enhanced style hid the
        // pane never trigger an expansion after switching back.
        battleExtras$messagesSeen = messages;
        if (BattleExtrasConfig.useEnhancedBattleLogStyle()) {
            ci.cancel();
        } else if (arrived && BattleExtrasConfig.isAutoExpandLogEnabled()) {
            // Only ever sets the flag to true; collapsing is left to Cobblemon.
            BattleMessagePaneAccessor.battleExtras$setExpanded(true);
        }
    }
}
