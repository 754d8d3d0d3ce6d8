// Stand-in for Cobblemon 1.7's BattleBackButton: the button back to the previous choice, at the bottom left,
// drawn and hovered at SCALE (half size), as Cobblemon's is.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public class BattleBackButton {
    public static final int WIDTH = 58;
    public static final int HEIGHT = 34;
    public static final float SCALE = 0.5f;

    private final float x;
    private final float y;

    public BattleBackButton(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25293(class_2960.method_60655("cobblemon", "textures/gui/battle/battle_back.png"), Math.round(x), Math.round(y),
                Math.round(WIDTH * SCALE), Math.round(HEIGHT * SCALE), 0, isHovered(mouseX, mouseY) ? HEIGHT : 0, WIDTH, HEIGHT,
                WIDTH, HEIGHT * 2);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + WIDTH * SCALE && mouseY >= y && mouseY <= y + HEIGHT * SCALE;
    }
}
