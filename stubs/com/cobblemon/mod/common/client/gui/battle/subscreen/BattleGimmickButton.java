// Stand-in for Cobblemon 1.6's BattleGimmickButton: the toggle of a gimmick (Mega Evolution, Terastallization) that
// the next move chosen uses, beside the back button.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.ShowdownMoveset;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public class BattleGimmickButton {
    private final ShowdownMoveset.Gimmick gimmick;
    private final float x;
    private final float y;
    private boolean toggled;

    public BattleGimmickButton(ShowdownMoveset.Gimmick gimmick, float x, float y) {
        this.gimmick = gimmick;
        this.x = x;
        this.y = y;
    }

    public boolean getToggled() {
        return toggled;
    }

    public boolean toggle() {
        toggled = !toggled;
        return toggled;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25290(class_2960.method_60655("cobblemon", "textures/gui/battle/gimmick_" + gimmick.getId() + ".png"),
                Math.round(x), Math.round(y), 0, toggled ? BattleBackButton.HEIGHT : 0, BattleBackButton.WIDTH, BattleBackButton.HEIGHT,
                BattleBackButton.WIDTH, BattleBackButton.HEIGHT * 2);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + BattleBackButton.WIDTH && mouseY >= y && mouseY <= y + BattleBackButton.HEIGHT;
    }
}
