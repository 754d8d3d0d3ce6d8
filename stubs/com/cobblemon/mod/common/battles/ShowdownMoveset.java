// Stand-in for Cobblemon 1.6's ShowdownMoveset: the moves a request offers one active slot, and its gimmicks (Mega
// Evolution; Terastallization, given as the type it would take).
package com.cobblemon.mod.common.battles;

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

    public boolean getCanMegaEvo() {
        return canMegaEvo;
    }

    /** The tera type it may take, or null. */
    public String getCanTerastallize() {
        return canTerastallize;
    }
}
