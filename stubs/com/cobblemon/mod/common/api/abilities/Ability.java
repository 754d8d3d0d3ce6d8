// Stand-in for Cobblemon 1.7's Ability (with its template's name in one).
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public Ability getTemplate() {
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return "cobblemon.ability." + name;
    }
}
