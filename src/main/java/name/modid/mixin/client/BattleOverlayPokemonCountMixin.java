/*
 * Adds drawings on top of each battle overlay tile after the native tile is drawn: a speed range,
 * a nameplate overlay, compact type icons and a Pokémon count. They run in a fixed order, so later
 * ones paint over earlier ones, and the speed range is gated on config flags and the shared battle
 * opacity.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleOpacityHelper;
import name.modid.client.NativeSinglesNameplateOverlayRenderer;
import name.modid.client.PokemonCountRenderer;
import name.modid.client.TypeIconRenderer;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleOverlay.class)
public class BattleOverlayPokemonCountMixin {

    /**
     * Injected at the tail of drawTile so the overlays sit above the tile, with the tile's left,
     * rank and isCompact passed through.
     */
    @Inject(method = "drawTile", at = @At("TAIL"), remap = false)
    private void battleExtras$drawTileOverlays(
            class_332 context,
            float tickDelta,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            PokedexEntryProgress dexState,
            boolean hasCommand,
            boolean isHovered,
            boolean isCompact,
            CallbackInfo ci
    ) {
        renderNativeTileSpeedRange(context, activeBattlePokemon, left, rank, isCompact);
        NativeSinglesNameplateOverlayRenderer.render(context, activeBattlePokemon, left, rank, isCompact);
        // Type icons are added here only for compact tiles.
        if (isCompact) {
            TypeIconRenderer.renderCompactNativeTileOverlay(
                    context,
                    activeBattlePokemon,
                    left,
                    rank,
                    BattleOpacityHelper.getBattleOpacity()
            );
        }
        PokemonCountRenderer.drawPokemonCount(context, activeBattlePokemon, left, isCompact);
    }

    /**
     * Draws nothing when speed range is off, tiles are hidden or custom top tiles are in use.
     */
    private static void renderNativeTileSpeedRange(
            class_332 context,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            boolean isCompact
    ) {
        if (!BattleExtrasConfig.isSpeedRangeEnabled() || BattleExtrasConfig.isHideBattleTilesEnabled()) {
            return;
        }
        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }

        float opacity = BattleOpacityHelper.getBattleOpacity();
        // Opacity at or below 0.01 counts as invisible, so drawing is skipped.
        if (opacity <= 0.01f) {
            return;
        }

        NativeSinglesNameplateOverlayRenderer.renderSpeedRange(context, activeBattlePokemon, left, rank, isCompact, opacity);
    }
}
