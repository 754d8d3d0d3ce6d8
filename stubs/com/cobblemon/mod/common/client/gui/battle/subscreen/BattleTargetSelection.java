// Stand-in for Cobblemon 1.7's BattleTargetSelection: the choice of a move's target, one tile per battler it may hit.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleTargetSelection extends BattleActionSelection {
    public static final int TARGET_WIDTH = 93;
    public static final int TARGET_HEIGHT = 33;

    private final InBattleMove move;
    private final String gimmickId;
    private final List<TargetTile> targetTiles = new ArrayList<>();

    public BattleTargetSelection(BattleGUI battleGUI, SingleActionRequest request, InBattleMove move, String gimmickId) {
        super(battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 84, 200, 24,
                class_2561.method_43471("cobblemon.battle.choose_target"));
        this.move = move;
        this.gimmickId = gimmickId;
        List<ActiveClientBattlePokemon> targets = move.getTarget().targetList(request.getActivePokemon());
        for (int i = 0; i < targets.size(); i++) {
            targetTiles.add(new TargetTile(targets.get(i), method_46426() + i * (TARGET_WIDTH + 13f), method_46427()));
        }
    }

    public List<TargetTile> getTargetTiles() {
        return targetTiles;
    }

    /**
     * In this stub each target is only a flat filled rectangle with the battler's name, whereas
     * Cobblemon draws textured target tiles.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (TargetTile tile : targetTiles) {
            int x = Math.round(tile.getX());
            int y = Math.round(tile.getY());
            context.method_25294(x, y, x + TARGET_WIDTH, y + TARGET_HEIGHT, tile.isHovered(mouseX, mouseY) ? 0xFF6080B0 : 0xFF405070);
            context.method_51439(class_310.method_1551().field_1772, tile.target.getBattlePokemon().getDisplayName(), x + 4, y + 8, 0xFFFFFFFF, true);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (TargetTile tile : targetTiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                getBattleGUI().selectAction(getRequest(), new MoveActionResponse(move.getId(), tile.target.getPNX(), gimmickId));
                return true;
            }
        }
        return false;
    }

    /** One battler the move may hit. */
    public static class TargetTile {
        private final ActiveClientBattlePokemon target;
        private final float x;
        private final float y;

        public TargetTile(ActiveClientBattlePokemon target, float x, float y) {
            this.target = target;
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + TARGET_WIDTH && mouseY >= y && mouseY <= y + TARGET_HEIGHT;
        }
    }
}
