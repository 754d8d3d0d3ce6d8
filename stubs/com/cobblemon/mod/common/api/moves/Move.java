// Stand-in for Cobblemon 1.7's Move: one move a Pokémon knows, with its PP.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;

import net.minecraft.class_5250;

public class Move {
    private final MoveTemplate template;
    private int currentPp;
    private int raisedPpStages;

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

    public class_5250 getDisplayName() {
        return template.getDisplayName();
    }

    public ElementalType getType() {
        return template.getElementalType();
    }

    public int getCurrentPp() {
        return currentPp;
    }

    public void setCurrentPp(int currentPp) {
        this.currentPp = Math.max(0, Math.min(getMaxPp(), currentPp));
    }

    public int getRaisedPpStages() {
        return raisedPpStages;
    }

    /** The template's PP, raised a fifth per PP Up. */
    public int getMaxPp() {
        return template.getPp() + raisedPpStages * template.getPp() / 5;
    }
}
