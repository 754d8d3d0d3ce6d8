// Stand-in for Cobblemon 1.7's BattleMessageHandler: puts a battle message packet's texts, wrapped into the lines
// the battle log shows, into the client battle's message queue.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class BattleMessageHandler {
    public static final BattleMessageHandler INSTANCE = new BattleMessageHandler();

    private BattleMessageHandler() {
    }

    public void handle(BattleMessagePacket packet, class_310 client) {
        if (MixinWeaver.inject(this, "handle", "HEAD", packet, client).isCancelled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        for (class_2561 message : packet.getMessages()) {
            battle.getMessages().add(client.field_1772.method_1728(message, BattleMessagePane.LINE_WIDTH));
        }
    }
}
