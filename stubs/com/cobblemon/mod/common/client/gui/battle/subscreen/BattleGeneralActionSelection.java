// Stand-in for Cobblemon 1.7's BattleGeneralActionSelection: the first choice, four buttons in two rows: fight (the
// move selection), switch (the switch selection), catch (wild battles: the screen closes so a ball can be thrown)
// and run (wild: the battle is minimised and the chat says how to flee) or forfeit (answering every pending request
// with a forfeit).
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleGeneralActionSelection extends BattleActionSelection {
    private final List<BattleOptionTile> tiles = new ArrayList<>();

    public BattleGeneralActionSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request, BattleGUI.OPTION_ROOT_X, class_310.method_1551().method_22683().method_4502() - BattleGUI.OPTION_VERTICAL_OFFSET,
                100, 100, class_2561.method_43471("cobblemon.battle.choose_action"));
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        int rank = 0;
        addOption(rank++, "fight", "battle_menu_fight", () -> {
            if (request.getMoveSet() != null) {
                playDownSound(class_310.method_1551().method_1483());
                battleGUI.changeActionSelection(new BattleMoveSelection(battleGUI, request));
            }
        });
        addOption(rank++, "switch", "battle_menu_switch", () -> {
            playDownSound(class_310.method_1551().method_1483());
            battleGUI.changeActionSelection(new BattleSwitchPokemonSelection(battleGUI, request));
        });
        if (battle.isPvW()) {
            addOption(rank++, "capture", "battle_menu_bag", () -> {
                playDownSound(class_310.method_1551().method_1483());
                battleGUI.method_25419();
            });
        }
        addOption(rank, battle.isPvW() ? "run" : "forfeit", "battle_menu_run", () -> {
            if (battle.isPvW()) {
                battle.setMinimised(true);
                class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43471("cobblemon.battle.run_prompt"));
            } else {
                for (SingleActionRequest pending : List.copyOf(battle.getPendingActionRequests())) {
                    battleGUI.selectAction(pending, new ForfeitActionResponse());
                }
            }
            playDownSound(class_310.method_1551().method_1483());
        });
    }

    private void addOption(int rank, String key, String texture, Runnable onClick) {
        int x = method_46426() + (rank % 2) * (BattleOptionTile.OPTION_WIDTH + BattleGUI.OPTION_HORIZONTAL_SPACING);
        int y = method_46427() + (rank / 2) * (BattleOptionTile.OPTION_HEIGHT + BattleGUI.OPTION_VERTICAL_SPACING);
        tiles.add(new BattleOptionTile(getBattleGUI(), x, y, class_2960.method_60655("cobblemon", "textures/gui/battle/" + texture + ".png"),
                class_2561.method_43471("cobblemon.battle.ui." + key), () -> {
                    onClick.run();
                    return Unit.INSTANCE;
                }));
    }

    public List<BattleOptionTile> getTiles() {
        return tiles;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (BattleOptionTile tile : tiles) tile.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (BattleOptionTile tile : tiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                tile.getOnClick().invoke();
                return true;
            }
        }
        return false;
    }
}
