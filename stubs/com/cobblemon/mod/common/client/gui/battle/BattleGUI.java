// Stand-in for Cobblemon 1.7's BattleGUI: the battle screen Cobblemon opens when a battle starts. Opening it shows the
// battle (not minimised); closing it (ESC) minimises the battle, so the battle HUD fades to standby. While the player
// must choose, it shows an action selection for the first unanswered request (fight, switch, catch, run/forfeit);
// a change of selection waits for the next frame, as Cobblemon queues it (a first one is shown at once).
// selectAction answers a request (HEAD injection point); once all are answered the battle sends them. It closes
// itself when the battle is over. Mouse clicks and drags have a HEAD injection point (cancellable: a cancelled one
// returns the handler's value); releases and scrolls are Screen's own.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class BattleGUI extends class_437 {
    /** Where the action buttons start: the left edge, and how far above the screen's bottom the first row is. */
    public static final int OPTION_ROOT_X = 12;
    public static final int OPTION_VERTICAL_OFFSET = 85;
    public static final int OPTION_HORIZONTAL_SPACING = 3;
    public static final int OPTION_VERTICAL_SPACING = 3;

    private final List<Runnable> queuedActions = new ArrayList<>();
    private BattleActionSelection currentSelection;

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
    public void method_25419() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) battle.setMinimised(true);
        super.method_25419();
    }

    /** The player's own actor in the battle. */
    public ClientBattleActor getActor() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || class_310.method_1551().field_1724 == null) return null;
        return battle.getSide1().getActors().stream()
                .filter(actor -> actor.getUuid().equals(class_310.method_1551().field_1724.method_5667())).findFirst().orElse(null);
    }

    public BattleActionSelection getCurrentActionSelection() {
        return currentSelection;
    }

    public void changeActionSelection(BattleActionSelection newSelection) {
        queuedActions.add(() -> {
            if (currentSelection != null) method_37066(currentSelection);
            currentSelection = newSelection;
            if (newSelection != null) method_37063(newSelection);
        });
    }

    public void selectAction(SingleActionRequest request, ShowdownActionResponse response) {
        MixinWeaver.inject(this, "selectAction", "HEAD", request, response);
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || request.getResponse() != null) return;
        request.setResponse(response);
        changeActionSelection(null);
        battle.checkForFinishedChoosing();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            method_25419();
            return;
        }
        if (battle.getMustChoose() && currentSelection == null && queuedActions.isEmpty()) {
            SingleActionRequest request = battle.getFirstUnansweredRequest();
            if (request != null) changeActionSelection(new BattleGeneralActionSelection(this, request));
        }
        List<Runnable> actions = List.copyOf(queuedActions);
        queuedActions.clear();
        actions.forEach(Runnable::run);
        super.method_25394(context, mouseX, mouseY, delta);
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
}
