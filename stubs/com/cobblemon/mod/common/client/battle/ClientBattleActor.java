// Stand-in for Cobblemon 1.7's ClientBattleActor: a trainer or wild Pokémon in the battle, its team and its active
// slots.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_5250;

public class ClientBattleActor {
    private final String showdownId;
    private final class_5250 displayName;
    private final UUID uuid;
    private final List<Pokemon> pokemon;
    private final ActorType type;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();
    private ClientBattleSide side;

    public ClientBattleActor(String showdownId, class_5250 displayName, UUID uuid, List<Pokemon> pokemon, ActorType type) {
        this.showdownId = showdownId;
        this.displayName = displayName;
        this.uuid = uuid;
        this.pokemon = pokemon;
        this.type = type;
    }

    public String getShowdownId() {
        return showdownId;
    }

    public class_5250 getDisplayName() {
        return displayName;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** The actor's team; the client only knows its own, so an opponent's is empty. */
    public List<Pokemon> getPokemon() {
        return pokemon;
    }

    public ActorType getType() {
        return type;
    }

    public List<ActiveClientBattlePokemon> getActivePokemon() {
        return activePokemon;
    }

    public ClientBattleSide getSide() {
        return side;
    }

    void setSide(ClientBattleSide side) {
        this.side = side;
    }
}
