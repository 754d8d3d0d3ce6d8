// Stand-in for Cobblemon 1.6's ElementalTypes: the 18 types, in the column order of types.png (all() on the object's
// INSTANCE).
package com.cobblemon.mod.common.api.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ElementalTypes {
    private static final List<ElementalType> ALL = new ArrayList<>();

    public static final ElementalType NORMAL = register("normal", 0xDDDDCF);
    public static final ElementalType FIRE = register("fire", 0xFF7F27);
    public static final ElementalType WATER = register("water", 0x4A9BFA);
    public static final ElementalType GRASS = register("grass", 0x65C74E);
    public static final ElementalType ELECTRIC = register("electric", 0xF9D94C);
    public static final ElementalType ICE = register("ice", 0x74E6E0);
    public static final ElementalType FIGHTING = register("fighting", 0xD33A5D);
    public static final ElementalType POISON = register("poison", 0xB05BC9);
    public static final ElementalType GROUND = register("ground", 0xD78B54);
    public static final ElementalType FLYING = register("flying", 0x9CB4EE);
    public static final ElementalType PSYCHIC = register("psychic", 0xF97F84);
    public static final ElementalType BUG = register("bug", 0x9BC53C);
    public static final ElementalType ROCK = register("rock", 0xC9BA8E);
    public static final ElementalType GHOST = register("ghost", 0x6D70C4);
    public static final ElementalType DRAGON = register("dragon", 0x2C70CF);
    public static final ElementalType DARK = register("dark", 0x66606F);
    public static final ElementalType STEEL = register("steel", 0x5B95A6);
    public static final ElementalType FAIRY = register("fairy", 0xF397E4);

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
        String key = name.toLowerCase(Locale.ROOT);
        return ALL.stream().filter(t -> t.getName().equals(key)).findFirst().orElse(null);
    }

    public List<ElementalType> all() {
        return ALL;
    }
}
