package name.modid.client;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_2561;

/**
 * Display names of party Pokémon, as the battle shows them: the nickname, else the species' translated name.
 */
public final class PokemonNameHelper {

    private PokemonNameHelper() {
    }

    /**
     * The Pokémon's nickname when it has one, else its species' display name; null for a null Pokémon.
     */
    public static String getDisplayNameString(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }

        class_2561 nickname = pokemon.getNickname();
        if (nickname != null && !nickname.getString().isBlank()) {
            return nickname.getString();
        }

        Species species = pokemon.getSpecies();
        if (species == null) {
            return null;
        }
        class_2561 speciesName = species.getTranslatedName();
        if (speciesName != null && !speciesName.getString().isBlank()) {
            return speciesName.getString();
        }
        return species.getName();
    }
}
