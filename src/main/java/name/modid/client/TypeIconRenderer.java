/*
 * Draws elemental type icons next to the battle tiles of a client-side Cobblemon battle and works
 * out which types each active Pokemon should show. getDisplayTypesInternal walks a priority chain
 * over battle-message state from BattleMessageSubscriber, randomizer data, world entities and form
 * or species data. Results that pass through cacheDisplayTypes are kept for 75 ms under a side,
 * identity and class key. The HUD callback registered by init and the public
 * renderCompactNativeTileOverlay both hand these lists to row, Stellar or typeless renderers. Each
 * renderer returns tooltip data for the icon under the mouse, and the caller draws a single
 * tooltip after every icon so it sits on top. Optional mod classes are resolved by reflection
 * once, and the outcome is kept in static flags.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Renders type icons for Pokemon in battles.
 */
public class TypeIconRenderer {

    /**
     * ARGB border colour for the Stellar tooltip. The top byte is fully opaque, so
     * normalizeTooltipBorderColor would leave it unchanged.
     */
    private static final int STELLAR_TOOLTIP_BORDER = 0xFFD9B34D;
    /**
     * ARGB border colour for the Typeless tooltip. Like the Stellar colour it carries full alpha,
     * unlike type hues that may need alpha forced on.
     */
    private static final int TYPELESS_TOOLTIP_BORDER = 0xFF8FA0B5;
    /**
     * Text scale shared by the compact status pill width measurement and its drawing call, so the
     * measured width matches what is drawn and the bounds check stays accurate.
     */
    private static final float COMPACT_STATUS_TEXT_SCALE = 0.68f;
    /**
     * Z translation applied by pushCompactBattleTileOverlayLayer so compact icons and pills sit
     * above the tile art. The tooltip uses 5000, which keeps it above this layer.
     */
    private static final float COMPACT_BATTLE_TILE_OVERLAY_Z_LAYER = 200.0f;
    /**
     * Lifetime of a cached display-type list in milliseconds. A lookup counts as fresh while
     * expiresAt is greater than or equal to the current time, so an entry made at time t serves
     * calls up to t + 75.
     */
    private static final long DISPLAY_TYPES_CACHE_TTL_MS = 75L;
    /**
     * Concurrent map from the key built by buildDisplayTypesCacheKey to the last computed list and
     * its expiry. Entries are overwritten when recomputed, and the shown code never removes them.
     */
    private static final Map<String, CachedDisplayTypes> DISPLAY_TYPES_CACHE = new ConcurrentHashMap<>();

    /**
     * Pairs a tooltip's text component with its ARGB border colour. The render methods return one
     * of these for the hovered icon, and renderTypeTooltip consumes it.
     */
    private static final class TypeTooltipData {
        private final class_2561 text;
        private final int borderColor;

        private TypeTooltipData(class_2561 text, int borderColor) {
            this.text = text;
            this.borderColor = borderColor;
        }
    }

    /**
     * Cache entry holding an absolute expiry time in epoch milliseconds and the unmodifiable list
     * produced by cacheDisplayTypes.
     */
    private static final class CachedDisplayTypes {
        private final long expiresAt;
        private final List<ElementalType> types;

        private CachedDisplayTypes(long expiresAt, List<ElementalType> types) {
            this.expiresAt = expiresAt;
            this.types = types;
        }
    }

    /**
     * Cobblemon type sprite sheet configuration.
     * File: assets/cobblemon/textures/gui/types.png
     */
    private static final class_2960 TYPE_SPRITE_SHEET =
            class_2960.method_60654("cobblemon:textures/gui/types.png");
    /**
     * Resource prefix for per-type Tera textures. Callers append the lowercase type name and
     * ".png", so Fire becomes this prefix plus "fire.png"; Stellar uses "stellar.png".
     */
    private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Evaluated once at class load. It decides whether Terastallized rows use the per-type Tera
     * textures or fall back to the regular sprite sheet.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");

    /**
     * Set to true on the first call to ensureRandomizerReflection whatever the outcome, so a
     * failed lookup is never retried during the session.
     */
    private static boolean RANDOMIZER_REFLECTION_CHECKED = false;
    private static boolean RANDOMIZER_REFLECTION_AVAILABLE = false;
    private static Method RANDOMIZER_HAS_OPPONENT_TYPES;
    private static Method RANDOMIZER_GET_OPPONENT_TYPES;
    private static Method RANDOMIZER_GET_WILD_TYPES;
    private static Method RANDOMIZER_IS_RUN_ACTIVE;
    private static Method RANDOMIZER_IS_RANDOM_TYPES;
    private static Method RANDOMIZER_GET_TYPES_FOR_POKEMON;
    private static Method RANDOMIZER_GET_TYPES_FOR_SPECIES;
    /**
     * Lowercase type ids matched by parseRandomizerTypeSuffix. They are ordered from longest (8
     * letters) to shortest (3), and the parser tries them in this order for the first type of a
     * suffix.
     */
    private static final String[] RANDOMIZER_TYPE_IDS = {
            "electric", "fighting", "psychic", "poison", "ground", "dragon", "normal",
            "flying", "ghost", "steel", "grass", "water", "fairy", "rock", "dark", "fire", "bug", "ice"
    };

    /**
     * Same one-shot pattern as the randomizer flags: the lookup of the static type registry's
     * get(String) is attempted once and the result is remembered.
     */
    private static boolean ELEMENTAL_TYPES_REFLECTION_CHECKED = false;
    private static boolean ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
    private static Method ELEMENTAL_TYPES_GET_METHOD;

    // Mega evolution icon
    private static final class_2960 MEGA_ICON =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    /**
     * Source texture size, used both as the sampled region and as the full texture size, so the
     * whole 64x64 image is scaled into the 8x8 display square.
     */
    private static final int MEGA_ICON_SIZE = 64; // Icon is 64x64
    private static final int MEGA_ICON_DISPLAY_SIZE = 8; // Display at 8x8
    // Mega icon position offsets
    private static int MEGA_ICON_OFFSET_X_PLAYER = 14; // Dual type player position X
    /**
     * These offsets apply only when renderMegaIcon receives a type count of exactly 2 on the
     * player side; counts of 1 use a computed shift instead.
     */
    private static int MEGA_ICON_OFFSET_Y_PLAYER = -15; // Dual type player position Y
    /**
     * Added after the opponent base position, which already sits left of the whole icon row, so 30
     * moves the mega icon back toward the row's right end.
     */
    private static int MEGA_ICON_OFFSET_X_OPPONENT = 30; // Dual type opponent position X (relative to icon start)
    private static int MEGA_ICON_OFFSET_Y_OPPONENT = -15; // Dual type opponent position Y (relative to icon y)
    /**
     * Opponent offsets for a type count of 1. The Stellar and Typeless paths also pass 1, so they
     * share this placement.
     */
    private static int MEGA_ICON_OFFSET_X_OPPONENT_SINGLE = 15; // Single type opponent position X (relative to icon start)
    private static int MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE = -15; // Single type opponent position Y (relative to icon y)

    /**
     * Individual icon size in the sprite sheet.
     * Cobblemon types.png has 18 icons in one row, each 36x36 pixels.
     * Texture column index is taken from ElementalType.getTextureXMultiplier().
     */
    private static final int ICON_WIDTH = 36;
    /**
     * The sampled region is 36x36 regardless of display size, and the icon is scaled down to
     * DISPLAY_SIZE, 14, or the compact 8.
     */
    private static final int ICON_HEIGHT = 36;
    /**
     * 648 equals 18 columns of 36 pixels. A type's column is its texture multiplier times
     * ICON_WIDTH, so multiplier 3 samples from u = 108.
     */
    private static final int SPRITE_SHEET_WIDTH = 648;
    private static final int SPRITE_SHEET_HEIGHT = 36;

    // Typeless icon
    private static final class_2960 TYPELESS_ICON =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/typeless.png");
    /**
     * Used as region and texture size, so the whole typeless image is scaled to the display size.
     */
    private static final int TYPELESS_ICON_SIZE = 36; // Icon size in file

    /**
     * Full size of each Tera texture. The whole image is sampled and scaled to 18 in the HUD row,
     * 10 in compact rows, or 10 in the column variant.
     */
    private static final int TERA_ICON_SIZE = 32; // Tera icon texture size

    /** Size at which type icons are displayed in HUD. */
    private static final int DISPLAY_SIZE = 14;
    /** Size for Tera Orb/Stellar so they appear larger than regular type icons. */
    private static final int TERA_DISPLAY_SIZE = 18;

    /**
     * Compact row sizes. Two regular icons take 2 * 8 + 1 = 17 pixels, while a Tera icon with Mega
     * Showdown present is drawn alone at 10.
     */
    private static final int COMPACT_ROW_DISPLAY_SIZE = 8;
    private static final int COMPACT_ROW_TERA_DISPLAY_SIZE = 10;
    private static final int COMPACT_ROW_ICON_SPACING = 1;

    /** Compact tile Y adjustments for the second slot. */
    private static final int COMPACT_NATIVE_CLASSIC_SECOND_SLOT_Y_OFFSET = 4;
    /**
     * Applied only to rank 1 in the status Y offset. Together with the +4 second-slot offset it
     * cancels to 0 for the pill, while the type row keeps the +4.
     */
    private static final int COMPACT_NATIVE_CLASSIC_SECOND_SLOT_STATUS_Y_ADJUST = -4;

    /** Compact tile Y adjustments for the bottom-visible slot. */
    private static final int COMPACT_NATIVE_CLASSIC_THIRD_SLOT_Y_OFFSET = 8;
    /**
     * Zero, so a bottom-visible slot moves its type row down by 8 but leaves the status pill's Y
     * unchanged.
     */
    private static final int COMPACT_NATIVE_CLASSIC_THIRD_SLOT_STATUS_Y_OFFSET = 0;

    /** Spacing between multiple icons. */
    private static final int ICON_SPACING = 1;

    /**
     * Hooks type icon drawing into the HUD render event once Cobblemon is present. Without
     * Cobblemon it only logs and registers nothing, so no battle classes are touched.
     */
    public static void init() {
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            CobblemonBattleInfoClient.debug("Cobblemon not found, type icons disabled");
            return;
        }

        // The callback runs every HUD frame; tickDelta is not used because icon positions come
        // from tile placement and configuration, not from interpolation.
        Services.EVENTS.registerHudRender((guiGraphics, tickDelta) -> {
            try {
                // Any Throwable, including linkage errors from missing mod classes, is swallowed,
                // so one frame's failure cannot escape the HUD callback and the next frame simply
                // tries again.
                renderTypeIcons(guiGraphics);
            } catch (Throwable t) {
                // Prevent type icon rendering errors from crashing the game
            }
        });
        CobblemonBattleInfoClient.debug("Type icon renderer initialized");
    }

    /**
     * Main rendering method - renders type icons for all Pokemon in battle.
     */
    private static void renderTypeIcons(class_332 gui) {
        // Draws nothing when type icons are disabled, when battle tiles are hidden, or when custom
        // top battle tiles are in use.
        if (!BattleExtrasConfig.isTypeIconsEnabled() || BattleExtrasConfig.isHideBattleTilesEnabled() || BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }

        // No active client battle means there is nothing to draw this frame.
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        // Formats with more than one Pokemon per side (doubles, triples) use the compact tile
        // path, where positions come from tile placement rather than the fixed HUD stack.
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        if (!BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }

        // Read battle opacity for fade-out
        float opacity = BattleOpacityHelper.getBattleOpacity();

        // Screen sizes here are GUI-scaled, and the same values are used for the opponent column's
        // right edge and for mouse conversion.
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // Convert raw mouse position to GUI-scaled coordinates
        int mouseX = (int) (mc.field_1729.method_1603() * screenWidth / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * screenHeight / mc.method_22683().method_4507());
        // Only the first hovered icon across both sides is kept, and the tooltip is drawn once
        // after all icons so nothing overdraws it.
        TypeTooltipData hoveredTypeTooltip = null;

        // Player Pokemon - stacked from left (Y = 50 for 1st, 90 for 2nd, etc.)
        int leftX = 12;
        int leftStartY = 10;
        int verticalSpacing = 40; // Pixels between groups
        int compactVerticalSpacing = 30;

        // The helper decides which battle side belongs to the local player. Both sides are fetched
        // up front because the opponent loop and its counting pass need the opponent side.
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        // Counts only entries with a non-null battle Pokemon, so empty active slots do not leave
        // gaps in the vertical stack.
        int playerSlot = 0;
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    String pokemonName = battlePokemon.getSpecies().getName();
                    String pokemonUUID = battlePokemon.getUuid().toString();

                    // Check for Mega Evolution
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("player", pokemonName.toLowerCase());
                    // Fallback mega detection when no mega message was recorded. Three reflective
                    // probes run in order, each only if the previous one found nothing: the form
                    // name, the properties' form, then the aspects' string form. Any one
                    // containing "mega" in any case sets the flag.
                    if (!isMegaEvolved) {
                        try {
                            // Reflection keeps this independent of whether the battle Pokemon
                            // class exposes getForm. A missing method throws
                            // NoSuchMethodException, which the catch below absorbs.
                            java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
                            Object form = getFormMethod.invoke(battlePokemon);
                            if (form != null) {
                                java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
                                String formName = (String) getNameMethod.invoke(form);
                                if (formName != null && formName.toLowerCase().contains("mega")) {
                                    isMegaEvolved = true;
                                }
                            }
                        } catch (Exception e) {
                            // Silently ignore
                        }
                        if (!isMegaEvolved) {
                            try {
                                // Properties' form may be any object, so it is compared through
                                // toString, unlike the form probe above, which casts getName to
                                // String.
                                java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
                                Object props = getPropsMethod.invoke(battlePokemon);
                                if (props != null) {
                                    java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                                    Object formName = getFormMethod.invoke(props);
                                    if (formName != null) {
                                        String formStr = formName.toString();
                                        if (formStr.toLowerCase().contains("mega")) {
                                            isMegaEvolved = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Silently ignore
                            }
                        }
                        // Also check if the pokemon has "mega" in its aspects/flags
                        if (!isMegaEvolved) {
                            try {
                                // The aspects collection is flattened with toString and searched
                                // for the substring, so any aspect text containing "mega" counts.
                                java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
                                Object aspects = getAspectsMethod.invoke(battlePokemon);
                                if (aspects != null) {
                                    String aspectsStr = aspects.toString().toLowerCase();
                                    if (aspectsStr.contains("mega")) {
                                        isMegaEvolved = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Silently ignore
                            }
                        }
                    }

                    // Resolve the types to display
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "player", pokemonUUID);

                    // In compact formats the base position stays 0,0 because the compact renderers
                    // compute their own anchor from tile placement. The mega icon calls below
                    // still receive these values.
                    int baseX;
                    int baseY;

                    // Compact and HUD layouts diverge only in position here; the type list and
                    // tooltip handling are shared.
                    if (isCompact) {
                        baseX = 0;
                        baseY = 0;
                    } else {
                        baseX = leftX;
                        // Each player slot is 40 pixels below the previous one, offset by 40 from
                        // the start Y of 10.
                        baseY = leftStartY + (playerSlot * verticalSpacing) + 40;
                    }

                    // Check if Terastallized to increase icon size
                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized("player", pokemonName);
                    // Only compact formats can have a bottom-visible slot, and the short-circuit
                    // avoids computing tile placements in singles.
                    boolean bottomVisibleSlot = isCompact && isBottomVisibleCompactSlot(mc, battle, activePokemon, true, playerSlot);

                    // A null list is the Stellar signal from getDisplayTypesInternal; an empty
                    // list is handled separately below.
                    if (displayTypes == null) {
                        TypeTooltipData hovered = isCompact
                            ? renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, true, playerSlot, bottomVisibleSlot, opacity, mouseX, mouseY)
                            : renderStellarType(gui, baseX, baseY, opacity, mouseX, mouseY);
                        // Keeps the first hovered result. Later icons are still drawn, but their
                        // hover results are discarded once a tooltip is chosen.
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon on top of Stellar
                        if (isMegaEvolved) {
                            // Type count 1 places the mega icon as for a single-type row, next to
                            // the Stellar orb.
                            renderMegaIcon(gui, baseX, baseY, opacity, true, 1);
                        }
                    } else if (displayTypes.isEmpty() && isTypeless("player", pokemonName)) {
                        // Typeless (Burn Up / Double Shock): render typeless icon
                        TypeTooltipData hovered = isCompact
                            ? renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, true, playerSlot, bottomVisibleSlot, opacity, mouseX, mouseY)
                            : renderTypelessIcon(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon on top of Typeless
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, 1);
                        }
                    } else {
                        // Non-empty lists, and empty lists without a Burn Up or Double Shock mark,
                        // are drawn as a row. An empty row draws nothing but still yields null
                        // hover data.
                        TypeTooltipData hovered;
                        if (isCompact) {
                            hovered = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, true, playerSlot, bottomVisibleSlot, displayTypes, opacity, isTerastallized, mouseX, mouseY);
                        } else {
                            hovered = renderTypesRow(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                        }
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon after type icons for Mega Evolved Pokemon
                        if (isMegaEvolved) {
                            // The mega icon offset depends on how many type icons were laid out,
                            // so the list size is passed.
                            renderMegaIcon(gui, baseX, baseY, opacity, true, displayTypes.size());
                        }
                    }
                    // Incremented only after a non-null Pokemon is drawn, keeping player slots
                    // dense.
                    playerSlot++;
                }
            }
        }

        // Counting pass needed before drawing so compact opponent ranks can be mirrored from the
        // total.
        int totalOpponentPokemon = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon.getBattlePokemon() != null) {
                    totalOpponentPokemon++;
                }
            }
        }

        // Opponent Pokemon - stacked from right side (Y = 50 for 1st, 90 for 2nd, etc.)
        int rightX = screenWidth - 15;
        // The opponent column starts at the same Y as the player column; with rightX = screenWidth
        // - 15 the reversed renderers lay icons leftward from that edge.
        int rightStartY = 10;
        // Counts drawn opponents. In HUD mode it is the stacking index; in compact mode it feeds
        // the mirrored rank.
        int opponentSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    // Compact opponent tiles are ranked from the far end: with three opponents,
                    // slots 0, 1 and 2 map to ranks 2, 1 and 0. Math.max keeps the rank at or
                    // above 0.
                    int compactOpponentRank = isCompact ? Math.max(0, totalOpponentPokemon - 1 - opponentSlot) : opponentSlot;
                    String pokemonName = battlePokemon.getSpecies().getName();
                    String pokemonUUID = battlePokemon.getUuid().toString();

                    // Check for Mega Evolution
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("opponent", pokemonName.toLowerCase());
                    if (!isMegaEvolved) {
                        try {
                            java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
                            Object form = getFormMethod.invoke(battlePokemon);
                            if (form != null) {
                                java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
                                String formName = (String) getNameMethod.invoke(form);
                                if (formName != null && formName.toLowerCase().contains("mega")) {
                                    isMegaEvolved = true;
                                }
                            }
                        } catch (Exception e) {
                            // Silently ignore
                        }
                        if (!isMegaEvolved) {
                            try {
                                java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
                                Object props = getPropsMethod.invoke(battlePokemon);
                                if (props != null) {
                                    java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                                    Object formName = getFormMethod.invoke(props);
                                    if (formName != null) {
                                        String formStr = formName.toString();
                                        if (formStr.toLowerCase().contains("mega")) {
                                            isMegaEvolved = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Silently ignore
                            }
                        }
                        // Also check if the pokemon has "mega" in its aspects/flags
                        if (!isMegaEvolved) {
                            try {
                                java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
                                Object aspects = getAspectsMethod.invoke(battlePokemon);
                                if (aspects != null) {
                                    String aspectsStr = aspects.toString().toLowerCase();
                                    if (aspectsStr.contains("mega")) {
                                        isMegaEvolved = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Silently ignore
                            }
                        }
                    }

                    // Same type resolution as the player side
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "opponent", pokemonUUID);

                    int baseX;
                    int baseY;
                    if (isCompact) {
                        baseX = 0;
                        baseY = 0;
                    } else {
                        baseX = rightX;
                        // Same 40-pixel stacking as the player side, so opponent slot 1 sits at 10
                        // + 40 + 40 = 90.
                        baseY = rightStartY + (opponentSlot * verticalSpacing) + 40;
                    }

                    // Check if Terastallized to increase icon size
                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized("opponent", pokemonName);
                    // Uses the mirrored rank so the bottom-slot test matches the placement the
                    // tile renderer computes for this opponent.
                    boolean bottomVisibleSlot = isCompact && isBottomVisibleCompactSlot(mc, battle, activePokemon, false, compactOpponentRank);

                    // Logged only when a mega state is found for an opponent. Debug output goes
                    // through the shared client logger.
                    if (isMegaEvolved) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] OPPONENT Pokemon: {} - MEGA DETECTED!", pokemonName);
                    }

                    // Opponents use the reversed Stellar and typeless renderers, which treat baseX
                    // as the right edge.
                    if (displayTypes == null) {
                        TypeTooltipData hovered = isCompact
                            ? renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, false, compactOpponentRank, bottomVisibleSlot, opacity, mouseX, mouseY)
                            : renderStellarTypeReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon on top of Stellar
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, 1);
                        }
                    } else if (displayTypes.isEmpty() && isTypeless("opponent", pokemonName)) {
                        TypeTooltipData hovered = isCompact
                            ? renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, false, compactOpponentRank, bottomVisibleSlot, opacity, mouseX, mouseY)
                            : renderTypelessIconReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon on top of Typeless
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, 1);
                        }
                    } else {
                        TypeTooltipData hovered;
                        if (isCompact) {
                            hovered = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, false, compactOpponentRank, bottomVisibleSlot, displayTypes, opacity, isTerastallized, mouseX, mouseY);
                        } else {
                            hovered = renderTypesRowReversed(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                        }
                        if (hoveredTypeTooltip == null) {
                            hoveredTypeTooltip = hovered;
                        }
                        // Render mega icon after type icons for Mega Evolved Pokemon
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, displayTypes.size());
                        }
                    }
                    opponentSlot++;
                }
            }
        }

        // A blank tooltip string is suppressed so no empty box is drawn when a type has no usable
        // name.
        if (hoveredTypeTooltip != null && !hoveredTypeTooltip.text.getString().isBlank()) {
            renderTypeTooltip(gui, mouseX, mouseY, hoveredTypeTooltip);
        }
    }

    // ======================== Form-type lookup ========================

    /**
     * Get the types to display for a battle Pokemon, accounting for Tera, Soak, transformed types,
     * Reflect Type, Mega Evolution, Meloetta forms, randomizer types and type-changing moves.
     *
     * Returns null when the Pokemon has Terastallized into Stellar.
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName) {
        // With side and UUID null, the cache key falls back to "?" and the name, Reflect Type is
        // skipped because no visit key can be formed, and the randomizer and entity lookups that
        // need a UUID are skipped.
        return getDisplayTypes(battlePokemon, pokemonName, null, null);
    }

    /**
     * Overload that accepts a side ("player" | "opponent") so the type lookups
     * can target the correct side.
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side) {
        // Without a UUID the cache key uses the Pokemon name, so two same-named Pokemon on one
        // side share a cache entry.
        return getDisplayTypes(battlePokemon, pokemonName, side, null);
    }

    /**
     * Full overload - includes UUID for reliable Pokemon identification in lookups.
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
        // Each top-level call starts a fresh visit set, so Reflect Type cycle tracking never
        // carries across separate lookups.
        return getDisplayTypesInternal(battlePokemon, pokemonName, side, pokemonUUID, new HashSet<>());
    }

    /**
     * Entry point for drawing type icons onto a compact native tile for one active Pokemon at a
     * given rank. It resolves the types, draws the Stellar, typeless or row variant anchored to
     * the tile, and draws its own tooltip when the mouse is over an icon. It shares the same
     * configuration gates as the HUD pass.
     */
    public static void renderCompactNativeTileOverlay(class_332 gui, ActiveClientBattlePokemon activePokemon,
                                                      boolean isPlayerSide, int rank, float opacity) {
        if (!BattleExtrasConfig.isTypeIconsEnabled() || BattleExtrasConfig.isHideBattleTilesEnabled() || BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }
        // Opacity at or below 0.01 is treated as fully faded, so no texture or tooltip work is
        // done.
        if (activePokemon == null || opacity <= 0.01f) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        class_310 mc = class_310.method_1551();
        if (battle == null || battlePokemon == null || mc == null) {
            return;
        }

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // Same GUI-scale conversion as the HUD pass, repeated because this entry point is called
        // on its own.
        int mouseX = (int) (mc.field_1729.method_1603() * screenWidth / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * screenHeight / mc.method_22683().method_4507());
        String side = isPlayerSide ? "player" : "opponent";
        String pokemonName = battlePokemon.getSpecies().getName();
        String pokemonUUID = battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null;
        List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, side, pokemonUUID);
        boolean isTerastallized = BattleMessageSubscriber.isTerastallized(side, pokemonName);
        // The bottom-visible adjustment applies only at rank 2 in formats with three or more
        // Pokemon per side. A doubles rank never reaches 2, so the flag stays false there.
        boolean bottomVisibleSlot = rank == 2 && battle.getBattleFormat() != null
            && battle.getBattleFormat().getBattleType() != null
            && battle.getBattleFormat().getBattleType().getPokemonPerSide() >= 3;

        TypeTooltipData hoveredTypeTooltip;
        // Same three-way split as the HUD loop: null means Stellar, empty plus a Burn Up or Double
        // Shock mark means typeless, anything else is a row.
        if (displayTypes == null) {
            hoveredTypeTooltip = renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, opacity, mouseX, mouseY);
        } else if (displayTypes.isEmpty() && isTypeless(side, pokemonName)) {
            hoveredTypeTooltip = renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, opacity, mouseX, mouseY);
        } else {
            hoveredTypeTooltip = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, displayTypes, opacity, isTerastallized, mouseX, mouseY);
        }

        // The tooltip is drawn per call here, so each tile overlay can draw its own tooltip when
        // hovered.
        if (hoveredTypeTooltip != null && !hoveredTypeTooltip.text.getString().isBlank()) {
            renderTypeTooltip(gui, mouseX, mouseY, hoveredTypeTooltip);
        }

    }

    /**
     * Resolves the display types; reflectVisitKeys guards against Reflect Type cycles.
     */
    private static List<ElementalType> getDisplayTypesInternal(Object battlePokemon, String pokemonName,
                                                               String side, String pokemonUUID,
                                                               Set<String> reflectVisitKeys) {
        // The key is side, UUID or name, and battle Pokemon class joined by '|'. The class part
        // keeps different Pokemon wrappers sharing a UUID from reading each other's entries.
        String cacheKey = buildDisplayTypesCacheKey(battlePokemon, pokemonName, side, pokemonUUID);
        long now = System.currentTimeMillis();
        if (cacheKey != null) {
            CachedDisplayTypes cached = DISPLAY_TYPES_CACHE.get(cacheKey);
            // A fresh entry short-circuits the whole chain. A cached null is never stored, so
            // Stellar is re-evaluated on every call.
            if (cached != null && cached.expiresAt >= now) {
                return cached.types;
            }
        }
        // Each branch below either returns from this list or from baseTypes; a branch that cannot
        // resolve its type name falls through to the next priority.
        List<ElementalType> result = new ArrayList<>();

        // The visit key identifies a Pokemon in the Reflect Type chain, such as
        // "opponent:pikachu". It is null when side or name is missing, which disables Reflect
        // handling.
        String reflectVisitKey = side != null && pokemonName != null
            ? side + ":" + pokemonName.toLowerCase(Locale.ROOT)
            : null;

        // PRIORITY 1: Tera type (overrides everything)
        String teraType = BattleMessageSubscriber.getTeraType(side, pokemonName);
        // An unresolvable Tera name, one the registry does not know, falls through to the later
        // priorities instead of returning an empty list.
        if (teraType != null && !teraType.isEmpty()) {
            // Stellar is compared ignoring case so "stellar" and "STELLAR" both yield null for the
            // caller.
            if (teraType.equalsIgnoreCase("Stellar")) {
                // Return null so the caller draws the Stellar icon instead of a type row
                return null;
            }
            // Any other Tera type replaces all types with exactly one entry, for example Tera
            // Water yields [Water].
            ElementalType teraElementType = stringToElementalType(teraType);
            if (teraElementType != null) {
                result.add(teraElementType);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }

        // Soak: display as Water, plus any added type
        if (BattleMessageSubscriber.isSoaked(side, pokemonName)) {
            // Soak forces a single Water type, then appends an added type if one is recorded and
            // differs: Water plus Ghost from Trick-or-Treat gives [Water, Ghost].
            ElementalType waterType = stringToElementalType("Water");
            if (waterType != null) {
                result.add(waterType);
                // The added type lookup uses the same side and name keys, so it reflects whatever
                // type-adding move was last recorded for this Pokemon.
                String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                if (addedType != null && !addedType.isEmpty()) {
                    ElementalType addType = stringToElementalType(addedType);
                    // The contains check prevents duplicates such as Water added to a soaked
                    // Pokemon.
                    if (addType != null && !result.contains(addType)) {
                        result.add(addType);
                    }
                }
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }

        // Transformed type, plus any added type
        String transformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
        // A recorded transformed type, such as a type-changing move's result, replaces base types
        // with one type plus any distinct added type.
        if (transformedType != null && !transformedType.isEmpty()) {
            ElementalType transformType = stringToElementalType(transformedType);
            if (transformType != null) {
                result.add(transformType);
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found transformed type {} for Pokemon '{}' side '{}'",
                        transformedType, pokemonName, side);
                String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                if (addedType != null && !addedType.isEmpty()) {
                    ElementalType addType = stringToElementalType(addedType);
                    if (addType != null && !result.contains(addType)) {
                        result.add(addType);
                    }
                }
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }

        // PRIORITY 1b: Reflect Type
        String reflectTarget = BattleMessageSubscriber.getReflectTypeTarget(side, pokemonName);
        // Set.add returns false when this Pokemon is already in the chain, so a cycle of Reflect
        // Type targets stops here and falls through to the later priorities instead of recursing
        // forever.
        if (reflectTarget != null && !reflectTarget.isEmpty() && reflectVisitKey != null && reflectVisitKeys.add(reflectVisitKey)) {
            List<ElementalType> targetTypes = getReflectTargetTypes(reflectTarget, reflectVisitKeys);
            // Removed after the recursive call so sibling lookups in the same traversal can visit
            // this Pokemon again.
            reflectVisitKeys.remove(reflectVisitKey);
            // A null result means the target could not be resolved; the chain continues rather
            // than returning empty.
            if (targetTypes != null) {
                result.addAll(targetTypes);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }

        // PRIORITY 2: Mega Evolution
        boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(side, pokemonName != null ? pokemonName.toLowerCase() : "");
        String megaFormName = null;

        // Check if form is already mega if not marked yet
        if (!isMegaEvolved) {
            // These probes fill megaFormName for debug output; only the form and properties checks
            // run here, not the aspects probe used by the HUD loop.
            try {
                Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    Method formNameMethod = form.getClass().getMethod("getName");
                    String formName = (String) formNameMethod.invoke(form);
                    if (formName != null && formName.toLowerCase().contains("mega")) {
                        isMegaEvolved = true;
                        megaFormName = formName;
                    }
                }
            } catch (Throwable t) {
                // Silent
            }

            // Also check the form in the properties
            if (!isMegaEvolved) {
                try {
                    Method getProps = battlePokemon.getClass().getMethod("getProperties");
                    Object props = getProps.invoke(battlePokemon);
                    if (props != null) {
                        java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                        Object formName = getFormMethod.invoke(props);
                        if (formName != null) {
                            String formStr = formName.toString();
                            if (formStr.toLowerCase().contains("mega")) {
                                isMegaEvolved = true;
                                megaFormName = formStr;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Silent
                }
            }
        }

        // Mega sources are tried in order: the world entity's primary and secondary types, the
        // battle Pokemon's current form, stored mega types, then the current form once more. Each
        // non-empty source gets the Roost filter and returns.
        if (isMegaEvolved) {

            // Try to get types from Pokemon entity first
            List<ElementalType> entityFormTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
            // Roost strips Flying; if that empties the list, Normal is substituted, so a pure
            // [Flying] list becomes [Normal].
            if (entityFormTypes != null && !entityFormTypes.isEmpty()) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} mega types from Pokemon entity for {} (UUID: {})",
                        entityFormTypes.size(), pokemonName, pokemonUUID);
                if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                    // If roosted, remove flying type from mega types
                    for (ElementalType type : entityFormTypes) {
                        if (!type.getName().equalsIgnoreCase("flying")) {
                            result.add(type);
                        }
                    }
                    // If only had flying and now empty, use Normal
                    if (result.isEmpty()) {
                        ElementalType normalType = stringToElementalType("Normal");
                        if (normalType != null) result.add(normalType);
                    }
                } else {
                    result.addAll(entityFormTypes);
                }
                return cacheDisplayTypes(cacheKey, now, result);
            }

            // 1st: Try to get types directly from the battlePokemon's current form
            try {
                Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                result.add((ElementalType) type);
                            }
                        }
                    }
                    // An empty form type list falls through to stored mega types rather than
                    // returning nothing.
                    if (!result.isEmpty()) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} mega types from form for {} (form={})",
                                result.size(), pokemonName, megaFormName);
                        // Apply roost filter
                        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("Normal");
                                if (normalType != null) result.add(normalType);
                            }
                        }
                        return cacheDisplayTypes(cacheKey, now, result);
                    }
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", t.getMessage());
            }

            // 2nd: Try to get stored mega types from BattleMessageSubscriber
            List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(side, pokemonName);

            // Stored names that the registry cannot resolve are dropped, and the branch returns
            // only if at least one resolved.
            if (megaTypes != null && !megaTypes.isEmpty()) {
                for (String typeName : megaTypes) {
                    ElementalType megaType = stringToElementalType(typeName);
                    if (megaType != null) {
                        result.add(megaType);
                    }
                }

                if (!result.isEmpty()) {
                    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                        result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                        if (result.isEmpty()) {
                            ElementalType normalType = stringToElementalType("Normal");
                            if (normalType != null) result.add(normalType);
                        }
                    }
                    return cacheDisplayTypes(cacheKey, now, result);
                }
            }

            // 3rd: Try to get types directly from the battlePokemon's current form
            try {
                // Reached when stored mega types are absent or unresolvable; it reads the current
                // form's types again.
                Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                result.add((ElementalType) type);
                            }
                        }
                    }
                    if (!result.isEmpty()) {
                        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("Normal");
                                if (normalType != null) result.add(normalType);
                            }
                        }
                        return cacheDisplayTypes(cacheKey, now, result);
                    }
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", t.getMessage());
            }
        }

        // PRIORITY 3: Check for Meloetta forms (Aria/Pirouette)
        //
        // Aria:        Normal / Psychic
        // Pirouette:   Normal / Fighting
        //
        // Mapped directly so the icons show the form's types regardless of what the species returns.

        String meloettaForm = BattleMessageSubscriber.getMeloettaForm(pokemonName);
        // getMeloettaForm is keyed by name only, and the species name must also contain
        // "meloetta", so another Pokemon cannot pick up a form recorded for Meloetta. Form values
        // other than "pirouette" and "aria" fall through.
        if (meloettaForm != null && pokemonName.toLowerCase().contains("meloetta")) {
            if (meloettaForm.equals("pirouette")) {
                // Pirouette: Normal / Fighting
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType fightingType = stringToElementalType("Fighting");
                if (normalType != null) result.add(normalType);
                if (fightingType != null) result.add(fightingType);
                return cacheDisplayTypes(cacheKey, now, result);
            } else if (meloettaForm.equals("aria")) {
                // Aria: Normal / Psychic
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType psychicType = stringToElementalType("Psychic");
                if (normalType != null) result.add(normalType);
                if (psychicType != null) result.add(psychicType);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }

        // PRIORITY 4: Check Cobblemon Randomized mod for randomized types
        //   - player side: the run's randomized types when a run with random types is active
        //   - opponent side: stored PvP opponent types, then wild types (keyed by UUID)
        //   - otherwise: type suffix parsed from the showdown id
        List<ElementalType> baseTypes = new java.util.ArrayList<>();

        // The randomizer paths need a UUID because the randomizer stores types per Pokemon UUID;
        // without one the entity and form lookups take over.
        if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
            try {
                // Any reflective failure inside, including a missing randomizer class already
                // handled by the availability flag or an invoke error, is caught below and the
                // chain continues.
                appendRandomizedTypes(baseTypes, pokemonName, pokemonUUID, side);
                // The showdown-id parser is tried only when the randomizer client supplied
                // nothing, covering ids that carry a "rand" type suffix.
                if (baseTypes.isEmpty()) {
                    appendRandomizedTypesFromShowdownId(baseTypes, battlePokemon, pokemonName, pokemonUUID, side);
                }

                if (!baseTypes.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} randomized types for {} (UUID: {}, side: {})",
                            baseTypes.size(), pokemonName, pokemonUUID, side);
                    // Roost is applied before the added type so a Flying type added by a move is
                    // not stripped.
                    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                        baseTypes.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                        if (baseTypes.isEmpty()) {
                            ElementalType normalType = stringToElementalType("Normal");
                            if (normalType != null) baseTypes.add(normalType);
                        }
                    }

                    // The added type is appended after randomized types if distinct, as in the
                    // other branches.
                    String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                    if (addedType != null && !addedType.isEmpty()) {
                        ElementalType addType = stringToElementalType(addedType);
                        if (addType != null && !baseTypes.contains(addType)) {
                            baseTypes.add(addType);
                        }
                    }

                    result.addAll(baseTypes);
                    // Returned directly rather than through cacheDisplayTypes, so this list is
                    // recomputed on each call and is a mutable ArrayList.
                    return result;
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to check randomizer types: {}", t.getMessage());
            }
        }

        // PRIORITY 5: Types from the Pokemon entity in the world
        if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
            // Entity types count as base types and still go through the Roost, Burn Up, Double
            // Shock and added-type steps below.
            List<ElementalType> entityTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
            if (entityTypes != null && !entityTypes.isEmpty()) {
                baseTypes.addAll(entityTypes);
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from Pokemon entity for {} (UUID: {})",
                        baseTypes.size(), pokemonName, pokemonUUID);
            }
        }

        // Try to get form by name from properties
        // This ensures we get the correct forme (e.g. "Wash" for Rotom-Wash, "Alola" for Marowak-Alola)
        if (baseTypes.isEmpty()) {
            // Runs only when no entity types were found. It resolves the form named in the
            // properties against the species, which selects the right variant's types.
            try {
                Method getProperties = battlePokemon.getClass().getMethod("getProperties");
                Object properties = getProperties.invoke(battlePokemon);
                if (properties != null) {
                    // Try to get form directly from properties
                    Method getFormMethod = properties.getClass().getMethod("getForm");
                    Object formName = getFormMethod.invoke(properties);

                    // If we have both a name and species, try to get form by name
                    Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
                    Object species = getSpeciesMethod.invoke(battlePokemon);

                    // Both the form name and the species are needed; otherwise this step adds
                    // nothing and the next fallback runs.
                    if (formName != null && species != null) {
                        String formNameStr = formName.toString();
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found form '{}' for {}", formNameStr, pokemonName);

                        // Try to get the specific form object by name via species.getForm(name)
                        try {
                            // The single-argument getForm(String) overload is preferred.
                            // NoSuchMethodException from that lookup alone triggers the iteration
                            // fallback below.
                            Method getFormByName = species.getClass().getMethod("getForm", String.class);
                            Object form = getFormByName.invoke(species, formNameStr);
                            if (form != null) {
                                Method getTypes = form.getClass().getMethod("getTypes");
                                Object types = getTypes.invoke(form);
                                if (types instanceof Iterable) {
                                    for (Object type : (Iterable<?>) types) {
                                        if (type instanceof ElementalType) {
                                            baseTypes.add((ElementalType) type);
                                        }
                                    }
                                }
                                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species.getForm('{}') for {}",
                                        baseTypes.size(), formNameStr, pokemonName);
                            }
                        } catch (NoSuchMethodException ignored) {
                            // If getForm(String) doesn't exist, try iterating forms
                            try {
                                // Matches form names ignoring case and stops at the first match,
                                // so duplicate form names use the earliest one.
                                Method getForms = species.getClass().getMethod("getForms");
                                Object forms = getForms.invoke(species);
                                if (forms instanceof Iterable) {
                                    for (Object form : (Iterable<?>) forms) {
                                        Method getName = form.getClass().getMethod("getName");
                                        String name = getName.invoke(form).toString();
                                        if (name.equalsIgnoreCase(formNameStr)) {
                                            Method getTypes = form.getClass().getMethod("getTypes");
                                            Object types = getTypes.invoke(form);
                                            if (types instanceof Iterable) {
                                                for (Object type : (Iterable<?>) types) {
                                                    if (type instanceof ElementalType) {
                                                        baseTypes.add((ElementalType) type);
                                                    }
                                                }
                                            }
                                            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from iterating forms for {}",
                                                    baseTypes.size(), pokemonName);
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable t2) {
                                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to iterate forms: {}", t2.getMessage());
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form from properties: {}", t.getMessage());
            }
        }

        // Try to get form types from the Pokemon object directly
        // This handles regional variants like Marowak-Alola which are the current form
        if (baseTypes.isEmpty()) {
            // Try several getters that may expose the underlying Pokemon.
            Object pokemon = null;
            // Getter names are tried in this order, and the first that exists and returns non-null
            // wins; failures of each are ignored individually.
            String[] pokemonGetterMethods = { "getEffectedPokemon", "effectedPokemon", "getPokemon", "pokemon", "getOriginalPokemon" };
            // When none of the getters produce an object, this step adds nothing and the battle
            // Pokemon's own form is tried next.
            for (String methodName : pokemonGetterMethods) {
                try {
                    Method method = battlePokemon.getClass().getMethod(methodName);
                    pokemon = method.invoke(battlePokemon);
                    if (pokemon != null) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got Pokemon via {} for {}", methodName, pokemonName);
                        break;
                    }
                } catch (Throwable ignored) {}
            }

            // Try getting the form from the Pokemon object first
            if (pokemon != null) {
                try {
                    Method getForm = pokemon.getClass().getMethod("getForm");
                    Object form = getForm.invoke(pokemon);
                    if (form != null) {
                        Method getTypes = form.getClass().getMethod("getTypes");
                        Object types = getTypes.invoke(form);
                        if (types instanceof Iterable) {
                            for (Object type : (Iterable<?>) types) {
                                if (type instanceof ElementalType) {
                                    baseTypes.add((ElementalType) type);
                                }
                            }
                        }
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from Pokemon.getForm().getTypes() for {}", baseTypes.size(), pokemonName);
                    }
                } catch (Throwable t) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from Pokemon: {}", t.getMessage());
                }
            }
        }

        // The battle Pokemon's own form types, used when the properties and underlying Pokemon
        // lookups yielded nothing.
        if (baseTypes.isEmpty()) {
            try {
                Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from battlePokemon.getForm() for {}", baseTypes.size(), pokemonName);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from battlePokemon: {}", t.getMessage());
            }
        }

        // Fallback to species types if no other types found
        if (baseTypes.isEmpty()) {
            // Last resort: the species' base types. If this also fails, baseTypes stays empty and
            // the later steps work on an empty list.
            try {
                Method getSpecies = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(battlePokemon);
                if (species != null) {
                    Method getTypes = species.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(species);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species for {}", baseTypes.size(), pokemonName);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get species types for {}: {}", pokemonName, t.getMessage());
            }
        }

        // If roosted, remove flying type from the base types
        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
            // Roost builds the result from base types minus Flying and returns without caching.
            // Example: [Normal, Flying] roosted becomes [Normal]; [Flying] becomes [Normal]
            // through the fallback below.
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("flying")) {
                    result.add(type);
                }
            }
            // If only had flying type and now empty, use Normal as fallback
            if (result.isEmpty()) {
                ElementalType normalType = stringToElementalType("Normal");
                if (normalType != null) result.add(normalType);
            }
            // Add any additional type from moves
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            // This return skips the Burn Up and Double Shock checks, so Roost takes precedence
            // over both for the same Pokemon.
            return result;
        }

        // PRIORITY 7: Check for Burn Up - remove Fire type, don't replace with Normal
        if (BattleMessageSubscriber.hasBurnedUp(side, pokemonName)) {
            // Check if a transformed type was set
            String burnUpTransformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
            // If a transformed type is recorded, only that type is shown; otherwise Fire is
            // removed from the base types.
            if (burnUpTransformedType != null && !burnUpTransformedType.isEmpty()) {
                ElementalType newType = stringToElementalType(burnUpTransformedType);
                if (newType != null) {
                    result.add(newType);
                }
            } else {
                // No transformed type - just remove Fire from base types
                for (ElementalType type : baseTypes) {
                    if (!type.getName().equalsIgnoreCase("fire")) {
                        result.add(type);
                    }
                }
            }

            // Add any additional type from moves
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }

        // PRIORITY 8: Check for Double Shock - remove Electric type, don't replace with Normal
        if (BattleMessageSubscriber.hasDoubleShocked(side, pokemonName)) {
            // Remove Electric from the base types
            for (ElementalType type : baseTypes) {
                // Removes Electric without substituting Normal, so a pure Electric Pokemon yields
                // an empty list, which the callers draw as the typeless icon.
                if (!type.getName().equalsIgnoreCase("electric")) {
                    result.add(type);
                }
            }

            // Add any additional type from moves
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            // Like the Roost and Burn Up branches, this returns a fresh list without storing it in
            // the cache.
            return result;
        }

        // Add any additional type from moves (Trick-or-Treat, Forest's Curse)
        String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
        // No other modifier applied, so base types are kept and one distinct added type is
        // appended: [Grass, Poison] with Ghost becomes [Grass, Poison, Ghost].
        if (addedType != null && !addedType.isEmpty()) {
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Adding {} type to {} - baseTypes size: {}, baseTypes: {}",
                   addedType, pokemonName, baseTypes.size(), baseTypes);
            result.addAll(baseTypes);
            ElementalType addType = stringToElementalType(addedType);
            if (addType != null && !result.contains(addType)) {
                result.add(addType);
            }
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Final types for {} with added type: {}", pokemonName, result);
            return cacheDisplayTypes(cacheKey, now, result);
        }

        // No modifications - just return base types
        return cacheDisplayTypes(cacheKey, now, baseTypes);
    }

    /**
     * List.copyOf returns an unmodifiable list and rejects null elements, so callers receive a
     * list they cannot change and the cached entry cannot be altered through it.
     */
    private static List<ElementalType> cacheDisplayTypes(String cacheKey, long now, List<ElementalType> types) {
        // Expiry is computed from the time taken at the start of the lookup, so a slow lookup
        // leaves a shorter effective lifetime.
        List<ElementalType> immutableTypes = List.copyOf(types);
        if (cacheKey != null) {
            DISPLAY_TYPES_CACHE.put(cacheKey, new CachedDisplayTypes(now + DISPLAY_TYPES_CACHE_TTL_MS, immutableTypes));
        }
        return immutableTypes;
    }

    /**
     * Builds keys like "player|<uuid>|<class name>". A blank UUID falls back to the name, and a
     * missing name to "unknown", so null inputs still produce a key.
     */
    private static String buildDisplayTypesCacheKey(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
        StringBuilder key = new StringBuilder();
        key.append(side != null ? side : "?");
        key.append('|');
        // Preferring the UUID separates two same-species Pokemon; the name is used only when the
        // UUID is absent or blank.
        key.append(pokemonUUID != null && !pokemonUUID.isBlank() ? pokemonUUID : (pokemonName != null ? pokemonName : "unknown"));
        key.append('|');
        key.append(battlePokemon != null ? battlePokemon.getClass().getName() : "no-battle-pokemon");
        return key.toString();
    }

    /**
     * Resolves the Pokemon whose types are being copied and runs the same resolution chain on it,
     * sharing the visit set so cycles are detected across hops. Any unresolvable piece returns
     * null.
     */
    private static List<ElementalType> getReflectTargetTypes(String targetStorageKey, Set<String> reflectVisitKeys) {
        if (targetStorageKey == null || targetStorageKey.isBlank()) {
            return null;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return null;
        }

        // A key without a known prefix yields a null side; the name is then the whole key and both
        // sides are searched.
        String targetSide = extractSideFromStorageKey(targetStorageKey);
        String targetName = extractPokemonFromStorageKey(targetStorageKey);
        if (targetName == null || targetName.isBlank()) {
            return null;
        }

        // A target that is no longer active in the battle cannot be found, and the Reflect step
        // then falls through.
        Object targetBattlePokemon = findBattlePokemon(battle, targetSide, targetName);
        if (targetBattlePokemon == null) {
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Could not resolve Reflect Type target '{}'", targetStorageKey);
            return null;
        }

        // The target's own UUID is used so its cache entry and randomizer or entity lookups match
        // that Pokemon.
        String targetUuid = extractBattlePokemonUuid(targetBattlePokemon);
        return getDisplayTypesInternal(targetBattlePokemon, targetName, targetSide, targetUuid, reflectVisitKeys);
    }

    /**
     * Recognises only the three exact prefixes; any other key returns null.
     */
    private static String extractSideFromStorageKey(String storageKey) {
        if (storageKey == null) {
            return null;
        }
        if (storageKey.startsWith("player_")) {
            return "player";
        }
        if (storageKey.startsWith("opponent_")) {
            return "opponent";
        }
        if (storageKey.startsWith("unknown_")) {
            return "unknown";
        }
        return null;
    }

    /**
     * Strips the side prefix and its underscore: "opponent_Pikachu" yields "Pikachu", while a key
     * without a recognised prefix is returned whole.
     */
    private static String extractPokemonFromStorageKey(String storageKey) {
        if (storageKey == null || storageKey.isBlank()) {
            return null;
        }

        String side = extractSideFromStorageKey(storageKey);
        if (side == null) {
            return storageKey;
        }

        // side.length() + 1 skips the underscore after the prefix, for example 7 characters for
        // "player_".
        return storageKey.substring(side.length() + 1);
    }

    /**
     * Searches the named side first, treating any value other than "player" as the opponent side.
     * A null or blank side then tries player, then opponent; any other side tries the opposite
     * one. The first match wins.
     */
    private static Object findBattlePokemon(ClientBattle battle, String side, String pokemonName) {
        if (battle == null || pokemonName == null || pokemonName.isBlank()) {
            return null;
        }

        // For "unknown" this searches the opponent side first, then the player side through the
        // final fallback.
        Object match = findBattlePokemonOnSide("player".equals(side) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle), pokemonName);
        if (match != null) {
            return match;
        }

        if (side == null || side.isBlank()) {
            match = findBattlePokemonOnSide(BattleSideHelper.getPlayerSide(battle), pokemonName);
            if (match != null) {
                return match;
            }
            return findBattlePokemonOnSide(BattleSideHelper.getOpponentSide(battle), pokemonName);
        }

        // Falls back to the other side so a storage key recorded with the wrong side still
        // resolves.
        return findBattlePokemonOnSide("player".equals(side) ? BattleSideHelper.getOpponentSide(battle) : BattleSideHelper.getPlayerSide(battle), pokemonName);
    }

    /**
     * Walks actors and their active Pokemon in order and returns the first name match. Any error
     * while walking ends the search with null.
     */
    private static Object findBattlePokemonOnSide(Object battleSide, String pokemonName) {
        if (battleSide == null || pokemonName == null || pokemonName.isBlank()) {
            return null;
        }

        // The search is lowercased once with Locale.ROOT so comparisons do not depend on the
        // user's locale.
        String normalizedSearch = pokemonName.toLowerCase(Locale.ROOT);

        try {
            // The parameter is typed Object, so a value of another type throws ClassCastException,
            // which the catch below turns into null.
            ClientBattleSide side = (ClientBattleSide) battleSide;
            for (ClientBattleActor actor : side.getActors()) {
                for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                    ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                    if (battlePokemon == null) {
                        continue;
                    }

                    if (matchesBattlePokemonName(battlePokemon, normalizedSearch)) {
                        return battlePokemon;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Matches an exact species name first, ignoring case, then falls back to a substring match on
     * the display name, so a nickname that contains the search text also matches.
     */
    private static boolean matchesBattlePokemonName(Object battlePokemon, String normalizedSearch) {
        try {
            String speciesName = ((ClientBattlePokemon) battlePokemon).getSpecies().getName();
            if (speciesName != null && speciesName.toLowerCase(Locale.ROOT).equals(normalizedSearch)) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        // The substring test can match a longer display name, but species matches are checked
        // first within each Pokemon, not across the side.
        try {
            String displayName = ((ClientBattlePokemon) battlePokemon).getDisplayName().getString();
            return displayName != null && displayName.toLowerCase(Locale.ROOT).contains(normalizedSearch);
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Reads the UUID reflectively and returns its string form, or null if the method is missing or
     * returns null.
     */
    private static String extractBattlePokemonUuid(Object battlePokemon) {
        try {
            Object uuid = battlePokemon.getClass().getMethod("getUuid").invoke(battlePokemon);
            return uuid != null ? uuid.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Appends types supplied by the randomizer client for one Pokemon, or nothing. Opponents use
     * stored PvP types then wild types by UUID; the player side needs an active run with random
     * types. Any other side value adds nothing.
     */
    private static void appendRandomizedTypes(List<ElementalType> baseTypes, String pokemonName, String pokemonUUID, String side) throws Exception {
        ensureRandomizerReflection();
        if (!RANDOMIZER_REFLECTION_AVAILABLE) {
            return;
        }

        // Reflection exceptions are allowed to propagate; getDisplayTypesInternal catches them and
        // moves to the next priority.
        if ("opponent".equals(side)) {
            Boolean hasOpponentTypesStored = (Boolean) RANDOMIZER_HAS_OPPONENT_TYPES.invoke(null);
            if (Boolean.TRUE.equals(hasOpponentTypesStored)) {
                String[] opponentTypes = (String[]) RANDOMIZER_GET_OPPONENT_TYPES.invoke(null, pokemonUUID);
                if (opponentTypes != null && opponentTypes.length > 0) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found PvP opponent types for {} (UUID: {})", pokemonName, pokemonUUID);
                    appendTypeNames(baseTypes, opponentTypes);
                }
            }

            // Wild types are consulted only if no PvP opponent types resolved to at least one
            // ElementalType.
            if (baseTypes.isEmpty()) {
                String[] wildTypes = (String[]) RANDOMIZER_GET_WILD_TYPES.invoke(null, pokemonUUID);
                if (wildTypes != null && wildTypes.length > 0) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found wild types for {} (UUID: {})", pokemonName, pokemonUUID);
                    appendTypeNames(baseTypes, wildTypes);
                }
            }
            return;
        }

        // Null or "unknown" sides stop here, so the player run lookups never apply to them.
        if (!"player".equals(side)) {
            return;
        }

        // Boolean.TRUE.equals treats a null return as false, so missing results do not throw on
        // unboxing.
        Boolean isRunActive = (Boolean) RANDOMIZER_IS_RUN_ACTIVE.invoke(null);
        Boolean isRandomTypes = (Boolean) RANDOMIZER_IS_RANDOM_TYPES.invoke(null);
        if (Boolean.TRUE.equals(isRunActive) && Boolean.TRUE.equals(isRandomTypes)) {
            String[] playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_POKEMON.invoke(null, pokemonName, pokemonUUID);
            // The species lookup is optional; it is used only when the per-Pokemon lookup returns
            // nothing and the method was found at initialisation.
            if ((playerTypes == null || playerTypes.length == 0) && RANDOMIZER_GET_TYPES_FOR_SPECIES != null) {
                playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_SPECIES.invoke(null, pokemonName);
            }
            if (playerTypes != null && playerTypes.length > 0) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found player's randomized types for {} (UUID: {}): {}",
                        pokemonName, pokemonUUID, Arrays.toString(playerTypes));
                appendTypeNames(baseTypes, playerTypes);
            }
        }
    }

    /**
     * Converts names through the type registry and silently drops names that do not resolve, so
     * ["fire", "bogus"] appends only Fire.
     */
    private static void appendTypeNames(List<ElementalType> out, String[] names) {
        for (String typeName : names) {
            ElementalType type = stringToElementalType(typeName);
            if (type != null) {
                out.add(type);
            }
        }
    }

    /**
     * Tries each candidate id in insertion order and stops at the first whose suffix parses into
     * at least one resolvable type.
     */
    private static void appendRandomizedTypesFromShowdownId(List<ElementalType> baseTypes, Object battlePokemon, String pokemonName, String pokemonUUID, String side) {
        if (battlePokemon == null) {
            return;
        }

        // Candidates come from the species, the form, and the properties' species and form, with
        // duplicates collapsed.
        LinkedHashSet<String> showdownIds = collectShowdownIdCandidates(battlePokemon);
        for (String showdownId : showdownIds) {
            String[] randomizedTypes = parseRandomizerTypeSuffix(showdownId);
            if (randomizedTypes == null || randomizedTypes.length == 0) {
                continue;
            }

            appendTypeNames(baseTypes, randomizedTypes);
            // Parsed names that the registry cannot resolve leave the list empty, and the next
            // candidate is tried.
            if (!baseTypes.isEmpty()) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Parsed randomized showdown id '{}' for {} (UUID: {}, side: {}) -> {}",
                        showdownId, pokemonName, pokemonUUID, side, Arrays.toString(randomizedTypes));
                return;
            }
        }
    }

    /**
     * LinkedHashSet keeps first-seen order and drops repeats, so the battle Pokemon's own species
     * id is tried before the properties' values.
     */
    private static LinkedHashSet<String> collectShowdownIdCandidates(Object battlePokemon) {
        LinkedHashSet<String> showdownIds = new LinkedHashSet<>();
        // Each getter is probed independently, so a missing getForm does not stop the species id
        // from being collected.
        tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getSpecies");
        tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getForm");

        // Properties are optional; failures here leave whatever the first two probes collected.
        try {
            Method getProperties = battlePokemon.getClass().getMethod("getProperties");
            Object properties = getProperties.invoke(battlePokemon);
            if (properties != null) {
                tryAddShowdownIdFromGetter(showdownIds, properties, "getSpecies");
                tryAddShowdownIdFromGetter(showdownIds, properties, "getForm");
            }
        } catch (Throwable ignored) {
        }

        return showdownIds;
    }

    /**
     * Adds a normalised id from source.getterName() when one is found, skipping null, empty and
     * failing lookups.
     */
    private static void tryAddShowdownIdFromGetter(Set<String> showdownIds, Object source, String getterName) {
        if (source == null) {
            return;
        }

        try {
            Method getter = source.getClass().getMethod(getterName);
            Object target = getter.invoke(source);
            String showdownId = extractNormalizedShowdownId(target);
            if (showdownId != null && !showdownId.isEmpty()) {
                showdownIds.add(showdownId);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers a showdownId() method on the target and otherwise normalises its toString, so plain
     * strings and enums also produce candidates.
     */
    private static String extractNormalizedShowdownId(Object target) {
        if (target == null) {
            return null;
        }

        try {
            // A null showdownId result falls through to the toString fallback below.
            Method showdownIdMethod = target.getClass().getMethod("showdownId");
            Object showdownId = showdownIdMethod.invoke(target);
            if (showdownId != null) {
                return normalizeShowdownId(showdownId.toString());
            }
        } catch (Throwable ignored) {
        }

        // This fallback can produce an id from any object's text, which the suffix parser then
        // checks for a "rand" marker.
        return normalizeShowdownId(target.toString());
    }

    /**
     * Lowercases with Locale.ROOT and keeps only a-z and 0-9: " Mr. Mime " becomes "mrmime". Blank
     * input, or input with no letters or digits, yields null.
     */
    private static String normalizeShowdownId(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return null;
        }

        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        // Stripping separators lets "rand_fire_flying" and "rand-fire-flying" both parse as
        // "randfireflying".
        normalized = normalized.replaceAll("[^a-z0-9]", "");
        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * Parses the text after the last "rand" as one type id or two concatenated ids. For
     * "charizardrandfireflying" the suffix "fireflying" starts with "fire" and the remainder
     * equals "flying", giving ["fire", "flying"]. Anything else returns null.
     */
    private static String[] parseRandomizerTypeSuffix(String showdownId) {
        if (showdownId == null || showdownId.isBlank()) {
            return null;
        }

        // The last occurrence is used so an earlier "rand" inside the name does not start the
        // suffix.
        int randIndex = showdownId.lastIndexOf("rand");
        // Returns null when "rand" is absent or ends the string; for "xrand", randIndex + 4 equals
        // the length.
        if (randIndex < 0 || randIndex + 4 >= showdownId.length()) {
            return null;
        }

        String suffix = showdownId.substring(randIndex + 4);
        if (suffix.isBlank()) {
            return null;
        }

        // If a first-type prefix matches but the remainder is not a known id, scanning continues
        // with the next first type instead of giving up.
        for (String firstType : RANDOMIZER_TYPE_IDS) {
            if (!suffix.startsWith(firstType)) {
                continue;
            }

            // An exact first type with nothing left yields a single type, such as suffix "ice".
            String remainder = suffix.substring(firstType.length());
            if (remainder.isEmpty()) {
                return new String[] { firstType };
            }

            // The second type must equal the whole remainder, so three concatenated types or
            // trailing characters do not parse.
            for (String secondType : RANDOMIZER_TYPE_IDS) {
                if (remainder.equals(secondType)) {
                    return new String[] { firstType, secondType };
                }
            }
        }

        return null;
    }

    /**
     * Resolves the randomizer client class and its static methods once. Availability is true only
     * if every required method is found; getTypesForSpecies is optional and may stay null.
     */
    private static void ensureRandomizerReflection() {
        if (RANDOMIZER_REFLECTION_CHECKED) {
            return;
        }
        // The checked flag is set before the lookup, so a failure is recorded as unavailable and
        // never retried.
        RANDOMIZER_REFLECTION_CHECKED = true;

        try {
            Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
            RANDOMIZER_HAS_OPPONENT_TYPES = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
            RANDOMIZER_GET_OPPONENT_TYPES = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
            RANDOMIZER_GET_WILD_TYPES = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
            RANDOMIZER_IS_RUN_ACTIVE = randomizerClientClass.getMethod("isRunActive");
            RANDOMIZER_IS_RANDOM_TYPES = randomizerClientClass.getMethod("isRandomTypes");
            RANDOMIZER_GET_TYPES_FOR_POKEMON = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
            // The optional method is looked up separately so its absence does not disable the
            // whole randomizer integration.
            try {
                RANDOMIZER_GET_TYPES_FOR_SPECIES = randomizerClientClass.getMethod("getTypesForSpecies", String.class);
            } catch (NoSuchMethodException ignored) {
                RANDOMIZER_GET_TYPES_FOR_SPECIES = null;
            }
            RANDOMIZER_REFLECTION_AVAILABLE = true;
        } catch (Throwable ignored) {
            RANDOMIZER_REFLECTION_AVAILABLE = false;
        }
    }

    /**
     * Resolves the static type registry's get(String) once; a missing class or method leaves the
     * registry unavailable and every conversion returns null.
     */
    private static void ensureElementalTypesReflection() {
        if (ELEMENTAL_TYPES_REFLECTION_CHECKED) {
            return;
        }
        ELEMENTAL_TYPES_REFLECTION_CHECKED = true;

        try {
            Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
            ELEMENTAL_TYPES_GET_METHOD = elementalTypesClass.getMethod("get", String.class);
            ELEMENTAL_TYPES_REFLECTION_AVAILABLE = true;
        } catch (Throwable ignored) {
            ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
        }
    }

    /**
     * Convert a string type name to an ElementalType.
     * Used to apply Tera type, transformed types, and added type to existing types.
     */
    public static ElementalType stringToElementalType(String typeName) {
        // Null and empty names return null without touching reflection.
        if (typeName == null || typeName.isEmpty()) {
            return null;
        }

        try {
            ensureElementalTypesReflection();
            // Every caller treats null as "no type", so an unavailable registry degrades to
            // fallbacks rather than failing.
            if (!ELEMENTAL_TYPES_REFLECTION_AVAILABLE || ELEMENTAL_TYPES_GET_METHOD == null) {
                return null;
            }

            // Names are lowercased with Locale.ROOT before lookup, so "Water", "WATER" and "water"
            // all resolve alike.
            Object result = ELEMENTAL_TYPES_GET_METHOD.invoke(null, typeName.toLowerCase(Locale.ROOT));
            if (!(result instanceof ElementalType elementalType)) {
                return null;
            }
            return elementalType;
        } catch (Throwable t) {
            // Could not find type via reflection
            CobblemonBattleInfoClient.debug("Could not resolve type: {}", typeName);
        }

        return null;
    }

    /**
     * Try to get types from the Pokemon entity in the world.
     * The Pokemon object carries its actual (possibly randomized) types.
     */
    private static List<ElementalType> getTypesFromPokemonEntity(String pokemonUUID, String pokemonName) {
        // Looks up the world entity whose Pokemon data carries the given UUID and returns its
        // primary and, if present, secondary type. Returns null when there is no world, no match,
        // no types, or the UUID string is malformed.
        if (pokemonUUID == null || pokemonUUID.isEmpty()) {
            return null;
        }

        // UUID.fromString throws IllegalArgumentException on a malformed string; the outer catch
        // turns that into null.
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) {
                return null;
            }

            // Parsed once outside the loop so each entity comparison is a UUID equality check.
            UUID targetUUID = UUID.fromString(pokemonUUID);

            // Search for the Pokemon entity in the client world
            for (class_1297 entity : mc.field_1687.method_18112()) {
                // The class name check matches any class whose name contains "PokemonEntity", then
                // the rest is read by reflection.
                if (entity == null) continue;

                // Check if this is a PokemonEntity
                if (!entity.getClass().getName().contains("PokemonEntity")) continue;

                // Errors for a single entity skip only that entity, so one odd entity does not
                // stop the search.
                try {
                    // Get the pokemon property from the entity
                    Method getPokemonMethod = entity.getClass().getMethod("getPokemon");
                    Object pokemonData = getPokemonMethod.invoke(entity);
                    if (pokemonData == null) continue;

                    // Check if this Pokemon has the matching UUID
                    Method getUuidMethod = pokemonData.getClass().getMethod("getUuid");
                    UUID entityPokemonUUID = (UUID) getUuidMethod.invoke(pokemonData);

                    // The first entity with a matching UUID and at least one type wins; a match
                    // with no types lets the search continue.
                    if (entityPokemonUUID != null && entityPokemonUUID.equals(targetUUID)) {
                        java.util.List<ElementalType> result = new java.util.ArrayList<>();

                        // Try to get primary type directly from pokemonData
                        Method getPrimaryTypeMethod = pokemonData.getClass().getMethod("getPrimaryType");
                        // The primary type is added only if it is an ElementalType instance, so a
                        // null primary leaves only a possible secondary type.
                        Object primaryType = getPrimaryTypeMethod.invoke(pokemonData);
                        if (primaryType instanceof ElementalType) {
                            result.add((ElementalType) primaryType);
                        }

                        // Try to get secondary type directly from pokemonData
                        Method getSecondaryTypeMethod = pokemonData.getClass().getMethod("getSecondaryType");
                        Object secondaryType = getSecondaryTypeMethod.invoke(pokemonData);
                        if (secondaryType instanceof ElementalType) {
                            result.add((ElementalType) secondaryType);
                        }

                        // An empty result here does not return, so a later entity with the same
                        // UUID can still supply types.
                        if (!result.isEmpty()) {
                            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found Pokemon entity {} with UUID {}, got {} types from Pokemon object (may be randomized)",
                                    pokemonName, pokemonUUID, result.size());
                            return result;
                        }
                    }
                } catch (Throwable t) {
                    // Skip this entity and continue searching
                }
            }
        } catch (Throwable t) {
            // Reached on malformed UUIDs or failures outside the per-entity block.
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to find Pokemon entity for {}: {}", pokemonName, t.getMessage());
        }

        return null;
    }

    /**
     * Render a row of type icons (horizontally).
     */
    private static TypeTooltipData renderTypesRow(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        int offsetX = 0;
        TypeTooltipData hoveredType = null;

        // Blend is enabled and the shader alpha set to the battle opacity before drawing, then the
        // colour is reset to opaque white at the end so later HUD drawing is not tinted.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        // Terastallized rows use 18-pixel icons even when the Tera textures are not available and
        // the sprite sheet is drawn instead.
        int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;

        for (ElementalType type : types) {
            int iconX = x + offsetX;
            
            // Tera textures are chosen per type name only when Mega Showdown is loaded; otherwise
            // the regular sheet is used at the larger size.
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                // Use Mega Showdown Tera textures
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, iconX, y, iconSize, iconSize, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // Normal icon rendering
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                // Samples a 36x36 cell from the 648x36 sheet at column multiplier * 36 and scales
                // it to the icon size.
                gui.method_25293(
                    TYPE_SPRITE_SHEET,
                    iconX,
                    y,
                    iconSize,
                    iconSize,
                    textureX,
                    0.0f,
                    ICON_WIDTH,
                    ICON_HEIGHT,
                    SPRITE_SHEET_WIDTH,
                    SPRITE_SHEET_HEIGHT
                );
            }

            // Hit testing is inclusive on both edges, so a 14-pixel icon at x = 12 reports hover
            // for mouse X 12 through 26. The first hovered icon wins.
            if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            // Advances by size plus 1: 15 pixels per regular icon, 19 per Tera icon.
            offsetX += iconSize + ICON_SPACING;
        }

        // Resets the shared shader colour so an opacity below 1 does not leak into later HUD
        // rendering.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        return hoveredType;
    }

    /**
     * Width used to anchor and to place the status pill: 0 for no types, n * 8 + (n - 1) for n
     * regular icons (17 for two), and 10 for the single Tera icon when Mega Showdown is loaded.
     */
    private static int getCompactBattleTileTypeRowWidth(List<ElementalType> types, boolean isTerastallized) {
        if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
            return COMPACT_ROW_TERA_DISPLAY_SIZE;
        }

        if (types == null || types.isEmpty()) {
            return 0;
        }

        // With one type this is 8, since the spacing term is zero.
        return types.size() * COMPACT_ROW_DISPLAY_SIZE + (types.size() - 1) * COMPACT_ROW_ICON_SPACING;
    }

    /**
     * Computes the top-left of the compact type row inside the tile placement. The player row
     * starts just after the left portrait, while the opponent row is right-aligned before the
     * right-hand portrait. It returns {x, y}.
     */
    private static int[] getCompactBattleTileTypeAnchor(class_310 mc, ClientBattle battle, ActiveClientBattlePokemon activePokemon,
                                                        boolean isPlayerSide, int rank, boolean bottomVisibleSlot, int typeWidth) {
        CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, isPlayerSide, rank, true);
        int tileX = Math.round(placement.x());
        int tileY = placement.y();
        int tileWidth = placement.width();
        int tileHeight = placement.height();

        // Portrait geometry: 19-pixel square inset 4 from the tile edge, with 6 pixels of padding
        // to the content area. The status pill method uses the same values.
        int portraitSize = 19;
        int portraitInset = 4;
        // Example: a player tile at x = 100, width 120 puts the portrait at 104 and content at
        // 129; an opponent tile at the same spot puts the portrait at 197 and the content's right
        // edge at 191.
        int portraitX = isPlayerSide ? tileX + portraitInset : tileX + tileWidth - portraitInset - portraitSize;
        int contentX = isPlayerSide ? portraitX + portraitSize + 6 : tileX + 6;
        int contentRight = isPlayerSide ? tileX + tileWidth - 6 : portraitX - 6;
        // The bottom row sits 14 pixels above the tile's bottom edge plus the rank offset; a
        // 40-high tile at y = 50 with rank 0 gives 50 + 40 - 14 + 4 = 80.
        int bottomRowY = tileY + tileHeight - 14 + getCompactBattleTileTypeRowYOffset(isPlayerSide, rank, bottomVisibleSlot);
        // Player rows start 2 pixels left of the content edge, e.g. 127. Opponent rows end 2
        // pixels past the content's right edge: 191 - 17 + 2 = 176 for two icons.
        int startX = isPlayerSide ? contentX - 2 : contentRight - typeWidth + 2;
        return new int[] { startX, bottomRowY };
    }

    /**
     * Vertical adjustment per rank: rank 0 gives 4, rank 1 gives 0 + 4 = 4, rank 2 gives -4, and a
     * bottom-visible slot adds 8, so rank 2 at the bottom also gives 4. Other ranks get only the
     * bottom-visible term.
     */
    private static int getCompactBattleTileTypeRowYOffset(boolean isPlayerSide, int rank, boolean bottomVisibleSlot) {
        int secondSlotOffset = rank == 1 ? COMPACT_NATIVE_CLASSIC_SECOND_SLOT_Y_OFFSET : 0;
        int thirdSlotOffset = bottomVisibleSlot ? COMPACT_NATIVE_CLASSIC_THIRD_SLOT_Y_OFFSET : 0;
        // The side flag is accepted but not used; offsets depend only on rank and the
        // bottom-visible flag.
        if (rank == 0) {
            return 4 + secondSlotOffset + thirdSlotOffset;
        }
        if (rank == 2) {
            return -4 + secondSlotOffset + thirdSlotOffset;
        }
        return secondSlotOffset + thirdSlotOffset;
    }

    /**
     * Vertical offset for the status pill relative to the type row. For ranks 0 to 2 on either
     * side it evaluates to -1, since rank 1's +4 and -4 cancel and the bottom-visible term is 0;
     * other ranks get 0.
     */
    private static int getCompactBattleTileStatusYOffset(boolean isPlayerSide, int rank, boolean bottomVisibleSlot) {
        int secondSlotOffset = rank == 1 ? COMPACT_NATIVE_CLASSIC_SECOND_SLOT_Y_OFFSET : 0;
        int secondSlotStatusAdjust = rank == 1 ? COMPACT_NATIVE_CLASSIC_SECOND_SLOT_STATUS_Y_ADJUST : 0;
        int thirdSlotOffset = bottomVisibleSlot ? COMPACT_NATIVE_CLASSIC_THIRD_SLOT_STATUS_Y_OFFSET : 0;
        if (isPlayerSide && rank == 0) {
            return -1 + secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
        }
        if (isPlayerSide && rank == 1) {
            return -1 + secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
        }
        if (!isPlayerSide && rank == 0) {
            return -1 + secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
        }
        if (!isPlayerSide && rank == 1) {
            return -1 + secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
        }
        if (rank == 2) {
            return -1 + secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
        }
        // Ranks outside 0 to 2 skip the -1 base, giving 0 with the current constants.
        return secondSlotOffset + secondSlotStatusAdjust + thirdSlotOffset;
    }

    /**
     * Reports whether this Pokemon's tile is the lowest on its side by computing every active
     * tile's placement, with opponent ranks mirrored, and comparing Y values. Ties count as
     * bottom, and no active Pokemon means false.
     */
    private static boolean isBottomVisibleCompactSlot(class_310 mc, ClientBattle battle,
                                                      ActiveClientBattlePokemon activePokemon,
                                                      boolean isPlayerSide, int rank) {
        if (mc == null || battle == null || activePokemon == null) {
            return false;
        }

        // Uses the side's ordered active list so indices line up with the ranks the tile renderer
        // uses.
        ClientBattleSide side = isPlayerSide ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        List<ActiveClientBattlePokemon> activeMons = getOrderedActiveMons(side);
        if (activeMons.isEmpty()) {
            return false;
        }

        // The current placement is computed with the rank passed in, which the callers already
        // mirror for opponents.
        CustomBattleTileRenderer.TilePlacement currentPlacement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, isPlayerSide, rank, true);
        if (currentPlacement == null) {
            return false;
        }

        // If no other placement can be computed, maxY stays at Integer.MIN_VALUE and the current
        // tile counts as the bottom.
        int maxY = Integer.MIN_VALUE;
        int totalMons = activeMons.size();
        for (int index = 0; index < totalMons; index++) {
            ActiveClientBattlePokemon other = activeMons.get(index);
            if (other == null || other.getBattlePokemon() == null) {
                continue;
            }
            // Opponents are mirrored as in the main loop: with three active opponents, indices 0,
            // 1 and 2 become ranks 2, 1 and 0.
            int visibleRank = isPlayerSide ? index : totalMons - index - 1;
            CustomBattleTileRenderer.TilePlacement otherPlacement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, other, isPlayerSide, visibleRank, true);
            if (otherPlacement != null) {
                maxY = Math.max(maxY, otherPlacement.y());
            }
        }

        // Greater-or-equal means two tiles at the same Y both count as bottom-visible.
        return currentPlacement.y() >= maxY;
    }

    /**
     * Returns the side's active Pokemon with non-null battle data, preferring the side's own
     * active list and falling back to walking actors when that list yields none. A null side gives
     * an empty list.
     */
    private static List<ActiveClientBattlePokemon> getOrderedActiveMons(ClientBattleSide side) {
        List<ActiveClientBattlePokemon> activeMons = new ArrayList<>();
        if (side == null) {
            return activeMons;
        }

        // Entries without battle data are skipped so empty slots do not take a rank.
        for (ActiveClientBattlePokemon activePokemon : side.getActiveClientBattlePokemon()) {
            if (activePokemon != null && activePokemon.getBattlePokemon() != null) {
                activeMons.add(activePokemon);
            }
        }
        if (!activeMons.isEmpty()) {
            return activeMons;
        }

        // The actor walk is used only when the side list produced nothing.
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
     * Compact row path: measures the row, anchors it, places the status pill relative to that
     * width, then draws the icons. The pill goes first so the icons are drawn after it.
     */
    private static TypeTooltipData renderCompactBattleTileTypes(class_332 gui, class_310 mc, ClientBattle battle,
                                                                ActiveClientBattlePokemon activePokemon, boolean isPlayerSide,
                                                                int rank, boolean bottomVisibleSlot, List<ElementalType> types, float opacity, boolean isTerastallized,
                                                                int mouseX, int mouseY) {
        // The width drives both the opponent-side right alignment and the pill's horizontal
        // position.
        int typeWidth = getCompactBattleTileTypeRowWidth(types, isTerastallized);
        int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, typeWidth);
        // The pill can decline to draw when it does not fit; the icons are drawn either way.
        renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, typeWidth, anchor[0], anchor[1], opacity);
        return renderCompactTypesRow(gui, types, anchor[0], anchor[1], opacity, isTerastallized, mouseX, mouseY);
    }

    /**
     * Stellar compact path; the single orb is measured at the compact Tera size of 10 for
     * anchoring and pill placement.
     */
    private static TypeTooltipData renderCompactBattleTileStellarType(class_332 gui, class_310 mc, ClientBattle battle,
                                                                      ActiveClientBattlePokemon activePokemon, boolean isPlayerSide,
                                                                      int rank, boolean bottomVisibleSlot, float opacity, int mouseX, int mouseY) {
        // A width of 10 right-aligns the orb on opponent tiles the same way as a single Tera icon.
        int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, COMPACT_ROW_TERA_DISPLAY_SIZE);
        renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, COMPACT_ROW_TERA_DISPLAY_SIZE, anchor[0], anchor[1], opacity);
        return renderCompactStellarType(gui, anchor[0], anchor[1], opacity, mouseX, mouseY);
    }

    /**
     * Typeless compact path, measured as one regular compact icon of 8 pixels.
     */
    private static TypeTooltipData renderCompactBattleTileTypelessIcon(class_332 gui, class_310 mc, ClientBattle battle,
                                                                       ActiveClientBattlePokemon activePokemon, boolean isPlayerSide,
                                                                       int rank, boolean bottomVisibleSlot, float opacity, int mouseX, int mouseY) {
        int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, COMPACT_ROW_DISPLAY_SIZE);
        renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, bottomVisibleSlot, COMPACT_ROW_DISPLAY_SIZE, anchor[0], anchor[1], opacity);
        return renderCompactTypelessIcon(gui, anchor[0], anchor[1], opacity, mouseX, mouseY);
    }

    /**
     * Draws compact type icons in the raised overlay layer and returns the first hovered type's
     * tooltip. Tera mode draws only the first type, nudged up by 1 pixel.
     */
    private static TypeTooltipData renderCompactTypesRow(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized,
                                                         int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // Must be matched by the pop at the end; an early return between them would leave the pose
        // stack unbalanced.
        pushCompactBattleTileOverlayLayer(gui);

        TypeTooltipData hoveredType = null;
        // Tera icons are 10 pixels only when Mega Showdown is loaded, otherwise every icon uses
        // the 8-pixel compact size.
        int iconSize = (isTerastallized && MEGA_SHOWDOWN_LOADED) ? COMPACT_ROW_TERA_DISPLAY_SIZE : COMPACT_ROW_DISPLAY_SIZE;
        int offsetX = 0;
        for (ElementalType type : types) {
            // Null entries are skipped without advancing the offset, so they leave no gap.
            if (type == null) {
                continue;
            }

            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                // The Tera icon is drawn one pixel higher than the hit box tested below, which
                // still starts at y.
                gui.method_25293(teraIcon, x + offsetX, y - 1, iconSize, iconSize, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, x + offsetX, y, iconSize, iconSize, textureX, 0.0f, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }

            if (hoveredType == null && isMouseOver(mouseX, mouseY, x + offsetX, y, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetX += iconSize + COMPACT_ROW_ICON_SPACING;
            // Tera mode shows a single icon, matching the width of 10 reported by
            // getCompactBattleTileTypeRowWidth.
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                break;
            }
        }

        // Pops the pose entry pushed above before resetting the shader colour.
        popCompactBattleTileOverlayLayer(gui);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        return hoveredType;
    }

    /**
     * Draws the status condition pill beside the compact type row when one is known and it fits
     * between the content edges and any speed label. On the player side it sits right of the
     * icons; on the opponent side left of them, pushed right of the speed label if needed.
     */
    private static void renderCompactBattleTileStatusPill(class_332 gui, class_310 mc, ClientBattle battle,
                                                          ActiveClientBattlePokemon activePokemon, boolean isPlayerSide,
                                                          int rank, boolean bottomVisibleSlot, int typeWidth, int iconStartX,
                                                          int bottomRowY, float opacity) {
        // Skipped when custom top battle tiles are active.
        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        // The battle status's showdown name is used first; for the player side, an empty status
        // falls back to the party tracker's effective status id.
        String statusText = null;
        PersistentStatus status = battlePokemon.getStatus();
        if (status != null) {
            statusText = status.getShowdownName();
        }

        // Only the local player's side has tracker data, so opponents with no status show no pill.
        if ((statusText == null || statusText.isBlank()) && isPlayerSide) {
            statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activePokemon, battlePokemon);
        }

        if (statusText == null || statusText.isBlank()) {
            return;
        }

        // Recomputes the same portrait and content bounds as the anchor method so the fit checks
        // match the row's geometry.
        CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, isPlayerSide, rank, true);
        int tileX = Math.round(placement.x());
        int tileWidth = placement.width();
        int portraitSize = 19;
        int portraitInset = 4;
        int portraitX = isPlayerSide ? tileX + portraitInset : tileX + tileWidth - portraitInset - portraitSize;
        int contentX = isPlayerSide ? portraitX + portraitSize + 6 : tileX + 6;
        int contentRight = isPlayerSide ? tileX + tileWidth - 6 : portraitX - 6;
        class_327 font = mc.field_1772;
        // Measured with the same scale passed to the drawing call, so the fit check uses the drawn
        // width.
        int statusWidth = CustomBattleTileRenderer.getNativeStatusPillWidthCompact(font, statusText, COMPACT_STATUS_TEXT_SCALE);
        CustomBattleTileRenderer.SpeedInfo speedInfo = BattleTileSpeedRangeRenderer.resolveSpeedInfo(activePokemon, battlePokemon, isPlayerSide ? "player" : "opponent");
        // The speed label position is read even when no speed info exists; it is used only when
        // speedInfo is non-null.
        int speedX = BattleTileSpeedRangeRenderer.getCompactSpeedLabelX(mc, battle, activePokemon, isPlayerSide, rank, mc.method_22683().method_4486());
        int speedWidth = speedInfo == null ? 0 : BattleTileSpeedRangeRenderer.getScaledTextWidth(font, "SPE " + speedInfo.text(), COMPACT_STATUS_TEXT_SCALE);
        int statusX;
        // Player pill starts one pixel after the icons: with the row at 127 and width 17 it starts
        // at 145. It must stay within the content area and end 2 pixels before the speed label, or
        // before the content's right edge when there is no speed label.
        if (isPlayerSide) {
            // With an empty row the width is 0 and no gap is added, so the pill starts at the
            // anchor.
            statusX = iconStartX + typeWidth + (typeWidth > 0 ? 1 : 0);
            int bottomRowLimit = speedInfo != null ? speedX - 2 : contentRight;
            if (statusX < contentX || statusX + statusWidth > bottomRowLimit) {
                return;
            }
        } else {

            // Opponent pills must start at least 3 pixels past the end of the speed label when one
            // is shown, otherwise at the content's left edge.
            int minimumStatusX = speedInfo != null ? speedX + speedWidth + 3 : contentX;
            // The preferred spot ends 4 pixels before the icons: a row at 176 with a 20-pixel pill
            // gives 152. Math.max then pushes it right if it would overlap the speed label.
            int preferredStatusX = iconStartX - (statusWidth > 0 ? statusWidth + 4 : 0);
            statusX = Math.max(minimumStatusX, preferredStatusX);
            if (statusX < contentX || statusX + statusWidth > contentRight) {
                return;
            }
        }

        // The pill is drawn in the raised overlay layer so it is not hidden by the tile art.
        pushCompactBattleTileOverlayLayer(gui);
        // Y is the row's Y plus 1 plus the status offset, which is -1 for ranks 0 to 2, so the
        // pill normally shares the row's Y.
        CustomBattleTileRenderer.renderNativeStatusPillCompact(gui, font, statusText, statusX, bottomRowY + 1 + getCompactBattleTileStatusYOffset(isPlayerSide, rank, bottomVisibleSlot), opacity, COMPACT_STATUS_TEXT_SCALE);
        popCompactBattleTileOverlayLayer(gui);
    }

    /**
     * Draws the Stellar orb at the compact Tera size, one pixel above the row like other compact
     * Tera icons, and returns the Stellar tooltip when hovered.
     */
    private static TypeTooltipData renderCompactStellarType(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        pushCompactBattleTileOverlayLayer(gui);
        // Always uses the Mega Showdown texture path, without the loaded check that type rows use.
        class_2960 stellarIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + "stellar.png");
        gui.method_25293(stellarIcon, x, y - 1, COMPACT_ROW_TERA_DISPLAY_SIZE, COMPACT_ROW_TERA_DISPLAY_SIZE, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
        popCompactBattleTileOverlayLayer(gui);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // The hit box matches the drawn square, including the one-pixel lift.
        if (isMouseOver(mouseX, mouseY, x, y - 1, COMPACT_ROW_TERA_DISPLAY_SIZE, COMPACT_ROW_TERA_DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Stellar"), STELLAR_TOOLTIP_BORDER);
        }
        return null;
    }

    /**
     * Draws the typeless icon at the compact 8-pixel size in the overlay layer and returns the
     * Typeless tooltip when hovered.
     */
    private static TypeTooltipData renderCompactTypelessIcon(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        pushCompactBattleTileOverlayLayer(gui);
        gui.method_25293(TYPELESS_ICON, x, y, COMPACT_ROW_DISPLAY_SIZE, COMPACT_ROW_DISPLAY_SIZE, 0.0f, 0.0f, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);
        popCompactBattleTileOverlayLayer(gui);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        if (isMouseOver(mouseX, mouseY, x, y, COMPACT_ROW_DISPLAY_SIZE, COMPACT_ROW_DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Typeless"), TYPELESS_TOOLTIP_BORDER);
        }
        return null;
    }

    /**
     * Saves the current pose and translates forward along Z by the overlay layer value. Each call
     * must be followed by popCompactBattleTileOverlayLayer.
     */
    private static void pushCompactBattleTileOverlayLayer(class_332 gui) {
        gui.method_51448().method_22903();
        // Only Z changes, so X and Y coordinates passed to later drawing calls stay in screen
        // space.
        gui.method_51448().method_46416(0.0f, 0.0f, COMPACT_BATTLE_TILE_OVERLAY_Z_LAYER);
    }

    /**
     * Restores the pose saved by the matching push.
     */
    private static void popCompactBattleTileOverlayLayer(class_332 gui) {
        gui.method_51448().method_22909();
    }

    private static TypeTooltipData renderTypesColumn(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        int offsetY = 0;
        TypeTooltipData hoveredType = null;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        int iconSize = 10;

        for (ElementalType type : types) {
            int iconY = y + offsetY;

            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, x, iconY, iconSize, iconSize, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(
                    TYPE_SPRITE_SHEET,
                    x,
                    iconY,
                    iconSize,
                    iconSize,
                    textureX,
                    0.0f,
                    ICON_WIDTH,
                    ICON_HEIGHT,
                    SPRITE_SHEET_WIDTH,
                    SPRITE_SHEET_HEIGHT
                );
            }

            if (hoveredType == null && isMouseOver(mouseX, mouseY, x, iconY, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetY += iconSize + ICON_SPACING;
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        return hoveredType;
    }

    /**
     * Render a row of type icons (horizontally, reversed for opponent).
     */
    private static TypeTooltipData renderTypesRowReversed(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        // Same state handling as renderTypesRow: the shader alpha takes the opacity and is reset
        // to opaque white afterwards.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        TypeTooltipData hoveredType = null;
        int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;

        int offsetX = 0;

        // Iterates from the last type, placing each further left, so the first type ends up
        // leftmost and left-to-right reading order matches the player row.
        for (int i = types.size() - 1; i >= 0; i--) {
            ElementalType type = types.get(i);
            // x is the row's right edge. With x = 465 and two 14-pixel icons, the last type sits
            // at 451 and the first at 436.
            int iconX = x - iconSize - offsetX;
            
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                // Use Mega Showdown Tera textures
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, iconX, y, iconSize, iconSize, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // Normal icon rendering
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(
                    TYPE_SPRITE_SHEET,
                    iconX,
                    y,
                    iconSize,
                    iconSize,
                    textureX,
                    0.0f,
                    ICON_WIDTH,
                    ICON_HEIGHT,
                    SPRITE_SHEET_WIDTH,
                    SPRITE_SHEET_HEIGHT
                );
            }

            if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetX += iconSize + ICON_SPACING;
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        return hoveredType;
    }

    /**
     * Render Tera Orb (Stellar) icon.
     */
    private static TypeTooltipData renderStellarType(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        // Draws the Stellar orb at the larger Tera display size of 18 using the Mega Showdown
        // texture, and returns its tooltip when the 18-pixel box is hovered.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        // Use Mega Showdown stellar texture (32x32)
        class_2960 stellarIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + "stellar.png");
        gui.method_25293(stellarIcon, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE, 0.0f, 0.0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Tested after the colour reset; the hit box is the full drawn square with inclusive
        // edges.
        if (isMouseOver(mouseX, mouseY, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Stellar"), STELLAR_TOOLTIP_BORDER);
        }
        return null;
    }

    /**
     * Render Tera Orb (Stellar) icon reversed.
     */
    private static TypeTooltipData renderStellarTypeReversed(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        // Treats x as the right edge by shifting left by the orb size, so an opponent orb ends at
        // the column's edge.
        return renderStellarType(gui, x - TERA_DISPLAY_SIZE, y, opacity, mouseX, mouseY);
    }

    /**
     * Whether the Pokemon has used Burn Up or Double Shock.
     */
    private static boolean isTypeless(String side, String pokemonName) {
        // True when either move was recorded for this side and name. Callers combine it with an
        // empty type list to pick the typeless icon.
        return BattleMessageSubscriber.hasBurnedUp(side, pokemonName)
            || BattleMessageSubscriber.hasDoubleShocked(side, pokemonName);
    }

    /**
     * Draws the typeless icon at the regular 14-pixel size from x, returning the Typeless tooltip
     * on hover.
     */
    private static TypeTooltipData renderTypelessIcon(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        gui.method_25293(TYPELESS_ICON, x, y, DISPLAY_SIZE, DISPLAY_SIZE, 0.0f, 0.0f, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (isMouseOver(mouseX, mouseY, x, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Typeless"), TYPELESS_TOOLTIP_BORDER);
        }
        return null;
    }

    /**
     * Render typeless icon reversed for opponent.
     */
    private static TypeTooltipData renderTypelessIconReversed(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        // Right-aligns the icon so it ends at x, the opponent column's edge.
        int iconX = x - DISPLAY_SIZE;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        gui.method_25293(TYPELESS_ICON, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE, 0.0f, 0.0f, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (isMouseOver(mouseX, mouseY, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Typeless"), TYPELESS_TOOLTIP_BORDER);
        }
        return null;
    }

    /**
     * Inclusive on all four edges, so the tested area is one pixel wider and taller than the icon:
     * a 14-pixel icon at 12 covers 12 through 26.
     */
    private static boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Builds tooltip data from the type's localised display name when it is non-blank, otherwise
     * from its internal name with only the first letter capitalised. The border uses the type's
     * hue. A null type or an unusable name yields null.
     */
    private static TypeTooltipData getTypeTooltipData(ElementalType type) {
        if (type == null) {
            return null;
        }

        class_2561 tooltipText = null;
        try {
            class_2561 displayName = type.getDisplayName();
            if (displayName != null) {
                String localized = displayName.getString();
                if (localized != null && !localized.isBlank()) {
                    tooltipText = displayName;
                }
            }
        } catch (Throwable ignored) {
        }

        // Fallback capitalisation: "fire" and "FIRE" both become "Fire". A one-letter name works
        // because substring(1) is empty.
        if (tooltipText == null) {
            String fallback = type.getName();
            if (fallback == null || fallback.isBlank()) {
                return null;
            }
            // Both case changes use Locale.ROOT so the result does not vary with the user's
            // locale.
            fallback = fallback.substring(0, 1).toUpperCase(Locale.ROOT) + fallback.substring(1).toLowerCase(Locale.ROOT);
            tooltipText = class_2561.method_43470(fallback);
        }

        // The hue is taken as a packed colour and passed through the alpha fix below.
        int borderColor = normalizeTooltipBorderColor(type.getHue());
        return new TypeTooltipData(tooltipText, borderColor);
    }

    /**
     * Forces full opacity only when the alpha byte is zero: 0x3399FF becomes 0xFF3399FF. Any
     * non-zero alpha, even a faint one, is kept as is.
     */
    private static int normalizeTooltipBorderColor(int color) {
        if ((color & 0xFF000000) == 0) {
            return 0xFF000000 | (color & 0x00FFFFFF);
        }
        return color;
    }

    /**
     * Saves the pose, lifts by 5000 on Z, draws the centred tooltip and restores the pose, so the
     * tooltip renders above the overlay layer at 200.
     */
    private static void renderTypeTooltip(class_332 gui, int mouseX, int mouseY, TypeTooltipData tooltipData) {
        gui.method_51448().method_22903();
        // Keep this tooltip above HUD/tile overlays, including custom battle tile textures.
        gui.method_51448().method_46416(0.0f, 0.0f, 5000.0f);
        CustomTooltipRenderer.renderCompactCenteredTooltip(gui, tooltipData.text, mouseX, mouseY, tooltipData.borderColor);
        gui.method_51448().method_22909();
    }

    /**
     * Render mega evolution icon next to the type icons.
     *
     * @param gui The graphics context
     * @param x Base X position of the type icons
     * @param y Base Y position of the type icons
     * @param opacity Alpha value for fade
     * @param isPlayerSide true for player, false for opponent
     * @param typeCount Number of type icons being rendered (determines offset)
     */
    private static void renderMegaIcon(class_332 gui, int x, int y, float opacity, boolean isPlayerSide, int typeCount) {
        // Draws the 8-pixel mega badge near the type row. The position depends on side and type
        // count: player counts 1 and 2 both land near the row's top, and opponent positions are
        // measured from the row's left end. Counts other than 1 or 2 keep the base position.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        // Calculate position relative to type icons
        int typeIconsWidth = typeCount * DISPLAY_SIZE + (typeCount - 1) * ICON_SPACING;

        // Mega icon is 8x8, align vertically to center of type icon
        int iconY = y + 3; // Center roughly aligning with 14px icons (14-8)/2 = 3

        // Example with the player at x = 12, y = 90 and two types: iconX = 12 - 8 - 2 + 14 = 16
        // and iconY = 90 + 3 - 15 = 78. One type gives 2 + 14 = 16 and 93 - 15 = 78 as well.
        int iconX;
        if (isPlayerSide) {
            // Player's mega icon base position is 2px to the left of the type icons
            iconX = x - MEGA_ICON_DISPLAY_SIZE - 2;

            // Special offset for single-type player mega icons (right by one icon width, up by 15px)
            if (typeCount == 1) {
                // Shifts by one display size of 14, and up by 8 + 7 = 15, matching the dual-type
                // offsets with the current values.
                iconX += (DISPLAY_SIZE);
                iconY -= (MEGA_ICON_DISPLAY_SIZE + 7);
            }
            // Special offset for dual-type player mega icons (right and up custom)
            else if (typeCount == 2) {
                // These offsets are mutable static fields, so changing them moves every later
                // dual-type player badge.
                iconX += MEGA_ICON_OFFSET_X_PLAYER;
                iconY += MEGA_ICON_OFFSET_Y_PLAYER;
            }
        } else {
            // Opponent's mega icon base position is 2px to the left of the type icons
            iconX = x - typeIconsWidth - MEGA_ICON_DISPLAY_SIZE - 2;

            // Special offset for single-type opponent mega icons (custom position)
            if (typeCount == 1) {
                // Example with the opponent edge at x = 465 and one type: 465 - 14 - 8 - 2 + 15 =
                // 456.
                iconX += MEGA_ICON_OFFSET_X_OPPONENT_SINGLE;
                iconY += MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE;
            }
            // Special offset for dual-type opponent mega icons (custom position)
            else if (typeCount == 2) {
                // With two types the row width is 29, so 465 - 29 - 10 + 30 = 456, the same spot
                // as the single-type case.
                iconX += MEGA_ICON_OFFSET_X_OPPONENT;
                iconY += MEGA_ICON_OFFSET_Y_OPPONENT;
            }
        }

        // Render the mega icon at 8x8 (scaled down from 64x64)
        gui.method_25293(MEGA_ICON, iconX, iconY, MEGA_ICON_DISPLAY_SIZE, MEGA_ICON_DISPLAY_SIZE,
                 0.0f, 0.0f, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE);

        // Resets the shader colour so the badge's opacity does not affect later drawing.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
