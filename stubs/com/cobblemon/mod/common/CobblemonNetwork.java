// Stand-in for Cobblemon 1.7's CobblemonNetwork: what the client sends to the server is kept, in order, for the host
// (which plays the server) to read.
package com.cobblemon.mod.common;

import java.util.ArrayList;
import java.util.List;

public final class CobblemonNetwork {
    public static final CobblemonNetwork INSTANCE = new CobblemonNetwork();

    private final List<Object> sent = new ArrayList<>();

    private CobblemonNetwork() {
    }

    public void sendToServer(Object packet) {
        sent.add(packet);
    }

    public List<Object> sent() {
        return sent;
    }
}
