// Stand-in for Cobblemon 1.7's ClientBattleSide: the actors of one side (side 1 is the client's own).
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors = new ArrayList<>();
    private ClientBattle battle;

    void setBattle(ClientBattle battle) {
        this.battle = battle;
    }

    public ClientBattle getBattle() {
        return battle;
    }

    public List<ClientBattleActor> getActors() {
        return actors;
    }

    public void addActor(ClientBattleActor actor) {
        actors.add(actor);
        actor.setSide(this);
    }

    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> active = new ArrayList<>();
        for (ClientBattleActor actor : actors) active.addAll(actor.getActivePokemon());
        return active;
    }
}
