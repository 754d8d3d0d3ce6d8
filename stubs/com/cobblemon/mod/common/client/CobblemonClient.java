// Stand-in for Cobblemon 1.7's CobblemonClient: the client's current battle and its party storage.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorageManager storage = new ClientStorageManager();
    private final BattleOverlay battleOverlay = new BattleOverlay();
    private ClientBattle battle;

    private CobblemonClient() {
    }

    public ClientBattle getBattle() {
        return battle;
    }

    public void setBattle(ClientBattle battle) {
        this.battle = battle;
    }

    public ClientStorageManager getStorage() {
        return storage;
    }

    public BattleOverlay getBattleOverlay() {
        return battleOverlay;
    }
}
