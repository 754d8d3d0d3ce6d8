// Stand-in for Cobblemon 1.7's BattleActionSelection: one step of choosing an action for a request (a widget of the
// battle screen).
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_3417;

public abstract class BattleActionSelection extends class_339 {
    private final BattleGUI battleGUI;
    private final SingleActionRequest request;

    protected BattleActionSelection(BattleGUI battleGUI, SingleActionRequest request, int x, int y, int width, int height,
                                    class_2561 name) {
        super(x, y, width, height, name);
        this.battleGUI = battleGUI;
        this.request = request;
    }

    public BattleGUI getBattleGUI() {
        return battleGUI;
    }

    public SingleActionRequest getRequest() {
        return request;
    }

    public void playDownSound(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }
}
