// Stand-in for Cobblemon 1.7's ClientBattleMessageQueue: the battle log's lines, already wrapped for display (so the
// texts' translation keys are gone), handed to its subscribers (the battle log panes) as they come.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_5481;

public class ClientBattleMessageQueue {
    private final List<class_5481> lines = new ArrayList<>();
    private final List<Consumer<class_5481>> subscriptions = new ArrayList<>();

    public void add(Collection<class_5481> newLines) {
        for (class_5481 line : newLines) {
            lines.add(line);
            subscriptions.forEach(handler -> handler.accept(line));
        }
    }

    public List<class_5481> getLines() {
        return lines;
    }

    /** Hands every line so far, then each new one, to the handler. */
    public void subscribe(Consumer<class_5481> handler) {
        lines.forEach(handler);
        subscriptions.add(handler);
    }
}
