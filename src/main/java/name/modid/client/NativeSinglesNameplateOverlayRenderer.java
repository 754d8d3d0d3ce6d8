/*
 * Draws the classic-style extras that sit on a battle tile for one active Pokémon: a background
 * attachment texture, a mega badge next to the portrait, and, in the full-size layout only, a
 * bottom row of type icons and a status pill. render is the entry point. It returns early when the
 * config hides tiles, when custom top tiles are in use, or when battle opacity is near zero.
 * Otherwise it either takes the compact path, which gets its position from
 * CustomBattleTileRenderer, or works out the full-size tile position from rank alone.
 * renderSpeedRange is a separate entry that checks its inputs and forwards to
 * BattleTileSpeedRangeRenderer. Each texture draw tints the shader color by opacity and then
 * resets it to opaque.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Holds only constants and static methods, so any render pass can call it without setup.
 */
public final class NativeSinglesNameplateOverlayRenderer {
    private static final class_2960 PLAYER_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_singles_left.png");
    private static final class_2960 OPPONENT_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_singles_right.png");
    private static final class_2960 PLAYER_MULTI_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_multi_left.png");
    private static final class_2960 PLAYER_MULTI_SECONDARY_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_multi_left2.png");
    private static final class_2960 OPPONENT_MULTI_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_multi_right.png");
    private static final class_2960 OPPONENT_MULTI_SECONDARY_TEXTURE = class_2960.method_60655(
        "cobblemon-battle-extras",
        "textures/gui/top_tile_multi_right2.png");

    /**
     * The full-size texture is 53 tall against a 40-tall tile. With OVERLAY_Y_OFFSET of -13 it
     * starts 13 pixels above the tile top, and 53 - 13 = 40 puts its bottom edge on the tile's
     * bottom edge.
     */
    private static final int TEXTURE_WIDTH = 140;
    private static final int TEXTURE_HEIGHT = 53;
    /**
     * The compact texture is drawn 13 pixels above placement.y, so its 41 rows end 28 pixels below
     * it.
     */
    private static final int COMPACT_TEXTURE_WIDTH = 128;
    private static final int COMPACT_TEXTURE_HEIGHT = 41;
    private static final int HORIZONTAL_INSET = 12;
    private static final int VERTICAL_INSET = 10;
    /**
     * Full-size tiles stack down by rank: rank 0 sits at y 10, rank 1 at 50, rank 2 at 90.
     */
    private static final int VERTICAL_SPACING = 40;
    private static final int TILE_WIDTH = 140;
    private static final int TILE_HEIGHT = 40;
    private static final int COMPACT_TILE_WIDTH = 128;
    private static final int OVERLAY_Y_OFFSET = -13;
    /**
     * Vertical nudges for each compact slot, read by resolveCompactOverlayYOffset. While they are
     * zero, every slot uses the placement y unchanged.
     */
    private static final int PLAYER_COMPACT_SECONDARY_OVERLAY_Y_OFFSET = 0;
    private static final int PLAYER_COMPACT_TERTIARY_OVERLAY_Y_OFFSET = 0;
    private static final int OPPONENT_COMPACT_SECONDARY_OVERLAY_Y_OFFSET = 0;
    private static final int OPPONENT_COMPACT_TERTIARY_OVERLAY_Y_OFFSET = 0;
    private static final int PLAYER_TYPE_ICON_X_OFFSET = 2;
    private static final int OPPONENT_TYPE_ICON_X_OFFSET = -2;
    private static final int TYPE_ICON_Y_OFFSET = 2;
    private static final int PLAYER_STATUS_X_OFFSET = 0;
    private static final int OPPONENT_STATUS_X_OFFSET = 0;
    private static final int STATUS_PILL_Y_OFFSET = 2;
    private static final int SINGLES_MEGA_ICON_Y_OFFSET = 35;
    private static final int PLAYER_SINGLES_MEGA_ICON_X_OFFSET = -1;
    private static final int OPPONENT_SINGLES_MEGA_ICON_X_OFFSET = 3;
    /**
     * The same scale is used to measure the status pill and to draw it, so the fit check in
     * renderBottomRow matches what is drawn.
     */
    private static final float TEXT_SCALE = 0.85f;

    private NativeSinglesNameplateOverlayRenderer() {
    }

    public static void render(
        class_332 gui,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int rank,
        boolean isCompact) {
        // Both config checks come before the opacity lookup, so a hidden or custom-tile setup
        // costs nothing further.
        if (BattleExtrasConfig.isHideBattleTilesEnabled()) {
            return;
        }
        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }
        // This flag gates only the background texture. The mega badge and the bottom row are still
        // drawn when it is off.
        final boolean renderAttachments = BattleExtrasConfig.isClassicTopTileAttachmentsEnabled();

        float opacity = BattleOpacityHelper.getBattleOpacity();
        if (opacity <= 0.01f) {
            return;
        }

        if (isCompact) {
            renderCompactOverlay(gui, activeBattlePokemon, left, rank, opacity, renderAttachments);
            return;
        }

        int screenWidth = gui.method_51421();
        // Right-side example: with screenWidth 427, x = 427 - 12 - 140 = 275.
        int x = left ? HORIZONTAL_INSET : (screenWidth - HORIZONTAL_INSET - TILE_WIDTH);
        int nativeTileY = VERTICAL_INSET + (rank * VERTICAL_SPACING);
        // For rank 1, nativeTileY = 10 + 40 = 50 and the overlay starts at y 37. The bottom row
        // below is anchored to nativeTileY, not to this shifted y.
        int y = nativeTileY + OVERLAY_Y_OFFSET;

        class_2960 texture = left ? PLAYER_TEXTURE : OPPONENT_TEXTURE;
        int portraitSize = 28;
        int portraitInset = 5;
        // On the right, the portrait hugs the tile's right edge: x + 140 - 5 - 28 = x + 107.
        int portraitX = left
            ? (x + portraitInset)
            : (x + TILE_WIDTH - portraitInset - portraitSize);
        int portraitY = y + 7;
        if (renderAttachments) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, opacity);
            // The region size equals the texture size, so the whole texture is drawn unscaled.
            gui.method_25290(texture, x, y, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
            // Resetting to opaque keeps later draws from picking up this tint.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        renderMegaBadgeIfNeeded(gui, activeBattlePokemon, left, rank, false, portraitX, portraitY, portraitSize, opacity);
        renderBottomRow(gui, activeBattlePokemon, left, x, nativeTileY, opacity);
    }

    public static void renderSpeedRange(
        class_332 gui,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int rank,
        boolean isCompact,
        float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        // Every lookup must be non-null, and opacity must be visible, before the speed-range
        // renderer is called. Any failure skips drawing silently.
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        class_310 mc = class_310.method_1551();
        if (battle == null || battlePokemon == null || mc == null || opacity <= 0.01f) {
            return;
        }

        BattleTileSpeedRangeRenderer.renderNativeTile(
            gui,
            mc,
            battle,
            activeBattlePokemon,
            battlePokemon,
            rank,
            left,
            mc.method_22683().method_4486(),
            opacity,
            isCompact);
    }

    /**
     * The compact layout draws only the background and the mega badge. It has no type or status
     * row. Position comes from CustomBattleTileRenderer, and a null placement means nothing is
     * drawn.
     */
    private static void renderCompactOverlay(
        class_332 gui,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int rank,
        float opacity,
        boolean renderAttachments) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        class_310 mc = class_310.method_1551();
        if (battle == null || mc == null) {
            return;
        }

        CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
            mc,
            battle,
            activeBattlePokemon,
            left,
            rank,
            true);
        if (placement == null) {
            return;
        }

        // The rank is clamped before lookup, so texture and offset choices always fall in slots 0
        // to 2.
        int compactIndex = resolveCompactVisibleIndex(rank);

        // placement.x() is fractional and is rounded to the nearest pixel. y also adds the shared
        // -13 shift plus the per-slot nudge.
        int x = Math.round(placement.x());
        int y = placement.y() + OVERLAY_Y_OFFSET + resolveCompactOverlayYOffset(left, compactIndex);

        int portraitSize = 19;
        int portraitInset = 4;
        // For the right side, x + 128 - 4 - 19 = x + 105 keeps the 19-pixel portrait 4 pixels in
        // from the right edge.
        int portraitX = left
            ? (x + portraitInset)
            : (x + COMPACT_TEXTURE_WIDTH - portraitInset - portraitSize);
        int portraitY = y + 5;

        class_2960 texture = resolveCompactTexture(left, compactIndex);
        if (renderAttachments) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, opacity);
            gui.method_25290(texture, x, y, 0, 0, COMPACT_TEXTURE_WIDTH, COMPACT_TEXTURE_HEIGHT, COMPACT_TEXTURE_WIDTH, COMPACT_TEXTURE_HEIGHT);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        renderMegaBadgeIfNeeded(gui, activeBattlePokemon, left, rank, true, portraitX, portraitY, portraitSize, opacity);
    }

    /**
     * Slot 0 uses the primary multi texture. Slots 1 and 2 share the secondary one.
     */
    private static class_2960 resolveCompactTexture(boolean left, int compactIndex) {
        if (compactIndex <= 0) {
            return left ? PLAYER_MULTI_TEXTURE : OPPONENT_MULTI_TEXTURE;
        }
        return left ? PLAYER_MULTI_SECONDARY_TEXTURE : OPPONENT_MULTI_SECONDARY_TEXTURE;
    }

    /**
     * Only slots 1 and 2 have their own offsets. Any other index gets 0.
     */
    private static int resolveCompactOverlayYOffset(boolean left, int compactIndex) {
        return left
            ? switch (compactIndex) {
                case 1 -> PLAYER_COMPACT_SECONDARY_OVERLAY_Y_OFFSET;
                case 2 -> PLAYER_COMPACT_TERTIARY_OVERLAY_Y_OFFSET;
                default -> 0;
            }
            : switch (compactIndex) {
                case 1 -> OPPONENT_COMPACT_SECONDARY_OVERLAY_Y_OFFSET;
                case 2 -> OPPONENT_COMPACT_TERTIARY_OVERLAY_Y_OFFSET;
                default -> 0;
            };
    }

    /**
     * Clamps rank into 0 to 2. For example, rank 5 becomes 2 and rank -1 becomes 0, so high ranks
     * share the third slot's texture and offsets.
     */
    private static int resolveCompactVisibleIndex(int rank) {
        return Math.max(0, Math.min(rank, 2));
    }

    private static void renderBottomRow(
        class_332 gui,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int tileX,
        int tileY,
        float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        int portraitSize = 28;
        int portraitInset = 5;
        int portraitX = left
            ? (tileX + portraitInset)
            : (tileX + TILE_WIDTH - portraitInset - portraitSize);
        // The content area is the tile minus the portrait, with 6-pixel margins. Left example with
        // tileX 12: portraitX 17, contentX 51, contentRight 146.
        int contentX = left ? portraitX + portraitSize + 6 : tileX + 6;
        int contentRight = left ? tileX + TILE_WIDTH - 6 : portraitX - 6;
        int bottomRowY = tileY + TILE_HEIGHT - 14;
        String side = left ? "player" : "opponent";
        String speciesName = battlePokemon.getSpecies().getName();
        String pokemonUuid = battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null;
        // Types and the tera type are looked up by side and species name. With type icons
        // disabled, typeWidth is 0, which also removes the gap before the status pill.
        List<ElementalType> types = TypeIconRenderer.getDisplayTypes(battlePokemon, speciesName, side, pokemonUuid);
        String teraTypeName = BattleMessageSubscriber.getTeraType(side, speciesName);
        int typeWidth = BattleExtrasConfig.isTypeIconsEnabled()
            ? CustomBattleTileRenderer.getNativeTileTypeIconRowWidth(types, teraTypeName)
            : 0;

        String statusText = null;
        PersistentStatus status = battlePokemon.getStatus();
        if (status != null) {
            statusText = status.getShowdownName();
        }
        // Only the player side falls back to the locally tracked status. A blank opponent status
        // stays blank and draws no pill.
        if ((statusText == null || statusText.isBlank()) && left) {
            statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activeBattlePokemon, battlePokemon);
        }

        int statusWidth = CustomBattleTileRenderer.getNativeStatusPillWidth(font, statusText, TEXT_SCALE);
        // Only the left layout reads gap. It is 1 pixel when a status follows the icons, and 3
        // otherwise.
        int gap = (statusText != null && !statusText.isBlank())
            ? (left ? 1 : 3)
            : 3;
        int iconStartX;
        int statusX;

        if (left) {
            iconStartX = contentX;
            statusX = iconStartX + typeWidth + (typeWidth > 0 ? gap : 0);
        } else {
            // On the right, icons are right-aligned and the pill sits 4 pixels to their left, but
            // never left of contentX. Example: contentRight 300, typeWidth 40, statusWidth 30
            // gives iconStartX 260, renderedTypeStartX 262 and statusX 228.
            iconStartX = contentRight - typeWidth;
            int renderedTypeStartX = iconStartX + 2;
            int minimumStatusX = contentX;
            int preferredStatusX = renderedTypeStartX - (statusWidth > 0 ? (statusWidth + 4) : 0);
            statusX = Math.max(minimumStatusX, preferredStatusX);
        }

        if (typeWidth > 0) {
            // The ±2 here and the matching type icon X offsets cancel out, so icons are drawn at
            // iconStartX on both sides.
            CustomBattleTileRenderer.renderNativeTileTypeIcons(
                gui,
                types,
                left ? (iconStartX - 2 + PLAYER_TYPE_ICON_X_OFFSET) : (iconStartX + 2 + OPPONENT_TYPE_ICON_X_OFFSET),
                bottomRowY + TYPE_ICON_Y_OFFSET,
                opacity,
                teraTypeName);
        }

        int statusDrawX = left ? (statusX + PLAYER_STATUS_X_OFFSET) : (statusX + OPPONENT_STATUS_X_OFFSET);
        int statusDrawY = bottomRowY + 1 + STATUS_PILL_Y_OFFSET;
        // The pill is drawn only if it lies wholly inside the content area. One that would overlap
        // the portrait or run past the edge is skipped instead of clipped.
        if (statusText != null && !statusText.isBlank() && statusDrawX >= contentX && (statusDrawX + statusWidth) <= contentRight) {
            CustomBattleTileRenderer.renderNativeStatusPill(gui, font, statusText, statusDrawX, statusDrawY, opacity, TEXT_SCALE);
        }
    }

    /**
     * Draws the mega badge only when CustomBattleTileRenderer reports the Pokémon as mega-evolved.
     * The badge's spot is derived from the portrait origin the caller passes in.
     */
    private static void renderMegaBadgeIfNeeded(
        class_332 gui,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int rank,
        boolean isCompact,
        int portraitX,
        int portraitY,
        int portraitSize,
        float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        String side = left ? "player" : "opponent";
        String speciesName = battlePokemon.getSpecies().getName();
        String displayName = battlePokemon.getDisplayName().getString();
        if (!CustomBattleTileRenderer.isMegaEvolvedForTile(battlePokemon, side, speciesName, displayName)) {
            return;
        }

        int adjustedPortraitX = portraitX;
        int adjustedPortraitY = portraitY;
        // Full-size example, left side: the portrait at y + 7 puts the badge at y + 42, just under
        // the portrait, and 1 pixel further left.
        if (!isCompact) {
            adjustedPortraitX += left ? PLAYER_SINGLES_MEGA_ICON_X_OFFSET : OPPONENT_SINGLES_MEGA_ICON_X_OFFSET;
            adjustedPortraitY += SINGLES_MEGA_ICON_Y_OFFSET;
        } else if (isCompact && (rank == 0 || rank == 1)) {
            adjustedPortraitX += left ? -2 : 2;
            adjustedPortraitY += 29;
        } else if (isCompact && rank == 2) {
            adjustedPortraitX += left ? -2 : 2;
            adjustedPortraitY += 29;
        }

        CustomBattleTileRenderer.renderMegaPortraitBadge(gui, adjustedPortraitX, adjustedPortraitY, portraitSize, left, opacity);
    }
}
