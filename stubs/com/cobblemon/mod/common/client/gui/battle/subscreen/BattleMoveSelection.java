// Stand-in for Cobblemon 1.7's BattleMoveSelection, the battle screen's move choice: a tile per move of the request
// (two by two), the back button and the gimmick buttons the request allows. A MoveTile draws one move's button
// (render() has a HEAD injection point (cancellable) and a TAIL one) and, clicked, uses the move: at once when it
// picks its own targets or has one to pick from, else through the target selection.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleMoveSelection extends BattleActionSelection {
    public static final int MOVE_WIDTH = 92;
    public static final int MOVE_HEIGHT = 24;
    public static final float MOVE_VERTICAL_SPACING = 5f;
    public static final float MOVE_HORIZONTAL_SPACING = 13f;

    private final List<MoveTile> moveTiles = new ArrayList<>();
    private final BattleBackButton backButton;
    private final List<BattleGimmickButton> gimmickButtons = new ArrayList<>();

    public BattleMoveSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 84, 100, 100,
                class_2561.method_43471("cobblemon.battle.choose_move"));
        List<InBattleMove> moves = request.getMoveSet().getMoves();
        for (int i = 0; i < moves.size(); i++) {
            float x = i % 2 == 0 ? method_46426() : method_46426() + MOVE_HORIZONTAL_SPACING + MOVE_WIDTH;
            float y = i > 1 ? method_46427() + MOVE_HEIGHT + MOVE_VERTICAL_SPACING : method_46427();
            moveTiles.add(new MoveTile(this, moves.get(i), x, y));
        }
        backButton = new BattleBackButton(method_46426() - 3f, class_310.method_1551().method_22683().method_4502() - 22f);
        List<ShowdownMoveset.Gimmick> gimmicks = request.getMoveSet().getGimmicks();
        for (int i = 0; i < gimmicks.size(); i++) {
            gimmickButtons.add(new BattleGimmickButton(gimmicks.get(i),
                    backButton.getX() + (BattleBackButton.WIDTH * BattleBackButton.SCALE + 3) * (i + 1), backButton.getY()));
        }
    }

    public List<MoveTile> getMoveTiles() {
        return moveTiles;
    }

    public BattleBackButton getBackButton() {
        return backButton;
    }

    public List<BattleGimmickButton> getGimmickButtons() {
        return gimmickButtons;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (MoveTile tile : moveTiles) tile.render(context, mouseX, mouseY, delta);
        backButton.render(context, mouseX, mouseY, delta);
        for (BattleGimmickButton button : gimmickButtons) button.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (MoveTile tile : moveTiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                tile.onClick();
                return true;
            }
        }
        if (backButton.isHovered(mouseX, mouseY)) {
            playDownSound(class_310.method_1551().method_1483());
            getBattleGUI().changeActionSelection(new BattleGeneralActionSelection(getBattleGUI(), getRequest()));
            return true;
        }
        for (BattleGimmickButton gimmick : gimmickButtons) {
            if (gimmick.isHovered(mouseX, mouseY)) {
                gimmickButtons.stream().filter(other -> other != gimmick && other.getToggled()).forEach(BattleGimmickButton::toggle);
                gimmick.toggle();
                return true;
            }
        }
        return false;
    }

    public static class MoveTile {
        private final BattleMoveSelection moveSelection;
        private final InBattleMove move;
        private final MoveTemplate moveTemplate;
        private final float x;
        private final float y;

        public MoveTile(BattleMoveSelection moveSelection, InBattleMove move, float x, float y) {
            this.moveSelection = moveSelection;
            this.move = move;
            this.moveTemplate = Moves.getByName(move.getId());
            this.x = x;
            this.y = y;
        }

        public BattleMoveSelection getMoveSelection() {
            return moveSelection;
        }

        public InBattleMove getMove() {
            return move;
        }

        public MoveTemplate getMoveTemplate() {
            return moveTemplate;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean getSelectable() {
            return !move.getDisabled() && move.getPp() > 0;
        }

        /**
         * In this stub a tile is only a flat filled rectangle with the move's name and its PP as
         * text, whereas Cobblemon draws textured move tiles.
         */
        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            if (MixinWeaver.inject(this, "render", "HEAD", context, mouseX, mouseY, delta).isCancelled()) return;
            int left = Math.round(x);
            int top = Math.round(y);
            context.method_25294(left, top, left + MOVE_WIDTH, top + MOVE_HEIGHT, isHovered(mouseX, mouseY) ? 0xFF6080B0 : 0xFF405070);
            context.method_51439(class_310.method_1551().field_1772, moveTemplate.getDisplayName(), left + 17, top + 2, 0xFFFFFFFF, true);
            context.method_51433(class_310.method_1551().field_1772, move.getPp() + "/" + move.getMaxpp(), left + 60, top + 14, 0xFFFFFFFF, true);
            MixinWeaver.inject(this, "render", "TAIL", context, mouseX, mouseY, delta);
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + MOVE_WIDTH && mouseY >= y && mouseY <= y + MOVE_HEIGHT;
        }

        public void onClick() {
            if (!getSelectable()) return;
            moveSelection.playDownSound(class_310.method_1551().method_1483());
            SingleActionRequest request = moveSelection.getRequest();
            List<BattleGimmickButton> buttons = moveSelection.gimmickButtons;
            String gimmickId = buttons.stream().filter(BattleGimmickButton::getToggled)
                    .map(button -> request.getMoveSet().getGimmicks().get(buttons.indexOf(button)).getId()).findFirst().orElse(null);
            List<ActiveClientBattlePokemon> targets = move.getTarget().targetList(request.getActivePokemon());
            if (targets == null || targets.size() == 1) {
                moveSelection.getBattleGUI().selectAction(request,
                        new MoveActionResponse(move.getId(), targets == null ? null : targets.get(0).getPNX(), gimmickId));
            } else {
                moveSelection.getBattleGUI().changeActionSelection(
                        new BattleTargetSelection(moveSelection.getBattleGUI(), request, move, gimmickId));
            }
        }
    }
}
