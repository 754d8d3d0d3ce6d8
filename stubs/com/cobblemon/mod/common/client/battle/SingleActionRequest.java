// Stand-in for Cobblemon 1.6's SingleActionRequest: the choice asked of one active slot of the player's.
package com.cobblemon.mod.common.client.battle;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private Object response;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon) {
        this.activePokemon = activePokemon;
    }

    public ActiveClientBattlePokemon getActivePokemon() {
        return activePokemon;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
