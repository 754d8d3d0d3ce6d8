// Stand-in for Cobblemon 1.7's ActiveClientBattlePokemon: one field slot of an actor, with the Pokémon in it, its
// tile's position and the tile's queued animations.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.client.battle.animations.TileAnimation;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.loader.impl.MixinWeaver;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private ClientBattlePokemon battlePokemon;
    private float invisibleX = -1f;
    private float xDisplacement;
    private final Queue<TileAnimation> animations = new ArrayDeque<>();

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

    public Queue<TileAnimation> getAnimations() {
        return animations;
    }

    /** Advances the first queued animation; the battle overlay calls it every frame. */
    public void animate(float deltaTicks) {
        deltaTicks = MixinWeaver.modifyArgument(this, "animate", float.class, deltaTicks, deltaTicks);
        TileAnimation animation = animations.peek();
        if (animation != null && animation.invoke(this, deltaTicks)) animations.poll();
    }
}
