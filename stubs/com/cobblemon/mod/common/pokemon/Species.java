// Stand-in for Cobblemon 1.7's Species: its name, forms, types and base stats.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final FormData standardForm;
    private final List<FormData> forms = new ArrayList<>();

    public Species(String name, List<ElementalType> types, Map<Stat, Integer> baseStats) {
        this.name = name;
        this.standardForm = new FormData("Normal", types, baseStats);
        this.standardForm.setSpecies(this);
    }

    /** Adds a form (a Mega form, say) chosen by an aspect of the same name. */
    public Species addForm(FormData form) {
        form.setSpecies(this);
        forms.add(form);
        return this;
    }

    public String getName() {
        return name;
    }

    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", showdownId());
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    public List<FormData> getForms() {
        return forms;
    }

    /** The form whose name is one of the aspects, else the standard form. */
    public FormData getForm(Set<String> aspects) {
        for (FormData form : forms) {
            if (aspects.contains(form.getName().toLowerCase(Locale.ROOT))) return form;
        }
        return standardForm;
    }

    public Iterable<ElementalType> getTypes() {
        return standardForm.getTypes();
    }

    public Map<Stat, Integer> getBaseStats() {
        return standardForm.getBaseStats();
    }

    @Override
    public String toString() {
        return showdownId();
    }
}
