// Stand-in for Cobblemon 1.7's BattleGimmickButton: the toggle of a gimmick (Mega Evolution, Terastallization) that
// the next move chosen uses, beside the back button; drawn at SCALE and hovered within XOFF x YOFF, as Cobblemon's.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.ShowdownMoveset;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public class BattleGimmickButton {
    public static final int WIDTH = 36;
    public static final int HEIGHT = 34;
    public static final float SCALE = 0.5f;
    public static final float XOFF = WIDTH * SCALE;
    public static final float YOFF = HEIGHT * SCALE;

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
        context.method_25293(class_2960.method_60655("cobblemon", "textures/gui/battle/gimmick_" + gimmick.getId() + ".png"),
                Math.round(x), Math.round(y), Math.round(XOFF), Math.round(YOFF), 0, toggled ? HEIGHT : 0, WIDTH, HEIGHT,
                WIDTH, HEIGHT * 2);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + XOFF && mouseY >= y && mouseY <= y + YOFF;
    }
}
