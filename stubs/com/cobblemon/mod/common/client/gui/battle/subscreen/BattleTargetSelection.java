// Stand-in for Cobblemon 1.6's BattleTargetSelection: the choice of a move's target, one button per battler it may hit.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleTargetSelection extends BattleActionSelection {
    private final InBattleMove move;
    private final String gimmickId;
    private final List<ActiveClientBattlePokemon> targets;

    public BattleTargetSelection(BattleGUI battleGUI, SingleActionRequest request, InBattleMove move, String gimmickId) {
        super(battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 84, 200, 24,
                class_2561.method_43471("cobblemon.battle.choose_target"));
        this.move = move;
        this.gimmickId = gimmickId;
        this.targets = move.getTarget().targetList(request.getActivePokemon());
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < targets.size(); i++) {
            int x = method_46426() + i * (BattleMoveSelection.MOVE_WIDTH + 13);
            context.method_25294(x, method_46427(), x + BattleMoveSelection.MOVE_WIDTH, method_46427() + BattleMoveSelection.MOVE_HEIGHT, 0xFF405070);
            context.method_51439(class_310.method_1551().field_1772, targets.get(i).getBattlePokemon().getDisplayName(), x + 4, method_46427() + 8, 0xFFFFFFFF, true);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int index = (int) ((mouseX - method_46426()) / (BattleMoveSelection.MOVE_WIDTH + 13));
        if (mouseX < method_46426() || index >= targets.size() || mouseY < method_46427() || mouseY > method_46427() + BattleMoveSelection.MOVE_HEIGHT) {
            return false;
        }
        getBattleGUI().selectAction(getRequest(), new MoveActionResponse(move.getId(), targets.get(index).getPNX(), gimmickId));
        return true;
    }
}
