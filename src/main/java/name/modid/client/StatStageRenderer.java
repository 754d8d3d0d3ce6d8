/*
 * Draws the battle HUD extras each frame for the current Cobblemon client battle: stat-stage pips,
 * side-wide screen labels and volatile-status icons for every occupied active slot on both sides.
 * init registers render as a HUD callback, and render walks the player actors first, then the
 * opponent actors, with opponent ranks reversed. Stat stages are looked up by display name, then
 * by species name, from BattleMessageSubscriber, with the battler's own stat changes as the last
 * fallback. normalizeStageHudStatKey folds every key source into eight canonical keys, so both
 * stage layouts read the same keys. Every color passes through BattleOpacityHelper.applyOpacity
 * with the battle opacity.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1044;
import net.minecraft.class_1047;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders stat stages, screens, and volatile status in Cobblemon's HUD.
 * Everything is faded with the battle opacity.
 */
public class StatStageRenderer {

    /**
     * Canonical stat keys in draw order. renderStats lists its rows in this order, and the strip
     * puts entry i at column i % 4, row i / 4, so the eight keys fill two rows of four. A key that
     * is not in this array is never drawn, even when the stats map holds a nonzero value for it.
     */
    private static final String[] CLASSIC_STAGE_HUD_ORDER = {
        "attack", "defence", "specialattack", "specialdefence", "speed", "accuracy", "evasion", "crit"
    };

    private static final int COMPACT_CLASSIC_STRIP_HEIGHT = 16;
    /**
     * Cells per strip row; with the eight keys in CLASSIC_STAGE_HUD_ORDER this gives exactly two
     * rows.
     */
    private static final int COMPACT_CLASSIC_COLUMNS = 4;
    /**
     * Pixel height of one strip row; each cell frames itself one pixel short of it, which leaves a
     * one-pixel gap between rows.
     */
    private static final int COMPACT_CLASSIC_ROW_HEIGHT = 6;
    /**
     * Label scale inside strip cells, used both to draw the label and in getScaledFontWidth, so
     * the pips start right after the label as it is actually drawn.
     */
    private static final float COMPACT_CLASSIC_TEXT_SCALE = 0.34f;
    /**
     * Strip pip geometry: each pip steps width plus gap, 3 pixels, so six pips span 5 * 3 + 2 = 17
     * pixels after the label.
     */
    private static final int COMPACT_CLASSIC_PIP_WIDTH = 2;
    private static final int COMPACT_CLASSIC_PIP_HEIGHT = 3;
    private static final int COMPACT_CLASSIC_PIP_GAP = 1;
    /**
     * Stage magnitudes above this are clamped, so a stage of +7 still shows six filled pips.
     */
    private static final int COMPACT_CLASSIC_MAX_PIPS = 6;
    /**
     * Strip label shadow color, drawn one pixel to the right of the label at the same height.
     */
    private static final int COMPACT_CLASSIC_TEXT_SHADOW_COLOR = 0x6806080C;
    private static final int COMPACT_CLASSIC_TEXT_SHADOW_X_OFFSET = 1;
    private static final int COMPACT_CLASSIC_TEXT_SHADOW_Y_OFFSET = 0;
    /**
     * Singles-only nudges for the strip: the player strip moves 3 left and 2 up, the opponent
     * strip 3 right and 2 up; compact battles skip them.
     */
    private static final int SINGLES_PLAYER_STRIP_X_OFFSET = -3;
    private static final int SINGLES_PLAYER_STRIP_Y_OFFSET = -2;
    private static final int SINGLES_OPPONENT_STRIP_X_OFFSET = 3;
    private static final int SINGLES_OPPONENT_STRIP_Y_OFFSET = -2;
    /**
     * Backdrop colors for stage rows and cells; every use replaces their alpha byte through
     * withAlpha before applying opacity.
     */
    private static final int CLASSIC_STAGE_BACKDROP_BORDER = 0xFF6C717C;
    private static final int CLASSIC_STAGE_BACKDROP_TOP = 0xFF555A66;
    private static final int CLASSIC_STAGE_BACKDROP_BOTTOM = 0xFF353942;
    private static final int CLASSIC_STAGE_BACKDROP_SHEEN = 0xFFB7BEC9;

    private static final String UP_ARROW = "↑";
    private static final String DOWN_ARROW = "↓";

    /**
     * Status icon textures drawn by renderVolatileStatus through renderIcon, one per status.
     */
    private static final class_2960 LEECH_SEED_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/leech_seed.png");
    private static final class_2960 TAILWIND_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/tailwind.png");
    private static final class_2960 UNGROUNDED_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/ungrounded.png");
    private static final class_2960 GROUNDED_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/grounded.png");
    private static final class_2960 INGRAIN_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/ingrain.png");
    private static final class_2960 AQUA_RING_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/aqua_ring.png");
    private static final class_2960 SUBSTITUTE_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/substitute.png");
    private static final class_2960 EMBARGO_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/embargo.png");
    private static final class_2960 HEAL_BLOCK_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/heal_block.png");
    private static final class_2960 CONFUSION_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/confusion.png");
    private static final class_2960 TAUNT_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/taunt.png");
    private static final class_2960 ENCORE_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/encore.png");
    private static final class_2960 SALT_CURE_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/salt_cure.png");
    private static final class_2960 INFESTATION_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/infestation.png");
    private static final class_2960 IDENTIFIED_ICON = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/identified.png");

    /**
     * ICON_SIZE is both the on-screen icon square and the hover box for its tooltip;
     * ICON_TEXTURE_SIZE is the full source size, so the whole texture is scaled into the icon
     * square.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 64;

    /**
     * Filled-pip colors for raised and lowered stages.
     */
    private static final int COLOR_POSITIVE = 0xFF55FF55;
    private static final int COLOR_NEGATIVE = 0xFFFF5555;

    /**
     * Per-screen label and tint colors, chosen by exact screen name in getScreenColor.
     */
    private static final int COLOR_SCREEN_LIGHT = 0xFFFFFF55;
    private static final int COLOR_SCREEN_REFLECT = 0xFFFF55AA;
    private static final int COLOR_SCREEN_VEIL = 0xFF55FFFF;
    private static final int COLOR_SCREEN_SAFEGUARD = 0xFF55FF55;
    private static final int COLOR_SCREEN_MIST = 0xFFAADDFF;
    private static final int COLOR_SCREEN_LUCKY_CHANT = 0xFFFFD700;

    /**
     * Portrait box used as the area for the singles screen tint; the player box sits 14 px from
     * the left edge, and the opponent box mirrors it from the right.
     */
    private static final int PORTRAIT_WIDTH = 35;
    private static final int PORTRAIT_HEIGHT = 33;
    private static final int PORTRAIT_X_OFFSET = 14;
    private static final int PORTRAIT_Y_OFFSET = 16;
    /**
     * Type icon geometry, used only to place screen labels beside the type icons: the label row is
     * vertically centered on TYPE_ICON_BASE_Y and starts after the icons' combined width.
     */
    private static final int TYPE_ICON_SIZE = 14;
    private static final int TYPE_ICON_SPACING = 1;
    private static final int TYPE_ICON_BASE_X_PLAYER = 12;
    private static final int TYPE_ICON_BASE_Y = 50;

    private static final int COLOR_SUBSTITUTE = 0xFF55AAFF;
    private static final int COLOR_LEECH_SEED = 0xFF55FF55;
    private static final int COLOR_INGRAIN = 0xFF88AA44;
    /**
     * Colors for the turn-count digits drawn beside the tailwind, ungrounded, embargo and heal
     * block icons.
     */
    private static final int COLOR_TAILWIND = 0xFF99DDFF;
    private static final int COLOR_UNGROUNDED = 0xFFFFDD55;
    private static final int COLOR_GROUNDED = 0xFF8B4513;
    private static final int COLOR_EMBARGO = 0xFF444444;
    private static final int COLOR_HEAL_BLOCK = 0xFFFF4444;

    private static final String SUBSTITUTE_SYMBOL = "\u2592";
    private static final String LEECH_SEED_SYMBOL = "\u2740";
    private static final String INGRAIN_SYMBOL = "\u2193";
    private static final String TAILWIND_SYMBOL = "\u21d2";

    /**
     * Hooks render into HUD drawing through the platform event service; the tick delta passed to
     * the callback is not used.
     */
    public static void init() {
        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            // Any Throwable from render is caught and dropped, so a failure stops that frame's
            // drawing at that point and does not reach the HUD callback.
            try {
                render(gui);
            } catch (Throwable e) {
            }
        });
        CobblemonBattleInfoClient.debug("StatStageRenderer initialized");
    }

    /**
     * Per-frame entry point: returns at once without a battle or when faded out, then runs the
     * player pass and the opponent pass. Each pass picks a stage layout, draws screen labels and
     * status icons per occupied slot.
     */
    private static void render(class_332 gui) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // No active client battle means nothing to draw.
        if (battle == null) return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        // Compact mode covers any format with more than one battler per side; singles is the only
        // non-compact case and selects different layouts below.
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        // Vertical step between slots in the custom-tile row layout; player slot 1 starts at 68 +
        // 40 = 108.
        int VERTICAL_SPACING = 40;
        float opacity = BattleOpacityHelper.getBattleOpacity();

        // At or below 0.01 opacity the whole overlay is skipped instead of drawn invisibly.
        if (opacity <= 0.01f) {
            return;
        }

        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);

        // Count of occupied active slots on the player side, passed to renderScreenOverlays to
        // find the bottom tile in compact mode; slots with no battler are not counted.
        int totalPlayerPokemon = 0;
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                if (active.getBattlePokemon() != null) totalPlayerPokemon++;
            }
        }

        // playerSlot advances only for occupied slots, so an empty active slot does not leave a
        // gap in the layout.
        int playerSlot = 0;
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon == null) continue;

                String displayName = pokemon.getDisplayName().getString();
                String speciesName = pokemon.getSpecies().getName();
                // Lookup order: tracked stages under the display name, then under the species name
                // when the nickname differs, then the battler's own stat changes. A nickname with
                // no tracked entry is therefore tried again under the species name.
                Map<String, Integer> stats = findStatsForPokemon("player", displayName);
                if (stats.isEmpty() && !displayName.equals(speciesName)) {
                    stats = findStatsForPokemon("player", speciesName);
                }
                if (stats.isEmpty()) {
                    stats = getStatsFromPokemon(pokemon);
                }

                // Either toggle turns on stage drawing. The stage draw is wrapped in a
                // method_22903 / method_22909 pair around a method_46416 call with 100 as its
                // third argument, so that offset is undone before screens and icons draw.
                if (BattleExtrasConfig.useClassicTopTileStatHud() ||BattleExtrasConfig.isStatStagesEnabled()) {
                    gui.method_51448().method_22903();
                    gui.method_51448().method_46416(0.0f, 0.0f, 100.0f);
                    // Compact battles use the strip only when the compact option is on; otherwise
                    // they draw no stages here. Singles draws no stages when edge stat tabs are
                    // on; otherwise it uses the strip, or the row list when custom top tiles are
                    // on.
                    if (isCompact && BattleExtrasConfig.shouldRenderCompactClassicStatHud()) {
                        renderTopTileClassicStatsStrip(gui, mc, battle, active, stats, true, playerSlot, true, opacity);
                    } else if (!isCompact && !BattleExtrasConfig.useEdgeStatTabs()) {
                        if (!BattleExtrasConfig.useCustomTopBattleTiles()) {
                            renderTopTileClassicStatsStrip(gui, mc, battle, active, stats, true, playerSlot, false, opacity);
                        } else {
                            // Row list layout for the player: rows start at x 8 and grow
                            // rightward, and the first slot's top row is at y 68.
                            int baseX = 8;
                            int baseY = 68 + playerSlot * VERTICAL_SPACING;
                            renderStats(gui, mc, stats, baseX, baseY, false, opacity, false);
                        }
                    }
                    gui.method_51448().method_22909();
                }

                // Screens belong to the whole side, so compact battles draw them once, from slot
                // 0, while singles draws them for its slot. Custom top tiles suppress them
                // entirely.
                if (BattleExtrasConfig.isScreensDisplayEnabled() && !BattleExtrasConfig.useCustomTopBattleTiles()
                        && (!isCompact || playerSlot == 0)) {
                    Map<String, Integer> playerScreens = BattleMessageSubscriber.getScreensForSide("player");
                    int portraitX = PORTRAIT_X_OFFSET;
                    // Portraits and type icons step down 50 px per slot, so slot 1's portrait
                    // starts at 16 + 50 = 66.
                    int portraitY = PORTRAIT_Y_OFFSET + playerSlot * 50;
                    int numTypes = getTypeCount(pokemon);
                    int typeIconsY = TYPE_ICON_BASE_Y + playerSlot * 50;
                    renderScreenOverlays(gui, mc, playerScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, false, opacity, numTypes, typeIconsY, screenWidth, isCompact, totalPlayerPokemon);
                }

                if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                    // Player icons start at x 165 and grow rightward; the opponent mirror starts
                    // at screenWidth - 165 and grows leftward.
                    int statusX = 165;
                    // In compact mode the icon row follows the tile placement; otherwise it sits
                    // at 16 + 50 * slot.
                    int statusY = resolveCompactVolatileStatusY(mc, battle, active, true, playerSlot, isCompact);
                    renderVolatileStatus(gui, mc, speciesName, statusX, statusY, false, opacity, "player");
                }

                playerSlot++;
            }
        }

        // Occupied opponent slot count, needed both to reverse ranks and to place the compact
        // screen label.
        int totalOpponentPokemon = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                if (active.getBattlePokemon() != null) totalOpponentPokemon++;
            }
        }

        int oppSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon == null) continue;

                String displayName = pokemon.getDisplayName().getString();
                String speciesName = pokemon.getSpecies().getName();

                Map<String, Integer> stats = findStatsForPokemon("opponent", displayName);
                if (stats.isEmpty() && !displayName.equals(speciesName)) {
                    stats = findStatsForPokemon("opponent", speciesName);
                }
                if (stats.isEmpty()) {
                    stats = getStatsFromPokemon(pokemon);
                }

                // Opponent slots are laid out in reverse order
                int reversedSlot = totalOpponentPokemon - oppSlot - 1;

                // With three opponents, oppSlot 0, 1, 2 maps to rank 2, 1, 0, and that rank drives
                // every position below. The stage layout choice matches the player pass.
                if (BattleExtrasConfig.useClassicTopTileStatHud() ||BattleExtrasConfig.isStatStagesEnabled()) {
                    gui.method_51448().method_22903();
                    gui.method_51448().method_46416(0.0f, 0.0f, 100.0f);
                    if (isCompact && BattleExtrasConfig.shouldRenderCompactClassicStatHud()) {
                        renderTopTileClassicStatsStrip(gui, mc, battle, active, stats, false, reversedSlot, true, opacity);
                    } else if (!isCompact && !BattleExtrasConfig.useEdgeStatTabs()) {
                        if (!BattleExtrasConfig.useCustomTopBattleTiles()) {
                            renderTopTileClassicStatsStrip(gui, mc, battle, active, stats, false, reversedSlot, false, opacity);
                        } else {
                            // Opponent row list: rows are right-aligned to screenWidth - 18, and
                            // the first row sits at y 64, four pixels above the player column.
                            int baseX = screenWidth - 18;
                            int baseY = 64 + reversedSlot * VERTICAL_SPACING;
                            renderStats(gui, mc, stats, baseX, baseY, true, opacity, false);
                        }
                    }
                    gui.method_51448().method_22909();
                }

                if (BattleExtrasConfig.isScreensDisplayEnabled() && !BattleExtrasConfig.useCustomTopBattleTiles()
                        && (!isCompact || oppSlot == 0)) {
                    Map<String, Integer> oppScreens = BattleMessageSubscriber.getScreensForSide("opponent");
                    // The opponent portrait mirrors the player's: its right edge sits 14 px from
                    // the screen edge, so a screen 400 wide puts it at x = 400 - 35 - 14 = 351.
                    int portraitX = screenWidth - PORTRAIT_WIDTH - PORTRAIT_X_OFFSET;
                    int portraitY = PORTRAIT_Y_OFFSET + reversedSlot * 50;
                    int numTypes = getTypeCount(pokemon);
                    int typeIconsY = TYPE_ICON_BASE_Y + reversedSlot * 50;
                    renderScreenOverlays(gui, mc, oppScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, true, opacity, numTypes, typeIconsY, screenWidth, isCompact, totalOpponentPokemon);
                }

                if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                    // Status icons for the opponent are right-anchored at screenWidth - 165, with
                    // alignRight set so each icon is placed to the left of the previous one.
                    int statusX = screenWidth - 165;
                    int statusY = resolveCompactVolatileStatusY(mc, battle, active, false, reversedSlot, isCompact);
                    renderVolatileStatus(gui, mc, speciesName, statusX, statusY, true, opacity, "opponent");
                }

                oppSlot++;
            }
        }
    }

    /**
     * Side-scoped lookup. It returns the subscriber's map only when it is non-null and non-empty,
     * and an empty map otherwise, including for a null or empty name. Callers therefore only need
     * an isEmpty test to move on to the next fallback.
     */
    private static Map<String, Integer> findStatsForPokemon(String side, String searchName) {
        if (searchName == null || searchName.isEmpty()) {
            return java.util.Collections.emptyMap();
        }

        Map<String, Integer> stats = BattleMessageSubscriber.getStatStagesForPokemon(side, searchName);
        if (stats != null && !stats.isEmpty()) return stats;

        return java.util.Collections.emptyMap();
    }

    /**
     * Fallback from the battler's own stat changes. Keys are lower-cased from toString and mapped
     * to short names; zero and null values are dropped, and any exception yields an empty map. A
     * key that lower-cases to special_attack with value -1 becomes "spa" -> -1, which
     * normalizeStageHudStatKey later turns into "specialattack".
     */
    private static Map<String, Integer> getStatsFromPokemon(ClientBattlePokemon pokemon) {
        if (pokemon == null) return java.util.Collections.emptyMap();
        try {
            Map<?, Integer> statChanges = pokemon.getStatChanges();
            if (statChanges == null || statChanges.isEmpty()) return java.util.Collections.emptyMap();
            Map<String, Integer> result = new java.util.HashMap<>();
            for (Map.Entry<?, Integer> entry : statChanges.entrySet()) {
                if (entry.getValue() != null && entry.getValue() != 0) {
                    String statName = entry.getKey().toString().toLowerCase(Locale.ROOT);
                    switch (statName) {
                        case "attack" -> result.put("atk", entry.getValue());
                        case "defence", "defense" -> result.put("def", entry.getValue());
                        case "special_attack" -> result.put("spa", entry.getValue());
                        case "special_defence", "special_defense" -> result.put("spd", entry.getValue());
                        case "speed" -> result.put("spe", entry.getValue());
                        case "accuracy" -> result.put("accuracy", entry.getValue());
                        case "evasion" -> result.put("evasion", entry.getValue());
                        // Unrecognised names are kept lower-cased, so normalizeStageHudStatKey can
                        // still match them after stripping underscores.
                        default -> result.put(statName, entry.getValue());
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return java.util.Collections.emptyMap();
        }
    }

    private static Map<String, Integer> findStatsForPokemon(String searchName) {
        if (searchName == null || searchName.isEmpty()) {
            return java.util.Collections.emptyMap();
        }

        Map<String, Integer> stats = BattleMessageSubscriber.getStatStagesForPokemon(searchName);
        if (stats != null && !stats.isEmpty()) return stats;

        Map<String, Map<String, Integer>> allStats = BattleMessageSubscriber.getAllStatStages();

        String searchLower = searchName.toLowerCase();
        for (Map.Entry<String, Map<String, Integer>> entry : allStats.entrySet()) {
            String keyLower = entry.getKey().toLowerCase();
            if (keyLower.startsWith("player_") || keyLower.startsWith("opponent_")) continue;
            if (keyLower.equals(searchLower)) return entry.getValue();
        }

        if (searchName.length() >= 3) {
            for (Map.Entry<String, Map<String, Integer>> entry : allStats.entrySet()) {
                String keyLower = entry.getKey().toLowerCase();
                if (keyLower.startsWith("player_") || keyLower.startsWith("opponent_")) continue;
                if (entry.getKey().length() >= 3 && (keyLower.contains(searchLower) || searchLower.contains(keyLower))) {
                    return entry.getValue();
                }
            }
        }

        return java.util.Collections.emptyMap();
    }

    /**
     * Draws one row per nonzero canonical stat, in CLASSIC_STAGE_HUD_ORDER, as a label followed by
     * six pips. It returns the height used in unscaled steps (rows times lineSpacing) or 0 when
     * nothing changed. With alignRight, each row ends at x instead of starting there.
     */
    private static int renderStats(class_332 gui, class_310 mc, Map<String, Integer> stats, int x, int y, boolean alignRight, float opacity, boolean isCompact) {
        Map<String, Integer> normalizedStats = normalizeClassicStageHudStats(stats);
        // This tests every normalized value, including keys outside the draw order, so a map whose
        // only nonzero entry is an unknown key passes here, draws no rows and returns 0.
        boolean hasChanges = normalizedStats.values().stream().anyMatch(v -> v != null && v != 0);
        if (!hasChanges) return 0;

        // The compact sizes apply only when isCompact is true; render always passes false.
        float scale = isCompact ? 0.60f : 0.75f;
        int lineSpacing = isCompact ? 8 : 10;

        // The method_22903 here is matched by method_22909 at the end, so the method_22905 scale
        // applies only to these rows.
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(scale, scale, 1.0f);

        int lineY = y;

        for (String statKey : CLASSIC_STAGE_HUD_ORDER) {
            int val = normalizedStats.getOrDefault(statKey, 0);
            if (val == 0) continue;

            String statLabel = getEdgeStyleStageHudLabel(statKey);
            int absVal = Math.abs(val);
            boolean isPositive = val > 0;
            int accentColor = getEdgeStyleStageHudAccent(statKey);
            int statColor = isPositive ? COLOR_POSITIVE : COLOR_NEGATIVE;
            int pipFilledColor = BattleOpacityHelper.applyOpacity(statColor, opacity);
            int pipEmptyColor = BattleOpacityHelper.applyOpacity(0x8832363F, opacity);
            int labelColor = BattleOpacityHelper.applyOpacity(accentColor, opacity);
            int shadowColor = BattleOpacityHelper.applyOpacity(0x9006080C, opacity);
            int rowBorder = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_BORDER, 156), opacity);
            int rowTop = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_TOP, 238), opacity);
            int rowBottom = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_BOTTOM, 234), opacity);
            int rowSheen = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_SHEEN, 118), opacity);

            // Positions are divided by scale, the factor given to method_22905 above, and
            // truncated. At scale 0.75, x 8 becomes 10 and y 68 becomes 90.
            int scaledX = (int)(x / scale);
            int scaledY = (int)(lineY / scale);

            int labelWidth = mc.field_1772.method_1727(statLabel);
            int pipWidth = 4;
            int pipGap = 1;
            int maxPips = 6;
            // Six pips 4 wide with 1-pixel gaps span 6 * 4 + 5 = 29, so a row is label width + 5 +
            // 29 + 6.
            int pipsWidth = (maxPips * pipWidth) + ((maxPips - 1) * pipGap);
            int rowWidth = labelWidth + 5 + pipsWidth + 6;
            int rowHeight = 9;

            // Right-aligned rows are shifted left by their full width so they end at the anchor.
            int drawX = alignRight ? (scaledX - rowWidth) : scaledX;

            // Layered backdrop: a border one pixel outside the row, the top fill, a darker fill
            // over the lower half, then a one-pixel sheen along the top edge. Each call draws over
            // the previous one, so the order matters.
            gui.method_25294(drawX - 2, scaledY - 1, drawX + rowWidth + 2, scaledY + rowHeight + 1, rowBorder);
            gui.method_25294(drawX - 1, scaledY, drawX + rowWidth + 1, scaledY + rowHeight, rowTop);
            gui.method_25294(drawX - 1, scaledY + (rowHeight / 2), drawX + rowWidth + 1, scaledY + rowHeight, rowBottom);
            gui.method_25294(drawX, scaledY, drawX + rowWidth, scaledY + 1, rowSheen);

            // The label is drawn twice, first offset by (1, 1) in the shadow color, then in its
            // accent color over it.
            gui.method_51433(mc.field_1772, statLabel, drawX + 1, scaledY + 1, shadowColor, false);
            gui.method_51433(mc.field_1772, statLabel, drawX, scaledY, labelColor, false);

            int pipStartX = drawX + labelWidth + 5;
            int pipY = scaledY + 2;
            int pipHeight = 5;

            for (int i = 0; i < maxPips; i++) {
                int pipX = pipStartX + (i * (pipWidth + pipGap));
                // Pips fill for i < |val|; a stage of -2 fills two pips in the negative color and
                // leaves four empty. Magnitudes above six fill all six because the loop stops at
                // maxPips.
                boolean filled = i < absVal;
                if (filled) {
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + pipHeight, pipFilledColor);
                    // A translucent one-pixel strip tops each filled pip, green-tinted for raises
                    // and red-tinted for drops.
                    int highlightColor = isPositive ? 0x4000FF00 : 0x40FF0000;
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + 1, BattleOpacityHelper.applyOpacity(highlightColor, opacity));
                } else {
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + pipHeight, pipEmptyColor);
                }
            }

            // lineY only advances for drawn rows, which is what makes the return value the used
            // height.
            lineY += lineSpacing;
        }

        gui.method_51448().method_22909();
        return lineY - y;
    }

    /**
     * Grid layout: it takes its position from the tile placement for this battler and rank, then
     * draws all eight cells in two rows of four, including cells whose stage is zero.
     */
    private static void renderTopTileClassicStatsStrip(class_332 gui,
                                                       class_310 mc,
                                                       ClientBattle battle,
                                                       ActiveClientBattlePokemon activePokemon,
                                                       Map<String, Integer> stats,
                                                       boolean playerSide,
                                                       int rank,
                                                       boolean isCompact,
                                                       float opacity) {
        Map<String, Integer> normalizedStats = normalizeClassicStageHudStats(stats);
        CustomBattleTileRenderer.TilePlacement placement =
                CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, isCompact);
        // The strip's origin and width come from BattleStatTabRenderer, applied to the tile
        // placement.
        int stripX = BattleStatTabRenderer.getCompactStripX(placement);
        int stripY = BattleStatTabRenderer.getCompactStripY(placement);
        int stripWidth = BattleStatTabRenderer.getCompactStripWidth(placement);

        // Compact battles without custom tiles lift the strip 4 px; singles instead gets the
        // side-specific nudges below.
        if (isCompact && !BattleExtrasConfig.useCustomTopBattleTiles()) {
            stripY -= 4;
        }
        if (!isCompact) {
            stripX += playerSide ? SINGLES_PLAYER_STRIP_X_OFFSET : SINGLES_OPPONENT_STRIP_X_OFFSET;
            stripY += playerSide ? SINGLES_PLAYER_STRIP_Y_OFFSET : SINGLES_OPPONENT_STRIP_Y_OFFSET;
        }

        int contentLeft = stripX + 2;
        int contentTop = stripY + 2;
        // Cell width is the inner width (strip width minus 4) split four ways, with a floor of 18:
        // width 100 gives 24, and width 60 gives 14, which is raised to 18, so the cells then run
        // past the strip.
        int cellWidth = Math.max(18, (stripWidth - 4) / COMPACT_CLASSIC_COLUMNS);

        for (int index = 0; index < CLASSIC_STAGE_HUD_ORDER.length; index++) {
            String statKey = CLASSIC_STAGE_HUD_ORDER[index];
            int stageValue = normalizedStats.getOrDefault(statKey, 0);
            int cellColumn = index % COMPACT_CLASSIC_COLUMNS;
            int cellRow = index / COMPACT_CLASSIC_COLUMNS;
            int cellX = contentLeft + (cellColumn * cellWidth);
            int cellY = contentTop + (cellRow * COMPACT_CLASSIC_ROW_HEIGHT);

            // Last column stretches to the strip's right edge
            int actualCellWidth = (cellColumn == COMPACT_CLASSIC_COLUMNS - 1)
                    ? (stripX + stripWidth - 2) - cellX
                    : cellWidth;
            // With strip width 102, columns 0 to 2 are 25 wide (98 / 4 = 24 after integer division
            // becomes 24; floor not hit), and column 3 takes the remainder from its x to the inner
            // right edge.
            renderCompactClassicStageCell(gui, mc, statKey, stageValue, cellX, cellY, actualCellWidth, opacity);
        }
    }

    private static boolean isBottomVisibleCompactSlot(class_310 mc,
                                                      ClientBattle battle,
                                                      ActiveClientBattlePokemon activePokemon,
                                                      boolean playerSide,
                                                      int rank,
                                                      boolean isCompact) {
        if (mc == null || battle == null || activePokemon == null || !isCompact) {
            return false;
        }

        ClientBattleSide side = playerSide
                ? BattleSideHelper.getPlayerSide(battle)
                : BattleSideHelper.getOpponentSide(battle);
        List<ActiveClientBattlePokemon> activeMons = getOrderedActiveMons(side);
        if (activeMons.isEmpty()) {
            return false;
        }

        CustomBattleTileRenderer.TilePlacement currentPlacement =
                CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, isCompact);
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

            int visibleRank = playerSide ? index : (totalMons - index - 1);
            CustomBattleTileRenderer.TilePlacement otherPlacement =
                    CustomBattleTileRenderer.calculateTilePlacement(mc, battle, other, playerSide, visibleRank, isCompact);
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
     * Draws one grid cell: a framed backdrop, the accent-colored label at
     * COMPACT_CLASSIC_TEXT_SCALE, and six pips. A zero stage still draws the cell with every pip
     * empty.
     */
    private static void renderCompactClassicStageCell(class_332 gui,
                                                      class_310 mc,
                                                      String statKey,
                                                      int stageValue,
                                                      int x,
                                                      int y,
                                                      int width,
                                                      float opacity) {
        int accentColor = getEdgeStyleStageHudAccent(statKey);
        // Zero picks the negative color, but no pip is filled at zero, so that color is never
        // shown.
        int statColor = stageValue > 0 ? COLOR_POSITIVE : COLOR_NEGATIVE;
        int cellBorder = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_BORDER, 108), opacity);
        int cellTop = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_TOP, 232), opacity);
        int cellBottom = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_BOTTOM, 222), opacity);
        int rowSheen = BattleOpacityHelper.applyOpacity(withAlpha(CLASSIC_STAGE_BACKDROP_SHEEN, 90), opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(accentColor, opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(COMPACT_CLASSIC_TEXT_SHADOW_COLOR, opacity);
        int pipEmptyColor = BattleOpacityHelper.applyOpacity(0x8832363F, opacity);
        int pipFilledColor = BattleOpacityHelper.applyOpacity(statColor, opacity);

        // The frame ends one pixel short of both the cell width and the row height, leaving a
        // one-pixel gap to the neighbouring cell and row.
        gui.method_25294(x, y, x + width - 1, y + COMPACT_CLASSIC_ROW_HEIGHT - 1, cellBorder);
        gui.method_25294(x + 1, y + 1, x + width - 2, y + COMPACT_CLASSIC_ROW_HEIGHT - 2, cellTop);
        gui.method_25294(x + 1, y + COMPACT_CLASSIC_ROW_HEIGHT - 2, x + width - 2, y + COMPACT_CLASSIC_ROW_HEIGHT - 1, cellBottom);
        gui.method_25294(x + 1, y + 1, x + width - 2, y + 2, rowSheen);

        String statLabel = getEdgeStyleStageHudLabel(statKey);
        drawCompactClassicText(gui, mc, statLabel, x + 1, y + 2, labelColor, shadowColor);

        // Pips start 3 px after the scaled label width; a label measuring 18 font units gives
        // round(18 * 0.34) = 6, so the pips start at x + 9.
        int labelWidth = getScaledFontWidth(mc, statLabel, COMPACT_CLASSIC_TEXT_SCALE);
        int pipStartX = x + labelWidth + 3;
        int pipY = y + 2;
        // The magnitude is clamped so that stages beyond six fill all six pips rather than drawing
        // more.
        int absVal = Math.min(COMPACT_CLASSIC_MAX_PIPS, Math.abs(stageValue));

        for (int i = 0; i < COMPACT_CLASSIC_MAX_PIPS; i++) {
            int pipX = pipStartX + (i * (COMPACT_CLASSIC_PIP_WIDTH + COMPACT_CLASSIC_PIP_GAP));
            boolean filled = i < absVal;
            gui.method_25294(pipX, pipY, pipX + COMPACT_CLASSIC_PIP_WIDTH, pipY + COMPACT_CLASSIC_PIP_HEIGHT, filled ? pipFilledColor : pipEmptyColor);
            if (filled) {
                int highlightColor = stageValue > 0 ? 0x4000FF00 : 0x40FF0000;
                gui.method_25294(pipX, pipY, pipX + COMPACT_CLASSIC_PIP_WIDTH, pipY + 1, BattleOpacityHelper.applyOpacity(highlightColor, opacity));
            }
        }
    }

    /**
     * Each draw calls method_46416 with the target point, then method_22905 with the scale, and
     * draws at (0, 0), so the text scales about its own anchor rather than the screen origin. The
     * shadow pass goes first at (x + 1, y), so the colored text lands over it. Each pass has its
     * own method_22903 / method_22909 pair.
     */
    private static void drawCompactClassicText(class_332 gui, class_310 mc, String text, int x, int y, int color, int shadowColor) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x + COMPACT_CLASSIC_TEXT_SHADOW_X_OFFSET, y + COMPACT_CLASSIC_TEXT_SHADOW_Y_OFFSET, 0.0f);
        gui.method_51448().method_22905(COMPACT_CLASSIC_TEXT_SCALE, COMPACT_CLASSIC_TEXT_SCALE, 1.0f);
        gui.method_51433(mc.field_1772, text, 0, 0, shadowColor, false);
        gui.method_51448().method_22909();

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0.0f);
        gui.method_51448().method_22905(COMPACT_CLASSIC_TEXT_SCALE, COMPACT_CLASSIC_TEXT_SCALE, 1.0f);
        gui.method_51433(mc.field_1772, text, 0, 0, color, false);
        gui.method_51448().method_22909();
    }

    /**
     * Rounds the scaled width of the text to whole pixels for layout; the caller passes the same
     * scale used to draw that label.
     */
    private static int getScaledFontWidth(class_310 mc, String text, float scale) {
        return Math.round(mc.field_1772.method_1727(text) * scale);
    }

    /**
     * Builds a map keyed by canonical stat names. Null values and keys that normalize to an empty
     * string are dropped. If two raw keys map to the same canonical key (for example "atk" and
     * "attack"), whichever comes later in the source map's iteration keeps its value.
     */
    private static Map<String, Integer> normalizeClassicStageHudStats(Map<String, Integer> stats) {
        Map<String, Integer> normalized = new HashMap<>();
        if (stats == null || stats.isEmpty()) {
            return normalized;
        }

        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            Integer value = entry.getValue();
            if (value == null) {
                continue;
            }

            String statKey = normalizeStageHudStatKey(entry.getKey());
            if (statKey.isEmpty()) {
                continue;
            }

            normalized.put(statKey, value);
        }

        return normalized;
    }

    /**
     * Lower-cases the key and strips spaces, dots and underscores, then maps known aliases to
     * canonical keys: "Sp. Def" becomes "spdef", then "specialdefence", and "special_attack"
     * becomes "specialattack". Unknown keys come back stripped, and null gives "", which callers
     * treat as no key.
     */
    static String normalizeStageHudStatKey(String raw) {
        if (raw == null) {
            return "";
        }

        String key = raw.toLowerCase(Locale.ROOT)
                .replace(" ", "")
                .replace(".", "")
                .replace("_", "");
        return switch (key) {
            case "atk", "attack" -> "attack";
            case "def", "defense", "defence" -> "defence";
            case "spa", "spatk", "specialattack" -> "specialattack";
            case "spd", "spdef", "specialdefense", "specialdefence" -> "specialdefence";
            case "spe", "speed" -> "speed";
            case "acc", "accuracy" -> "accuracy";
            case "eva", "evasion" -> "evasion";
            case "crt", "crit", "critical", "criticalhit" -> "crit";
            default -> key;
        };
    }

    /**
     * Canonical keys get a label from their translation key through
     * class_2561.method_43471(...).getString(); any other key falls back to abbreviateStatKey.
     */
    static String getEdgeStyleStageHudLabel(String statKey) {
        String translationKey = switch (statKey) {
            case "attack" -> "battle.stat.abbr.attack";
            case "defence" -> "battle.stat.abbr.defense";
            case "specialattack" -> "battle.stat.abbr.special_attack";
            case "specialdefence" -> "battle.stat.abbr.special_defense";
            case "speed" -> "battle.stat.abbr.speed";
            case "accuracy" -> "battle.stat.abbr.accuracy";
            case "evasion" -> "battle.stat.abbr.evasion";
            case "crit" -> "battle.stat.abbr.crit";
            default -> null;
        };
        return translationKey != null ? class_2561.method_43471(translationKey).getString() : abbreviateStatKey(statKey);
    }

    /**
     * Label accent color per canonical key; any other key gets a neutral grey.
     */
    static int getEdgeStyleStageHudAccent(String statKey) {
        return switch (statKey) {
            case "attack" -> 0xFFE46C65;
            case "defence" -> 0xFFFFA24D;
            case "specialattack" -> 0xFF6FA8FF;
            case "specialdefence" -> 0xFFC68BFF;
            case "speed" -> 0xFFF4E36B;
            case "accuracy" -> 0xFF66D9EF;
            case "evasion" -> 0xFF7FE7B4;
            case "crit" -> 0xFFFF7AC8;
            default -> 0xFFCCCCCC;
        };
    }

    private static int mixColors(int first, int second, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int a1 = (first >>> 24) & 0xFF;
        int r1 = (first >>> 16) & 0xFF;
        int g1 = (first >>> 8) & 0xFF;
        int b1 = first & 0xFF;
        int a2 = (second >>> 24) & 0xFF;
        int r2 = (second >>> 16) & 0xFF;
        int g2 = (second >>> 8) & 0xFF;
        int b2 = second & 0xFF;

        int a = Math.round(a1 + ((a2 - a1) * clamped));
        int r = Math.round(r1 + ((r2 - r1) * clamped));
        int g = Math.round(g1 + ((g2 - g1) * clamped));
        int b = Math.round(b1 + ((b2 - b1) * clamped));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the top byte of the color with alpha and keeps the low 24 bits:
     * withAlpha(0xFF6C717C, 156) gives 0x9C6C717C.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Label fallback for keys outside the canonical set. Exact upper-case abbreviations pass
     * through, with special-attack and special-defense variants unified as SP.ATK and SP.DEF.
     * After that, substring tests run in order and the first match wins, so "special attack"
     * returns SP.ATK before the plain "attack" test can return ATK. Anything unmatched is returned
     * trimmed.
     */
    private static String abbreviateStatKey(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return s;
        String upper = s.toUpperCase(Locale.ROOT);
        switch (upper) {
            case "ATK":
            case "DEF":
            case "SPE":
            case "ACC":
            case "EVA":
            case "CRIT":
            case "SP.ATK":
            case "SP.AT":
            case "SPATK":
            case "SPA":
            case "SP. DEF":
            case "SP.DEF":
            case "SPDEF":
            case "SPD":
                return switch (upper) {
                    case "SPA", "SPATK", "SP.AT" -> "SP.ATK";
                    case "SPDEF", "SPD", "SP. DEF" -> "SP.DEF";
                    default -> upper;
                };
        }
        String lower = s.toLowerCase(Locale.ROOT);
        if (lower.contains("special") && lower.contains("attack")) return "SP.ATK";
        if (lower.contains("special") && lower.contains("def")) return "SP.DEF";
        if (lower.contains("sp") && (lower.contains("atk") || lower.contains("attack"))) return "SP.ATK";
        if (lower.contains("sp") && (lower.contains("def") || lower.contains("defense") || lower.contains("defence"))) return "SP.DEF";
        if (lower.contains("attack")) return "ATK";
        if (lower.contains("defense") || lower.contains("defence")) return "DEF";
        if (lower.contains("speed")) return "SPE";
        if (lower.contains("accuracy") || lower.contains("acc")) return "ACC";
        if (lower.contains("evasion") || lower.contains("evasiveness") || lower.contains("eva")) return "EVA";
        if (lower.contains("crit")) return "CRIT";
        // The Spanish tests run after all English ones; "ataque especial" skips this line because
        // of "especial" and reaches the SP.ATK case two lines down.
        if (lower.contains("ataque") && !lower.contains("especial")) return "ATK";
        if (lower.contains("defensa") && !lower.contains("especial")) return "DEF";
        if (lower.contains("especial") && lower.contains("ataque")) return "SP.ATK";
        if (lower.contains("especial") && lower.contains("defensa")) return "SP.DEF";
        if (lower.contains("velocidad")) return "SPE";
        if (lower.contains("precisi")) return "ACC";
        if (lower.contains("evasi")) return "EVA";
        if (lower.contains("cr\0edt") || lower.contains("crit")) return "CRIT";
        return s;
    }

    /**
     * Collects one label per screen with nonzero turns. In singles it also tints the portrait box
     * once per screen. Compact battles join all labels on one line under the bottom tile, colored
     * like the first screen; singles draws each label in its own color beside the type icons.
     */
    private static void renderScreenOverlays(class_332 gui, class_310 mc, Map<String, Integer> screens,
                                             int x, int y, int width, int height, boolean alignRight,
                                             float opacity, int numTypes, int typeIconsY, int screenWidth,
                                             boolean isCompact, int totalSlots) {
        if (screens == null || screens.isEmpty()) return;

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : screens.entrySet()) {
            Integer turns = entry.getValue();
            // Null or zero turns skip the screen. Positive turns show a count, so "Reflect" with 5
            // becomes "Ref:5"; negative turns show the bare abbreviation, "Ref".
            if (turns == null || turns == 0) continue;
            String screenName = entry.getKey();
            int baseColor = getScreenColor(screenName);

            // Each active screen adds its own translucent box over the same portrait area, so two
            // screens stack their tints. The alpha is 96 scaled by opacity and truncated, 48 at
            // opacity 0.5, and the screen color's own alpha is discarded.
            if (!isCompact) {
                int r = (baseColor >> 16) & 0xFF;
                int g = (baseColor >> 8) & 0xFF;
                int b = baseColor & 0xFF;
                int baseAlpha = 96;
                int alpha = (int)(baseAlpha * opacity);
                int overlayColor = (alpha << 24) | (r << 16) | (g << 8) | b;
                gui.method_25294(x, y, x + width, y + height, overlayColor);
            }

            String abbrev = getScreenAbbrev(screenName);
            labels.add(turns > 0 ? abbrev + ":" + turns : abbrev);
            colors.add(baseColor);
        }

        if (labels.isEmpty()) return;

        // The method_22903 here is matched by the method_22909 at the end; the method_46416 offset
        // of 100 and, in compact mode, the 0.7 method_22905 scale apply only to the labels.
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0.0f, 0.0f, 100.0f);

        if (isCompact) {
            float scale = 0.7f;
            gui.method_51448().method_22905(scale, scale, 1.0f);

            StringBuilder combined = new StringBuilder();
            for (int i = 0; i < labels.size(); i++) {
                if (i > 0) combined.append(" ");
                combined.append(labels.get(i));
            }

            String labelText = combined.toString();
            int textWidth = mc.field_1772.method_1727(labelText);
            int compactVerticalSpacing = CustomBattleTileRenderer.getCompactTileVerticalSpacing();
            // Bottom tile y plus 35: with two slots and a tile spacing of 40, this is 10 + 40 + 35
            // = 85. Like x, it is divided by the 0.7 scale below.
            int bottomPortraitY = 10 + ((totalSlots - 1) * compactVerticalSpacing) + 35;
            int textX, textY;
            if (alignRight) {
                // The right-aligned line ends 10 px from the screen edge in scaled units; a width
                // of 400 gives (int)(390 / 0.7) = 557 minus the text width.
                textX = (int)((screenWidth - 10) / scale) - textWidth;
                textY = (int)(bottomPortraitY / scale);
            } else {
                textX = (int)(10 / scale);
                textY = (int)(bottomPortraitY / scale);
            }

            // The joined line uses only the first label's color, so later screens in it are not
            // colored individually.
            int textColor = BattleOpacityHelper.applyOpacity(colors.get(0), opacity);
            gui.method_51433(mc.field_1772, labelText, textX, textY, textColor, true);
        } else {
            // 9 is the font line height
            int textY = typeIconsY + (TYPE_ICON_SIZE - 9) / 2;

            // Type icon strip width: one type gives 14, two types give 2 * 14 + 1 = 29.
            int typeIconsWidth = numTypes * TYPE_ICON_SIZE + (numTypes - 1) * TYPE_ICON_SPACING;

            int gap = 3;
            int totalWidth = 0;
            for (int i = 0; i < labels.size(); i++) {
                if (i > 0) totalWidth += mc.field_1772.method_1727(" ");
                totalWidth += mc.field_1772.method_1727(labels.get(i));
            }

            int textX;
            // Opponent labels end 3 px left of the type icons, which end 15 px from the right
            // edge: width 400, two types and 40 px of text give 385 - 29 - 40 - 3 = 313. Player
            // labels start at 12 + 29 + 3 = 44.
            if (alignRight) {
                int typeIconsRightEdge = screenWidth - 15;
                int typeIconsLeftEdge = typeIconsRightEdge - typeIconsWidth;
                textX = typeIconsLeftEdge - totalWidth - gap;
            } else {
                textX = TYPE_ICON_BASE_X_PLAYER + typeIconsWidth + gap;
            }

            // Each label advances by its own width plus one space width, matching how totalWidth
            // was measured, so right-aligned labels end where they were measured to end.
            int currentX = textX;
            for (int i = 0; i < labels.size(); i++) {
                if (i > 0) currentX += mc.field_1772.method_1727(" ");
                String label = labels.get(i);
                int textColor = BattleOpacityHelper.applyOpacity(colors.get(i), opacity);
                gui.method_51433(mc.field_1772, label, currentX, textY, textColor, true);
                currentX += mc.field_1772.method_1727(label);
            }
        }

        gui.method_51448().method_22909();
    }

    private static void renderScreenOverlays(class_332 gui, class_310 mc, Map<String, Integer> screens,
                                             int x, int y, int width, int height, boolean alignRight,
                                             float opacity, int numTypes, int typeIconsY, int screenWidth) {
        renderScreenOverlays(gui, mc, screens, x, y, width, height, alignRight, opacity, numTypes, typeIconsY, screenWidth, false, 1);
    }

    /**
     * Short label by exact screen name; unknown screens show their full name.
     */
    private static String getScreenAbbrev(String screen) {
        return switch (screen) {
            case "Light Screen" -> "LS";
            case "Reflect" -> "Ref";
            case "Aurora Veil" -> "AV";
            case "Safeguard" -> "SG";
            case "Mist" -> "Mst";
            case "Lucky Chant" -> "LC";
            default -> screen;
        };
    }

    /**
     * Estimates how many type icons sit beside the portrait, keyed by species name. Null gives 1;
     * terastallized gives 1; soaked or transformed gives 1, or 2 with an added type. Otherwise it
     * is the species type count (at least 1) plus one for an added type, so a dual-type species
     * with an added type gives 3. An exception while reading types gives 1 or 2.
     */
    private static int getTypeCount(ClientBattlePokemon pokemon) {
        if (pokemon == null) return 1;

        String pokemonName = pokemon.getSpecies().getName();
        String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
        boolean hasAddedType = addedType != null && !addedType.isEmpty();

        // Terastallization is checked first and ignores any added type found above.
        if (BattleMessageSubscriber.isTerastallized(pokemonName)) return 1;

        if (BattleMessageSubscriber.isSoaked(pokemonName)) return hasAddedType ? 2 : 1;

        String transformedType = BattleMessageSubscriber.getTransformedType(pokemonName);
        if (transformedType != null && !transformedType.isEmpty()) {
            return hasAddedType ? 2 : 1;
        }

        try {
            Iterable<ElementalType> types = pokemon.getSpecies().getTypes();
            int baseCount = 1;
            if (types != null) {
                int count = 0;
                for (ElementalType ignored : types) count++;
                baseCount = count > 0 ? count : 1;
            }
            return hasAddedType ? baseCount + 1 : baseCount;
        } catch (Exception e) {
            return hasAddedType ? 2 : 1;
        }
    }

    /**
     * Exact-name match; any other screen name falls back to opaque white.
     */
    private static int getScreenColor(String screen) {
        return switch (screen) {
            case "Light Screen" -> COLOR_SCREEN_LIGHT;
            case "Reflect" -> COLOR_SCREEN_REFLECT;
            case "Aurora Veil" -> COLOR_SCREEN_VEIL;
            case "Safeguard" -> COLOR_SCREEN_SAFEGUARD;
            case "Mist" -> COLOR_SCREEN_MIST;
            case "Lucky Chant" -> COLOR_SCREEN_LUCKY_CHANT;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Compact battles place the icon row 6 px below the tile placement's y. Singles, any null
     * input or a null placement all fall back to 16 + 50 * rank.
     */
    private static int resolveCompactVolatileStatusY(class_310 mc,
                                                     ClientBattle battle,
                                                     ActiveClientBattlePokemon active,
                                                     boolean playerSide,
                                                     int rank,
                                                     boolean isCompact) {
        if (!isCompact || battle == null || active == null || mc == null) {
            return PORTRAIT_Y_OFFSET + (rank * 50);
        }

        CustomBattleTileRenderer.TilePlacement placement =
                CustomBattleTileRenderer.calculateTilePlacement(mc, battle, active, playerSide, rank, true);
        if (placement == null) {
            return PORTRAIT_Y_OFFSET + (rank * 50);
        }

        return placement.y() + 6;
    }

    /**
     * Draws the active statuses in a fixed order from x, each at the running offset, and draws a
     * tooltip under the mouse for a hovered icon. Icons without a count take 16 + 2 = 18 px; icons
     * with a turn count reserve 8 more for the digit, 26 in all. With alignRight, each icon is
     * placed to the left of the previous one.
     */
    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName,
                                             int x, int y, boolean alignRight, float opacity, String side) {
        float scale = 1.5f;
        // When tooltips cannot render, both coordinates are NaN, and renderStatusTooltip passes
        // them on to isHovered.
        double mouseX = BattleHudTooltipHelper.canRenderTooltips(mc)
                ? BattleHudTooltipHelper.getMouseGuiX(mc)
                : Double.NaN;
        double mouseY = BattleHudTooltipHelper.canRenderTooltips(mc)
                ? BattleHudTooltipHelper.getMouseGuiY(mc)
                : Double.NaN;

        // Player at x 165 with Aqua Ring and 3 turns of Tailwind: Aqua Ring draws at 165, Tailwind
        // at 183, its digit at 200, and the next icon would start at 165 + 44 = 209.
        int iconGap = 2;
        int iconWithTurnsWidth = ICON_SIZE + iconGap + 8;
        int iconOnlyWidth = ICON_SIZE + iconGap;

        int offset = 0;

        if (BattleMessageSubscriber.hasAquaRing(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, AQUA_RING_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Aqua Ring"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.isIngrained(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, INGRAIN_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Ingrain"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.hasSubstitute(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, SUBSTITUTE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Substitute"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.isLeechSeeded(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, LEECH_SEED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Leech Seed"));
            offset += iconOnlyWidth;
        }

        // Tailwind is looked up per side only, so every battler on that side shows the same icon
        // and count.
        int tailwindTurns = BattleMessageSubscriber.getTailwindTurns(side);
        if (tailwindTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, TAILWIND_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Tailwind", tailwindTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_TAILWIND, opacity);
            // The digit sits one pixel after the icon, or 8 px before it when right-aligned,
            // inside the 8 px that iconWithTurnsWidth reserves.
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(tailwindTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        boolean isSmackDownGrounded = BattleMessageSubscriber.isSmackDownGrounded(side, speciesName);
        int ungroundedTurns = BattleMessageSubscriber.getUngroundedTurns(side, speciesName);
        // Grounded and Ungrounded are exclusive here: the grounded icon wins when Smack Down
        // applies and the battler is not ingrained; otherwise a positive ungrounded count shows
        // the ungrounded icon.
        boolean showGroundedIcon = isSmackDownGrounded && !BattleMessageSubscriber.isIngrained(side, speciesName);

        if (showGroundedIcon) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, GROUNDED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Grounded"));
            offset += iconOnlyWidth;
        } else if (ungroundedTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, UNGROUNDED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Ungrounded", ungroundedTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_UNGROUNDED, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(ungroundedTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        int embargoTurns = BattleMessageSubscriber.getEmbargoTurns(side, speciesName);
        if (embargoTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, EMBARGO_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Embargo", embargoTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_EMBARGO, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(embargoTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        int healBlockTurns = BattleMessageSubscriber.getHealBlockTurns(side, speciesName);
        if (healBlockTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, HEAL_BLOCK_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Heal Block", healBlockTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_HEAL_BLOCK, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(healBlockTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        if (BattleMessageSubscriber.hasTaunt(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, TAUNT_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Taunt"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.hasEncore(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, ENCORE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Encore"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.isSaltCured(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, SALT_CURE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Salt Cure"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.hasInfestation(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, INFESTATION_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Infestation"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.isConfused(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, CONFUSION_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Confusion"));
            offset += iconOnlyWidth;
        }

        if (BattleMessageSubscriber.isIdentified(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, IDENTIFIED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Identified"));
            offset += iconOnlyWidth;
        }
    }

    /**
     * Tooltip text with a turn count, for example "Tailwind (3)".
     */
    private static String formatTurnTooltip(String label, int turns) {
        return label + " (" + turns + ")";
    }

    /**
     * The hover box is the ICON_SIZE square at the icon's own position, so only the icon area, not
     * its turn digit, triggers the tooltip.
     */
    private static void renderStatusTooltip(class_332 gui, double mouseX, double mouseY,
                                            int x, int y, class_2561 tooltip) {
        if (BattleHudTooltipHelper.isHovered(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE)) {
            BattleHudTooltipHelper.renderCompactThemedTooltip(gui, tooltip, mouseX, mouseY);
        }
    }

    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName,
                                             int x, int y, boolean alignRight, float opacity) {
        renderVolatileStatus(gui, mc, speciesName, x, y, alignRight, opacity, alignRight ? "opponent" : "player");
    }

    private static void renderSingleSymbol(class_332 gui, class_310 mc, String symbol, int color,
                                           int x, int y, float scale, float opacity) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0.0f);
        gui.method_51448().method_22905(scale, scale, 1.0f);
        int finalColor = BattleOpacityHelper.applyOpacity(color, opacity);
        gui.method_51433(mc.field_1772, symbol, 0, 0, finalColor, true);
        gui.method_51448().method_22909();
    }

    /**
     * Draws the full 64 x 64 texture scaled into a size x size square at (x, y), faded by opacity.
     * The texture is fetched through method_1531().method_34590 and method_4527(true, false) is
     * called on it before the draw.
     */
    private static void renderIcon(class_332 gui, class_2960 texture, int x, int y, int size, float opacity) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0.0f, 0.0f, 100.0f);

        class_1044 abstractTexture = class_310.method_1551().method_1531()
                .method_34590(texture, class_1047.method_4540());
        abstractTexture.method_4527(true, false);

        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Shader color is global RenderSystem state, so its alpha is set to opacity only for this
        // draw and reset to opaque afterwards; without the reset, later HUD drawing would inherit
        // the fade.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        gui.method_25293(texture, x, y, size, size, 0.0f, 0.0f, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        gui.method_51448().method_22909();
    }

    private static int getStatLinesCount(Map<String, Integer> stats) {
        if (stats == null) return 0;
        return (int) stats.values().stream().filter(v -> v != null && v != 0).count();
    }
}
