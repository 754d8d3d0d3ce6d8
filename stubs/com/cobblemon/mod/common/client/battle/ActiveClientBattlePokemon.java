// Stand-in for Cobblemon 1.6's ActiveClientBattlePokemon: one field slot of an actor, with the Pokémon in it and its
// tile's slide animation.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private ClientBattlePokemon battlePokemon;
    private float invisibleX = -1f;
    private float xDisplacement;

    public ActiveClientBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon) {
        this.actor = actor;
        setBattlePokemon(battlePokemon);
    }

    public ClientBattleActor getActor() {
        return actor;
    }

    public ClientBattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    public void setBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
        if (battlePokemon != null) battlePokemon.setActor(actor);
    }

    public String getActorShowdownId() {
        return actor.getShowdownId();
    }

    /** The slot's Showdown position, "p1a", "p2b" ... */
    public String getPNX() {
        return actor.getShowdownId() + (char) ('a' + actor.getActivePokemon().indexOf(this));
    }

    public float getInvisibleX() {
        return invisibleX;
    }

    public void setInvisibleX(float invisibleX) {
        this.invisibleX = invisibleX;
    }

    public float getXDisplacement() {
        return xDisplacement;
    }

    public void setXDisplacement(float xDisplacement) {
        this.xDisplacement = xDisplacement;
    }

    /** Slides the tile towards its place (or out of sight when the slot is empty). */
    public void animate(float tickDelta) {
        float target = battlePokemon == null ? invisibleX : 0f;
        xDisplacement += (target - xDisplacement) * Math.min(1f, tickDelta);
    }
}
