// Stand-in for Cobblemon 1.6's ClientBattleMessageQueue: the battle log's lines, already wrapped for display (so the
// texts' translation keys are gone).
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_5481;

public class ClientBattleMessageQueue {
    private final List<class_5481> lines = new ArrayList<>();

    public void add(Collection<class_5481> newLines) {
        lines.addAll(newLines);
    }

    public List<class_5481> getLines() {
        return lines;
    }
}
