// Stand-in for Cobblemon 1.6's Move: a move a Pokémon knows, with its PP.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final MoveTemplate template;
    private final int currentPp;

    public Move(MoveTemplate template, int currentPp) {
        this.template = template;
        this.currentPp = currentPp;
    }

    public MoveTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    public int getCurrentPp() {
        return currentPp;
    }

    public int getMaxPp() {
        return template.getPp();
    }
}
