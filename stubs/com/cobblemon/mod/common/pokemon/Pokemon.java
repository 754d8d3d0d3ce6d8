// Stand-in for Cobblemon 1.7's Pokemon: one Pokémon of a party or team, with its real stats and its moves.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private Set<String> aspects = new HashSet<>();
    private int level = 5;
    private int experience;
    private String nickname;
    private Nature nature;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private Ability ability;
    private class_1799 heldItem = class_1799.field_8037;
    private int currentHealth = -1;
    private PersistentStatus status;
    private PokeBall caughtBall;
    private TeraType teraType;
    private final MoveSet moveSet = new MoveSet();
    private boolean isClient;

    public Pokemon(Species species, int level) {
        this.species = species;
        this.level = level;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return species.getForm(aspects);
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public class_5250 getNickname() {
        return nickname == null ? null : class_2561.method_43470(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** Cobblemon 1.7's getDisplayName(showTitle): no title here. */
    public class_5250 getDisplayName(boolean showTitle) {
        return nickname != null ? class_2561.method_43470(nickname) : species.getTranslatedName();
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public Nature getEffectiveNature() {
        // With no nature set, this falls back to a neutral hardy nature. Cobblemon's method
        // returns the minted nature when there is one, and otherwise the Pokémon's nature, which
        // is always set there.
        return nature != null ? nature : new Nature("hardy", Stats.ATTACK, Stats.ATTACK);
    }

    /** The stat from base stat, IV, EV, level and nature, as the games count it. */
    public int getStat(Stat stat) {
        int base = getForm().getBaseStats().getOrDefault(stat, 0);
        int core = (2 * base + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100;
        if (stat == Stats.HP) return core + level + 10;
        return getEffectiveNature().modifyStat(stat, core + 5);
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    public void setHeldItem(class_1799 heldItem) {
        this.heldItem = heldItem;
    }

    public int getMaxHealth() {
        return getStat(Stats.HP);
    }

    public int getCurrentHealth() {
        return currentHealth < 0 ? getMaxHealth() : currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), currentHealth));
    }

    public PersistentStatusContainer getStatus() {
        // Wraps the stored status in a new container on each call, so no duration carries over
        // between calls. Cobblemon instead keeps the container itself on the Pokémon.
        return status == null ? null : new PersistentStatusContainer(status);
    }

    public void setStatus(PersistentStatus status) {
        this.status = status;
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }

    public TeraType getTeraType() {
        return teraType;
    }

    public void setTeraType(TeraType teraType) {
        this.teraType = teraType;
    }

    public Iterable<ElementalType> getTypes() {
        return getForm().getTypes();
    }

    public ElementalType getPrimaryType() {
        return getForm().getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return getForm().getSecondaryType();
    }
}
