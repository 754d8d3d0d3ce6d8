/*
 * Each HUD frame, render either clears the panel state or rebuilds both panels, and renderSide
 * stores each drawn panel's rectangle in playerTab or opponentTab. The mouse handlers hit-test
 * against those stored rectangles, so a click only lands once a frame has drawn the panel. A drag
 * writes a transient offset that the next frame's default position plus offset turns into the new
 * position, and the release commits and saves it. draggingPlayerSide and the grab offsets are
 * shared between the three mouse handlers and are cleared by render whenever the panels are
 * hidden.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The custom edge stat tabs (when {@link BattleExtrasConfig#useEdgeStatTabs()}): one panel per side at the screen
 * edge, the player's on the left and the opponent's on the right (beside each side's party panel strip), at mid
 * height and below the battle tiles, with a section for each
 * battler on the field: its stats with their stages applied (the player's exact stats, the opponent's possible range
 * from base stat and level) and its stage changes (accuracy, evasion and critical-hit stages when changed).
 * A left-button drag moves a panel (the battle screen hands its mouse events in through a mixin); the offset is kept
 * in the config. Also: the geometry of the classic stage strip under a battle tile, and the opponent stat text the
 * opponent panel's tooltip shows.
 */
public final class BattleStatTabRenderer {

    /** What the opponent panel shows for one stat: the value (range) text and the stage it includes. */
    public record OpponentStatDisplaySnapshot(String valueText, int stageValue) {}

    /**
     * The rectangle drawn last frame plus the position it would have with no offset, so a drag can
     * turn an absolute position back into an offset; contains excludes the right and bottom edges.
     */
    private record TabBounds(int x, int y, int width, int height, int defaultX, int defaultY) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Row order of every section, HP excluded; these must equal what normalizeStageHudStatKey
     * produces, because lookupStages normalises the stage map keys and a mismatched key would
     * always read stage 0.
     */
    private static final String[] STAT_KEYS = {"attack", "defence", "specialattack", "specialdefence", "speed"};
    /**
     * Shown only while their stage is non-zero, and with no value text.
     */
    private static final String[] STAGE_ONLY_KEYS = {"accuracy", "evasion", "crit"};

    private static final int COMPACT_STRIP_INSET = 4;
    private static final int TAB_WIDTH = 92;
    private static final int TAB_PADDING = 3;
    private static final int HEADER_HEIGHT = 10;
    private static final int ROW_HEIGHT = 7;
    private static final int SECTION_GAP = 3;
    private static final int DEFAULT_GAP_BELOW_TILES = 28;
    /** Room left at the edge for that side's party panel when its strip is vertical. */
    private static final int PARTY_PANEL_CLEARANCE = 28;
    /**
     * Used both to draw and to measure text, so trimming and right alignment match what is drawn.
     */
    private static final float TEXT_SCALE = 0.7f;
    private static final int STAGE_POSITIVE = 0xFF7BFF92;
    private static final int STAGE_NEGATIVE = 0xFFFF8A8A;
    private static final int STAGE_NEUTRAL = 0xFFF0F0F0;

    /**
     * Null when that side was not drawn last frame, which makes clicks there fall through.
     */
    private static TabBounds playerTab;
    private static TabBounds opponentTab;
    /**
     * Null when nothing is dragged, true for the player panel, false for the opponent's.
     */
    private static Boolean draggingPlayerSide;
    /**
     * Mouse position relative to the panel's top-left at the press, so the panel does not jump to
     * the cursor.
     */
    private static double grabOffsetX;
    private static double grabOffsetY;

    private BattleStatTabRenderer() {
    }

    public static void init() {
        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            try {
                // Exceptions are caught and logged so one failing frame does not escape the HUD
                // callback.
                render(gui);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[StatTabs] render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("BattleStatTabRenderer initialized");
    }

    // ============ COMPACT STRIP GEOMETRY ============

    static int getCompactStripX(CustomBattleTileRenderer.TilePlacement placement) {
        // The strip sits inset on both sides under the tile, e.g. a tile at x 40.6 with width 120
        // gives a strip at x 45, 112 wide.
        return Math.round(placement.x()) + COMPACT_STRIP_INSET;
    }

    static int getCompactStripY(CustomBattleTileRenderer.TilePlacement placement) {
        return placement.y() + placement.height();
    }

    static int getCompactStripWidth(CustomBattleTileRenderer.TilePlacement placement) {
        return placement.width() - 2 * COMPACT_STRIP_INSET;
    }

    // ============ STAT TEXT ============

    /**
     * The opponent's stat as the range a Pokémon of its species and level can have (no IVs, EVs and a hindering
     * nature up to full IVs, EVs and a helping nature, as the tile's speed range), with the stage it has on its side
     * applied. Null when its base stat is unknown.
     */
    static OpponentStatDisplaySnapshot resolveOpponentStatDisplayForUi(ClientBattlePokemon battlePokemon, String side, String displayName,
                                                                      String speciesName, String statKey) {
        int[] range = resolveOpponentStatRange(battlePokemon, side, displayName, speciesName, statKey);
        // Example: a range of 98 to 152 with stage +1 becomes text "98-152" and stage 1.
        return range == null ? null : new OpponentStatDisplaySnapshot(range[0] + "-" + range[1], range[2]);
    }

    /** The same range as numbers, with the battler's stage on its side: {min, max, stage}; null when its base stat is unknown. */
    static int[] resolveOpponentStatRange(ClientBattlePokemon battlePokemon, String side, String displayName, String speciesName, String statKey) {
        // The key is normalised before the empty check, and the same normalised key is used for
        // the stage lookup.
        String key = StatStageRenderer.normalizeStageHudStatKey(statKey);
        if (battlePokemon == null || key.isEmpty()) {
            return null;
        }
        int baseStat = CustomBattleTileRenderer.resolveBaseStat(battlePokemon, key);
        if (baseStat <= 0) {
            return null;
        }
        int level = battlePokemon.getLevel();
        int stage = lookupStages(side, displayName, speciesName).getOrDefault(key, 0);
        // The tile's speed range formulas serve every stat but HP
        int min = CustomBattleTileRenderer.applySpeedStage(CustomBattleTileRenderer.calculateMinSpeed(baseStat, level), stage);
        // Min and max each get the stage applied separately, so the shown range already includes
        // the stage.
        int max = CustomBattleTileRenderer.applySpeedStage(CustomBattleTileRenderer.calculateMaxSpeed(baseStat, level), stage);
        return new int[] {min, max, stage};
    }

    /** Green for a raised stage, red for a lowered one, white for none. */
    static int getStageColorForUi(int stage) {
        // Example: +2 is green, -1 red, 0 the neutral white.
        return stage > 0 ? STAGE_POSITIVE : stage < 0 ? STAGE_NEGATIVE : STAGE_NEUTRAL;
    }

    private static String valueText(ClientBattlePokemon battlePokemon, boolean playerSide, String key, int stage) {
        // The player's side prefers the tracker's exact stat with the stage applied; it falls back
        // to the range when that stat is null or not positive, and the opponent always uses the
        // range.
        if (playerSide) {
            Integer exact = LocalBattlePartyTracker.getExactPlayerStat(battlePokemon, key);
            if (exact != null && exact > 0) {
                return Integer.toString(CustomBattleTileRenderer.applySpeedStage(exact, stage));
            }
        }
        String name = battlePokemon.getDisplayName().getString();
        OpponentStatDisplaySnapshot range = resolveOpponentStatDisplayForUi(battlePokemon, playerSide ? "player" : "opponent", name,
                battlePokemon.getSpecies().getName(), key);
        // "?" marks a battler whose base stat could not be found.
        return range != null ? range.valueText() : "?";
    }

    /** The battler's stages by display name, else by species, with keys as STAT_KEYS / STAGE_ONLY_KEYS. */
    static Map<String, Integer> lookupStages(String side, String displayName, String speciesName) {
        // A null display name or one with no recorded stages falls back to the species name.
        Map<String, Integer> stages = displayName != null ? BattleMessageSubscriber.getStatStagesForPokemon(side, displayName) : Map.of();
        if (stages.isEmpty() && speciesName != null) {
            stages = BattleMessageSubscriber.getStatStagesForPokemon(side, speciesName);
        }
        Map<String, Integer> normalized = new HashMap<>();
        // If two raw keys normalise to the same key, only one of their stages survives.
        stages.forEach((stat, stage) -> normalized.put(StatStageRenderer.normalizeStageHudStatKey(stat), stage));
        return normalized;
    }

    // ============ EDGE TABS ============

    private static void render(class_332 gui) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        // Clearing the bounds and the drag here stops stale rectangles from taking clicks and a
        // drag from carrying into the next battle.
        if (battle == null || !BattleExtrasConfig.useEdgeStatTabs() || opacity <= 0.01f) {
            playerTab = null;
            opponentTab = null;
            draggingPlayerSide = null;
            return;
        }
        class_310 mc = class_310.method_1551();
        // Player first, then opponent; both rectangles are replaced every frame.
        playerTab = renderSide(gui, mc, battle, true, opacity);
        opponentTab = renderSide(gui, mc, battle, false, opacity);
    }

    private static TabBounds renderSide(class_332 gui, class_310 mc, ClientBattle battle, boolean playerSide, float opacity) {
        ClientBattleSide side = playerSide ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        if (side == null) {
            return null;
        }
        List<ActiveClientBattlePokemon> ordered = new ArrayList<>();
        side.getActiveClientBattlePokemon().forEach(ordered::add);
        if (!playerSide) {
            // Opponent battlers are taken in reverse order, and rank follows that order for both
            // tile placement and section order.
            Collections.reverse(ordered);
        }
        // Compact tiles are used whenever a side has more than one battler on the field.
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        String sideName = playerSide ? "player" : "opponent";
        List<ClientBattlePokemon> battlers = new ArrayList<>();
        List<Map<String, Integer>> stages = new ArrayList<>();
        int height = TAB_PADDING;
        int tilesBottom = 0;
        for (int rank = 0; rank < ordered.size(); rank++) {
            ClientBattlePokemon battlePokemon = ordered.get(rank).getBattlePokemon();
            // A slot with no battler is skipped, but rank still advances so later tiles keep their
            // placement.
            if (battlePokemon == null) {
                continue;
            }
            CustomBattleTileRenderer.TilePlacement placement =
                    CustomBattleTileRenderer.calculateTilePlacement(mc, battle, ordered.get(rank), playerSide, rank, isCompact);
            tilesBottom = Math.max(tilesBottom, placement.y() + placement.height());
            Map<String, Integer> battlerStages = lookupStages(sideName, battlePokemon.getDisplayName().getString(),
                    battlePokemon.getSpecies().getName());
            battlers.add(battlePokemon);
            stages.add(battlerStages);
            // Example: one battler with no stage-only changes gives 3 + 10 + 35 + 3 = 51; adding a
            // second with accuracy -1 adds 10 + 42 + 3, for 106.
            height += HEADER_HEIGHT + ROW_HEIGHT * (STAT_KEYS.length + changedStageOnlyRows(battlerStages)) + SECTION_GAP;
        }
        if (battlers.isEmpty()) {
            // With no battlers there is no panel, and the null bounds let clicks pass through.
            return null;
        }

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        boolean besidePanel = playerSide
                ? BattleExtrasConfig.isPlayerPartyInfoSlotsEnabled() && !BattleExtrasConfig.isPlayerPartyInfoSlotsHorizontalLayout()
                : BattleExtrasConfig.isOpponentPartyInfoSlotsEnabled() && !BattleExtrasConfig.isOpponentPartyInfoSlotsHorizontalLayout();
        int clearance = besidePanel ? PARTY_PANEL_CLEARANCE : 0;
        // Example: on a 480-wide screen beside a vertical party strip, the opponent's default x is
        // 480 - 92 - 28 = 360.
        int defaultX = playerSide ? clearance : screenWidth - TAB_WIDTH - clearance;
        // Centred vertically, but never higher than 28 below the lowest tile; example: height 270,
        // panel 106 and tiles ending at 60 give max(88, 82) = 88.
        int defaultY = Math.max(tilesBottom + DEFAULT_GAP_BELOW_TILES, (screenHeight - height) / 2);
        int offsetX = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetX() : BattleExtrasConfig.getOpponentStatTabOffsetX();
        int offsetY = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetY() : BattleExtrasConfig.getOpponentStatTabOffsetY();
        int x = clamp(defaultX + offsetX, 0, screenWidth - TAB_WIDTH);
        // The Math.max keeps the range valid when the panel is taller than the screen, pinning it
        // at the top.
        int y = clamp(defaultY + offsetY, 0, Math.max(0, screenHeight - height));
        boolean dragging = draggingPlayerSide != null && draggingPlayerSide == playerSide;

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        gui.method_51448().method_22903();
        // Pushed forward in depth so the panel draws in front of lower-depth HUD content; popped
        // after the sections.
        gui.method_51448().method_46416(0f, 0f, 150f);
        gui.method_25294(x, y, x + TAB_WIDTH, y + height,
                BattleOpacityHelper.applyOpacity(dragging ? theme.headerAccent() : theme.borderColor(), opacity));
        // The gradient is inset by one pixel, so the plain fill beneath shows as a one-pixel
        // frame, accent-coloured while dragging.
        gui.method_25296(x + 1, y + 1, x + TAB_WIDTH - 1, y + height - 1,
                BattleOpacityHelper.applyOpacity(theme.panelBgGradient(), opacity), BattleOpacityHelper.applyOpacity(theme.panelBgBottom(), opacity));
        int sectionY = y + TAB_PADDING;
        for (int i = 0; i < battlers.size(); i++) {
            // Each section returns the y where the next one starts, so the sections stack.
            sectionY = renderSection(gui, mc.field_1772, theme, battlers.get(i), stages.get(i), playerSide, x, sectionY, opacity);
        }
        gui.method_51448().method_22909();
        return new TabBounds(x, y, TAB_WIDTH, height, defaultX, defaultY);
    }

    /**
     * Must count exactly the rows renderSection draws for stage-only keys, or the panel height and
     * its contents would disagree.
     */
    private static int changedStageOnlyRows(Map<String, Integer> stages) {
        int rows = 0;
        for (String key : STAGE_ONLY_KEYS) {
            if (stages.getOrDefault(key, 0) != 0) {
                rows++;
            }
        }
        return rows;
    }

    private static int renderSection(class_332 gui, class_327 font, BattleUiThemePalette.Theme theme, ClientBattlePokemon battlePokemon,
                                     Map<String, Integer> stages, boolean playerSide, int x, int y, float opacity) {
        int left = x + TAB_PADDING;
        int right = x + TAB_WIDTH - TAB_PADDING;
        int shadow = BattleOpacityHelper.applyOpacity(theme.headerTextShadow(), opacity);
        gui.method_25296(left, y, right, y + HEADER_HEIGHT - 1,
                BattleOpacityHelper.applyOpacity(theme.headerBgLight(), opacity), BattleOpacityHelper.applyOpacity(theme.headerBg(), opacity));
        String level = "Lv." + battlePokemon.getLevel();
        int levelWidth = scaledWidth(font, level);
        // The name gets the width left after the level text and 6 pixels of spacing, trimmed with
        // an ellipsis if longer.
        String name = trim(font, battlePokemon.getDisplayName().getString(), right - left - levelWidth - 6);
        int headerText = BattleOpacityHelper.applyOpacity(theme.headerText(), opacity);
        drawText(gui, font, name, left + 2, y + 2, headerText, shadow);
        drawText(gui, font, level, right - 2 - levelWidth, y + 2, BattleOpacityHelper.applyOpacity(theme.dimText(), opacity), shadow);

        int rowY = y + HEADER_HEIGHT;
        for (String key : STAT_KEYS) {
            int stage = stages.getOrDefault(key, 0);
            renderRow(gui, font, key, valueText(battlePokemon, playerSide, key, stage), stage, left, right, rowY, opacity, theme, shadow);
            rowY += ROW_HEIGHT;
        }
        for (String key : STAGE_ONLY_KEYS) {
            int stage = stages.getOrDefault(key, 0);
            if (stage != 0) {
                renderRow(gui, font, key, "", stage, left, right, rowY, opacity, theme, shadow);
                rowY += ROW_HEIGHT;
            }
        }
        // The section gap is included in the returned y, matching the per-section height sum in
        // renderSide.
        return rowY + SECTION_GAP;
    }

    private static void renderRow(class_332 gui, class_327 font, String key, String value, int stage, int left, int right, int y,
                                  float opacity, BattleUiThemePalette.Theme theme, int shadow) {
        // Label at the left, value in a fixed column 24 pixels in, stage right-aligned.
        drawText(gui, font, StatStageRenderer.getEdgeStyleStageHudLabel(key), left + 2, y + 1,
                BattleOpacityHelper.applyOpacity(StatStageRenderer.getEdgeStyleStageHudAccent(key), opacity), shadow);
        int stageColor = BattleOpacityHelper.applyOpacity(getStageColorForUi(stage), opacity);
        if (!value.isEmpty()) {
            drawText(gui, font, value, left + 24, y + 1, stage != 0 ? stageColor : BattleOpacityHelper.applyOpacity(theme.headerText(), opacity), shadow);
        }
        if (stage != 0) {
            // Only positive stages need a "+"; negatives already carry their "-".
            String stageText = (stage > 0 ? "+" : "") + stage;
            drawText(gui, font, stageText, right - 2 - scaledWidth(font, stageText), y + 1, stageColor, shadow);
        }
    }

    private static void drawText(class_332 gui, class_327 font, String text, int x, int y, int color, int shadow) {
        gui.method_51448().method_22903();
        // Translation comes before scaling, so x and y are unscaled screen positions while the
        // 1-pixel shadow offset is in scaled units.
        gui.method_51448().method_46416(x, y, 0f);
        gui.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, 1f);
        // The shadow is drawn first so the coloured text lands on top of it.
        gui.method_51433(font, text, 1, 1, shadow, false);
        gui.method_51433(font, text, 0, 0, color, false);
        gui.method_51448().method_22909();
    }

    private static int scaledWidth(class_327 font, String text) {
        return Math.round(font.method_1727(text) * TEXT_SCALE);
    }

    private static String trim(class_327 font, String text, int maxWidth) {
        if (scaledWidth(font, text) <= maxWidth) {
            return text;
        }
        String trimmed = text;
        // Characters are dropped from the end until text plus "..." fits; if even "..." alone is
        // too wide, "..." is returned.
        while (!trimmed.isEmpty() && scaledWidth(font, trimmed + "...") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    private static int clamp(int value, int min, int max) {
        // When max is below min, min wins.
        return Math.max(min, Math.min(max, value));
    }

    // ============ DRAGGING (mouse events of the battle screen) ============

    /** A left click on a tab starts dragging it; true when the click was on a tab. */
    public static boolean onMouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag, and nothing is consumed while the tabs are off.
        if (button != 0 || !BattleExtrasConfig.useEdgeStatTabs()) {
            return false;
        }
        // The player tab is checked first, so it wins where the two overlap.
        for (boolean playerSide : new boolean[] {true, false}) {
            TabBounds tab = playerSide ? playerTab : opponentTab;
            if (tab != null && tab.contains(mouseX, mouseY)) {
                draggingPlayerSide = playerSide;
                grabOffsetX = mouseX - tab.x();
                grabOffsetY = mouseY - tab.y();
                return true;
            }
        }
        return false;
    }

    /** Moves the tab being dragged to the mouse, for now only (not saved); true while dragging. */
    public static boolean onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Null when nothing is dragged or the dragged panel was not drawn last frame.
        TabBounds tab = draggingPlayerSide == null ? null : draggingPlayerSide ? playerTab : opponentTab;
        if (tab == null || button != 0) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        // The new top-left is the mouse minus the grab offset, clamped the same way render clamps.
        int x = clamp((int) Math.round(mouseX - grabOffsetX), 0, mc.method_22683().method_4486() - tab.width());
        int y = clamp((int) Math.round(mouseY - grabOffsetY), 0, Math.max(0, mc.method_22683().method_4502() - tab.height()));
        // Stored as an offset from the default, so the next frame's default plus offset reproduces
        // this position.
        BattleExtrasConfig.setStatTabOffsetsTransient(draggingPlayerSide, x - tab.defaultX(), y - tab.defaultY());
        return true;
    }

    /** Ends a drag and saves the tab's offset; true when a tab was being dragged. */
    public static boolean onMouseReleased(double mouseX, double mouseY, int button) {
        if (draggingPlayerSide == null || button != 0) {
            return false;
        }
        // Kept before clearing, since the Boolean field is nulled next.
        boolean playerSide = draggingPlayerSide;
        draggingPlayerSide = null;
        // Reads back the transient offsets the drag wrote; with no drag event in between they are
        // the previous offsets, saved unchanged.
        int offsetX = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetX() : BattleExtrasConfig.getOpponentStatTabOffsetX();
        int offsetY = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetY() : BattleExtrasConfig.getOpponentStatTabOffsetY();
        BattleExtrasConfig.setStatTabOffsets(playerSide, offsetX, offsetY);
        BattleExtrasConfig.saveStatTabLayout();
        CobblemonBattleInfoClient.debug("[StatTabs] {} tab moved to offset {},{}", playerSide ? "player" : "opponent", offsetX, offsetY);
        return true;
    }
}
