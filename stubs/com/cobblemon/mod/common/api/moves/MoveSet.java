// Stand-in for Cobblemon 1.7's MoveSet: the (up to) four moves a Pokémon knows.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;

    private final Move[] moves = new Move[MOVE_COUNT];

    /** The moves it holds, in order, without the empty places. */
    public List<Move> getMoves() {
        return new ArrayList<>(Arrays.stream(moves).filter(Objects::nonNull).toList());
    }

    public Move get(int pos) {
        return pos >= 0 && pos < MOVE_COUNT ? moves[pos] : null;
    }

    public void setMove(int pos, Move move) {
        moves[pos] = move;
    }

    /** Puts the move in the first empty place, if there is one. */
    public void add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (moves[i] == null) {
                moves[i] = move;
                return;
            }
        }
    }

    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }
}
