// Stand-in for Cobblemon 1.7's ClientBattlePokemon: what the client knows of a Pokémon on the field. Its
// aspects are private, as in Cobblemon: updateAspects copies them into the state's current aspects.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_5250;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final class_5250 displayName;
    private final Species species;
    private final int level;
    private final Gender gender;
    private final Map<Stat, Integer> statChanges = new HashMap<>();
    private final FloatingState state = new FloatingState();
    private float hpValue;
    private final float maxHp;
    private final boolean isHpFlat;
    private PersistentStatus status;
    private ClientBattleActor actor;

    /** hpValue is the HP itself when isHpFlat, else the share left (0..1). */
    public ClientBattlePokemon(UUID uuid, class_5250 displayName, Species species, int level, Gender gender,
                               float hpValue, float maxHp, boolean isHpFlat) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.species = species;
        this.level = level;
        this.gender = gender;
        this.hpValue = hpValue;
        this.maxHp = maxHp;
        this.isHpFlat = isHpFlat;
    }

    public UUID getUuid() {
        return uuid;
    }

    public class_5250 getDisplayName() {
        return displayName;
    }

    public Species getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    public Gender getGender() {
        return gender;
    }

    public void updateAspects(Set<String> aspects) {
        state.setCurrentAspects(aspects);
    }

    public Map<Stat, Integer> getStatChanges() {
        return statChanges;
    }

    public FloatingState getState() {
        return state;
    }

    public float getHpValue() {
        return hpValue;
    }

    public void setHpValue(float hpValue) {
        this.hpValue = hpValue;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public boolean isHpFlat() {
        return isHpFlat;
    }

    public PersistentStatus getStatus() {
        return status;
    }

    public void setStatus(PersistentStatus status) {
        this.status = status;
    }

    public ClientBattleActor getActor() {
        return actor;
    }

    void setActor(ClientBattleActor actor) {
        this.actor = actor;
    }
}
