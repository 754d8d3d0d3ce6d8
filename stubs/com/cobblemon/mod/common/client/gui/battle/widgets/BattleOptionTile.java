// Stand-in for Cobblemon 1.7's BattleOptionTile: one action button of the battle screen (fight, switch ...), a
// Drawable (through Cobblemon's CobblemonRenderable). render (method_25394) has a HEAD injection point (cancellable).
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_5250;

public class BattleOptionTile implements class_4068 {
    public static final int OPTION_WIDTH = 90;
    public static final int OPTION_HEIGHT = 26;

    private final BattleGUI battleGUI;
    private final int x;
    private final int y;
    private final class_2960 resource;
    private final class_5250 text;
    private final Function0<Unit> onClick;

    public BattleOptionTile(BattleGUI battleGUI, int x, int y, class_2960 resource, class_5250 text, Function0<Unit> onClick) {
        this.battleGUI = battleGUI;
        this.x = x;
        this.y = y;
        this.resource = resource;
        this.text = text;
        this.onClick = onClick;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public class_5250 getText() {
        return text;
    }

    public Function0<Unit> getOnClick() {
        return onClick;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (MixinWeaver.inject(this, "method_25394", "HEAD", context, mouseX, mouseY, delta).isCancelled()) return;
        context.method_25290(resource, x, y, 0, isHovered(mouseX, mouseY) ? OPTION_HEIGHT : 0, OPTION_WIDTH, OPTION_HEIGHT,
                OPTION_WIDTH, OPTION_HEIGHT * 2);
        context.method_27534(class_310.method_1551().field_1772, text, x + OPTION_WIDTH / 2, y + 8, 0xFFFFFFFF);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + OPTION_WIDTH && mouseY >= y && mouseY <= y + OPTION_HEIGHT;
    }
}
