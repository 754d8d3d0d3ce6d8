package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleBackButton;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGimmickButton;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleTargetSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * Gamepad navigation of the battle screen (when {@link BattleExtrasConfig#isControllerNavigationEnabled()} and a
 * gamepad is connected): the D-pad or left stick moves a highlighted selection between the current choice's buttons
 * and tiles (its moves, switches or targets), A presses the selected one (as a click on it does), B goes back. With
 * {@link BattleExtrasConfig#isBButtonReenterBattleEnabled()}, B or the back key ({@link BattleExtrasConfig#getBattleBackKey()})
 * re-opens the battle screen of a PvE battle after it was closed. The gamepad is read through GLFW's gamepad state, the back key through the game's keyboard.
 */
final class BattleControllerNavigation {
    private static final int GAMEPAD = GLFW.GLFW_JOYSTICK_1;
    private static final float STICK_THRESHOLD = 0.5f;
    private static final int A = 0;
    private static final int B = 1;
    private static final int UP = 2;
    private static final int RIGHT = 3;
    private static final int DOWN = 4;
    private static final int LEFT = 5;
    private static final int HIGHLIGHT = 2;

    private static final boolean[] wasDown = new boolean[6];
    private static GLFWGamepadState gamepad;
    private static BattleActionSelection lastSelection;
    private static int selected;
    private static int[] selectedBounds;

    private BattleControllerNavigation() {
    }

    /** Every frame of the battle screen: reads the gamepad, moves or presses the selection and highlights it. */
    static void update(BattleGUI battleGUI, class_332 gui) {
        selectedBounds = null;
        if (!BattleExtrasConfig.isControllerNavigationEnabled()) {
            return;
        }
        BattleActionSelection selection = battleGUI.getCurrentActionSelection();
        if (selection != lastSelection) {
            lastSelection = selection;
            selected = 0;
        }
        List<int[]> targets = targets(selection);
        if (targets.isEmpty()) {
            return;
        }
        boolean[] pressed = pressedGamepadButtons();
        if (pressed == null) {
            return;
        }
        selected = Math.min(selected, targets.size() - 1);
        if (pressed[UP]) selected = nearest(targets, selected, 0, -1);
        if (pressed[DOWN]) selected = nearest(targets, selected, 0, 1);
        if (pressed[LEFT]) selected = nearest(targets, selected, -1, 0);
        if (pressed[RIGHT]) selected = nearest(targets, selected, 1, 0);
        if (pressed[A]) {
            click(battleGUI, targets.get(selected));
        } else if (pressed[B]) {
            int[] back = backButton(selection);
            if (back != null) click(battleGUI, back);
        }
        selectedBounds = targets.get(selected);
        if (BattleExtrasConfig.isSelectionHighlightEnabled()) {
            int color = BattleUiThemePalette.getActiveBattleLogTheme().borderHighlight();
            int[] b = selectedBounds;
            gui.method_25294(b[0] - HIGHLIGHT, b[1] - HIGHLIGHT, b[0] + b[2] + HIGHLIGHT, b[1], color);
            gui.method_25294(b[0] - HIGHLIGHT, b[1] + b[3], b[0] + b[2] + HIGHLIGHT, b[1] + b[3] + HIGHLIGHT, color);
            gui.method_25294(b[0] - HIGHLIGHT, b[1], b[0], b[1] + b[3], color);
            gui.method_25294(b[0] + b[2], b[1], b[0] + b[2] + HIGHLIGHT, b[1] + b[3], color);
        }
    }

    /** The bounds {x, y, width, height} of what the gamepad has selected this frame, or null. */
    static int[] getSelectedBounds() {
        return selectedBounds;
    }

    /** The game's keyboard: the back key re-opens a closed PvE battle screen. */
    static void onKey(int key, int action) {
        if (action == GLFW.GLFW_PRESS && key != GLFW.GLFW_KEY_UNKNOWN && key == BattleExtrasConfig.getBattleBackKey()) {
            reenterBattle();
        }
    }

    /** Every frame of the HUD: with no screen open, the gamepad's B re-opens a closed PvE battle screen. */
    static void pollOutsideBattleScreen() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1755 != null || !BattleExtrasConfig.isControllerNavigationEnabled()) {
            return;
        }
        boolean[] pressed = pressedGamepadButtons();
        if (pressed != null && pressed[B]) {
            reenterBattle();
        }
    }

    private static void reenterBattle() {
        if (!BattleExtrasConfig.isControllerNavigationEnabled() || !BattleExtrasConfig.isBButtonReenterBattleEnabled()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (mc == null || mc.field_1755 != null || battle == null || battle.getSpectating() || !(battle.isPvW() || BattleSideHelper.isNpcBattle(battle))) {
            return;
        }
        CobblemonBattleInfoClient.debug("[Controller] Re-opening the battle screen");
        mc.method_1507(new BattleGUI());
    }

    /** The buttons pressed since the last read (A, B, up, right, down, left), or null without a gamepad. */
    private static boolean[] pressedGamepadButtons() {
        if (!GLFW.glfwJoystickIsGamepad(GAMEPAD)) {
            return null;
        }
        if (gamepad == null) {
            gamepad = GLFWGamepadState.create();
        }
        if (!GLFW.glfwGetGamepadState(GAMEPAD, gamepad)) {
            return null;
        }
        float stickX = gamepad.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X);
        float stickY = gamepad.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y);
        boolean[] down = {
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_A),
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_B),
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP) || stickY < -STICK_THRESHOLD,
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT) || stickX > STICK_THRESHOLD,
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN) || stickY > STICK_THRESHOLD,
                isDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT) || stickX < -STICK_THRESHOLD
        };
        boolean[] pressed = new boolean[down.length];
        for (int i = 0; i < down.length; i++) {
            pressed[i] = down[i] && !wasDown[i];
            wasDown[i] = down[i];
        }
        return pressed;
    }

    private static boolean isDown(int button) {
        return gamepad.buttons(button) == GLFW.GLFW_PRESS;
    }

    /** The current choice's buttons and tiles as bounds {x, y, width, height}, in reading order. */
    private static List<int[]> targets(BattleActionSelection selection) {
        List<int[]> targets = new ArrayList<>();
        if (selection instanceof BattleGeneralActionSelection general) {
            for (BattleOptionTile tile : general.getTiles()) {
                targets.add(new int[] {tile.getX(), tile.getY(), BattleOptionTile.OPTION_WIDTH, BattleOptionTile.OPTION_HEIGHT});
            }
        } else if (selection instanceof BattleMoveSelection moves) {
            for (BattleMoveSelection.MoveTile tile : moves.getMoveTiles()) {
                targets.add(bounds(tile.getX(), tile.getY(), BattleMoveSelection.MOVE_WIDTH, BattleMoveSelection.MOVE_HEIGHT));
            }
            for (BattleGimmickButton gimmick : moves.getGimmickButtons()) {
                targets.add(bounds(gimmick.getX(), gimmick.getY(), BattleGimmickButton.XOFF, BattleGimmickButton.YOFF));
            }
        } else if (selection instanceof BattleSwitchPokemonSelection switches) {
            for (BattleSwitchPokemonSelection.SwitchTile tile : switches.getTiles()) {
                targets.add(bounds(tile.getX(), tile.getY(), BattleSwitchPokemonSelection.SwitchTile.SELECT_WIDTH,
                        BattleSwitchPokemonSelection.SwitchTile.SELECT_HEIGHT));
            }
        } else if (selection instanceof BattleTargetSelection targetChoice) {
            for (BattleTargetSelection.TargetTile tile : targetChoice.getTargetTiles()) {
                targets.add(bounds(tile.getX(), tile.getY(), BattleTargetSelection.TARGET_WIDTH, BattleTargetSelection.TARGET_HEIGHT));
            }
        }
        int[] back = backButton(selection);
        if (back != null && !targets.isEmpty()) {
            targets.add(back);
        }
        return targets;
    }

    private static int[] backButton(BattleActionSelection selection) {
        BattleBackButton back = selection instanceof BattleMoveSelection moves ? moves.getBackButton()
                : selection instanceof BattleSwitchPokemonSelection switches ? switches.getBackButton() : null;
        return back == null ? null : bounds(back.getX(), back.getY(), BattleBackButton.WIDTH * BattleBackButton.SCALE,
                BattleBackButton.HEIGHT * BattleBackButton.SCALE);
    }

    private static int[] bounds(float x, float y, float width, float height) {
        return new int[] {Math.round(x), Math.round(y), Math.round(width), Math.round(height)};
    }

    /** The target nearest in the direction (dx, dy) from the selected one, preferring those in line with it. */
    private static int nearest(List<int[]> targets, int from, int dx, int dy) {
        int[] origin = targets.get(from);
        int best = from;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < targets.size(); i++) {
            int[] target = targets.get(i);
            double offsetX = centerX(target) - centerX(origin);
            double offsetY = centerY(target) - centerY(origin);
            double along = offsetX * dx + offsetY * dy;
            if (i == from || along <= 0) {
                continue;
            }
            double score = along + 2 * (Math.abs(offsetX * dy) + Math.abs(offsetY * dx));
            if (score < bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best;
    }

    /** Presses what lies at the target's centre, as a mouse click there would. */
    private static void click(BattleGUI battleGUI, int[] target) {
        battleGUI.method_25402(centerX(target), centerY(target), 0);
        battleGUI.method_25406(centerX(target), centerY(target), 0);
    }

    private static double centerX(int[] bounds) {
        return bounds[0] + bounds[2] / 2.0;
    }

    private static double centerY(int[] bounds) {
        return bounds[1] + bounds[3] / 2.0;
    }
}
