/*
 * Draws a small speed readout, the "SPE " label followed by a value text, onto battle tiles.
 * Positions differ between the single and compact layouts. render asks CustomBattleTileRenderer
 * for a SpeedInfo, remaps its color and applies opacity, then draws both strings at one scale and
 * position. renderNativeTile and getCompactSpeedLabelX first compute that position in
 * resolveNativeTilePosition. In compact mode the position combines the tile placement, an actor
 * offset and a per-format slot nudge. The remaining static methods only forward to
 * CustomBattleTileRenderer.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

final class BattleTileSpeedRangeRenderer {

    /**
     * The three CUSTOM_SPEED colors are ARGB values that normalizeValueColor matches by exact
     * equality, so changing one changes which incoming colors are recognised.
     */
    private static final int CUSTOM_SPEED_NEUTRAL = 0xFF84D6FF;
    private static final int CUSTOM_SPEED_POSITIVE = 0xFF7BFF92;
    private static final int CUSTOM_SPEED_NEGATIVE = 0xFFFF8A8A;
    private static final int NATIVE_LABEL_COLOR = 0xFFFFFF00;
    private static final int NATIVE_VALUE_NEUTRAL = 0xFFFFFFFF;
    /**
     * Opponent x is measured back from the right edge: with screenWidth 480 the label starts at
     * 480 - 145 = 335.
     */
    private static final int PLAYER_SINGLE_SPEED_X = 120;
    private static final int OPPONENT_SINGLE_SPEED_X = 145;
    private static final int PLAYER_COMPACT_SPEED_X_OFFSET = 90;
    private static final int OPPONENT_COMPACT_SPEED_X_OFFSET = 10;
    private static final int VERTICAL_INSET = 10;
    private static final int VERTICAL_SPACING = 40;
    private static final int SPEED_RANGE_Y_OFFSET = 22;
    /**
     * Makes slot 0 in the single layout sit one full spacing down, so slot 0 lands at y 40 and
     * slot 1 at 80.
     */
    private static final int SINGLE_SPEED_RANGE_Y = VERTICAL_SPACING;
    private static final float SINGLE_TEXT_SCALE = 0.6f;
    private static final float COMPACT_TEXT_SCALE = 0.68f;

    private BattleTileSpeedRangeRenderer() {
    }

    static CustomBattleTileRenderer.SpeedInfo resolveSpeedInfo(
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side
    ) {
        // Pure pass-through to CustomBattleTileRenderer; it adds no null handling of its own.
        return CustomBattleTileRenderer.resolveSpeedInfoForTile(activeBattlePokemon, battlePokemon, side);
    }

    static int getScaledTextWidth(class_327 font, String text, float scale) {
        return CustomBattleTileRenderer.getScaledTextWidthForTile(font, text, scale);
    }

    static void renderSpeedBadge(
            class_332 context,
            class_327 font,
            CustomBattleTileRenderer.SpeedInfo speedInfo,
            int x,
            int y,
            int maxWidth,
            boolean playerSide,
            float opacity,
            float textScale
    ) {
        CustomBattleTileRenderer.renderSpeedBadgeForTile(
                context,
                font,
                speedInfo,
                x,
                y,
                maxWidth,
                playerSide,
                opacity,
                textScale
        );
    }

    /**
     * Any Throwable thrown while resolving or drawing is swallowed, so a failure leaves the tile
     * without a speed line instead of breaking the caller's frame.
     */
    static void render(
            class_332 gui,
            class_310 mc,
            ActiveClientBattlePokemon active,
            ClientBattlePokemon pokemon,
            int x,
            int y,
            float opacity,
            String side,
            boolean compact
    ) {
        try {
            CustomBattleTileRenderer.SpeedInfo speedInfo = CustomBattleTileRenderer.resolveSpeedInfoForTile(
                    active,
                    pokemon,
                    side
            );
            // A null SpeedInfo means nothing is drawn at all, not even the label.
            if (speedInfo == null) {
                return;
            }

            String label = "SPE ";
            int labelColor = BattleOpacityHelper.applyOpacity(NATIVE_LABEL_COLOR, opacity);
            // The value color is remapped before opacity, so opacity is applied to the final
            // color.
            int valueColor = BattleOpacityHelper.applyOpacity(normalizeValueColor(speedInfo.color()), opacity);
            float scale = compact ? COMPACT_TEXT_SCALE : SINGLE_TEXT_SCALE;

            // x, y, the 200.0f value and the scale all go through method_51448 between
            // method_22903 and method_22909, so the strings themselves are placed at 0 and
            // labelWidth.
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(x, y, 200.0f);
            gui.method_51448().method_22905(scale, scale, 1.0f);
            gui.method_51433(mc.field_1772, label, 0, 0, labelColor, false);
            // labelWidth is measured unscaled and used in the same scaled space as the label, so
            // the value starts right after "SPE " at any scale, the trailing space giving the gap.
            int labelWidth = mc.field_1772.method_1727(label);
            gui.method_51433(mc.field_1772, speedInfo.text(), labelWidth, 0, valueColor, false);
            gui.method_51448().method_22909();
        } catch (Throwable ignored) {
        }
    }

    static void renderNativeTile(
            class_332 gui,
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon active,
            ClientBattlePokemon pokemon,
            int visibleSlot,
            boolean playerSide,
            int screenWidth,
            float opacity,
            boolean compact
    ) {
        // The side string passed on is derived from playerSide, either "player" or "opponent".
        NativeSpeedLabelPosition position = resolveNativeTilePosition(
                mc,
                battle,
                active,
                visibleSlot,
                playerSide,
                screenWidth,
                compact
        );
        render(
                gui,
                mc,
                active,
                pokemon,
                position.x(),
                position.y(),
                opacity,
                playerSide ? "player" : "opponent",
                compact
        );
    }

    static int getCompactSpeedLabelX(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon active,
            boolean playerSide,
            int visibleSlot,
            int screenWidth
    ) {
        // Always resolves with compact forced to true, whatever layout the caller is using.
        return resolveNativeTilePosition(mc, battle, active, visibleSlot, playerSide, screenWidth, true).x();
    }

    /**
     * Only the neutral custom color is changed, to white; the positive and negative checks return
     * their input unchanged, as does any other color.
     */
    private static int normalizeValueColor(int color) {
        if (color == CUSTOM_SPEED_POSITIVE) {
            return CUSTOM_SPEED_POSITIVE;
        }

        if (color == CUSTOM_SPEED_NEGATIVE) {
            return CUSTOM_SPEED_NEGATIVE;
        }

        if (color == CUSTOM_SPEED_NEUTRAL) {
            return NATIVE_VALUE_NEUTRAL;
        }

        return color;
    }

    private static NativeSpeedLabelPosition resolveNativeTilePosition(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon active,
            int visibleSlot,
            boolean playerSide,
            int screenWidth,
            boolean compact
    ) {
        // Compact x example: placement.x() 100.4, player side, doubles slot 1 gives round(100.4) =
        // 100, plus 90, plus 5, which is 195.
        if (compact) {
            CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
                    mc,
                    battle,
                    active,
                    playerSide,
                    visibleSlot,
                    true
            );
            int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, active, playerSide);
            CompactSpeedOffset compactOffset = resolveCompactModeOffset(battle, playerSide, visibleSlot);
            int x;
            if (placement != null) {
                x = Math.round(placement.x())
                        + (playerSide ? PLAYER_COMPACT_SPEED_X_OFFSET : OPPONENT_COMPACT_SPEED_X_OFFSET)
                        + compactOffset.x();
            } else {
                // Without a tile placement, the compact x falls back to the single-layout x while
                // y still uses the compact formula.
                x = playerSide ? PLAYER_SINGLE_SPEED_X : screenWidth - OPPONENT_SINGLE_SPEED_X;
            }

            // y stacks the inset, the slot times the compact spacing, the actor offset, the 22
            // offset and the format nudge; every nudge defined here has y 0.
            int y = VERTICAL_INSET
                    + (visibleSlot * CustomBattleTileRenderer.getCompactTileVerticalSpacing())
                    + actorYOffset
                    + SPEED_RANGE_Y_OFFSET
                    + compactOffset.y();
            return new NativeSpeedLabelPosition(x, y);
        }

        // The single layout ignores battle, active and format: player slot 1 lands at (120, 80).
        int x = playerSide ? PLAYER_SINGLE_SPEED_X : screenWidth - OPPONENT_SINGLE_SPEED_X;
        int y = SINGLE_SPEED_RANGE_Y + (visibleSlot * VERTICAL_SPACING);
        return new NativeSpeedLabelPosition(x, y);
    }

    private static boolean isTriplesBattle(ClientBattle battle) {
        // Each link of the chain is null-checked, so a missing battle, format or type reads as not
        // triples and falls through.
        return battle != null
                && battle.getBattleFormat() != null
                && battle.getBattleFormat().getBattleType() != null
                && battle.getBattleFormat().getBattleType().getPokemonPerSide() == 3;
    }

    private static boolean isDoublesBattle(ClientBattle battle) {
        return battle != null
                && battle.getBattleFormat() != null
                && battle.getBattleFormat().getBattleType() != null
                && battle.getBattleFormat().getBattleType().getPokemonPerSide() == 2;
    }

    private static CompactSpeedOffset resolveCompactModeOffset(
            ClientBattle battle,
            boolean playerSide,
            int visibleSlot
    ) {
        // Triples is tested before doubles; any other pokemon-per-side count, or a missing format,
        // gets no nudge.
        if (isTriplesBattle(battle)) {
            return resolveTriplesCompactOffset(playerSide, visibleSlot);
        }
        if (isDoublesBattle(battle)) {
            return resolveDoublesCompactOffset(playerSide, visibleSlot);
        }
        return new CompactSpeedOffset(0, 0);
    }

    /**
     * Doubles nudges player slots right by 4 or 5 and opponent slots left by 3; other slot numbers
     * get no nudge.
     */
    private static CompactSpeedOffset resolveDoublesCompactOffset(boolean playerSide, int visibleSlot) {
        if (playerSide) {
            return switch (visibleSlot) {
                case 0 -> new CompactSpeedOffset(4, 0);
                case 1 -> new CompactSpeedOffset(5, 0);
                default -> new CompactSpeedOffset(0, 0);
            };
        }

        return switch (visibleSlot) {
            case 0 -> new CompactSpeedOffset(-3, 0);
            case 1 -> new CompactSpeedOffset(-3, 0);
            default -> new CompactSpeedOffset(0, 0);
        };
    }

    /**
     * Triples uses the same pattern with a third slot, where the opponent's third slot shifts 4
     * left instead of 3.
     */
    private static CompactSpeedOffset resolveTriplesCompactOffset(boolean playerSide, int visibleSlot) {
        if (playerSide) {
            return switch (visibleSlot) {
                case 0 -> new CompactSpeedOffset(3, 0);
                case 1 -> new CompactSpeedOffset(5, 0);
                case 2 -> new CompactSpeedOffset(5, 0);
                default -> new CompactSpeedOffset(0, 0);
            };
        }

        return switch (visibleSlot) {
            case 0 -> new CompactSpeedOffset(-3, 0);
            case 1 -> new CompactSpeedOffset(-3, 0);
            case 2 -> new CompactSpeedOffset(-4, 0);
            default -> new CompactSpeedOffset(0, 0);
        };
    }

    private record NativeSpeedLabelPosition(int x, int y) {
    }

    private record CompactSpeedOffset(int x, int y) {
    }
}
