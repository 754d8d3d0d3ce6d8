/*
 * Looks up type-effectiveness multipliers in a nested table of lowercase type names. A static
 * block fills, through attack, one row per attacking type holding only its non-neutral entries,
 * and getEffectivenessAgainstTypes multiplies the single-type lookups for the defender's one or
 * two types. The table is written only while the class initialises and is only read afterwards.
 * Every lookup trims and lowercases the names first, so callers may pass any case.
 */
package name.modid.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type chart of the main-series games (Generation 6 onwards): how effective an attacking type is against
 * one or two defending types.
 */
public final class TypeChart {

    /** Attacking type, then defending type, to multiplier; pairs not listed are neutral (1). */
    private static final Map<String, Map<String, Float>> CHART = new HashMap<>();

    static {
        // Each row holds only the matchups that differ from 1. A defending type missing from a
        // row, or an attacking type with no row, resolves to 1 in getEffectiveness. Keys here must
        // be lowercase without spaces, since lookups normalise their input but not these keys.
        attack("normal").put("rock", 0.5f);
        // A 0 entry is an immunity: multiplied with anything it makes the whole result 0, e.g.
        // normal against ghost/steel gives 0 × 0.5 = 0.
        attack("normal").put("ghost", 0f);
        attack("normal").put("steel", 0.5f);

        attack("fire").put("fire", 0.5f);
        attack("fire").put("water", 0.5f);
        attack("fire").put("grass", 2f);
        attack("fire").put("ice", 2f);
        attack("fire").put("bug", 2f);
        attack("fire").put("rock", 0.5f);
        attack("fire").put("dragon", 0.5f);
        attack("fire").put("steel", 2f);

        attack("water").put("fire", 2f);
        attack("water").put("water", 0.5f);
        attack("water").put("grass", 0.5f);
        attack("water").put("ground", 2f);
        attack("water").put("rock", 2f);
        attack("water").put("dragon", 0.5f);

        attack("electric").put("water", 2f);
        attack("electric").put("electric", 0.5f);
        attack("electric").put("grass", 0.5f);
        attack("electric").put("ground", 0f);
        attack("electric").put("flying", 2f);
        attack("electric").put("dragon", 0.5f);

        attack("grass").put("fire", 0.5f);
        attack("grass").put("water", 2f);
        attack("grass").put("grass", 0.5f);
        attack("grass").put("poison", 0.5f);
        attack("grass").put("ground", 2f);
        attack("grass").put("flying", 0.5f);
        attack("grass").put("bug", 0.5f);
        attack("grass").put("rock", 2f);
        attack("grass").put("dragon", 0.5f);
        attack("grass").put("steel", 0.5f);

        attack("ice").put("fire", 0.5f);
        attack("ice").put("water", 0.5f);
        attack("ice").put("grass", 2f);
        attack("ice").put("ice", 0.5f);
        attack("ice").put("ground", 2f);
        attack("ice").put("flying", 2f);
        attack("ice").put("dragon", 2f);
        attack("ice").put("steel", 0.5f);

        attack("fighting").put("normal", 2f);
        attack("fighting").put("ice", 2f);
        attack("fighting").put("poison", 0.5f);
        attack("fighting").put("flying", 0.5f);
        attack("fighting").put("psychic", 0.5f);
        attack("fighting").put("bug", 0.5f);
        attack("fighting").put("rock", 2f);
        attack("fighting").put("ghost", 0f);
        attack("fighting").put("dark", 2f);
        attack("fighting").put("steel", 2f);
        attack("fighting").put("fairy", 0.5f);

        attack("poison").put("grass", 2f);
        attack("poison").put("poison", 0.5f);
        attack("poison").put("ground", 0.5f);
        attack("poison").put("rock", 0.5f);
        attack("poison").put("ghost", 0.5f);
        // Like every 0 entry, this one is stored as a value, and getOrDefault returns it as stored
        // rather than falling back to 1.
        attack("poison").put("steel", 0f);
        attack("poison").put("fairy", 2f);

        attack("ground").put("fire", 2f);
        attack("ground").put("electric", 2f);
        attack("ground").put("grass", 0.5f);
        attack("ground").put("poison", 2f);
        attack("ground").put("flying", 0f);
        attack("ground").put("bug", 0.5f);
        attack("ground").put("rock", 2f);
        attack("ground").put("steel", 2f);

        attack("flying").put("electric", 0.5f);
        attack("flying").put("grass", 2f);
        attack("flying").put("fighting", 2f);
        attack("flying").put("bug", 2f);
        attack("flying").put("rock", 0.5f);
        attack("flying").put("steel", 0.5f);

        attack("psychic").put("fighting", 2f);
        attack("psychic").put("poison", 2f);
        attack("psychic").put("psychic", 0.5f);
        attack("psychic").put("dark", 0f);
        attack("psychic").put("steel", 0.5f);

        attack("bug").put("fire", 0.5f);
        attack("bug").put("grass", 2f);
        attack("bug").put("fighting", 0.5f);
        attack("bug").put("poison", 0.5f);
        attack("bug").put("flying", 0.5f);
        attack("bug").put("psychic", 2f);
        attack("bug").put("ghost", 0.5f);
        attack("bug").put("dark", 2f);
        attack("bug").put("steel", 0.5f);
        attack("bug").put("fairy", 0.5f);

        attack("rock").put("fire", 2f);
        attack("rock").put("ice", 2f);
        attack("rock").put("fighting", 0.5f);
        attack("rock").put("ground", 0.5f);
        attack("rock").put("flying", 2f);
        attack("rock").put("bug", 2f);
        attack("rock").put("steel", 0.5f);

        attack("ghost").put("normal", 0f);
        attack("ghost").put("psychic", 2f);
        attack("ghost").put("ghost", 2f);
        attack("ghost").put("dark", 0.5f);

        attack("dragon").put("dragon", 2f);
        attack("dragon").put("steel", 0.5f);
        attack("dragon").put("fairy", 0f);

        attack("dark").put("fighting", 0.5f);
        attack("dark").put("psychic", 2f);
        attack("dark").put("ghost", 2f);
        attack("dark").put("dark", 0.5f);
        attack("dark").put("fairy", 0.5f);

        attack("steel").put("fire", 0.5f);
        attack("steel").put("water", 0.5f);
        attack("steel").put("electric", 0.5f);
        attack("steel").put("ice", 2f);
        attack("steel").put("rock", 2f);
        attack("steel").put("steel", 0.5f);
        attack("steel").put("fairy", 2f);

        attack("fairy").put("fire", 0.5f);
        attack("fairy").put("fighting", 2f);
        attack("fairy").put("poison", 0.5f);
        attack("fairy").put("dragon", 2f);
        attack("fairy").put("dark", 2f);
        attack("fairy").put("steel", 0.5f);
    }

    private TypeChart() {
    }

    /**
     * Creates a row the first time an attacking type is named and returns the same map afterwards,
     * so the repeated calls above all add to one row.
     */
    private static Map<String, Float> attack(String attackType) {
        return CHART.computeIfAbsent(attackType, key -> new HashMap<>());
    }

    /**
     * The multiplier of an attacking type against a defender of one or two types (0, 0.25, 0.5, 1, 2 or 4).
     * Type names in any case; a null or unknown type counts as neutral.
     */
    public static float getEffectivenessAgainstTypes(String attackType, String defType1, String defType2OrNull) {
        // Fire against grass/steel gives 2 × 2 = 4, water against fire/ground gives 2 × 2 = 4, and
        // electric against water/ground gives 2 × 0 = 0. A null second type contributes 1, so a
        // one-type defender gets the plain lookup; passing the same type twice squares it.
        return getEffectiveness(attackType, defType1) * getEffectiveness(attackType, defType2OrNull);
    }

    private static float getEffectiveness(String attackType, String defenseType) {
        // A missing attacking or defending type leaves the product unchanged.
        if (attackType == null || defenseType == null) {
            return 1f;
        }
        Map<String, Float> row = CHART.get(normalize(attackType));
        // An attacking type the table has no row for, such as a misspelt or unknown name, counts
        // as neutral against every defender.
        if (row == null) {
            return 1f;
        }
        // Example: " Fire " against "GRASS" normalises to "fire" and "grass" and gives 2.
        return row.getOrDefault(normalize(defenseType), 1f);
    }

    private static String normalize(String type) {
        // Locale.ROOT keeps lowercasing independent of the user's locale; under a Turkish locale
        // "FIRE" would become "fıre" and miss its key. Surrounding spaces are removed first.
        return type.trim().toLowerCase(Locale.ROOT);
    }
}
