// Stand-in for Cobblemon 1.6's BattleMoveSelection, the battle screen's move choice. Here only its MoveTile, one
// move's button: render() draws the tile and has a TAIL injection point; isHovered tells whether the mouse is on it.
// The selection itself and the tiles' moves come later.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_332;

public class BattleMoveSelection {

    public static class MoveTile {
        public static final int MOVE_WIDTH = 92;
        public static final int MOVE_HEIGHT = 24;

        private final float x;
        private final float y;

        public MoveTile(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            int left = Math.round(x);
            int top = Math.round(y);
            context.method_25294(left, top, left + MOVE_WIDTH, top + MOVE_HEIGHT, isHovered(mouseX, mouseY) ? 0xFF6080B0 : 0xFF405070);
            MixinWeaver.inject(this, "render", "TAIL", context, mouseX, mouseY, delta);
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + MOVE_WIDTH && mouseY >= y && mouseY <= y + MOVE_HEIGHT;
        }
    }
}
