// Stand-in for Cobblemon 1.7's PokemonBattle (server side): its actors, and the dispatches that run one after another,
// each after waiting its time (the pace of the battle's turns), counted in server ticks.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.fabricmc.loader.impl.MixinWeaver;

public class PokemonBattle {
    private record Dispatch(float timeUntilNext, Function0<Unit> dispatcher) {
    }

    private final UUID battleId;
    private final List<BattleActor> actors;
    private final Deque<Dispatch> dispatches = new ArrayDeque<>();
    private int waitTicks;

    public PokemonBattle(UUID battleId, List<BattleActor> actors) {
        this.battleId = battleId;
        this.actors = actors;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public Iterable<BattleActor> getActors() {
        return actors;
    }

    /** Runs the dispatcher once the previous dispatch's wait is over, then waits timeUntilNext seconds. */
    public void dispatchWaiting(float timeUntilNext, Function0<Unit> dispatcher) {
        timeUntilNext = MixinWeaver.modifyArgument(this, "dispatchWaiting", float.class, timeUntilNext, timeUntilNext, dispatcher);
        dispatches.add(new Dispatch(timeUntilNext, dispatcher));
    }

    /** One server tick (1/20 s). */
    public void tick() {
        if (waitTicks > 0) waitTicks--;
        while (waitTicks == 0 && !dispatches.isEmpty()) {
            Dispatch next = dispatches.poll();
            next.dispatcher().invoke();
            waitTicks = Math.round(next.timeUntilNext() * 20);
        }
    }
}
