package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Whether Cobblemon's battle log pane is expanded: its companion's private {@code expanded}, a private static field of
 * the pane shared by every pane.
 */
@Mixin(value = BattleMessagePane.class, remap = false)
public interface BattleMessagePaneAccessor {

    /**
     * Mixin supplies this static setter. The body runs only if the accessor was never applied.
     */
    @Accessor(value = "expanded", remap = false)
    static void battleExtras$setExpanded(boolean expanded) {
        throw new AssertionError();
    }
}
