// Stand-in for Cobblemon 1.7's Moves registry: the moves the host has set up, found by name.
package com.cobblemon.mod.common.api.moves;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    public static final Moves INSTANCE = new Moves();

    private static final Map<String, MoveTemplate> moves = new HashMap<>();

    private Moves() {
    }

    public MoveTemplate register(MoveTemplate move) {
        moves.put(move.getName(), move);
        return move;
    }

    public static MoveTemplate getByName(String name) {
        return name == null ? null : moves.get(name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
    }
}
