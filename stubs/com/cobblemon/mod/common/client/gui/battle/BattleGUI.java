// Stand-in for Cobblemon 1.6's BattleGUI: the battle screen Cobblemon opens when a battle starts. Opening it shows the
// battle (not minimised); closing it (ESC) minimises the battle, so the battle HUD fades to standby. Mouse clicks,
// drags and releases have a HEAD injection point (cancellable: a cancelled one returns the handler's value). Its
// action selections (fight, switch, run) come later.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class BattleGUI extends class_437 {

    public BattleGUI() {
        super(class_2561.method_43471("cobblemon.ui.battle"));
    }

    @Override
    protected void method_25426() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) battle.setMinimised(false);
        if (battle != null) method_37063(new BattleMessagePane(battle.getMessages())); // the battle log
    }

    @Override
    public void method_25432() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) battle.setMinimised(true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        CallbackInfoReturnable<Boolean> ci = MixinWeaver.inject(this, "method_25402", "HEAD", mouseX, mouseY, button);
        if (ci.isCancelled()) return ci.getReturnValueZ();
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        CallbackInfoReturnable<Boolean> ci = MixinWeaver.inject(this, "method_25403", "HEAD", mouseX, mouseY, button, deltaX, deltaY);
        if (ci.isCancelled()) return ci.getReturnValueZ();
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        CallbackInfoReturnable<Boolean> ci = MixinWeaver.inject(this, "method_25406", "HEAD", mouseX, mouseY, button);
        if (ci.isCancelled()) return ci.getReturnValueZ();
        return super.method_25406(mouseX, mouseY, button);
    }

    /** mouseScrolled, with a HEAD injection point (cancellable) too. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        CallbackInfoReturnable<Boolean> ci = MixinWeaver.inject(this, "method_25401", "HEAD", mouseX, mouseY, horizontalAmount, verticalAmount);
        if (ci.isCancelled()) return ci.getReturnValueZ();
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
}
