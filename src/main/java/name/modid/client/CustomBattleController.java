package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.EnhancedBattleLogWidget;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * The mod's part in Cobblemon's battle screen:
 * <ul>
 * <li>custom action buttons and move tiles ({@link BattleExtrasConfig#useCustomActionButtons()},
 * {@link BattleExtrasConfig#useCustomMoveTiles()}): {@link CobblemonStyledButton}s with the theme's accents drawn in
 * place of Cobblemon's (which mixins leave undrawn), taking the clicks and doing what Cobblemon's do;</li>
 * <li>the move tooltip of the hovered (or gamepad-selected) move tile, queued every frame for
 * {@link MoveTooltipOverlayRenderer};</li>
 * <li>the switch tooltip of the hovered party Pokémon, drawn after the screen by {@link #renderDeferredSwitchTooltip},
 * and the matchup borders of the switch tiles; a chosen switch is remembered by {@link LocalBattlePartyTracker};</li>
 * <li>tooltips on the action buttons;</li>
 * <li>the instant forfeit of NPC battles when the battle screen opens, and the instant run from wild ones when Run is
 * pressed;</li>
 * <li>gamepad navigation and the back key ({@link BattleControllerNavigation}).</li>
 * </ul>
 */
public final class CustomBattleController {

    /** A tooltip recorded while the screen draws, drawn over it afterwards. */
    private record PendingTooltip(List<class_2561> lines, int x, int y, boolean classic, int borderColor) {
    }

    private static final int ACCENT_WIDTH = 2;
    private static final float MOVE_TEXT_SCALE = 0.9f;
    private static final float PP_TEXT_SCALE = 0.7f;

    /**
     * Buttons are keyed by Cobblemon's tile objects. The weak keys let a button go once its tile
     * is dropped, helped by the retainAll below.
     */
    private static final Map<Object, CobblemonStyledButton> BUTTONS = new WeakHashMap<>();
    /** The custom buttons of the last frame, which take the clicks. */
    private static List<CobblemonStyledButton> liveButtons = List.of();
    /**
     * At most one tooltip is pending. The switch tiles set it during the screen render, and
     * renderDeferredSwitchTooltip takes and clears it.
     */
    private static PendingTooltip pendingSwitchTooltip;
    /**
     * The battle already forfeited at once, so the forfeit is sent only once per battle.
     */
    private static UUID leftBattleId;

    private CustomBattleController() {
    }

    public static void init() {
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            if (!(screen instanceof BattleGUI battleGUI)) {
                return;
            }
            try {
                onBattleScreenRendered(battleGUI, gui, mouseX, mouseY);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleController] screen render failed: {}", t.toString());
            }
        });
        // Navigation is polled on every HUD frame, independent of the screen render hook.
        Services.EVENTS.registerHudRender((gui, tickDelta) -> BattleControllerNavigation.pollOutsideBattleScreen());
        // the releases and scrolls of the parts that take the battle screen's clicks and drags (BattleGUIMouseMixin)
        Services.EVENTS.registerScreenMouse(BattleGUI.class,
                (mouseX, mouseY, button) -> PartyInfoSideRenderer.onMouseReleased(mouseX, mouseY, button)
                        || BattleStatTabRenderer.onMouseReleased(mouseX, mouseY, button)
                        || EnhancedBattleLogWidget.onMouseReleased(mouseX, mouseY, button),
                EnhancedBattleLogWidget::onMouseScrolled);
        CobblemonBattleInfoClient.debug("CustomBattleController initialized");
    }

    /** True while the battle screen shows the move selection. */
    public static boolean isMovesSelectionActive() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1755 instanceof BattleGUI battleGUI
                && battleGUI.getCurrentActionSelection() instanceof BattleMoveSelection;
    }

    /** Draws the switch tooltip recorded during this frame, once; nothing when none is pending. */
    public static void renderDeferredSwitchTooltip(class_332 gui) {
        PendingTooltip pending = pendingSwitchTooltip;
        if (pending == null) {
            return;
        }
        // Cleared before drawing, so a draw that throws is not retried and a tooltip never
        // outlives its frame.
        pendingSwitchTooltip = null;
        try {
            BattleTooltipLines.draw(gui, pending.lines(), pending.x(), pending.y(), pending.classic(), pending.borderColor());
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[BattleController] switch tooltip failed: {}", t.toString());
        }
    }

    private static void onBattleScreenRendered(BattleGUI battleGUI, class_332 gui, int mouseX, int mouseY) {
        if (CobblemonClient.INSTANCE.getBattle() == null) {
            // With no battle, no custom button takes clicks.
            liveButtons = List.of();
            return;
        }
        leaveAtOnceIfAsked(battleGUI);
        BattleActionSelection selection = battleGUI.getCurrentActionSelection();
        List<CobblemonStyledButton> drawn = new ArrayList<>();
        // Only one selection kind is handled per frame. Switch tiles get their borders and
        // tooltips whatever the custom-button options are.
        if (selection instanceof BattleGeneralActionSelection general && BattleExtrasConfig.useCustomActionButtons()) {
            general.getTiles().forEach(tile -> drawn.add(renderCustomActionButton(tile, gui, mouseX, mouseY)));
        } else if (selection instanceof BattleMoveSelection moves && BattleExtrasConfig.useCustomMoveTiles()) {
            moves.getMoveTiles().stream().filter(tile -> tile.getMoveTemplate() != null)
                    .forEach(tile -> drawn.add(renderCustomMoveTile(tile, gui, mouseX, mouseY)));
        } else if (selection instanceof BattleSwitchPokemonSelection switches) {
            switches.getTiles().forEach(tile -> onSwitchTileRendered(tile, gui, mouseX, mouseY));
        }
        // Replaced every frame, so a click reaches only the buttons drawn in the latest frame.
        liveButtons = drawn;
        BUTTONS.values().retainAll(drawn); // a button's press holds its tile, so its weak key alone would never let go
        BattleControllerNavigation.update(battleGUI, gui);
        if (selection instanceof BattleMoveSelection moves && BattleExtrasConfig.isMoveTooltipsEnabled()) {
            queueMoveTooltip(moves, mouseX, mouseY);
        } else if (selection instanceof BattleGeneralActionSelection general && BattleExtrasConfig.isButtonTooltipEnabled()) {
            renderButtonTooltip(general, gui, mouseX, mouseY);
        }
    }

    // ============ INSTANT FORFEIT / RUN ============

    /** Once per battle, as soon as the screen can answer: forfeit an NPC battle, if asked to. */
    private static void leaveAtOnceIfAsked(BattleGUI battleGUI) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // This waits while spectating, after this battle was already left, and until there is an
        // unanswered request, because the forfeit is sent as an answer to requests.
        if (battle.getSpectating() || battle.getBattleId().equals(leftBattleId)
                || battle.getFirstUnansweredRequest() == null) {
            return;
        }
        if (!BattleSideHelper.isNpcBattle(battle) || !BattleExtrasConfig.isInstantNPCForfeitEnabled()) {
            return;
        }
        // Marked before leaving, so later frames never send a second forfeit even if requests
        // remain.
        leftBattleId = battle.getBattleId();
        leave(battleGUI, battle, "forfeit");
    }

    /** Answers every pending request with a forfeit (in a wild battle, that is the run). */
    private static void leave(BattleGUI battleGUI, ClientBattle battle, String how) {
        CobblemonBattleInfoClient.debug("[BattleController] Leaving the battle at once ({})", how);
        // This loops over a copy, so changes to the pending list during selectAction cannot
        // disturb the loop.
        for (SingleActionRequest request : List.copyOf(battle.getPendingActionRequests())) {
            battleGUI.selectAction(request, new ForfeitActionResponse());
        }
    }

    /** Whether a click there presses Run (Cobblemon's tile, or the custom button over it) in a wild battle. */
    private static boolean isRunPressed(BattleGUI battleGUI, ClientBattle battle, double mouseX, double mouseY) {
        // This applies only in player-versus-wild battles.
        return battle.isPvW() && battleGUI.getCurrentActionSelection() instanceof BattleGeneralActionSelection general
                && general.getTiles().stream().anyMatch(tile -> tile.isHovered(mouseX, mouseY) && "run".equals(actionOf(tile)));
    }

    /** What one of Cobblemon's action tiles does, as its text key says (fight, switch, capture, run, forfeit), or null. */
    private static String actionOf(BattleOptionTile tile) {
        // The key "cobblemon.battle.ui.run" gives "run". Literal text, or any other key, gives
        // null.
        return tile.getText().method_10851() instanceof class_2588 content && content.method_11022().startsWith("cobblemon.battle.ui.")
                ? content.method_11022().substring("cobblemon.battle.ui.".length()) : null;
    }

    // ============ CUSTOM BUTTONS AND TILES ============

    /** A custom action button where Cobblemon's tile is: its text, a theme-coloured accent; pressed, the tile's action. */
    private static CobblemonStyledButton renderCustomActionButton(BattleOptionTile tile, class_332 gui, int mouseX, int mouseY) {
        // One button per tile, made on the first draw. Its position and text are taken then and
        // not updated afterwards.
        CobblemonStyledButton button = BUTTONS.computeIfAbsent(tile, t -> new CobblemonStyledButton(tile.getX(), tile.getY(),
                BattleOptionTile.OPTION_WIDTH, BattleOptionTile.OPTION_HEIGHT, tile.getText(), pressed -> tile.getOnClick().invoke()));
        button.method_25394(gui, mouseX, mouseY, 0f);
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        gui.method_25294(tile.getX() + 2, tile.getY() + 3, tile.getX() + 2 + ACCENT_WIDTH, tile.getY() + BattleOptionTile.OPTION_HEIGHT - 3,
                button.method_49606() ? theme.borderHighlight() : theme.headerAccent());
        return button;
    }

    /** A custom move tile where Cobblemon's is: name, PP, a stripe in the move's type colour; pressed, the move. */
    private static CobblemonStyledButton renderCustomMoveTile(BattleMoveSelection.MoveTile tile, class_332 gui, int mouseX, int mouseY) {
        MoveTemplate template = tile.getMoveTemplate();
        int x = Math.round(tile.getX());
        int y = Math.round(tile.getY());
        // As with action buttons, the position and move name are captured when the button is first
        // made.
        CobblemonStyledButton button = BUTTONS.computeIfAbsent(tile, t -> new CobblemonStyledButton(x, y,
                BattleMoveSelection.MOVE_WIDTH, BattleMoveSelection.MOVE_HEIGHT, template.getDisplayName(), pressed -> tile.onClick(),
                false, MOVE_TEXT_SCALE));
        // Selectability is copied from the tile every frame.
        button.field_22763 = tile.getSelectable();
        button.method_25394(gui, mouseX, mouseY, 0f);
        gui.method_25294(x + 1, y + 2, x + 1 + ACCENT_WIDTH + 1, y + BattleMoveSelection.MOVE_HEIGHT - 2,
                0xFF000000 | template.getElementalType().getHue());
        String pp = tile.getMove().getPp() + "/" + tile.getMove().getMaxpp();
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        class_4587 matrices = gui.method_51448();
        matrices.method_22903();
        // The PP text is right-aligned 4 pixels inside the tile, and its width is scaled here by
        // hand. Text 20 pixels wide ends up starting 14 pixels before that point.
        matrices.method_46416(x + BattleMoveSelection.MOVE_WIDTH - 4 - class_310.method_1551().field_1772.method_1727(pp) * PP_TEXT_SCALE,
                y + BattleMoveSelection.MOVE_HEIGHT - 8, 0f);
        matrices.method_22905(PP_TEXT_SCALE, PP_TEXT_SCALE, 1f);
        // With no PP left, a fixed colour replaces the theme's dim text.
        gui.method_51433(class_310.method_1551().field_1772, pp, 0, 0, tile.getMove().getPp() > 0 ? theme.dimText() : 0xFFFF5555, false);
        matrices.method_22909();
        return button;
    }

    /**
     * The battle screen's clicks: Run pressed in a wild battle leaves it at once (with instant run on); else a custom
     * button under the mouse takes the click.
     */
    public static boolean onMouseClicked(double mouseX, double mouseY, int button) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // Run is checked before the custom buttons. With instant run on, pressing Run forfeits
        // instead of doing the tile's own action.
        if (battle != null && BattleExtrasConfig.isInstantWildRunEnabled() && class_310.method_1551().field_1755 instanceof BattleGUI battleGUI
                && isRunPressed(battleGUI, battle, mouseX, mouseY)) {
            leave(battleGUI, battle, "run");
            return true;
        }
        // The first button that takes the click ends the loop.
        for (CobblemonStyledButton custom : liveButtons) {
            if (custom.method_25402(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    // ============ TOOLTIPS ============

    /** The tooltip of the move tile under the mouse, else of the one the gamepad selected (anchored above it). */
    private static void queueMoveTooltip(BattleMoveSelection selection, int mouseX, int mouseY) {
        BattleMoveSelection.MoveTile shown = null;
        boolean hovered = false;
        int[] navigated = BattleControllerNavigation.getSelectedBounds();
        for (BattleMoveSelection.MoveTile tile : selection.getMoveTiles()) {
            // A hovered tile wins and ends the search. The gamepad-selected tile is used only when
            // no tile is hovered.
            if (tile.getMoveTemplate() != null && tile.isHovered(mouseX, mouseY)) {
                shown = tile;
                hovered = true;
                break;
            }
            // The gamepad selection is matched by rounded tile position.
            if (tile.getMoveTemplate() != null && navigated != null && navigated[0] == Math.round(tile.getX())
                    && navigated[1] == Math.round(tile.getY())) {
                shown = tile;
            }
        }
        if (shown == null) {
            return;
        }
        MoveTemplate template = shown.getMoveTemplate();
        int[] bounds = {Math.round(shown.getX()), Math.round(shown.getY()), BattleMoveSelection.MOVE_WIDTH, BattleMoveSelection.MOVE_HEIGHT};
        // A hovered tooltip is placed at the mouse and passes -1. A gamepad one is placed at the
        // tile's corner and passes a y 2 pixels above the tile.
        MoveTooltipOverlayState.queue(BattleTooltipLines.moveLines(selection.getRequest(), shown.getMove(), template),
                template.getElementalType().getHue(), template.getElementalType(), template.getDamageCategory(),
                hovered ? mouseX : bounds[0], hovered ? mouseY : bounds[1], hovered ? -1 : bounds[1] - 2, bounds);
    }

    /** A party Pokémon of the switch choice: its matchup border and, hovered, its tooltip recorded for later. */
    private static void onSwitchTileRendered(BattleSwitchPokemonSelection.SwitchTile tile, class_332 gui, int mouseX, int mouseY) {
        // Fainted party members and ones already in battle get no border.
        boolean border = BattleExtrasConfig.isSwitchMatchupBorderEnabled() && !tile.isFainted() && !tile.isCurrentlyInBattle();
        boolean hovered = BattleExtrasConfig.isSwitchTooltipsEnabled() && tile.isHovered(mouseX, mouseY);
        // The matchup is computed only when a border or tooltip will use it.
        if (!border && !hovered) {
            return;
        }
        BattleTooltipLines.SwitchMatchup matchup = BattleTooltipLines.switchMatchup(tile.getPokemon(),
                BattleExtrasConfig.showSwitchTooltipDamageRange());
        int color = BattleTooltipLines.matchupColor(matchup.score());
        if (border) {
            int x = Math.round(tile.getX());
            int y = Math.round(tile.getY());
            int right = x + BattleSwitchPokemonSelection.SwitchTile.SELECT_WIDTH;
            int bottom = y + BattleSwitchPokemonSelection.SwitchTile.SELECT_HEIGHT;
            // Four 1-pixel strips just outside the tile: top, bottom, left, then right.
            gui.method_25294(x - 1, y - 1, right + 1, y, color);
            gui.method_25294(x - 1, bottom, right + 1, bottom + 1, color);
            gui.method_25294(x - 1, y, x, bottom, color);
            gui.method_25294(right, y, right + 1, bottom, color);
        }
        if (hovered) {
            // Drawn later by renderDeferredSwitchTooltip. Only the last hovered tile of the frame
            // is kept.
            pendingSwitchTooltip = new PendingTooltip(matchup.lines(), mouseX, mouseY,
                    BattleExtrasConfig.isClassicSwitchTooltipsEnabled(), color);
        }
    }

    /** What the hovered action button does. */
    private static void renderButtonTooltip(BattleGeneralActionSelection selection, class_332 gui, int mouseX, int mouseY) {
        for (BattleOptionTile tile : selection.getTiles()) {
            // Only the first hovered tile with a known action gets a tooltip, keyed by that
            // action, for example "...button.run".
            String action = tile.isHovered(mouseX, mouseY) ? actionOf(tile) : null;
            if (action == null) {
                continue;
            }
            BattleTooltipLines.draw(gui, List.of(tile.getText(), class_2561.method_43471("tooltip.cobblemon-battle-extras.button." + action)),
                    mouseX, mouseY, BattleExtrasConfig.isClassicButtonTooltipEnabled(),
                    BattleUiThemePalette.getActiveBattleLogTheme().headerAccent());
            return;
        }
    }

    // ============ CHOICES AND KEYS ============

    /** A switch being chosen: the tracker learns which party Pokémon the slot now holds. */
    public static void onActionSelected(SingleActionRequest request, ShowdownActionResponse response) {
        // This records only switches, and only while the request has no response yet. A request
        // that was already answered is not recorded again.
        if (!(response instanceof SwitchActionResponse switchResponse) || request.getResponse() != null) {
            return;
        }
        for (Pokemon pokemon : LocalBattlePartyTracker.getLocalPartySnapshot()) {
            // The party member is matched by UUID against the local party snapshot.
            if (pokemon.getUuid().equals(switchResponse.getNewPokemonId())) {
                LocalBattlePartyTracker.rememberSwitchSelection(request.getActivePokemon(), pokemon);
            }
        }
    }

    /** A key of the game's keyboard (press or release). */
    public static void onKey(int key, int action) {
        BattleControllerNavigation.onKey(key, action);
    }
}
