// Stand-in for Minecraft 1.21.1's PlayerManager (intermediary net.minecraft.class_3324): the players on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** getPlayer */
    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }
}
