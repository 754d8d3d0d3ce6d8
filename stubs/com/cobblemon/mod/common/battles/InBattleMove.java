// Stand-in for Cobblemon 1.7's InBattleMove: one move of a request, its PP and whom it targets.
package com.cobblemon.mod.common.battles;

public class InBattleMove {
    private final String id;
    private final int pp;
    private final int maxpp;
    private final MoveTarget target;
    private final boolean disabled;

    public InBattleMove(String id, int pp, int maxpp, MoveTarget target, boolean disabled) {
        this.id = id;
        this.pp = pp;
        this.maxpp = maxpp;
        this.target = target;
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public int getPp() {
        return pp;
    }

    public int getMaxpp() {
        return maxpp;
    }

    public MoveTarget getTarget() {
        return target;
    }

    public boolean getDisabled() {
        return disabled;
    }
}
