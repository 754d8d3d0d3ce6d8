/*
 * Replaces the persistent status handed to Cobblemon's BattleOverlay.drawBattleTile with null for
 * compact tiles. The replacement is skipped when custom top battle tiles are enabled in
 * BattleExtrasConfig. It runs before the method body, so everything inside drawBattleTile sees the
 * replaced value.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import kotlin.Triple;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = BattleOverlay.class)
public class BattleOverlayCompactStatusMixin {

    /**
     * At HEAD with argsOnly, ordinal 0 picks the first PersistentStatus parameter. The handler
     * receives its current value, then the full argument list, which is how isCompact is read.
     */
    @ModifyVariable(
            method = "drawBattleTile",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private PersistentStatus battleExtras$hideCompactNativeStatus(
            PersistentStatus status,
            class_332 context,
            float x,
            float y,
            float partialTicks,
            boolean reversed,
            Species species,
            int level,
            class_5250 displayName,
            Gender gender,
            PersistentStatus originalStatus,
            PosableState state,
            Triple<Float, Float, Float> colour,
            float opacity,
            ClientBallDisplay ballState,
            int maxHealth,
            float health,
            boolean isSelected,
            boolean isHovered,
            boolean isCompact,
            class_5250 actorDisplayName,
            boolean isFlatHealth,
            PokedexEntryProgress dexState
    ) {
        // Non-compact tiles, and every tile while custom top tiles are on, keep their status as
        // passed.
        if (!isCompact || BattleExtrasConfig.useCustomTopBattleTiles()) {
            return status;
        }

        // Compact tiles with custom top tiles off receive null as their status argument.
        return null;
    }
}
