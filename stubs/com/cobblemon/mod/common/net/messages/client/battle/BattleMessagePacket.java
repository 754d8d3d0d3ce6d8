// Stand-in for Cobblemon 1.7's BattleMessagePacket: battle messages the server sends the client, as texts.
package com.cobblemon.mod.common.net.messages.client.battle;

import java.util.List;

import net.minecraft.class_2561;

public record BattleMessagePacket(List<class_2561> messages) {

    public List<class_2561> getMessages() {
        return messages;
    }
}
