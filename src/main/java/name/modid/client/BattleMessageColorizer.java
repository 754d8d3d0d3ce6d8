package name.modid.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Colours for battle text: for now the colour of each elemental type.
 */
public final class BattleMessageColorizer {

    /** ARGB colour of each type, keyed by its lowercase name. */
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();

    static {
        TYPE_COLORS.put("normal", 0xFFC6C6A7);
        TYPE_COLORS.put("fire", 0xFFF08030);
        TYPE_COLORS.put("water", 0xFF6890F0);
        TYPE_COLORS.put("electric", 0xFFF8D030);
        TYPE_COLORS.put("grass", 0xFF78C850);
        TYPE_COLORS.put("ice", 0xFF98D8D8);
        TYPE_COLORS.put("fighting", 0xFFC03028);
        TYPE_COLORS.put("poison", 0xFFA040A0);
        TYPE_COLORS.put("ground", 0xFFE0C068);
        TYPE_COLORS.put("flying", 0xFFA890F0);
        TYPE_COLORS.put("psychic", 0xFFF85888);
        TYPE_COLORS.put("bug", 0xFFA8B820);
        TYPE_COLORS.put("rock", 0xFFB8A038);
        TYPE_COLORS.put("ghost", 0xFF705898);
        TYPE_COLORS.put("dragon", 0xFF7038F8);
        TYPE_COLORS.put("dark", 0xFF705848);
        TYPE_COLORS.put("steel", 0xFFB8B8D0);
        TYPE_COLORS.put("fairy", 0xFFEE99AC);
    }

    private BattleMessageColorizer() {
    }

    /**
     * The ARGB colour of a type ("fire", "Water", ...); null for a null or unknown type.
     */
    public static Integer getTypeColorByName(String type) {
        if (type == null) {
            return null;
        }
        return TYPE_COLORS.get(type.trim().toLowerCase(Locale.ROOT));
    }
}
