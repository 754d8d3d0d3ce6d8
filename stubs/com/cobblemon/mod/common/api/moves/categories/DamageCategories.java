// Stand-in for Cobblemon 1.6's DamageCategories.
package com.cobblemon.mod.common.api.moves.categories;

public final class DamageCategories {
    public static final DamageCategory PHYSICAL = new DamageCategory("physical", 0);
    public static final DamageCategory SPECIAL = new DamageCategory("special", 1);
    public static final DamageCategory STATUS = new DamageCategory("status", 2);

    private DamageCategories() {
    }
}
