// Stand-in for Cobblemon 1.7's ElementalTypes: the 18 types, capitalised as 1.7.1 registers them, in the column order
// of types.png (all() and get() are static, as @JvmStatic makes them).
package com.cobblemon.mod.common.api.types;

import java.util.ArrayList;
import java.util.List;

public final class ElementalTypes {
    private static final List<ElementalType> ALL = new ArrayList<>();

    public static final ElementalType NORMAL = register("Normal", 0xDDDDCF);
    public static final ElementalType FIRE = register("Fire", 0xFF7F27);
    public static final ElementalType WATER = register("Water", 0x4A9BFA);
    public static final ElementalType GRASS = register("Grass", 0x65C74E);
    public static final ElementalType ELECTRIC = register("Electric", 0xF9D94C);
    public static final ElementalType ICE = register("Ice", 0x74E6E0);
    public static final ElementalType FIGHTING = register("Fighting", 0xD33A5D);
    public static final ElementalType POISON = register("Poison", 0xB05BC9);
    public static final ElementalType GROUND = register("Ground", 0xD78B54);
    public static final ElementalType FLYING = register("Flying", 0x9CB4EE);
    public static final ElementalType PSYCHIC = register("Psychic", 0xF97F84);
    public static final ElementalType BUG = register("Bug", 0x9BC53C);
    public static final ElementalType ROCK = register("Rock", 0xC9BA8E);
    public static final ElementalType GHOST = register("Ghost", 0x6D70C4);
    public static final ElementalType DRAGON = register("Dragon", 0x2C70CF);
    public static final ElementalType DARK = register("Dark", 0x66606F);
    public static final ElementalType STEEL = register("Steel", 0x5B95A6);
    public static final ElementalType FAIRY = register("Fairy", 0xF397E4);

    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private ElementalTypes() {
    }

    private static ElementalType register(String name, int hue) {
        ElementalType type = new ElementalType(name, hue, ALL.size());
        ALL.add(type);
        return type;
    }

    /** The type of this name, any case; null when there is none. */
    public static ElementalType get(String name) {
        if (name == null) return null;
        return ALL.stream().filter(t -> t.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static List<ElementalType> all() {
        return ALL;
    }
}
