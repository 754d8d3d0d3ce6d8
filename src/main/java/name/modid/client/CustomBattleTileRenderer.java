/*
 * Draws a battle tile for an active Pokémon: a themed panel, a model portrait with an optional
 * screen tint and mega badge, a name and level row, an HP bar, type or tera icons, a status pill,
 * a speed badge and, in formats with several actors per side, the actor's name. renderTile is the
 * entry point. It computes the placement, builds or reuses a short-lived TileRenderSnapshot of
 * derived text, widths and flags, then paints the parts in a fixed order. Static caches hold that
 * snapshot, scaled text widths, the resolved theme colors and the last y of each opponent tile.
 * Reflection reaches Cobblemon's portrait drawing and optional mega_showdown state, and reflective
 * lookups that fail yield null or false instead of throwing.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.platform.Services;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * All members are static, so the caches and reflection handles below are shared by every tile
 * drawn and outlive any single battle; the size-capped caches are the only ones ever cleared.
 */
public final class CustomBattleTileRenderer {

    private CustomBattleTileRenderer() {}

    /**
     * Per-tile values produced by reflection, battle message lookups and text measurement, bundled
     * with an absolute expiry so getTileRenderSnapshot can reuse them for up to
     * TILE_RENDER_CACHE_TTL_MS. HP is not stored here and is read fresh every frame.
     */
    private static final class TileRenderSnapshot {
        /**
         * Wall-clock millisecond deadline based on System.currentTimeMillis; the snapshot is
         * reused while expiresAt >= now.
         */
        private final long expiresAt;
        private final String speciesName;
        private final String displayName;
        private final SpeedInfo speedInfo;
        /**
         * Width fields are measured once, at build time, with the scales passed to
         * getTileRenderSnapshot. They stay valid only because renderTile derives those scales from
         * isCompact, which is part of the cache key.
         */
        private final int speedTextWidth;
        private final List<ElementalType> types;
        private final String teraTypeName;
        private final boolean megaEvolved;
        private final int typeWidth;
        private final String statusText;
        private final int statusWidth;

        private TileRenderSnapshot(
                long expiresAt,
                String speciesName,
                String displayName,
                SpeedInfo speedInfo,
                int speedTextWidth,
                List<ElementalType> types,
                String teraTypeName,
                boolean megaEvolved,
                int typeWidth,
                String statusText,
                int statusWidth
        ) {
            this.expiresAt = expiresAt;
            this.speciesName = speciesName;
            this.displayName = displayName;
            this.speedInfo = speedInfo;
            this.speedTextWidth = speedTextWidth;
            this.types = types;
            this.teraTypeName = teraTypeName;
            this.megaEvolved = megaEvolved;
            this.typeWidth = typeWidth;
            this.statusText = statusText;
            this.statusWidth = statusWidth;
        }
    }

    /**
     * Tile heights in GUI pixels. The bottom row and the type icons are placed relative to these,
     * so changing one moves every attachment.
     */
    private static final int COMPACT_TILE_HEIGHT = 32;
    private static final int NORMAL_TILE_HEIGHT = 40;
    /**
     * Compact row pitch. With 32-pixel tiles, 34 leaves a 2-pixel gap, 44 leaves 12 and 52 leaves
     * 20 for content drawn beneath a tile. getCompactTileVerticalSpacing picks one of them.
     */
    private static final int COMPACT_DEFAULT_VERTICAL_SPACING = 34;
    private static final int COMPACT_NATIVE_EXPANDED_VERTICAL_SPACING = 44;
    private static final int COMPACT_EXPANDED_VERTICAL_SPACING = 52;

    /**
     * Type icons are read as 36x36 cells laid side by side in this sheet; see TYPE_SHEET_WIDTH.
     */
    private static final class_2960 TYPE_SPRITE_SHEET =
            class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final class_2960 MEGA_ICON =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    /**
     * Prefix joined with the lowercased tera type name and ".png" to form one icon path per type,
     * e.g. a tera type "Fire" becomes .../tera_types/fire.png.
     */
    private static final String MEGA_SHOWDOWN_TERA_PATH =
            "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Evaluated once at class load. When false, tera icons and the mega_showdown memory lookup are
     * skipped entirely.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED =
            Services.PLATFORM.isModLoaded("mega_showdown");
    /**
     * Filled lazily by ensureMegaShowdownMemoryReflection. The checked flag is set before the
     * lookup, so a failed lookup leaves both fields null and is never retried.
     */
    private static boolean megaShowdownMemoryReflectionChecked = false;
    private static Field megaShowdownBattleHudMemoryField;
    private static Field megaShowdownRenderablePokemonField;

    /**
     * Source cell size in the type sheet. 18 cells make the sheet 648 pixels wide, and the texture
     * u for a type is its texture multiplier times 36.
     */
    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_SHEET_WIDTH = 18 * TYPE_ICON_SIZE;
    /**
     * Tera icons are 32x32 textures scaled down to a 12-pixel square. The same 12 is the whole
     * type-row width when a tera icon replaces the type icons.
     */
    private static final int TERA_ICON_SIZE = 32;
    private static final int TERA_DISPLAY_SIZE = 12;
    /**
     * The mega icon is a 64x64 texture drawn at 9 pixels, or at 7 on compact 19-pixel portraits.
     */
    private static final int MEGA_ICON_SIZE = 64;
    private static final int MEGA_DISPLAY_SIZE = 9;
    /**
     * Passed as the third argument of method_46416 before the mega badge is drawn; the portrait
     * screen overlay passes 100 in the same position.
     */
    private static final int MEGA_BADGE_Z_LAYER = 8200;

    private static final int STATUS_TEXT = 0xFFFFFFFF;
    private static final int OWNED_MARK = 0xFFE8D06B;

    /**
     * Height of the header band at the top of the panel. drawPanel draws the header gradient in
     * the 9 rows below the border and a divider at y + 10.
     */
    private static final int HEADER_HEIGHT = 10;

    /**
     * Fixed order for known side conditions. They appear in the screen strip in this order, the
     * first active one tints the portrait, and any other keys are appended after them. Lookups are
     * exact string matches, so these names must equal the keys returned by
     * BattleMessageSubscriber.getScreensForSide.
     */
    private static final String[] SCREEN_DISPLAY_ORDER = {
            "Light Screen",
            "Reflect",
            "Aurora Veil",
            "Safeguard",
            "Mist",
            "Lucky Chant"
    };
    /**
     * Alpha, out of 255, for the portrait tint gradient before battle opacity is applied.
     */
    private static final int SCREEN_OVERLAY_ALPHA = 120;

    /**
     * Vertical shift from the bottom row down to the type icons and the status pill. In compact
     * battles of three or more per side, rank 2 gets 4 more pixels.
     */
    private static final int TYPE_AND_STATUS_Y_OFFSET = 9;
    private static final int TRIPLE_BOTTOM_ATTACHMENT_Y_OFFSET = 4;

    /**
     * Snapshots live 250 ms, so status, mega, speed and type changes reach a tile at most that
     * long after the underlying data changes. Both caches are cleared in full when they reach
     * their cap; single entries are never evicted.
     */
    private static final long TILE_RENDER_CACHE_TTL_MS = 250L;
    private static final int MAX_TILE_RENDER_CACHE_ENTRIES = 32;
    private static final int MAX_TEXT_WIDTH_CACHE_ENTRIES = 512;

    /**
     * Result of the one-time reflective search in getDrawPosablePortraitMethod. Null after
     * resolution means no matching overload was found, and portraits are then skipped.
     */
    private static Method drawPosablePortraitMethod;
    private static boolean drawPosablePortraitResolved = false;
    /**
     * Keyed by the output of buildTileRenderCacheKey.
     */
    private static final Map<String, TileRenderSnapshot> TILE_RENDER_CACHE = new HashMap<>();
    /**
     * Keyed by scale and text, e.g. "0.8|Lv.50", and holds the rounded scaled width.
     */
    private static final Map<String, Integer> TEXT_WIDTH_CACHE = new HashMap<>();
    /**
     * Holds the last tile y written by trackOpponentTileY for each opponent battle Pokémon UUID;
     * getOpponentTileY reads it.
     */
    private static final Map<UUID, Integer> OPPONENT_TILE_Y_POSITIONS = new HashMap<>();
    /**
     * Identity cache for resolveTileThemeColors: the derived palette is rebuilt only when the
     * active theme object changes.
     */
    private static BattleUiThemePalette.Theme cachedTileTheme;
    private static TileThemeColors cachedResolvedTileTheme;

    /**
     * One entry of the screen strip: a short label with an optional turn count, plus the ARGB
     * color used both for the label and for the portrait tint.
     */
    private record ScreenDisplay(String label, int color) {}

    /**
     * Entry point for one tile in one frame. It returns without drawing if the battle, the battle
     * Pokémon or mc.field_1724 is missing, or if battle opacity is at or below 0.01. Otherwise it
     * lays out portrait and content columns mirrored by side, fetches the cached snapshot, then
     * draws panel, portrait, overlays, name row, screen strip, HP bar, type icons, status pill,
     * speed badge, actor label and finally the Pokémon count. rank selects the vertical slot, and
     * left selects the "player" side.
     */
    public static void renderTile(
            class_332 gui,
            float tickDelta,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            PokedexEntryProgress dexState,
            boolean hasCommand,
            boolean isHovered,
            boolean isCompact
    ) {
        // Nothing is drawn or tracked for a null slot.
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        class_310 mc = class_310.method_1551();
        if (battle == null || battlePokemon == null || mc.field_1724 == null) {
            return;
        }

        // Placement also calls animate(tickDelta) on the active Pokémon. x is the resulting float
        // displacement, rounded here for pixel layout.
        TilePlacement placement = updateAnimationAndGetPlacement(mc, battle, activeBattlePokemon, left, rank, isCompact, tickDelta);
        int tileX = Math.round(placement.x());
        int tileY = placement.y();
        int tileWidth = placement.width();
        int tileHeight = placement.height();

        // Portrait geometry: compact uses a 19-pixel square inset 4 and 5 down, normal uses a
        // 28-pixel square inset 5 and 7 down. Left tiles put the portrait at the left edge and
        // right tiles at the right edge, e.g. a normal right tile at tileX 300 puts it at 300 +
        // 140 - 5 - 28 = 407.
        int portraitSize = isCompact ? 19 : 28;
        int portraitInset = isCompact ? 4 : 5;
        int portraitX = left
                ? tileX + portraitInset
                : tileX + tileWidth - portraitInset - portraitSize;
        int portraitY = tileY + (isCompact ? 5 : 7);

        // The content column spans the space beside the portrait, with 6-pixel margins. For a
        // normal left tile at tileX 20, the portrait is at 25 and the content runs from 59 to 154,
        // width 95; a right tile gets the same 95, mirrored. Width is floored at 40, so later
        // layout never sees a tiny or negative width.
        int contentX = left
                ? portraitX + portraitSize + 6
                : tileX + 6;
        int contentRight = left
                ? tileX + tileWidth - 6
                : portraitX - 6;
        int contentWidth = Math.max(40, contentRight - contentX);

        // Recorded before the opacity check, so an opponent's y stays current even while the tiles
        // are fully faded out.
        trackOpponentTileY(activeBattlePokemon, left, tileY);

        float opacity = BattleOpacityHelper.getBattleOpacity();
        // Below 0.01 the whole tile is skipped, including the Pokémon count.
        if (opacity <= 0.01f) {
            return;
        }

        // Text is a little smaller on compact tiles. The speed text is a further 0.10 smaller but
        // never below 0.60, which gives 0.70 on compact tiles and 0.75 on normal ones.
        float textScale = isCompact ? 0.80f : 0.85f;
        TileThemeColors colors = resolveTileThemeColors();
        float speedTextScale = Math.max(0.60f, textScale - 0.10f);
        String side = left ? "player" : "opponent";
        // Screen info is optional. When the config disables it, an empty map is used, which turns
        // off both the portrait tint and the screen strip.
        Map<String, Integer> sideScreens = BattleExtrasConfig.isScreensDisplayEnabled()
                ? BattleMessageSubscriber.getScreensForSide(side)
                : Map.of();
        boolean renderTileScreens = !sideScreens.isEmpty();

        // Snapshot values may be up to 250 ms old. HP, level, gender and the portrait state below
        // are read live from battlePokemon every frame.
        TileRenderSnapshot snapshot = getTileRenderSnapshot(
                mc.field_1772,
                activeBattlePokemon,
                battlePokemon,
                side,
                isCompact,
                textScale,
                speedTextScale
        );
        String speciesName = snapshot.speciesName;
        String displayName = snapshot.displayName;

        // Drawing order matters: the panel comes first, then the portrait frame and model, then
        // the tint and mega badge over the portrait, then the text and icons over the panel.
        drawPanel(gui, tileX, tileY, tileWidth, tileHeight, isHovered, hasCommand, opacity, colors);
        drawPortraitFrame(gui, portraitX, portraitY, portraitSize, opacity, colors);
        // reversed is !left, so opponent portraits get the reversed flag and player portraits do
        // not.
        renderSharedPosablePortrait(
                gui,
                battlePokemon.getSpecies(),
                battlePokemon.getState(),
                portraitX,
                portraitY,
                portraitSize,
                !left,
                tickDelta
        );
        if (renderTileScreens) {
            renderPortraitScreenOverlay(gui, sideScreens, portraitX, portraitY, portraitSize, opacity);
        }
        if (snapshot.megaEvolved) {
            renderMegaPortraitBadge(
                    gui,
                    portraitX,
                    portraitY,
                    portraitSize,
                    left,
                    opacity
            );
        }

        // The name row sits 2 or 3 pixels below the tile top, inside the header band. The owned
        // mark comes from the Pokédex progress name.
        renderNameRow(
                gui,
                mc.field_1772,
                displayName,
                battlePokemon.getLevel(),
                battlePokemon.getGender(),
                isOwnedDexEntry(dexState),
                contentX,
                tileY + (isCompact ? 2 : 3),
                contentWidth,
                opacity,
                colors,
                textScale
        );

        // The strip sits between the name row and the HP bar, at tileY + 11 on compact tiles and
        // tileY + 13 on normal ones, and is attempted only when the side's screen map has entries.
        if (renderTileScreens) {
            renderScreenStrip(gui, mc.field_1772, sideScreens, contentX, tileY + (isCompact ? 11 : 13), contentWidth, opacity, colors, isCompact, left);
        }

        // The HP bar starts 14 or 18 pixels down; its numbers are centred on the bar, one pixel
        // above it.
        renderHealthBar(gui, mc.field_1772, battlePokemon, contentX, tileY + (isCompact ? 14 : 18), contentWidth, left, opacity, colors, textScale);

        // Baseline for the speed badge, status pill and type icons: 12 or 14 pixels above the tile
        // bottom, e.g. tileY + 20 on a compact tile.
        int bottomRowY = tileY + tileHeight - (isCompact ? 12 : 14);
        SpeedInfo speedInfo = snapshot.speedInfo;
        int speedWidth = 0;
        int speedX = left ? contentRight : contentX;

        // Without speed info the badge is skipped and speedWidth stays 0, which lets the status
        // pill and type icons use the whole row.
        if (speedInfo != null) {
            int speedLabelWidth = getScaledTextWidth(mc.field_1772, "SPE", speedTextScale);
            int minSpeedWidth = left
                    ? speedLabelWidth + snapshot.speedTextWidth + 12
                    : speedLabelWidth + snapshot.speedTextWidth + 10;
            // Badge width is label plus value plus padding (12 on the left side, 10 on the right),
            // at least 32 or 36 and at most 40 plus the value width. If the scaled label measures
            // 13 and the value 20, a left badge is min(max(45, 32), 60) = 45 wide and starts at
            // contentRight - 45.
            speedWidth = Math.min(Math.max(minSpeedWidth, left ? 32 : 36), 40 + snapshot.speedTextWidth);
            speedX = left ? contentRight - speedWidth : contentX;
        }

        List<ElementalType> types = snapshot.types;
        int typeWidth = snapshot.typeWidth;
        String statusText = snapshot.statusText;
        int statusWidth = snapshot.statusWidth;
        // Gap between the type icons and the status pill: 1 pixel on the player side when a status
        // exists, otherwise 3.
        int typeStatusGap = statusText != null && !statusText.isBlank() ? (left ? 1 : 3) : 3;
        int iconStartX;
        int statusX;

        // The player side lays out types, then status, left to right from contentX. The status
        // goes right after the icon row, or at contentX when there are no icons.
        if (left) {
            iconStartX = contentX;
            statusX = iconStartX + typeWidth + (typeWidth > 0 ? typeStatusGap : 0);
        } else {
            // The opponent side right-aligns the icons to contentRight and puts the status pill 4
            // pixels left of where the icons actually draw (2 pixels right of iconStartX), but
            // never over the speed badge at the left edge. E.g. with contentRight 200, a 21-pixel
            // icon row and a 30-pixel pill, the icons start at 179 and draw at 181, and the status
            // sits at 181 - 34 = 147.
            iconStartX = contentRight - typeWidth;
            int renderedTypeStartX = iconStartX + 2;
            int minimumStatusX = speedWidth > 0 ? speedX + speedWidth + 4 : contentX;
            int preferredStatusX = renderedTypeStartX - (statusWidth > 0 ? statusWidth + 4 : 0);
            statusX = Math.max(minimumStatusX, preferredStatusX);
        }
        int attachmentYOffset = TYPE_AND_STATUS_Y_OFFSET;
        // Rank 2 in a compact battle of three or more per side gets 4 extra pixels, so its
        // attachments sit lower than those of the other slots.
        if (isCompact && isTripleOrMoreBattle(battle) && rank == 2) {
            attachmentYOffset += TRIPLE_BOTTOM_ATTACHMENT_Y_OFFSET;
        }

        // Icons are shifted 2 pixels outward: left on the player side, right on the opponent side.
        // With the 9-pixel offset they start at tileY + 29 on a compact tile, so the 10-pixel
        // icons extend past the 32-pixel tile body.
        renderTypeIcons(
                gui,
                types,
                left ? iconStartX - 2 : iconStartX + 2,
                bottomRowY + attachmentYOffset,
                opacity,
                snapshot.teraTypeName
        );

        // Right edge the status pill may reach: on the player side it stops 4 pixels before the
        // speed badge, on the opponent side at contentRight.
        int bottomRowLimit = left ? (speedWidth > 0 ? speedX - 4 : contentRight) : contentRight;
        // The pill is drawn only if it fits entirely between contentX and that limit; a status
        // that would collide is hidden, not shrunk. statusWidth was measured with the same 8-pixel
        // padding that renderStatusPill uses here.
        if (statusText != null && statusX >= contentX && statusX + statusWidth <= bottomRowLimit) {
            renderStatusPill(
                    gui,
                    mc.field_1772,
                    statusText,
                    statusX,
                    bottomRowY + 1 + attachmentYOffset,
                    opacity,
                    colors,
                    textScale
            );
        }

        if (speedInfo != null) {
            // The speed text sits 3 pixels below the bottom-row baseline and does not use the
            // attachment offset applied to types and status.
            renderSpeedBadge(gui, mc.field_1772, speedInfo, speedX, bottomRowY + 3, speedWidth, left, opacity, colors, speedTextScale);
        }

        // Actor names appear only when each side has more than one actor. They are drawn 6 pixels
        // above the tile, anchored 4 pixels inside the left edge on the player side and inside the
        // right edge on the opponent side.
        if (battle.getBattleFormat() != null
                && battle.getBattleFormat().getBattleType() != null
                && battle.getBattleFormat().getBattleType().getActorsPerSide() > 1) {
            String actorName = activeBattlePokemon.getActor().getDisplayName().getString();
            renderActorLabel(gui, mc.field_1772, actorName, left ? tileX + 4 : tileX + tileWidth - 4, tileY - 6, left, opacity, colors, textScale);
        }

        // Drawn last, after every other part of the tile.
        PokemonCountRenderer.drawPokemonCount(gui, activeBattlePokemon, left, isCompact);
    }

    /**
     * Matches by enum constant name, so both OWNED and CAUGHT count; any other value, or null,
     * does not.
     */
    private static boolean isOwnedDexEntry(PokedexEntryProgress progress) {
        if (progress == null) {
            return false;
        }
        String progressName = progress.name();
        return "OWNED".equals(progressName) || "CAUGHT".equals(progressName);
    }

    /**
     * Returns the cached snapshot for this tile while it is still fresh; otherwise it derives
     * every value again and stores the result. The cache is emptied once it holds 32 entries, so
     * with more live keys than that, entries are rebuilt more often but the results stay the same.
     */
    private static TileRenderSnapshot getTileRenderSnapshot(
            class_327 font,
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side,
            boolean isCompact,
            float textScale,
            float speedTextScale
    ) {
        long now = System.currentTimeMillis();
        String speciesName = battlePokemon.getSpecies().getName();
        String displayName = battlePokemon.getDisplayName().getString();
        String cacheKey = buildTileRenderCacheKey(activeBattlePokemon, battlePokemon, side, isCompact);
        TileRenderSnapshot cached = TILE_RENDER_CACHE.get(cacheKey);
        if (cached != null && cached.expiresAt >= now) {
            return cached;
        }

        // Speed info is null when the feature is off or no base speed is found; its width is then
        // 0.
        SpeedInfo speedInfo = resolveSpeedInfo(activeBattlePokemon, battlePokemon, side);
        int speedTextWidth = speedInfo != null ? getScaledTextWidth(font, speedInfo.text(), speedTextScale) : 0;
        List<ElementalType> resolvedTypes = TypeIconRenderer.getDisplayTypes(
                battlePokemon,
                speciesName,
                side,
                battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null
        );
        String teraTypeName = BattleMessageSubscriber.getTeraType(side, speciesName);
        boolean megaEvolved = isMegaEvolvedForTile(battlePokemon, side, speciesName, displayName);
        // Copied with List.copyOf. A null result becomes an empty list, which yields a zero-width
        // icon row.
        List<ElementalType> types = resolvedTypes != null ? List.copyOf(resolvedTypes) : List.of();

        String statusText = null;
        PersistentStatus status = battlePokemon.getStatus();
        if (status != null) {
            statusText = status.getShowdownName();
        }
        // Player Pokémon fall back to the local party tracker when the battle status is missing or
        // blank; opponent tiles use only the battle status.
        if ((statusText == null || statusText.isBlank()) && "player".equals(side)) {
            statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activeBattlePokemon, battlePokemon);
        }
        // Measured with the default 8-pixel padding, matching the 8-argument renderStatusPill call
        // in renderTile.
        int statusWidth = getStatusPillWidth(font, statusText, textScale);

        TileRenderSnapshot snapshot = new TileRenderSnapshot(
                now + TILE_RENDER_CACHE_TTL_MS,
                speciesName,
                displayName,
                speedInfo,
                speedTextWidth,
                types,
                teraTypeName,
                megaEvolved,
                getTypeIconRowWidth(types, teraTypeName),
                statusText,
                statusWidth
        );
        // Clearing happens before the insert, so the map never holds more than 32 entries.
        if (TILE_RENDER_CACHE.size() >= MAX_TILE_RENDER_CACHE_ENTRIES) {
            TILE_RENDER_CACHE.clear();
        }
        TILE_RENDER_CACHE.put(cacheKey, snapshot);
        return snapshot;
    }

    /**
     * Key format is side|actorShowdownId|uuid-or-species|compact|speedRange, e.g. "player|p1|"
     * followed by the UUID and then "|0|1". The speed-range flag is part of the key, so toggling
     * that config does not reuse old speed info. A missing actor id becomes '?', and a missing
     * UUID falls back to the species name.
     */
    private static String buildTileRenderCacheKey(
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side,
            boolean isCompact
    ) {
        StringBuilder key = new StringBuilder();
        key.append(side).append('|');
        if (activeBattlePokemon != null && activeBattlePokemon.getActorShowdownId() != null) {
            key.append(activeBattlePokemon.getActorShowdownId());
        } else {
            key.append('?');
        }
        key.append('|');
        key.append(battlePokemon != null && battlePokemon.getUuid() != null
                ? battlePokemon.getUuid()
                : battlePokemon != null
                ? battlePokemon.getSpecies().getName()
                : "unknown");
        key.append('|').append(isCompact ? '1' : '0');
        key.append('|').append(BattleExtrasConfig.isSpeedRangeEnabled() ? '1' : '0');
        return key.toString();
    }

    /**
     * Same geometry as calculateTilePlacement, but it also feeds the computed x into the active
     * Pokémon and returns its displacement after animate(tickDelta). The returned x can therefore
     * differ from the target, while y, width and height are fixed. Any layout change here must
     * also be made in calculateTilePlacement.
     */
    private static TilePlacement updateAnimationAndGetPlacement(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            boolean isCompact,
            float tickDelta
    ) {
        int tileWidth = isCompact ? 128 : 140;
        int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : NORMAL_TILE_HEIGHT;
        int verticalSpacing = isCompact ? getCompactTileVerticalSpacing() : 40;
        // Player number comes from the second character of the actor id: p1 and p2 give 0, while
        // p3 and p4 give 10 and are shifted 10 pixels. A non-digit character makes Character.digit
        // return -1, which gives an offset of -10.
        int playerNumberOffset = (Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10) - 1) / 2 * 10;
        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();

        // The inset from the edge grows as rank falls: with 3 slots, rank 0 is at 20, rank 1 at 16
        // and rank 2 at 12.
        float x = 12f + ((slotCount - rank - 1) * 4f);
        // Vertical stack is 10 + rank * spacing plus the player offset. The opponent side inverts
        // that offset within (actorsPerSide - 1) * 10, e.g. with 2 actors per side an offset of 0
        // becomes 10 and an offset of 10 becomes 0.
        int y = 10
                + rank * verticalSpacing
                + (left
                ? playerNumberOffset
                : (battle.getBattleFormat().getBattleType().getActorsPerSide() - 1) * 10 - playerNumberOffset);

        // Right tiles mirror x against the value from method_22683().method_4486(): x = that value
        // - inset - tileWidth.
        if (!left) {
            x = mc.method_22683().method_4486() - x - tileWidth;
        }

        // The invisible x lies just beyond the side's edge: -tileWidth - 1 on the left, the
        // method_4486 value on the right. Both it and the target x are set before
        // animate(tickDelta) runs.
        activeBattlePokemon.setInvisibleX(left ? -tileWidth - 1f : mc.method_22683().method_4486());
        activeBattlePokemon.setXDisplacement(x);
        activeBattlePokemon.animate(tickDelta);
        return new TilePlacement(activeBattlePokemon.getXDisplacement(), y, tileWidth, tileHeight);
    }

    /**
     * The same placement math without the animation side effects; it returns the target x, not the
     * animated displacement.
     */
    static TilePlacement calculateTilePlacement(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            boolean isCompact
    ) {
        int tileWidth = isCompact ? 128 : 140;
        int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : NORMAL_TILE_HEIGHT;
        int verticalSpacing = isCompact ? getCompactTileVerticalSpacing() : 40;
        int playerNumberOffset = (Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10) - 1) / 2 * 10;
        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();

        float x = 12f + ((slotCount - rank - 1) * 4f);
        int y = 10
                + rank * verticalSpacing
                + (left
                ? playerNumberOffset
                : (battle.getBattleFormat().getBattleType().getActorsPerSide() - 1) * 10 - playerNumberOffset);

        if (!left) {
            x = mc.method_22683().method_4486() - x - tileWidth;
        }
        return new TilePlacement(x, y, tileWidth, tileHeight);
    }

    /**
     * Public, so other layout code can match the compact pitch. It returns 34 unless expanded
     * compact spacing is configured, and then 52 with custom top tiles or 44 without.
     */
    public static int getCompactTileVerticalSpacing() {
        if (!useCompactUnderTileStageStripSpacing()) {
            return COMPACT_DEFAULT_VERTICAL_SPACING;
        }
        return BattleExtrasConfig.useCustomTopBattleTiles()
                ? COMPACT_EXPANDED_VERTICAL_SPACING
                : COMPACT_NATIVE_EXPANDED_VERTICAL_SPACING;
    }

    private static boolean useCompactUnderTileStageStripSpacing() {
        return BattleExtrasConfig.shouldUseExpandedCompactTileSpacing();
    }

    /**
     * Paints the tile body in layers: a beveled border, the body gradient inset 1, the header
     * gradient over the top 9 inner rows, a divider at y + 10, a lower inner gradient, then a
     * sheen, side edges, a bottom shadow and an inner line. A pending command adds two glow lines.
     * Every color passes through applyOpacity last, after withAlpha and mixColors have set its
     * base alpha.
     */
    private static void drawPanel(
            class_332 gui,
            int x,
            int y,
            int width,
            int height,
            boolean isHovered,
            boolean hasCommand,
            float opacity,
            TileThemeColors colors
    ) {
        // A hovered tile swaps its outer border to the highlight color. borderLight always uses
        // the highlight and colors the header divider.
        int border = BattleOpacityHelper.applyOpacity(isHovered ? colors.borderHighlight() : colors.border(), opacity);
        int borderLight = BattleOpacityHelper.applyOpacity(colors.borderHighlight(), opacity);
        int panelTop = BattleOpacityHelper.applyOpacity(colors.panelTop(), opacity);
        int panelBottom = BattleOpacityHelper.applyOpacity(colors.panelBottom(), opacity);
        int headerTop = BattleOpacityHelper.applyOpacity(colors.headerTop(), opacity);
        int headerBottom = BattleOpacityHelper.applyOpacity(colors.headerBottom(), opacity);
        int inner = BattleOpacityHelper.applyOpacity(colors.inner(), opacity);
        // Derived translucent shades: mixColors returns an opaque color, so withAlpha then sets
        // each fixed alpha (118, 126, 76, 66, 96) before opacity scales it.
        int innerTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.inner(), colors.panelTop(), 0.22f), 118), opacity);
        int innerBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.inner(), colors.panelBottom(), 0.42f), 126), opacity);
        int headerSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.headerTop(), 0xFFFFFFFF, 0.30f), 76), opacity);
        int sideEdge = BattleOpacityHelper.applyOpacity(withAlpha(colors.borderHighlight(), 66), opacity);
        int lowerShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.panelBottom(), 0xFF050608, 0.52f), 96), opacity);

        fillBeveledRect(gui, x, y, width, height, border);
        fillBeveledGradient(gui, x + 1, y + 1, width - 2, height - 2, panelTop, panelBottom);
        // The header gradient is HEADER_HEIGHT - 1 = 9 rows tall and starts one pixel inside the
        // border, so it ends exactly where the divider at y + HEADER_HEIGHT begins.
        fillTopBeveledGradient(gui, x + 1, y + 1, width - 2, HEADER_HEIGHT - 1, headerTop, headerBottom);
        gui.method_25294(x + 1, y + HEADER_HEIGHT, x + width - 1, y + HEADER_HEIGHT + 1, borderLight);
        // The lower area starts below the divider, inset 2 pixels. Its height, height -
        // HEADER_HEIGHT - 3, leaves room for the bottom border, e.g. 27 rows on a 40-pixel tile.
        fillBottomBeveledGradient(gui, x + 2, y + HEADER_HEIGHT + 1, width - 4, height - HEADER_HEIGHT - 3, innerTop, innerBottom);

        // Sheen and shadow fade into transparent white.
        gui.method_25296(x + 3, y + 2, x + width - 3, y + 4, headerSheen, 0x00FFFFFF);
        // One-pixel side edges run from y + 3 to y + height - 3 on both inner sides.
        gui.method_25294(x + 1, y + 3, x + 2, y + height - 3, sideEdge);
        gui.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, sideEdge);
        gui.method_25296(x + 3, y + height - 4, x + width - 3, y + height - 2, 0x00FFFFFF, lowerShadow);
        gui.method_25294(x + 3, y + 2, x + width - 3, y + 3, inner);

        // Two one-pixel glow lines along the top and bottom inner edges mark a tile that has a
        // command.
        if (hasCommand) {
            int glow = BattleOpacityHelper.applyOpacity(colors.selectionGlow(), opacity);
            gui.method_25294(x + 3, y + 1, x + width - 3, y + 2, glow);
            gui.method_25294(x + 3, y + height - 2, x + width - 3, y + height - 1, glow);
        }
    }

    /**
     * Returns Integer.MAX_VALUE when the UUID is null or no opponent tile with that UUID has been
     * drawn yet.
     */
    public static int getOpponentTileY(UUID battlePokemonUuid) {
        if (battlePokemonUuid == null) {
            return Integer.MAX_VALUE;
        }
        return OPPONENT_TILE_Y_POSITIONS.getOrDefault(battlePokemonUuid, Integer.MAX_VALUE);
    }

    /**
     * Only opponent (right-side) tiles are recorded. Player tiles and Pokémon without a UUID are
     * ignored.
     */
    private static void trackOpponentTileY(ActiveClientBattlePokemon activeBattlePokemon, boolean left, int tileY) {
        if (left || activeBattlePokemon == null || activeBattlePokemon.getBattlePokemon() == null) {
            return;
        }
        UUID battlePokemonUuid = activeBattlePokemon.getBattlePokemon().getUuid();
        if (battlePokemonUuid == null) {
            return;
        }
        OPPONENT_TILE_Y_POSITIONS.put(battlePokemonUuid, tileY);
    }

    /**
     * Layers an outer border one pixel beyond the square, a highlight bevel on the square itself,
     * and a gradient one pixel inside it, then adds a sheen line at the top and a shadow line at
     * the bottom.
     */
    private static void drawPortraitFrame(class_332 gui, int x, int y, int size, float opacity, TileThemeColors colors) {
        int border = BattleOpacityHelper.applyOpacity(colors.border(), opacity);
        int borderHighlight = BattleOpacityHelper.applyOpacity(withAlpha(colors.borderHighlight(), 178), opacity);
        int portraitTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), 0xFFFFFFFF, 0.14f), 220), opacity);
        int portraitBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), colors.panelBottom(), 0.38f), 220), opacity);
        int portraitSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.borderHighlight(), 0xFFFFFFFF, 0.24f), 92), opacity);
        int portraitShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), 0xFF040507, 0.42f), 104), opacity);

        fillBeveledRect(gui, x - 1, y - 1, size + 2, size + 2, border);
        fillBeveledRect(gui, x, y, size, size, borderHighlight);
        fillBeveledGradient(gui, x + 1, y + 1, size - 2, size - 2, portraitTop, portraitBottom);
        gui.method_25294(x + 3, y + 1, x + size - 3, y + 2, portraitSheen);
        gui.method_25294(x + 3, y + size - 2, x + size - 3, y + size - 1, portraitShadow);
    }

    /**
     * Brackets the model drawing with method_44379, which gets the portrait square, and
     * method_44380. method_22904 gets the portrait's horizontal centre and a y 15 pixels above its
     * top for 19-pixel portraits, or 5 pixels above for any other size. Returns without touching
     * the gui when species or state is null.
     */
    static void renderSharedPosablePortrait(
            class_332 gui,
            Species species,
            PosableState state,
            int portraitX,
            int portraitY,
            int portraitSize,
            boolean reversed,
            float partialTicks
    ) {
        if (species == null || state == null) {
            return;
        }

        gui.method_44379(
                portraitX,
                portraitY,
                portraitX + portraitSize,
                portraitY + portraitSize
        );

        class_4587 matrices = gui.method_51448();
        matrices.method_22903();
        matrices.method_22904(
                portraitX + portraitSize / 2.0,
                portraitY - (portraitSize == 19 ? 15.0 : 5.0),
                0.0
        );
        invokeDrawPosablePortrait(
                species,
                gui,
                portraitSize,
                reversed,
                state,
                partialTicks
        );
        // method_22909 closes the method_22903 opened above before method_44380 closes
        // method_44379, in reverse order of opening.
        matrices.method_22909();

        gui.method_44380();
    }

    /**
     * Calls the resolved drawPosablePortrait with 17 arguments, in the order its parameter types
     * were matched: identifier, matrices, scale, form base scale, reversed, state, partial ticks,
     * five zero floats, false and four 1f values. Any exception is swallowed, which leaves the
     * frame drawn with no model.
     */
    private static void invokeDrawPosablePortrait(
            Species species,
            class_332 gui,
            int portraitSize,
            boolean reversed,
            PosableState state,
            float partialTicks
    ) {
        Method method = getDrawPosablePortraitMethod();
        if (method == null) {
            return;
        }

        try {
            // Scale is proportional to the portrait size, with 18 at 28 pixels, e.g. a 19-pixel
            // portrait gives 18 * 19 / 28, about 12.2.
            float portraitScale = 18f * (portraitSize / 28f);
            method.invoke(
                    null,
                    species.getResourceIdentifier(),
                    gui.method_51448(),
                    portraitScale,
                    species.getForm(state.getCurrentAspects()).getBaseScale(),
                    reversed,
                    state,
                    partialTicks,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    false,
                    1f,
                    1f,
                    1f,
                    1f
            );
        } catch (Throwable ignored) {
        }
    }

    // Looks up Cobblemon's drawPosablePortrait reflectively, once.
    private static Method getDrawPosablePortraitMethod() {
        // The resolved flag is set before searching, so the search runs at most once, even when
        // the class is missing or no overload matches. Later calls return the cached result, which
        // may be null.
        if (drawPosablePortraitResolved) {
            return drawPosablePortraitMethod;
        }

        drawPosablePortraitResolved = true;
        try {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.api.gui.GuiUtilsKt");
            for (Method method : guiUtilsClass.getMethods()) {
                if (!method.getName().equals("drawPosablePortrait")) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Overloads are told apart by having exactly 17 parameters and by the types at
                // positions 0, 4 and 5. These must match the argument order used in
                // invokeDrawPosablePortrait.
                if (parameterTypes.length != 17) {
                    continue;
                }
                if (parameterTypes[0] != class_2960.class
                        || parameterTypes[4] != boolean.class
                        || parameterTypes[5] != PosableState.class) {
                    continue;
                }
                drawPosablePortraitMethod = method;
                break;
            }
        } catch (Throwable ignored) {
        }
        return drawPosablePortraitMethod;
    }

    /**
     * Draws the mega icon at the portrait's top corner, one pixel outside it: top-left on the
     * player side, top-right otherwise. method_51422 is set to the opacity for the icon and reset
     * to 1f afterwards, so later draws are drawn with 1f again.
     */
    static void renderMegaPortraitBadge(
            class_332 gui,
            int portraitX,
            int portraitY,
            int portraitSize,
            boolean playerSide,
            float opacity
    ) {
        // 19 is the compact portrait size used by renderTile and gives a 7-pixel badge; any other
        // size uses 9.
        int badgeSize = portraitSize == 19 ? 7 : MEGA_DISPLAY_SIZE;
        // For a right-side 28-pixel portrait at x 407, the badge sits at 407 + 28 - 9 + 1 = 427.
        int badgeX = playerSide
                ? portraitX - 1
                : portraitX + portraitSize - badgeSize + 1;
        int badgeY = portraitY - 1;

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0f, 0f, MEGA_BADGE_Z_LAYER);
        gui.method_51422(1f, 1f, 1f, opacity);
        gui.method_25293(
                MEGA_ICON,
                badgeX,
                badgeY,
                badgeSize,
                badgeSize,
                0,
                0,
                MEGA_ICON_SIZE,
                MEGA_ICON_SIZE,
                MEGA_ICON_SIZE,
                MEGA_ICON_SIZE
        );
        gui.method_51422(1f, 1f, 1f, 1f);
        gui.method_51448().method_22909();
    }

    /**
     * Lays out the name on the left, the level right-aligned at the row's end, the gender symbol
     * between them and an owned mark under the name. The name is trimmed to leave the level width
     * plus 14 pixels, so the symbol has room. The symbol goes 4 pixels after the name, but never
     * closer than 8 pixels to the level.
     */
    private static void renderNameRow(
            class_332 gui,
            class_327 font,
            String displayName,
            int level,
            Gender gender,
            boolean owned,
            int x,
            int y,
            int width,
            float opacity,
            TileThemeColors colors,
            float textScale
    ) {
        // Floors the width at 20 before it is split between name and level.
        int safeWidth = Math.max(20, width);
        int textColor = BattleOpacityHelper.applyOpacity(colors.textMain(), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        String levelText = "Lv." + level;
        int levelWidth = getScaledTextWidth(font, levelText, textScale);
        int levelX = x + safeWidth - levelWidth;
        String nameText = trimToWidth(font, displayName, safeWidth - levelWidth - 14, textScale);

        drawShadowedTextScaled(gui, font, nameText, x, y, textColor, shadowColor, textScale);
        drawShadowedTextScaled(gui, font, levelText, levelX, y, textColor, shadowColor, textScale);

        if (gender != null && gender != Gender.GENDERLESS) {
            String symbol = gender == Gender.MALE ? "\u2642" : "\u2640";
            int genderColor = BattleOpacityHelper.applyOpacity(gender == Gender.MALE ? 0xFF63C9FF : 0xFFFF7C92, opacity);
            // E.g. with levelX 130 and a name ending at 100, the symbol goes to min(122, 104) =
            // 104. A genderless or null gender draws nothing.
            drawShadowedTextScaled(gui, font, symbol, Math.min(levelX - 8, x + getScaledTextWidth(font, nameText, textScale) + 4), y, genderColor, shadowColor, textScale);
        }

        if (owned) {
            // The owned mark is six pixels wide and one tall, drawn at y + 8.
            gui.method_25294(x, y + 8, x + 6, y + 9, BattleOpacityHelper.applyOpacity(OWNED_MARK, opacity));
        }
    }

    /**
     * HP is either flat (a value and a max) or already a 0..1 fraction, depending on isHpFlat;
     * both become a clamped ratio. The fill is at least 1 pixel even at 0 HP. It grows from the
     * left on the player side and from the right for opponents, and its color depends on the
     * ratio.
     */
    private static void renderHealthBar(
            class_332 gui,
            class_327 font,
            ClientBattlePokemon battlePokemon,
            int x,
            int y,
            int width,
            boolean playerSide,
            float opacity,
            TileThemeColors colors,
            float textScale
    ) {
        int barWidth = Math.max(34, width);
        int hpBarY = y;
        // Max HP is floored at 1 to avoid dividing by zero. E.g. flat 45/120 gives 0.375, which
        // fills round(93 * 0.375) = 35 pixels of a 95-pixel bar.
        float ratio = battlePokemon.isHpFlat()
                ? Math.max(0f, Math.min(1f, battlePokemon.getHpValue() / Math.max(1f, battlePokemon.getMaxHp())))
                : Math.max(0f, Math.min(1f, battlePokemon.getHpValue()));

        int fillWidth = Math.max(1, Math.round((barWidth - 2) * ratio));

        gui.method_25294(x, hpBarY, x + barWidth, hpBarY + 6, BattleOpacityHelper.applyOpacity(colors.hpTrack(), opacity));
        gui.method_25294(x, hpBarY, x + barWidth, hpBarY + 1, BattleOpacityHelper.applyOpacity(colors.hpTrackEdge(), opacity));

        if (playerSide) {
            gui.method_25294(x + 1, hpBarY + 1, x + 1 + fillWidth, hpBarY + 5, BattleOpacityHelper.applyOpacity(getHpColor(ratio), opacity));
        } else {
            gui.method_25294(x + barWidth - 1 - fillWidth, hpBarY + 1, x + barWidth - 1, hpBarY + 5, BattleOpacityHelper.applyOpacity(getHpColor(ratio), opacity));
        }

        // Flat HP shows truncated integers such as 45/120. Fractional HP shows a percentage
        // rounded up, so 0.333 reads 34% and any non-zero HP reads at least 1%.
        String hpText = battlePokemon.isHpFlat()
                ? (int) battlePokemon.getHpValue() + "/" + (int) battlePokemon.getMaxHp()
                : (int) Math.ceil(ratio * 100) + "%";

        int textWidth = getScaledTextWidth(font, hpText, textScale);
        // The text is centred on the bar and drawn one pixel above its top.
        int textX = x + (barWidth - textWidth) / 2;
        drawShadowedTextScaled(
                gui,
                font,
                hpText,
                textX,
                hpBarY - 1,
                BattleOpacityHelper.applyOpacity(colors.textMain(), opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );
    }

    /**
     * Package-level wrapper around renderTypeIcons, with the same arguments and return value.
     */
    static int renderNativeTileTypeIcons(
            class_332 gui,
            List<ElementalType> types,
            int x,
            int y,
            float opacity,
            String teraTypeName
    ) {
        return renderTypeIcons(gui, types, x, y, opacity, teraTypeName);
    }

    /**
     * Draws either a single tera icon, when a tera name is known and mega_showdown is loaded, or
     * one 10-pixel icon per non-null type at an 11-pixel stride. It returns the width from
     * getTypeIconRowWidth, which must stay in step with this drawing. The tera icon is drawn one
     * pixel higher and replaces the type icons entirely.
     */
    private static int renderTypeIcons(
            class_332 gui,
            List<ElementalType> types,
            int x,
            int y,
            float opacity,
            String teraTypeName
    ) {
        int totalWidth = getTypeIconRowWidth(types, teraTypeName);
        if (totalWidth <= 0) {
            return 0;
        }
        int iconSize = 10;
        int spacing = 1;
        int offsetX = 0;
        boolean renderTeraIcon = teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED;

        gui.method_51422(1f, 1f, 1f, opacity);
        if (renderTeraIcon) {
            class_2960 teraIcon = class_2960.method_60654(
                    MEGA_SHOWDOWN_TERA_PATH + teraTypeName.toLowerCase(Locale.ROOT) + ".png"
            );
            gui.method_25293(
                    teraIcon,
                    x,
                    y - 1,
                    TERA_DISPLAY_SIZE,
                    TERA_DISPLAY_SIZE,
                    0,
                    0,
                    TERA_ICON_SIZE,
                    TERA_ICON_SIZE,
                    TERA_ICON_SIZE,
                    TERA_ICON_SIZE
            );

            // method_51422 is reset to 1f on both return paths.
            gui.method_51422(1f, 1f, 1f, 1f);
            return totalWidth;
        }

        for (ElementalType type : types) {
            if (type == null) {
                continue;
            }
            // Each icon samples a 36-pixel cell at u = multiplier * 36 from the 648x36 sheet and
            // draws it at 10x10, e.g. multiplier 3 reads from u 108.
            gui.method_25293(
                    TYPE_SPRITE_SHEET,
                    x + offsetX,
                    y,
                    iconSize,
                    iconSize,
                    type.getTextureXMultiplier() * TYPE_ICON_SIZE,
                    0,
                    TYPE_ICON_SIZE,
                    TYPE_ICON_SIZE,
                    TYPE_SHEET_WIDTH,
                    TYPE_ICON_SIZE
            );
            offsetX += iconSize + spacing;
        }

        gui.method_51422(1f, 1f, 1f, 1f);
        return totalWidth;
    }

    /**
     * Tries each source in order and returns true at the first that reports mega: battle messages
     * by species, then by display name; the renderable Pokémon form; mega_showdown's stored
     * memory; the state's current aspects; the battle Pokémon's form; its properties' form; a
     * Pokémon created from those properties (persistent tag, form, aspects); and finally a
     * matching live entity. Reflective steps yield null on failure, so a missing method just moves
     * on to the next source. The result is stored in the snapshot, which limits how often the
     * chain runs.
     */
    static boolean isMegaEvolvedForTile(
            ClientBattlePokemon battlePokemon,
            String side,
            String speciesName,
            String displayName
    ) {
        if (BattleMessageSubscriber.isMegaEvolved(side, speciesName)
                || BattleMessageSubscriber.isMegaEvolved(side, displayName)) {
            return true;
        }
        if (isMegaEvolvedFromRenderablePokemon(battlePokemon)) {
            return true;
        }
        if (isMegaEvolvedFromMegaShowdownMemory(battlePokemon)) {
            return true;
        }
        if (isMegaEvolvedFromBattleStateAspects(battlePokemon)) {
            return true;
        }

        if (containsMegaFormName(invokeNoArg(battlePokemon, "getForm"))) {
            return true;
        }

        // The properties object is fetched once and reused for the form check and for create().
        Object properties = invokeNoArg(battlePokemon, "getProperties");
        if (containsMegaFormName(invokeNoArg(properties, "getForm"))) {
            return true;
        }

        // create() runs on every evaluation that reaches this point. Its result is checked for the
        // persistent tag, then its form, then its aspects text.
        Object createdPokemon = invokeNoArg(properties, "create");
        if (hasMegaPersistentTag(createdPokemon)) {
            return true;
        }
        if (containsMegaFormName(invokeNoArg(createdPokemon, "getForm"))) {
            return true;
        }

        // Aspects are compared through their toString text, so any aspect containing "mega", in
        // any case, matches.
        Object aspects = invokeNoArg(createdPokemon, "getAspects");
        if (aspects != null && aspects.toString().toLowerCase(Locale.ROOT).contains("mega")) {
            return true;
        }

        return isMegaEvolvedFromLivePokemonEntity(battlePokemon);
    }

    /**
     * Accepts a String form name directly, otherwise reads getName reflectively. Either way the
     * match is a case-insensitive substring test for "mega".
     */
    private static boolean containsMegaFormName(Object formObject) {
        if (formObject == null) {
            return false;
        }
        if (formObject instanceof String formName
                && formName.toLowerCase(Locale.ROOT).contains("mega")) {
            return true;
        }

        Object name = invokeNoArg(formObject, "getName");
        return name != null && name.toString().toLowerCase(Locale.ROOT).contains("mega");
    }

    /**
     * Scans the current aspect strings first, then resolves the species form from those aspects
     * and checks its name. Each part catches its own errors, so a failure in the first still
     * allows the second.
     */
    private static boolean isMegaEvolvedFromBattleStateAspects(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null || battlePokemon.getState() == null) {
            return false;
        }

        try {
            Set<String> aspects = battlePokemon.getState().getCurrentAspects();
            if (aspects != null) {
                for (String aspect : aspects) {
                    if (aspect != null && aspect.toLowerCase(Locale.ROOT).contains("mega")) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Species species = battlePokemon.getSpecies();
            if (species == null) {
                return false;
            }

            Object form = species.getForm(battlePokemon.getState().getCurrentAspects());
            return containsMegaFormName(form);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks the name of the form of the properties' renderable Pokémon, then the text of that
     * form's formOnlyShowdownId.
     */
    private static boolean isMegaEvolvedFromRenderablePokemon(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return false;
        }

        Object properties = invokeNoArg(battlePokemon, "getProperties");
        Object renderablePokemon = invokeNoArg(properties, "asRenderablePokemon");
        if (renderablePokemon == null) {
            return false;
        }

        Object form = invokeNoArg(renderablePokemon, "getForm");
        if (containsMegaFormName(form)) {
            return true;
        }

        Object showdownFormId = invokeNoArg(form, "formOnlyShowdownId");
        return showdownFormId != null && showdownFormId.toString().toLowerCase(Locale.ROOT).contains("mega");
    }

    /**
     * Reads mega_showdown's static memory map, keyed by battle Pokémon UUID, takes the entry's
     * renderablePokemon field and checks its form the same way as the renderable check. Returns
     * false when the mod is absent, the fields could not be resolved, the UUID is null or no entry
     * exists.
     */
    private static boolean isMegaEvolvedFromMegaShowdownMemory(ClientBattlePokemon battlePokemon) {
        if (!MEGA_SHOWDOWN_LOADED || battlePokemon == null) {
            return false;
        }

        try {
            ensureMegaShowdownMemoryReflection();
            if (
                    megaShowdownBattleHudMemoryField == null
                            || megaShowdownRenderablePokemonField == null
                            || battlePokemon.getUuid() == null
            ) {
                return false;
            }

            // The memory field is static, so it is read with a null instance; anything other than
            // a Map counts as no data.
            Object memoryMapObject = megaShowdownBattleHudMemoryField.get(null);
            if (!(memoryMapObject instanceof Map<?, ?> memoryMap)) {
                return false;
            }

            Object memory = memoryMap.get(battlePokemon.getUuid());
            if (memory == null) {
                return false;
            }

            Object renderablePokemon = megaShowdownRenderablePokemonField.get(memory);
            if (renderablePokemon == null) {
                return false;
            }

            Object form = invokeNoArg(renderablePokemon, "getForm");
            if (containsMegaFormName(form)) {
                return true;
            }

            Object showdownFormId = invokeNoArg(form, "formOnlyShowdownId");
            return showdownFormId != null && showdownFormId.toString().toLowerCase(Locale.ROOT).contains("mega");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves both private fields once and makes them accessible. If either class or field is
     * missing, both handles are nulled, so callers see all or nothing.
     */
    private static void ensureMegaShowdownMemoryReflection() {
        if (megaShowdownMemoryReflectionChecked) {
            return;
        }
        megaShowdownMemoryReflectionChecked = true;

        try {
            Class<?> battleHudClass = Class.forName("com.github.yajatkaul.mega_showdown.client.battle.hud.BattleHUD");
            megaShowdownBattleHudMemoryField = battleHudClass.getDeclaredField("memory");
            megaShowdownBattleHudMemoryField.setAccessible(true);

            Class<?> battlePokemonMemoryClass = Class.forName("com.github.yajatkaul.mega_showdown.client.battle.storage.BattlePokemonMemory");
            megaShowdownRenderablePokemonField = battlePokemonMemoryClass.getDeclaredField("renderablePokemon");
            megaShowdownRenderablePokemonField.setAccessible(true);
        } catch (Throwable ignored) {
            megaShowdownBattleHudMemoryField = null;
            megaShowdownRenderablePokemonField = null;
        }
    }

    /**
     * Last resort: finds the world entity for this battle Pokémon and checks its data for the
     * persistent tag, the form name or the aspects text.
     */
    private static boolean isMegaEvolvedFromLivePokemonEntity(ClientBattlePokemon battlePokemon) {
        Object pokemonData = resolveBattlePokemonDataFromEntity(battlePokemon);
        if (pokemonData == null) {
            return false;
        }

        if (hasMegaPersistentTag(pokemonData)) {
            return true;
        }
        if (containsMegaFormName(invokeNoArg(pokemonData, "getForm"))) {
            return true;
        }

        Object aspects = invokeNoArg(pokemonData, "getAspects");
        return aspects != null && aspects.toString().toLowerCase(Locale.ROOT).contains("mega");
    }

    /**
     * Scans every entity from mc.field_1687.method_18112() whose class name contains
     * "PokemonEntity" and returns the first getPokemon result whose getUuid equals the battle
     * UUID. The scan is linear in the entity count. Returns null when the world field is null or
     * nothing matches.
     */
    private static Object resolveBattlePokemonDataFromEntity(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null || battlePokemon.getUuid() == null) {
            return null;
        }

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return null;
        }

        UUID targetUuid = battlePokemon.getUuid();
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity == null || !entity.getClass().getName().contains("PokemonEntity")) {
                continue;
            }

            Object pokemonData = invokeNoArg(entity, "getPokemon");
            Object pokemonUuid = invokeNoArg(pokemonData, "getUuid");
            if (targetUuid.equals(pokemonUuid)) {
                return pokemonData;
            }
        }

        return null;
    }

    /**
     * Reads getPersistentData and calls method_10577 with "is_mega". Only a Boolean true counts,
     * so any other return value or a failed call reads as not mega.
     */
    private static boolean hasMegaPersistentTag(Object pokemonObject) {
        Object persistentData = invokeNoArg(pokemonObject, "getPersistentData");
        if (persistentData == null) {
            return false;
        }

        Object persistentMegaTag = invokeSingleArg(persistentData, "method_10577", String.class, "is_mega");
        return persistentMegaTag instanceof Boolean megaTag && megaTag;
    }

    /**
     * Package-level wrapper that exposes getTypeIconRowWidth.
     */
    static int getNativeTileTypeIconRowWidth(List<ElementalType> types, String teraTypeName) {
        return getTypeIconRowWidth(types, teraTypeName);
    }

    /**
     * Width the icon row will take: 12 for a tera icon, otherwise count * 10 + (count - 1) for the
     * non-null types, e.g. 21 for two types, 10 for one and 0 for none or only nulls.
     */
    private static int getTypeIconRowWidth(List<ElementalType> types, String teraTypeName) {
        if (teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED) {
            return TERA_DISPLAY_SIZE;
        }
        if (types == null || types.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (ElementalType type : types) {
            if (type != null) {
                count++;
            }
        }
        if (count <= 0) {
            return 0;
        }

        int iconSize = 10;
        int spacing = 1;
        return (count * iconSize) + ((count - 1) * spacing);
    }

    private static int countVisibleTypes(List<ElementalType> types, String teraTypeName) {
        if (teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED) {
            return 1;
        }
        if (types == null || types.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (ElementalType type : types) {
            if (type != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Native pill: padding 5, text inset 3, height 8. The compact variant below uses padding 4,
     * inset 2 and a 7-pixel pill. Both resolve the theme colors themselves.
     */
    static int renderNativeStatusPill(class_332 gui, class_327 font, String status, int x, int y, float opacity, float textScale) {
        return renderStatusPill(gui, font, status, x, y, opacity, resolveTileThemeColors(), textScale, 5, 3);
    }

    static int renderNativeStatusPillCompact(class_332 gui, class_327 font, String status, int x, int y, float opacity, float textScale) {
        return renderStatusPill(gui, font, status, x, y, opacity, resolveTileThemeColors(), textScale, 4, 2, 7);
    }

    /**
     * True when the battle type puts three or more Pokémon on a side; any missing piece of the
     * format reads as false.
     */
    private static boolean isTripleOrMoreBattle(ClientBattle battle) {
        return battle != null
                && battle.getBattleFormat() != null
                && battle.getBattleFormat().getBattleType() != null
                && battle.getBattleFormat().getBattleType().getPokemonPerSide() >= 3;
    }

    private static boolean isBottomVisibleCompactSlot(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon activePokemon,
            boolean left,
            int rank,
            boolean isCompact
    ) {
        if (mc == null || battle == null || activePokemon == null || !isCompact || !isTripleOrMoreBattle(battle)) {
            return false;
        }

        ClientBattleSide side = left
                ? BattleSideHelper.getPlayerSide(battle)
                : BattleSideHelper.getOpponentSide(battle);
        List<ActiveClientBattlePokemon> activeMons = getOrderedActiveMons(side);
        if (activeMons.isEmpty()) {
            return false;
        }

        TilePlacement currentPlacement = calculateTilePlacement(mc, battle, activePokemon, left, rank, isCompact);
        if (currentPlacement == null) {
            return false;
        }

        int maxY = Integer.MIN_VALUE;
        int totalMons = activeMons.size();
        for (int index = 0; index < totalMons; index++) {
            ActiveClientBattlePokemon other = activeMons.get(index);
            if (other == null || other.getBattlePokemon() == null) {
                continue;
            }

            int visibleRank = left ? index : totalMons - index - 1;
            TilePlacement otherPlacement = calculateTilePlacement(mc, battle, other, left, visibleRank, isCompact);
            if (otherPlacement == null) {
                continue;
            }
            maxY = Math.max(maxY, otherPlacement.y());
        }

        return currentPlacement.y() >= maxY;
    }

    private static List<ActiveClientBattlePokemon> getOrderedActiveMons(ClientBattleSide side) {
        List<ActiveClientBattlePokemon> activeMons = new ArrayList<>();
        if (side == null) {
            return activeMons;
        }

        for (ActiveClientBattlePokemon activePokemon : side.getActiveClientBattlePokemon()) {
            if (activePokemon != null && activePokemon.getBattlePokemon() != null) {
                activeMons.add(activePokemon);
            }
        }
        if (!activeMons.isEmpty()) {
            return activeMons;
        }

        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon != null && activePokemon.getBattlePokemon() != null) {
                    activeMons.add(activePokemon);
                }
            }
        }
        return activeMons;
    }

    /**
     * Sets the pill height to 8.
     */
    private static int renderStatusPill(
            class_332 gui,
            class_327 font,
            String status,
            int x,
            int y,
            float opacity,
            TileThemeColors colors,
            float textScale,
            int widthPadding,
            int textInset
    ) {
        return renderStatusPill(gui, font, status, x, y, opacity, colors, textScale, widthPadding, textInset, 8);
    }

    /**
     * Draws the pill as a border in a darkened status color, a top-to-bottom gradient, a highlight
     * line at the top and a shadow line at the bottom, then the uppercased code. It returns the
     * width used; a null or blank status draws nothing and returns 0.
     */
    private static int renderStatusPill(
            class_332 gui,
            class_327 font,
            String status,
            int x,
            int y,
            float opacity,
            TileThemeColors colors,
            float textScale,
            int widthPadding,
            int textInset,
            int pillHeight
    ) {
        if (status == null || status.isBlank()) {
            return 0;
        }

        String display = status.toUpperCase(Locale.ROOT);
        // The color is chosen by lowercase status code. psn and tox share a color, and any unknown
        // code gets the neutral default.
        int base = switch (status.toLowerCase(Locale.ROOT)) {
            case "psn", "tox" -> 0xFFA040A0;
            case "brn" -> 0xFFE07030;
            case "par" -> 0xFFD0B020;
            case "slp" -> 0xFF9090A0;
            case "frz" -> 0xFF70C8D0;
            default -> 0xFF808080;
        };
        // Width is the text width of the uppercased code plus widthPadding; getStatusPillWidth
        // uppercases again, which leaves the text unchanged.
        int width = getStatusPillWidth(font, display, textScale, widthPadding);
        int borderColor = mixColors(base, 0xFF08080C, 0.42f);
        int fillTop = mixColors(base, 0xFFFFFFFF, 0.16f);
        int fillBottom = mixColors(base, 0xFF08080C, 0.20f);
        int highlight = withAlpha(mixColors(base, 0xFFFFFFFF, 0.38f), 172);
        int shadow = withAlpha(mixColors(base, 0xFF08080C, 0.46f), 152);
        // For an 8-pixel pill at y, the gradient covers y + 1 to y + 7, and the shadow line covers
        // its last row, y + 6 to y + 7.
        int gradientBottom = y + pillHeight - 1;
        int shadowStart = gradientBottom - 1;

        gui.method_25294(x, y, x + width, y + pillHeight, BattleOpacityHelper.applyOpacity(borderColor, opacity));
        gui.method_25296(x + 1, y + 1, x + width - 1, gradientBottom,
                BattleOpacityHelper.applyOpacity(fillTop, opacity),
                BattleOpacityHelper.applyOpacity(fillBottom, opacity));
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, BattleOpacityHelper.applyOpacity(highlight, opacity));
        gui.method_25294(x + 1, shadowStart, x + width - 1, gradientBottom,
                BattleOpacityHelper.applyOpacity(shadow, opacity));
        // The text starts textInset pixels in and one pixel below the pill top.
        drawShadowedTextScaled(gui, font, display, x + textInset, y + 1,
                BattleOpacityHelper.applyOpacity(STATUS_TEXT, opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale);
        return width;
    }

    /**
     * Width helpers for the native pills, using the same paddings (5 and 4) as
     * renderNativeStatusPill and its compact form.
     */
    static int getNativeStatusPillWidth(class_327 font, String status, float textScale) {
        return getStatusPillWidth(font, status, textScale, 5);
    }

    static int getNativeStatusPillWidthCompact(class_327 font, String status, float textScale) {
        return getStatusPillWidth(font, status, textScale, 4);
    }

    /**
     * The package-level wrappers here expose the private speed, width and badge helpers; the badge
     * wrapper resolves the theme colors itself.
     */
    static SpeedInfo resolveSpeedInfoForTile(
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side
    ) {
        return resolveSpeedInfo(activeBattlePokemon, battlePokemon, side);
    }

    static int getScaledTextWidthForTile(class_327 font, String text, float scale) {
        return getScaledTextWidth(font, text, scale);
    }

    static void renderSpeedBadgeForTile(
            class_332 gui,
            class_327 font,
            SpeedInfo info,
            int x,
            int y,
            int width,
            boolean playerSide,
            float opacity,
            float textScale
    ) {
        renderSpeedBadge(gui, font, info, x, y, width, playerSide, opacity, resolveTileThemeColors(), textScale);
    }

    /**
     * Default tile pill: padding 8 and text inset 3, matching the width measured in
     * getTileRenderSnapshot.
     */
    private static int renderStatusPill(
            class_332 gui,
            class_327 font,
            String status,
            int x,
            int y,
            float opacity,
            TileThemeColors colors,
            float textScale
    ) {
        return renderStatusPill(gui, font, status, x, y, opacity, colors, textScale, 8, 3);
    }

    /**
     * Returns 0 for a null or blank status, in step with renderStatusPill drawing nothing in that
     * case.
     */
    private static int getStatusPillWidth(class_327 font, String status, float textScale, int widthPadding) {
        if (status == null || status.isBlank()) {
            return 0;
        }

        return getScaledTextWidth(font, status.toUpperCase(Locale.ROOT), textScale) + widthPadding;
    }

    private static int getStatusPillWidth(class_327 font, String status, float textScale) {
        return getStatusPillWidth(font, status, textScale, 8);
    }

    /**
     * Tints the portrait with the color of the first active screen in display order, e.g. with
     * Reflect and Light Screen both active, the Light Screen color is used. The tint is a gradient
     * one pixel inside the frame plus a light line along the top, drawn with 100 passed to
     * method_46416 between method_22903 and method_22909.
     */
    private static void renderPortraitScreenOverlay(
            class_332 gui,
            Map<String, Integer> screens,
            int x,
            int y,
            int size,
            float opacity
    ) {
        if (screens == null || screens.isEmpty()) {
            return;
        }

        List<ScreenDisplay> displays = getActiveScreenDisplays(screens);
        if (displays.isEmpty()) {
            return;
        }

        ScreenDisplay overlay = displays.get(0);
        int overlayTop = withAlpha(mixColors(overlay.color(), 0xFFFFFFFF, 0.18f), SCREEN_OVERLAY_ALPHA);
        int overlayBottom = withAlpha(mixColors(overlay.color(), 0xFF040507, 0.12f), SCREEN_OVERLAY_ALPHA);

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0f, 0f, 100f);
        gui.method_25296(
                x + 1,
                y + 1,
                x + size - 1,
                y + size - 1,
                BattleOpacityHelper.applyOpacity(overlayTop, opacity),
                BattleOpacityHelper.applyOpacity(overlayBottom, opacity)
        );
        gui.method_25294(
                x + 2,
                y + 1,
                x + size - 2,
                y + 2,
                BattleOpacityHelper.applyOpacity(withAlpha(mixColors(overlay.color(), 0xFFFFFFFF, 0.42f), 92), opacity)
        );
        gui.method_51448().method_22909();
    }

    /**
     * Lays out screen labels in one row. The text scale starts at 0.43 compact or 0.52 normal and
     * drops in 0.02 steps while the row is wider than the available width, stopping at the minimum
     * even if the row still does not fit. Player tiles run left to right from x; opponent tiles
     * run right to left from x + width, so their first label ends up rightmost.
     */
    private static void renderScreenStrip(class_332 gui, class_327 font, Map<String, Integer> screens, int x, int y, int width,
            float opacity, TileThemeColors colors, boolean isCompact, boolean leftAligned) {
        List<ScreenDisplay> displays = getActiveScreenDisplays(screens);
        if (displays.isEmpty()) return;
        float scale = isCompact ? 0.43f : 0.52f;
        float minScale = isCompact ? 0.35f : 0.40f;
        int availableWidth = Math.max(20, width);
        while (scale > minScale && getScreenStripWidth(font, displays, scale) > availableWidth) scale -= 0.02f;
        int currentX = x;
        // The gap is 3 at scales of 0.5 and above, otherwise 2. getScreenStripWidth uses the same
        // rule, so the two must change together.
        int gap = Math.max(2, Math.round(scale >= 0.5f ? 3f : 2f));
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        if (leftAligned) {
            for (int i = 0; i < displays.size(); i++) {
                ScreenDisplay display = displays.get(i);
                drawShadowedTextScaled(gui, font, display.label(), currentX, y, BattleOpacityHelper.applyOpacity(display.color(), opacity), shadowColor, scale);
                currentX += getScaledTextWidth(font, display.label(), scale);
                if (i < displays.size() - 1) currentX += gap;
            }
        } else {
            currentX = x + width;
            for (int i = 0; i < displays.size(); i++) {
                ScreenDisplay display = displays.get(i);
                int labelWidth = getScaledTextWidth(font, display.label(), scale);
                currentX -= labelWidth;
                drawShadowedTextScaled(gui, font, display.label(), currentX, y, BattleOpacityHelper.applyOpacity(display.color(), opacity), shadowColor, scale);
                if (i < displays.size() - 1) currentX -= gap;
            }
        }
    }

    /**
     * Total row width at a given scale: the label widths plus one gap between each pair, e.g.
     * labels 10 and 12 wide at scale 0.43 give 10 + 2 + 12 = 24.
     */
    private static int getScreenStripWidth(class_327 font, List<ScreenDisplay> displays, float scale) {
        int width = 0;
        int gap = Math.max(2, Math.round(scale >= 0.5f ? 3f : 2f));
        for (int i = 0; i < displays.size(); i++) {
            width += getScaledTextWidth(font, displays.get(i).label(), scale);
            if (i < displays.size() - 1) width += gap;
        }
        return width;
    }

    /**
     * Known screens come first, in SCREEN_DISPLAY_ORDER, followed by other keys in map iteration
     * order. A zero or null turn count hides an entry. A positive count is appended to the label,
     * e.g. Reflect with 3 becomes Ref3, while a negative count shows the label alone.
     */
    private static List<ScreenDisplay> getActiveScreenDisplays(Map<String, Integer> screens) {
        List<ScreenDisplay> displays = new ArrayList<>();
        if (screens == null || screens.isEmpty()) return displays;
        for (String screenName : SCREEN_DISPLAY_ORDER) {
            Integer turns = screens.get(screenName);
            if (turns != null && turns != 0) displays.add(new ScreenDisplay(getScreenAbbreviation(screenName) + (turns > 0 ? turns : ""), getScreenColor(screenName)));
        }
        for (var entry : screens.entrySet()) {
            String screenName = entry.getKey();
            Integer turns = entry.getValue();
            if (turns != null && turns != 0 && !isKnownScreen(screenName)) displays.add(new ScreenDisplay(getScreenAbbreviation(screenName) + (turns > 0 ? turns : ""), getScreenColor(screenName)));
        }
        return displays;
    }

    private static boolean isKnownScreen(String screenName) {
        for (String knownScreen : SCREEN_DISPLAY_ORDER) if (knownScreen.equals(screenName)) return true;
        return false;
    }

    /**
     * Unknown names fall through as their full text; getScreenColor likewise falls back to its
     * default color for them.
     */
    private static String getScreenAbbreviation(String screenName) {
        return switch (screenName) {
            case "Light Screen" -> "LS";
            case "Reflect" -> "Ref";
            case "Aurora Veil" -> "AV";
            case "Safeguard" -> "SG";
            case "Mist" -> "Mst";
            case "Lucky Chant" -> "LC";
            default -> screenName;
        };
    }

    private static int getScreenColor(String screenName) {
        return switch (screenName) {
            case "Light Screen" -> 0xFFFFFF55;
            case "Reflect" -> 0xFFFF55AA;
            case "Aurora Veil" -> 0xFF55FFFF;
            case "Safeguard" -> 0xFF55FF55;
            case "Mist" -> 0xFFAADDFF;
            case "Lucky Chant" -> 0xFFFFD700;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Draws the SPE label near the badge's start (9 pixels in on the player side, 1 pixel left of
     * x on the opponent side). The value is right-aligned to the badge width minus an inset of 2
     * or 14, but never starts closer than 4 or 5 pixels after the label.
     */
    private static void renderSpeedBadge(
            class_332 gui,
            class_327 font,
            SpeedInfo info,
            int x,
            int y,
            int width,
            boolean playerSide,
            float opacity,
            TileThemeColors colors,
            float textScale
    ) {
        int labelX = x + (playerSide ? 9 : -1);
        int labelWidth = getScaledTextWidth(font, "SPE", textScale);
        int minGap = playerSide ? 4 : 5;
        drawShadowedTextScaled(
                gui,
                font,
                "SPE",
                labelX,
                y,
                BattleOpacityHelper.applyOpacity(0xFFD7CC4F, opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );

        int valueRightInset = playerSide ? 2 : 14;
        // E.g. player x 100, width 45, a label 13 wide and a value 20 wide: the label sits at 109
        // and the value at max(126, 123) = 126.
        int valueX = Math.max(
                labelX + labelWidth + minGap,
                x + width - valueRightInset - getScaledTextWidth(font, info.text(), textScale)
        );
        drawShadowedTextScaled(
                gui,
                font,
                info.text(),
                valueX,
                y,
                BattleOpacityHelper.applyOpacity(info.color(), opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );
    }

    /**
     * Trims the actor name to 64 scaled pixels, then draws a background box behind the dim text,
     * padded 2 pixels sideways and spanning y - 1 to y + 8. With left alignment the text starts at
     * the anchor; otherwise it ends there.
     */
    private static void renderActorLabel(
            class_332 gui,
            class_327 font,
            String actorName,
            int anchorX,
            int y,
            boolean alignLeft,
            float opacity,
            TileThemeColors colors,
            float textScale
    ) {
        if (actorName == null || actorName.isBlank()) {
            return;
        }

        String label = trimToWidth(font, actorName, 64, textScale);
        int textWidth = getScaledTextWidth(font, label, textScale);
        int x = alignLeft ? anchorX : anchorX - textWidth;
        gui.method_25294(x - 2, y - 1, x + textWidth + 2, y + 8, BattleOpacityHelper.applyOpacity(colors.actorLabelBg(), opacity));
        drawShadowedTextScaled(gui, font, label, x, y, BattleOpacityHelper.applyOpacity(colors.textDim(), opacity), BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity), textScale);
    }

    /**
     * Produces the speed text and color, or null when the feature is off or no base speed is
     * found. Player Pokémon show one exact number, from the party tracker or else from the actor's
     * Pokémon; any other case shows a min-max range from base speed and level. The stat stage is
     * applied before tailwind doubling on every path.
     */
    private static SpeedInfo resolveSpeedInfo(
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side
    ) {
        if (!BattleExtrasConfig.isSpeedRangeEnabled()) {
            return null;
        }

        String lookupName = battlePokemon.getDisplayName().getString();
        // The stage lookup uses the display name first and the species name second.
        int speedStage = resolveSpeedStage(side, lookupName, battlePokemon.getSpecies().getName());
        boolean hasTailwind = BattleMessageSubscriber.getTailwindTurns(side) > 0;

        // The choice-item flag only changes the text color here; it does not alter the number.
        if ("player".equals(side)) {
            boolean choiceBoosted = LocalBattlePartyTracker.isChoiceItemBoostedStat(
                    activeBattlePokemon,
                    battlePokemon,
                    "speed"
            );
            Integer exactSpeed = LocalBattlePartyTracker.getExactPlayerSpeed(
                    activeBattlePokemon,
                    battlePokemon
            );
            // Non-positive values count as unknown and fall through to the next source.
            if (exactSpeed != null && exactSpeed > 0) {
                int displayedSpeed = applySpeedStage(exactSpeed, speedStage);
                if (hasTailwind) {
                    displayedSpeed *= 2;
                }
                return new SpeedInfo(Integer.toString(displayedSpeed), getSpeedTextColor(speedStage, choiceBoosted));
            }

            Pokemon actorPokemon = BattlePokemonSpeedResolver.findBattleActorPokemon(activeBattlePokemon);
            Integer fallbackSpeed = BattlePokemonSpeedResolver.resolveDisplayedSpeed(actorPokemon);
            if (fallbackSpeed != null && fallbackSpeed > 0) {
                int displayedSpeed = applySpeedStage(fallbackSpeed, speedStage);
                if (hasTailwind) {
                    displayedSpeed *= 2;
                }
                return new SpeedInfo(Integer.toString(displayedSpeed), getSpeedTextColor(speedStage, choiceBoosted));
            }
        }

        int baseSpeed = resolveBaseSpeed(battlePokemon);
        if (baseSpeed <= 0) {
            return null;
        }

        // Range example: base 100 at level 50 gives 94-167, 141-250 at stage +1, and 282-500 with
        // tailwind as well.
        int minSpeed = calculateMinSpeed(baseSpeed, battlePokemon.getLevel());
        int maxSpeed = calculateMaxSpeed(baseSpeed, battlePokemon.getLevel());
        minSpeed = applySpeedStage(minSpeed, speedStage);
        maxSpeed = applySpeedStage(maxSpeed, speedStage);

        if (hasTailwind) {
            minSpeed *= 2;
            maxSpeed *= 2;
        }

        return new SpeedInfo(minSpeed + "-" + maxSpeed, getSpeedTextColor(speedStage, false));
    }

    /**
     * Uses the display-name stage map only if it has any entries, otherwise the species-name map,
     * otherwise 0.
     */
    private static int resolveSpeedStage(String side, String displayName, String speciesName) {
        Map<String, Integer> displayStages = BattleMessageSubscriber.getStatStagesForPokemon(side, displayName);
        if (!displayStages.isEmpty()) {
            return BattleMessageSubscriber.getStatStage(side, displayName, "speed");
        }

        Map<String, Integer> speciesStages = BattleMessageSubscriber.getStatStagesForPokemon(side, speciesName);
        if (!speciesStages.isEmpty()) {
            return BattleMessageSubscriber.getStatStage(side, speciesName, "speed");
        }

        return 0;
    }

    /**
     * Looks up a base stat by trying, in order: the wrapped Pokémon's form; the battle Pokémon's
     * own form; the species form named by its properties, via getForm(String) or, if that throws,
     * a case-insensitive name scan of getForms; a Pokémon created from the properties; and finally
     * the species itself. The first positive value wins, and 0 means nothing was found.
     */
    static int resolveBaseStat(ClientBattlePokemon battlePokemon, String statId) {
        if (battlePokemon == null) {
            return 0;
        }

        Object pokemon = getActualPokemon(battlePokemon);
        if (pokemon != null) {
            int stat = extractBaseStatFromObject(invokeNoArg(pokemon, "getForm"), statId);
            if (stat > 0) {
                return stat;
            }
        }

        int direct = extractBaseStatFromObject(invokeNoArg(battlePokemon, "getForm"), statId);
        if (direct > 0) {
            return direct;
        }

        Object properties = invokeNoArg(battlePokemon, "getProperties");
        if (properties != null) {
            Object propertyForm = invokeNoArg(properties, "getForm");
            Species species = battlePokemon.getSpecies();
            String formName = null;
            if (propertyForm instanceof String formString) {
                formName = formString;
            } else if (propertyForm != null) {
                formName = propertyForm.toString();
            }

            // A form value that is not a String is turned into text with toString before the
            // lookup.
            if (formName != null && species != null && !formName.isBlank()) {
                try {
                    Method getForm = species.getClass().getMethod("getForm", String.class);
                    Object resolvedForm = getForm.invoke(species, formName);
                    int stat = extractBaseStatFromObject(resolvedForm, statId);
                    if (stat > 0) {
                        return stat;
                    }
                } catch (Throwable ignored) {
                    // The scan over getForms runs only when the getForm(String) call threw, not
                    // when it returned a form without the stat.
                    try {
                        Method getForms = species.getClass().getMethod("getForms");
                        Object forms = getForms.invoke(species);
                        if (forms instanceof Iterable<?> iterable) {
                            for (Object formEntry : iterable) {
                                Method getName = formEntry.getClass().getMethod("getName");
                                if (formName.equalsIgnoreCase(getName.invoke(formEntry).toString())) {
                                    int stat = extractBaseStatFromObject(formEntry, statId);
                                    if (stat > 0) {
                                        return stat;
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignoredAgain) {
                    }
                }
            }

            Object createdPokemon = invokeNoArg(properties, "create");
            int createdStat = extractBaseStatFromObject(invokeNoArg(createdPokemon, "getForm"), statId);
            if (createdStat > 0) {
                return createdStat;
            }
        }

        return extractBaseStatFromObject(battlePokemon.getSpecies(), statId);
    }

    /**
     * Tries each getter name in turn and returns the first non-null result. For getEntity, the
     * result is unwrapped through getPokemon, and a null there moves on to the next name. Only
     * public no-argument methods are found, since invokeNoArg uses getMethod.
     */
    private static Object getActualPokemon(ClientBattlePokemon battlePokemon) {
        String[] getters = new String[] {
                "getEffectedPokemon",
                "effectedPokemon",
                "getPokemon",
                "pokemon",
                "getOriginalPokemon",
                "getEntity"
        };
        for (String getter : getters) {
            try {
                Object result = invokeNoArg(battlePokemon, getter);
                if (result == null) {
                    continue;
                }
                if (getter.equals("getEntity")) {
                    Object fromEntity = invokeNoArg(result, "getPokemon");
                    if (fromEntity == null) {
                        continue;
                    }
                    return fromEntity;
                }
                return result;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static int resolveBaseSpeed(ClientBattlePokemon battlePokemon) {
        return resolveBaseStat(battlePokemon, "speed");
    }

    /**
     * Reads getBaseStats and returns the first entry whose value is a Number and whose key, as
     * text, matches statId; map iteration order decides which entry comes first. A result that is
     * not a Map gives 0.
     */
    private static int extractBaseStatFromObject(Object object, String statId) {
        if (object == null) {
            return 0;
        }

        Object baseStats = invokeNoArg(object, "getBaseStats");
        if (!(baseStats instanceof Map<?, ?> stats)) {
            return 0;
        }

        for (Map.Entry<?, ?> entry : stats.entrySet()) {
            if (!(entry.getValue() instanceof Number number)) {
                continue;
            }
            if (matchesBaseStatKey(String.valueOf(entry.getKey()), statId)) {
                return number.intValue();
            }
        }

        return 0;
    }

    /**
     * Compares lowercased keys with underscores removed, so a key SPECIAL_ATTACK becomes
     * specialattack. Attack and defence requests exclude keys containing special, so attack never
     * matches specialattack; speed accepts any key containing speed.
     */
    private static boolean matchesBaseStatKey(String rawKey, String statId) {
        if (rawKey == null || statId == null || statId.isBlank()) {
            return false;
        }

        String key = rawKey.toLowerCase(Locale.ROOT).replace("_", "");
        String normalized = statId.toLowerCase(Locale.ROOT).replace("_", "");
        return switch (normalized) {
            case "speed", "spe" -> key.contains("speed") || key.equals("spe");
            case "attack", "atk" -> key.equals("attack") || (key.contains("attack") && !key.contains("special"));
            case "defence", "defense", "def" -> key.equals("defence") || key.equals("defense") || (key.contains("def") && !key.contains("special"));
            case "specialattack", "spatk", "spa" -> key.contains("special") && (key.contains("attack") || key.contains("atk"));
            case "specialdefence", "specialdefense", "spdef", "spd" -> key.contains("special") && (key.contains("def") || key.contains("defen"));
            case "hp" -> key.equals("hp");
            default -> false;
        };
    }

    /**
     * Reflective public no-argument call. A null target, a missing method or any thrown error
     * yields null, so chains of these calls stop quietly at the first gap.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same as invokeNoArg, but for a method that takes one argument of parameterType.
     */
    private static Object invokeSingleArg(Object target, String methodName, Class<?> parameterType, Object argument) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName, parameterType);
            return method.invoke(target, argument);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Lowest speed: 0 IV, 0 EV, hindering nature.
    static int calculateMinSpeed(int baseSpeed, int level) {
        // E.g. base 100 at level 50: 2 * 100 * 50 / 100 = 100, plus 5 is 105, times 0.9 is 94.5,
        // floored to 94. The integer division happens before the nature factor.
        return (int) Math.floor((((2 * baseSpeed * level) / 100) + 5) * 0.9);
    }

    // Highest speed: 31 IV, 252 EV, boosting nature.
    static int calculateMaxSpeed(int baseSpeed, int level) {
        // E.g. base 100 at level 50: (200 + 31 + 63) * 50 / 100 = 147, plus 5 is 152, times 1.1 is
        // 167.2, floored to 167. The 63 is 252 / 4.
        return (int) Math.floor((((2 * baseSpeed + 31 + 63) * level) / 100 + 5) * 1.1);
    }

    /**
     * Stages use the (2 + n) / 2 and 2 / (2 - n) multipliers, truncated toward zero: +1 gives
     * 1.5x, +2 gives 2x, -1 gives 2/3 and -2 gives 1/2, e.g. 167 at +1 is 250 and 94 at -1 is 62.
     */
    static int applySpeedStage(int speed, int stage) {
        if (stage > 0) {
            return (int) (speed * ((2.0 + stage) / 2.0));
        }
        if (stage < 0) {
            return (int) (speed * (2.0 / (2.0 - stage)));
        }
        return speed;
    }

    /**
     * Three bands: above 0.5, above 0.2, and 0.2 or less; a ratio of exactly 0.5 falls in the
     * middle band.
     */
    private static int getHpColor(float ratio) {
        if (ratio > 0.5f) {
            return 0xFF54C775;
        }
        if (ratio > 0.2f) {
            return 0xFFE7C65A;
        }
        return 0xFFE46C65;
    }

    /**
     * A raised stage and a choice boost share one color, and the stage sign takes priority, so a
     * choice-boosted Pokémon at -1 still shows the lowered color.
     */
    private static int getSpeedTextColor(int stage, boolean choiceBoosted) {
        if (stage > 0) {
            return 0xFF7BFF92;
        }
        if (stage < 0) {
            return 0xFFFF8A8A;
        }
        if (choiceBoosted) {
            return 0xFF7BFF92;
        }
        return 0xFF84D6FF;
    }

    /**
     * Derives the tile palette from the active battle log theme, giving each color its own fixed
     * alpha, and caches it by theme object identity. A different Theme instance with equal values
     * still triggers a rebuild.
     */
    private static TileThemeColors resolveTileThemeColors() {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        if (theme == cachedTileTheme && cachedResolvedTileTheme != null) {
            return cachedResolvedTileTheme;
        }

        int panelTop = withAlpha(theme.panelBgGradient(), 225);
        int panelBottom = withAlpha(theme.panelBgBottom(), 221);
        int headerTop = withAlpha(theme.headerBgLight(), 240);
        int headerBottom = withAlpha(theme.headerBg(), 236);
        int border = withAlpha(theme.borderColor(), 204);
        int borderHighlight = withAlpha(theme.borderHighlight(), 188);
        int inner = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.18f), 102);
        int textMain = theme.headerText();
        int textDim = mixColors(theme.dimText(), theme.headerText(), 0.22f);
        int textShadow = withAlpha(theme.headerTextShadow(), 168);
        int hpTrack = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.28f), 172);
        int hpTrackEdge = withAlpha(theme.borderColor(), 110);
        int portraitBg = withAlpha(mixColors(theme.panelBgBottom(), theme.panelBg(), 0.35f), 208);
        int speedBg = withAlpha(mixColors(theme.panelBg(), theme.headerBg(), 0.38f), 214);
        int speedEdge = withAlpha(theme.borderHighlight(), 168);
        int selectionGlow = withAlpha(theme.headerAccent(), 122);
        int actorLabelBg = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.45f), 168);

        cachedTileTheme = theme;
        cachedResolvedTileTheme = new TileThemeColors(
                panelTop,
                panelBottom,
                headerTop,
                headerBottom,
                inner,
                border,
                borderHighlight,
                textMain,
                textDim,
                textShadow,
                hpTrack,
                hpTrackEdge,
                portraitBg,
                speedBg,
                speedEdge,
                selectionGlow,
                actorLabelBg
        );
        return cachedResolvedTileTheme;
    }

    /**
     * Draws a rectangle with its corners cut. The first and last rows are inset 2 pixels, the
     * second and second-to-last rows 1 pixel, and the middle rows are full width. Shapes under 5
     * in either direction are drawn as plain rectangles, and empty sizes draw nothing.
     */
    private static void fillBeveledRect(class_332 gui, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25294(x, y, x + width, y + height, color);
            return;
        }
        gui.method_25294(x + 2, y, x + width - 2, y + 1, color);
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, color);
        gui.method_25294(x, y + 2, x + width, y + height - 2, color);
        gui.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, color);
        gui.method_25294(x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    /**
     * Same bevel shape as fillBeveledRect. The corner rows use the solid top or bottom color, and
     * only the middle block carries the gradient.
     */
    private static void fillBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }
        gui.method_25296(x + 2, y, x + width - 2, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    /**
     * Bevels only the top two rows; a height below 3 or a width below 5 falls back to one gradient
     * block.
     */
    private static void fillTopBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 3) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }
        gui.method_25296(x + 2, y, x + width - 2, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height, topColor, bottomColor);
    }

    /**
     * Mirror of fillTopBeveledGradient: the gradient fills all but the last two rows, which are
     * inset 1 and 2 pixels and drawn in the bottom color.
     */
    private static void fillBottomBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 3) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }
        gui.method_25296(x, y, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    /**
     * Replaces the alpha byte, e.g. withAlpha(0xFF123456, 120) gives 0x78123456; alpha is expected
     * in 0..255.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Blends the RGB channels linearly, with the weight clamped to 0..1, e.g. red 200 mixed with
     * 100 at weight 0.25 gives 175. Input alpha is ignored and the result is fully opaque, so
     * callers pass it through withAlpha when they need translucency.
     */
    private static int mixColors(int first, int second, float secondWeight) {
        float clampedWeight = Math.max(0f, Math.min(1f, secondWeight));
        float firstWeight = 1f - clampedWeight;

        int firstRed = (first >> 16) & 0xFF;
        int firstGreen = (first >> 8) & 0xFF;
        int firstBlue = first & 0xFF;

        int secondRed = (second >> 16) & 0xFF;
        int secondGreen = (second >> 8) & 0xFF;
        int secondBlue = second & 0xFF;

        int red = Math.round((firstRed * firstWeight) + (secondRed * clampedWeight));
        int green = Math.round((firstGreen * firstWeight) + (secondGreen * clampedWeight));
        int blue = Math.round((firstBlue * firstWeight) + (secondBlue * clampedWeight));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * The shadow is drawn first, one pixel down and right, so the main text lands over it.
     */
    private static void drawShadowedText(class_332 gui, class_327 font, String text, int x, int y, int color, int shadowColor) {
        gui.method_51433(font, text, x + 1, y + 1, shadowColor, false);
        gui.method_51433(font, text, x, y, color, false);
    }

    /**
     * Divides the position by scale before the method_22905(scale, scale, 1f) call so the text
     * appears near the requested x and y, e.g. x 100 at scale 0.8 becomes 125. The shadow's
     * 1-pixel offset applies in that scaled space. Scales within 0.001 of 1 skip the transform.
     */
    private static void drawShadowedTextScaled(class_332 gui, class_327 font, String text, int x, int y, int color, int shadowColor, float scale) {
        if (Math.abs(scale - 1.0f) < 0.001f) {
            drawShadowedText(gui, font, text, x, y, color, shadowColor);
            return;
        }

        float inverseScale = 1f / scale;
        int scaledX = Math.round(x * inverseScale);
        int scaledY = Math.round(y * inverseScale);
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(scale, scale, 1f);
        gui.method_51433(font, text, scaledX + 1, scaledY + 1, shadowColor, false);
        gui.method_51433(font, text, scaledX, scaledY, color, false);
        gui.method_51448().method_22909();
    }

    /**
     * Rounds the font width times scale; null or empty text returns 0 without touching the cache.
     */
    private static int getScaledTextWidth(class_327 font, String text, float scale) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        // Scale is part of the key, so the same text measured at 0.8 and at 0.85 is stored twice.
        String cacheKey = scale + "|" + text;
        Integer cached = TEXT_WIDTH_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        int width = Math.round(font.method_1727(text) * scale);
        // The cache is cleared in full at 512 entries, before the insert.
        if (TEXT_WIDTH_CACHE.size() >= MAX_TEXT_WIDTH_CACHE_ENTRIES) {
            TEXT_WIDTH_CACHE.clear();
        }
        TEXT_WIDTH_CACHE.put(cacheKey, width);
        return width;
    }

    private static String trimToWidth(class_327 font, String text, int maxWidth) {
        return trimToWidth(font, text, maxWidth, 1.0f);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it drops one trailing character at a time
     * until the rest plus "..." fits, so a width narrower than the ellipsis still yields "...".
     * Null becomes an empty string.
     */
    private static String trimToWidth(class_327 font, String text, int maxWidth, float scale) {
        if (text == null) {
            return "";
        }
        if (getScaledTextWidth(font, text, scale) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = getScaledTextWidth(font, ellipsis, scale);
        String working = text;
        while (!working.isEmpty()
                && getScaledTextWidth(font, working, scale) + ellipsisWidth > maxWidth) {
            working = working.substring(0, working.length() - 1);
        }
        return working + ellipsis;
    }

    /**
     * Resolved palette built by resolveTileThemeColors; each value is ARGB with its alpha already
     * set for its role.
     */
    private record TileThemeColors(
            int panelTop,
            int panelBottom,
            int headerTop,
            int headerBottom,
            int inner,
            int border,
            int borderHighlight,
            int textMain,
            int textDim,
            int textShadow,
            int hpTrack,
            int hpTrackEdge,
            int portraitBg,
            int speedBg,
            int speedEdge,
            int selectionGlow,
            int actorLabelBg
    ) {}

    /**
     * x is a float because it carries the animated displacement; renderTile rounds it.
     */
    record TilePlacement(float x, int y, int width, int height) {}

    /**
     * Speed text, either a single number or a min-max range, with its ARGB color.
     */
    record SpeedInfo(String text, int color) {}
}
