/*
 * Cancels Cobblemon's BattleOverlay.drawTile at its head for each battler tile, and either draws
 * nothing or passes every argument to CustomBattleTileRenderer.renderTile instead. The hide
 * setting is tested first, so it wins when both settings are on. When neither is on, the callback
 * returns without cancelling and Cobblemon draws its own tile as usual.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.CustomBattleTileRenderer;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Cobblemon's battle tile: no tile at all when battle tiles are hidden, else the mod's custom tile when
 * custom top tiles are on.
 */
@Mixin(value = BattleOverlay.class, remap = false)
public class BattleOverlayCustomTileMixin {

    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true, remap = false)
    private void battleExtras$replaceTile(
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
        if (BattleExtrasConfig.isHideBattleTilesEnabled()) {
            ci.cancel();
            return;
        }
        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            // The custom tile gets the same rank, side and compact flag that Cobblemon's tile
            // would use. Cancelling after it is drawn keeps the stock tile from being drawn as
            // well.
            CustomBattleTileRenderer.renderTile(context, tickDelta, activeBattlePokemon, left, rank, dexState, hasCommand, isHovered, isCompact);
            ci.cancel();
        }
    }
}
