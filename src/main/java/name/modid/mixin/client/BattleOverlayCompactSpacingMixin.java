/*
 * Swaps the first literal 30 in Cobblemon's BattleOverlay.drawTile for a spacing value from
 * CustomBattleTileRenderer. The swap only happens for compact tiles, and only when two
 * BattleExtrasConfig settings allow it.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.CustomBattleTileRenderer;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = BattleOverlay.class)
public class BattleOverlayCompactSpacingMixin {

    /**
     * Mixin passes the original literal first, then drawTile's own arguments in order, which
     * exposes isCompact. Ordinal 0 limits the swap to the first 30 in the method.
     */
    @ModifyConstant(
            method = "drawTile",
            constant = @Constant(intValue = 30, ordinal = 0),
            remap = false
    )
    private int battleExtras$expandNativeCompactVerticalSpacing(
            int original,
            class_332 context,
            float tickDelta,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            PokedexEntryProgress dexState,
            boolean hasCommand,
            boolean isHovered,
            boolean isCompact
    ) {
        // The literal is kept unless all three hold: the tile is compact, custom top tiles are
        // off, and the compact classic stat HUD is on.
        if (!isCompact || BattleExtrasConfig.useCustomTopBattleTiles() || !BattleExtrasConfig.shouldRenderCompactClassicStatHud()) {
            return original;
        }

        return CustomBattleTileRenderer.getCompactTileVerticalSpacing();
    }
}
