// Stand-in for Cobblemon 1.7's DamageCategories object.
package com.cobblemon.mod.common.api.moves.categories;

public final class DamageCategories {
    public static final DamageCategories INSTANCE = new DamageCategories();

    private final DamageCategory PHYSICAL = new DamageCategory("physical", 0);
    private final DamageCategory SPECIAL = new DamageCategory("special", 1);
    private final DamageCategory STATUS = new DamageCategory("status", 2);

    private DamageCategories() {
    }

    public DamageCategory getPHYSICAL() {
        return PHYSICAL;
    }

    public DamageCategory getSPECIAL() {
        return SPECIAL;
    }

    public DamageCategory getSTATUS() {
        return STATUS;
    }
}
