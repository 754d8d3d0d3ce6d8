// Stand-in for Cobblemon 1.7's SingleActionRequest: the choice asked of one active slot of the player's, with the
// moves it may use.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final ShowdownMoveset moveSet;
    private ShowdownActionResponse response;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, ShowdownMoveset moveSet) {
        this.activePokemon = activePokemon;
        this.moveSet = moveSet;
    }

    public ActiveClientBattlePokemon getActivePokemon() {
        return activePokemon;
    }

    public ShowdownMoveset getMoveSet() {
        return moveSet;
    }

    public ShowdownActionResponse getResponse() {
        return response;
    }

    public void setResponse(ShowdownActionResponse response) {
        this.response = response;
    }
}
