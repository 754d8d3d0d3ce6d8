// Stand-in for Cobblemon 1.7's ShowdownMoveset: the moves a request offers one active slot, and its gimmicks (Mega
// Evolution; Terastallization, given as the type it would take).
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

public class ShowdownMoveset {
    public enum Gimmick {
        MEGA_EVOLUTION("mega"), TERASTALLIZATION("terastal");

        private final String id;

        Gimmick(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final List<InBattleMove> moves;
    private final boolean canMegaEvo;
    private final String canTerastallize;

    public ShowdownMoveset(List<InBattleMove> moves, boolean canMegaEvo, String canTerastallize) {
        this.moves = moves;
        this.canMegaEvo = canMegaEvo;
        this.canTerastallize = canTerastallize;
    }

    public List<InBattleMove> getMoves() {
        return moves;
    }

    /** The gimmicks the request allows, in the order of their buttons. */
    public List<Gimmick> getGimmicks() {
        List<Gimmick> gimmicks = new ArrayList<>();
        if (canMegaEvo) gimmicks.add(Gimmick.MEGA_EVOLUTION);
        if (canTerastallize != null) gimmicks.add(Gimmick.TERASTALLIZATION);
        return gimmicks;
    }

    /** The tera type it may take, or null. */
    public String getCanTerastallize() {
        return canTerastallize;
    }
}
