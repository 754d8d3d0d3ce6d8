// Stand-in for Cobblemon 1.6's BattleOverlay: the battle HUD drawn over the game. Each frame render() moves the
// opacity towards MAX_OPACITY while the client battle is shown and down towards MIN_OPACITY while it is minimised, as
// Cobblemon's overlay fades, and advances each battle tile's animations.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import net.minecraft.class_332;

public class BattleOverlay {
    public static final float MAX_OPACITY = 1.0f;
    public static final float MIN_OPACITY = 0.5f;
    /** How far the opacity moves per tick of tickDelta. */
    private static final float OPACITY_CHANGE_PER_TICK = 0.1f;

    private float opacity = MIN_OPACITY;

    public BattleOverlay() {
    }

    public float getOpacity() {
        return opacity;
    }

    public void render(class_332 context, float tickDelta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        if (battle.getMinimised()) {
            opacity = Math.max(opacity - tickDelta * OPACITY_CHANGE_PER_TICK, MIN_OPACITY);
        } else {
            opacity = Math.min(opacity + tickDelta * OPACITY_CHANGE_PER_TICK, MAX_OPACITY);
        }
        for (ClientBattleSide side : battle.getSides()) {
            for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) active.animate(tickDelta);
        }
    }
}
