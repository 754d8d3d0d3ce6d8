// Stand-in for Cobblemon 1.7's FormData: a form's name, types and base stats.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FormData {
    private final String name;
    private final List<ElementalType> types;
    private final Map<Stat, Integer> baseStats;
    private Species species;

    public FormData(String name, List<ElementalType> types, Map<Stat, Integer> baseStats) {
        this.name = name;
        this.types = types;
        this.baseStats = baseStats;
    }

    void setSpecies(Species species) {
        this.species = species;
    }

    public Species getSpecies() {
        return species;
    }

    public String getName() {
        return name;
    }

    public String formOnlyShowdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public String showdownId() {
        return "normal".equalsIgnoreCase(name) ? species.showdownId() : species.showdownId() + formOnlyShowdownId();
    }

    public Iterable<ElementalType> getTypes() {
        return types;
    }

    public ElementalType getPrimaryType() {
        return types.get(0);
    }

    public ElementalType getSecondaryType() {
        return types.size() > 1 ? types.get(1) : null;
    }

    public Map<Stat, Integer> getBaseStats() {
        return baseStats;
    }

    /**
     * In this stub the scale is fixed at 1 for every form, whereas Cobblemon reads it from the
     * species and form data.
     */
    public float getBaseScale() {
        return 1.0f;
    }
}
